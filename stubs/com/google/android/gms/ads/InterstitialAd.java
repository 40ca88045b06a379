// Stand-in for Google's mobile ads SDK: a full-screen ad. It counts as loaded at once; with
// nothing to show, show() closes it at once. The ad units shown are kept for tests to read.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class InterstitialAd {
    private static final List<String> shown = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener = new AdListener();
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public static List<String> getShownAdUnitIds() {
        return shown;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        listener = adListener;
    }

    /**
     * Loads even with no ad unit set; the SDK's InterstitialAd throws IllegalStateException when
     * loadAd comes before setAdUnitId.
     */
    public void loadAd(AdRequest adRequest) {
        loaded = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        shown.add(adUnitId);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdClosed();
            }
        });
    }
}
