/*
 * Boots the launcher to gameplay, hangs a food-served effect on one slot of the chef's skeleton,
 * moves the chef, and checks after two frames that the effect sits on that slot's bone.
 */
package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.Slot;
import com.taltavik.host.GameHost;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.player.Player;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.SpineSkeleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An effect hung on a slot of the chef's skeleton (as spine events hang them) follows that slot's
 * bone while the chef moves, and is drawn with the skeleton.
 */
@RunWith(RobolectricTestRunner.class)
public class SlotChildVFXTest {

    @Test
    public void effectAttachedToASlotMovesWithItsBone() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        host.reachGameplay();
        Player player = ViewGameplay.getPlayer();
        Skeleton skeleton = player.animation.skeletonAnimation.skeleton;
        // peek() takes the last slot of the skeleton's slot array; any slot serves, since the
        // effect is only compared with this slot's own bone.
        Slot slot = skeleton.getSlots().peek();
        Bone bone = slot.getBone();
        VFX vfx = VFX.createVFX(VFX.FOOD_SERVED, bone, true, 0, player);
        assertNotNull(vfx);
        player.addSlotChild(slot, vfx);
        assertEquals(vfx, SpineSkeleton.getChildEntities(slot).first());

        float startX = bone.getWorldX();
        // Moving the player 40 units must move the bone by more than 1 unit, so the position match
        // below cannot pass with a bone that never moved.
        player.position.x += 40;
        host.frame();
        host.frame();
        assertNotEquals(startX, bone.getWorldX(), 1f);
        assertEquals(bone.getWorldX(), vfx.position.x, 0.01f);
        assertEquals(bone.getWorldY(), vfx.position.y, 0.01f);
        vfx.disconnectFromSlotParent();
    }
}
