/*
 * Shows the frames already downloaded as a grid. On a tap, it scales the chosen frame image to the
 * screen width, hands it to MainActivity.addSticker and closes. About one tap in four goes through
 * showAdThenApply, which shows a loaded interstitial first and leaves the apply step to the
 * onAdClosed listener set in onResume. The static selectedIndex carries the chosen position across
 * that wait. A billing processor for the "no_ads" product sets the preference flag that switches
 * all interstitial handling off, and MainActivity.lastCostumePosition keeps the grid at the last
 * choice between visits.
 */
package com.welvotro.jacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.welvotro.jacket.R;
import com.welvotro.jacket.adapter.CostumeAdapter;
import com.welvotro.jacket.model.CostumeInfo;
import com.welvotro.jacket.utility_classes.AppHelper;
import com.welvotro.jacket.utility_classes.DatabaseHelper;
import com.welvotro.jacket.utility_classes.MyApplication;
import com.welvotro.jacket.utility_classes.PreferenceHelper;
import com.welvotro.jacket.utility_classes.RecyclerTouchListener;

import java.io.File;
import java.util.ArrayList;

public class CostumeActivity extends AppCompatActivity implements com.anjlab.android.iab.v3.BillingProcessor.IBillingHandler
{

    ImageView exitButton;
    ImageView removeAdsButton;
    /**
     * Holds the flag read by getBooleanFlag; when it is true, every interstitial step is skipped.
     */
    PreferenceHelper adPrefs;
    /**
     * Null until the callback in onCreate creates it, and it stays null if creation throws; hence
     * the null checks before purchase and release.
     */
    com.anjlab.android.iab.v3.BillingProcessor billingProcessor;
    RecyclerView costumeRecycler;
    GridLayoutManager gridLayoutManager;
    CostumeAdapter costumeAdapter;
    /**
     * Static, so it outlives the wait for the ad and is read by applyCostume whenever that runs.
     */
    public static int selectedIndex;
    DatabaseHelper database;
    LayoutInflater inflater;
    AppHelper appHelper;
    /**
     * Handed to the adapter while still empty, then filled in place and followed by
     * notifyDataSetChanged.
     */
    ArrayList<CostumeInfo> costumes = new ArrayList<>();

