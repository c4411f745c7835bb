/*
 * Detects four-direction swipes for up to four concurrent pointers, each mapped to a slot in
 * fixed-size per-pointer buffers of coordinates and timestamps. addPoint appends to a slot's
 * buffer. process, called on release and by the caller, compares the first and latest points of
 * each slot; once movement along the larger axis exceeds a twelfth of the screen width, it passes
 * a direction code and the pointer id to the game manager's handleSwipe. Slots are freed on
 * release, when an unswiped stroke is over one second old, or half a second after a swipe once
 * further points arrive.
 */
package com.taltavik.platform;

public class MyGesture {
    final int TTL = 1000;
    final int POINTS_ARRAY_SIZE = 1100;
    /**
     * Pointer id held by each slot, with -1 marking a free slot.
     */
    int[] pointerIds;
    public int[][][] points;  // [pointer index][point index][ 0 = x , 1 = y ]
    public long[][] time;
    /**
     * startIndex is only ever set to 0 here, so a stroke always runs from the first buffered point
     * to endIndex; an endIndex of -1 means the slot has no points.
     */
    int[] startIndex;
    int[] endIndex;
    long[] lastPointAddedTime;
    /**
     * Computed once at construction; a screen 1200 pixels wide gives 100.
     */
    int MINIMUM_DISTANCE = GameGDX.instance.getWidth() / 12;
    boolean[] isSwipeTriggered;
    long[] lastTimeSwipeTriggered;
    boolean blockDeallocation=false;

    public static void _deallocateStatic() {

    }


    /**
     * The flag guards against re-entry while the arrays are cleared; pointerIds is left in place.
     */
    public void _deallocateClass() {
        if(blockDeallocation==true){
            return;
        }
        blockDeallocation=true;
        points=null;
        time=null;
        startIndex=null;
        endIndex=null;
        lastPointAddedTime=null;
        isSwipeTriggered=null;
        lastTimeSwipeTriggered=null;

        blockDeallocation=false;
    }

    public MyGesture() {
        pointerIds = new int[]{-1, -1, -1, -1};
        // Each slot holds 1100 points; endIndex advances by one per accepted point and is reset
        // only on release, swipe or timeout.
        points = new int[pointerIds.length][POINTS_ARRAY_SIZE][2];
        time = new long[pointerIds.length][POINTS_ARRAY_SIZE];
        startIndex = new int[pointerIds.length];
        endIndex = new int[pointerIds.length];
        for (int i = 0; i < endIndex.length; i++) {
            endIndex[i] = -1;
        }
        lastPointAddedTime = new long[pointerIds.length];
        isSwipeTriggered = new boolean[pointerIds.length];
        lastTimeSwipeTriggered = new long[pointerIds.length];
    }

    public void addPoint(int pointer, int x, int y) {
        int pointerArrayIndex = getPointerIndex(pointer);
        // Drops a point that arrives in the same millisecond as the slot's previous one.
        if ((System.currentTimeMillis() - lastPointAddedTime[pointerArrayIndex]) < 1) {
            return;
        }
        endIndex[pointerArrayIndex]++;
        points[pointerArrayIndex][endIndex[pointerArrayIndex]][0] = x;
        points[pointerArrayIndex][endIndex[pointerArrayIndex]][1] = y;
        time[pointerArrayIndex][endIndex[pointerArrayIndex]] = lastPointAddedTime[pointerArrayIndex] = System.currentTimeMillis();
    }

    private int getPointerIndex(int pointerId) {
        int size = pointerIds.length;
        for (int i = 0; i < size; i++) {
            if (pointerId == pointerIds[i]) {
                return i;
            }
        }
        // An unknown id claims the first free slot.
        for (int i = 0; i < size; i++) {
            if (pointerIds[i] == -1) {
                pointerIds[i] = pointerId;
                return i;
            }
        }
        // With all four slots taken, new pointers share slot 0.
        return 0;
    }

    public void touchStart(int pointer) {
        int pointerArrayIndex = getPointerIndex(pointer);

        // Clearing the flag lets this pointer trigger a new swipe, since process skips detection
        // while it is set.
        isSwipeTriggered[pointerArrayIndex] = false;

    }

