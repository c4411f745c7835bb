/*
 * Shows a dimmed overlay with a Spine panel for an area: the area's name is drawn at a bone and
 * the area's locked item attachment is shown. setArea must be called before enter and before any
 * painting, because both read the stored area info. The panel plays its enter animation, then
 * loops idle. A pointer release on the viewBox bounding box, or the back key, starts the press
 * animation. Press leads to exit, whose completion advances the view to the next area and clears
 * the screen, and the currentAnimation checks limit input to the idle phase.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.metaLoop.MetaLoopAreaInfo;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenMLNextAreaUnlock extends Screen {

    private static final int ANIM_PANEL_ENTER = PlatformService.getHashCode("areaUnlock_enter");
    private static final int ANIM_PANEL_IDLE = PlatformService.getHashCode("areaUnlock_idle");
    private static final int ANIM_PANEL_EXIT = PlatformService.getHashCode("areaUnlock_exit");
    private static final int ANIM_PANEL_PRESS = PlatformService.getHashCode("areaUnlock_viewPress");

    private ViewMetaLoop viewMetaLoop;
    private SpineSkeleton panelSpineSkeleton;
    /**
     * Built on the same skeleton and updated after it each frame, so hit tests use the current
     * bone positions.
     */
    private CollisionSpine panelCollisionSpine;
    /**
     * Bone whose world position and x scale place and size the area's display name.
     */
    private Bone areaName;
    private MetaLoopAreaInfo areInfo;

    public ScreenMLNextAreaUnlock(GameView view) {
        super(426, view, "ScreenMetaLoopNextAreaUnlock");

        viewMetaLoop = (ViewMetaLoop) view;

        SkeletonResources panelSkeletonResource = new SkeletonResources("Images/MetaLoop/areaUnlock_skeleton", 0.50f);
        panelSpineSkeleton = new SpineSkeleton(this, panelSkeletonResource);

        panelCollisionSpine = new CollisionSpine(panelSpineSkeleton.skeleton);

        areaName = panelSpineSkeleton.skeleton.findBone("areaName");
    }

    @Override
    public void initScreen() {

    }

    @Override
    public void updateScreen() {
        panelSpineSkeleton.skeleton.setX(GameManager.screenWidth/2);
        panelSpineSkeleton.skeleton.setY(GameManager.screenHeight/2);
        panelSpineSkeleton.updateFrame();
        // Runs after the skeleton update so the bounding boxes match this frame's pose.
        panelCollisionSpine.update();
    }

    @Override
    public void paintScreen(PolygonSpriteBatch ex) {

    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.fillColor(polygonSpriteBatch, -500,-500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000,0,0,0,180);
        SpineSkeleton.paint(polygonSpriteBatch, panelSpineSkeleton.skeleton);
        panelCollisionSpine.paint(polygonSpriteBatch, Point.Zero);

        // Text is centred on the areaName bone and scaled by its x scale alone, so a bone scaled
        // 0.5 wide and 1 tall draws the name at half size.
        Game.newAreaFont.drawStringCentered(polygonSpriteBatch, areInfo.displayName, areaName.getWorldX(), areaName.getWorldY(), areaName.getScaleX());
    }

    @Override
    public void pointerPressed(int i, int i1, int i2) {

    }

    @Override
    public void pointerDragged(int i, int i1, int i2) {

    }

    @Override
    public void pointerReleased(int pointerID, int x, int y) {
        // Hit test uses the released coordinates; a release anywhere else, or outside the idle
        // phase, is ignored.
        String ans = panelCollisionSpine.getCollidedBoundingBox(x, y);
        // Checking for idle keeps repeated taps during enter, press or exit from restarting the
        // press animation.
        if(ans.equals("viewBox") && panelSpineSkeleton.currentAnimation == ANIM_PANEL_IDLE) {
            panelSpineSkeleton.setAnimation(ANIM_PANEL_PRESS, false);
        }
    }

    @Override
    public void handleSwipe(int i, int i1) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    /**
     * Stores the area to show; it must come before enter, which reads the area's attachment name.
     */
    public void setArea(MetaLoopAreaInfo areInfo) {
        this.areInfo = areInfo;
    }

    @Override
    public void enter() {
        panelSpineSkeleton.setAnimation(ANIM_PANEL_ENTER, false);
        // Selects the area's attachment name with a _lock suffix in the item slot, so an
        // attachment value of cave gives cave_lock.
        panelSpineSkeleton.skeleton.setAttachment("item", areInfo.attachment + "_lock");
    }

    @Override
    public void exit() {

    }

    @Override
    public void onBackKey() {
        if(panelSpineSkeleton != null) {
            // Back acts like tapping viewBox: only the idle phase reacts.
            if(panelSpineSkeleton.currentAnimation == ANIM_PANEL_IDLE) {
                panelSpineSkeleton.setAnimation(ANIM_PANEL_PRESS, false);
            }
        }
    }

    @Override
    public void keyPressed(int i) {

    }

    @Override
    public void keyReleased(int i) {

    }

    @Override
    public void keyRepeated(int i) {

    }

    @Override
    public void userSelectionReceived(int i, int i1, String[] strings) {

    }

    @Override
    public void userInputReceived(String s) {

    }

    @Override
    public void animationStateComplete(int stateId) {
        if(stateId == ANIM_PANEL_PRESS) {
            panelSpineSkeleton.setAnimation(ANIM_PANEL_EXIT, false);

        } else  if(stateId == ANIM_PANEL_ENTER) {
            // Idle loops, so the panel waits here until the player presses.
            panelSpineSkeleton.setAnimation(ANIM_PANEL_IDLE, true);

        }  else if(stateId == ANIM_PANEL_EXIT) {
            // Advances the view's area before clearing the screen, which ends this overlay.
            viewMetaLoop.setNextArea();
            viewMetaLoop.setScreen(null);
        }
    }

    @Override
    public void animationEvent(int eventId, float trackTime, String eventName) {

    }

    @Override
    public void deallocate() {
        // Frees the skeleton and drops every reference, including the area stored by setArea.
        viewMetaLoop = null;

        if(panelSpineSkeleton != null) {
            panelSpineSkeleton.deallocate();
        }
        panelSpineSkeleton = null;
        panelCollisionSpine = null;
        areaName = null;
        areInfo = null;
    }
}
