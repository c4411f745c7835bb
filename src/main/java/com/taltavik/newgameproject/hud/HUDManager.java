/*
 * Draws and updates the gameplay heads-up display: a Spine skeleton whose bones place the pause
 * button, a goal progress bar with three star markers, the objective panel and its text. All state
 * is static, and init must run first because update, paint and getStarsForCurrentLevel dereference
 * the skeleton, bones and bitmaps it fills in. Each update moves the pause button and objective
 * panel toward their bones and advances the skeleton. paint then layers the panel, the skeleton,
 * overlay text, the goal bar, the pause button and the HUDPlayerInfo drawing. paintGoalBar stores
 * goalpercent, which getStarsForCurrentLevel turns into a star count.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.AboveGUIEntitiy;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Coin;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.shop.Time;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HUDManager {
    /**
     * Horizontal shift added to text centred on a bone or on the objective panel, so the text sits
     * 10 units right of its anchor.
     */
    private static final float timeBoneOffsetForHUD = 10f;
    /**
     * Idle animation ids hashed from animation names; init picks one of these three by the level
     * objective.
     */
    private static final int HUD_AMOUNT = PlatformService.getHashCode("idle_amount");
    private static final int HUD_CUSTOMER = PlatformService.getHashCode("idle_customer");
    private static final int HUD_TIME = PlatformService.getHashCode("idle_time2");
    private static final int scoreAlpha = 255;
    /**
     * Found by name in init and cleared in _deallocateStatic; time and shop are looked up but not
     * read in this class.
     */
    public static Bone info;
    /**
     * Goal progress as a fraction, where 1 means 100 percent; refreshed by every paintGoalBar and
     * left unclamped here.
     */
    public static float goalpercent;
    public static Bone time;
    public static Bone shop;
    public static GUIObject pauseButton = null;
    /**
     * Gates both painting and hit-testing of the pause button; onLevelLaunch sets it to true.
     */
    public static boolean showPause = false;
    public static GameFont font;
    public static HUDPlayerInfo hudInfo;
    private static Bone pauseBone;
    private static Bone star3;
    private static Bone star2;
    private static Bone star1;
    private static Bone frame;
    private static Bone combo;
    private static Bone coins;
    private static Bone objectiveBone;
    private static Bitmap starUnfilled;
    private static Bitmap starFilled;
    private static Bitmap starFilledPurple;
    private static Bitmap barFillBitmap;
    private static Bitmap blackFrame;
    private static SpineSkeleton hudAnim;
    private static CollisionSpine hudCollision;
    /**
     * Idle animation currently chosen; it holds the amount id until init matches it to the
     * objective.
     */
    private static int HUD_IDLE = HUD_AMOUNT;
    /**
     * Interpolation factor that moves the objective panel toward objectiveBone: 1 places it on the
     * bone, while 0.1 covers a tenth of the remaining distance per update.
     */
    private static float timerBoneLerp = 1f;
    private static GUIObject nextLevelBtn;
    /**
     * Smoothed bar fill fraction that eases toward the clamped goal each paint, so the bar grows
     * gradually instead of jumping.
     */
    private static float fillScale = 0f;

    private static GUIObject objectiveInfoPanel;

    /**
     * Instance guard read only by _deallocateClass; every other member is static.
     */
    boolean blockDeallocation = false;
    /**
     * Each star effect plays at most once per level; init resets these flags.
     */
    private static boolean threeStarVFXPlayed = false;
    private static boolean twoStarVFXPlayed = false;
    private static boolean oneStarVFXPlayed = false;

    /**
     * Maps a star index to its fraction of the bar: 1 gives 0.3, 2 gives 0.6, and any other index,
     * including 3, gives 1.
     */
    private static float getPercentBasedOnIndex(int index) {
        switch (index) {
            case 1:
                return 0.3f;
            case 2:
                return 0.6f;
            default:
                return 1f;
        }
    }

    /**
     * Exceptions from disposing the skeleton are printed rather than thrown, so the references
     * below are still cleared; bitmaps and the objective panel are not touched here.
     */
    public static void _deallocateStatic() {
        try {
            if (hudAnim != null)
                hudAnim.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        hudAnim = null;
        info = null;
        time = null;
        shop = null;
        pauseBone = null;
        star3 = null;
        star2 = null;
        star1 = null;
        frame = null;
        combo = null;
        coins = null;
        objectiveBone = null;
        hudInfo = null;
        if (pauseButton != null)
            pauseButton._deallocateClass();
        pauseButton = null;
    }

    public static void _initStatic() {
        pauseButton = null;

    }

    public static void init() {
        goalpercent = 0;
        threeStarVFXPlayed = false;
        twoStarVFXPlayed = false;
        oneStarVFXPlayed = false;
        Bitmap.loadPackage("Images/GUI/GamePlayView/HUD/package");
        Bitmap bitmap = new Bitmap("Images/GUI/GamePlayView/HUD/pause.png");
        // Id 111; x is 70 percent of the screen width (the width times zero term adds nothing) and
        // y is 0.54 of the bitmap height, but update later moves the button onto the pause bone.
        pauseButton = GUIObject.getSimpleBitmapGUIObject(111, GameManager.screenWidth * 0.7f - (bitmap.getWidth()*0), (bitmap.getHeight()* 0.54f), bitmap, bitmap.getWidth(), bitmap.getHeight());
        Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();

        // The timer panel is the fallback for any objective outside the switch cases.
        Bitmap infoBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/timerPanel.png");
        switch (objective) {

            case time:
                infoBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/timerPanel.png");
                break;
            case amount:
                infoBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/amountPanel.png");
                break;
            case customer:
                infoBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/customerPanel.png");
                break;
        }
        // Created at 0,0; it only gets a real position through setPanelTargetBone and update.
        objectiveInfoPanel = GUIObject.getSimpleBitmapGUIObject(555, 0, 0, infoBitmap, infoBitmap.getWidth(), infoBitmap.getHeight());

        SkeletonResources resources = new SkeletonResources("Images/GUI/GamePlayView/HUD/hud_skeleton/", BitmapCacher.hudScale);
        starUnfilled = new Bitmap("Images/GUI/GamePlayView/HUD/greyStar");
        starFilled = new Bitmap("Images/GUI/GamePlayView/HUD/yellowStar");
        barFillBitmap = new Bitmap("Images/GUI/GamePlayView/HUD/barFill");
        starFilledPurple = new Bitmap("Images/GUI/GamePlayView/HUD/purpleStar");
        fillScale = 0;
        // All three callbacks are empty, so animation events have no effect on the HUD.
        hudAnim = new SpineSkeleton(new AnimationEventListener() {
            @Override
            public void animationInterruptedOfSkeleton(int t, int i) {

            }

            @Override
            public void animationEventOfSkeleton(int t, float v, String s) {

            }

            @Override
            public void animationStateCompleteOfSkeleton(int t) {

            }
        }, resources);
        // update reads this collision's height to place the skeleton vertically.
        hudCollision = new CollisionSpine(hudAnim.skeleton);
        pauseBone = hudAnim.skeleton.findBone("pause");

        hudInfo = new HUDPlayerInfo();

        pauseBone = hudAnim.skeleton.findBone("pause");
        star1 = hudAnim.skeleton.findBone("star1");
        star2 = hudAnim.skeleton.findBone("star2");
        star3 = hudAnim.skeleton.findBone("star3");
        frame = hudAnim.skeleton.findBone("bar");
        combo = hudAnim.skeleton.findBone("combo");
        info = hudAnim.skeleton.findBone("info");
        coins = hudAnim.skeleton.findBone("coins");
        shop = hudAnim.skeleton.findBone("shop");
        time = hudAnim.skeleton.findBone("time");

        // Each objective loops its own idle animation, matching the panel bitmap chosen above.
        switch (objective) {
            case customer:
                HUD_IDLE = HUD_CUSTOMER;
                break;
            case time:
                HUD_IDLE = HUD_TIME;
                break;
            case amount:
                HUD_IDLE = HUD_AMOUNT;
                break;
        }
        hudAnim.setAnimation(HUD_IDLE, -1);
        try {
            // If reading the gameplay font throws, the trace is printed and font keeps its
            // previous value.
            font = ViewGameplay.hud_gameplayFont;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The NEXT button exists only in debug or unlock-all builds, sized to its text plus 10
        // pixels of padding.
        if (Debug.enabled || Game.UNLOCK_ALL_LEVELS) {
            nextLevelBtn = GUIObject.getStringGUIObject(567, "NEXT", (int) (GameManager.screenWidth * 0.2f), (int) (GameManager.screenHeight * 0.15f), Bitmap.font.stringWidth("NEXT") + 10, Bitmap.font.stringHeight() + 10);
        }


        blackFrame = new Bitmap("Images/GUI/GamePlayView/HUD/blackFrame.png");

    }

    /**
     * Draw order sets layering: each call paints over the earlier ones, so the info text drawn by
     * paintInfofg lands on top of the skeleton art.
     */
    public static void paint(PolygonSpriteBatch gl) {
        paintInfoBg(gl);
        SpineSkeleton.paint(gl, hudAnim.skeleton);
        paintInfofg(gl);
        paintGoalBar(gl);
        if (showPause) pauseButton.paint(gl);
        hudInfo.paintComboStuff(gl, combo);
        hudInfo.paint(gl);
        if (nextLevelBtn != null) nextLevelBtn.paint(gl);

        if (Debug.enabled) {
            // The level id is shown 1-based next to its formation.
            Bitmap.drawString(gl, "level: " + (LevelInfo.getCurrentLevel().getID() + 1) + ", : " + LevelInfo.getCurrentLevel().getFormation(), GameManager.screenWidth * 0.4f, GameManager.screenHeight * 0.15f);
        }
    }

    /**
     * Targets are the total scaled by the level's goal percent and truncated: for example, 40
     * customers at 75 percent gives 30, shown as "12/30" when 12 have been served.
     */
    private static void paintInfoBg(PolygonSpriteBatch gl) {
        Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();
        String val = "";
        switch (objective) {
            case time: {
                int target = (int) ((ScoreManager.getTotalCustomers() * LevelInfo.getCurrentLevel().getPriceGoalPercent()) / 100.0f);
                val = ScoreManager.getServedCustomers() + "/" + target;
                drawStringAtCenterOfBone(gl, info, val, 255, 255, 255);
                // The time objective shows the remaining seconds as minutes and seconds on the
                // panel, and the served count at the info bone.
                paintObjectivePanel(gl, Time.getTimeString_MMSS(ScoreManager.getTimeRemainingInSec()), 1);
                break;
            }
            case amount: {
                // For example, 500 target coins at 60 percent gives a target of 300, shown with
                // the coins collected so far.
                int target = (int) ((ScoreManager.getTargetCoins() * LevelInfo.getCurrentLevel().getPriceGoalPercent()) / 100.0f);
                val = ScoreManager.getCoinsCollectedInLevel() + "/" + target;
                paintObjectivePanel(gl, val, 1);
                break;
            }
            case customer: {
                int target = (int) ((ScoreManager.getTotalCustomers() * LevelInfo.getCurrentLevel().getPriceGoalPercent()) / 100.0f);
                val = ScoreManager.getServedCustomers() + "/" + target;
                paintObjectivePanel(gl, val, 1);
                break;
            }
        }
    }

    /**
     * Redraws the time objective's served count on top of the skeleton; the other objectives add
     * nothing here.
     */
    private static void paintInfofg(PolygonSpriteBatch gl) {
        Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();
        switch (objective) {
            case time: {
                int target = (int) ((ScoreManager.getTotalCustomers() * LevelInfo.getCurrentLevel().getPriceGoalPercent()) / 100.0f);
                String val = ScoreManager.getServedCustomers() + "/" + target;
                drawStringAtCenterOfBone(gl, info, val, 255, 255, 255);
                break;
            }

            case amount:
                break;
            case customer:
                break;
        }
    }

    /**
     * Shows only the target value (or the time left), drawn at objectiveBone through
     * paintObjectivePanel rather than at the bone argument.
     */
    public static void paintTargetInfo(PolygonSpriteBatch gl, Bone bone) {
        Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();

        switch (objective) {
            case time: {
                paintObjectivePanel(gl, Time.getTimeString_MMSS(ScoreManager.getTimeRemainingInSec()), 1);
                break;
            }
            case amount: {
                paintObjectivePanel(gl, (int) (ScoreManager.getTargetCoins() * LevelInfo.getCurrentLevel().getPriceGoalPercent() / 100.0f) + "", 1);
                break;
            }

            case customer: {
                int target = (int) ((ScoreManager.getTotalCustomers() * LevelInfo.getCurrentLevel().getPriceGoalPercent()) / 100.0f);
                paintObjectivePanel(gl, target + "", 1);
                break;
            }
        }


    }

    private static void paintGoalBar(PolygonSpriteBatch gl) {
        // The star thresholds are fractions of the distance from the bar start to star3, kept
        // unrounded so star3 is exactly 1.0. For example, frame at x=100 and star3 at x=600 gives a width
        // of 500, so star1 sits at 150/500 = 0.3, star2 at 0.6 and star3 at 1.0.
        float totalbarwidth = getPositionXForStar(3) - frame.getWorldX();
        // ScoreManager gives a percent, so dividing by 100 yields a fraction. The clamp to 1.05
        // lets the bar slightly overshoot star3, and the lerp moves fillScale a tenth of the gap
        // per frame: from 0 toward 1 it goes 0.1, then 0.19.
        goalpercent = ScoreManager.getCurrentGoalPercent() / 100.0f;
        float clampedPercent = Utility.clamp(0, 1.05f, goalpercent);
        fillScale = Utility.lerp(fillScale, clampedPercent, 0.1f);

        // The bar's drawn width is the full bitmap width times fillScale, vertically centred on
        // the frame bone and offset by 2.
        Bitmap.drawBitmap(gl, barFillBitmap, frame.getWorldX(), frame.getWorldY() - barFillBitmap.getHeight() / 2.0f + 2, 0, 0, barFillBitmap.getWidth() * fillScale, barFillBitmap.getHeight(),
                255, 255, 255, 255, 0, barFillBitmap.getHeight() / 2.0f, 0, 1, 1);
        float percentForStar1 = (getPositionXForStar(1) - frame.getWorldX()) / totalbarwidth;
        float percentForStar2 = (getPositionXForStar(2) - frame.getWorldX()) / totalbarwidth;
        float percentForStar3 = (getPositionXForStar(3) - frame.getWorldX()) / totalbarwidth;
        // Thresholds are tested against clampedPercent, not fillScale, so a star's effect fires as
        // soon as the score reaches it, even while the bar is still easing.
        if (clampedPercent >= percentForStar1 && !oneStarVFXPlayed) {
            oneStarVFXPlayed = true;
            VFX.createVFX(VFX.HUD_STAR_1, Utility.getWorldCoOrdinateX(getPositionXForStar(1)),
                    Utility.getWorldCoOrdinateY(star1.getWorldY()), false, 1,
                    0, 0.4f, AboveGUIEntitiy.getInstance());
        }
        if (clampedPercent >= percentForStar2 && !twoStarVFXPlayed) {
            twoStarVFXPlayed = true;
            VFX.createVFX(VFX.HUD_STAR_2, Utility.getWorldCoOrdinateX(getPositionXForStar(2)),
                    Utility.getWorldCoOrdinateY(star2.getWorldY()), false, 1,
                    0, 0.4f, AboveGUIEntitiy.getInstance());
        }
        if (clampedPercent >= percentForStar3 && !threeStarVFXPlayed) {

            threeStarVFXPlayed = true;
            VFX.createVFX(VFX.HUD_STAR_3, Utility.getWorldCoOrdinateX(star3.getWorldX()),
                    Utility.getWorldCoOrdinateY(star3.getWorldY()), false, 1,
                    0, 0.4f, AboveGUIEntitiy.getInstance());
        }
        // Stars 1 and 2 take their x from the bar fractions and their y and scale from their
        // bones; star 3 uses its own bone's x and turns purple when filled.
        Bitmap.drawBitmap(gl, clampedPercent >= percentForStar1 ? starFilled : starUnfilled, getPositionXForStar(1) - starUnfilled.getWidth() / 2.0f,
                star1.getWorldY() - starUnfilled.getHeight() / 2.0f, star1.getScaleX());
        Bitmap.drawBitmap(gl, clampedPercent >= percentForStar2 ? starFilled : starUnfilled, getPositionXForStar(2) - starUnfilled.getWidth() / 2.0f,
                star2.getWorldY() - starUnfilled.getHeight() / 2.0f, star2.getScaleX());
        Bitmap.drawBitmap(gl, clampedPercent >= percentForStar3 ? starFilledPurple : starUnfilled, star3.getWorldX() - starUnfilled.getWidth() / 2.0f,
                star3.getWorldY() - starUnfilled.getHeight() / 2.0f, star3.getScaleX());
    }

    /**
     * For example, frame at x=100, star3 at x=600 and index 2 give 100 + 500 × 0.6 = 400.
     */
    private static float getPositionXForStar(int index) {
        return frame.getWorldX()
                + (star3.getWorldX() - frame.getWorldX()) * getPercentBasedOnIndex(index);
    }

    /**
     * Centres text on the bone using the bone's x scale for both size and drawing, shifts it by
     * the HUD offset, and always draws at full alpha.
     */
    public static void drawStringAtCenterOfBone(PolygonSpriteBatch gl, Bone b, String str, int r, int g, int blue) {
        final float scale = b.getScaleX();
        float strWidth = font.stringWidth(str) * scale;
        float strHeight = font.stringHeight() * scale;
        final float x = b.getWorldX() - strWidth / 2 + timeBoneOffsetForHUD;
        final float y = b.getWorldY() - strHeight / 2;
        font.drawString(str, gl, x, y, r, g, blue, scoreAlpha, scale);
    }

    /**
     * The pause button reads its bone before the skeleton is advanced this frame. The skeleton is
     * then centred horizontally at half the collision height.
     */
    public static void update() {

        if (pauseButton != null) {
            pauseButton.setPosition(pauseBone.getWorldX(), pauseBone.getWorldY());
            pauseButton.setScaleMultiplier(pauseBone.getScaleX());
        }

        hudAnim.updateFrame();
        hudCollision.update();
        hudAnim.skeleton.setPosition(GameManager.screenWidth / 2f, hudCollision.getHeight() / 2f);
        if (hudInfo != null)
            hudInfo.update();

        // With a factor of 0.1 the panel covers a tenth of the remaining distance per update; with
        // 1 it sits exactly on the bone.
        if (objectiveBone != null) {
            float x = Utility.lerp(objectiveInfoPanel.getX(), objectiveBone.getWorldX(), timerBoneLerp);
            float y = Utility.lerp(objectiveInfoPanel.getY(), objectiveBone.getWorldY(), timerBoneLerp);
            objectiveInfoPanel.setPosition(x, y);
        }

    }


    /**
     * Returns false while the pause button is hidden or not yet created.
     */
    public static boolean isPausePressed(int x, int y) {
        if (showPause && pauseButton != null && pauseButton.containsPoint(x, y))
            return true;
        return false;
    }

    /**
     * Releases do nothing unless all levels are unlocked, even though debug builds also draw the
     * NEXT button; a hit jumps straight to the level clear screen.
     */
    public static void pointerRelease(int pointer, int x, int y) {
        if (!Game.UNLOCK_ALL_LEVELS) return;
        if (nextLevelBtn != null && nextLevelBtn.containsPoint(x, y)) {
            ViewGameplay.setScreen(ViewGameplay.levelClearScreen);
        }
    }


    /**
     * Frees the frame bitmap, player info, purple star and pause button. pauseButton is
     * dereferenced without a check, so it must still be set when this is called.
     */
    public static void deallocate() {
        if (blackFrame != null) {
            blackFrame.dispose();

        }

        blackFrame = null;


        if (hudInfo != null) hudInfo.deallocate();
        hudInfo = null;
        if (starFilledPurple != null) starFilledPurple.dispose();
        starFilledPurple = null;


        pauseButton.deallocate();

        pauseButton = null;
    }

    /**
     * The coin is forwarded to the player info for drawing and is dropped when that is absent.
     */
    public static void addCoinsToDraw(Coin c) {
        if (hudInfo != null) hudInfo.addCoinsToDraw(c);
    }

    public static void onLevelLaunch() {
        showPause = true;
        if (hudInfo != null) hudInfo.onLevelLaunch();
    }

    /**
     * Uses goalpercent from the last paintGoalBar, so the count reflects the last painted frame.
     * The thresholds are 0.3, 0.6 and 1.0, tested from highest down; for example, 0.65 gives 2.
     */
    public static int getStarsForCurrentLevel() {
        float localPer = goalpercent;
        localPer = Utility.clamp(0, 1.05f, localPer);
        float totalbarwidth = star3.getWorldX() - frame.getWorldX();
        float percentForStar1 = (getPositionXForStar(1) - frame.getWorldX()) / totalbarwidth;
        float percentForStar2 = (getPositionXForStar(2) - frame.getWorldX()) / totalbarwidth;
        float percentForStar3 = (star3.getWorldX() - frame.getWorldX()) / totalbarwidth;
        if (localPer >= percentForStar3) return 3;
        if (localPer >= percentForStar2) return 2;
        if (localPer >= percentForStar1) return 1;

        return 0;
    }

    /**
     * A snap places the panel on the bone at once and keeps following it exactly; otherwise it
     * eases toward the bone at 0.1 per update.
     */
    public static void setPanelTargetBone(Bone bone, boolean snap) {
        timerBoneLerp = 0.1f;
        if (snap) {
            timerBoneLerp = 1;
            objectiveInfoPanel.setPosition(bone.getWorldX(), bone.getWorldY());
        }
        objectiveBone = bone;
    }


    /**
     * Nothing is drawn until setPanelTargetBone has set a bone. The panel is scaled to 65 percent
     * of scalePercent, and the text takes the bone's x scale, centred on the panel position plus
     * the HUD offset.
     */
    public static void paintObjectivePanel(PolygonSpriteBatch gl, String msg, float scalePercent) {
        if (objectiveBone != null) {
            objectiveInfoPanel.setScaleMultiplier(scalePercent * 0.65f);
            objectiveInfoPanel.paint(gl);
            if (objectiveBone != null) {
                final float scale = objectiveBone.getScaleX();
                float strWidth = font.stringWidth(msg) * scale;
                float strHeight = font.stringHeight() * scale;
                final float x = objectiveInfoPanel.getX() + timeBoneOffsetForHUD - strWidth / 2;
                final float y = objectiveInfoPanel.getY() - strHeight / 2;
                font.drawString(msg, gl, x, y, 255, 255, 255, scoreAlpha, scale);
            }
        }
    }


    /**
     * A call that arrives while blockDeallocation is set returns at once; the flag is cleared
     * again before returning.
     */
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;

        blockDeallocation = false;
    }


}
