/*
 * Maps one sticker category object from the JSON onto fields, using the key named in each
 * annotation; only getters are given.
 */
package com.welvotro.jacket.model;

import com.google.gson.annotations.SerializedName;

/**
 * Sticker category as parsed by Gson. Keys absent from the JSON leave their fields null; display
 * order stays text, so numeric sorting must parse it.
 */
public class StickerCategoryItem {
    @SerializedName("id")
    private  String id;
    @SerializedName("name")
    private  String  name;
    @SerializedName("photo")
    private  String  photo;
    @SerializedName("photo_url")
    private  String  photoUrl;
    /**
     * As text, "10" sorts before "9", so ordering by this string differs from ordering by its
     * number.
     */
    @SerializedName("display_order")
    private  String  displayOrder;


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }


    public String getDisplayOrder() {
        return displayOrder;
    }
}
