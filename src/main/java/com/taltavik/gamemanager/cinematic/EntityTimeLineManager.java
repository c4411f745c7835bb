package com.taltavik.gamemanager.cinematic;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.timeLine.CinematicTimeLine;
import com.taltavik.platform.ArrayList;

/**
 * The tracks of one actor in one cinematic. The actor runs it from its update while the
 * cinematic plays: each update applies every track at the current frame and moves one frame on
 * (back while reversed). currentFrame is -1 once the frames run out.
 */
public class EntityTimeLineManager {

    public ArrayList<CinematicTimeLine> timeLineList = new ArrayList<CinematicTimeLine>();
    public Cinematic cinematic;
    public boolean isUVTimelineExist;
    public int currentFrame;
    private Entity entity;
    private boolean reversed;

    public EntityTimeLineManager(Cinematic cinematic) {
        this.cinematic = cinematic;
    }

    public void addTimeLine(CinematicTimeLine timeLine) {
        timeLineList.addElement(timeLine);
        if (timeLine.timeLineType == CinematicTimeLine.TimeLineType.UV) {
            isUVTimelineExist = true;
        }
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    /**
     * Back to frame 0, playing forwards.
     */
    public void reset() {
        currentFrame = 0;
        reversed = false;
        for (int i = 0; i < timeLineList.size(); i++) {
            timeLineList.elementAt(i).reset();
        }
    }

    /**
     * Turns the playing direction round from the current frame.
     */
    public void reverse() {
        reversed = !reversed;
        if (currentFrame == -1) {
            currentFrame = reversed ? Cinematic.MAX_FRAMES - 1 : 0;
        }
    }

    public void update() {
        if (currentFrame == -1 || entity == null) {
            return;
        }
        for (int i = 0; i < timeLineList.size(); i++) {
            timeLineList.elementAt(i).apply(entity, currentFrame, reversed, cinematic);
        }
        currentFrame += reversed ? -1 : 1;
        if (currentFrame < 0 || currentFrame >= Cinematic.MAX_FRAMES) {
            currentFrame = -1;
        }
    }

    /**
     * Frame of the last key over all tracks, -1 when there is none.
     */
    public int getLastFrame() {
        int last = -1;
        for (int i = 0; i < timeLineList.size(); i++) {
            last = Math.max(last, timeLineList.elementAt(i).getLastFrame());
        }
        return last;
    }

    public void _deallocateClass() {
        if (entity != null) {
            for (int i = 0; i < timeLineList.size(); i++) {
                timeLineList.elementAt(i).stopSounds(entity);
            }
        }
        timeLineList.removeAllElements();
        entity = null;
        cinematic = null;
    }
}
