package com.downloader;

/** Replacement for the PRDownloader library's progress callback (called on the main thread). */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
