// Stand-in for Google Mobile Ads (no ad server here).
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private static boolean initialized;

    /** When false (the default) every load answers "no fill". */
    private static boolean fill;

    private MobileAds() {}

    /** Only records that initialization was asked for. */
    public static void initialize(Context context) {
        initialized = true;
    }

    /** Test-only: makes later loads deliver a stand-in ad instead of "no fill". */
    public static void setFill(boolean fill) {
        MobileAds.fill = fill;
    }

    /** Read by the stand-in's loaders. */
    public static boolean isFill() {
        return fill;
    }
}
