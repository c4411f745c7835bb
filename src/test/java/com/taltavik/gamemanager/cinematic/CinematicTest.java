/*
 * Builds a cinematic by hand with one actor that has an event track and a position track. The test
 * steps it one frame at a time through cinematicUpdateEntity and the static
 * CinematicManager.update. It checks that the position is interpolated, that events fire in frame
 * order, and that the end is reported exactly once.
 */
package com.taltavik.gamemanager.cinematic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.newgameproject.EntityMapInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class CinematicTest {

    /**
     * Records the names of the events the cinematic sends and counts its finish calls.
     */
    private static class Actor extends Entity {
        ArrayList<String> actions = new ArrayList<String>();
        int finished;

        @Override public void onCinematicEvent(String action, String[] values, Cinematic cinematic) { actions.add(action); }
        @Override public void onCinematicFinishEvent(Cinematic cinematic) { finished++; }
        @Override public void delayedUpdate() { }
        @Override public void update() { }
        @Override public void paint(PolygonSpriteBatch spriteBatch, Point camPos) { }
        @Override public void animationStateComplete(int type) { }
        @Override public void animationEvent(int type, float time, String name) { }
        @Override public void resetEntity() { }
    }

    @Test
    public void playsItsKeyFramesInOrderAndTellsTheActorsAtTheEnd() {
        // The manager is static, so it is initialised before any cinematic is made.
        CinematicManager.init();
        EntityMapInfo info = new EntityMapInfo();
        info.populateDataWithDefaults();
        info.name = "intro";
        Cinematic cinematic = new Cinematic(info);
        Actor actor = new Actor();
        EntityTimeLineManager timeLines = new EntityTimeLineManager(cinematic);
        // The key frames are given at 5 and then at 2; the test expects them played by frame, so
        // "first" fires before "second".
        timeLines.addTimeLine(new CinematicTimeLine(CinematicTimeLine.TimeLineType.EVENT,
                new KeyFrame[]{new KeyFrame(5, "second", new String[0]), new KeyFrame(2, "first", new String[0])}));
        timeLines.addTimeLine(new CinematicTimeLine(CinematicTimeLine.TimeLineType.POSITION,
                new KeyFrame[]{new KeyFrame(0, new float[]{0, 0}), new KeyFrame(4, new float[]{40, 80})}));
        cinematic.addActor(actor, timeLines);

        cinematic.activate();
        // Frames 0 to 2: the position runs from (0, 0) at frame 0 to (40, 80) at frame 4, so at
        // frame 2 it is halfway, (20, 40), and only the event at 2 has fired.
        for (int frame = 0; frame <= 2; frame++) {
            actor.cinematicUpdateEntity();
            CinematicManager.update();
        }
        assertEquals(20, actor.position.x, 0.01f);
        assertEquals(40, actor.position.y, 0.01f);
        assertEquals(Arrays.asList("first"), actor.actions);

        for (int frame = 3; frame <= 5; frame++) {
            actor.cinematicUpdateEntity();
            CinematicManager.update();
        }
        assertEquals(Arrays.asList("first", "second"), actor.actions);
        assertEquals(1, actor.finished);

        // One frame past the end checks that the finish call is not repeated and that both flags
        // are cleared.
        actor.cinematicUpdateEntity();
        CinematicManager.update();
        assertEquals(1, actor.finished);
        assertFalse(actor.isCinematicPlaying);
        assertFalse(cinematic.isActivated);
    }
}
