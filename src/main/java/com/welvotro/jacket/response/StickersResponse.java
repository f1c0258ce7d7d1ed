/*
 * Gson model of the getStickersByCategory reply: status, message, a last_synced stamp and the
 * stickers of the requested category under the JSON key "Stickers".
 */
package com.welvotro.jacket.response;

import com.google.gson.annotations.SerializedName;
import com.welvotro.jacket.model.Sticker;

import java.util.ArrayList;

public class StickersResponse {
    @SerializedName("status")
    private  String status;
    @SerializedName("message")
    private  String message;
    @SerializedName("last_synced")
    private  String lastSynced;
    /**
     * Null, not empty, when the reply has no "Stickers" key.
     */
    @SerializedName("Stickers")
    private ArrayList<Sticker> stickers;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Sticker> getStickers() {
        return stickers;
    }

    public String getLastSynced() {
        return lastSynced;
    }
}
