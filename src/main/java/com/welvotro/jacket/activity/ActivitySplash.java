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

import com.d.c_2;
import com.d.e_2;
import com.d.g_2;
import com.d.i;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welvotro.jacket.R;
import com.welvotro.jacket.api.ApiService;
import com.welvotro.jacket.api.RetrofitClient;
import com.welvotro.jacket.model.FrameItem;
import com.welvotro.jacket.model.StickerCategory2;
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
    String serverToken;
    String status;
    String message;
    int responseCode;
    String prefValue;
    ArrayList<FrameItem> costumes;
    ArrayList<FrameItem> updatedCostumes;
    ArrayList<FrameItem> deletedCostumes;
    ArrayList<StickerCategory2> stickers;
    ArrayList<StickerCategory2> newStickers;
    ArrayList<StickerCategory2> deletedStickers;
    ArrayList<Sticker> costumeUpdates;
    ArrayList<Sticker> removedItems;
    int downloadedCount=0;
    int progressPercent=0;
    AppHelper progressHelper;

    public static boolean hasPermissions(Context context, String... permissions)
    {
        if (Build.VERSION.SDK_INT >= 23 && context != null && permissions != null)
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

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        database = new DatabaseHelper(this);
        preferences = new PreferenceHelper(this);
        progressHelper = new AppHelper(this);

        //generate FCM token
        FirebaseApp.a(this);
        FirebaseInstanceId.a().d().a(new com.google.android.gms.d.e<com.google.firebase.iid.a_2>() {
            @Override
            public void a(com.google.firebase.iid.a_2 result)
            {
            }
        });



        if (!hasPermissions(this, Constants.PERMISSIONS))
        {
            ActivityCompat.requestPermissions(this, Constants.PERMISSIONS, Constants.REQUEST_CODE_STORAGE);
        }
        else {

            com.g.a.a_2.a().a(new com.g.a.a.a_2() {
                @Override
                public void a() {

                    //check preferences if the app is launched for the first time
                    if (preferences.getPrefValue().isEmpty())
                    {

                        syncCostumes();
                    }
                    else
                    {

                        Cursor costumesCursor = database.getPendingCostumes();
                        if (costumesCursor.getCount()>0)
                        {
                            downloadCostumes(costumesCursor);
                        }else
                        {
                            syncUpdates();
                        }
                    }
                }

                @Override
                public void b() {

                    Cursor stickerCursor2 = database.getCostumes();
                    if (stickerCursor2.getCount()>0)
                    {
                        openMainActivity();
                    }else {
                        progressHelper.showMessage(getString(R.string.internet_not_available));
                    }
                }
            });

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        try {
            if (!hasPermissions(ActivitySplash.this, Constants.PERMISSIONS)) {
                ActivityCompat.requestPermissions(ActivitySplash.this, Constants.PERMISSIONS, Constants.REQUEST_CODE_STORAGE);
            }else {

                com.g.a.a_2.a().a(new com.g.a.a.a_2() {
                    @Override
                    public void a() {

                        //check preferences if the app is launched for the first time
                        if (preferences.getPrefValue().isEmpty()){

                            syncCostumes();
                        } else {

                            Cursor costumesCursor = database.getPendingCostumes();
                            if (costumesCursor.getCount()>0) {
                                downloadCostumes(costumesCursor);
                            } else {
                                syncUpdates();
                            }
                        }
                    }

                    @Override
                    public void b() {

                            openMainActivity();
                    }
                });
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void syncCostumes(){

        progressHelper.showProgress();
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        Call<PackageResponse> response = apiService.getPackageData(getPackageName(),"android");
        response.enqueue(new Callback<PackageResponse>() {
            @Override
            public void onResponse(Call<PackageResponse> call, Response<PackageResponse> response) {

                responseCode = response.code();
                if (responseCode == Constants.HTTP_OK){
                    status = response.body().getStatus();
                    message = response.body().getMessage();
                    if (status.equals(getString(R.string.success))){
                        serverToken = response.body().getServerToken();
                        prefValue = response.body().getPrefValue();
                        costumes = response.body().getCostumes();
                        stickers = response.body().getStickers();
                        preferences.setServerToken(serverToken);
                        preferences.setPrefValue(prefValue);

                        for (int i=0; i<costumes.size(); i++) {
                            if (i==0) {preferences.setDefaultCostume(costumes.get(i).getName());}
                            database.insertCostume(costumes.get(i).getId(), costumes.get(i).getName(),costumes.get(i).getThumbnail(),costumes.get(i).getFileName(), costumes.get(i).getCategory(),"0");
                        }

                        for(int j=0; j<stickers.size(); j++){
                            database.insertSticker(stickers.get(j).getId(), stickers.get(j).getName(), stickers.get(j).getFileName(), stickers.get(j).getUrl(), stickers.get(j).getCategory(),"0");
                        }
                        progressHelper.hideProgress();
                        startDownloads();
                    }
                }else if (responseCode == Constants.HTTP_NO_CONTENT || responseCode == Constants.HTTP_NO_CONTENT_ALT || responseCode == Constants.HTTP_PARTIAL_CONTENT){
                    progressHelper.hideProgress();
                }
            }

            @Override
            public void onFailure(Call<PackageResponse> call, Throwable t) {
                progressHelper.hideProgress();
                t.printStackTrace();
            }
        });
    }

    public void syncUpdates(){

        progressHelper.showProgress();
        ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
        Call<SyncResponse> response = apiService.getUpdates(preferences.getDefaultCostume(), preferences.getPrefValue());
        response.enqueue(new Callback<SyncResponse>() {
            @Override
            public void onResponse(Call<SyncResponse> call, Response<SyncResponse> response) {

                responseCode = response.code();
                if (responseCode == Constants.HTTP_OK){
                    status = response.body().getStatus();
                    message = response.body().getMessage();
                    if (status.equals(getString(R.string.success))){
                        serverToken = response.body().getServerToken();
                        prefValue = response.body().getPrefValue();
                        updatedCostumes = response.body().getUpdatedCostumes();
                        deletedCostumes = response.body().getDeletedCostumes();
                        newStickers = response.body().getNewStickers();
                        deletedStickers = response.body().getDeletedStickers();
                        costumeUpdates = response.body().getCostumeUpdates();
                        removedItems = response.body().getRemovedItems();
                        preferences.setServerToken(serverToken);
                        preferences.setPrefValue(prefValue);

                        for (int i=0; i<updatedCostumes.size(); i++) {
                            if (i==0 && preferences.getDefaultCostume().isEmpty()) {preferences.setDefaultCostume(updatedCostumes.get(i).getName());}
                            database.insertCostume(updatedCostumes.get(i).getId(), updatedCostumes.get(i).getName(),updatedCostumes.get(i).getThumbnail(),updatedCostumes.get(i).getFileName(),updatedCostumes.get(i).getCategory(),"0");
                        }

                        if (deletedCostumes.size()>0){

                            for (int i=0; i<deletedCostumes.size(); i++) {

                                File toDelete = new File(progressHelper.getCostumeDirectory() + deletedCostumes.get(i).getFileName());
                                if (isInsideDirectory(progressHelper.getCostumeDirectory(), toDelete) && toDelete.exists()) {toDelete.delete();}
                                database.deleteCostume(deletedCostumes.get(i).getId());
                            }
                        }

                        if (newStickers.size()>0){
                            for(int j=0; j<newStickers.size(); j++){
                                database.insertSticker(newStickers.get(j).getId(), newStickers.get(j).getName(), newStickers.get(j).getFileName(), newStickers.get(j).getUrl(), newStickers.get(j).getCategory(),"0");
                            }
                        }

                        if (deletedStickers.size()>0){

                            for (int i=0; i<deletedStickers.size(); i++) {

                                File toDelete = new File(progressHelper.getStickerDirectory() + deletedStickers.get(i).getFileName());
                                if (isInsideDirectory(progressHelper.getStickerDirectory(), toDelete) && toDelete.exists()) {toDelete.delete();}
                                database.deleteSticker(deletedStickers.get(i).getId());
                            }
                        }

                        if (costumeUpdates.size()>0){
                            for (int k=0; k<costumeUpdates.size(); k++){
                                database.insertStickerItem(costumeUpdates.get(k).getId(), costumeUpdates.get(k).getCategoryId(), costumeUpdates.get(k).getName(), costumeUpdates.get(k).getFileName(), costumeUpdates.get(k).getUrl(), costumeUpdates.get(k).getFolder(), costumeUpdates.get(k).getType(),"0");
                            }
                        }

                        if (removedItems.size()>0)
                        {
                            for (int i=0; i<removedItems.size(); i++)
                            {

                                File toDelete = new File(progressHelper.getStickerDirectory() + removedItems.get(i).getFolder() + File.separator + removedItems.get(i).getFileName());
                                if (isInsideDirectory(progressHelper.getStickerDirectory(), toDelete) && toDelete.exists()) {toDelete.delete();}
                                database.deleteStickerItem(removedItems.get(i).getId());
                            }
                        }

                    }
                    startDownloads();
                    progressHelper.hideProgress();
                }else if (responseCode == Constants.HTTP_NO_CONTENT || responseCode == Constants.HTTP_NO_CONTENT_ALT || responseCode == Constants.HTTP_PARTIAL_CONTENT){
                    progressHelper.hideProgress();
                }

            }

            @Override
            public void onFailure(Call<SyncResponse> call, Throwable t) {
                progressHelper.hideProgress();
                t.printStackTrace();
            }
        });
    }

    public void downloadCostumes(final Cursor cursor) {

        downloadedCount=0;
        if (cursor.getCount()>=0)
        {
            progressHelper.showDownloadProgress(getString(R.string.downloading_costume));
        }

        while (cursor.moveToNext()){

            final int id = Integer.parseInt(cursor.getString(1));
            g_2.a(preferences.getServerToken() + cursor.getString(4),
                    progressHelper.getCostumeDirectory(), cursor.getString(4))
                    .a().a(new e_2() {
                @Override
                public void a(i d){}

            }).a(new c_2() {
                @Override
                public void a(){

                    downloadedCount++;

                    progressPercent = (downloadedCount*100)/cursor.getCount();
                    progressHelper.updateDownloadProgress(progressPercent);
                    database.updateCostumeStatus(String.valueOf(id),"1");
                    if (downloadedCount==cursor.getCount())
                    {
                        Cursor stickerCursor = database.getPendingStickers();
                        if (stickerCursor.getCount()>0)
                        {
                            downloadStickers(stickerCursor);
                        }else
                        {
                            openMainActivity();
                        }
                    }
                }

                @Override
                public void a(com.d.a_2 anError) {
                    downloadedCount++;
                }
            });
        }
        cursor.close();
    }

    public void downloadStickers(final Cursor cursor) {

        downloadedCount=0;
        if (cursor.getCount()>=0)
        {
            progressHelper.showDownloadProgress(getString(R.string.downloading_stickers));
        }


        while (cursor.moveToNext()){

            final int id = Integer.parseInt(cursor.getString(1));
            g_2.a(cursor.getString(4) + cursor.getString(3),
                    progressHelper.getStickerDirectory(), cursor.getString(3))
                    .a().a(new e_2() {
                @Override
                public void a(i d){}
            }).a(new c_2() {
                @Override
                public void a(){

                    downloadedCount++;
                    progressPercent = (downloadedCount*100)/cursor.getCount();
                    progressHelper.updateDownloadProgress(progressPercent);
                    database.updateStickerStatus(String.valueOf(id),"1");
                    if (downloadedCount==cursor.getCount())
                    {
                        openMainActivity();
                    }
                }

                @Override
                public void a(com.d.a_2 error) {
                    downloadedCount++;
                }
            });
        }
        cursor.close();
    }

    public void startDownloads(){

        Cursor costumesCursor = database.getPendingCostumes();
        Cursor stickerCursor = database.getPendingStickers();
        if (costumesCursor.getCount()>0) {
            downloadCostumes(costumesCursor);
        }else if (stickerCursor.getCount()>0) {
            downloadStickers(stickerCursor);
        }
        else {
            this.openMainActivity();
        }
    }

    public void openMainActivity(){

        this.finish();
        Intent mainActivityIntent = new Intent(this,MainActivity.class);
        startActivity(mainActivityIntent);
    }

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
