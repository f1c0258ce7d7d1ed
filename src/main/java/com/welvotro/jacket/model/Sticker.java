/*
 * Gson model for one sticker in server replies; every field is a string copied from the JSON key
 * in its annotation, and keys absent from the reply leave fields null.
 */
package com.welvotro.jacket.model;

import com.google.gson.annotations.SerializedName;

public class Sticker {
    @SerializedName("id")
    private  String id;
    @SerializedName("name")
    private  String  name;
    @SerializedName("photo")
    private  String  photo;
    @SerializedName("photo_url")
    private  String  photoUrl;
    @SerializedName("display_order")
    private  String  displayOrder;
    @SerializedName("category_id")
    private  String  categoryId;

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

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Declared after the getters, but Gson binds it by its annotation, so its place in the class
     * does not matter.
     */
    @SerializedName("category_name")
    private  String  categoryName;
}
