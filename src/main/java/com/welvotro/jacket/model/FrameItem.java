/*
 * Gson model for one frame in a server reply; each field is filled from the JSON key named in its
 * annotation and is read through getters only.
 */
package com.welvotro.jacket.model;

import com.google.gson.annotations.SerializedName;

public class FrameItem {
    @SerializedName("id")
    private  String id;
    @SerializedName("category_id")
    private  String  categoryId;
    @SerializedName("name")
    private  String  name;
    /**
     * A key missing from the JSON leaves its field null.
     */
    @SerializedName("display_order")
    private  String  displayOrder;
    @SerializedName("photo")
    private  String  photo;

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getDisplayOrder() {
        return displayOrder;
    }

    public String getPhoto() {
        return photo;
    }


}
