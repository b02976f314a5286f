/*
 * Stand-in for Google Mobile Ads (play-services-ads 19 API): MobileAds. No ad service is reachable
 * here, so initialising does nothing and no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String applicationCode) {
    }
}
