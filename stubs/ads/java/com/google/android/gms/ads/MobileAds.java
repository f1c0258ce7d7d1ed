package com.google.android.gms.ads;

import android.content.Context;

/** Stand-in for the mobile ads SDK: no ad server; initialising does nothing. */
public class MobileAds {
    /**
     * Does nothing here, while the real call starts the ads SDK.
     */
    public static void initialize(Context context, String appId) {
    }
}