    public void touchRelease(int pointerId) {
        // Processing before the slot is reset lets a stroke that crosses the threshold on its last
        // points still produce a swipe.
        process();

        int pointerIndex = getPointerIndex(pointerId);
        startIndex[pointerIndex] = 0;
        endIndex[pointerIndex] = -1;
        lastPointAddedTime[pointerIndex] = 0;
        pointerIds[pointerIndex] = -1;
    }

    public void process() {

        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < pointerIds.length; i++) {
            if (pointerIds[i] == -1) {
                continue;
            }
            // Slots with no buffered points are skipped, so the post-swipe release below only runs
            // after new points arrive.
            if (endIndex[i] == -1) {
                continue;
            }

            // While this is set, no further swipe is detected for the slot; its buffer has been
            // emptied but the slot stays claimed.
            if (isSwipeTriggered[i]) {

                //release the pointer half a second after its last swipe
                if (currentTime - lastTimeSwipeTriggered[i] > 500) {
                    startIndex[i] = 0;
                    endIndex[i] = -1;
                    lastPointAddedTime[i] = 0;
                    pointerIds[i] = -1;
                    isSwipeTriggered[i] = false;
                }
            } else {
                //discard a gesture that started more than a second ago
                if (time[i][startIndex[i]] != 0 && currentTime - time[i][startIndex[i]] > 1000) {
                    startIndex[i] = 0;
                    endIndex[i] = -1;
                    lastPointAddedTime[i] = 0;
                    pointerIds[i] = -1;
                    isSwipeTriggered[i] = false;
                } else {
                    // Deltas are the first point minus the latest, so a positive value means
                    // movement toward smaller coordinates. Example: first (500,300), latest
                    // (350,320) and a threshold of 100 give deltaX 150 and deltaY -20, a
                    // horizontal stroke past the threshold with positive deltaX, so code 118 is
                    // sent.
                    int deltaX = (points[i][startIndex[i]][0] - points[i][endIndex[i]][0]);
                    int deltaY = (points[i][startIndex[i]][1] - points[i][endIndex[i]][1]);
                    //Determine horizontal or vertical
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        //process only if the distance travelled is more than the minimum swipe distance
                        if (Math.abs(deltaX) > MINIMUM_DISTANCE) {
                            if (deltaX > 0) {
                                GameGDX.instance.gameManager.handleSwipe(118, pointerIds[i]);
                                isSwipeTriggered[i] = true;
                                lastTimeSwipeTriggered[i] = currentTime;
                                // Emptying the buffer but keeping the slot claimed starts a new
                                // stroke from the next point.
                                startIndex[i] = 0;
                                endIndex[i] = -1;
                                lastPointAddedTime[i] = 0;
                            } else {
                                GameGDX.instance.gameManager.handleSwipe(119, pointerIds[i]);
                                isSwipeTriggered[i] = true;
                                lastTimeSwipeTriggered[i] = currentTime;
                                startIndex[i] = 0;
                                endIndex[i] = -1;
                                lastPointAddedTime[i] = 0;
                            }
                        }
                    } else {//Vertical
                        // Same test on the vertical axis; strokes with equal magnitudes on both
                        // axes fall here.
                        if (Math.abs(deltaY) > MINIMUM_DISTANCE) {
                            if (deltaY > 0) {
                                GameGDX.instance.gameManager.handleSwipe(120, pointerIds[i]);
                                isSwipeTriggered[i] = true;
                                lastTimeSwipeTriggered[i] = currentTime;
                                startIndex[i] = 0;
                                endIndex[i] = -1;
                                lastPointAddedTime[i] = 0;
                            } else {
                                GameGDX.instance.gameManager.handleSwipe(121, pointerIds[i]);
                                isSwipeTriggered[i] = true;
                                lastTimeSwipeTriggered[i] = currentTime;
                                startIndex[i] = 0;
                                endIndex[i] = -1;
                                lastPointAddedTime[i] = 0;
                            }
                        }
                    }
                }
            }
        }
    }
}
