/*
 * Returns navigation and status bar heights in pixels, reading the platform's internal dimension
 * resources by reflection and keeping a fixed dp estimate if any step throws.
 */
package app.util;

import android.content.Context;

import java.lang.reflect.Field;

public class SystemBars {
	public static int getNavigationBarHeight(Context context) {
		// Default of 50dp rounded to pixels: at density 2.0 this gives 100, at 1.5 it gives 75.5,
		// truncated to 75.
		int result = (int) (50 * context.getResources().getDisplayMetrics().density + 0.5f);
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("navigation_bar_height");
			int resId = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(resId);
		}catch (Exception e1){
			// keep the default height
		}
		return result;
	}

	public static int getStatusBarHeight(Context context) {
		// Same rounding with 25dp, e.g. 75.5 truncated to 75 px at density 3.0.
		int result = (int) (25 * context.getResources().getDisplayMetrics().density + 0.5f);
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resId = Integer.parseInt(field.get(obj).toString());
			result = context.getResources().getDimensionPixelSize(resId);
		}catch (Exception e1){
			// keep the default height
		}
		return result;
	}
}
