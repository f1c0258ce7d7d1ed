/*
 * Gson model of the getnewdata reply, which reports changes as paired lists of added and deleted
 * frames, sticker categories and stickers, plus the frame photo URL and a new last_synced stamp.
 * Each list is filled from the JSON key in its annotation and stays null when that key is absent.
 */
package com.welvotro.jacket.response;

import com.google.gson.annotations.SerializedName;
import com.welvotro.jacket.model.FrameItem;
import com.welvotro.jacket.model.StickerCategoryItem;
import com.welvotro.jacket.model.Sticker;

import java.util.ArrayList;

public class SyncResponse {
    @SerializedName("status")
    private  String status;
    @SerializedName("message")
    private  String message;
    @SerializedName("frame_photo_url")
    private  String  framePhotoUrl;
    /**
     * Same key as the last_synced query parameter of getNewData, so a caller can send this value
     * back on the next request.
     */
    @SerializedName("last_synced")
    private  String  lastSynced;
    @SerializedName("newFrames")
    private ArrayList<FrameItem> newFrames;
    @SerializedName("deletedFrames")
    private ArrayList<FrameItem> deletedFrames;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getFramePhotoUrl() {
        return framePhotoUrl;
    }

    public String getLastSynced() {
        return lastSynced;
    }

    public ArrayList<FrameItem> getNewFrames() {
        return newFrames;
    }

    public ArrayList<FrameItem> getDeletedFrames() {
        return deletedFrames;
    }

    public ArrayList<StickerCategoryItem> getNewStickersCategory() {
        return newStickersCategory;
    }

    public ArrayList<StickerCategoryItem> getDeletedStickersCategory() {
        return deletedStickersCategory;
    }

    public ArrayList<Sticker> getNewStickers() {
        return newStickers;
    }

    public ArrayList<Sticker> getDeletedStickers() {
        return deletedStickers;
    }

    /**
     * The sticker fields sit after the getters, yet Gson still binds them by their annotated keys,
     * as it does the frame lists.
     */
    @SerializedName("newStickersCategory")
    private ArrayList<StickerCategoryItem> newStickersCategory;

    @SerializedName("deletedStickersCategory")
    private ArrayList<StickerCategoryItem> deletedStickersCategory;
    @SerializedName("newStickers")
    private ArrayList<Sticker> newStickers;
    @SerializedName("deletedStickers")
    private ArrayList<Sticker> deletedStickers;


}
