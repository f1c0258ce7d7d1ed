package com.downloader;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replacement for the PRDownloader library's request: start() fetches the URL with OkHttp off
 * the main thread into a temporary file in dirPath (folders made as needed), renames it to
 * fileName once whole, and reports progress, then completion or the error, on the main thread.
 * An answer other than 2xx, or any failure, leaves no file.
 */
public class DownloadRequest {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String url;
    private final String dirPath;
    private final String fileName;
    private OnProgressListener progressListener;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequest setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public int start(final OnDownloadListener listener) {
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                final Error error = fetch();
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (error == null) listener.onDownloadComplete();
                        else listener.onError(error);
                    }
                });
            }
        });
        // Gives a new counter value on every call, whereas the library derives the id from url,
        // dirPath and fileName, so repeating a request there gives the same id.
        return IDS.incrementAndGet();
    }

    /** Runs off the main thread; answers null when the file is written, else the error. */
    private Error fetch() {
        File temp = null;
        try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful()) return new Error(true, response.code() + " " + response.message());
            File dir = new File(dirPath);
            dir.mkdirs();
            temp = File.createTempFile(fileName, ".part", dir);
            long total = response.body().contentLength();
            long done = 0;
            byte[] buffer = new byte[8192];
            InputStream in = response.body().byteStream();
            try (OutputStream out = new FileOutputStream(temp)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    progress(done, total);
                }
            }
            if (!temp.renameTo(new File(dir, fileName))) throw new java.io.IOException("rename failed");
            return null;
        } catch (Exception e) {
            if (temp != null) temp.delete();
            return new Error(false, e.toString());
        }
    }

    private void progress(long done, long total) {
        if (progressListener == null) return;
        final Progress progress = new Progress(done, total);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                progressListener.onProgress(progress);
            }
        });
    }
}
