/*
 * Shows the image held by MainActivity in a free-form crop view whose handles and guides stay
 * visible, and lets the user turn it by 90 degrees either way. On Done it crops the image, stores
 * the result in the media store through AppHelper and hands that Uri back to the caller as the
 * result Intent's data. The image comes from MainActivity.backgroundDrawable when that is set,
 * otherwise from the drawable of MainActivity.backgroundImage, so MainActivity must have filled
 * one of them before this screen opens. Back and Exit both close the screen with the same
 * slide-down animation.
 */
package com.welvotro.jacket.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.welvotro.jacket.R;
import com.welvotro.jacket.utility_classes.AppHelper;
import com.welvotro.jacket.utility_classes.Constants;

/**
 * Lets the user crop and rotate the current background image, then returns the media store Uri of
 * the cropped image to the caller.
 */
public class CropActivty extends Activity {
    ImageView rotateLeftButton;
    ImageView rotateRightButton;
    LinearLayout rotateLayout;
    TextView exitButton;
    TextView doneButton, titleView;
    CropImageView cropImageView;
    ProgressBar progressBar;
    AppHelper appHelper;

    /**
     * Only on Lollipop and newer, where setStatusBarColor and setNavigationBarColor exist, this
     * makes the status bar transparent, the navigation bar black and the window background black.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is what lets the window color the system bars at all. On
     * older versions the window keeps what the theme gives it.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // overridePendingTransition comes right after finish so that the closing uses the
        // slide-to-bottom animation instead of the default one.
        overridePendingTransition(R.anim.slidetonothing, R.anim.slidetobottom);
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView, so the layout inflates with
        // AppTheme1.
        setTheme(R.style.AppTheme1);
        this.appHelper = new AppHelper(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_image);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleView = (TextView) findViewById(R.id.tv_actionbar);
        titleView.setText("Edit");

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        rotateLayout = (LinearLayout) findViewById(R.id.linearlayout_rotate);
        rotateLeftButton = (ImageView) findViewById(R.id.imageview_rotate_left);
        rotateRightButton = (ImageView) findViewById(R.id.imageview_rotate_right);

        exitButton = (TextView) findViewById(R.id.tv_exit);
        doneButton = (TextView) findViewById(R.id.tv_done);

        this.exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                CropActivty.this.onBackPressed();
            }
        });

        applyTransparentBars(this);

        try {
            // With no outside touch listener, touches go to CropImageView's own handling, which
            // drags the frame and handles.
            cropImageView.setOnTouchListener(null);
            cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
            cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
            cropImageView.setFrameColor(getResources().getColor(R.color.white));
            cropImageView.setAnimationDuration(200);
            cropImageView.setCropMode(CropImageView.CropMode.FREE);

        } catch (Exception ob) {
            // If setting up the crop view throws, the screen is closed. finish does not return
            // early, so the rest of onCreate still runs.
            ob.printStackTrace();
            finish();
        }
        // backgroundDrawable takes priority. When it is null, the drawable currently shown by
        // backgroundImage is cropped instead.
        if (MainActivity.backgroundDrawable == null)
            this.cropImageView.setImageDrawable(MainActivity.backgroundImage.getDrawable());
        else
            this.cropImageView.setImageDrawable(MainActivity.backgroundDrawable);

        doneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                try {
                    // Only the CropCallback result is acted on. A crop error is told to the user and
                    // both SaveCallback methods do nothing, so the screen stays open.
                    cropImageView.startCrop(Uri.parse(""), new CropCallback() {
                        public void onError(Throwable throwable) {
                            Toast.makeText(CropActivty.this, R.string.crop_failed, Toast.LENGTH_SHORT).show();
                        }

                        public void onSuccess(Bitmap bitmap) {

                            // Before the save, the preview switches to the cropped bitmap with
                            // handles and guides hidden and cropping off. The user then sees the
                            // final result, and it cannot be cropped again.
                            CropActivty.this.cropImageView.setHandleShowMode(CropImageView.ShowMode.NOT_SHOW);
                            CropActivty.this.cropImageView.setGuideShowMode(CropImageView.ShowMode.NOT_SHOW);
                            CropActivty.this.cropImageView.setFrameColor(CropActivty.this.getResources().getColor(R.color.black));

                            CropActivty.this.cropImageView.setImageDrawable(null);
                            CropActivty.this.cropImageView.setImageBitmap(bitmap);
                            CropActivty.this.cropImageView.setCropEnabled(false);

                            // The cropped image goes to the media store and only its Uri is returned,
                            // since the image bytes can be more than an Intent may carry. Without a
                            // Uri from saveImageToMediaStore the activity stays open showing the
                            // preview.
                            Uri croppedUri = appHelper.saveImageToMediaStore(CropActivty.this, bitmap);

                            if (croppedUri != null) {
                                Intent returnIntent = new Intent();
                                returnIntent.setData(croppedUri);
                                // Constants.REQUEST_CODE_CROP is passed as the result code, so
                                // the caller must check for that value rather than RESULT_OK.
                                setResult(Constants.REQUEST_CODE_CROP, returnIntent);
                                finish();
                            }
                        }
                    }, new SaveCallback() {
                        @Override
                        public void onSuccess(Uri outputUri) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
                } catch (Exception exception) {
                    // An exception thrown by startCrop itself is only printed, and the screen
                    // stays open for another try.
                    exception.printStackTrace();
                }
            }

        });
        rotateLeftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Rotation is skipped while no image is loaded. ROTATE_M90D turns the image by -90
                // degrees.
                if (CropActivty.this.cropImageView.getDrawable() != null) {
                    CropActivty.this.cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                }

            }
        });

        this.rotateRightButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same guard as the left button. ROTATE_90D turns the image by +90 degrees.
                if (CropActivty.this.cropImageView.getDrawable() != null) {
                    CropActivty.this.cropImageView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                }
            }
        });
    }

}
