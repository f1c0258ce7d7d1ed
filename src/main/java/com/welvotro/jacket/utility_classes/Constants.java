/*
 * Holds application-wide values as public static fields: the runtime permissions requested,
 * request codes, HTTP status codes, the effect count, the database name and version, the service
 * base address, preference keys, and an ordered array of 88 frame drawables. None of the fields is
 * final, so any code can reassign them at run time, and every reader sees the change.
 */
package com.welvotro.jacket.utility_classes;

import android.Manifest;

import com.welvotro.jacket.R;

/**
 * Holds only static fields and is never instantiated by its own code. PERMISSIONS groups storage
 * reading and writing, camera and audio recording in one array, the form the platform's permission
 * request takes, so all four can be asked for at once.
 */
public class Constants {

    //Permission Codes.
    public static String[] PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};

    //Request Codes.
    public static int REQUEST_CODE_PERMISSIONS = 1001;
    /**
     * Request codes must stay distinct so permission and activity results can be told apart.
     */
    public static int REQUEST_CODE_CROP = 1002;
    /**
     * Each request code must differ from every other code in this class; a new one takes an unused
     * value, for example 1004.
     */
    public static int REQUEST_CODE_GALLERY = 1003;

    //Http Request Related Constants.

    public static int HTTP_OK = 200 ;
    /**
     * These match the standard HTTP status codes: 200 is success with a body, 204 is success with
     * an empty body, and 206 is a partial body answering a range request.
     */
    public static int HTTP_NO_CONTENT = 204 ;
    public static int HTTP_PARTIAL_CONTENT = 206 ;

    /**
     * Entries of the effect list: 0 leaves the photo unchanged, 1 to 16 are the effects.
     */
    public static int EFFECT_COUNT = 17 ;

    public static int DATABASE_VERSION = 1 ;

    /**
     * Ends with a slash, so a path joined to it by plain string concatenation must not begin with
     * one, or the address gets a double slash.
     */
    public static String BASE_URL = "http://appservice.example/apps/api/services_1.0/";

    //Database

    public static String DATABASE_NAME = "db_app" ;

    //Preference

    public static String PREFS_NAME = "sharedpreference_costume";
    /**
     * Stored values are found only by their exact key string, so renaming one of these keys, or
     * the file name above, leaves values saved under the old string behind, unread.
     */
    public static String FRAME_PHOTO_URL_KEY = "frame_photo_url";
    public static String LAST_SYNCED_KEY = "last_synced";
    public static String CATEGORY_ID_KEY = "category_id";
    public static String NO_ADS_KEY = "no_ads";

    /**
     * Frame drawables in display order: index i holds brokenlight_(i + 1), so index 0 is the first
     * frame and index 87 the last. The array length, 88, is the frame count, and a new frame is
     * added by appending its resource at the end.
     */
    public static int [] BROKEN_LIGHT_FRAMES = {
            R.drawable.brokenlight_1 ,
            R.drawable.brokenlight_2 ,
            R.drawable.brokenlight_3 ,
            R.drawable.brokenlight_4 ,
            R.drawable.brokenlight_5 ,
            R.drawable.brokenlight_6 ,
            R.drawable.brokenlight_7 ,
            R.drawable.brokenlight_8 ,
            R.drawable.brokenlight_9 ,
            R.drawable.brokenlight_10 ,
            R.drawable.brokenlight_11 ,
            R.drawable.brokenlight_12 ,
            R.drawable.brokenlight_13 ,
            R.drawable.brokenlight_14 ,
            R.drawable.brokenlight_15 ,
            R.drawable.brokenlight_16 ,
            R.drawable.brokenlight_17 ,
            R.drawable.brokenlight_18 ,
            R.drawable.brokenlight_19 ,
            R.drawable.brokenlight_20 ,
            R.drawable.brokenlight_21 ,
            R.drawable.brokenlight_22 ,
            R.drawable.brokenlight_23 ,
            R.drawable.brokenlight_24 ,
            R.drawable.brokenlight_25 ,
            R.drawable.brokenlight_26 ,
            R.drawable.brokenlight_27 ,
            R.drawable.brokenlight_28 ,
            R.drawable.brokenlight_29 ,
            R.drawable.brokenlight_30 ,
            R.drawable.brokenlight_31 ,
            R.drawable.brokenlight_32 ,
            R.drawable.brokenlight_33 ,
            R.drawable.brokenlight_34 ,
            R.drawable.brokenlight_35 ,
            R.drawable.brokenlight_36 ,
            R.drawable.brokenlight_37 ,
            R.drawable.brokenlight_38 ,
            R.drawable.brokenlight_39 ,
            R.drawable.brokenlight_40 ,
            R.drawable.brokenlight_41 ,
            R.drawable.brokenlight_42 ,
            R.drawable.brokenlight_43 ,
            R.drawable.brokenlight_44 ,
            R.drawable.brokenlight_45 ,
            R.drawable.brokenlight_46 ,
            R.drawable.brokenlight_47 ,
            R.drawable.brokenlight_48 ,
            R.drawable.brokenlight_49 ,
            R.drawable.brokenlight_50 ,
            R.drawable.brokenlight_51 ,
            R.drawable.brokenlight_52 ,
            R.drawable.brokenlight_53 ,
            R.drawable.brokenlight_54 ,
            R.drawable.brokenlight_55 ,
            R.drawable.brokenlight_56 ,
            R.drawable.brokenlight_57 ,
            R.drawable.brokenlight_58 ,
            R.drawable.brokenlight_59 ,
            R.drawable.brokenlight_60 ,
            R.drawable.brokenlight_61 ,
            R.drawable.brokenlight_62 ,
            R.drawable.brokenlight_63 ,
            R.drawable.brokenlight_64 ,
            R.drawable.brokenlight_65 ,
            R.drawable.brokenlight_66 ,
            R.drawable.brokenlight_67 ,
            R.drawable.brokenlight_68 ,
            R.drawable.brokenlight_69 ,
            R.drawable.brokenlight_70 ,
            R.drawable.brokenlight_71 ,
            R.drawable.brokenlight_72 ,
            R.drawable.brokenlight_73 ,
            R.drawable.brokenlight_74 ,
            R.drawable.brokenlight_75 ,
            R.drawable.brokenlight_76 ,
            R.drawable.brokenlight_77 ,
            R.drawable.brokenlight_78 ,
            R.drawable.brokenlight_79 ,
            R.drawable.brokenlight_80 ,
            R.drawable.brokenlight_81 ,
            R.drawable.brokenlight_82 ,
            R.drawable.brokenlight_83 ,
            R.drawable.brokenlight_84 ,
            R.drawable.brokenlight_85 ,
            R.drawable.brokenlight_86 ,
            R.drawable.brokenlight_87 ,
            R.drawable.brokenlight_88
    } ;

}
