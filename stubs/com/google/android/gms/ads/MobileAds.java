// Stand-in for Google's mobile ads SDK: no ad network here.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static String appId;

    public static void initialize(Context context, String applicationCode) {
        appId = applicationCode;
    }

    public static boolean isInitialized() {
        return appId != null;
    }
}