    /**
     * Acts only on Lollipop and later: the status bar becomes transparent, the navigation bar
     * black, and the window background the black color drawable. Older versions keep their
     * defaults.
     */
    public static void makeStatusBarTransparent(Activity activity)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = activity.getWindow();
            Drawable background = activity.getResources().getDrawable(R.color.black);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.black));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * Uses the system display density and truncates: 6 dp at density 3.0 gives 18 px, and at
     * density 1.5 it gives 9 px.
     */
    public static int dpToPx(int dp)
    {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    @Override
    protected void onCreate(Bundle savedInstance){

        super.onCreate(savedInstance);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(R.style.AppTheme1);
        setContentView(R.layout.activity_costume);
        makeStatusBarTransparent(this);

        com.g.a.a_2.a().a(new com.g.a.a.a_2() {
            @Override
            public void a() {

                try {
                    // The license key comes from a string resource. Any exception during creation
                    // is swallowed, which leaves billingProcessor null.
                    billingProcessor = new com.anjlab.android.iab.v3.BillingProcessor(CostumeActivity.this, getString(R.string.base64), CostumeActivity.this);
                }catch (Exception e){}
            }

            @Override
            public void b() {
            }
        });

        exitButton = (ImageView) findViewById(R.id.imageview_exit);
        removeAdsButton = (ImageView) findViewById(R.id.iv_removead);
        appHelper = new AppHelper(CostumeActivity.this);
        inflater = LayoutInflater.from(CostumeActivity.this);
        adPrefs = new PreferenceHelper(CostumeActivity.this);
        costumeRecycler = (RecyclerView) findViewById(R.id.recyclerview_costume);
        database = new DatabaseHelper(CostumeActivity.this);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        costumeAdapter = new CostumeAdapter(this, costumes);
        // Columns of about 100 dp each after a 6 dp margin. For example, 1080 px at density 3.0
        // gives (1080 - 18) / 300 = 3.54, truncated to 3.
        int spanCount = (int) ((displayMetrics.widthPixels-CostumeActivity.dpToPx(6))
                / (100 * getResources().getDisplayMetrics().density));

        // The computed count is used only when AppHelper reports a diagonal above 5 inches;
        // smaller screens always get 3 columns.
        if (appHelper.getScreenDiagonalInches()>5){
            gridLayoutManager = new GridLayoutManager(this, spanCount);
        }else {
            gridLayoutManager = new GridLayoutManager(this, 3);
        }

        costumeRecycler.setLayoutManager(gridLayoutManager);
        costumeRecycler.setHasFixedSize(true);
        costumeRecycler.setAdapter(costumeAdapter);

        // Column 1 holds the frame id and column 4 the file name, which applyCostume later joins
        // to the frame directory.
        Cursor cursor = database.getDownloadedFrames();

        if (cursor != null) {
            costumes.clear();
            if (cursor.moveToFirst()){
                do {
                    costumes.add(new CostumeInfo(cursor.getString(1),cursor.getString(4),
                            appHelper.getFrameDirectory()));
                } while (cursor.moveToNext());
            }
            cursor.close();
            costumeAdapter.notifyDataSetChanged();
        }

        // The instant jump brings the last chosen frame into view, and the smooth scroll that
        // follows settles on it.
        costumeRecycler.getLayoutManager().scrollToPosition(MainActivity.lastCostumePosition);
        costumeRecycler.smoothScrollToPosition(MainActivity.lastCostumePosition);

        costumeRecycler.addOnItemTouchListener(new RecyclerTouchListener(CostumeActivity.this, costumeRecycler,
                new RecyclerTouchListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                //Send analytic event
                appHelper.logEvent("recyclerview_costume_onItemClick","costume:" + costumes.get(position).getFileName());

                // an ad is offered on about one in four selections
                int adNo = (int)(Math.random() * 4 + 1);
                // Recorded before either branch, so the grid reopens at this frame even while
                // applying waits for the ad.
                MainActivity.lastCostumePosition = position;

                // Math.random() * 4 + 1 lies in [1, 5), so the cast gives 1 to 4, and 1 comes up
                // with chance 1/4.
                if (adNo==1)
                {
                    selectedIndex=position;
                    showAdThenApply();
                }else {
                    selectedIndex=position;
                    applyCostume();
                }
            }

            @Override
            public void onItemLongClick(View view, int position)
            {

            }
        }));

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                com.g.a.a_2.a().a(new com.g.a.a.a_2() {
                    @Override
                    public void a() {
                        // A purchase is started only once the processor exists; a tap before then
                        // does nothing.
                        if (billingProcessor != null)
                        {
                            billingProcessor.purchase(CostumeActivity.this, "no_ads");
                        }
                    }

                    @Override
                    public void b() {

                        appHelper.showToast(getString(R.string.internet_not_available));
                    }
                });
            }
        });

    }

    @Override
    public void onPurchaseHistoryRestored()
    {

    }

    /**
     * Each time billing starts, sets the stored flag and the button's visibility from the "no_ads"
     * purchase record, so an earlier flag value does not survive. Any exception is printed and
     * leaves both as they were.
     */
    @Override
    public void onBillingInitialized()
    {
        try
        {
            if (billingProcessor.isPurchased("no_ads"))
            {
                removeAdsButton.setVisibility(View.GONE);
                adPrefs.setBooleanFlag(true);
            }else
            {

                adPrefs.setBooleanFlag(false);
                removeAdsButton.setVisibility(View.VISIBLE);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details)
    {
        // Any other product id clears the flag and shows the button again.
        if (productId.equals("no_ads"))
        {
           removeAdsButton.setVisibility(View.GONE);
           adPrefs.setBooleanFlag(true);
        }else
        {
            adPrefs.setBooleanFlag(false);
            removeAdsButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBillingError(int errorCode, Throwable error){}

    /**
     * The billing processor gets the result first; only results it does not handle reach the
     * superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the frame at selectedIndex from disk, and does nothing if the file is missing or
     * scaling returns null. The width is the screen width and the height keeps the aspect ratio: a
     * 600 x 800 frame on a 1080 px screen has a ratio of 0.75 and becomes 1080 x 1440. Scaling is
     * done without filtering.
     */
    private void applyCostume()
    {

        String savedItemThumbPath = appHelper.getFrameDirectory() + File.separator + costumes.get(selectedIndex).getFileName();
        File imageThumbFile = new File(savedItemThumbPath);
        if (imageThumbFile.exists()) {

            Bitmap sourceBitmap = BitmapFactory.decodeFile(imageThumbFile.getAbsolutePath());

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int screenWidth = dm.widthPixels;

            float aspectRatio = sourceBitmap.getWidth() / (float) sourceBitmap.getHeight();
            int width = screenWidth;
            int height = Math.round(width / aspectRatio);

            Bitmap finalScaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, width, height, false);
            if (finalScaledBitmap != null) {

                Drawable transparentBGDrawable = new BitmapDrawable(getResources(), finalScaledBitmap);
                MainActivity.addSticker(transparentBGDrawable);
                // Closes only after the drawable has been handed to MainActivity, with the
                // slide-down transition.
                CostumeActivity.this.finish();
                overridePendingTransition(R.anim.slidetonothing,R.anim.slidetobottom);
            }
        }
    }

    /**
     * With ads on and an interstitial loaded, shows it and returns, and onAdClosed applies the
     * costume afterwards. Otherwise it may start a load for a later tap and applies the costume at
     * once, so a tap never waits on a load. With the no-ads flag set, it goes straight to
     * applyCostume.
     */
    private void showAdThenApply()
    {
        if (!adPrefs.getBooleanFlag())
        {
            if (MyApplication.interstitialAd != null &&  MyApplication.interstitialAd.isLoaded())
            {
                // the costume is applied once the ad is closed
                MyApplication.interstitialAd.show();
                return;
            } else
            {

                // Starts a new load only when none is already running.
                if (MyApplication.interstitialAd != null && !MyApplication.interstitialAd.isLoading())
                {

                    com.g.a.a_2.a().a(new com.g.a.a.a_2() {
                        @Override
                        public void a() {
                            AdRequest adRequest= new AdRequest.Builder().build();
                            MyApplication.interstitialAd.loadAd(adRequest); // load new interstitial ad.
                        }

                        @Override
                        public void b()
                        {

                        }
                    });
                }
            }
        }

        applyCostume();
    }

    /**
     * Leaves with the same slide-down transition used after a costume is applied.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.slidetonothing,R.anim.slidetobottom);
    }

    /**
     * Runs on every return to the screen. With ads on, it starts a load when the shared
     * interstitial is neither loaded nor loading, then installs a listener bound to this activity,
     * so onAdClosed applies the costume here.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if (!adPrefs.getBooleanFlag())
        {

            if (MyApplication.interstitialAd != null && !MyApplication.interstitialAd.isLoaded() && !MyApplication.interstitialAd.isLoading())
            {
                com.g.a.a_2.a().a(new com.g.a.a.a_2() {
                    @Override
                    public void a() {
                        AdRequest adRequest= new AdRequest.Builder().build();
                        MyApplication.interstitialAd.loadAd(adRequest); // load new interstitial ad.
                    }

                    @Override
                    public void b()
                    {

                    }
                });

            }
        }

        if (!adPrefs.getBooleanFlag() && MyApplication.interstitialAd != null)
        {
            // The listener is replaced on each resume because the interstitial is a shared static
            // object; the listener set last decides what a closed ad does.
            MyApplication.interstitialAd.setAdListener(new AdListener()
            {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    appHelper.logEvent("interstitialad","onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    if (MyApplication.interstitialAd!=null) {
                        if (!MyApplication.interstitialAd.isLoading()) {


                            com.g.a.a_2.a().a(new com.g.a.a.a_2() {
                                @Override
                                public void a() {
                                    AdRequest adRequest= new AdRequest.Builder().build();
                                    MyApplication.interstitialAd.loadAd(adRequest); // load new interstitial ad.
                                }

                                @Override
                                public void b()
                                {

                                }
                            });

                        }
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    appHelper.logEvent("interstitialad","onAdOpened");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    AdRequest adRequest= new AdRequest.Builder().build();
                    MyApplication.interstitialAd.loadAd(adRequest); // load new interstitial ad.
                    applyCostume();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    appHelper.logEvent("interstitialad","onAdClicked");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    appHelper.logEvent("interstitialad","onAdImpression");
                }
            });
        }
    }

    /**
     * Closes the database helper, which this screen reads only in onCreate.
     */
    @Override
    protected void onStop()
    {

        if (database!=null)
        {
            database.close();
        }
        super.onStop();
    }

    /**
     * Releases the billing processor only if it was created.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (billingProcessor!=null)
        {
            billingProcessor.release();
        }
    }

}
