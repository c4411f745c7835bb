package com.taltavik.gamemanager.camera;

/**
 * A camera area read from a map (type CAMRECT). The camera is kept inside the first camera rect
 * of the map while no camera node gives other bounds. A new rect registers itself in
 * CameraController.cameraRectList under its name.
 */
public class CameraRect {
    public String name;
    public float left;
    public float top;
    public float right;
    public float bottom;

    public CameraRect(String name, float left, float top, float right, float bottom) {
        this.name = name;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        CameraController.cameraRectList.put(name, this);
    }
}
