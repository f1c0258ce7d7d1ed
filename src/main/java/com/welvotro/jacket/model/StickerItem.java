/*
 * Holds one downloaded sticker's ids, file name, url and folder name. StickerGridAdapter loads the
 * sticker from the category directory, then folderName, then fileName.
 */
package com.welvotro.jacket.model;

/**
 * A downloaded sticker: its file lies in the folder named folderName under the sticker category
 * directory.
 */
public class StickerItem {
    String id, categoryId, fileName, url, folderName;

    public StickerItem(String id, String categoryId, String fileName, String url, String folderName) {
        this.id = id;
        this.categoryId = categoryId;
        this.fileName = fileName;
        this.url = url;
        this.folderName = folderName;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFolderName() {
        return folderName;
    }
}
