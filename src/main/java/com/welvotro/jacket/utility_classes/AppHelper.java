/*
 * Bundles helpers tied to one Activity: saving a bitmap to the shared image gallery, creating
 * private app directories, two custom dialogs, analytics logging, toasts and a screen-size
 * estimate. The Activity passed to the constructor is held for the helper's whole life and used by
 * every method. The progress dialog spans two calls: showProgressDialog builds it and stores its
 * text and bar views in fields, and updateProgress later writes into those fields, so it does
 * nothing until a dialog exists and is showing. The loading dialog is opened by showLoadingDialog
 * and closed by dismissLoadingDialog through the loadingDialog field.
 */
package com.welvotro.jacket.utility_classes;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welvotro.jacket.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class AppHelper {
    Activity activity;
    /**
     * Overwritten on every call to the matching directory getter, so they hold only the most
     * recent result.
     */
    File rootDirectory, frameDirectory ,stickerCategoryDirectory;
    LayoutInflater inflater;
    /**
     * Each show call replaces the stored dialog, so the update and dismiss paths reach only the
     * latest one.
     */
    AlertDialog progressDialog,loadingDialog;
    ProgressBar progressBar;
    TextView downloadText, progressText;

    public AppHelper(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Returns the content URI string from MediaStore.Images.Media.insertImage parsed into a Uri.
     * Returns null when the insert returns null or any step throws, for example a null bitmap. The
     * image goes into the shared gallery with the title "Title".
     */
    public Uri saveImageToMediaStore(Context context, Bitmap croppedBitmap){

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            String insertImage = MediaStore.Images.Media.insertImage(context.getContentResolver(), croppedBitmap, "Title", null);
            if(insertImage!=null) {
                Uri imagePath = Uri.parse(insertImage);
                return imagePath;
            }else {
                return null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;

    }


    /**
     * getDir creates the private root directory if needed, and the frame folder is then created
     * beneath it. Returns the absolute frame path, or an empty string if anything throws, so a
     * caller building file paths gets "" rather than an exception.
     */
    public String getFrameDirectory() {
        String imageDir = "";
        try {
            ContextWrapper cw = new ContextWrapper(activity);
            rootDirectory = cw.getDir(activity.getResources().getString(R.string.root_directory), Context.MODE_PRIVATE);
            if (!rootDirectory.exists()) {
                rootDirectory.mkdirs();
            }
            frameDirectory = new File(rootDirectory.getAbsolutePath(), activity.getResources().getString(R.string.frame_directory));
            if (!frameDirectory.exists()) {
                frameDirectory.mkdirs();
            }
            return frameDirectory.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageDir;
    }

    /**
     * Needs showProgressDialog first. For prog 42 the text reads "42%" and the bar is set to 42.
     * Only exactly 100 closes the dialog, so a last call of 99 or 101 leaves it open, and the user
     * cannot close it.
     */
    public void updateProgress(int prog) {
        if (progressDialog != null) {

            if (progressDialog.isShowing()) {
                progressText.setText(prog + "%");
                progressBar.setProgress(prog);
                if (prog == 100) {
                    progressDialog.dismiss();
                }
            }
        }
    }

    /**
     * The user cannot dismiss this dialog. Only updateProgress(100) closes it. Any exception is
     * printed, and the fields may still point at views from an earlier dialog.
     */
    public void showProgressDialog(String type) {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            inflater = LayoutInflater.from(activity);
            View viewgroup = inflater.inflate(R.layout.custom_progressbar, null);
            dialog.setView(viewgroup);
            progressDialog = dialog.create();
            // The transparent window background lets only the custom layout's own shape show.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            downloadText = (TextView) viewgroup
                    .findViewById(R.id.tv_downloadtext);
            progressText = (TextView) viewgroup
                    .findViewById(R.id.txtProgress);
            progressBar = (ProgressBar) viewgroup
                    .findViewById(R.id.progressBar);
            downloadText.setText(type);
            progressDialog.getWindow().setGravity(Gravity.CENTER);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Spaces in every part become underscores, because Firebase event names allow only letters,
     * digits and underscores. For event_from "Home Screen" and event_to "Editor", Performed_event
     * is "Home_Screen->Editor". The event name is the app name plus "_Event".
     */
    public void logEvent(String event_from, String event_to) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle bundle = new Bundle();
        bundle.putString("Classname", activity.getLocalClassName().replace(" ", "_"));
        bundle.putString("Performed_event", event_from.replace(" ", "_") + "->" + event_to.replace(" ", "_"));
        firebaseAnalytics.logEvent(activity.getString(R.string.app_name).replace(" ", "_") + "_Event", bundle);
    }


    /**
     * Builds the path the same way as getFrameDirectory but has no try block, so a failure reaches
     * the caller instead of returning an empty string.
     */
    public String getStickerCategoryDirectory() {
        ContextWrapper cw = new ContextWrapper(activity);
        rootDirectory = cw.getDir(activity.getResources().getString(R.string.root_directory), Context.MODE_PRIVATE);
        if (!rootDirectory.exists()) {
            rootDirectory.mkdirs();
        }
        stickerCategoryDirectory = new File(rootDirectory.getAbsolutePath(), activity.getResources().getString(R.string.sticker_category_directory));
        if (!stickerCategoryDirectory.exists()) {
            stickerCategoryDirectory.mkdirs();
        }
        return stickerCategoryDirectory.getAbsolutePath();
    }


    public void showToast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Divides the pixel count on each axis by that axis's physical dpi to get inches, then applies
     * Pythagoras. Example: 1080 x 1920 at 480 dpi gives 2.25 and 4 inches, so about 4.59. Returns
     * 0 when the activity is not an AppCompatActivity, because the cast throws and is caught.
     */
    public double getScreenDiagonalInches() {
        double screenInches = 0;
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            AppCompatActivity activityTemp = (AppCompatActivity) activity;
            activityTemp.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenInches = Math.sqrt(Math.pow(metrics.widthPixels / metrics.xdpi, 2) +
                    Math.pow(metrics.heightPixels / metrics.ydpi, 2));
        } catch (Exception e) {
            e.printStackTrace();

        }
        return screenInches;
    }

    /**
     * Uses the inflater from the constructor. Touches outside do not close this dialog, but
     * setCancelable is left at its default, so Back can still dismiss it. dismissLoadingDialog
     * then finds it not showing and does nothing.
     */
    public void showLoadingDialog() {
        try {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            View viewgroup = inflater.inflate(R.layout.custom_progress_dialog, null);
            dialog.setView(viewgroup);
            loadingDialog = dialog.create();
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            loadingDialog.setCanceledOnTouchOutside(false);
            TextView loadingText = (TextView) viewgroup
                    .findViewById(R.id.tv_loading_text);
            ProgressBar loadingBar = (ProgressBar) viewgroup
                    .findViewById(R.id.ProgressBar);
            loadingDialog.getWindow().setGravity(Gravity.CENTER);
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no loading dialog was ever created or the latest one is already closed.
     */
    public void dismissLoadingDialog() {
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
