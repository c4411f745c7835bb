/*
 * A text notice placed near screen center that fades from full to zero opacity over duration
 * milliseconds; the owner calls render each frame and can drop the toast once it returns true.
 */
package com.taltavik.ext_gamemanager.debug;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;

public class ToastMessage {

    public String message;
    public int x;
    public int y;
    public int duration;
    public long startTime;
    public int alpha;

    public ToastMessage(String message, int duration) {
        this.message = message;
        this.duration = duration;
        startTime = PlatformService.currentTimeMillis();
        x = (int) (GameManager.screenWidth / 2 - Bitmap.getStringWidth(message) / 2 * 0.8f);
        y = (int) (GameManager.screenHeight / 2f - Bitmap.getStringHeight() * 2 * 0.8f);
        alpha = 255;
    }

    public boolean render(PolygonSpriteBatch polygonSpriteBatch, int toastPosition) {
        long timeFromStart = PlatformService.currentTimeMillis() - startTime;
        if (timeFromStart <= duration) {
            // Each toastPosition step lifts the text by 0.8 string heights, so several toasts can
            // be stacked.
            Bitmap.drawString(polygonSpriteBatch, message, x, y - Bitmap.getStringHeight() * toastPosition * 0.8f, 255, 100, 0, alpha, 0.8f, 0, 0, 0);
            // Computed after drawing, so each frame uses the previous frame's alpha; halfway
            // through the duration it becomes 127.
            alpha = (int) ((1 - (timeFromStart / (float) duration)) * 255);
            return false;
        }
        return true;
    }
}
