/*
 * Exercises SpineSkeleton on the test skeleton from SpineTestData: animations played by name or by
 * hash, cycle counts and looping, unknown names, Spine events, and the sound event and exit tables
 * read into the skeleton's resources. setUp gives each test a new SpineSkeleton whose listener
 * writes event and completion callbacks into calls as text, so each test asserts on what reached
 * the listener and in what order. Time moves only through frames(), one updateFrame per step.
 */
package com.taltavik.platform;

import com.taltavik.gamemanager.decorations.SkeletonResources;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SpineSkeletonTest {
    private final List<String> calls = new ArrayList<>();
    private SpineSkeleton spine;

    @Before
    public void setUp() throws Exception {
        AnimationEventListener listener = new AnimationEventListener() {
            public void animationEventOfSkeleton(int eventId, float eventValue, String eventString) {
                calls.add("event " + eventId + " " + eventValue + " " + eventString);
            }

            public void animationInterruptedOfSkeleton(int fromAnimation, int toAnimation) {
            }

            public void animationStateCompleteOfSkeleton(int animation) {
                // The completion callback receives an int; PlatformService.getString turns it back
                // into a string so the record reads "complete walk".
                calls.add("complete " + PlatformService.getString(animation));
            }
        };
        SkeletonResources resources = SpineTestData.load();
        spine = new SpineSkeleton(listener, resources);
    }

    /** Each updateFrame advances 1/60 s. */
    private void frames(int n) {
        for (int i = 0; i < n; i++)
            spine.updateFrame();
    }

    @Test
    public void animationByNamePlaysItsCyclesThenCompletes() {
        spine.setAnimation("walk", 2);
        // Two passes of the 1 s walk take 120 frames: none has completed at 90 frames (1.5 s), and
        // exactly one completion is seen by 130 frames (about 2.17 s).
        frames(90);
        assertTrue(calls.isEmpty());
        frames(40);
        assertEquals("[complete walk]", calls.toString());
        // After completing, the skeleton still reports walk as its current animation.
        assertEquals("walk", spine.getCurrentAnim());
    }

    @Test
    public void loopingAnimationByHashNeverCompletes() {
        spine.setAnimation(PlatformService.getHashCode("walk"), true);
        frames(200);
        assertTrue(calls.isEmpty());
        // Still playing: 200 frames is 3.33 s, so the loop is a third into its 1 s pass.
        assertEquals(0.333f, spine.getTime(), 0.02f);
    }

    @Test
    public void unknownAnimationThrows() {
        try {
            spine.setAnimation("fly", true);
            fail();
        } catch (IllegalArgumentException e) {
            // The message must name the animation that was not found.
            assertTrue(e.getMessage().contains("fly"));
        }
    }

    @Test
    public void spineEventReachesListenerWithItsValues() {
        spine.setAnimation("idle", true);
        frames(20);
        // 20 frames is about 0.33 s, by which time idle has sent exactly one event, with id 7,
        // value 1.5 and string bang.
        assertEquals("[event 7 1.5 bang]", calls.toString());
    }

    @Test
    public void soundEventIsKeyedAndItsLoopStopsOnAnimationChange() throws Exception {
        SkeletonResources resources = spine.skeletonResourcesRef;
        // Event data is looked up by a float key, and this test's data has its sound event under
        // 2000f.
        SpineEventData sound = resources.spineEventDataTable.get(2000f);
        assertEquals(SpineEventData.Command.PLAY_SOUND, sound.command);
        assertEquals(-1, sound.loopCount);
        assertEquals(0.5f, sound.volume, 0f);
        // Each row's first value is the hash of a sound path; the single row under key 1 names
        // step.ogg, the looping sound that stops when the animation changes.
        int[][] stopOnChange = resources.soundExitBehaviourTable.get(1);
        assertEquals(1, stopOnChange.length);
        assertEquals(PlatformService.getHashCode("audio/test/step.ogg"), stopOnChange[0][0]);
    }
}
