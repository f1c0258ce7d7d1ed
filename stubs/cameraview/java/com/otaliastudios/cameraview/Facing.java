package com.otaliastudios.cameraview;

/** Stand-in for the camera library's facing: no camera device; each facing previews as one colour. */
public enum Facing {
    BACK, FRONT
}
