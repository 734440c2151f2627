/*
 * Level-gated logging: error, info and debug each return at once unless their static flag is set,
 * then build a tag from the caller's stack frame and send the message to the static listener if
 * set, otherwise to android.util.Log.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
	public interface LogListener{
		 public void onError(String LOG_TAG, String msg, Throwable e);
		 public void onDebug(String LOG_TAG, String msg);
		 public void onInfo(String LOG_TAG, String msg);
	}
    public static boolean infoEnabled;
    public static boolean debugEnabled;
    public static boolean errorEnabled;

    public static String tag = "recipeTag";

    public static LogListener listener;

    private static String formatTag(StackTraceElement caller) {
        String fileName = caller.getClassName();
        int index = fileName.lastIndexOf(".");
        fileName = fileName.substring(index + 1);

        String tag = String.format("%s.%s(L:%d)", fileName, caller.getMethodName(), caller.getLineNumber());
        if (!TextUtils.isEmpty(LogUtil.tag)) {
            tag = LogUtil.tag + ":" + tag;
        }
        return tag;
    }

    public static StackTraceElement getCallerElement() {

        // The fixed depth skips this method and the logging method above it, so it points at the
        // real caller only when invoked directly from error, info or debug; an extra wrapper would
        // shift it.
        return Thread.currentThread().getStackTrace()[4];
    }
    
    public static void error(String text, Throwable e) {
    	if (!errorEnabled) {
            return;
        }

        // error enabled
        String tag = formatTag(getCallerElement());
        if(listener!=null){
        	listener.onError(tag, text, e);
        }else{
        	Log.e(tag, text, e);
        }
    }

    public static void info(String text) {
        if (!infoEnabled) {
            return;
        }

        // info enabled
        String tag = formatTag(getCallerElement());
        if(listener!=null){
        	listener.onInfo(tag, text);
        }else{
        	Log.i(tag, text);
        }
    }

    public static void debug(String text) {
        if (!debugEnabled) {
            return;
        }

        // debug enabled
        String tag = formatTag(getCallerElement());
        if(listener!=null){
        	listener.onDebug(tag, text);
        }else{
        	Log.d(tag, text);
        }
    }
    
  
}
