package com.taltavik.riextensions.utilities;

/**
 * An image handed from the game to the Android side as encoded PNG bytes.
 */
public class EBitmap {
    public final byte[] buffer;

    public EBitmap(byte[] buffer) {
        this.buffer = buffer;
    }
}
