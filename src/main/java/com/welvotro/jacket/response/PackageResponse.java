/*
 * Gson model of the getFramesByPackage reply: a status and message, the frame photo URL, a sync
 * stamp, and the frame list with sticker categories, each bound by the JSON key in its annotation.
 */
package com.welvotro.jacket.response;

import com.google.gson.annotations.SerializedName;
import com.welvotro.jacket.model.FrameItem;
import com.welvotro.jacket.model.StickerCategoryItem;

import java.util.ArrayList;

public class PackageResponse {
    @SerializedName("status")
    private  String status;
    @SerializedName("message")
    private  String message;
    @SerializedName("frame_photo_url")
    private  String  framePhotoUrl;
    @SerializedName("last_synced")
    private  String  lastSynced;
    @SerializedName("Frames")
    private ArrayList<FrameItem> frames;
    /**
     * Holds sticker categories, not stickers, under the capitalized key "Stickers"; the getters
     * return the lists themselves, not copies.
     */
    @SerializedName("Stickers")
    private ArrayList<StickerCategoryItem> stickers;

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

    public ArrayList<FrameItem> getFrames() {
        return frames;
    }

    public ArrayList<StickerCategoryItem> getStickers() {
        return stickers;
    }
}
