/*
 * Full-screen view for a server-side interstitial. It draws a centered image, a caption and yes
 * and no buttons on a canvas scaled from game-screen size to screen size, and it maps touches back
 * into game coordinates. A press on the no button in the bottom-left corner closes the ad; any
 * other press logs a click, opens the click URL and then closes the ad. Closing clears the
 * bitmaps, including ServersideAd.cacheImage, notifies AdManager and finishes the hosting
 * Activity, so the context must be an Activity. The first onDraw reports the ad as shown.
 */
package com.taltavik.riextensions.admanager.implementations;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import java.io.InputStream;

class AdView extends View implements View.OnTouchListener {

    Context context;
    Bitmap bitmap;
    Bitmap yesBitmap;
    Bitmap noBitmap;
    String text;
    String clickUrl;
    Matrix matrix = new Matrix();
    String[] beacons;

    boolean isDrawn = false;
    private String spot;
    private float cachetime;

    /**
     * Registers itself as its own touch listener and loads both button images from assets; a
     * missing asset leaves that button null, and it is then not drawn.
     */
    public AdView(Context c, String text, String clickUrl, String[] url, Bitmap image, String spot, float cachetime) {
        super(c);
        this.context = c;
        this.text = text;
        this.clickUrl = clickUrl;
        this.bitmap = image;
        this.spot = spot;
        this.cachetime = cachetime;
        this.setOnTouchListener(this);
        yesBitmap = loadBitmap("/donotdelete/yes.png");
        noBitmap = loadBitmap("/donotdelete/no.png");
    }

    /**
     * Receives game-screen coordinates from onTouch; every path, including an exception such as a
     * null noBitmap, ends in returnToGame, so any single press closes the ad.
     */
    public void pointerPressed(int x, int y, int pointerId) {
        try {
            // The "no" button in the bottom-left corner closes the ad; any other touch opens the click URL
            if (x < noBitmap.getWidth() && y > Utility.getGameScreenHeight() - noBitmap.getHeight()) {
                returnToGame();
            } else {
                // The click is logged before the URL opens, using the cache time and spot passed
                // to the constructor.
                AdManager.logAdClickedEvent(AdManager.INTERSTITIAL_CLICKED, cachetime, "serverside", spot);
                Utility.openURL(clickUrl);

                returnToGame();
            }
        } catch (Exception e) {
            e.printStackTrace();
            returnToGame();
        }
    }

    /**
     * Releases the bitmaps, tells AdManager the ad has returned, then finishes the Activity; the
     * cast throws if the context is not an Activity.
     */
    public void returnToGame() {
        deallocate();
        AdManager.onReturnFromAdEvent();
        ((Activity) context).finish();
    }

    /**
     * Also clears the static ServersideAd.cacheImage, so the shared cached image is gone after
     * every close.
     */
    private void deallocate() {
        ServersideAd.cacheImage = null;
        bitmap = null;
        noBitmap = null;
        yesBitmap = null;
    }


