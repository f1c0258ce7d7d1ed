package com.welvotro.jacket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.InterstitialAd;
import com.welvotro.jacket.activity.CostumeActivity;
import com.welvotro.jacket.activity.MainActivity;
import com.welvotro.jacket.activity.SaveAndShareActivity;
import com.welvotro.jacket.utility_classes.MyApplication;
import com.welvotro.jacket.utility_classes.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void setUp() throws Exception {
        Host.phone();
    }

    @After
    public void tearDown() {
        BillingProcessor.setPurchasedForTest("no_ads", false);
        Host.stop();
    }

    private static ActivityController<CostumeActivity> costumes(MainActivity main, int button) {
        main.findViewById(button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CostumeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(CostumeActivity.class, next);
    }

    private static void assertSaveOpened(Intent next) {
        assertEquals(SaveAndShareActivity.class.getName(), next.getComponent().getClassName());
        SaveAndShareActivity save = Robolectric.buildActivity(SaveAndShareActivity.class, next).setup().get();
        ImageView shown = save.findViewById(R.id.imageview_sharedimage);
        assertSame(MainActivity.compositeBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void removeAdsAnswersUnpaid() throws Exception {
        ActivityController<CostumeActivity> costumes = costumes(Host.launchToMain(), R.id.imageview_select_frame);
        View removeAds = costumes.create().get().findViewById(R.id.iv_removead);
        assertEquals(View.GONE, removeAds.getVisibility());
        costumes.start().postCreate(null).resume().visible();
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new PreferenceHelper(costumes.get()).getBooleanFlag());
        assertEquals(View.VISIBLE, removeAds.getVisibility());
    }

    @Test
    public void adBeforeSave() throws Exception {
        MainActivity main = Host.launchToMain();
        Host.capture(main);
        InterstitialAd ad = MyApplication.interstitialAd;
        Host.idleUntil("the interstitial", ad::isLoaded);
        main.findViewById(R.id.imageview_doneediting).performClick();
        assertFalse(ad.isLoaded() || ad.isLoading());
        assertNull(shadowOf(main).getNextStartedActivity());
        Intent next = Host.next(main);
        assertTrue(ad.isLoaded() || ad.isLoading());
        assertSaveOpened(next);
    }

    /** Once no-ads is bought, billing hides the button and Done goes on without an ad. */
    @Test
    public void boughtNoAdsSkipsTheAd() throws Exception {
        BillingProcessor.setPurchasedForTest("no_ads", true);
        MainActivity main = Host.launchToMain();
        Host.capture(main);
        CostumeActivity costumes = costumes(main, R.id.imageview_change_frame).setup().get();
        assertEquals(View.GONE, costumes.findViewById(R.id.iv_removead).getVisibility());
        assertTrue(new PreferenceHelper(main).getBooleanFlag());
        assertTrue(MyApplication.interstitialAd.isLoaded());
        main.findViewById(R.id.imageview_doneediting).performClick();
        assertTrue(MyApplication.interstitialAd.isLoaded());
        assertSaveOpened(shadowOf(main).getNextStartedActivity());
    }
}
