// Stand-in for Google Mobile Ads (no ad server here).
package com.google.android.gms.ads;

/** Media of a native ad; the stand-in's ads carry none. */
public interface MediaContent {
}
