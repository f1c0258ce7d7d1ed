package com.downloader;

/** Replacement for the PRDownloader library: downloads over HTTP with OkHttp (see DownloadRequest). */
public class PRDownloader {
    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }
}