    @Override
    protected void onDraw(Canvas c) {
        try {
            // isDrawn makes onAdShownEvent fire on the first draw only, not on each redraw.
            if (!isDrawn) {
                isDrawn = true;
                AdManager.onAdShownEvent();
            }

            matrix.reset();
            // Drawing uses game-screen units, and this matrix scales them to the real screen, e.g.
            // a game 480 wide on a screen 1080 wide gives scaleX 2.25.
            float scaleX = (float) Utility.getScreenWidth() / (float) Utility.getGameScreenWidth();
            float scaleY = (float) Utility.getScreenHeight() / (float) Utility.getGameScreenHeight();
            matrix.preScale(scaleX, scaleY);
            c.setMatrix(matrix);
            c.drawRGB(0, 0, 0);
            Paint p = new Paint(Paint.FILTER_BITMAP_FLAG);
            if (bitmap != null) {
                // Centers the image using integer division, e.g. a game width of 480 and an image
                // width of 200 give x = 140.
                c.drawBitmap(bitmap, Utility.getGameScreenWidth() / 2 - bitmap.getWidth() / 2,
                        Utility.getGameScreenHeight() / 2 - bitmap.getHeight() / 2, p);
            }
            if (text != null) {
                Paint pp = new Paint(Paint.FILTER_BITMAP_FLAG);
                pp.setColor(Color.rgb(255, 255, 255));
                pp.setTypeface(Typeface.DEFAULT_BOLD);
                // One thirty-second of the larger game-screen side, e.g. 960 gives 30; the canvas matrix scales it to the screen.
                pp.setTextSize(Math.max(Utility.getGameScreenWidth(), Utility.getGameScreenHeight()) / 32);
                // Without an image the caption is centered on screen; with one, its baseline sits
                // one text size below the image's bottom edge.
                if (bitmap == null) {
                    c.drawText(text, Utility.getGameScreenWidth() / 2 - pp.measureText(text) / (float) 2,
                            Utility.getGameScreenHeight() / 2 - (pp.getTextSize()) / (float) 2, pp);
                } else {
                    c.drawText(text, Utility.getGameScreenWidth() / 2 - pp.measureText(text) / (float) 2,
                            Utility.getGameScreenHeight() / 2 + bitmap.getHeight() / 2 + pp.getTextSize(), pp);
                }
            }
            // The yes button sits in the bottom-right corner and has no hit test of its own; a
            // press there counts as a click, like any area outside the no button.
            if (yesBitmap != null) {
                c.drawBitmap(yesBitmap, Utility.getGameScreenWidth() - yesBitmap.getWidth(), Utility.getGameScreenHeight() - yesBitmap.getHeight(), p);
            }
            // The no button sits in the bottom-left corner, matching the hit test in
            // pointerPressed.
            if (noBitmap != null) {
                c.drawBitmap(noBitmap, 0, Utility.getGameScreenHeight() - noBitmap.getHeight(), p);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            returnToGame();
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent nativeEvent) {
        int i, px, py, id;
        // getActionMasked strips the pointer index bits, so the switch sees only the action type.
        switch (nativeEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                for (i = 0; i < nativeEvent.getPointerCount(); i++) {
                    px = (int) nativeEvent.getX(i);
                    py = (int) nativeEvent.getY(i);
                    id = nativeEvent.getPointerId(i);
                    // Screen pixels are divided by the same scale onDraw uses, e.g. x = 540 at a
                    // scale of 2.25 becomes 240.
                    px = (int) ((float) px / ((float) Utility.getScreenWidth() / Utility.getGameScreenWidth()));
                    py = (int) ((float) py / ((float) Utility.getScreenHeight() / Utility.getGameScreenHeight()));
                    // Each pointer in the event is passed on as pressed, with pointer id 0.
                    pointerPressed(px, py, 0);
                }
                break;
            // The release and drag handlers are empty, so only presses have any effect.
            case MotionEvent.ACTION_UP:
                i = 0;
                for (i = 0; i < nativeEvent.getPointerCount(); i++) {
                    px = (int) nativeEvent.getX(i);
                    py = (int) nativeEvent.getY(i);
                    id = nativeEvent.getPointerId(i);
                    px = (int) ((float) px / ((float) Utility.getScreenWidth() / Utility.getGameScreenWidth()));
                    py = (int) ((float) py / ((float) Utility.getScreenHeight() / Utility.getGameScreenHeight()));
                    pointerReleased(px, py, 0);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The masked bits give the index of the pointer that changed; it is used both to
                // read coordinates and as the id passed on.
                id = (nativeEvent.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)
                        >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                px = (int) nativeEvent.getX(id);
                py = (int) nativeEvent.getY(id);
                px = (int) ((float) px / ((float) Utility.getScreenWidth() / Utility.getGameScreenWidth()));
                py = (int) ((float) py / ((float) Utility.getScreenHeight() / Utility.getGameScreenHeight()));
                pointerPressed(px, py, id);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                id = (nativeEvent.getAction() & MotionEvent.ACTION_POINTER_ID_MASK)
                        >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                px = (int) nativeEvent.getX(id);
                py = (int) nativeEvent.getY(id);
                px = (int) ((float) px / ((float) Utility.getScreenWidth() / Utility.getGameScreenWidth()));
                py = (int) ((float) py / ((float) Utility.getScreenHeight() / Utility.getGameScreenHeight()));
                pointerReleased(px, py, id);
                break;

            case MotionEvent.ACTION_MOVE:
                for (i = 0; i < nativeEvent.getPointerCount(); i++) {
                    px = (int) nativeEvent.getX(i);
                    py = (int) nativeEvent.getY(i);
                    id = nativeEvent.getPointerId(i);
                    px = (int) ((float) px / ((float) Utility.getScreenWidth() / Utility.getGameScreenWidth()));
                    py = (int) ((float) py / ((float) Utility.getScreenHeight() / Utility.getGameScreenHeight()));
                    pointerDragged(px, py, id);
                }
                break;
        }
        // Returning true consumes every touch, so no other handler receives it.
        return true;
    }

    public void pointerDragged(int x, int y, int pointerId) {
    }

    public void pointerReleased(int x, int y, int pointerId) {
    }

    /**
     * Appends ".png" if it is missing and strips a leading slash, because asset paths are
     * relative, e.g. "/donotdelete/yes.png" opens "donotdelete/yes.png". Returns null on any
     * failure.
     */
    private Bitmap loadBitmap(String _resource) {
        Bitmap image = null;
        Debug.print("Loding..." + _resource);
        try {
            if (!_resource.endsWith(".png")) {
                _resource += ".png";

            }
            if (_resource.startsWith("/")) {
                _resource = _resource.substring(1, _resource.length());
            }
            InputStream is = context.getAssets().open(_resource);
            image = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }
}
