/*
 * Holds the data for an on-screen text message: its text, delay, position, scroll speed, tint,
 * scale and interpolation settings, plus the timers used when it flies toward a target. Every
 * constructor funnels into the private set, which copies the passed points so the message owns its
 * own copies. setTargetPosition prepares the flight by computing a starting offset point and a
 * direction, then starts both timers.
 */
package com.taltavik.gamemanager;

public class Message {

    public static final float scoreDelayTimer = 1.0f;
    public static final float scoreVFXTimer = 0.01f;
    public GameFont fontToUse;
    public String message;
    public int delayInMilliSeconds;
    public int originalDelayTime;
    public Point centerPosition;
    public Point initialCenterPosition;
    public Point scrollSpeedInPixel;
    public boolean showPallete;
    public int tintStartDelayTime;
    public boolean startTintAlpha;
    int tintColorR, tintColorG, tintColorB;
    float currentTintColorA;
    float scale;
    boolean blockDeallocation = false;
    public float originalScale;
    public boolean hide;
    boolean lerp;
    float lerpFactor;
    float lerpDistance;
    Point targetChaserPosition = new Point();
    Point targetPosition = Point.Zero;
    Point directionVector = Point.Zero;
    /**
     * The timers start from the class constants, 0.01 and 1.0, and only setTargetPosition
     * activates them.
     */
    public Timer VFXTimer = new Timer(scoreVFXTimer);
    public Timer hideTimer = new Timer(scoreDelayTimer);
    public float movementSpeed;

    public Message(String message, int delayInMilliSeconds, Point centerPosition, float scale) {
        set(message, delayInMilliSeconds, centerPosition, scale);
    }


    Message(String message, int delayInMilliSeconds, Point centerPosition, int tintColorR, int tintColorG, int tintColorB, float scale) {
        set(message, delayInMilliSeconds, centerPosition, Point.Zero, tintColorR, tintColorG, tintColorB, scale, false, 0);
    }

    Message(String message, int delayInMilliSeconds, Point centerPosition, Point scrollSpeedInPixel, int tintColorR, int tintColorG, int tintColorB, float scale) {
        set(message, delayInMilliSeconds, centerPosition, scrollSpeedInPixel, tintColorR, tintColorG, tintColorB, scale, false, 0);
    }

    Message(String message, int delayInMilliSeconds, Point centerPosition, Point scrollSpeedInPixel, int tintColorR, int tintColorG, int tintColorB, float scale, boolean lerp, float lerpFactor) {
        set(message, delayInMilliSeconds, centerPosition, scrollSpeedInPixel, tintColorR, tintColorG, tintColorB, scale, lerp, lerpFactor);
    }

    /**
     * The lerpFactor argument is stored in lerpDistance. The tint alpha always restarts at 255.
     */
    private void set(String message, int delayInMilliSeconds, Point centerPosition, Point scrollSpeedInPixel, int tintColorR, int tintColorG, int tintColorB, float scale, boolean lerp, float lerpFactor) {
        this.message = message;
        this.delayInMilliSeconds = delayInMilliSeconds;
        // Copying keeps later changes to the caller's Point, including the shared Point.Zero, from
        // moving this message. It also means _deallocateClass frees only points this message owns.
        this.centerPosition = new Point(centerPosition);
        this.initialCenterPosition = new Point(centerPosition);
        this.scrollSpeedInPixel = new Point(scrollSpeedInPixel);
        this.tintColorB = tintColorB;
        this.tintColorG = tintColorG;
        this.tintColorR = tintColorR;
        this.scale = scale;
        currentTintColorA = 255;
        this.lerp = lerp;
        this.lerpDistance = lerpFactor;
        originalDelayTime = delayInMilliSeconds;
    }
    public void setTargetPosition(float targetPosX, float targetPosY) {
        // A new Point is made rather than writing into the default, which is the shared
        // Point.Zero.
        targetPosition = new Point();
        targetPosition.x = targetPosX;
        targetPosition.y = targetPosY;

        VFXTimer.activate();

        targetChaserPosition = new Point();
        // Offsets 250 units toward the horizontal screen centre. On a screen 1280 wide, a message
        // at x 900 gets direction -1 and a chaser x of 650.
        int direction = centerPosition.x > GameManager.screenWidth / 2.0f ? -1 : 1;
        targetChaserPosition.x = centerPosition.x + (direction * 250.0f);
        targetChaserPosition.y = centerPosition.y;

        // The direction runs from the chaser point, not the message centre, to the target.
        directionVector = Utility.getDirectionVector(targetChaserPosition.x, targetChaserPosition.y, targetPosition.x, targetPosition.y);
        hideTimer.activate();
    }

    public void set(String message, int delayInMilliSeconds, Point centerPosition, float scale) {
        set(message, delayInMilliSeconds, centerPosition, Point.Zero, 255, 255, 255, 0.0f, false, 0);
        originalDelayTime = delayInMilliSeconds;
        originalScale = scale;
    }

    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (centerPosition != null) {
            centerPosition._deallocateClass();
        }
        centerPosition = null;
        if (scrollSpeedInPixel != null) {
            scrollSpeedInPixel._deallocateClass();
        }
        scrollSpeedInPixel = null;

        blockDeallocation = false;
    }

    public static void _deallocateStatic() {

    }
}
