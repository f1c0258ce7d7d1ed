package com.downloader;

/** Replacement for the PRDownloader library's progress: bytes written so far and in all (-1 if unknown). */
public class Progress {
    public long currentBytes;
    public long totalBytes;

    public Progress(long currentBytes, long totalBytes) {
        this.currentBytes = currentBytes;
        this.totalBytes = totalBytes;
    }
}
