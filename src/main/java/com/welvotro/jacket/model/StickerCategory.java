/*
 * Holds one sticker category for the sticker screen. Only the selected flag changes after
 * construction, and StickerCategoryAdapter reads it to colour the selected row.
 */
package com.welvotro.jacket.model;

/**
 * A downloaded sticker category as listed on the sticker screen; photo is its thumbnail file name.
 */
public class StickerCategory {
    String id, photo, name;
    boolean selected;

    /**
     * Note the argument order: photo comes before selected, and name is last.
     */
    public StickerCategory(String id, String photo, boolean selected, String name) {
        this.id = id;
        this.photo = photo;
        this.selected = selected;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
