/*
 * Sets up app-wide services once per process. In onCreate it creates the preference helper,
 * registers itself for activity lifecycle callbacks and starts loading an interstitial ad unless
 * getBooleanFlag() returns true. It then initialises the image loader with default settings and
 * the mobile ads SDK with the app id. attachBaseContext installs multidex support before any of
 * this, and every lifecycle callback is empty.
 */
package com.welvotro.jacket.utility_classes;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.welvotro.jacket.R;

public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Shared through the static field; loadInterstitialAd leaves it untouched whenever
     * getBooleanFlag() returns true, so it may be null.
     */
    public static InterstitialAd interstitialAd ;
    PreferenceHelper preferences ;
    String TAG = MyApplication.class.getSimpleName() ;

    public void onCreate() {
        super.onCreate();
        // Must be created before loadInterstitialAd below, which reads it.
        preferences = new PreferenceHelper(this) ;
        registerActivityLifecycleCallbacks(this );
        loadInterstitialAd();
        //Configure universal image loader

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        MobileAds.initialize(this, getString(R.string.ADMOB_APP_ID));
    }

    /**
     * Each call that passes the flag check builds a new ad and replaces the static reference, so
     * any earlier instance is dropped.
     */
    public void loadInterstitialAd(){
        if (!preferences.getBooleanFlag()) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
        }
    }

    protected void attachBaseContext(Context base) {
        // The platform calls this before onCreate, so multidex is installed before any other code
        // in this class runs.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
