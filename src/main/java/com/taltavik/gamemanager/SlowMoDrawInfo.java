package com.taltavik.gamemanager;

/**
 * One entry queued on SlowMoDrawOrder: the animation to paint this frame and an optional text line.
 */
public class SlowMoDrawInfo {
    public Animation animation;
    public boolean showText;
    public String text;
}
