/*
 * Draws the gameplay HUD's player info: a circular combo timer with the combo count, coins placed
 * on the GUI, and an objective Spine panel, plus static helpers that spawn combo text effects. The
 * owner calls update each frame to advance the panel skeleton and the coins, then paint and
 * paintComboStuff to draw them. onLevelLaunch picks the timer or coin animation set and starts its
 * first clip. Completion callbacks then chain it to the next clip. The chosen clip hashes sit in
 * static fields, so every instance shares the last set picked.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HUDPlayerInfo implements AnimationEventListener {

    private static final float COMBO_VFX_SCALE = 2.8f;
    private static final float COMBO_VFX_X = GameManager.screenWidth / 2f;
    /**
     * Position of the combo vfx
     */
    private static final float COMBO_VFX_Y = GameManager.screenHeight * 0.4f;
    public static int ANIM_CENTER;
    public static int ANIM_CENTER_TO_RIGHT;
    public static int ANIM_RIGHT;
    public static Bitmap cafeCoinPanel;
    public static final int ANIM_TIMER_CENTER = PlatformService.getHashCode("timer_center");
    public static final int ANIM_TIMER_RIGHT = PlatformService.getHashCode("timer_right");
    public static final int ANIM_TIMER_CENTER_TO_RIGHT = PlatformService.getHashCode("timer_centerToRight");
    public static final int ANIM_COIN_CENTER = PlatformService.getHashCode("coin_center");
    public static final int ANIM_COIN_RIGHT = PlatformService.getHashCode("coin_right");
    public static final int ANIM_COIN_CENTER_TO_RIGHT = PlatformService.getHashCode("coin_centerToRight");
    public static float COMBO_VFX_Y_OFFSET = 0f;
    /**
     * Multiplies into the combo number's text scale, next to the caller's bone scale.
     */
    private float FONT_SCALE = 0.7f;
    private ArrayList<Coin> coinsToDrawOnGui = new ArrayList<>();
    /**
     * Combo fill colours: the combo count picks an entry, so a count of 1 uses the first entry and
     * 3 uses {255, 34, 69}.
     */
    private ArrayList<Integer[]> comboBarRGBValues = new ArrayList<>();
    private Bitmap comboCircleBaseBitmap;
    private Bitmap comboCircleFillBitmap;
    private Point cafeCoinPanelPosition;
    /**
     * Set by the first _deallocateClass call so that later calls return at once.
     */
    private boolean blockDeallocation;
    private SpineSkeleton objectiveSpineSkeleton;
    private Bone bone;
    private boolean showTimer;

    public HUDPlayerInfo() {

        comboBarRGBValues.addElement(new Integer[]{0, 208, 255});
        comboBarRGBValues.addElement(new Integer[]{255, 238, 0});
        comboBarRGBValues.addElement(new Integer[]{255, 34, 69});
        comboBarRGBValues.addElement(new Integer[]{1, 244, 45});
        comboBarRGBValues.addElement(new Integer[]{255, 61, 168});
        comboBarRGBValues.addElement(new Integer[]{55, 236, 179});
        comboBarRGBValues.addElement(new Integer[]{230, 69, 255});
        comboBarRGBValues.addElement(new Integer[]{255, 140, 0});
        comboBarRGBValues.addElement(new Integer[]{10, 120, 255});

        //bitmaps for showing combo bar
        comboCircleBaseBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/barBase_circle.png");
        comboCircleFillBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/barFill_circle.png");
        cafeCoinPanel = new Bitmap("Images/GUI/GamePlayView/HUD/coinPanel.png");
        cafeCoinPanelPosition = new Point(120f, 40f);

        // Registers this object as the listener, so clip completions come back to
        // animationStateCompleteOfSkeleton.
        objectiveSpineSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/GamePlayView/ObjectiveScreen/", 0.5f));
        bone = objectiveSpineSkeleton.skeleton.findBone("bone");
        showTimer = false;
    }

    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;
    }

    public void update() {

        // Re-centred every frame, so the panel follows any change to the screen size.
        objectiveSpineSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        objectiveSpineSkeleton.skeleton.setY(GameManager.screenHeight /2);
        objectiveSpineSkeleton.updateFrame();

        // Removing through the iterator drops finished coins during the walk without skipping the
        // next element.
        Iterator<Coin> i = coinsToDrawOnGui.getIterator();
        while (i.moveNext()) {
            Coin c = i.currentElement();
            c.update();
            if (c.shouldRemove()) i.removeCurrentElement();
        }

    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch) {

        Iterator<Coin> i = coinsToDrawOnGui.getIterator();
        while (i.moveNext()) {
            i.currentElement().paint(polygonSpriteBatch, Point.Zero);
        }
    }

    /**
     * The bone parameter hides the field of the same name. Position and scale come from the
     * caller's bone.
     */
    public void paintComboStuff(PolygonSpriteBatch polygonSpriteBatch, Bone bone) {

        float f = ComboManager.getComboTimerFactor();
        // Capped at 1 so the fill angle computed below never goes under 0.
        if(f > 1) f = 1;

        paintComboRadial(polygonSpriteBatch, bone.getWorldX(), bone.getWorldY(), comboCircleBaseBitmap, comboCircleFillBitmap, f, bone.getScaleX());
        if (ComboManager.isComboActive() ) {
            paintComboNumber(polygonSpriteBatch, bone.getWorldX(), bone.getWorldY(), bone.getScaleX());
        }
    }

    private void paintComboRadial(PolygonSpriteBatch polygonSpriteBatch, float x, float y, Bitmap baseBitmap, Bitmap fillBitmap, float fillFactor, float scale) {

        // Turns the remaining time into a sweep angle. For example, a factor of 0.25 gives 360 -
        // 90 = 270.
        float angle = 360 - (fillFactor * 360);
        int r = 255, g = 255, b = 255;

        // The base ring is drawn even with no combo running, at full white and opacity, scaled
        // around its centre.
        Bitmap.drawBitmap(polygonSpriteBatch, baseBitmap,
                (int) ((x - baseBitmap.getWidth() / 2)),
                (int) ((y - baseBitmap.getHeight() / 2)),
                -1f, -1f, -1, -1, 255, 255, 255, 255, (baseBitmap.getWidth() / 2),
                (baseBitmap.getHeight() / 2), 0, scale, scale
        );

        if (ComboManager.isComboActive() ) {

            int index = ComboManager.getContinousDishesServed() - 1;

            r = comboBarRGBValues.elementAt(index)[0];
            g = comboBarRGBValues.elementAt(index)[1];
            b = comboBarRGBValues.elementAt(index)[2];

            // The fill starts at 90 degrees and sweeps by angle, tinted with the palette colour
            // for the current count.
            Bitmap.drawBitmap(polygonSpriteBatch, fillBitmap,
                    (int) ((x - fillBitmap.getWidth() / 2)),
                    (int) ((y - fillBitmap.getHeight() / 2)),
                    angle, 90, scale, scale, r, g, b, 255);

        }

    }

    private void paintComboNumber(PolygonSpriteBatch polygonSpriteBatch, float x, float y, float scale) {

        GameFont font = ViewGameplay.hud_fonts2;
        String str = ComboManager.getContinousDishesServed() + "";
        // With a bone scale of 1, this gives 1.3 * 1 * 0.7 = 0.91. The string is then centred on
        // (x, y) by half its scaled width and height.
        float textScale = 1.3f * scale * FONT_SCALE;
        font.drawString(polygonSpriteBatch, str,
                (x - (font.stringWidth(str) * textScale / 2)),
                (y - (font.stringHeight() * textScale / 2)),
                textScale
        );

    }

    public void addCoinsToDraw(Coin c) {
        this.coinsToDrawOnGui.addElement(c);
    }


    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int trackIndex) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        // trackIndex is compared with animation hashes. Centre plays once and then slides right.
        // The right clip loops, so it never comes back here as a completion.
        if (trackIndex == ANIM_CENTER) {
            objectiveSpineSkeleton.setAnimation(ANIM_CENTER_TO_RIGHT, false);
        }else if (trackIndex == ANIM_CENTER_TO_RIGHT) {
            objectiveSpineSkeleton.setAnimation(ANIM_RIGHT, true);
        }
    }

    public void onLevelLaunch() {
        // A non-zero level time sets showTimer and picks the coin clips. A zero time picks the
        // timer clips.
        if (LevelInfo.getCurrentLevel().getLevelTime()!= 0) {
            showTimer = true;
            ANIM_CENTER = ANIM_COIN_CENTER;
            ANIM_CENTER_TO_RIGHT = ANIM_COIN_CENTER_TO_RIGHT;
            ANIM_RIGHT = ANIM_COIN_RIGHT;
        }else {
            showTimer = false;
            ANIM_CENTER = ANIM_TIMER_CENTER;
            ANIM_CENTER_TO_RIGHT = ANIM_TIMER_CENTER_TO_RIGHT;
            ANIM_RIGHT = ANIM_TIMER_RIGHT;
        }
        objectiveSpineSkeleton.setAnimation(ANIM_CENTER, false);
    }

    public void paintObjectivePanel(PolygonSpriteBatch polygonSpriteBatch) {
    }

    public static void playTextVFX(int vfxID, String name) {
        // The spot is screen centre at 40% of the height, shifted by the stacked offset and turned
        // into world coordinates.
        VFX vfx = VFX.createVFX(vfxID, Utility.getWorldCoOrdinateX(COMBO_VFX_X), Utility.getWorldCoOrdinateY(COMBO_VFX_Y + COMBO_VFX_Y_OFFSET), false, 1, 0f, COMBO_VFX_SCALE, AboveGUIEntitiy.getInstance());
        if (vfx != null) {
            vfx.isTextVFX = true;
            // Only a created effect moves the offset, so each new text effect spawns 50 units
            // further along y than the last.
            COMBO_VFX_Y_OFFSET += 50f;
        }
    }

    public static void comboVFX(int value) {
        Debug.print("combo: "+value);
        // Counts above 5 reuse the 5x effect, so 7 plays a random 5x effect. Counts below 2 fall
        // through the switch and play nothing.
        if (value > 5) value = 5;
        switch (value) {
            case 2:
            playTextVFX(VFX.getRandom2XComboVFX(), null);
            break;
            case 3:
                playTextVFX(VFX.getRandom3XComboVFX(), null);
                break;
            case 4:
                playTextVFX(VFX.getRandom4XComboVFX(), null);
                break;
            case 5:
                playTextVFX(VFX.getRandom5XComboVFX(), null);
                break;
        }
    }

        public static void _deallocateStatic() {

    }

    public static void _initStatic() {
    }

    public void deallocate() {
    }
}
