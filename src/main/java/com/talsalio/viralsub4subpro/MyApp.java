/*
 * Sets up ads and Firebase Realtime Database once per process, before any activity starts.
 */
package com.talsalio.viralsub4subpro;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.database.FirebaseDatabase;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Persistence must be enabled before any other use of the database instance, which is why
        // it sits in Application.onCreate.
        FirebaseDatabase.getInstance().setPersistenceEnabled(true);
    }
}
