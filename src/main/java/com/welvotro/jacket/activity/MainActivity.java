/*
 * Runs the main photo screen: it shows a live camera preview, and once a picture comes from the
 * camera, the gallery or the crop screen, it swaps the preview for an editable background with
 * stickers, an optional light overlay whose opacity a seek bar sets, and a filter picked from a
 * list. Each path that changes screen or image first stores a code in from and then calls
 * proceedWithAd. That method either shows a loaded interstitial and lets its onAdClosed callback
 * call continueAction, or calls continueAction at once, and continueAction then acts on from.
 * showBitmap enters edit mode, while resetCamera and confirmDiscard return to camera mode, and
 * bottomAreaLayout's visibility tells onBackPressed which mode is on. The background is dragged,
 * pinch-scaled and rotated through a shared pair of matrices in its touch listener, and the
 * finished composition is read from frameLayout's drawing cache into the static compositeBitmap.
 */
package com.welvotro.jacket.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.SessionType;
import com.welvotro.jacket.R;
import com.welvotro.jacket.adapter.BrokenLightAdapter;
import com.welvotro.jacket.adapter.EffectAdapter;
import com.welvotro.jacket.model.IntHolder;
import com.welvotro.jacket.model.KeyedValue;
import com.welvotro.jacket.stickerview.DefaultStickerTouchListener;
import com.welvotro.jacket.stickerview.DeleteIconEvent;
import com.welvotro.jacket.stickerview.DrawableSticker;
import com.welvotro.jacket.stickerview.FlipIconEvent;
import com.welvotro.jacket.stickerview.Sticker;
import com.welvotro.jacket.stickerview.StickerIcon;
import com.welvotro.jacket.stickerview.StickerView;
import com.welvotro.jacket.stickerview.TextSticker;
import com.welvotro.jacket.utility_classes.AppHelper;
import com.welvotro.jacket.utility_classes.Constants;
import com.welvotro.jacket.utility_classes.DatabaseHelper;
import com.welvotro.jacket.utility_classes.MyApplication;
import com.welvotro.jacket.utility_classes.PreferenceHelper;
import com.welvotro.jacket.utility_classes.RecyclerTouchListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Many views, bitmaps and gesture values are public static fields, so they belong to the class
 * rather than to one instance and can be reached as MainActivity.name without a reference to the
 * activity.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Container whose drawing cache, enabled in onCreate, is read as the finished composition when
     * the done button is tapped.
     */
    public static RelativeLayout frameLayout;
    /**
     * Shows the picture being edited. It is GONE and disabled in camera mode; showBitmap makes it
     * visible, enables it and sizes it to the screen width.
     */
    public static ImageView backgroundImage;
    /**
     * Overlay drawn from Constants.BROKEN_LIGHT_FRAMES, shown only while a light list position
     * other than 0 is chosen; its alpha follows brokenLightAlpha.
     */
    public static ImageView brokenLightImage;
    /**
     * Holds the DrawableSticker most recently created by addSticker.
     */
    public static DrawableSticker sticker;
    /**
     * Holds the text sticker last added by addTextSticker, or the one last clicked, set just
     * before EditTextstickerActivity is started.
     */
    public static TextSticker textSticker;
    /**
     * Unfiltered drawable of the background, taken from backgroundImage right after showBitmap
     * sets a new image or when the effect panel first opens. Every filter starts from this
     * drawable, so a new choice replaces the previous filter instead of stacking on it.
     */
    public static Drawable backgroundDrawable;

    /**
     * The last image passed to showBitmap or decoded from a capture; a back press during a
     * background replacement shows it again.
     */
    public static Bitmap sourceBitmap;
    /**
     * Snapshot of frameLayout taken by the done button just before SaveAndShareActivity starts.
     */
    public static Bitmap compositeBitmap;

    /**
     * Holds the stickers over the background. Its icons are set to null when the camera preview or
     * frame area is touched, and restored when a sticker is touched down.
     */
    public static StickerView stickerView;

    /**
     * Built once in onCreate and attached again each time a sticker is touched down. The integer
     * given with each icon is passed to StickerIcon unchanged.
     */
    public static StickerIcon closeIcon;
    public static StickerIcon scaleIcon;
    public static StickerIcon flipIcon;

    /**
     * matrix is the one applied to backgroundImage, and matrix2 is the baseline saved when a touch
     * or pinch starts. Each move rebuilds matrix from matrix2, so the transform follows the total
     * finger travel since the start instead of adding something on every event.
     */
    public static Matrix matrix;
    public static Matrix matrix2;
    /**
     * mid is the pinch centre used for scaling; point is where the first finger went down and is
     * used for dragging.
     */
    public static PointF mid;
    public static PointF point;
    /**
     * Gesture state for the background: 0 idle, 1 one-finger drag, 2 two-finger pinch and rotate.
     */
    public static int mode = 0;

    /**
     * Coordinates at pinch start, stored in the order x of pointer 0, x of pointer 1, y of pointer
     * 0, y of pointer 1.
     */
    public static float[] pinchStart;
    /**
     * Finger spacing at pinch start. During a pinch the scale is the current spacing divided by
     * this value, so 100 px at the start and 150 px now gives 1.5.
     */
    public static float oldDist = 1f;
    /**
     * Angle between the two fingers at pinch start and on the latest move; their difference is the
     * rotation in degrees.
     */
    public static float angleOfStart = 0;
    public static float angleOfNext = 0;


    public static CameraView cameraView;
    /**
     * Code of the action continueAction runs: 1 shows crop bytes, 2 shows gallery bytes, 3 opens
     * the share screen, 4 shows the captured picture, 5 returns to the camera to replace the
     * background, and 6 opens the gallery. With 0, continueAction does nothing.
     */
    int from = 0;
    /**
     * isbitmapfetched is true once backgroundDrawable holds the current image.
     * isReplacingBackground is true while the camera is shown in order to replace an image that is
     * still held in sourceBitmap.
     */
    boolean isbitmapfetched,isReplacingBackground;
    /**
     * Raw bytes read from a crop or gallery result, decoded later by continueAction.
     */
    byte[] bitmapbytes;

    ImageView changeFrameButton, effectButton, captureButton, changeCameraButton, galleryButton, flashlightButton,
            editBgButton, cancelEditingButton, doneEditingButton, textStickerButton,brokenLightButton,
            selectFrameButton, selectStickerButton;
    TextView flashlightText;
    RelativeLayout flashlightLayout, topAfterCaptureLayout, brokenLightLayout, bottomAreaLayout;
    LinearLayout addLayout, editLayout;
    RecyclerView effectRecycler, brokenLightRecycler;
    SeekBar brokenLightSeekBar;

    EffectAdapter effectadapter;
    BrokenLightAdapter brokenLightAdapter;
    PreferenceHelper preferenceHelper;
    AdView mAdView;
    DatabaseHelper databaseHelper;
    PopupMenu popup;
    AdRequest adRequest;
    AppHelper appHelper;

    public static  int lastCostumePosition;
    /**
     * Position chosen in the light list. 0 is the entry for no overlay, and any other value maps
     * to BROKEN_LIGHT_FRAMES[index - 1]. resetCamera leaves it unchanged, so showBitmap can
     * restore the overlay.
     */
    int brokenlightIndex = 0;

    /**
     * Filter position, kept in the same way as brokenlightIndex and applied again by showBitmap
     * whenever it is not 0.
     */
    int effectIndex = 0;
    /**
     * Starts at 0.4, which matches the seek bar's starting progress of 4 under the progress / 10
     * mapping.
     */
    float brokenLightAlpha = 0.4f;

    /**
     * Created in onCreate. The same object goes into every effect list entry, and applyEffect
     * calls one of its methods for each index.
     */
    com.e.a.a.a_2 ef;
    /**
     * effectlist has one entry per filter. brokenLightList has one more entry than there are light
     * frames, because a 0 entry for no overlay comes first.
     */
    ArrayList<KeyedValue> effectlist = new ArrayList<>();
    ArrayList<IntHolder> brokenLightList = new ArrayList<>();

    /**
     * Set by the first back press in camera mode and cleared 2000 ms later; a second press while
     * it is set leaves the activity.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Averages the first two pointers into midpoint, so the event must carry at least two
     * pointers, as a pointer-down does. For example, (100,200) and (300,400) give (200,300).
     */
    public static void setMidpoint(PointF midpoint, MotionEvent midevent) {
        float x = midevent.getX(0) + midevent.getX(1);
        float y = midevent.getY(0) + midevent.getY(1);
        midpoint.set(x / 2, y / 2);
    }

    /**
     * Wraps the drawable in a new DrawableSticker, stores it in sticker and adds it to the view.
     * Nothing happens while stickerView is null, and any exception is printed and dropped.
     */
    public static void addSticker(final Drawable drawable) {
        try {
            if (stickerView != null) {
                sticker = new DrawableSticker(drawable);
                stickerView.addSticker(sticker);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*builds a text description of the touch event and its pointers*/
    public static void logTouchEvent(MotionEvent event) {
        String[] actions = new String[]{"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN", "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder sb = new StringBuilder();
        int action = event.getAction();
        // The low 8 bits are the action code, used as an index into actions, which has labels for
        // codes 0 to 9. For the pointer down and up codes, the bits above them are the pointer
        // index, written out as "pid".
        int actionCode = action & MotionEvent.ACTION_MASK;
        sb.append("event ACTION_").append(actions[actionCode]);
        if (actionCode == MotionEvent.ACTION_POINTER_DOWN || actionCode == MotionEvent.ACTION_POINTER_UP) {
            sb.append("(pid ").append(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
            sb.append(")");
        }
        sb.append("[");
        int index = 0;
        // Each pointer is written as #index(pid id)=x,y, with semicolons between pointers; for
        // example [#0(pid 0)=120,340;#1(pid 1)=400,610]. Coordinates are cut to whole numbers.
        while (index < event.getPointerCount()) {
            sb.append("#").append(index);
            sb.append("(pid ").append(event.getPointerId(index));
            sb.append(")=").append((int) event.getX(index));
            sb.append(",").append((int) event.getY(index));
            index = index + 1;
            if (index < event.getPointerCount()) {
                sb.append(";");
            }
        }
        sb.append("]");
    }

    /**
     * Angle in degrees from the second pointer to the first, in the range -180 to 180, from atan2;
     * a first finger at (100,100) and a second at (0,0) give 45. Screen y grows downward, so
     * fingers turning clockwise on screen raise the angle, which matches the direction postRotate
     * uses for positive degrees.
     */
    public static float getAngle(MotionEvent event) {
        double delta_x = event.getX(0) - event.getX(1);
        double delta_y = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(delta_y, delta_x));
    }

    /**
     * Straight-line distance between the first two pointers; (0,0) and (30,40) give 50.
     */
    public static float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((x * x) + (y * y));
    }

    /**
     * bottomAreaLayout is visible only in camera mode. There, back either returns to the image
     * being replaced or needs a second press to leave; in edit mode it asks before discarding the
     * edits.
     */
    @Override
    public void onBackPressed() {
        /*exit from app on 2nd click*/
        if (bottomAreaLayout.getVisibility() == View.VISIBLE) {
            if (isReplacingBackground) {
                isReplacingBackground = false;
                // Goes back to edit mode with the image that was showing before "change from
                // camera" was chosen; showBitmap also restores the light overlay and the filter.
                showBitmap(sourceBitmap);
            } else {
                if (doubleBackToExitPressedOnce) {
                    super.onBackPressed();
                    return;
                }
                // The first press only arms the flag and shows a hint. The Handler clears it after
                // 2000 ms, so both presses must fall inside that window.
                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, R.string.back_exit, Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
            }
        } else {
            /*confirm discard any changes*/
            confirmDiscard();
        }
    }

    /**
     * Finds the views, fills both lists, prepares ads, camera, sticker icons and listeners, then
     * starts in camera mode with the saved frames loaded as stickers.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the views inflated from the layout use it.
        setTheme(R.style.AppTheme1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        preferenceHelper = new PreferenceHelper(this);
        databaseHelper = new DatabaseHelper(this);
        appHelper = new AppHelper(this);
        ef = new com.e.a.a.a_2();
        setContentView(R.layout.activity_main);
        flashlightText = (TextView) findViewById(R.id.textview_flashlight);
        doneEditingButton = (ImageView) findViewById(R.id.imageview_doneediting);
        cancelEditingButton = (ImageView) findViewById(R.id.imageview_cancelediting);
        flashlightButton = (ImageView) findViewById(R.id.imageview_flashlight);
        changeCameraButton = (ImageView) findViewById(R.id.imageview_change_camera);
        galleryButton = (ImageView) findViewById(R.id.imageview_galleryselect);
        captureButton = (ImageView) findViewById(R.id.imageview_capturephoto);
        stickerView = (StickerView) findViewById(R.id.stickerview_frame);
        changeFrameButton = (ImageView) findViewById(R.id.imageview_change_frame);
        selectStickerButton = (ImageView) findViewById(R.id.imageview_select_sticker);
        textStickerButton = (ImageView) findViewById(R.id.imageview_textsticker);
        effectButton = (ImageView) findViewById(R.id.imageview_effect);
        brokenLightButton = (ImageView) findViewById(R.id.imageview_brokenlight);
        editBgButton = (ImageView) findViewById(R.id.imageview_editbg);
        selectFrameButton = (ImageView) findViewById(R.id.imageview_select_frame);
        backgroundImage = (ImageView) findViewById(R.id.imageview_backgroundimage);
        brokenLightImage =  (ImageView) findViewById(R.id.iv_brokenlight);
        frameLayout = (RelativeLayout) findViewById(R.id.relativelayout_frame);
        flashlightLayout = (RelativeLayout) findViewById(R.id.relativelayout_flashlight);
        bottomAreaLayout = (RelativeLayout) findViewById(R.id.relativelayout_bottomarea);
        topAfterCaptureLayout = (RelativeLayout) findViewById(R.id.relativelayout_topaftercapture);
        brokenLightLayout  = (RelativeLayout) findViewById(R.id.relativelayout_brokenlight);
        effectRecycler = (RecyclerView) findViewById(R.id.recyclerview_effect);
        brokenLightRecycler = (RecyclerView) findViewById(R.id.recyclerview_bokenlight);
        addLayout = (LinearLayout) findViewById(R.id.ll_add);
        editLayout = (LinearLayout) findViewById(R.id.linearlayout_edit);
        mAdView = (AdView) findViewById(R.id.adView);
        brokenLightSeekBar = (SeekBar) findViewById(R.id.seekbar_brokenlight);
        popup = new PopupMenu(MainActivity.this, editBgButton);
        popup.inflate(R.menu.options_menu);
        // Each RecyclerView needs its own layout manager, so the two horizontal lists get one
        // each.
        LinearLayoutManager eLayoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager bLayoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL, false);

        /*initiate and add effects into list*/
        effectRecycler.setLayoutManager(eLayoutManager);
        brokenLightRecycler.setLayoutManager(bLayoutManager);

        effectlist.clear();
        // There is one entry per index from 0 to Constants.EFFECT_COUNT - 1. The position is
        // what applyEffect receives, and it handles 0 to 16.
        for (int i = 0; i < Constants.EFFECT_COUNT; i++) {
            effectlist.add(new KeyedValue(i + "", ef));
        }
        effectadapter = new EffectAdapter(MainActivity.this, effectlist);
        effectRecycler.setAdapter(effectadapter);

        // Entry 0 holds 0 and stands for no overlay. The frames follow it, so list position p
        // shows BROKEN_LIGHT_FRAMES[p - 1].
        brokenLightList.clear();
        brokenLightList.add(new IntHolder(0));
        for (int i = 0; i < Constants.BROKEN_LIGHT_FRAMES.length; i++) {
            brokenLightList.add(new IntHolder(Constants.BROKEN_LIGHT_FRAMES[i]));
        }
        brokenLightAdapter = new BrokenLightAdapter(MainActivity.this,brokenLightList);
        brokenLightRecycler.setAdapter(brokenLightAdapter);

        // Starts the banner request unless the preference flag is on, in which case the ad
        // container is hidden.
        loadBannerAd();

        // From now on frameLayout keeps a drawing cache, which the done button reads as the
        // composition.
        frameLayout.setDrawingCacheEnabled(true);

        cameraView = (CameraView) findViewById(R.id.cameraView_frame);
        // Ties the CameraView to this activity's lifecycle; onPause and onDestroy also stop and
        // destroy it directly.
        cameraView.setLifecycleOwner(this);
        cameraView.setSessionType(SessionType.PICTURE);

        /*set off flash initially and flash icon as off*/
        flashlightText.setText(getString(R.string.flash_off));
        cameraView.setFlash(Flash.OFF);
        flashlightButton.setImageResource(R.drawable.ic_flash_off);

        /*close icon in sticker used for deleting sticker*/
        closeIcon = new StickerIcon(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_close), 1);
        closeIcon.setIconEvent(new DeleteIconEvent());


        /*scale icon in sticker used for scaling sticker*/
        scaleIcon = new StickerIcon(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_scale), 3);
        scaleIcon.setIconEvent(new DefaultStickerTouchListener());


        /*flip icon in sticker used for flipping sticker*/
        flipIcon = new StickerIcon(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_flip), 0);
        flipIcon.setIconEvent(new FlipIconEvent());

        /*sticker icons added to the stickerview*/
        stickerView.setIcons(Arrays.asList(closeIcon, scaleIcon, flipIcon));

        stickerView.setLocked(false);
        stickerView.setConstrained(true);

        // The background stays disabled, so it takes no touches, until showBitmap enables it.
        backgroundImage.setEnabled(false);

        /*hide background and broken light images initially*/
        brokenLightImage.setEnabled(false);
        backgroundImage.setVisibility(View.GONE);
        brokenLightImage.setVisibility(View.GONE);
        brokenLightSeekBar.setVisibility(View.GONE);

        cameraView.start();

        /*set back facing camera, show add layout, hide edit and top layouts, show bottom layout*/
        cameraView.setFacing(Facing.BACK);
        cameraView.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);

        topAfterCaptureLayout.setVisibility(View.GONE);
        bottomAreaLayout.setVisibility(View.VISIBLE);


        // The gesture matrices and points are created once and reused by every touch on the
        // background.
        matrix = new Matrix();
        matrix2 = new Matrix();
        point = new PointF();

        mid = new PointF();

        stickerView.setLocked(false);

        stickerView.setConstrained(true);

        /*load previously saved frame images as stickers*/
        loadSavedStickers();

        /*setup broken light seekbar*/
        brokenLightSeekBar.setProgress(4);

        /*tint the seekbar progress drawable*/
        brokenLightSeekBar.getProgressDrawable().setColorFilter(
                new PorterDuffColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.MULTIPLY));

        brokenLightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                /*set the alpha value of broken light image while progress is changed*/
                /*if progress is zero means light off so alpha set to 0*/
                if (progress == 0) {
                    brokenLightAlpha = 0.00f;
                    brokenLightImage.setAlpha(brokenLightAlpha);
                } else {
                    // Progress maps to alpha in tenths, so 7 gives 0.7. The value is stored so
                    // that a newly chosen frame and showBitmap use the same opacity.
                    brokenLightAlpha = (float) progress / 10;
                    brokenLightImage.setAlpha(brokenLightAlpha);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        /*open gallery*/
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.logEvent("setOnClickListener", "gallery");
                openGallery();
            }
        });

        effectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one panel is open at a time, so the light panel is closed first.
                if (brokenLightLayout.getVisibility() == View.VISIBLE) {
                    brokenLightLayout.setVisibility(View.GONE);
                }
                if (effectRecycler.getVisibility() != View.VISIBLE) {
                    // The background is captured only when the panel opens and no capture is held
                    // yet, so a filtered image already on screen is not taken as the new source.
                    if (!isbitmapfetched) {
                        backgroundImage.setDrawingCacheEnabled(true);
                        backgroundDrawable = backgroundImage.getDrawable();
                        backgroundImage.setDrawingCacheEnabled(false);
                        isbitmapfetched = true;
                    }
                }
                effectRecycler.setVisibility(effectRecycler.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        // Opening or closing the light panel closes the filter list first, for the same one-panel
        // rule.
        brokenLightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (effectRecycler.getVisibility() == View.VISIBLE) {
                    effectRecycler.setVisibility(View.GONE);
                }
                brokenLightLayout.setVisibility(brokenLightLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        /*capture image if camera is running else start camera*/
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.logEvent("setOnClickListener", "capturephoto");
                // A tap on a stopped camera only starts it, so a second tap takes the picture. The
                // picture then arrives in onPictureTaken.
                if (cameraView.isStarted()) {
                    cameraView.capturePicture();
                } else {
                    cameraView.start();
                }
            }
        });
        selectFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sticker constraint is switched off before CostumeActivity opens.
                disableStickerControls();
                Intent in = new Intent(MainActivity.this, CostumeActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing);
            }
        });
        /*decode the captured picture and show it as background*/
        cameraView.addCameraListener(new CameraListener() {
            @Override
            public void onPictureTaken( byte[] jpeg) {
                CameraUtils.decodeBitmap(jpeg, 1000, 1000, new CameraUtils.BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        isReplacingBackground = false;
                        // A new capture replaces sourceBitmap and clears isReplacingBackground,
                        // so back no longer returns to the older image. The picture was decoded
                        // within 1000x1000.
                        sourceBitmap = bitmap;
                        // from 4 makes continueAction show sourceBitmap once any interstitial has
                        // closed.
                        from = 4;
                        proceedWithAd();
                    }
                });
            }
        });

        flashlightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.logEvent("setOnClickListener", "flashlight");
                // Each tap steps OFF to AUTO, AUTO to ON and ON back to OFF, changing the label,
                // the icon and the camera setting together. Any other flash value is left as it
                // is.
                if (cameraView.getFlash() == Flash.ON) {
                    flashlightText.setText(getString(R.string.flash_off));
                    cameraView.setFlash(Flash.OFF);
                    flashlightButton.setImageResource(R.drawable.ic_flash_off);
                } else if (cameraView.getFlash() == Flash.OFF) {
                    flashlightText.setText(getString(R.string.flash_auto));
                    cameraView.setFlash(Flash.AUTO);
                    flashlightButton.setImageResource(R.drawable.ic_flash_auto);
                } else if (cameraView.getFlash() == Flash.AUTO) {
                    flashlightText.setText(getString(R.string.flash_on));
                    cameraView.setFlash(Flash.ON);
                    flashlightButton.setImageResource(R.drawable.ic_flash_on);
                }
            }
        });

        /*switching between back and front camera*/
        changeCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.logEvent("setOnClickListener", "changecamera");
                // Any facing other than FRONT switches to FRONT, and FRONT switches to BACK.
                cameraView.setFacing(cameraView.getFacing() == Facing.FRONT ? Facing.BACK : Facing.FRONT);
            }
        });

        cameraView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the camera preview hides the sticker icons and consumes the touch; a
                // sticker touch-down brings them back. With no stickers the loop does not run.
                for (int i = 0; i < stickerView.getStickerCount(); i++) {
                    stickerView.setIcons(null);
                }
                return true;
            }
        });

        /*listener for stickerview for adding,editing,deleting of stickerview*/
        stickerView.setStickerActionListener(new StickerView.StickerActionListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {

            }

            @Override
            public void onStickerClicked(Sticker sticker) {
                /*text sticker clicked, open it for editing*/
                if (sticker instanceof TextSticker) {
                    // The clicked text sticker is stored in the static textSticker before the
                    // editor starts.
                    textSticker = (TextSticker) sticker;
                    Intent in = new Intent(MainActivity.this, EditTextstickerActivity.class);
                    startActivity(in);
                    overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing);
                }
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {

            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {

            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
                /*sticker touched so show its icons again*/
                stickerView.setIcons(Arrays.asList(closeIcon, scaleIcon, flipIcon));
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {

            }

            @Override
            public void onStickerFlipped(Sticker sticker) {

            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {

            }
        });

        /*onclick listener for cross image*/
        cancelEditingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the same discard dialog that back opens in edit mode.
                confirmDiscard();
            }
        });

        /*onclick listener for change frame button*/
        changeFrameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open panels are closed before leaving for CostumeActivity.
                if (effectRecycler.getVisibility() == View.VISIBLE) {
                    effectRecycler.setVisibility(View.GONE);
                }
                if (brokenLightLayout.getVisibility() == View.VISIBLE) {
                    brokenLightLayout.setVisibility(View.GONE);
                }
                disableStickerControls();
                Intent frameIntent = new Intent(MainActivity.this, CostumeActivity.class);
                startActivity(frameIntent);
                overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing);
            }
        });

        /*onclick listener for select sticker*/
        selectStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (effectRecycler.getVisibility() == View.VISIBLE) {
                    effectRecycler.setVisibility(View.GONE);
                }
                if (brokenLightLayout.getVisibility() == View.VISIBLE) {
                    brokenLightLayout.setVisibility(View.GONE);
                }
                // Sticker constraint is switched off before StickerStuffActivity opens.
                disableStickerControls();
                Intent stickerIntent = new Intent(MainActivity.this, StickerStuffActivity.class);
                startActivity(stickerIntent);
                overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing);
            }
        });

        /*onclick listener for add text*/
        textStickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.logEvent("setOnClickListener", "textsticker");
                if (effectRecycler.getVisibility() == View.VISIBLE) {
                    effectRecycler.setVisibility(View.GONE);
                }
                if (brokenLightLayout.getVisibility() == View.VISIBLE) {
                    brokenLightLayout.setVisibility(View.GONE);
                }
                disableStickerControls();
                // The new text sticker goes straight onto stickerView; it can be edited later by
                // clicking it.
                addTextSticker();
            }
        });

        editBgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (effectRecycler.getVisibility() == View.VISIBLE) {
                    effectRecycler.setVisibility(View.GONE);
                }
                if (brokenLightLayout.getVisibility() == View.VISIBLE) {
                    brokenLightLayout.setVisibility(View.GONE);
                }
                // The camera switch button is disabled once the background menu is opened.
                changeCameraButton.setEnabled(false);
                // The menu listener is replaced each time the popup opens. The crop result returns
                // through onActivityResult with REQUEST_CODE_CROP.
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Crop opens CropActivty for a result. The two change items clear
                        // isbitmapfetched, so the next image is captured fresh, and set from to 5
                        // or 6 before going through proceedWithAd.
                        int currentId = item.getItemId();
                        if (currentId == R.id.crop) {
                            appHelper.logEvent("OnClsetOnClickListenerick", "crop");
                            Intent cropIntent = new Intent(MainActivity.this, CropActivty.class);
                            startActivityForResult(cropIntent, Constants.REQUEST_CODE_CROP);
                            if (effectRecycler.getVisibility() == View.VISIBLE) {
                                effectRecycler.setVisibility(View.GONE);
                            }
                            if (brokenLightLayout.getVisibility() == View.VISIBLE) {
                                brokenLightLayout.setVisibility(View.GONE);
                            }
                        } else if (currentId == R.id.change_fromcamera) {
                            appHelper.logEvent("setOnClickListener", "changefromcamera");
                            isbitmapfetched = false;
                            from = 5;
                            proceedWithAd();
                        } else if (currentId == R.id.change_fromgallery) {
                            appHelper.logEvent("setOnClickListener", "change_fromgallery");
                            isbitmapfetched = false;
                            from = 6;
                            proceedWithAd();
                        }
                        return false;
                    }
                });
                popup.show();
            }
        });

        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the frame area outside a sticker hides the sticker icons and consumes
                // the touch.
                for (int i = 0; i < stickerView.getStickerCount(); i++) {
                    stickerView.setIcons(null);
                }
                return true;
            }
        });

        /*done editing click listener, take snapshot of frame layout and continue to the SaveAndShareActivity*/
        doneEditingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (effectRecycler.getVisibility() == View.VISIBLE) {
                    effectRecycler.setVisibility(View.GONE);
                }
                if (brokenLightLayout.getVisibility() == View.VISIBLE) {
                    brokenLightLayout.setVisibility(View.GONE);
                }
                // Icons are removed first so they do not show up in the snapshot.
                for (int i = 0; i < stickerView.getStickerCount(); i++) {
                    stickerView.setIcons(null);
                }
                compositeBitmap = null;
                stickerView.setDrawingCacheEnabled(true);
                stickerView.buildDrawingCache();
                // Because frameLayout's cache was enabled in onCreate, getDrawingCache returns its
                // current rendering, which is kept in compositeBitmap.
                compositeBitmap = frameLayout.getDrawingCache();
                stickerView.destroyDrawingCache();
                // from 3 makes continueAction open SaveAndShareActivity once any interstitial has
                // closed.
                from = 3;
                proceedWithAd();
            }
        });

        brokenLightRecycler.addOnItemTouchListener(new RecyclerTouchListener(this, brokenLightRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                appHelper.logEvent("OnItemTouchListener", "recyclerview_bokenlight:" + position);
                brokenlightIndex = position;
                // Position 0 is the entry for no overlay, so the overlay and its seek bar are
                // hidden.
                if (position == 0) {
                    brokenLightImage.setVisibility(View.GONE);
                    brokenLightSeekBar.setVisibility(View.GONE);
                } else {
                    brokenLightSeekBar.setVisibility(View.VISIBLE);
                    brokenLightImage.setVisibility(View.VISIBLE);
                    // Glide loads the frame at position - 1 because position 0 is the empty entry,
                    // so position 3 shows BROKEN_LIGHT_FRAMES[2]. The current alpha is applied at
                    // once, so the new frame keeps the chosen opacity.
                    Glide.with(MainActivity.this).load(Constants.BROKEN_LIGHT_FRAMES[position - 1]).into(brokenLightImage);
                    brokenLightImage.setAlpha(brokenLightAlpha);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        /*effect selection*/
        effectRecycler.addOnItemTouchListener(new RecyclerTouchListener(MainActivity.this, effectRecycler, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                appHelper.logEvent("OnItemTouchListener", "effect:" + position);
                // From the fourth item on, the list scrolls two places past the tapped item so the
                // next choices come into view; tapping 5 scrolls to 7.
                if (position > 2) {
                    effectRecycler.smoothScrollToPosition(position + 2);
                }
                // Stored so that showBitmap applies the same filter to the next image.
                effectIndex = position;
                applyEffect(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }) {
        });

        /*move, scale, rotate the background image*/
        backgroundImage.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Perform the transformation
                ImageView view = (ImageView) v;
                // The MATRIX scale type lets setImageMatrix control where the image sits; the
                // first touch switches the view to it.
                view.setScaleType(ImageView.ScaleType.MATRIX);
                float scale;
                logTouchEvent(event);
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Start of a drag: the view's current matrix becomes both the working copy
                        // and the baseline, and the touch point is kept.
                        matrix.set(view.getImageMatrix());
                        matrix2.set(matrix);
                        point.set(event.getX(), event.getY());
                        mode = 1;
                        break;
                    // ACTION_POINTER_1_DOWN has the same value as ACTION_POINTER_DOWN, so after
                    // masking it matches any extra finger going down. Pinch mode starts only when
                    // the spacing is above 10 px, since that spacing later divides the new
                    // spacing, and it starts from the matrix as it stands after any drag.
                    case MotionEvent.ACTION_POINTER_1_DOWN:
                        oldDist = getSpacing(event);
                        if (oldDist > 10.0f) {
                            matrix2.set(matrix);
                            setMidpoint(mid, event);
                            mode = 2;
                        }
                        // pinchStart only marks that a second finger has been seen. It is never
                        // cleared here, so from then on rotation is applied on every two-finger
                        // move.
                        pinchStart = new float[4];
                        pinchStart[0] = event.getX(0);
                        pinchStart[1] = event.getX(1);
                        pinchStart[2] = event.getY(0);
                        pinchStart[3] = event.getY(1);
                        angleOfStart = getAngle(event);
                        break;
                    case MotionEvent.ACTION_UP:
                    // Lifting any finger ends the gesture, so a finger left on the screen moves
                    // nothing until a new first touch.
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == 1) {
                            // Drag: the baseline plus the offset from the start point; a start at
                            // (100,100) and a finger now at (130,90) move the image 30 px right
                            // and 10 px up.
                            matrix.set(matrix2);
                            matrix.postTranslate(event.getX() - point.x, event.getY() - point.y);
                        } else if (mode == 2) {
                            // Pinch: rebuild from the baseline, scale by the spacing ratio about
                            // the pinch midpoint, then rotate by the change in angle about the
                            // view centre. Spacing 100 then 150 and angle 30 then 45 give a scale
                            // of 1.5 and a rotation of 15 degrees.
                            if (event.getPointerCount() == 2) {
                                scale = getSpacing(event);
                                matrix.set(matrix2);
                                if (scale > 10.0f) {
                                    scale = scale / oldDist;
                                    matrix.postScale(scale, scale, mid.x, mid.y);
                                }
                                if (pinchStart != null) {
                                    angleOfNext = getAngle(event);
                                    scale = angleOfNext - angleOfStart;
                                    matrix.postRotate(scale, view.getMeasuredWidth() / 2, view.getMeasuredHeight() / 2);
                                }
                            }
                        }
                        break;
                }
                // The matrix is applied after every event, including those the switch ignores.
                view.setImageMatrix(matrix);
                return true;
            }
        });
    }

    /*destroy camera view*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraView.destroy();
    }

    /*camera view stop called*/
    @Override
    protected void onPause() {
        // The camera stops while the activity is paused; the capture button starts it again if it
        // is not running.
        super.onPause();
        cameraView.stop();
    }

    /*prepare the interstitial ad and its listener*/
    @Override
    protected void onResume() {
        super.onResume();
        // With the preference flag off and an interstitial present that is neither loaded nor
        // loading, a load is requested through the a() method of the object passed to
        // com.g.a.a_2.a().a(); its b() method does nothing.
        if (!preferenceHelper.getBooleanFlag() && MyApplication.interstitialAd != null
                && !MyApplication.interstitialAd.isLoaded() && !MyApplication.interstitialAd.isLoading()) {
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
        // This listener is registered on every resume. Its onAdClosed() callback runs the action
        // proceedWithAd held back, using this activity's current from.
        if(!preferenceHelper.getBooleanFlag() && MyApplication.interstitialAd != null){
            MyApplication.interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    appHelper.logEvent("interstitialad", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // A failed load is requested again in the same way, unless a load is already
                    // running.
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

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    appHelper.logEvent("interstitialad", "onAdOpened");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // The next interstitial is requested before the held action runs, so one can
                    // be ready by the next call to proceedWithAd.
                    MyApplication.interstitialAd.loadAd(new AdRequest.Builder().build());
                    continueAction();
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
    /**
     * Every caller sets from first, because continueAction reads it and may run later than this
     * call. While the preference flag is off and interstitialAd.isLoaded() is true, show() is called and
     * this method returns without continuing. The action then runs from the onAdClosed() callback of the
     * listener registered in onResume. In every other case, also when the app holds no interstitial,
     * continueAction runs at once.
     */
    private void proceedWithAd() {
        if (!preferenceHelper.getBooleanFlag()) {
            if (MyApplication.interstitialAd != null && MyApplication.interstitialAd.isLoaded()) {
                MyApplication.interstitialAd.show();
                return;
            } else if (MyApplication.interstitialAd != null && !MyApplication.interstitialAd.isLoading()) {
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
        continueAction();
    }
    /**
     * With the preference flag on, no banner is requested and its container stays hidden.
     * Otherwise a failed load hides the container and at once retries with the same request.
     */
    private void loadBannerAd() {
        if (preferenceHelper.getBooleanFlag()) {
            addLayout.setVisibility(View.GONE);
        } else {
            adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The ad container shows only while no background image is visible, that is
                    // in camera mode.
                    addLayout.setVisibility(backgroundImage.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                    appHelper.logEvent("bannerad", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    addLayout.setVisibility(View.GONE);
                    mAdView.loadAd(adRequest);
                }
            });
        }
    }

    /**
     * Switches to edit mode with the given bitmap. The camera is stopped and hidden, the
     * background is shown, the light overlay and filter are restored from brokenlightIndex and
     * effectIndex, and both image views are sized to the screen width. A null bitmap changes
     * nothing, and an exception is printed and skips the remaining steps.
     */
    public void showBitmap(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                sourceBitmap = bitmap;
                backgroundImage.setImageBitmap(bitmap);
                cameraView.stop();
                cameraView.setVisibility(View.GONE);
                addLayout.setVisibility(View.GONE);
                editLayout.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.VISIBLE);
                backgroundImage.setEnabled(true);

                if(brokenlightIndex == 0){
                    brokenLightImage.setVisibility(View.GONE);
                    brokenLightSeekBar.setVisibility(View.GONE);
                }else{
                    brokenLightImage.setVisibility(View.VISIBLE);
                    brokenLightSeekBar.setVisibility(View.VISIBLE);

                    brokenLightImage.invalidate();
                    // The overlay frame is set again from brokenlightIndex with the stored alpha,
                    // so a choice made for the earlier image carries over.
                    brokenLightImage.setImageResource(Constants.BROKEN_LIGHT_FRAMES[brokenlightIndex - 1]);
                    brokenLightImage.setAlpha(brokenLightAlpha);
                }

                backgroundImage.setDrawingCacheEnabled(true);
                // The unfiltered drawable is captured right after setImageBitmap and before any
                // filter, so applyEffect starts from the plain image.
                backgroundDrawable = backgroundImage.getDrawable();
                backgroundImage.setDrawingCacheEnabled(false);

                // A filter chosen for an earlier image is applied to this one too. isbitmapfetched
                // is set because backgroundDrawable was just captured.
                if (effectIndex != 0) {
                    if (!isbitmapfetched) {
                        isbitmapfetched = true;
                    }
                    applyEffect(effectIndex);
                }
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                int screenWidth = metrics.widthPixels;
                // The height keeps the aspect ratio at full screen width; a 1000x750 bitmap on a
                // 1080 px wide screen gives 1080 / 1.333 = 810.
                int height = Math.round(screenWidth / ((float) bitmap.getWidth() / bitmap.getHeight()));
                Bitmap bm2 = Bitmap.createScaledBitmap(bitmap, screenWidth, height, false);

                // bm2's width and height set the size of both views, so the overlay covers the
                // same area as the background.
                backgroundImage.getLayoutParams().height = bm2.getHeight();
                backgroundImage.getLayoutParams().width = bm2.getWidth();
                backgroundImage.requestLayout();

                brokenLightImage.getLayoutParams().height = bm2.getHeight();
                brokenLightImage.getLayoutParams().width = bm2.getWidth();
                brokenLightImage.requestLayout();

                bottomAreaLayout.setVisibility(View.GONE);
                topAfterCaptureLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream into a byte array in 1024-byte chunks until read returns -1. An empty
     * stream gives an empty array, which continueAction then skips. The stream is left open for
     * the caller to close.
     */
    public byte[] readStream(InputStream is) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read;
        while ((read = is.read(buffer)) != -1) {
            bo.write(buffer, 0, read);
        }
        return bo.toByteArray();
    }

    /*apply filters to the background image using photo effect processor*/
    public void applyEffect(int index) {
        // backgroundDrawable must already hold a BitmapDrawable, set by showBitmap or the effect
        // button. Index 0 loads the plain bitmap back, which undoes a filter. Indexes 1 to 16 each
        // pass the bitmap to one of ef's methods and load the result, and any other index changes
        // nothing. Memory and disk caching are skipped, so each result is loaded anew.
        Bitmap bitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();

        if (bitmap != null) {
            if (index == 0) {
                Glide.with(this).load(bitmap).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 1) {
                Glide.with(this).load(ef.a(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 2) {
                Glide.with(this).load(ef.i(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 3) {
                Glide.with(this).load(ef.b(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 4) {
                Glide.with(this).load(ef.j(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 5) {
                Glide.with(this).load(ef.c(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 6) {
                Glide.with(this).load(ef.k(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 7) {
                Glide.with(this).load(ef.d(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 8) {
                Glide.with(this).load(ef.l(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 9) {
                Glide.with(this).load(ef.e(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 10) {
                Glide.with(this).load(ef.m(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 11) {
                Glide.with(this).load(ef.f(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 12) {
                Glide.with(this).load(ef.n(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 13) {
                Glide.with(this).load(ef.g(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 14) {
                Glide.with(this).load(ef.o(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 15) {
                Glide.with(this).load(ef.h(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            } else if (index == 16) {
                Glide.with(this).load(ef.p(this, bitmap)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(backgroundImage);
            }
        }
    }

    /*prompt the user to confirm discarding the edits*/
    public void confirmDiscard() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.warning));
        dialogBuilder.setMessage(getResources().getString(R.string.confirmtext));
        // Back and outside touches do not close the dialog, so one of its two buttons must be
        // chosen.
        dialogBuilder.setCancelable(false);

        dialogBuilder.setPositiveButton(getResources().getString(R.string.yes_task),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Yes returns fully to camera mode. The image, its matrix, the stickers,
                        // the filter, the overlay choice and its opacity are reset, and the saved
                        // frames are loaded again as stickers, so the screen matches a fresh
                        // start.
                        isbitmapfetched = false;
                        cameraView.start();
                        cameraView.setVisibility(View.VISIBLE);
                        addLayout.setVisibility(View.VISIBLE);
                        editLayout.setVisibility(View.GONE);
                        backgroundImage.setImageBitmap(null);
                        backgroundImage.setVisibility(View.GONE);
                        backgroundImage.setEnabled(false);
                        backgroundImage.setImageMatrix(null);
                        bottomAreaLayout.setVisibility(View.VISIBLE);
                        topAfterCaptureLayout.setVisibility(View.GONE);
                        stickerView.removeAllStickers();
                        stickerView.setLocked(false);
                        stickerView.setConstrained(true);
                        loadSavedStickers();
                        if (effectRecycler.getVisibility() == View.VISIBLE) {
                            effectRecycler.setVisibility(View.GONE);
                        }
                        if(brokenLightLayout.getVisibility() == View.VISIBLE){
                            brokenLightLayout.setVisibility(View.GONE);
                        }
                        brokenLightImage.setVisibility(View.GONE);
                        brokenLightSeekBar.setVisibility(View.GONE);
                        brokenLightImage.invalidate();
                        brokenlightIndex = 0;
                        effectIndex = 0;
                        brokenLightAlpha = 0.4f;
                        brokenLightSeekBar.setProgress(4);
                    }
                });

        dialogBuilder.setNegativeButton(getResources().getString(R.string.no_task), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        dialogBuilder.create().show();
    }

    /**
     * Returns to camera mode like a confirmed discard, but keeps the stickers, sourceBitmap,
     * effectIndex and brokenlightIndex, so onBackPressed can go back to the earlier image with its
     * filter and overlay.
     */
    public void resetCamera() {
        cameraView.start();
        cameraView.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.GONE);
        backgroundImage.setImageBitmap(null);
        backgroundImage.setVisibility(View.GONE);
        backgroundImage.setEnabled(false);
        bottomAreaLayout.setVisibility(View.VISIBLE);
        topAfterCaptureLayout.setVisibility(View.GONE);
        brokenLightImage.setVisibility(View.GONE);
        brokenLightSeekBar.setVisibility(View.GONE);
        brokenLightImage.invalidate();
    }

    /**
     * Unlocks stickerView and switches its constraint off; onCreate and confirmDiscard switch
     * constraint back on.
     */
    public void disableStickerControls() {
        /*disable sticker based on requirement of effect, sticker and frames*/
        stickerView.setLocked(false);
        stickerView.setConstrained(false);
    }

    /**
     * Creates a white, centred text sticker with fixed starting text, fits the text, stores the
     * sticker in the static textSticker and adds it to stickerView.
     */
    public void addTextSticker() {
        textSticker = new TextSticker(this);
        textSticker.setText("Heya!!");
        textSticker.setTextColor(Color.WHITE);
        textSticker.setAlignment(Layout.Alignment.ALIGN_CENTER);
        textSticker.fitText();
        stickerView.addSticker(textSticker);
    }

    /*load the saved frames from internal storage as stickers*/
    public void loadSavedStickers() {
        // Reads every row of the cursor from databaseHelper.getFirstFrame(). Column 4 holds a file
        // name inside the frame directory. A null cursor loads nothing, and the cursor is closed
        // after the loop.
        Cursor frameDataCursor = databaseHelper.getFirstFrame();

        if (frameDataCursor != null) {
            while (frameDataCursor.moveToNext()) {
                // Rows with an empty file name, or whose file does not exist, are skipped.
                if (!frameDataCursor.getString(4).equals("")) {
                    File frameFile = new File(appHelper.getFrameDirectory() + File.separator + frameDataCursor.getString(4));
                    if (frameFile.exists()) {
                        Bitmap sourceBitmap = BitmapFactory.decodeFile((frameFile.getAbsolutePath()));
                        DisplayMetrics metrics = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        int screenWidth = metrics.widthPixels;
                        // The frame is scaled to the screen width with its aspect ratio kept, the
                        // same way showBitmap sizes the background.
                        int height = Math.round(screenWidth / ((float) sourceBitmap.getWidth() / sourceBitmap.getHeight()));
                        Bitmap bm2 = Bitmap.createScaledBitmap(sourceBitmap, screenWidth, height, false);

                        if (bm2 != null) {
                            addSticker(new BitmapDrawable(getResources(), bm2));
                            // Icons are cleared after each add, so loaded frames show no controls
                            // until a sticker is touched.
                            stickerView.setIcons(null);
                        }
                    }
                }
            }
            frameDataCursor.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The crop result comes as the Uri of the cropped image, since its bytes can be more than
        // an Intent may carry. A null intent is ignored. isbitmapfetched is reset so the effect
        // panel captures the new image.
        if (requestCode == Constants.REQUEST_CODE_CROP && data != null) {
            isbitmapfetched = false;
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmapbytes = readStream(in);
                // from 1 makes continueAction decode these bytes and show them.
                from = 1;
                proceedWithAd();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.photo_not_opened, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == Constants.REQUEST_CODE_GALLERY && data != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmapbytes = readStream(in);
                // Like a new capture, a picked photo ends a pending background replacement, so
                // back no longer returns to the older image.
                isReplacingBackground = false;
                from = 2;
                proceedWithAd();

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.photo_not_opened, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks any app that handles ACTION_GET_CONTENT for a JPEG image, and the result comes back to
     * onActivityResult with REQUEST_CODE_GALLERY. If storage is not mounted, a toast is shown
     * instead, and another toast is shown when no app can take the request.
     */
    public void openGallery() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                && !Environment.getExternalStorageState().equals(Environment.MEDIA_CHECKING)) {
            try {
                Intent mediaIntent = new Intent();
                mediaIntent.setType("image/jpeg");
                mediaIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(mediaIntent, Constants.REQUEST_CODE_GALLERY);
            } catch (ActivityNotFoundException error) {
                Toast.makeText(getBaseContext(), getString(R.string.install_file_manager),
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getBaseContext(), getString(R.string.sd_card_not_available),
                    Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Runs the action coded in from. It is reached straight from proceedWithAd or later from the
     * interstitial's onAdClosed callback, so from must not change in between. from is not cleared
     * here, so calling this again without a new code repeats the same action.
     */
    public void continueAction() {
        if (from == 3) {
            Intent shareIntent = new Intent(MainActivity.this, SaveAndShareActivity.class);
            startActivity(shareIntent);
            overridePendingTransition(R.anim.slidetoup, R.anim.slidetonothing);
        } else if (from == 1) {
            // Crop bytes are decoded within 1000 by 1000 and shown through showBitmap; null or
            // empty bytes do nothing.
            if (bitmapbytes != null && bitmapbytes.length > 0) {
                CameraUtils.decodeBitmap(bitmapbytes, 1000, 1000, new CameraUtils.BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                            showBitmap(bitmap);
                    }
                });
            }
        } else if (from == 2) {
            // Gallery bytes take the same path as crop bytes.
            if (bitmapbytes != null && bitmapbytes.length > 0) {
                CameraUtils.decodeBitmap(bitmapbytes, 1000, 1000, new CameraUtils.BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        showBitmap(bitmap);
                    }
                });
            }
        } else if (from == 4) {
            // Shows the captured picture that onBitmapReady stored in sourceBitmap.
            showBitmap(sourceBitmap);
        } else if (from == 5) {
            // The flag is set before the camera returns, so a back press can restore the image
            // still held in sourceBitmap.
            isReplacingBackground = true;
            resetCamera();
        } else if (from == 6) {
            // A picked image comes back through onActivityResult with REQUEST_CODE_GALLERY, which
            // sets from to 2 and passes through proceedWithAd again.
            openGallery();
        }
    }
}
