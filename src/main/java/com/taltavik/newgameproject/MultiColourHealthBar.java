/*
 * Splits a maximum HP into stacked bar segments of 100 HP each, with the last segment holding any
 * remainder, and gives each segment a colour from healthBarColours. getHealthFrameIndex turns lost
 * HP into the index of the segment being drained. The colour getters return that segment's colour,
 * the behind-frame getters return the next segment's colour, and getHPFraction gives how full the
 * current segment is. Negative HP gives 0 from every getter.
 */
package com.taltavik.newgameproject;

public class MultiColourHealthBar {

    /**
     * One entry per segment; index 0 is drained first.
     */
    private HealthFrame[] frames;
    private float maxHp;


    public static final int ONE_FRAME_MAX_HP = 100;

    public MultiColourHealthBar(float maxHp) {
        this.maxHp = maxHp;
        this.frames = prepareHealthFrameArray(maxHp);
    }

    /**
     * Methods that read frames cannot be used after this.
     */
    public void _deallocateClass(){
        frames = null;
    }


    /**
     * There are 19 colours, and segments past the 19th wrap around by modulo. With 20 segments,
     * for example, the first and last are both red.
     */
    static int[][] healthBarColours = {
            {255, 0, 0},    //RED
            {7, 121, 234},  //BLUE
            {69, 219, 79},  //GREEN
            {255, 240, 10}, //YELLOW
            {1, 63, 135},   //NAVY
            {51, 255, 204}, //TURQUOISE
            {255, 127, 0},  //ORANGE
            {102, 153, 255},
            {0, 153, 0},    //DARK GREEN
            {255, 204, 0},   //DARK YELLOW
            {113, 0, 211},//VIOLET
            {255, 153, 255},//PINK ~
            {255, 153, 102},//PEACH ~
            {51, 255, 102}, //LIGHT GREEN
            {255, 255, 51}, //LIGHT YELLOW
            {255, 102, 255},//LIGHT PURPLE
            {51, 153, 255}, //LIGHT BLUE
            {255, 153, 51}, //LIGHT ORANGE
            {153, 51, 255}, //LIGHT PURPLE
    };

    /**
     * Example: a maxHp of 250 gives two full segments plus a remainder of 50, so three segments.
     * Colour indices count down from numFrames - 1, so segment 0 is green, segment 1 is blue, and
     * the 50-HP segment, drained last, is red. The last segment is always red, and a maxHp of 0
     * gives an empty array.
     */
    private HealthFrame[] prepareHealthFrameArray(float maxHp) {
        //To calculate total number of frames
        int numFrames = (int) (maxHp / ONE_FRAME_MAX_HP);
        float remaining = (maxHp % ONE_FRAME_MAX_HP);
        if (remaining > 0) numFrames++;

        //New HealthFrame Array
        HealthFrame[] healthFrames = new HealthFrame[numFrames];
        for (int i = 0; i < numFrames; i++) {
            int index = (numFrames - i - 1) % healthBarColours.length;
            int R = healthBarColours[index][0];
            int G = healthBarColours[index][1];
            int B = healthBarColours[index][2];
            float maxHPFrame;
            if (i == numFrames - 1 && remaining > 0) {
                maxHPFrame = remaining;
            } else {
                maxHPFrame = ONE_FRAME_MAX_HP;
            }
            healthFrames[i] = new HealthFrame(R, G, B, maxHPFrame);
        }
        return healthFrames;
    }

    public float getHPFraction(float currentHp) {
        if (currentHp < 0) {
            return 0;
        }
        // Example with maxHp 250: at 230 HP the loss is 20, which is segment 0, and the fraction
        // is 1 - 20/100 = 0.8. At 40 HP the loss is 210, which is segment 2, and the 10 lost from
        // its 50 HP also gives 0.8.
        float hpDiff = maxHp - currentHp;
        int frameIndex = (int) (hpDiff / ONE_FRAME_MAX_HP);
        // When all HP is gone and maxHp is a multiple of 100, for example 200 of 200, the index is
        // one past the last segment and the bar reads empty.
        if (frameIndex >= frames.length) return 0f;
        float diffInCurrentFrame = hpDiff % ONE_FRAME_MAX_HP;

        return (1 - (diffInCurrentFrame / frames[frameIndex].getMaxHP()));
    }


    public int getR(float currentHp) {
        if (currentHp < 0) return 0;
        int index = getHealthFrameIndex(currentHp);
        if (index >= frames.length) return 0;
        return frames[index].getR();
    }

    public int getG(float currentHp) {
        if (currentHp < 0) return 0;
        int index = getHealthFrameIndex(currentHp);
        if (index >= frames.length) return 0;
        return frames[index].getG();
    }

    public int getB(float currentHp) {
        if (currentHp < 0) return 0;
        int index = getHealthFrameIndex(currentHp);
        if (index >= frames.length) return 0;
        return frames[index].getB();
    }

    public int getA(float currentHp) {
        if (currentHp < 0) return 0;
        return 255;
    }

    /**
     * The next segment is the colour shown behind the current one as it drains. On the last
     * segment there is none, so the channels are 0.
     */
    public int getBehindFrameR(float currentHp) {
        if (currentHp < 0) return 0;
        int nextIndex = getHealthFrameIndex(currentHp);
        if (nextIndex >= frames.length - 1) return 0;
        return frames[nextIndex + 1].getR();
    }

    public int getBehindFrameG(float currentHp) {
        if (currentHp < 0) return 0;
        int nextIndex = getHealthFrameIndex(currentHp);
        if (nextIndex >= frames.length - 1) return 0;
        return frames[nextIndex + 1].getG();
    }

    public int getBehindFrameB(float currentHp) {
        if (currentHp < 0) return 0;
        int nextIndex = getHealthFrameIndex(currentHp);
        if (nextIndex >= frames.length - 1) return 0;
        return frames[nextIndex + 1].getB();
    }

    /**
     * Alpha is 255 only while a segment remains behind the current one, so the back layer is
     * hidden on the last segment.
     */
    public int getBehindFrameA(float currentHp) {
        if (currentHp < 0) return 0;
        int nextIndex = getHealthFrameIndex(currentHp);
        if (nextIndex >= frames.length - 1) return 0;
        return 255;
    }

    /**
     * Counts the segments left, including the current one. With maxHp 250, 250 HP gives "3" and 40
     * HP gives "1".
     */
    public String getCurrentHealthFrame(float currentHp) {
        if (currentHp <= 0) return "0";
        int frameIndex = getHealthFrameIndex(currentHp);
        int frameNum = frames.length - frameIndex;
        return (frameNum + "");
    }

    /**
     * HP above maxHp makes the loss negative. The int cast truncates toward zero, so anything less
     * than 100 above maxHp still maps to segment 0.
     */
    public int getHealthFrameIndex(float currentHp) {
        float hpDiff = maxHp - currentHp;
        int frameIndex = (int) (hpDiff / ONE_FRAME_MAX_HP);
        return frameIndex;
    }

    class HealthFrame {
        private int r;
        private int g;
        private int b;
        private float maxHP;

        HealthFrame(int r, int g, int b, float maxHP) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.maxHP = maxHP;
        }

        public int getR() {
            return r;
        }

        public int getG() {
            return g;
        }

        public int getB() {
            return b;
        }

        public float getMaxHP() {
            return maxHP;
        }
    }

    public static void _deallocateStatic(){
    }
}
