/*
 * Shows a dimmed full-screen overlay with a Spine panel that plays its enter, idle and exit
 * animations in a row on its own, then hands control back to the meta-loop view. Animation
 * completion callbacks drive that sequence through animationStateComplete. A Spine event with id
 * 100 starts a frame-by-frame sprite animation, drawn on the panel's star bone until it completes.
 * Music volume is halved in enter and restored in exit, with originalVolume carrying the value
 * between the two calls. Touch and key handlers do nothing, so the panel closes only when its exit
 * animation ends.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.FrameAnimation;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewMetaLoop;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.SpriteFrame;

import java.io.IOException;

public class ScreenMLAreaComplete extends Screen {

    private static final int ANIM_PANEL_ENTER = PlatformService.getHashCode("areaCompleted_enter");
    private static final int ANIM_PANEL_IDLE = PlatformService.getHashCode("areaCompleted_idle");
    private static final int ANIM_PANEL_EXIT = PlatformService.getHashCode("areaCompleted_exit");

    /**
     * Cast once from the constructor's view; the exit animation's completion calls back into it to
     * end this screen.
     */
    private ViewMetaLoop viewMetaLoop;
    private SpineSkeleton panelSpineSkeleton;
    /**
     * Looked up once by name; its world position, scale and rotation place the sprite animation
     * every frame.
     */
    private Bone starBone;
    /**
     * Holds the volume read in enter, or -1 when the music was not touched, so exit knows whether
     * to restore it.
     */
    private float originalVolume;
    private FrameAnimation frameAnimation;
    /**
     * Set by animation event 100 and cleared when frame animation state 0 finishes; it gates both
     * updating and drawing the sprite.
     */
    private boolean showSprite;

    public ScreenMLAreaComplete(GameView view) {
        super(424, view, "ScreenMetaLoopAreaComplete");

        viewMetaLoop = (ViewMetaLoop) view;

        SkeletonResources panelSkeletonResource = new SkeletonResources("Images/MetaLoop/areaCompleted_skeleton", 0.70f);
        panelSpineSkeleton = new SpineSkeleton(this, panelSkeletonResource);
        panelSpineSkeleton.updateFrame();

        starBone = panelSpineSkeleton.skeleton.findBone("star");

        frameAnimation = new FrameAnimation(null);
        try {
            // Adds the frames as state 0, the only state, which the event handler later selects
            // with setState(0, ...).
            frameAnimation.addState(SpriteFrame.extractSpriteFrames( "Images/Sprites/confetti/2"), 300);
            frameAnimation.setAnimationEventListener(this);
        } catch (IOException e) {
            // A load failure is only printed, and construction still completes.
            e.printStackTrace();
        }
    }

    @Override
    public void initScreen() {

    }

    @Override
    public void updateScreen() {
        // Recentres the panel every frame so it follows screen size changes; integer division puts
        // a 1081-pixel-wide screen's panel at x 540.
        panelSpineSkeleton.skeleton.setX(GameManager.screenWidth/2);
        panelSpineSkeleton.skeleton.setY(GameManager.screenHeight/2);
        panelSpineSkeleton.updateFrame();

        if(showSprite) {
            frameAnimation.updateFrame();
        }
    }

    @Override
    public void paintScreen(PolygonSpriteBatch ex) {

    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // Black at alpha 180, drawn 500 pixels beyond every edge: on a 1920-wide screen it spans x
        // from -500 to 2420, so the whole view is dimmed under the panel.
        Bitmap.fillColor(polygonSpriteBatch, -500,-500, GameManager.screenWidth + 1000, GameManager.screenHeight + 1000,0,0,0,180);
        SpineSkeleton.paint(polygonSpriteBatch, panelSpineSkeleton.skeleton);

        if(showSprite) {
            // The sprite is offset by half its size so it is centred on the star bone and rotates
            // about that centre; it takes the bone's scale, with the bone's rotation negated.
            Bitmap.drawSpriteRotateScale(polygonSpriteBatch,frameAnimation.spriteFrames[frameAnimation.currentState][frameAnimation.currentFrame],
                    starBone.getWorldX() - frameAnimation.getWidth()/2, starBone.getWorldY() - frameAnimation.getHeight()/2, frameAnimation.getWidth()/2,frameAnimation.getHeight()/2,starBone.getScaleX(), starBone.getScaleY(),-starBone.getWorldRotationX(),255,255,255,255);
        }
    }

    @Override
    public void pointerPressed(int i, int i1, int i2) {

    }

    @Override
    public void pointerDragged(int i, int i1, int i2) {

    }

    @Override
    public void pointerReleased(int i, int i1, int i2) {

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

    @Override
    public void enter() {
        // Non-looping, so its completion reaches animationStateComplete and starts the idle
        // animation.
        panelSpineSkeleton.setAnimation(ANIM_PANEL_ENTER, false);
        panelSpineSkeleton.updateFrame();
        panelSpineSkeleton.updateFrame();

        //DECREASE VOLUME
        originalVolume = -1;
        // Skipped when music is disabled or absent, which leaves originalVolume at -1 so exit
        // leaves the volume alone; otherwise a track whose original volume is 0.8 plays at 0.4
        // while this screen is shown.
        if(PlayerProfile.isMusicEnabled() && MusicManager.music != null){
            originalVolume = MusicManager.music.getOriginalVolume();
            MusicManager.setVolume(originalVolume/2f);
        }
    }

    @Override
    public void exit() {
        //INCREASE VOLUME
        if(originalVolume > -1) {
            // Restores the value read in enter, not whatever the volume is at this point.
            MusicManager.setVolume(originalVolume);
        }
    }

    @Override
    public void onBackKey() {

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
        if(stateId == 0) {
            // Only frameAnimation has a state numbered 0, so this branch ends the sprite.
            showSprite = false;
        }else if(stateId == ANIM_PANEL_ENTER) {
            // Idle is played without looping, so it also completes and leads to the exit
            // animation; the panel needs no input to close.
            panelSpineSkeleton.setAnimation(ANIM_PANEL_IDLE, false);

        }  else if(stateId == ANIM_PANEL_IDLE) {
            panelSpineSkeleton.setAnimation(ANIM_PANEL_EXIT, false);

        }  else if(stateId == ANIM_PANEL_EXIT) {
            // Runs the view's follow-up animation before clearing the screen, which ends this
            // overlay.
            viewMetaLoop.showFullAnim_areaComplete();
            viewMetaLoop.setScreen(null);
        }
    }

    @Override
    public void animationEvent(int eventId, float trackTime, String eventName) {
        //Show Sprite
        if(eventId == 100) {
            showSprite = true;
            // Restarts frame animation state 0 and advances it once straight away, before the next
            // updateScreen.
            frameAnimation.setState(0, true, 1);
            frameAnimation.updateFrame();
        }
    }

    @Override
    public void deallocate() {
        // Frees the skeleton and drops references; the null check lets a repeated call pass.
        viewMetaLoop = null;

        if(panelSpineSkeleton != null) {
            panelSpineSkeleton.deallocate();
        }
        panelSpineSkeleton = null;
        starBone = null;
    }
}
