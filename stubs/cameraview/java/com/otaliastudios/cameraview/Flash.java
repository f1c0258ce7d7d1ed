package com.otaliastudios.cameraview;

/** Stand-in for the camera library's flash mode: no camera device; the mode is only kept. */
public enum Flash {
    OFF, ON, AUTO
}
