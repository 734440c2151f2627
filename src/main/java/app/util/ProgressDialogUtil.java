/*
 * Keeps one shared ProgressDialog in a static field: each show call first dismisses any dialog
 * still showing, then creates a new one, either styled with a custom layout or plain with a
 * message, and dismissProgressDialog closes it and clears the field.
 */
package app.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.belritro.recipe.R;

public class ProgressDialogUtil {
    static ProgressDialog progressDialog;

    /**
     * 关闭进度条窗口
     */
    public static void dismissProgressDialog() {
        // Returns early when no dialog exists or it is already hidden.
        if (progressDialog == null || !progressDialog.isShowing()) {
            return;
        }
        try {
            progressDialog.dismiss();
            progressDialog = null;
        } catch (Exception e) {
            // Retries dismiss once if the first attempt throws; a failing retry is only printed.
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 处理加载进度条
     */
    public static void showProgressDialog(Context context) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressDialog = new ProgressDialog(context, R.style.CommProgressDialog);
        try {
            progressDialog.show();
            // setContentView is called after show, replacing the dialog's default content with the
            // custom progress layout.
            progressDialog.setContentView(R.layout.progress_bar_layout);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void showProgressDialogWithMessage(Context context, String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        try {
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
