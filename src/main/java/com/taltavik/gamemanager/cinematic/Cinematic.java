package com.taltavik.gamemanager.cinematic;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;

/**
 * A cinematic node of a map: a scripted sequence in which its actors follow their tracks
 * (EntityTimeLineManager) frame by frame. Activating it starts every actor at frame 0; once the
 * frames of the last key have passed it finishes and every actor is told. A cinematic may be
 * triggered by an entity, whose name then receives the actors' events (Entity.onCinematicEvent).
 * It registers itself in CinematicManager, which advances it every frame.
 */
public class Cinematic extends Entity {

    /**
     * Longest cinematic: 30 seconds of 60 frames.
     */
    public static final int MAX_FRAMES = 30 * 60;

    public ArrayList<Entity> actors = new ArrayList<Entity>();
    /**
     * Name of the entity that activated the cinematic, or null.
     */
    public String triggedByEntity;
    public boolean isActivated;
    private int currentFrame;
    private int maxFramesCount = 1;

    public Cinematic(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
        CinematicManager.cinematicList.put(name, this);
    }

    /**
     * Adds an actor with its tracks for this cinematic.
     */
    public void addActor(Entity actor, EntityTimeLineManager timeLineManager) {
        if (!actors.contains(actor)) {
            actors.addElement(actor);
        }
        actor.addCinematicData(getUID(), timeLineManager);
        recalcMaxFramesCount();
    }

    public void removeActor(Entity actor) {
        actors.removeElement(actor);
    }

    /**
     * The cinematic lasts until the frame after its last key.
     */
    public void recalcMaxFramesCount() {
        int last = 0;
        for (int i = 0; i < actors.size(); i++) {
            EntityTimeLineManager manager = actors.elementAt(i).entityTimeLineManagerCollection.get(getUID());
            if (manager != null) {
                last = Math.max(last, manager.getLastFrame());
            }
        }
        maxFramesCount = Math.min(last + 1, MAX_FRAMES);
    }

    public void activate() {
        activate(null);
    }

    /**
     * Starts the cinematic from frame 0; triggeredBy names the entity that gets the actors'
     * events, null for none.
     */
    public void activate(String triggeredBy) {
        triggedByEntity = triggeredBy;
        isActivated = true;
        currentFrame = 0;
        Debug.print("Cinematic activated: " + name);
        for (int i = 0; i < actors.size(); i++) {
            actors.elementAt(i).onCinematicStarted(this);
        }
    }

    /**
     * Stops the cinematic where it is; the actors are released.
     */
    public void deactivate() {
        if (!isActivated) {
            return;
        }
        isActivated = false;
        notifyFinished();
    }

    /**
     * One frame on. The actors apply their own frame in their update, so the cinematic finishes
     * one frame after its last key frame, when every actor has applied it.
     */
    void updateCinematic() {
        if (!isActivated) {
            return;
        }
        currentFrame++;
        if (currentFrame >= maxFramesCount) {
            isActivated = false;
            Debug.print("Cinematic finished: " + name);
            notifyFinished();
        }
    }

    private void notifyFinished() {
        // An actor may leave the list while it is told, so a copy is walked.
        Object[] list = actors.arrayList.toArray();
        for (int i = 0; i < list.length; i++) {
            ((Entity) list[i]).onCinematicFinished(this);
        }
    }

    public int getCurrentFrame() {
        return currentFrame;
    }

    @Override
    public void delayedUpdate() {
    }

    /**
     * CinematicManager advances the cinematic; as a map entity it does nothing more.
     */
    @Override
    public void update() {
    }

    /**
     * The node is not drawn.
     */
    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point camPos) {
    }

    @Override
    public void animationStateComplete(int type) {
    }

    @Override
    public void animationEvent(int cinematicType, float time, String animName) {
    }

    @Override
    public void resetEntity() {
        deactivate();
        currentFrame = 0;
    }
}
