/*
 * Shows MainActivity.compositeBitmap and lets the user save it as a PNG or share it through a
 * chooser. Save and Share set pendingAction to 1 or 2 and call showAdThenRun. When the
 * PreferenceHelper flag is false and an interstitial is loaded, the ad is shown first and the
 * action runs from the onAdClosed listener set in onResume. Otherwise the action runs at once
 * through runPendingAction. With the flag set, neither the banner nor the interstitial is shown.
 * onResume also starts an interstitial load whenever none is loaded or loading.
 */
package com.welvotro.jacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.welvotro.jacket.R;
import com.welvotro.jacket.utility_classes.AppHelper;
import com.welvotro.jacket.utility_classes.MyApplication;
import com.welvotro.jacket.utility_classes.PreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class SaveAndShareActivity extends AppCompatActivity {
    ImageView sharedImageView;
    ImageView exitButton;
    ImageView shareButton;
    ImageView saveButton;
    String savedImagePath;
    AppHelper appHelper;
    PreferenceHelper premiumManager;

    /**
     * Selects what runPendingAction and onAdClosed do: 1 saves, 2 saves and then shares, and any
     * other value does nothing. Each button sets it before calling showAdThenRun.
     */
    int pendingAction = 0;
    LinearLayout adContainer;
    AdView adView;
    AdRequest adRequest;

    /**
     * Same bar styling as in the crop screen: on Lollipop and newer, a transparent status bar, a
     * black navigation bar and a black window background.
     */
    public static void applyTransparentBars(Activity context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = context.getWindow();
            Drawable background = context.getResources().getDrawable(R.color.black);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(context.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(context.getResources().getColor(android.R.color.black));
            window.setBackgroundDrawable(background);
        }
    }

    /**
     * With the flag set, the banner container is hidden and no ad is requested. Otherwise one
     * AdRequest is built and kept in a field so that a failed load can be retried with it. The
     * container is shown only after an ad has loaded.
     */
    private void loadBannerAd() {
        if (premiumManager.getBooleanFlag()) {
            adContainer.setVisibility(View.GONE);
        } else {
            adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                    appHelper.logEvent("bannerad", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int error) {
                    adContainer.setVisibility(View.GONE);
                    // Each failure hides the banner and at once requests again with the same
                    // AdRequest.
                    adView.loadAd(adRequest);
                }
            });
        }
    }

    /**
     * Writes compositeBitmap as a PNG into a folder named after the app. The folder is on external
     * storage when it is mounted, otherwise under getFilesDir. When the write fails the user is
     * told so and no file is left at savedImagePath.
     */
    private void saveImageToStorage() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // save to sdcard
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root + "/" + getResources().getString(R.string.app_name));
            // mkdirs returns false when the folder already exists, so its result is ignored. A
            // folder that truly cannot be made makes the write below fail into the catch.
            myDir.mkdirs();
            Random generator = new Random();
            // The name is a random number from 0 to 9999; for example, nextInt(10000) returning
            // 4821 gives "4821.png". A number whose file exists is drawn again, so no earlier photo
            // is overwritten.
            File file = new File(myDir, generator.nextInt(10000) + ".png");
            while (file.exists()) {
                file = new File(myDir, generator.nextInt(10000) + ".png");
            }

            // The path is set before the write so that shareImage can check afterwards whether the
            // file exists.
            savedImagePath = file.getAbsolutePath();

            try (FileOutputStream out = new FileOutputStream(file)) {
                // compress answers false when the stream fails to take the bytes.
                if (!MainActivity.compositeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Cannot write " + file);
                }
                out.flush();
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.photosavedtogallery),
                        Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                file.delete();
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.photo_not_saved),
                        Toast.LENGTH_SHORT).show();
            }

            // Asks the media scanner to index the file so it shows in the gallery. The completion
            // callback does nothing.
            MediaScannerConnection.scanFile(this.getApplicationContext(),
                    new String[]{savedImagePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

        } else {
            // save to internal storage
            File fileDirectory = new File(getFilesDir() + "/" + getResources().getString(R.string.app_name));
            // Same steps as the external branch, but in a folder under the app's private files
            // directory.
            fileDirectory.mkdirs();

            Random generator = new Random();
            File file = new File(fileDirectory, generator.nextInt(10000) + ".png");
            while (file.exists()) {
                file = new File(fileDirectory, generator.nextInt(10000) + ".png");
            }

            savedImagePath = file.getAbsolutePath();

            try (FileOutputStream out = new FileOutputStream(file)) {
                // compress answers false when the stream fails to take the bytes.
                if (!MainActivity.compositeBitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                    throw new IOException("Cannot write " + file);
                }
                out.flush();
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.photosavedtogallery),
                        Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                file.delete();
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.photo_not_saved),
                        Toast.LENGTH_SHORT).show();
            }
            // Requests the same media scan as the external branch.
            MediaScannerConnection.scanFile(this.getApplicationContext(),
                    new String[]{savedImagePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        }
    }

    /**
     * When the flag is false and an interstitial is loaded, the ad is shown and the method
     * returns, and the action runs later from onAdClosed. When no ad is ready and none is loading,
     * an object whose a method loads a new interstitial is passed to com.g.a.a_2.a().a, and the
     * action still runs right away without an ad.
     */
    private void showAdThenRun() {
        if (!premiumManager.getBooleanFlag()) {
            if (MyApplication.interstitialAd != null && MyApplication.interstitialAd.isLoaded()) {
                // the pending action runs once the interstitial is closed
                MyApplication.interstitialAd.show();
                return;
            } else {
                if (MyApplication.interstitialAd != null && !MyApplication.interstitialAd.isLoading()) {
                    com.g.a.a_2.a().a(new com.g.a.a.a_2() {
                        @Override
                        public void a() {
                            MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());

                        }

                        @Override
                        public void b() {

                        }
                    });
                }

            }
        }
        // This is reached when the flag is set, when there is no interstitial, or when it is not
        // loaded yet.
        runPendingAction();

    }

    /**
     * Saves first so that savedImagePath points to the file just written. Nothing is shared when
     * the save failed.
     */
    public void shareImage() {
        saveImageToStorage();
        if (!new File(savedImagePath).exists()) {
            return;
        }

        Uri imageUri;
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        // From Android M up, the file goes through FileProvider with the authority "<package
        // name>.provider", which must match a provider declared with that authority. Older
        // versions send a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            imageUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", new File(savedImagePath));
        else
            imageUri = Uri.fromFile(new File(savedImagePath));

        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        try {
            // The chooser asks for a target on each share. If nothing can handle it, the exception
            // is printed and the screen stays open.
            startActivity(Intent.createChooser(shareIntent, "Share Photo Via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1 saves, 2 shares (which saves first), and any other value, such as the initial 0, does
     * nothing.
     */
    public void runPendingAction() {
        if (pendingAction == 1)
            saveImageToStorage();
        else if (pendingAction == 2)
            shareImage();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slidetonothing, R.anim.slidetobottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme1);
        applyTransparentBars(this);
        // premiumManager must exist before loadBannerAd and showAdThenRun read its flag.
        premiumManager = new PreferenceHelper(this);
        setContentView(R.layout.shareandsave_activity);

        sharedImageView = (ImageView) findViewById(R.id.imageview_sharedimage);
        exitButton = (ImageView) findViewById(R.id.iv_exit);
        shareButton = (ImageView) findViewById(R.id.imageview_share);
        saveButton = (ImageView) findViewById(R.id.iv_save);
        adContainer = (LinearLayout) findViewById(R.id.ll_add);
        // The preview shows the same bitmap that save and share write.
        sharedImageView.setImageBitmap(MainActivity.compositeBitmap);
        adView = (AdView) findViewById(R.id.adView);
        appHelper = new AppHelper(this);

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveAndShareActivity.this.onBackPressed();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.logEvent("setOnClickListener", "share");
                // pendingAction is set before showAdThenRun so that onAdClosed knows what to run
                // if an interstitial is shown.
                pendingAction = 2;
                showAdThenRun();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.logEvent("setOnClickListener", "save");
                pendingAction = 1;
                showAdThenRun();
            }
        });

        loadBannerAd();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Starts an interstitial load when none is loaded or loading, so one may be ready for the
        // next Save or Share.
        if (!premiumManager.getBooleanFlag() && MyApplication.interstitialAd != null) {
            if (!MyApplication.interstitialAd.isLoaded() && !MyApplication.interstitialAd.isLoading()) {
                com.g.a.a_2.a().a(new com.g.a.a.a_2() {
                    @Override
                    public void a() {
                        MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());

                    }

                    @Override
                    public void b() {

                    }
                });
            }
        }

        if (!premiumManager.getBooleanFlag() && MyApplication.interstitialAd != null) {
            // The listener is set on the shared interstitial in MyApplication. Each resume
            // replaces it, so its callbacks act on the screen that resumed most recently.
            MyApplication.interstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    super.onAdLoaded();
                    appHelper.logEvent("interstitialad", "onAdLoaded");
                }

                public void onAdFailedToLoad(int error) {
                    super.onAdFailedToLoad(error);
                    // A failed load is retried only when no other load is running.
                    if (MyApplication.interstitialAd != null && !MyApplication.interstitialAd.isLoading()) {
                        com.g.a.a_2.a().a(new com.g.a.a.a_2() {
                            @Override
                            public void a() {
                                MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());

                            }

                            @Override
                            public void b() {

                            }
                        });
                    }
                }

                public void onAdOpened() {
                    super.onAdOpened();
                    appHelper.logEvent("interstitialad", "onAdOpened");
                }

                public void onAdClosed() {
                    super.onAdClosed();
                    // Closing the ad first starts loading the next one, then runs the action
                    // chosen before the ad was shown, with the same 1 and 2 meanings as
                    // runPendingAction.
                    MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());
                    if (pendingAction == 1) {
                        saveImageToStorage();
                    }
                    if (pendingAction == 2) {
                        shareImage();
                    }

                }

                public void onAdClicked() {
                    super.onAdClicked();
                    appHelper.logEvent("interstitialad", "onAdClicked");
                }

                public void onAdImpression() {
                    super.onAdImpression();
                    appHelper.logEvent("interstitialad", "onAdImpression");

                }
            });
        }

    }
}
