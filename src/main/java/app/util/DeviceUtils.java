/*
 * Returns a per-install device id kept in a private SharedPreferences file named after the
 * package, and reads the hardware model name from Build.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

import common.StringUtils;

public class DeviceUtils {
    public static String getDeviceId(Context context) {
        String cid;

        SharedPreferences deviceSp = context.getSharedPreferences(context.getPackageName() + ".deviceId",
                Context.MODE_PRIVATE);

        cid = deviceSp.getString("cid", "");

        // Runs only when nothing is stored: cid is empty, so it becomes "android_id", which the
        // next check replaces with a random UUID; later calls return that stored UUID.
        if (cid.length() <= 0) {
            if (StringUtils.isEmpty(cid)) {
                cid = "android_id";
            }

           
            if (StringUtils.isEmpty(cid) ||
                    cid.contains("00000000") ||
                    cid.equals("9774d56d682e549c") ||
                    cid.equals("android_id")) {
                cid = UUID.randomUUID().toString();
            }

            SharedPreferences.Editor deviceEditor = deviceSp.edit();
            deviceEditor.putString("cid", cid);
            // commit writes synchronously, so the id is saved before it is returned.
            deviceEditor.commit();
        }

        return cid;
    }
    
    public static String getDeviceModel(){
		String model;
		try {
			model = Build.MODEL;
		} catch (Exception e) {
			 e.printStackTrace();
			 model = "";
		}
		return model;
	}
}
