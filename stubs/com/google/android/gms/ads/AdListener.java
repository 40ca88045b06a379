// Stand-in for Google's mobile ads SDK: hears an ad's events.
package com.google.android.gms.ads;

public class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
