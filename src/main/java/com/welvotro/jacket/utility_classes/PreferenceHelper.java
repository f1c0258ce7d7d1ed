/*
 * Reads and writes four app settings: a frame photo URL, a last-synced value, a category id and a
 * boolean flag stored under NO_ADS_KEY. Each call fetches the preferences object again instead of
 * holding one.
 */
package com.welvotro.jacket.utility_classes;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All values live in the single private preference file Constants.PREFS_NAME. The string getters
 * return "" for keys never set, and the flag getter returns false.
 */
public class PreferenceHelper {
    Context context;

    public PreferenceHelper(Context context) {
        this.context = context;
    }

    public String getFramePhotoUrl() {
        SharedPreferences sp = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(Constants.FRAME_PHOTO_URL_KEY, "");
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a getter
     * called right after sees the new value before the write finishes. Passing null removes the
     * key, and the getter then returns "" again.
     */
    public void setFramePhotoUrl(String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.FRAME_PHOTO_URL_KEY, value);
        editor.apply();
    }

    /**
     * Stored under NO_ADS_KEY, the same key getBooleanFlag reads.
     */
    public void setBooleanFlag(boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putBoolean(Constants.NO_ADS_KEY, value);
        editor.apply();
    }

    public String getLastSynced() {
        SharedPreferences sp = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(Constants.LAST_SYNCED_KEY, "");
    }

    public void setLastSynced(String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.LAST_SYNCED_KEY, value);
        editor.apply();
    }

    public String getCategoryId() {
        SharedPreferences sp = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getString(Constants.CATEGORY_ID_KEY, "");
    }

    public void setCategoryId(String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(Constants.CATEGORY_ID_KEY, value);
        editor.apply();
    }

    /**
     * Boxes the primitive result, so it is never null.
     */
    public Boolean getBooleanFlag() {
        SharedPreferences sp = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(Constants.NO_ADS_KEY, false);
    }
}
