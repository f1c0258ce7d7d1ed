/*
 * Keeps local SQLite copies of frame, sticker-category and sticker records in three tables. Each
 * row has an auto-increment auto_id plus the caller's text id, and an is_download text flag that
 * the queries compare to '0' (not downloaded) and '1' (downloaded). The insert, update and delete
 * methods each open the writable database. The get methods return raw cursors from the readable
 * one, which the caller must close. Every column is TEXT, so ids, display orders and flags are
 * stored and compared as strings.
 */
package com.welvotro.jacket.utility_classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    Context context;

    public DatabaseHelper(Context context) {
        // onUpgrade is empty, so raising Constants.DATABASE_VERSION leaves existing tables
        // unchanged, and schema edits in onCreate reach only new installs. Lowering it makes the
        // default onDowngrade throw.
        super(context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
        this.context = context;
    }


    /**
     * Deletes every Frames row with this id and returns how many were removed, or 0 when none
     * match. The id column has no unique constraint, so duplicates are removed together. A null id
     * becomes the string "null" through String.valueOf and matches only rows stored with that
     * text.
     */
    public long deleteFrame(String id) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        return sqLiteDatabase.delete("Frames", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns the number of rows changed. The download queries recognise only '0' and '1'; any
     * other value, such as "true", keeps the frame out of both lists.
     */
    public long updateFrameDownloadStatus(String id, String is_download) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_download", is_download);
        return sqLiteDatabase.update("Frames", contentValues, "id=?", new String[]{String.valueOf(id)});
    }


    /**
     * Returns the new auto_id, or -1 if the insert fails. Nothing checks for an existing id, so
     * inserting the same frame twice gives two rows, and both appear in the download lists.
     */
    public long insertFrame(String id, String category_id, String name, String photo, String display_order, String is_download) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("category_id", category_id);
        contentValues.put("name", name);
        contentValues.put("photo", photo);
        contentValues.put("display_order", display_order);
        contentValues.put("is_download", is_download);
        return sqLiteDatabase.insert("Frames", null, contentValues);
    }

    /**
     * cat_id is the value the sticker queries filter on, so it must equal the category's id text
     * exactly.
     */
    public long insertSticker(String id, String cat_id, String name, String photo, String photo_url, String cat_name, String display_order, String is_download) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("cat_id", cat_id);
        contentValues.put("name", name);
        contentValues.put("photo", photo);
        contentValues.put("photo_url", photo_url);
        contentValues.put("cat_name", cat_name);
        contentValues.put("display_order", display_order);
        contentValues.put("is_download", is_download);
        return sqLiteDatabase.insert("Sticker", null, contentValues);
    }

    public Cursor getUndownloadedFrames() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        return sqLiteDatabase.rawQuery("SELECT * FROM Frames WHERE is_download = '0'", null);
    }

    /**
     * Removes only the category row; sticker rows that carry this id in cat_id stay.
     */
    public long deleteStickerCategory(String id) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        return sqLiteDatabase.delete("Sticker_Category", "id=?", new String[]{String.valueOf(id)});
    }

    public long updateStickerCategoryDownloadStatus(String id, String is_download) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_download", is_download);
        return sqLiteDatabase.update("Sticker_Category", contentValues, "id=?", new String[]{String.valueOf(id)});
    }

    public long insertStickerCategory(String id, String name, String photo, String photo_url, String display_order, String is_download) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("name", name);
        contentValues.put("photo", photo);
        contentValues.put("photo_url", photo_url);
        contentValues.put("display_order", display_order);
        contentValues.put("is_download", is_download);
        return sqLiteDatabase.insert("Sticker_Category", null, contentValues);
    }

    public Cursor getDownloadedFrames() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        return sqLiteDatabase.rawQuery("SELECT * FROM Frames WHERE is_download = '1'", null);
    }

    public long deleteSticker(String id) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        return sqLiteDatabase.delete("Sticker", "id=?", new String[]{String.valueOf(id)});
    }

    public long updateStickerDownloadStatus(String id, String is_download) {
        SQLiteDatabase sqLiteDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_download", is_download);
        return sqLiteDatabase.update("Sticker", contentValues, "id=?", new String[]{String.valueOf(id)});
    }

    public Cursor getUndownloadedStickerCategories() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        return sqLiteDatabase.rawQuery("SELECT * FROM Sticker_Category WHERE is_download = '0'", null);
    }

    public Cursor getDownloadedStickerCategories() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        return sqLiteDatabase.rawQuery("SELECT * FROM Sticker_Category WHERE is_download = '1'", null);
    }

    /**
     * The category id is bound as a parameter and compared as text, so "7" does not match "07".
     */
    public Cursor getUndownloadedStickers(String catId){
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        return sqLiteDatabase.rawQuery("SELECT * FROM Sticker WHERE is_download = '0' AND cat_id = ?", new String[]{String.valueOf(catId)});
    }

    /**
     * AUTOINCREMENT never reuses auto_id values, so this returns the oldest frame still stored,
     * not the one with the lowest display_order. The cursor is empty when the table has no rows.
     */
    public Cursor getFirstFrame() {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        return sqLiteDatabase.rawQuery("SELECT * FROM Frames ORDER BY auto_id ASC LIMIT 1", null);
    }

    public Cursor getDownloadedStickers(String catId){
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        return sqLiteDatabase.rawQuery("SELECT * FROM Sticker WHERE is_download = '1' AND cat_id = ?", new String[]{String.valueOf(catId)});
    }

    public Cursor getDownloadedStickersByCategory(String catId) {
        SQLiteDatabase sqLiteDatabase = getReadableDatabase();
        return sqLiteDatabase.rawQuery("SELECT * FROM Sticker WHERE is_download = '1' AND cat_id = ?", new String[]{String.valueOf(catId)});
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs only when the database file is first created, and IF NOT EXISTS makes a repeat
        // harmless. With SELECT *, cursor column positions follow the order declared here, so
        // reordering columns shifts the indexes for any code that reads by position.
        String queryCreateTableFrame = "CREATE TABLE IF NOT EXISTS Frames( auto_id INTEGER PRIMARY KEY AUTOINCREMENT ,id TEXT ,category_id TEXT ,name TEXT ,photo TEXT ,display_order TEXT ,is_download TEXT)";

        db.execSQL(queryCreateTableFrame);


        String queryCreateTableStickerCategory = "CREATE TABLE IF NOT EXISTS Sticker_Category( auto_id INTEGER PRIMARY KEY AUTOINCREMENT ,id TEXT ,name TEXT ,photo TEXT ,photo_url TEXT ,display_order TEXT ,is_download TEXT)";

        db.execSQL(queryCreateTableStickerCategory);


        // The column order here differs from insertSticker's. That does not matter, because
        // ContentValues names each column.
        String queryCreateTableSticker = "CREATE TABLE IF NOT EXISTS Sticker( auto_id INTEGER PRIMARY KEY AUTOINCREMENT ,id TEXT ,name TEXT ,cat_id TEXT ,cat_name TEXT ,photo TEXT ,photo_url TEXT ,display_order TEXT ,is_download TEXT)";

        db.execSQL(queryCreateTableSticker);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
