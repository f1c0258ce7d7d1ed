package com.downloader;

/**
 * Replacement for the PRDownloader library's error: a server error is an answer other than 2xx;
 * anything else (no connection, bad URL, a failed write) counts as a connection error.
 */
public class Error {
    private final boolean serverError;
    private final String message;

    Error(boolean serverError, String message) {
        this.serverError = serverError;
        this.message = message;
    }

    public boolean isServerError() {
        return serverError;
    }

    public boolean isConnectionError() {
        return !serverError;
    }

    public String getServerErrorMessage() {
        return message;
    }
}
