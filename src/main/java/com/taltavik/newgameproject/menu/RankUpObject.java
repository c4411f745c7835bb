package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.Storage;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

/**
 * The rank-up animation of the shooter menus: a panel that comes in, waits on its claim button,
 * and on a tap grants the pending rank rewards and goes back to the main map screen. Nothing in
 * this game builds it.
 */
public class RankUpObject implements AnimationEventListener {
    public static final int PANEL_IN = PlatformService.getHashCode("panel_in");
    public static final int CLAIM_IDLE = PlatformService.getHashCode("claim_idle");
    public static final int CLAIM_PRESS = PlatformService.getHashCode("claim_press");

    /**
     * Shared by the static paint checks of ScreenRankUp; built by init.
     */
    public static SpineSkeleton rankUpSkeleton;

    public GUIGameView parentView;
    public CollisionSpine collisionSpine;
    boolean blockDeallocation = false;

    public static void _initStatic() {
        rankUpSkeleton = null;
    }

    public RankUpObject(GUIGameView view) {
        parentView = view;
    }

    public void init() {
        rankUpSkeleton = new SpineSkeleton(this, new SkeletonResources("Images/GUI/rankUp", 0.7f));
        collisionSpine = new CollisionSpine(rankUpSkeleton.skeleton);
        rankUpSkeleton.setAnimation(PANEL_IN, 1);
        rankUpSkeleton.updateFrame();
    }

    public void pointerPress(int x, int y) {
        if (rankUpSkeleton.currentAnimation == CLAIM_IDLE && !collisionSpine.getCollidedBoundingBox(x, y).equals("")) {
            rankUpSkeleton.setAnimation(CLAIM_PRESS, 1);
        }
    }

    public void pointerRelease(int x, int y) {
    }

    public void update() {
        // Centred on the screen every frame, like the other GUI panels.
        rankUpSkeleton.skeleton.setPosition(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
        rankUpSkeleton.updateFrame();
        if (collisionSpine != null)
            collisionSpine.update();
    }

    public void paintOnGUI(PolygonSpriteBatch batch) {
        SpineSkeleton.paint(batch, rankUpSkeleton.skeleton);
    }

    /**
     * The claim runs when the press animation ends: every pending rank is granted, then the view
     * goes back to its map screen.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animation) {
        if (animation == PANEL_IN) {
            rankUpSkeleton.setAnimation(CLAIM_IDLE, -1);
        } else if (animation == CLAIM_PRESS) {
            SoundManager.play(157, false);
            PlayerProfile.claimAllPendingRewardsAndUnlocks(Storage.readData("rankRewardsPending", ""));
            parentView.setMainGUIMapScreen();
        }
    }

    @Override
    public void animationEventOfSkeleton(int eventId, float eventValue, String eventString) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int fromAnimation, int toAnimation) {
    }

    public void deallocate() {
        if (rankUpSkeleton != null)
            rankUpSkeleton.dispose();
        rankUpSkeleton = null;
        if (collisionSpine != null)
            collisionSpine._deallocateClass();
        collisionSpine = null;
    }

    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;
        deallocate();
        parentView = null;
        blockDeallocation = false;
    }
}
