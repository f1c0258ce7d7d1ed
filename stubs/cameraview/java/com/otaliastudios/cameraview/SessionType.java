package com.otaliastudios.cameraview;

/** Stand-in for the camera library's session type: no camera device; the type is only kept. */
public enum SessionType {
    PICTURE, VIDEO
}
