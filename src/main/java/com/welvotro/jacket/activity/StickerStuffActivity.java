/*
 * Lets the user pick a sticker and hand it to MainActivity, working from sticker categories and
 * stickers stored in a local database. onCreate lists the stored categories in a vertical
 * RecyclerView, selects the first one and loads its stickers. loadStickersForCategory either
 * downloads a category's pending sticker files with PRDownloader, shows its downloaded stickers in
 * a GridView, or shows a download panel whose label fetches the sticker list over Retrofit, stores
 * it and then downloads it. A grid tap records selectedIndex, then decodes that file, passes it to
 * MainActivity.addSticker and finishes. On some taps an interstitial ad is shown first, and the
 * listener set in onResume applies the sticker once the ad closes.
 */
package com.welvotro.jacket.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.welvotro.jacket.R;
import com.welvotro.jacket.adapters.StickerCategoryAdapter;
import com.welvotro.jacket.adapters.StickerGridAdapter;
import com.welvotro.jacket.api.ApiService;
import com.welvotro.jacket.api.RetrofitClient;
import com.welvotro.jacket.model.Sticker;
import com.welvotro.jacket.model.StickerCategory;
import com.welvotro.jacket.model.StickerItem;
import com.welvotro.jacket.response.StickersResponse;
import com.welvotro.jacket.utility_classes.AppHelper;
import com.welvotro.jacket.utility_classes.Constants;
import com.welvotro.jacket.utility_classes.DatabaseHelper;
import com.welvotro.jacket.utility_classes.MyApplication;
import com.welvotro.jacket.utility_classes.PreferenceHelper;
import com.welvotro.jacket.utility_classes.RecyclerTouchListener;

