package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.cinematic.KeyFrame;

/**
 * One track of an actor in a cinematic: key frames of one kind, sorted by frame. Value tracks
 * (position, rotation, scale) set the actor to the value between the two keys around the
 * frame; event tracks hand each key's action to the actor once, in frame order, when the frame
 * passes it.
 */
public class CinematicTimeLine {

    /**
     * LOCATION is POSITION under its Blender channel name; ACTION, ANIMATION, COLOR and VERTEX
     * tracks fire their keys like EVENT.
     */
    public enum TimeLineType {
        POSITION, ROTATION, SCALE, EVENT, AUDIO, UV, ACTION, ANIMATION, COLOR, LOCATION, VERTEX
    }

    public TimeLineType timeLineType;
    public KeyFrame[] keyFramesList;
    /**
     * Last frame applied; keys between it and the new frame fire. -1 before the first frame.
     */
    protected int lastAppliedFrame = -1;

    public CinematicTimeLine(TimeLineType timeLineType, KeyFrame[] keyFrames) {
        this.timeLineType = timeLineType;
        this.keyFramesList = keyFrames.clone();
        java.util.Arrays.sort(keyFramesList, (a, b) -> Integer.compare(a.frameNumber, b.frameNumber));
        for (int i = 0; i < keyFramesList.length; i++) {
            keyFramesList[i].index = i;
        }
    }

    public void reset() {
        lastAppliedFrame = -1;
    }

    /**
     * Frame of the last key, -1 for an empty track.
     */
    public int getLastFrame() {
        return keyFramesList.length == 0 ? -1 : keyFramesList[keyFramesList.length - 1].frameNumber;
    }

    /**
     * Applies the track at frame to the actor. reversed is true while the cinematic plays
     * backwards; event keys then fire from the last to the first.
     */
    public void apply(Entity entity, int frame, boolean reversed, Cinematic cinematic) {
        if (keyFramesList.length == 0) {
            return;
        }
        switch (timeLineType) {
            case POSITION:
            case LOCATION: {
                float[] v = valueAt(frame);
                entity.position.x = v[0];
                entity.position.y = v[1];
                break;
            }
            case ROTATION:
                entity.rotation = valueAt(frame)[0];
                break;
            case SCALE: {
                float[] v = valueAt(frame);
                entity.setScale(v[0], v.length > 1 ? v[1] : v[0]);
                break;
            }
            default:
                fireKeys(entity, frame, reversed);
                break;
        }
        lastAppliedFrame = frame;
        entity.onCinematicTimeLineApplied(this, frame, cinematic);
    }

    /**
     * Calls onKeyFrame for every key passed since the last applied frame, in playing order.
     */
    private void fireKeys(Entity entity, int frame, boolean reversed) {
        if (!reversed) {
            for (int i = 0; i < keyFramesList.length; i++) {
                int f = keyFramesList[i].frameNumber;
                if (f > lastAppliedFrame && f <= frame) {
                    onKeyFrame(entity, keyFramesList[i]);
                }
            }
        } else {
            int from = lastAppliedFrame < 0 ? Integer.MAX_VALUE : lastAppliedFrame;
            for (int i = keyFramesList.length - 1; i >= 0; i--) {
                int f = keyFramesList[i].frameNumber;
                if (f < from && f >= frame) {
                    onKeyFrame(entity, keyFramesList[i]);
                }
            }
        }
    }

    /**
     * An event key hands its action to the actor.
     */
    protected void onKeyFrame(Entity entity, KeyFrame keyFrame) {
        if (keyFrame.action != null) {
            entity.onCinematicAction(keyFrame.action, keyFrame.actionValues);
        }
    }

    /**
     * Value between the keys around frame; before the first key the first value, after the last
     * key the last value.
     */
    private float[] valueAt(int frame) {
        KeyFrame before = keyFramesList[0];
        KeyFrame after = null;
        for (int i = 0; i < keyFramesList.length; i++) {
            if (keyFramesList[i].frameNumber <= frame) {
                before = keyFramesList[i];
            } else {
                after = keyFramesList[i];
                break;
            }
        }
        if (after == null || before.frameNumber > frame) {
            return before.values;
        }
        float t = (frame - before.frameNumber) / (float) (after.frameNumber - before.frameNumber);
        float[] v = new float[before.values.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = before.values[i] + (after.values[i] - before.values[i]) * t;
        }
        return v;
    }

    /**
     * Stops the sounds the track started for entity; only audio tracks play sounds.
     */
    public void stopSounds(Entity entity) {
    }
}
