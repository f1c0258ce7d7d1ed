package com.otaliastudios.cameraview;

/** Stand-in for the camera library's listener: CameraView hands it each captured JPEG. */
public abstract class CameraListener {
    public void onPictureTaken(byte[] jpeg) {
    }
}