import java.io.File;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerStuffActivity extends AppCompatActivity {
    /**
     * Shares its list instance with categoryAdapter. The selected flag on each entry decides which
     * category the download label fetches and which row the adapter shows as current.
     */
    ArrayList<StickerCategory> categories = new ArrayList<>();
    /**
     * Rows of the category shown in the grid. A grid position indexes straight into this list, and
     * so does selectedIndex.
     */
    ArrayList<StickerItem> stickers = new ArrayList<>();
    /**
     * Stickers from the latest successful list response, each inserted into the database before
     * downloading.
     */
    ArrayList<Sticker> remoteStickers;

    ImageView exitButton;
    RecyclerView categoryRecycler;
    StickerCategoryAdapter categoryAdapter;

    public GridView stickerGridView;

    AppHelper appHelper;
    DatabaseHelper database;
    PreferenceHelper prefs;
    LayoutInflater inflater;
    TextView downloadLabel, titleView;
    public TextView stickerNameView;
    public ImageView stickerImageView;
    int responseCode;
    /**
     * Set on every grid tap before any ad path runs, so applySelectedSticker, even when called
     * later from onAdClosed, reads the sticker tapped last.
     */
    int selectedIndex = 0;
    /**
     * Overwritten by each HTTP_OK response. syncKey is then written to preferences.
     */
    String resultStatus = "", resultMessage = "", syncKey = "";

    /**
     * Changes the window only on API 21 and above. On older versions the window is left as it is.
     * Being static, it takes the activity to style as a parameter.
     */
    public static void styleWindow(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();

            Drawable background = activity.getResources().getDrawable(R.color.black);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(android.R.color.transparent));
            window.setNavigationBarColor(activity.getResources().getColor(android.R.color.black));
            window.setBackgroundDrawable(background);
        }
    }

    private void showInterstitialAd() {
        if (!prefs.getBooleanFlag()) {
            if (MyApplication.interstitialAd != null && MyApplication.interstitialAd.isLoaded()) {
                MyApplication.interstitialAd.show();
                // The sticker is not applied on this path. The listener registered in onResume
                // calls applySelectedSticker from its onAdClosed() override.
                return;
            }
            // The sticker is still applied at the end of this method right after this request, so
            // an ad loaded here can only be shown on a later tap.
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
        // Reached when the preference flag is true, or when no ad is loaded. In both cases the
        // sticker is applied at once and the activity finishes.
        applySelectedSticker();
    }

    /**
     * downloadedCount counts finished downloads, successes and errors alike, and is reset at the
     * start of each batch. downloadProgress is the integer percentage: 3 of 8 gives 300 / 8 = 37.
     */
    int downloadedCount = 0, downloadProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setTheme comes before super.onCreate and setContentView, so the theme applies to the
        // views inflated below.
        setTheme(R.style.AppTheme1);
        this.inflater = LayoutInflater.from(this);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        prefs = new PreferenceHelper(this);
        database = new DatabaseHelper(this);
        appHelper = new AppHelper(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_stuff_activity);
        styleWindow(this);

        exitButton = (ImageView) findViewById(R.id.imageView_exit);
        stickerImageView = (ImageView) findViewById(R.id.iv_sticker);
        stickerGridView = (GridView) findViewById(R.id.gridview_sticker);
        downloadLabel = (TextView) findViewById(R.id.textView_download_sticker);
        titleView = (TextView) findViewById(R.id.textView_title);
        stickerNameView = (TextView) findViewById(R.id.textView_sticker);
        downloadLayout = (LinearLayout) findViewById(R.id.linearLayout_download);
        categoryRecycler = (RecyclerView) findViewById(R.id.recyclerView_sticker_cat);
        float dpWidth = 100;
        // Sizes columns at about 100dp each, truncated: a 1080 px wide screen at density 3 gives
        // 1080 / 300 = 3.6, so 3 columns.
        int columns = (int) (getResources().getDisplayMetrics().widthPixels / (dpWidth * getResources().getDisplayMetrics().density));
        stickerGridView.setNumColumns(columns);
        // Visible at first. loadStickersForCategory and showStickersFromDatabase switch it with
        // the grid once a category's contents are known.
        downloadLayout.setVisibility(View.VISIBLE);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Shows the loading dialog before anything else. Every path below closes it: no category
        // selected, the b() callback, or the Retrofit callbacks once the list request is made.
        downloadLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appHelper.showLoadingDialog();
                com.g.a.a_2.a().a(new com.g.a.a.a_2() {
                    @Override
                    public void a() {
                        // Only the first selected category is fetched. With none selected there is
                        // nothing to fetch, and the loading dialog is closed.
                        for (int i = 0; i < categories.size(); i++) {
                            if (categories.get(i).isSelected()) {
                                fetchStickerList(categories.get(i).getId(), categories.get(i).getName());
                                return;
                            }
                        }
                        appHelper.dismissLoadingDialog();
                    }

                    @Override
                    public void b() {
                        appHelper.dismissLoadingDialog();
                        appHelper.showToast(getResources().getString(R.string.internet_not_available));
                    }
                });
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        categoryRecycler.setLayoutManager(layoutManager);
        // Column 1 is the category id, column 2 its name and column 3 its photo file name,
        // relative to the sticker category directory.
        Cursor cursor = database.getDownloadedStickerCategories();
        if (cursor != null) {
            categories.clear();
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(1);
                    String name = cursor.getString(2);
                    String photo = cursor.getString(3);
                    String thumbPath = appHelper.getStickerCategoryDirectory() + File.separator;
                    // The first row becomes the selected category. Its name fills both text views,
                    // its photo goes into the header image and its stickers are loaded. Every
                    // later row is added unselected.
                    if (cursor.isFirst()) {
                        stickerNameView.setText(name);
                        titleView.setText(name);
                        Glide.with(this).load(thumbPath + photo).apply(new RequestOptions()).into(stickerImageView);

                        categories.add(new StickerCategory(id, photo, true, name));
                        // Runs while the category list is still being built and before the adapter
                        // is attached. It touches only the grid, the download panel and the
                        // stickers list.
                        loadStickersForCategory(cursor.getString(1));
                    } else {
                        categories.add(new StickerCategory(id, photo, false, name));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The adapter receives the same list object, so later setSelected calls show up after
        // notifyDataSetChanged.
        categoryAdapter = new StickerCategoryAdapter(this, categories);
        categoryRecycler.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();

        categoryRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, categoryRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions past the third pass position + 2 to smoothScrollToPosition().
                if (position > 2) {
                    categoryRecycler.smoothScrollToPosition(position + 2);
                }
                // Exactly the tapped position ends up selected and every other entry is cleared.
                // The header and grid switch to the tapped category in the same pass.
                for (int i = 0; i < categories.size(); i++) {
                    if (i == position) {
                        categories.get(i).setSelected(true);
                        stickerNameView.setText(categories.get(i).getName());
                        titleView.setText(categories.get(i).getName());
                        String thumbPath = appHelper.getStickerCategoryDirectory() + File.separator;
                        Glide.with(StickerStuffActivity.this).load(thumbPath + categories.get(i).getPhoto()).apply(new RequestOptions()).into(stickerImageView);
                        loadStickersForCategory((categories.get(i).getId()));
                        continue;
                    }
                    categories.get(i).setSelected(false);
                }
                categoryAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));


        stickerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() { // 点击添加素材
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Logs the file name first, so a tap outside the list bounds fails here, before
                // selectedIndex changes.
                appHelper.logEvent("setOnItemClickListener", "sticker:" + stickers.get(position).getFileName());
                selectedIndex = position;
                // When the preference flag is true, ads are skipped entirely and the sticker is
                // applied directly.
                if (!prefs.getBooleanFlag()) {
                    // roughly one pick in four goes through the interstitial ad
                    int rand = (int) (Math.random() * 4 + 1);
                    if (rand == 1)
                        showInterstitialAd();
                    else {
                        // Builds the same path as applySelectedSticker: category directory, then
                        // the item's folder name, then its file name.
                        Bitmap stickerBitmap = BitmapFactory.decodeFile(new File(appHelper.getStickerCategoryDirectory()
                                + File.separator + stickers.get(position).getFolderName() + File.separator
                                + stickers.get(position).getFileName()).getAbsolutePath());
                        MainActivity.addSticker(new BitmapDrawable(getResources(), stickerBitmap));
                        finish();
                    }
                } else applySelectedSticker();
                // Each path finishes by itself; the ad path only once the ad is closed.
            }
        });
    }

    public LinearLayout downloadLayout;

    /**
     * Picks one of three cases from two cursors. With no rows at all, the download panel is shown.
     * With any undownloaded row, those are downloaded and the grid is built afterwards. Only with
     * nothing pending is the grid built at once. For example, 2 pending and 5 downloaded rows
     * downloads the 2 first.
     */
    public void loadStickersForCategory(String categoryId) {
        Cursor cursor = database.getUndownloadedStickers(categoryId);
        Cursor cursor1 = database.getDownloadedStickersByCategory(categoryId);
        if (cursor.getCount() == 0 && cursor1.getCount() == 0) {
            downloadLayout.setVisibility(View.VISIBLE);
            stickerGridView.setVisibility(View.GONE);
        } else if (cursor.getCount() > 0) {
            // Pending rows take priority over already downloaded ones, so the grid is built only
            // after the downloads finish.
            downloadStickers(cursor, categoryId);
        } else if (cursor1.getCount() > 0) {
            showStickersFromDatabase(categoryId);
        }
        cursor.close();
        cursor1.close();
    }

    /**
     * Starts one PRDownloader request per cursor row. The URL is column 6 followed by column 5,
     * the target directory is the category directory plus column 4, and the file name is column 5.
     * The grid is rebuilt when the count of finished requests equals the row count. The progress
     * dialog opens only when there are rows.
     */
    public void downloadStickers(Cursor cursor, String categoryId) {
        downloadedCount = 0;
        if (cursor.getCount() > 0) {
            appHelper.showProgressDialog(getString(R.string.downloading_stickers));
        }

        // moveToNext from the cursor's starting position before the first row visits every row
        // once.
        while (cursor.moveToNext()) {
            // Column 1 is parsed as the sticker id. Integer.parseInt throws NumberFormatException
            // if it is not a decimal integer.
            final int id = Integer.parseInt(cursor.getString(1));
            PRDownloader.download(cursor.getString(6) + cursor.getString(5),
                    appHelper.getStickerCategoryDirectory() + File.separator + cursor.getString(4),
                    cursor.getString(5)).build().setOnProgressListener(new OnProgressListener() {
                @Override

                public void onProgress(Progress progress) {
                }
            }).start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    downloadedCount++;
                    downloadProgress = ((downloadedCount * 100) / cursor.getCount());
                    appHelper.updateProgress(downloadProgress);
                    // Sets the row's download status to "1", the field that fetchStickerList fills
                    // with "0" when it inserts the row.
                    database.updateStickerDownloadStatus(String.valueOf(id), "1");
                    if (downloadedCount == cursor.getCount()) {
                        showStickersFromDatabase(categoryId);
                    }
                }

                @Override
                public void onError(com.downloader.Error error) {
                    // A failed row counts towards the total too, so the dialog closes and the grid
                    // is rebuilt after the last one. The row stays "0".
                    downloadedCount++;
                    downloadProgress = ((downloadedCount * 100) / cursor.getCount());
                    appHelper.updateProgress(downloadProgress);
                    if (downloadedCount == cursor.getCount()) {
                        showStickersFromDatabase(categoryId);
                    }
                }
            });
        }
        cursor.close();
    }

    /**
     * Sends an asynchronous request for the category's stickers. Retrofit on Android delivers
     * these callbacks on the main thread, which the UI and dialog calls below rely on.
     */
    public void fetchStickerList(final String categoryId, final String categoryName) {
        ApiService service = RetrofitClient.getClient().create(ApiService.class);
        Call<StickersResponse> call = service.getStickersByCategory(categoryId);

        call.enqueue(new Callback<StickersResponse>() {
            @Override
            public void onResponse(Call<StickersResponse> call, Response<StickersResponse> response) {

                responseCode = response.code();
                // Only HTTP_OK, HTTP_NO_CONTENT and HTTP_PARTIAL_CONTENT reach the dismiss below.
                // Every other code, like a status other than success, closes the loading dialog
                // and returns.
                if (responseCode == Constants.HTTP_OK) {
                    resultStatus = response.body().getStatus();
                    resultMessage = response.body().getMessage();
                    if (!resultStatus.equals(getString(R.string.success))) {
                        appHelper.dismissLoadingDialog();
                        return;
                    }
                    // Each sticker is stored with the category name and status "0", then all
                    // undownloaded rows of the category are queried and downloaded.
                    remoteStickers = response.body().getStickers();
                    syncKey = response.body().getLastSynced();
                    if (remoteStickers.size() > 0) {
                        for (int i = 0; i < remoteStickers.size(); i++) {
                            database.insertSticker(remoteStickers.get(i).getId(), remoteStickers.get(i).getCategoryId(),
                                    remoteStickers.get(i).getName(), remoteStickers.get(i).getPhoto(),
                                    remoteStickers.get(i).getPhotoUrl(), categoryName, remoteStickers.get(i).getDisplayOrder(), "0");
                        }
                    }
                    // The sync key is stored even when the response carries no stickers.
                    prefs.setLastSynced(syncKey);
                    Cursor cursor = database.getUndownloadedStickers(categoryId);
                    // downloadStickers opens its own progress dialog. The loading dialog is closed
                    // just after, while the downloads carry on in the background.
                    downloadStickers(cursor, categoryId);

                } else if (responseCode != Constants.HTTP_NO_CONTENT &&
                        responseCode != Constants.HTTP_PARTIAL_CONTENT) {
                    appHelper.dismissLoadingDialog();
                    return;
                }
                appHelper.dismissLoadingDialog();
            }

            @Override
            public void onFailure(Call<StickersResponse> call, Throwable t) {
                appHelper.dismissLoadingDialog();
                // A network failure only closes the dialog and prints the stack trace. The
                // download panel stays as it was.
                t.printStackTrace();
            }
        });
    }

    /**
     * Rebuilds stickers from the category's downloaded rows, swaps the download panel and the
     * grid, and attaches a new StickerGridAdapter each time. Columns 1, 3, 5, 6 and 4 feed the
     * StickerItem constructor in that order. Any exception is printed and otherwise ignored.
     */
    public void showStickersFromDatabase(String categoryId) {
        Cursor cursor1 = database.getDownloadedStickers(categoryId);
        try {
            if (cursor1 != null) {
                // Cleared before the count check, so a category with no downloaded rows leaves an
                // empty list behind the hidden grid.
                stickers.clear();
                if (cursor1.getCount() > 0) {
                    downloadLayout.setVisibility(View.GONE);
                    stickerGridView.setVisibility(View.VISIBLE);
                } else {

                    downloadLayout.setVisibility(View.VISIBLE);
                    stickerGridView.setVisibility(View.GONE);
                }
                while (cursor1.moveToNext()) {
                    stickers.add(new StickerItem(cursor1.getString(1),
                            cursor1.getString(3), cursor1.getString(5),
                            cursor1.getString(6), cursor1.getString(4)));
                }
                cursor1.close();
                StickerGridAdapter adapter = new StickerGridAdapter(this, stickers);
                stickerGridView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                downloadLayout.setVisibility(View.VISIBLE);
                stickerGridView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads selectedIndex, not a parameter, so it works from the ad listener as well as from a
     * direct tap. It decodes the sticker file, passes the drawable to MainActivity.addSticker and
     * finishes.
     */
    public void applySelectedSticker() {
        Bitmap stickerBitmap = BitmapFactory.decodeFile(new File(appHelper.getStickerCategoryDirectory() + File.separator + stickers.get(selectedIndex).getFolderName() + File.separator + stickers.get(selectedIndex).getFileName()).getAbsolutePath());
        MainActivity.addSticker(new BitmapDrawable(getResources(), stickerBitmap));
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // overridePendingTransition is called right after finish, so the closing slide animation
        // replaces the default one.
        overridePendingTransition(R.anim.slidetonothing, R.anim.slidetobottom);
    }

    @Override
    protected void onDestroy() {
        try {
            // Any exception from closing the dialog is swallowed, so super.onDestroy always runs.
            appHelper.dismissLoadingDialog();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    boolean stopped;

    @Override
    protected void onResume() {
        super.onResume();
        // With the preference flag false and an ad object present, a new load is requested only
        // when none is loaded or in progress.
        if (!prefs.getBooleanFlag()) {
            if (MyApplication.interstitialAd != null) {
                // No new request is made while either isLoaded() or isLoading() returns true.
                if (MyApplication.interstitialAd.isLoaded() || MyApplication.interstitialAd.isLoading()) {

                } else {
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
        // The listener is set again on every resume and replaces the previous one, so its
        // callbacks call into the instance being resumed.
        if (!prefs.getBooleanFlag() && MyApplication.interstitialAd != null) {
            MyApplication.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    appHelper.logEvent("interstitialad", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // After onAdFailedToLoad, a new request is tried only when isLoading() is false.
                    if (MyApplication.interstitialAd != null) {
                        if (!MyApplication.interstitialAd.isLoading()) {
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

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    appHelper.logEvent("interstitialad", "onAdOpened");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The next ad is requested before the sticker is applied and the activity
                    // finishes.
                    MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());
                    applySelectedSticker();
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    appHelper.logEvent("interstitialad", "onAdClicked");
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    appHelper.logEvent("interstitialad", "onAdImpression");
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Cleared on start and set in onStop, so it is true only while the activity is stopped.
        stopped = false;
    }

    @Override
    protected void onStop() {
        stopped = true;
        if (database != null) {
            // The database helper is closed on every stop, while the helper object itself is kept
            // in its field.
            database.close();
        }
        super.onStop();
    }
}
