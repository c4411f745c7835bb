/*
 * Pooled floating text that plays a combo animation showing the combo count, a coin amount and a
 * letter-tiered style, together with a matching additive effect. generate takes an instance from a
 * pool of fifteen built by initPool. playComboAnimation picks the tier and swaps attachments, and
 * update advances the skeleton each tick. When the combo track completes, the object flags itself
 * for removal and returns to the blank loop, and onDestroy hands it back to the pool. Painting
 * goes through the map's above-GUI draw list before the skeleton is drawn.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.ObjectPool;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class ComboText extends GameObject {

    /**
     * Hashed animation names; COMBO is also compared against the track index in
     * animationStateComplete.
     */
    public static int COMBO = PlatformService.getHashCode("combo");
    public static int BLANK = PlatformService.getHashCode("blank");
    private static ObjectPool pool;
    private String letter;
    private int vfx;
    /**
     * Never changed in this class; together with the inherited ignoreGUIListFlagAfterAdding it
     * drives the two-pass paint.
     */
    private boolean shouldAddToAboveGUIDrawList = true;
    private Slot coinsNumberSlot;
    private Slot comboNumberSlot;
    private Slot comboPlusSlot;
    private Slot comboText;
    private Bone vfxBone;

    public ComboText() {
        super(378);
        animation = new SkeletonAnimation(this, BitmapCacher.cookingCombo);
        // Slots and the vfx bone are looked up once by name, so each combo only swaps attachments
        // instead of searching the skeleton again.
        coinsNumberSlot = animation.skeletonAnimation.skeleton.findSlot("coin");
        comboNumberSlot = animation.skeletonAnimation.skeleton.findSlot("comboNumber");
        comboPlusSlot = animation.skeletonAnimation.skeleton.findSlot("comboPlus");
        comboText = animation.skeletonAnimation.skeleton.findSlot("combo");
        vfxBone = animation.skeletonAnimation.skeleton.findBone("vfx");

        // Starts on the blank looping state until a combo is played.
        animation.setState(BLANK, true, -1);
    }

    /**
     * Maps a combo count of 2 to 9 onto letters A to H, which become the attachment name prefix;
     * counts 5 to 9 reuse the COMBO_C effect. Any other count leaves letter and vfx as the
     * previous call set them.
     */
    private void setLetter(int comboCounter) {
        switch (comboCounter) {

            case 2:
                letter = "A";
                vfx = AdditiveVFX.COMBO_A;

                break;
            case 3:
                letter = "B";
                vfx = AdditiveVFX.COMBO_B;

                break;
            case 4:
                letter = "C";
                vfx = AdditiveVFX.COMBO_C;

                break;
            case 5:
                letter = "D";
                vfx = AdditiveVFX.COMBO_C;

                break;
            case 6:
                letter = "E";
                vfx = AdditiveVFX.COMBO_C;

                break;
            case 7:
                letter = "F";
                vfx = AdditiveVFX.COMBO_C;

                break;
            case 8:
                letter = "G";
                vfx = AdditiveVFX.COMBO_C;

                break;
            case 9:
                letter = "H";
                vfx = AdditiveVFX.COMBO_C;

                break;
        }

    }

    public void playComboAnimation(int time, int moneyPerCombo) {
        animation.setState(COMBO, false, 1);

        setLetter(time);

        // Attachment names join a prefix and a value: for time 3 and moneyPerCombo 20 they are
        // A2/20 for the coin slot, then B1/3, B1/plus and B1/combo.
        animation.skeletonAnimation.skeleton.setAttachment(coinsNumberSlot.getData().getName(), "A2/" + moneyPerCombo);
        animation.skeletonAnimation.skeleton.setAttachment(comboNumberSlot.getData().getName(), letter + "1/" + time);
        animation.skeletonAnimation.skeleton.setAttachment(comboPlusSlot.getData().getName(), letter + "1/" + "plus");
        animation.skeletonAnimation.skeleton.setAttachment(comboText.getData().getName(), letter + "1/" + "combo");


        // Advances the skeleton twice right away, before the effect is anchored to vfxBone.
        animation.updateFrame();
        animation.updateFrame();

        AdditiveVFX comboEffect = AdditiveVFX.createAdditiveVFX(vfx, 1, false, this, true, vfxBone);
        // The factory may return null, so scale and manager index are set only on a created
        // effect.
        if (comboEffect != null) {
            comboEffect.setScale(0.5f);
            comboEffect.VFXManagerIndex = 1;
        }

    }


    @Override
    public void initialize() {
        setRemove(false);
    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void update() {
        animation.updateFrame();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point cameraOffset) {
        // While the quick shop is open nothing is drawn or queued.
        if (QuickShop.isOpen()) {
            return;
        }
        // The first call queues this object on the above-GUI list and sets the flag without
        // drawing; the next call clears the flag and draws, so successive calls alternate between
        // queueing and drawing.
        if (shouldAddToAboveGUIDrawList && !ignoreGUIListFlagAfterAdding) {
            PolygonMap.getInstance().addToEntitiesToDrawAboveGUIList(this);
            ignoreGUIListFlagAfterAdding = true;
        } else {
            ignoreGUIListFlagAfterAdding = false;

            SpineSkeleton.paint(spriteBatch, animation.skeletonAnimation.skeleton, cameraOffset);
        }
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // Completion of the one-shot combo track flags the object for removal and puts it back on
        // the blank loop so a reused instance starts clean.
        if (trackIndex == COMBO) {
            setRemove(true);
            animation.setState(BLANK, true, -1);

        }
    }

    @Override
    public void animationEvent(int trackIndex, float timeInAnimation, String event) {

    }

    /**
     * Drops the pool reference without deallocating anything; initPool must run again before
     * generate.
     */
    public static void initStatics() {
        pool = null;
    }

    /**
     * Creates fifteen instances up front; any exception is printed and not rethrown.
     */
    public static void initPool() {
        try {
            pool = new ObjectPool();
            pool.addToPool(ComboText.class, 15);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Deallocates each non-null instance in every list the pool holds, empties those lists, then
     * deallocates the pool; with no pool it only nulls the field.
     */
    public static void deallocateStatic() {
        if (pool != null) {
            Object[] objects = pool.objects.getAllValues();
            for (int i = 0; i < pool.objects.size(); i++) {
                ArrayList objectList = (ArrayList) objects[i];

                for (int j = 0; j < objectList.size(); j++) {
                    if (objectList.elementAt(j) != null) {
                        ((ComboText) objectList.elementAt(j))._deallocateClass();
                    }
                }
                objectList.removeAllElements();
            }
            pool._deallocateClass();
        }
        pool = null;
    }

    /**
     * Requires initPool to have run. Returns null and logs when the pool yields no object, so
     * callers must check the result.
     */
    public static ComboText generate() {
        ComboText gAo = (ComboText) pool.newObject(ComboText.class);
        if (gAo == null) {
            Debug.print("ComboText Pool Empty", (short) 2);
        } else {
            gAo.initialize();
        }
        return gAo;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs the base teardown first, then returns this instance to the pool for later generate
        // calls.
        pool.reclaimObject(this);
    }
}
