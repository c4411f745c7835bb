/*
 * Plays a Spine objective animation as an overlay while the gameplay view keeps updating and
 * painting underneath. initScreen picks an animation prefix and display time from the current
 * level's objective. The prefix can be amount, customer or time, or the sentinel DONT_CARE when
 * the level hides this animation. The hashed names prefix_open, _idle, _pressed and _exit drive a
 * chain: open leads to a looping idle, pressed leads to exit, and exit returns to gameplay by
 * clearing ViewGameplay's screen. Exit also starts when the display timer expires, on the back
 * key, or on a tap in closeBox. enter verifies that the open animation exists in the skeleton and
 * otherwise returns at once.
 */
package com.taltavik.newgameproject.screens;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ScreenDecorationAnim extends Screen {
    private boolean musicPlayed;
    private boolean noAnimSet;

    /**
     * The constructor runs initScreen itself, so the skeleton, timers and animation ids exist
     * before enter is first called.
     */
    public ScreenDecorationAnim(int id, GameView gv) {
        super(id, gv);


        initScreen();
    }

    SpineSkeleton animation;
    SpineSkeleton characterAnim;

    CollisionSpine collisionSpine;
    Timer displayTimer;
    /**
     * The animation ids are hash codes of animation names from PlatformService.getHashCode.
     * animationStateComplete compares them to decide the next step.
     */
    int openAnim;
    int loopAnim;
    int exitAnim;

    int pressedAnim;

    public boolean showEveryTimeAnim;

    private Timer musicDelayTimer = new Timer(1.0f);

    /**
     * Holds a prefix and a duration, such as {"time","3"}. The sentinel "DONT_CARE" splits to a
     * one-element array, so data[1] is read only after the sentinel has been ruled out.
     */
    String[] data;

    Bone characterBone;

    @Override
    public void initScreen() {
        // Loads the overlay skeleton at scale 0.65 and centres it on screen.
        animation = new SpineSkeleton(this, new SkeletonResources("Images\\GUI\\decoAnimScreen\\", 0.65f));
        animation.skeleton.setPosition(GameManager.screenWidth * .5f, GameManager.screenHeight * .5f);
        // The info bone is where HUDManager paints the target panel in paintScreenGUI.
        info = animation.skeleton.findBone("info");

        // The skeleton is advanced twice before CollisionSpine is built from it.
        animation.updateFrame();
        animation.updateFrame();
        collisionSpine = new CollisionSpine(animation.skeleton);
        data = "DONT_CARE".split("-");

        // For example, a time objective gives data {"time","3"}, so openAnim becomes the hash of
        // "time_open" and displayTimer lasts 3.
        if (!LevelInfo.getCurrentLevel().isHideObjectiveAnim()) {
            Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();
            switch (objective) {
                case amount:
                    data = "amount-1.5".split("-");
                    break;
                case customer:
                    data = "customer-1.5".split("-");
                    break;
                case time:
                    data = "time-3".split("-");
                    break;
            }
            // The objective panel is anchored to this skeleton's info bone.
            HUDManager.setPanelTargetBone(info, true);
        } else {
            // With the animation hidden, the panel is anchored to HUDManager's own bone for the
            // objective: info for amount and customer, time for time.
            Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();
            switch (objective) {
                case amount:
                case customer:
                    HUDManager.setPanelTargetBone(HUDManager.info, true);
                    break;
                case time:
                    HUDManager.setPanelTargetBone(HUDManager.time, true);
                    break;
            }
        }

        // The prefix yields four hashed animation ids, and data[1] is parsed as the timer
        // duration.
        if (!data[0].equals("DONT_CARE")) {
            String s = data[0];
            openAnim = PlatformService.getHashCode(s + "_open");
            loopAnim = PlatformService.getHashCode(s + "_idle");
            pressedAnim = PlatformService.getHashCode(s + "_pressed");
            exitAnim = PlatformService.getHashCode(s + "_exit");
            displayTimer = new Timer(Float.parseFloat(data[1]));
        } else {
            noAnimSet = true;
        }

        characterBone = animation.skeleton.findBone("character");

        showEveryTimeAnim = false;

        animation.updateFrame();
        animation.updateFrame();
    }

    @Override
    public void updateScreen() {
        // Deactivating on expiry means the exit animation is started only once.
        if (displayTimer.update()) {
            displayTimer.deactivate();
            animation.setAnimation(exitAnim, false);
        }

        animation.updateFrame();
        collisionSpine.update();

        // Gameplay keeps running under the overlay.
        if (gameView instanceof ViewGameplay)
            ((ViewGameplay) gameView).updateGamePlay();
    }

    @Override
    public void paintScreen(PolygonSpriteBatch g) {
        if (gameView instanceof ViewGameplay)
            ((ViewGameplay) gameView).paintGamePlay(g);
    }

    @Override
    public void paintScreenGUI(PolygonSpriteBatch g) {
        // The black fill, at alpha 170, extends 20% beyond each screen edge.
        Bitmap.fillColor(g, -GameManager.screenWidth * .2f, -GameManager.screenHeight * .2f, GameManager.screenWidth * 1.4f, GameManager.screenHeight * 1.4f, 0, 0, 0, 170);
        SpineSkeleton.paint(g, animation.skeleton);

        if (characterAnim != null) {
            SpineSkeleton.paint(g, characterAnim.skeleton);
        }
        HUDManager.paintTargetInfo(g, info);
    }

    private Bone info;

    @Override
    public void enter() {
        // Recovers the open animation's name from its hash and searches the skeleton's animations
        // linearly for that name.
        if (!data[0].equals("DONT_CARE")) {
            String s = PlatformService.getString(openAnim);
            boolean animationExists = false;
            Array<Animation> animations = animation.skeleton.getData().getAnimations();
            for (int i = 0; i < animations.size; i++) {
                Animation a = animations.get(i);
                String n = a.getName();
                if (n.equals(s)) {
                    animationExists = true;
                    break;
                }
            }
            if (animationExists) {
                data[0].equals("thief");
                animation.setAnimation(openAnim, false);
                displayTimer.activate();
            } else {
                // A missing open animation shows a message box and returns straight to gameplay.
                PlatformService.showMessageBox("Animation Missing", "Animation "+PlatformService.getString(openAnim)+" is missing.");
                returnFromDecoScreen();
            }
        } else {
            returnFromDecoScreen();
        }

        animation.updateFrame();
        animation.updateFrame();
    }

    /**
     * Clears the overlay only when the owning view is ViewGameplay.
     */
    private void returnFromDecoScreen() {
        if (gameView instanceof ViewGameplay) {
            ViewGameplay.setScreen(null);
        }
    }

    @Override
    public void pointerPressed(int x, int y, int pointerId) {

    }

    @Override
    public void pointerReleased(int x, int y, int pointerId) {
        // closeBox exits at once. okBox plays the pressed animation only while the idle loop is
        // current, so taps during the open or exit animation are ignored.
        String s = collisionSpine.getCollidedBoundingBox(x, y);
        if (s.equals("closeBox")) {
            animation.setAnimation(exitAnim, false);
        } else if (s.equals("okBox")) {
            if (animation.currentAnimation == loopAnim) {
                animation.setAnimation(pressedAnim, false);
            }
        }
    }

    @Override
    public void pointerDragged(int x, int y, int pointerId) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void keyRepeated(int keyCode) {

    }

    @Override
    public void onBackKey() {
        animation.setAnimation(exitAnim, false);
    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void exit() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void deallocate() {

    }

    @Override
    public void animationStateComplete(int aniId) {
        // open moves to the looping idle and starts the music delay timer, exit returns to
        // gameplay, and pressed moves to exit.
        if (aniId == openAnim) {
            animation.setAnimation(loopAnim, true);
            musicDelayTimer.activate();
        } else if (aniId == exitAnim) {
            returnFromDecoScreen();
        } else if (aniId == pressedAnim) {
            animation.setAnimation(exitAnim, 1);
        }
    }

    @Override
    public void animationEvent(int trackIndex, float totalDuration, String eventName) {
        super.animationEvent(trackIndex, totalDuration, eventName);
        // An event on track 19 re-anchors the objective panel to HUDManager's own bone, passing
        // false this time.
        if (trackIndex == 19) {
            Level.Objective objective = LevelInfo.getCurrentLevel().getObjective();
            switch (objective) {
                case amount:
                case customer:
                    HUDManager.setPanelTargetBone(HUDManager.info, false);
                    break;
                case time:
                    HUDManager.setPanelTargetBone(HUDManager.time, false);
                    break;
            }
        }
    }

    @Override
    public void userInputReceived(String text) {

    }

    @Override
    public void handleSwipe(int i, int i1) {

    }

    @Override
    public void userSelectionReceived(int selectedValue, int requestId, String[] values) {
    }
}
