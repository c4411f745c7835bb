/*
 * Manages one slot of a cafe food container. It holds at most one food order and counts quick taps
 * while the slot is active. While the slot is locked, it drives two Spine skeletons: a pop-up
 * panel naming the level needed to unlock it, and a lock or price panel. update places both
 * skeletons on bones of the container skeleton, and paint, painntCostAndTimers and paintLock draw
 * them. onTap either counts taps, opens the panel, or spends coins and calls container.upgrade.
 * Whether a locked slot can be bought depends on the container's upgradeLevel, the current game
 * level and this slot's own upgrade index.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ContainerSlot extends GameObject implements AnimationEventListener {

    /**
     * Animation ids are hashed names; they are compared with currentAnimation and with the ids
     * passed to animationStateCompleteOfSkeleton.
     */
    private static int PANEL_IDLE = PlatformService.getHashCode("panelIdle");
    private static int PANEL_EXIT = PlatformService.getHashCode("panelExit");
    private static int PANEL_ENTRY = PlatformService.getHashCode("panelEntry");
    private static int PRICE_DEDUCT = PlatformService.getHashCode("priceDeduct");
    private static int LOCK_IDLE = PlatformService.getHashCode("lockIdle");

    private CafeFoodContainer container;
    public boolean isActive;
    public Bone bone,  readyBone;
    public CafeFoodOrder occupyingFood;
    /**
     * noOfTaps rises on each tap of an active slot, and update resets it to zero when this timer
     * fires, so only taps close together accumulate.
     */
    public Timer tapTimer = new Timer(0.5f);
    public int noOfTaps;
    public boolean instantAutoFillDone,  eligibleForNextUpgrade;
    public Slot slotDraw;
    public Bone timerBone;
    /**
     * Both skeletons use the same Spine resource: this one is the level pop-up panel, and the next
     * is the lock and price panel whose collision shape is hit-tested for purchases.
     */
    private SpineSkeleton containerUpgradeSpine = new SpineSkeleton(this, BitmapCacher.containerUpgradeSpine);
    private SpineSkeleton lockUpgradeSpine = new SpineSkeleton(this, BitmapCacher.containerUpgradeSpine);
    public boolean showUpgradePanel;
    private int slotNumber,  upgradeLevelForThisSLot;
    /**
     * Set only by painntCostAndTimers on each call, so isClickedOnCoinPanel answers for the most
     * recently painted frame.
     */
    private boolean isShowingCoinPanel;
    private CollisionSpine lockCollision;
    private Bone coinBone;
    private Bone coinBone2;
    private Bone levelTagBone;
    private Bone lockBone;

    /**
     * Bones are looked up by name with slotNumber appended, e.g. slot 2 uses levelTag2 and lock2.
     * A missing levelTag bone turns off all lock and price drawing for this slot.
     */
    public ContainerSlot(CafeFoodContainer container, int slotNumber) {
        super(-1);
        lockUpgradeSpine.setAnimation(LOCK_IDLE, true);
        lockCollision = new CollisionSpine(lockUpgradeSpine.skeleton);
        coinBone = containerUpgradeSpine.skeleton.findBone("coinBone");
        coinBone2 = lockUpgradeSpine.skeleton.findBone("coinBone");
        levelTagBone = container.animation.skeletonAnimation.skeleton.findBone("levelTag" + slotNumber);
        lockBone = container.animation.skeletonAnimation.skeleton.findBone("lock" + slotNumber);
        this.container = container;
        this.slotNumber = slotNumber;
    }

    public boolean isOccupied() {
        return occupyingFood != null;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        // The food is drawn before the forceAnimation check, so it stays visible while the panel
        // is suppressed.
        if (occupyingFood != null)
            occupyingFood.paintFood(polygonSpriteBatch, point);

        if (container.forceAnimation)
            return;

        if (showUpgradePanel) {
            SpineSkeleton.paint(polygonSpriteBatch, containerUpgradeSpine.skeleton, point);
            if(containerUpgradeSpine.currentAnimation == PANEL_IDLE){
                // Shows the unlock level of this slot's own upgrade index, centred on coinBone;
                // the bone's scaleX scales both offsets and the font.
                String info = "Level "+container.containerInfo.levelToUnlockAt[upgradeLevelForThisSLot];
                GameFont gameFont = Game.goldenNumberFont;
                float scaleX = coinBone.getScaleX();
                gameFont.drawString(polygonSpriteBatch, info, coinBone.getWorldX() - gameFont.stringWidth(info) / 2.0f * scaleX  - point.x, coinBone.getWorldY() - gameFont.stringHeight() / 2.0f * scaleX  - point.y, scaleX);
            }
        }
    }
    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {

        if (bone != null) {
            position.set(bone.getWorldX(), bone.getWorldY());
        }

        if (tapTimer.update()) {
            noOfTaps = 0;
            tapTimer.deactivate();
        }

        if (showUpgradePanel) {
            // During entry, idle and exit the panel follows the level tag bone, or the slot bone
            // if there is none; any other animation follows the slot bone.
            if (containerUpgradeSpine.currentAnimation == PANEL_ENTRY || containerUpgradeSpine.currentAnimation == PANEL_EXIT || containerUpgradeSpine.currentAnimation == PANEL_IDLE) {
                if (levelTagBone != null) {
                    containerUpgradeSpine.skeleton.setX(levelTagBone.getWorldX());
                    containerUpgradeSpine.skeleton.setY(levelTagBone.getWorldY());
                } else {
                    containerUpgradeSpine.skeleton.setX(bone.getWorldX());
                    containerUpgradeSpine.skeleton.setY(bone.getWorldY());
                }
            } else {
                containerUpgradeSpine.skeleton.setX(bone.getWorldX());
                containerUpgradeSpine.skeleton.setY(bone.getWorldY());
            }

            containerUpgradeSpine.updateFrame();
        }
        if (levelTagBone != null) {
            // Once the slot can be bought, the lock skeleton switches to the looping PANEL_IDLE
            // animation at the level tag; otherwise it sits on the lock bone.
            if (hasPassedLevelRequirementForUpgrade() && isNextInLineForUpgrade()) {
                if (lockUpgradeSpine.currentAnimation != PANEL_IDLE) {
                    lockUpgradeSpine.setAnimation(PANEL_IDLE, true);
                }
                lockUpgradeSpine.skeleton.getRootBone().setScale(1);
                lockUpgradeSpine.skeleton.setX(levelTagBone.getWorldX());
                lockUpgradeSpine.skeleton.setY(levelTagBone.getWorldY());
            } else {
                lockUpgradeSpine.skeleton.getRootBone().setScale(1);
                lockUpgradeSpine.skeleton.setX(lockBone.getWorldX());
                lockUpgradeSpine.skeleton.setY(lockBone.getWorldY());
            }
            lockUpgradeSpine.updateFrame();
            // The collision shape is updated after the frame so that hit tests match the drawn
            // pose.
            lockCollision.update();
        }

    }
    /**
     * Draws the price panel only in the locked state where paintLock draws nothing, so each locked
     * slot shows exactly one of the two. The price index equals container.upgradeLevel + 1 here,
     * so it shows the same amount as getPrice.
     */
    public void painntCostAndTimers(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        isShowingCoinPanel = false;
        if (!isActive && levelTagBone != null && hasPassedLevelRequirementForUpgrade() && isNextInLineForUpgrade()) {
            SpineSkeleton.paint(polygonSpriteBatch, lockUpgradeSpine.skeleton, point);

            String coins =  "`"+container.containerInfo.price[upgradeLevelForThisSLot];
            GameFont gameFont = Game.goldenNumberFont;
            float scaleX = coinBone2.getScaleX();
            gameFont.drawString(polygonSpriteBatch, coins, coinBone2.getWorldX() - gameFont.stringWidth(coins) / 2.0f * scaleX  - point.x, coinBone2.getWorldY() - gameFont.stringHeight() / 2.0f * scaleX  - point.y, scaleX);

            isShowingCoinPanel = true;

            lockCollision.paint(polygonSpriteBatch, point);
        }
        if (occupyingFood != null)
            occupyingFood.paintTimer(polygonSpriteBatch, point);
    }

    public void paintLock(PolygonSpriteBatch polygonSpriteBatch, Point point) {

        if (!isActive && levelTagBone != null && (!hasPassedLevelRequirementForUpgrade() || !isNextInLineForUpgrade())) {
            SpineSkeleton.paint(polygonSpriteBatch, lockUpgradeSpine.skeleton, point);

        }
    }
    /**
     * True only if the last painntCostAndTimers call drew the panel and the point lies inside the
     * lock collision shape.
     */
    public boolean isClickedOnCoinPanel(float x, float y) {
        if (isShowingCoinPanel() && lockCollision != null)
            if (lockCollision.isCollisionWithPoint(x, y))
                return true;
        return false;
    }

    public boolean isShowingCoinPanel() {
        return isShowingCoinPanel;
    }

    @Override
    public void initialize() {

    }

    /**
     * Detaches skeleton children from the draw slot and makes the food unclickable before dropping
     * the reference, leaving the slot empty for isOccupied.
     */
    public void freeSlot() {
        noOfTaps = 0;
        if (slotDraw != null)
            SpineSkeleton.removeAllChildEntity(slotDraw);

        if (container != null && occupyingFood != null)
            occupyingFood.setClickable(false, container);

        occupyingFood = null;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    /**
     * Checks the container's next upgrade, not this slot's; callers pair it with
     * isNextInLineForUpgrade. Example: with levelToUnlockAt {1,4,8}, upgradeLevel 0 and current
     * level ID 3, the test 3 + 1 >= 4 gives true. With upgradeLevel 2, the check 3 >= length 3
     * gives false, because no upgrades remain.
     */
    public boolean hasPassedLevelRequirementForUpgrade() {
        ContainerInfo containerInfo = container.containerInfo;
        if (container.upgradeLevel + 1 >= containerInfo.levelToUnlockAt.length)
            return false;
        if ((float) (LevelInfo.getCurrentLevel().getID() + 1) >= containerInfo.levelToUnlockAt[container.upgradeLevel + 1]) {
            return true;
        } else
            return false;
    }

    public boolean doesPlayerHaveEnoughCoins() {
        if ((float) ScoreManager.getTotalCoins() >= getPrice())
            return true;

        return false;
    }

    public boolean isNextInLineForUpgrade() {
        if (container.upgradeLevel + 1 == upgradeLevelForThisSLot)
            return true;
        return false;
    }

    /**
     * Indexes price by the next upgrade; onTap reaches this only after
     * hasPassedLevelRequirementForUpgrade has confirmed that index exists.
     */
    public int getPrice() {
        return container.containerInfo.price[container.upgradeLevel + 1];
    }

    public void onTap() {
        // A locked slot either shows its unlock panel or tries to buy the next upgrade
        if (!isActive) {
            if (!hasPassedLevelRequirementForUpgrade()) {
                containerUpgradeSpine.setAnimation(PANEL_ENTRY, false);
                showUpgradePanel = true;
                return;
            } else {
                if (isNextInLineForUpgrade()) {
                    // With a dynamic shop, a shortage opens the platform dialogue, spends nothing,
                    // and then reaches the return after this block.
                    if(Game.hasDynamicShopScreen && !doesPlayerHaveEnoughCoins())
                    {
                        PlatformService.showInsufficientDialogue("containerSlot");
                    }
                    else if (!doesPlayerHaveEnoughCoins()) {
                        // Without a dynamic shop, a shortage plays a sound and shows the
                        // not-enough-money effect at the camera centre, labelled with the price.
                        SoundManager.play(152,false);
                        VFX vfx = VFX.createVFX(VFX.NOT_ENOUGH_MONEY, CameraController.getCameraCenterX(), CameraController.getCameraCenterY(), false, 1, null);
                        if (vfx != null) {
                            vfx.baseDrawOrder = 100;
                            vfx.drawOrder = 100;
                            vfx.setCoinBoneText(getPrice() + "");
                        }
                        return;
                    }else {
                    	SoundManager.play(153,false);
                        // Coins are deducted before container.upgrade, and the unlock effect then
                        // plays on the slot bone.
                        ScoreManager.reduceTotalCoins(getPrice(),"containerSlot",LevelInfo.getCurrentLevel().getDisplayName());
                        container.upgrade();
                        VFX vfx = VFX.createVFX(VFX.UNLOCK, bone, false, 1, null);
                        if (vfx != null) {
                            vfx.baseDrawOrder = 100;
                            vfx.drawOrder = 100;
                        }
                    }
                } else
                    return;
            }
            return;
        }
        // Only active slots count taps, and the timer is activated so that the count later resets.
        noOfTaps++;
        tapTimer.activate();
    }

    public boolean containsFood(String s) {
        // Compares String contents. Callers must ensure the slot is occupied, as
        // the list overload does.
        return s == occupyingFood.foodInfo.name || (s != null && s.equals(occupyingFood.foodInfo.name));
    }

    /**
     * Returns false for an empty slot, so the single-name overload is only reached with an
     * occupying food.
     */
    public boolean containsFood(ArrayList<String> foodNames) {
        if (!isOccupied())
            return false;
        for (int i = 0; i < foodNames.size(); i++) {
            if (containsFood(foodNames.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationId) {
        // The panel plays entry, then idle, then exit, each started without looping, so each
        // completion advances the sequence and the exit hides it; onTap restarts the sequence from
        // entry.
        if (animationId == PANEL_IDLE) {
            containerUpgradeSpine.setAnimation(PANEL_EXIT, false);
        } else if (animationId == PANEL_ENTRY) {
            containerUpgradeSpine.setAnimation(PANEL_IDLE, false);
        } else if (animationId == PANEL_EXIT) {
            showUpgradePanel = false;
        }
    }

    @Override
    public void animationStateComplete(int animationId) {

    }

    @Override
    public void animationEventOfSkeleton(int animationId, float size, String infoText) {

    }

    @Override
    public void animationEvent(int animationId, float size, String infoText) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animationIdInterrupted) {

    }

    public void findUpgradeLevel(ContainerInfo containerInfo) {
        upgradeLevelForThisSLot = getUpgradeLevelForThisSLot(containerInfo);
    }

    /**
     * Returns the first level whose comma-separated bone list names this slot's bone, so bone must
     * be set before findUpgradeLevel. Example: bones {"a", "b,c"} with bone "c" gives 1; a name
     * found nowhere gives 0.
     */
    private int getUpgradeLevelForThisSLot(ContainerInfo containerInfo) {
        for (int i = 0; i < containerInfo.noOfLevels; i++) {
            String[] splitBones = containerInfo.bones[i].split(",");
            for (int j = 0; j < splitBones.length; j++) {
                if (splitBones[j].equals(bone.getData().getName())) {
                    return i;
                }
            }
        }
        return 0;
    }

    public CafeFoodContainer getContainer() {
        return container;
    }
}
