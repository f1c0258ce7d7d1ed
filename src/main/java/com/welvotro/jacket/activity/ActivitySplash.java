/*
 * Brings the local catalogue of frames and sticker categories up to date before the main screen
 * opens. Once permissions are granted, a callback handed to com.g.a.a_2.a() does one of three
 * things: it runs a full sync (syncCostumes) when no last-synced value is stored, it downloads
 * frames still marked "0", or it asks the server only for changes since that value (syncUpdates).
 * Both syncs write rows marked "0" into DatabaseHelper. startDownloads then fetches frame images
 * first and sticker category images second, and the last callback of the last phase opens
 * MainActivity. The response fields and the download counters are shared instance state, so only
 * one sync or download phase should run at a time.
 */
package com.welvotro.jacket.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.welvotro.jacket.R;
import com.welvotro.jacket.api.ApiService;
import com.welvotro.jacket.api.RetrofitClient;
import com.welvotro.jacket.model.FrameItem;
import com.welvotro.jacket.model.StickerCategoryItem;
import com.welvotro.jacket.model.Sticker;
import com.welvotro.jacket.response.PackageResponse;
import com.welvotro.jacket.response.SyncResponse;
import com.welvotro.jacket.utility_classes.AppHelper;
import com.welvotro.jacket.utility_classes.Constants;
import com.welvotro.jacket.utility_classes.DatabaseHelper;
import com.welvotro.jacket.utility_classes.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivitySplash extends Activity
{
    DatabaseHelper database;
    PreferenceHelper preferences;
    String tag = getClass().getSimpleName();
    String framePhotoUrl;
    String status;
    String message;
    int responseCode;
    String lastSynced;
    /**
     * Lists from the latest response; each sync overwrites them and reads them back in the loops
     * right after.
     */
    ArrayList<FrameItem> costumes;
    ArrayList<FrameItem> updatedCostumes;
    ArrayList<FrameItem> deletedCostumes;
    ArrayList<StickerCategoryItem> stickerCategories;
    ArrayList<StickerCategoryItem> newStickerCategories;
    ArrayList<StickerCategoryItem> deletedStickerCategories;
    ArrayList<Sticker> newStickers;
    ArrayList<Sticker> deletedStickers;
    /**
     * Counts downloads that completed or failed in the current phase. downloadCostumes and
     * downloadStickers both reset it to 0, and a phase ends when it equals the cursor's row count.
     */
    int downloadedCount=0;
    /**
     * Whole percent of the current phase, derived from downloadedCount and passed to the progress
     * dialog.
     */
    int progressPercent=0;
    AppHelper appHelper;

    /**
     * Returns false at the first permission that is not granted. Before Android M, with a null
     * context, or with a null array, nothing is checked and the result is true; an empty array
     * also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null)
        {
            for (String permission : permissions)
            {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. For example, base /data/frames gives the prefix /data/frames/, and a photo name of
     * ../x.png resolves to /data/x.png and returns false. The trailing separator keeps a sibling
     * such as /data/frames2/x.png from matching. An IOException while resolving returns false, so
     * the caller deletes nothing.
     */
    private static boolean isInsideDirectory(String baseDirectory, File file)
    {
        try
        {
            String basePath = new File(baseDirectory).getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return file.getCanonicalPath().startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        // Hides the status bar while the splash is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The helpers are created before any callback below can run, because every branch reads
        // them.
        database = new DatabaseHelper(this);
        preferences = new PreferenceHelper(this);
        appHelper = new AppHelper(this);

        //generate FCM token
        FirebaseApp.initializeApp(this);
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result)
            {
            }
        });



        // Without every permission in Constants.PERMISSIONS, nothing is synced here.
        // onRequestPermissionsResult repeats the branch below once the user answers.
        if (!hasPermissions(this, Constants.PERMISSIONS))
        {
            ActivityCompat.requestPermissions(this, Constants.PERMISSIONS, Constants.REQUEST_CODE_PERMISSIONS);
        }
        else {

            // The callback's a() chooses the sync path, and its b() opens the main screen only
            // when frames are already on the device. Both branches are written out again in
            // onRequestPermissionsResult, so a change here belongs there too.
            com.g.a.a_2.a().a(new com.g.a.a.a_2() {
                @Override
                public void a() {

                    //check preferences if the app is launched for the first time
                    if (preferences.getLastSynced().isEmpty())
                    {

                        syncCostumes();
                    }
                    else
                    {

                        // Rows still marked "0" from an earlier launch are downloaded first, and
                        // syncUpdates is then skipped on this launch. Only when no such rows
                        // remain are server changes requested.
                        Cursor costumesCursor = database.getUndownloadedFrames();
                        if (costumesCursor.getCount()>0)
                        {
                            downloadCostumes(costumesCursor);
                        }else
                        {
                            // Closed here because downloadCostumes, which would otherwise close
                            // it, is not called on this branch.
                            costumesCursor.close();
                            syncUpdates();
                        }
                    }
                }

                @Override
                public void b() {

                    // Only the row count matters; the rows themselves are never read.
                    Cursor downloadedFramesCursor = database.getDownloadedFrames();
                    if (downloadedFramesCursor.getCount()>0)
                    {
                        downloadedFramesCursor.close();
                        openMainActivity();
                    }else {
                        downloadedFramesCursor.close();
                        appHelper.showToast(getString(R.string.internet_not_available));
                    }
                }
            });

        }

    }

    /**
     * requestCode and the result arrays are not read. The permissions are tested again directly,
     * so any answer leads either to the sync branch or to closing the splash.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An exception in either branch is only printed, and the splash stays on screen.
        try {
            if (!hasPermissions(ActivitySplash.this, Constants.PERMISSIONS)) {
                // Asking again at once would repeat for as long as the user declines, so the app
                // says why it cannot go on and closes; the next launch asks again.
                appHelper.showToast(getString(R.string.permission_required));
                finish();
            }else {

                com.g.a.a_2.a().a(new com.g.a.a.a_2() {
                    @Override
                    public void a() {

                        //check preferences if the app is launched for the first time
                        if (preferences.getLastSynced().isEmpty()){

                            syncCostumes();
                        } else {

                            Cursor costumesCursor = database.getUndownloadedFrames();
                            if (costumesCursor.getCount()>0) {
                                downloadCostumes(costumesCursor);
                            } else {
                                costumesCursor.close();
                                syncUpdates();
                            }
                        }
                    }

                    @Override
                    public void b() {

                        // Offline, the main screen opens only with frames already downloaded, as
                        // in onCreate.
                        Cursor downloadedFramesCursor = database.getDownloadedFrames();
                        if (downloadedFramesCursor.getCount()>0) {
                            downloadedFramesCursor.close();
                            openMainActivity();
                        } else {
                            downloadedFramesCursor.close();
                            appHelper.showToast(getString(R.string.internet_not_available));
                        }
                    }
                });
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the whole catalogue for this app's package name with platform "android" and stores
     * every frame and sticker category with download status "0". The call is asynchronous, so the
     * loading dialog shown here is dismissed in every callback branch.
     */
    public void syncCostumes(){

        appHelper.showLoadingDialog();
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        Call<PackageResponse> response = apiService.getFramesByPackage(getPackageName(),"android");
        response.enqueue(new Callback<PackageResponse>() {
            @Override
            public void onResponse(Call<PackageResponse> call, Response<PackageResponse> response) {

                // response.body() is read only after an HTTP OK code, and its status string is
                // then compared with R.string.success.
                responseCode = response.code();
                if (responseCode == Constants.HTTP_OK){
                    status = response.body().getStatus();
                    message = response.body().getMessage();
                    if (status.equals(getString(R.string.success))){
                        framePhotoUrl = response.body().getFramePhotoUrl();
                        lastSynced = response.body().getLastSynced();
                        costumes = response.body().getFrames();
                        stickerCategories = response.body().getStickers();
                        // Stored before the inserts and downloads because downloadCostumes builds
                        // each frame URL from this stored prefix plus the file name.
                        preferences.setFramePhotoUrl(framePhotoUrl);
                        preferences.setLastSynced(lastSynced);

                        for (int i=0; i<costumes.size(); i++) {
                            // The first frame's category id becomes the one syncUpdates sends on
                            // later launches; with an empty frame list, none is stored.
                            if (i==0) {preferences.setCategoryId(costumes.get(i).getCategoryId());}
                            database.insertFrame(costumes.get(i).getId(), costumes.get(i).getCategoryId(),costumes.get(i).getName(),costumes.get(i).getPhoto(), costumes.get(i).getDisplayOrder(),"0");
                        }

                        // Sticker categories carry their own photo URL, which downloadStickers
                        // uses as the download base instead of the shared frame URL.
                        for(int j=0; j<stickerCategories.size(); j++){
                            database.insertStickerCategory(stickerCategories.get(j).getId(), stickerCategories.get(j).getName(), stickerCategories.get(j).getPhoto(), stickerCategories.get(j).getPhotoUrl(), stickerCategories.get(j).getDisplayOrder(),"0");
                        }
                        appHelper.dismissLoadingDialog();
                        // Runs after the loading dialog is dismissed, so the progress dialog of
                        // the download phase takes its place. With nothing pending, it goes
                        // straight to MainActivity.
                        startDownloads();
                    } else {
                        // A non-success status stops here with the splash still shown; message is
                        // kept but not displayed.
                        appHelper.dismissLoadingDialog();
                    }
                }else {
                    // No content or any other code ends the loading, and the splash stays.
                    appHelper.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<PackageResponse> call, Throwable t) {
                // A network failure dismisses the loading dialog and leaves the splash up with a
                // toast; nothing is written.
                appHelper.dismissLoadingDialog();
                appHelper.showToast(getString(R.string.internet_not_available));
                t.printStackTrace();
            }
        });
    }

    /**
     * Asks the server only for changes since the stored last-synced value, filtered by the stored
     * category id, and applies them. New frames, sticker categories and stickers are inserted as
     * "0", and deleted ones lose both their row and their local image file. The new last-synced
     * value is stored before the changes are written, so the next launch asks from that point.
     */
    public void syncUpdates(){

        appHelper.showLoadingDialog();
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        Call<SyncResponse> response = apiService.getNewData(preferences.getCategoryId(), preferences.getLastSynced());
        response.enqueue(new Callback<SyncResponse>() {
            @Override
            public void onResponse(Call<SyncResponse> call, Response<SyncResponse> response) {

                responseCode = response.code();
                if (responseCode == Constants.HTTP_OK){
                    status = response.body().getStatus();
                    message = response.body().getMessage();
                    if (status.equals(getString(R.string.success))){
                        framePhotoUrl = response.body().getFramePhotoUrl();
                        lastSynced = response.body().getLastSynced();
                        updatedCostumes = response.body().getNewFrames();
                        deletedCostumes = response.body().getDeletedFrames();
                        newStickerCategories = response.body().getNewStickersCategory();
                        deletedStickerCategories = response.body().getDeletedStickersCategory();
                        newStickers = response.body().getNewStickers();
                        deletedStickers = response.body().getDeletedStickers();
                        preferences.setFramePhotoUrl(framePhotoUrl);
                        preferences.setLastSynced(lastSynced);

                        for (int i=0; i<updatedCostumes.size(); i++) {
                            // Fills in the category id only when the stored one is empty, so an id
                            // set earlier by syncCostumes is kept.
                            if (i==0 && preferences.getCategoryId().isEmpty()) {preferences.setCategoryId(updatedCostumes.get(i).getCategoryId());}
                            database.insertFrame(updatedCostumes.get(i).getId(), updatedCostumes.get(i).getCategoryId(),updatedCostumes.get(i).getName(),updatedCostumes.get(i).getPhoto(),updatedCostumes.get(i).getDisplayOrder(),"0");
                        }

                        if (deletedCostumes.size()>0){

                            for (int i=0; i<deletedCostumes.size(); i++) {

                                // The path is built from a photo name in the response, so
                                // isInsideDirectory must pass before anything is deleted. The
                                // database row is removed either way.
                                File toDelete = new File(appHelper.getFrameDirectory() + File.separator + deletedCostumes.get(i).getPhoto());
                                if (isInsideDirectory(appHelper.getFrameDirectory(), toDelete) && toDelete.exists()) {toDelete.delete();}
                                database.deleteFrame(deletedCostumes.get(i).getId());
                            }
                        }

                        if (newStickerCategories.size()>0){
                            for(int j=0; j<newStickerCategories.size(); j++){
                                database.insertStickerCategory(newStickerCategories.get(j).getId(), newStickerCategories.get(j).getName(), newStickerCategories.get(j).getPhoto(), newStickerCategories.get(j).getPhotoUrl(), newStickerCategories.get(j).getDisplayOrder(),"0");
                            }
                        }

                        if (deletedStickerCategories.size()>0){

                            for (int i=0; i<deletedStickerCategories.size(); i++) {

                                // Category images lie directly in the sticker category directory,
                                // under their photo name.
                                File toDelete = new File(appHelper.getStickerCategoryDirectory() + File.separator + deletedStickerCategories.get(i).getPhoto());
                                if (isInsideDirectory(appHelper.getStickerCategoryDirectory(), toDelete) && toDelete.exists()) {toDelete.delete();}
                                database.deleteStickerCategory(deletedStickerCategories.get(i).getId());
                            }
                        }

                        if (newStickers.size()>0){
                            for (int k=0; k<newStickers.size(); k++){
                                // startDownloads fetches only frames and sticker categories, so
                                // new stickers are only recorded here.
                                database.insertSticker(newStickers.get(k).getId(), newStickers.get(k).getCategoryId(), newStickers.get(k).getName(), newStickers.get(k).getPhoto(), newStickers.get(k).getPhotoUrl(), newStickers.get(k).getCategoryName(), newStickers.get(k).getDisplayOrder(),"0");
                            }
                        }

                        if (deletedStickers.size()>0)
                        {
                            for (int i=0; i<deletedStickers.size(); i++)
                            {

                                // Sticker images lie one level deeper, in a folder named after the
                                // category. The containment check still uses the sticker category
                                // directory as its base, so a category name or photo name that
                                // climbs out of it is rejected.
                                File toDelete = new File(appHelper.getStickerCategoryDirectory() + File.separator + deletedStickers.get(i).getCategoryName() + File.separator + deletedStickers.get(i).getPhoto());
                                if (isInsideDirectory(appHelper.getStickerCategoryDirectory(), toDelete) && toDelete.exists()) {toDelete.delete();}
                                database.deleteSticker(deletedStickers.get(i).getId());
                            }
                        }

                    }
                    // Runs for every HTTP OK reply, even when the status is not success, so rows
                    // still marked "0" are downloaded and the main screen then opens.
                    startDownloads();
                    appHelper.dismissLoadingDialog();
                }else {
                    // No content or any other code ends the loading, and the splash stays.
                    appHelper.dismissLoadingDialog();
                }
            }

            @Override
            public void onFailure(Call<SyncResponse> call, Throwable t) {
                appHelper.dismissLoadingDialog();
                appHelper.showToast(getString(R.string.internet_not_available));
                t.printStackTrace();
            }
        });
    }

    /**
     * Starts one PRDownloader request per row, all at once, and tracks completion through the
     * shared downloadedCount. The cursor must hold the frame id in column 1 and the file name in
     * column 4. Each URL is the stored frame photo URL followed by that file name, and the file is
     * saved under the same name in the frame directory. The callback that brings the count up to
     * the row count starts the sticker category phase or opens MainActivity.
     */
    public void downloadCostumes(final Cursor cursor) {

        // Reset because downloadStickers uses the same counter; starting one phase while the other
        // runs would mix the counts.
        downloadedCount=0;
        if (cursor.getCount()>=0)
        {
            appHelper.showProgressDialog(getString(R.string.downloading_costume));
        }

        while (cursor.moveToNext()){

            // Captured as final so each listener marks its own row, since the cursor has moved on
            // by the time the listener fires.
            final int id = Integer.parseInt(cursor.getString(1));
            PRDownloader.download(preferences.getFramePhotoUrl() + cursor.getString(4),
                    appHelper.getFrameDirectory(), cursor.getString(4))
                    .build().setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(Progress progress){}

            }).start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete(){

                    downloadedCount++;

                    // Integer division rounds down: 3 of 7 frames gives 300 / 7 = 42 percent, and
                    // the last callback always gives exactly 100.
                    progressPercent = (downloadedCount*100)/cursor.getCount();
                    appHelper.updateProgress(progressPercent);
                    // Only a completed download sets the row to "1"; a failed one leaves it
                    // unchanged.
                    database.updateFrameDownloadStatus(String.valueOf(id),"1");
                    // Equality with the row count ends the phase, so each request must call back
                    // exactly once, through one of these two methods, for the phase to finish.
                    if (downloadedCount==cursor.getCount())
                    {
                        // Sticker categories are queued only after every frame callback, so the
                        // two phases never share downloadedCount at the same time.
                        Cursor stickerCursor = database.getUndownloadedStickerCategories();
                        if (stickerCursor.getCount()>0)
                        {
                            downloadStickers(stickerCursor);
                        }else
                        {
                            stickerCursor.close();
                            openMainActivity();
                        }
                    }
                }

                @Override
                public void onError(com.downloader.Error anError) {
                    // A failed frame stays "0" for a later launch, but counts like a finished
                    // one, so the sync goes on after the last download.
                    downloadedCount++;
                    progressPercent = (downloadedCount*100)/cursor.getCount();
                    appHelper.updateProgress(progressPercent);
                    if (downloadedCount==cursor.getCount())
                    {
                        Cursor stickerCursor = database.getUndownloadedStickerCategories();
                        if (stickerCursor.getCount()>0)
                        {
                            downloadStickers(stickerCursor);
                        }else
                        {
                            stickerCursor.close();
                            openMainActivity();
                        }
                    }
                }
            });
        }
        cursor.close();
    }

    /**
     * Uses the same scheme as downloadCostumes, for sticker categories. Column 4 holds the base
     * URL and column 3 the file name, so the URL is column 4 followed by column 3, and the file
     * keeps the column 3 name in the sticker category directory. This is the last phase, so
     * reaching the row count always opens MainActivity.
     */
    public void downloadStickers(final Cursor cursor) {

        downloadedCount=0;
        if (cursor.getCount()>=0)
        {
            appHelper.showProgressDialog(getString(R.string.downloading_stickers));
        }


        while (cursor.moveToNext()){

            // Final for the same reason as in downloadCostumes: each listener marks its own
            // category row.
            final int id = Integer.parseInt(cursor.getString(1));
            PRDownloader.download(cursor.getString(4) + cursor.getString(3),
                    appHelper.getStickerCategoryDirectory(), cursor.getString(3))
                    .build().setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(Progress progress){}
            }).start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete(){

                    downloadedCount++;
                    // With 4 categories the dialog steps through 25, 50, 75 and 100.
                    progressPercent = (downloadedCount*100)/cursor.getCount();
                    appHelper.updateProgress(progressPercent);
                    // Marks only this category as downloaded; failures stay at their old status.
                    database.updateStickerCategoryDownloadStatus(String.valueOf(id),"1");
                    if (downloadedCount==cursor.getCount())
                    {
                        openMainActivity();
                    }
                }

                @Override
                public void onError(com.downloader.Error error) {
                    // A failed category stays "0" for a later launch, but counts like a finished
                    // one, so the main screen opens after the last download.
                    downloadedCount++;
                    progressPercent = (downloadedCount*100)/cursor.getCount();
                    appHelper.updateProgress(progressPercent);
                    if (downloadedCount==cursor.getCount())
                    {
                        openMainActivity();
                    }
                }
            });
        }
        cursor.close();
    }

    /**
     * Picks the first phase with pending rows. If any frames are undownloaded, frames go first and
     * the sticker phase follows from downloadCostumes; otherwise sticker categories are
     * downloaded; otherwise MainActivity opens directly. The cursor that is not handed on is
     * closed in each branch.
     */
    public void startDownloads(){

        Cursor costumesCursor = database.getUndownloadedFrames();
        Cursor stickerCursor = database.getUndownloadedStickerCategories();
        if (costumesCursor.getCount()>0) {
            stickerCursor.close();
            downloadCostumes(costumesCursor);
        }else if (stickerCursor.getCount()>0) {
            costumesCursor.close();
            downloadStickers(stickerCursor);
        }
        else {
            costumesCursor.close();
            stickerCursor.close();
            this.openMainActivity();
        }
    }

    /**
     * finish() only marks the splash to close after this method returns. The startActivity that
     * follows still runs, and Back from MainActivity does not return to the splash.
     */
    public void openMainActivity(){

        this.finish();
        Intent mainActivityIntent = new Intent(this,MainActivity.class);
        startActivity(mainActivityIntent);
    }

    /**
     * Closes the database helper created in onCreate whenever the activity stops, including after
     * openMainActivity finishes it.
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
}
