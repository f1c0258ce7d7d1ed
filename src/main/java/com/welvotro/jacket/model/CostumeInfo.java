/*
 * Holds a downloaded frame's id, file name and folder; CostumeAdapter joins the folder and the
 * file name to find the image.
 */
package com.welvotro.jacket.model;

/**
 * A downloaded frame: its file name inside the frame directory.
 */
public class CostumeInfo {
    String id, fileName, directory;

    public CostumeInfo(String id, String fileName, String directory) {
        this.id = id;
        this.fileName = fileName;
        this.directory = directory;
    }

    public String getFileName() {
        return fileName;
    }

    public String getDirectory() {
        return directory;
    }
}
