/*
 * Robolectric tests of how ads and the no-ads purchase change the app's flow. They cover the
 * remove-ads button, the interstitial before the save screen, carrying on with no interstitial,
 * and skipping the ad once no-ads is bought. Each test starts with Host.phone() and ends by
 * resetting the purchase and calling Host.stop().
 */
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
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.google.android.gms.ads.InterstitialAd;
import com.welvotro.jacket.activity.CostumeActivity;
import com.welvotro.jacket.activity.MainActivity;
import com.welvotro.jacket.activity.SaveAndShareActivity;
import com.welvotro.jacket.activity.StickerStuffActivity;
import com.welvotro.jacket.utility_classes.MyApplication;
import com.welvotro.jacket.utility_classes.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Before
    public void setUp() throws Exception {
        Host.phone();
    }

    @After
    public void tearDown() {
        // Reset so that a purchase set by one test does not carry into the next.
        BillingProcessor.setPurchasedForTest("no_ads", false);
        Host.stop();
    }

    /**
     * Clicks the button, checks that the next started intent opens CostumeActivity, and returns an
     * unstarted controller so each test picks the lifecycle steps.
     */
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
        // assertSame checks that it is the very bitmap object, not just one with equal pixels.
        assertSame(MainActivity.compositeBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void removeAdsAnswersUnpaid() throws Exception {
        ActivityController<CostumeActivity> costumes = costumes(Host.launchToMain(), R.id.imageview_select_frame);
        View removeAds = costumes.create().get().findViewById(R.id.iv_removead);
        // Hidden right after create and shown only once resumed, so visibility is decided later in
        // the lifecycle.
        assertEquals(View.GONE, removeAds.getVisibility());
        costumes.start().postCreate(null).resume().visible();
        assertEquals(View.VISIBLE, removeAds.getVisibility());
        removeAds.performClick();
        // Runs the main looper's posted work, so whatever the click queued has finished before the
        // checks.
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
        // Done uses up the loaded ad and opens nothing yet; by the time Host.next yields the save
        // intent, a new load is under way.
        assertFalse(ad.isLoaded() || ad.isLoading());
        assertNull(shadowOf(main).getNextStartedActivity());
        Intent next = Host.next(main);
        assertTrue(ad.isLoaded() || ad.isLoading());
        assertSaveOpened(next);
    }

    /**
     * No interstitial is held (none is made while no-ads is set at start) and no-ads is unset:
     * every screen resumes and every action goes on at once. Frame and sticker picks try the ad
     * at random, one in four, so each is repeated.
     */
    @Test
    public void noInterstitialHeld() throws Exception {
        MyApplication.interstitialAd = null;
        MainActivity main = Host.launchToMain();
        Host.capture(main);
        int before = MainActivity.stickerView.getStickerCount();
        // At one in four, the chance that all 16 picks miss the ad is 0.75^16, about 1%, so the ad
        // attempt is almost surely reached.
        for (int i = 0; i < 16; i++) {
            CostumeActivity frames = costumes(main, R.id.imageview_change_frame).setup().get();
            Host.tap((RecyclerView) frames.findViewById(R.id.recyclerview_costume), 0);
            // With no interstitial, the frame screen finishes at once.
            assertTrue(frames.isFinishing());
        }
        StickerStuffActivity stickers = StickersTest.open(main);
        stickers.findViewById(R.id.textView_download_sticker).performClick();
        Host.idleUntil("the stickers", () -> ((GridView) stickers.findViewById(R.id.gridview_sticker)).getChildCount() > 0);
        for (int i = 0; i < 16; i++) {
            GridView grid = StickersTest.open(main).findViewById(R.id.gridview_sticker);
            grid.performItemClick(grid.getChildAt(0), 0, 0);
        }
        // Each frame pick and each sticker pick adds one sticker to the main view.
        assertEquals(before + 16 + 16, MainActivity.stickerView.getStickerCount());

        main.findViewById(R.id.imageview_doneediting).performClick();
        SaveAndShareActivity save = Robolectric.buildActivity(SaveAndShareActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        save.findViewById(R.id.iv_save).performClick();
        // The save itself is checked through the toast it shows.
        assertEquals(save.getString(R.string.photosavedtogallery), ShadowToast.getTextOfLatestToast());
    }

    /** Once no-ads is bought, billing hides the button and Done goes on without an ad. */
    @Test
    public void boughtNoAdsSkipsTheAd() throws Exception {
        // Set before launch so the app starts with no-ads already bought.
        BillingProcessor.setPurchasedForTest("no_ads", true);
        MainActivity main = Host.launchToMain();
        Host.capture(main);
        CostumeActivity costumes = costumes(main, R.id.imageview_change_frame).setup().get();
        assertEquals(View.GONE, costumes.findViewById(R.id.iv_removead).getVisibility());
        assertTrue(new PreferenceHelper(main).getBooleanFlag());
        assertTrue(MyApplication.interstitialAd.isLoaded());
        main.findViewById(R.id.imageview_doneediting).performClick();
        // The ad is still loaded after Done, so it was not shown.
        assertTrue(MyApplication.interstitialAd.isLoaded());
        assertSaveOpened(shadowOf(main).getNextStartedActivity());
    }
}
