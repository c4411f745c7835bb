/*
 * Shows a daily reward panel. enter() runs the award check, builds the panel skeleton centred on
 * screen and its collision boxes, and sets a label for the day to claim. update and paint draw
 * nothing until enter has run. deallocate frees only what enter built; the skeleton resources
 * loaded by loadAssest stay until _init clears them.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.menu.GuiScreenDailyReward;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.SpineSkeleton;

/**
 * The daily reward panel of the shooter menus: a skeleton panel with today's reward tile
 * (dailyRewards) and a claim button (the "claim" box of claimCollisionSpine). A tap on the claim
 * button gives the reward (DailyRewards) and leaves the screen. Nothing in this game builds it.
 */
public class GuiDailyRewardManager implements AnimationEventListener {
    /**
     * Shared by every instance and loaded at most once. enter builds the panel from whatever it
     * holds at that moment, so loadAssest has to run before enter.
     */
    private static SkeletonResources skeletonResources;
    public static GUIObject dailyRewards;
    public static CollisionSpine claimCollisionSpine;

    private SpineSkeleton panel;
    boolean blockDeallocation = false;

    public static void _init() {
        skeletonResources = null;
        dailyRewards = null;
        claimCollisionSpine = null;
    }

    public static void loadAssest() {
        if (skeletonResources == null)
            skeletonResources = new SkeletonResources("Images/GUI/dailyReward", 0.7f);
    }

    public void enter() {
        DailyRewards.checkForAward();
        panel = new SpineSkeleton(this, skeletonResources);
        panel.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        // Poses the skeleton at its new position before the collision boxes are built from it
        // below.
        panel.updateFrame();
        claimCollisionSpine = new CollisionSpine(panel.skeleton);
        int day = DailyRewards.getDayToClaim();
        dailyRewards = GUIObject.getStringGUIObject(day, "DAY " + day + ": " + DailyRewards.getRewardOfDay(day),
                GameManager.screenWidth / 2, GameManager.screenHeight / 2, 300, 80);
    }

    public void pointerpress(int x, int y) {
    }

    public void pointerRelease(int x, int y) {
        // The null check makes a release before enter, or after deallocate, do nothing. The box
        // name is matched ignoring case.
        if (claimCollisionSpine != null && claimCollisionSpine.getCollidedBoundingBox(x, y).equalsIgnoreCase("claim")) {
            DailyRewards.claim();
            GuiScreenDailyReward.exitScreen();
        }
    }

    public void update() {
        // The panel is null before enter and again after deallocate, so update and paint skip in
        // both cases.
        if (panel == null)
            return;
        panel.updateFrame();
        claimCollisionSpine.update();
    }

    public void paint(PolygonSpriteBatch spriteBatch) {
        if (panel == null)
            return;
        SpineSkeleton.paint(spriteBatch, panel.skeleton);
        dailyRewards.paint(spriteBatch);
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float eventValue, String eventString) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int fromAnimation, int toAnimation) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animation) {
    }

    /**
     * Frees the panel; the shared skeleton data stays for the next entry.
     */
    public void deallocate() {
        if (panel != null)
            panel.dispose();
        panel = null;
        if (claimCollisionSpine != null)
            claimCollisionSpine._deallocateClass();
        // The static fields are nulled here, so a later pointerRelease sees null and ignores the
        // tap.
        claimCollisionSpine = null;
        dailyRewards = null;
    }

    public void _deallocateClass() {
        // Stops re-entry: a nested _deallocateClass call made while deallocate runs returns at
        // once.
        if (blockDeallocation)
            return;
        blockDeallocation = true;
        deallocate();
        blockDeallocation = false;
    }
}
