package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * One Toast is reused, so a new message replaces the shown text instead of queueing.
     */
    private static Toast toast;

    /**
     * UI线程中toast提示信息
     *
     * @param message
     */
    public static void showToast(final Context context, String message, int length) {
        // 如果toast不为空，则将提示信息显示，否则创建一个提示信息
        if (toast == null) {
            toast = Toast.makeText(context, message, length);
        } else {
            // A reused toast keeps its first context; it takes the new text and duration.
            toast.setText(message);
            toast.setDuration(length);
        }
        toast.show();
    }

    public static void showToastResource(final Context context, int stringResId) {
        showToast(context, context.getResources().getString(stringResId), Toast.LENGTH_SHORT);
    }

    public static void showToastMessage(final Context context, String text) {
        showToast(context, text, Toast.LENGTH_SHORT);
    }
}
