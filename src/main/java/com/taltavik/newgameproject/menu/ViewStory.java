/*
 * Plays a story cut-scene as a full game view: a Spine skeleton steps through a fixed list of
 * animations chosen from the story file path, while Skip and Next buttons appear only when the
 * animation fires events. Next advances to the following animation or, after the last one, ends
 * the story. Skip ends it at once, and ending changes to one of two views depending on whether the
 * current level is the episode's last. A ButtonSelector lets keys move between the two buttons and
 * trigger them through the same release handler as touches.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.Deallocator;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.MusicManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.SpineSkeleton;

public class ViewStory extends GameView implements AnimationEventListener {
    static boolean isBackFromPrologue = false;
    static int currentStory = 0;
    int sequenceIndex = 0;
    boolean blockDeallocation = false;
    DictionaryKeyValue<String, Sound> sounds;
    /**
     * Hashed animation names played in order; sequenceIndex points at the one now playing.
     */
    int animationSequence[];
    SpineSkeleton animation;
    SkeletonResources skeletonResources;
    public static final int NO_STORY = 0;
    public static final int FIRST_STORY = 1;
    public static final int SECOND_STORY = 2;
    public static final int THIRD_STORY = 3;
    /**
     * Also used as the GUI object IDs of the two buttons.
     */
    public static final int NEXT = 1;
    public static final int SKIP = 0;
    Bitmap skipBitmap;
    Bitmap nextBitmap;
    GUIObject skip;
    GUIObject next;
    private ButtonSelector buttonSelector;

    public static boolean showEndStory;

    private ViewStory(int storyNumber, String storyFile) {
        Bitmap.backToMenuResetPackingMode();
        ID = 506;
        MusicManager.unloadMusic();
        loadStorySkeleton(storyFile);
        animation = new SpineSkeleton(this, skeletonResources);
        // Starts the first animation of the sequence; both buttons stay hidden until animation
        // events show them.
        animation.setAnimation(animationSequence[0], 1);
        animation.updateFrame();
        animation.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);

        skipBitmap = new Bitmap("Images/GUI/story/skip.png");
        nextBitmap = new Bitmap("Images/GUI/story/next.png");
        skip = GUIObject.getSimpleBitmapGUIObject(SKIP, (int) (GameManager.screenWidth * 0.1f), (int) (GameManager.screenHeight * 0.9f), skipBitmap);
        next = GUIObject.getSimpleBitmapGUIObject(NEXT, (int) (GameManager.screenWidth * 0.9f), (int) (GameManager.screenHeight * 0.9f), nextBitmap);
        next.visible = false;
        skip.visible = false;

        SoundManager.loadGuiSounds();

        // Both buttons are registered so key navigation can reach them.
        buttonSelector = new ButtonSelector();
        buttonSelector.addButton(skip);
        buttonSelector.addButton(next);

    }
    /**
     * Skips any story: resets currentStory and goes straight to gameplay.
     */
    public static GameView getViewFromSelectedLevel() {
        currentStory = NO_STORY;
        return new ViewGameplay();
    }

    public static GameView startStory1() {
        // The path contains "start", so loadStorySkeleton gives this story its two-animation
        // sequence.
        return new ViewStory(NO_STORY, "Images/GUI/story/start");
    }

    @Override
    public void _deallocateClass() {

        // Guards against re-entry while disposing; it is cleared at the end, so a later call runs
        // again.
        if (blockDeallocation) return;
        blockDeallocation = true;

        if (animation != null) animation.dispose();
        animation = null;
        animationSequence = null;
        if (skeletonResources != null) skeletonResources.dispose();
        skeletonResources = null;

        if (skipBitmap != null) skipBitmap.dispose();
        skipBitmap = null;
        if (nextBitmap != null) nextBitmap.dispose();
        nextBitmap = null;

        if (skip != null) skip._deallocateClass();
        skip = null;
        if (next != null) next._deallocateClass();
        next = null;

        // Each non-null sound is unloaded before the map is cleared.
        if (sounds != null) {
            Iterator iterator = sounds.getIterator();
            while (iterator.moveNext()) {
                if (((DictionaryKeyValue) sounds).get(iterator.currentElement()) != null)
                    ((Sound) ((DictionaryKeyValue) sounds).get(iterator.currentElement())).unload();
            }
            sounds.clear();
        }
        sounds = null;

        blockDeallocation = false;

    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, float a) {
    }

    @Override
    public void paintGUI(PolygonSpriteBatch spriteBatch) {
        SpineSkeleton.paint(spriteBatch, animation.skeleton);
        next.paint(spriteBatch);
        skip.paint(spriteBatch);
        buttonSelector.paint(spriteBatch);

    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void resume() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void pointerPressed(int p, int x, int y) {

    }

    @Override
    public void pointerDragged(int p, int x, int y) {

    }

    @Override
    public void keyPressed(int keyCode, int code) {
        if (buttonSelector != null) {
            buttonSelector.keyPressed(keyCode);
            // Key code 118 acts on the selected button by passing its screen position as the
            // pointer position; pointerPressed does nothing here, so the action runs when
            // keyReleased forwards to pointerReleased.
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerPressed(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
                }
            }
        }
    }

    @Override
    public void keyReleased(int keyCode, int code) {
        if (buttonSelector != null) {
            buttonSelector.keyReleased(keyCode);
            if (keyCode == 118) {
                if (buttonSelector.getSelectedButton() != null) {
                    pointerReleased(0, (int) buttonSelector.getSelectedButton().getScreenPosX(), (int) buttonSelector.getSelectedButton().getScreenPosY());
                }
            }
        }
    }

    @Override
    public void keyRepeated(int keyCode, int code) {

    }
    @Override
    public void handleSwipe(int swipeID, int direction) {
    }

    @Override
    public void pointerReleased(int index, int x, int y) {
        // Next is tested before Skip. Example with the two-animation "start" sequence: the first
        // Next moves sequenceIndex from 0 to 1, and the second finds 1 >= 1 and ends the story.
        if (next.containsPoint(x, y)) {
            Game.playClickSound();
            if (sequenceIndex >= animationSequence.length - 1) {
                onStoryComplete();
            } else {
                // Next is hidden and focus moves to Skip until the new animation fires the event
                // that shows Next again.
                next.visible = false;
                animation.setAnimation(animationSequence[++sequenceIndex], 1);
                buttonSelector.forceSetSelectableButton(skip);
            }
        } else if (skip.containsPoint(x, y)) {
            Game.playClickSound();
            onStoryComplete();
        }
    }


    public void loadStorySkeleton(String storyFile) {

        skeletonResources = new SkeletonResources(storyFile, 0.666f);
        // The checks are independent, so a path containing more than one keyword ends up with the
        // last matching sequence; "mid" and "end" play a single animation.
        if (storyFile.contains("start")) {
            animationSequence = new int[]{PlatformService.getHashCode("seen_ABC"), PlatformService.getHashCode("seen_DE")};
        }
        if (storyFile.contains("mid")) {

            animationSequence = new int[]{PlatformService.getHashCode("seen_ABC")};
        }
        if (storyFile.contains("end")) {
            animationSequence = new int[]{PlatformService.getHashCode("seen_ABC")};
        }

    }

    private void onStoryComplete() {
        // Changes to view 502 after the last level of the episode and to view 500 otherwise.
        int currentLevelId = LevelInfo.getCurrentLevel().getID();
        LevelInfo.getCurrentLevel().isLevelCompleted();
        if (currentLevelId == LevelInfo.lastLevelOfEpisode) {
            Game.changeView(502);
        } else {
            Game.changeView(500);
        }
    }

    @Override
    public void animationEventOfSkeleton(int index, float trackTime, String eventName) {
        // Event index 19 reveals Next and selects it; index 2 reveals Skip.
        if (index == 19) {
            next.visible = true;
            buttonSelector.forceSetSelectableButton(next);
        } else if (index == 2) {
            skip.visible = true;
            buttonSelector.forceSetSelectableButton(skip);
        }
    }
    @Override
    public void animationStateCompleteOfSkeleton(int skeletonHashCode) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int skeletonHashCode, int trackEntryTrackIndex) {
    }

    @Override
    public void update() {
        buttonSelector.update();
        animation.updateFrame();
        // Keeps focus off a hidden Next, e.g. just after pointerReleased advanced the sequence.
        if (buttonSelector.getSelectedButton() == next && !next.visible)
            buttonSelector.forceSetSelectableButton(skip);
    }

    @Override
    public void onBackKey() {
    }

    @Override
    public void userSelectionReceived(int index, int id, String[] options) {
    }
    @Override
    public void userInputReceived(int id, String input) {
    }
    @Override
    public void deallocate() {
        // Sounds are stopped first because _deallocateClass disposes and nulls animation; statics
        // and the remaining fields are released after that.
        animation.stopAllSounds();
        _deallocateClass();
        DeallocateStatic._deallocateAllStatics();
        Deallocator.disposeFields(this, null, false);
    }

    public static void _deallocateStatic() {
    }

    @Override
    public void adDownloadCompleted(String adType) {

    }

    @Override
    public void adDownloadFailed(String adType) {

    }
}
