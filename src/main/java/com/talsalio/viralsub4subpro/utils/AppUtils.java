/*
 * Two static helpers: one reports whether the device has an active, connected network, and one
 * opens the app's private shared preferences file.
 */
package com.talsalio.viralsub4subpro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AppUtils {

    /**
     * Returns false when the connectivity service is missing, when there is no active network, or
     * when the active network is not connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                if (netInfo.isConnected()) {
                    result = true;
                }
            }
        }
        return result;
    }

    public static SharedPreferences getPrefs(Context context) {
        // Changing the file name would start from empty preferences.
        return context.getSharedPreferences("viral_youtags_prefs", Context.MODE_PRIVATE);
    }

}
