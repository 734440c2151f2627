/*
 * Hands work off to other apps and to the keyboard through Intents and system services. Each
 * launcher builds an Intent and adds FLAG_ACTIVITY_NEW_TASK when the Context is not an Activity,
 * because starting an activity from any other context needs a new task. The store and mail
 * launchers catch ActivityNotFoundException when no app takes the Intent. The methods share no
 * state and may be called in any order.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Small helpers that hand off to other apps (store, mail, installed apps) and open the keyboard.
 */
public class InputUtil {

    /** Opens this or another app's page in the store, as openInStore. */
    public static void openAppStore(Activity activity, String packageName) {
        openInStore(activity, packageName);
    }

    /**
     * Opens the store page of packageName with a market: link, or in the browser when no store
     * app takes it.
     */
    public static void openInStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The same Intent, flags included, is retried with the web address of the store page;
            // only its data changes.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                // When neither a store app nor a browser takes it, the failure is only logged.
                e2.printStackTrace();
            }
        }
    }

    /**
     * Opens a mail app addressed to address, with cc, subject and body filled in when not empty.
     */
    public static void sendFeedbackEmail(Activity activity, String address, String cc, String subject, String body) {
        // ACTION_SENDTO with a mailto: URI offers only apps that handle mail; the address goes in
        // the URI, not in an extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
        if (cc != null && cc.length() > 0) {
            // EXTRA_CC takes a String array, so the one address is wrapped in a one-element array.
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        if (subject != null && subject.length() > 0) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        if (body != null && body.length() > 0) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Focuses view and shows the soft keyboard for it. Posted, so it also works from onCreate
     * before the window has focus.
     */
    public static void showSoftInput(final View view, final Context context) {
        view.requestFocus();
        // The 200 ms delay gives the window time to gain focus; showSoftInput on a view whose
        // window lacks focus does not open the keyboard.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    // Focus is requested again in case it moved during the delay.
                    view.requestFocus();
                    imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    /**
     * Asks the package manager for packageName's info, with a NameNotFoundException meaning not
     * installed; a null or empty name returns false without a lookup.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the launcher activity of packageName; does nothing when it has none. */
    public static void openApp(Context context, String packageName) {
        // getLaunchIntentForPackage returns null for an unknown package and for one with no
        // launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
