/*
 * Stores and reads boolean flags in one private SharedPreferences file that both methods share, so
 * a key written by putBoolean is read back by getBoolean.
 */
package app.attrs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    /**
     * 保存boolean类型的偏好参数
     */
    public static void putBoolean(Context context, String key,
                                  boolean value) {
        if (context == null) {
            return;
        }
        SharedPreferences settings = context.getSharedPreferences("recipe_prefer_name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        // commit writes the change on the calling thread before returning.
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key,
                                     boolean defValue) {
        if (context == null) {
            // With a null context the result is false, not defValue.
            return false;
        }
        SharedPreferences settings = context.getSharedPreferences("recipe_prefer_name", Context.MODE_PRIVATE);
        return settings.getBoolean(key, defValue);
    }

}
