/*
 * A cafe kitchen helper that plays chopping animations while any of its linked food containers is
 * cooking. Containers are linked once all map objects exist, from the comma-separated "belongsTo"
 * attribute looked up by entity name. update drives a small state machine. In idle it switches to
 * chop on the first cooking container. In chop it starts a chop animation and, once its container
 * stops cooking, moves to another cooking container or returns to idle. animationStateComplete
 * chains chop start to loop and chop end to idle, each time choosing one of four hashed variants
 * at random. When every linked container's containerInfo is null, the assistant hides and stops
 * acting.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class Assistant extends GameObject {

    private int status;
    /**
     * These hashes belong to each instance, so a random pick by one Assistant changes only the
     * values that instance compares against. They stay -1 until the first pick.
     */
    private int ANIM_CHOP_LOOP = -1, ANIM_CHOP_START = -1, ANIM_CHOP_END = -1, ANIM_IDLE = -1, ANIM_WALK = PlatformService.getHashCode("walk");
    /**
     * Four variants each; index i holds the hash of the name ending in i+1, e.g. index 0 is
     * "chop_start1".
     */
    private int[] chopEndAnim, chopIdleAnim, chopLoopAnim, chopStartAnim;
    /**
     * Status values; update also uses -1 to mean hidden, where neither branch runs.
     */
    private static int STATUS_CHOP = 2, STATUS_IDLE = 1;
    private ArrayList<CafeFoodContainer> cafeFoodContainerArrayList;
    private CafeFoodContainer choppingContainer;
    private int offset;

    public Assistant(EntityMapInfo entityMapInfo) {
        super(376, entityMapInfo);
        // A negative x scale in the map data makes update flip the skeleton.
        facingDirection = Utility.getSignNonZero(entityMapInfo.scale[0]);
        animation = new SkeletonAnimation(this, BitmapCacher.cookingAssistant);
        // Must run before setIdleState, since setRandomIdle reads chopIdleAnim.
        setAnims();
        cafeFoodContainerArrayList = new ArrayList<>();
        setIdleState();
        offset = 100;
    }

    private void setAnims() {
        chopStartAnim = new int[4];
        chopLoopAnim = new int[4];
        chopEndAnim = new int[4];
        chopIdleAnim = new int[4];

        for (int i = 0; i < 4; i++) {
            chopStartAnim[i] = PlatformService.getHashCode("chop_start" + (i + 1));
            chopLoopAnim[i] = PlatformService.getHashCode("chop_loop" + (i + 1));
            chopEndAnim[i] = PlatformService.getHashCode("chop_end" + (i + 1));
            chopIdleAnim[i] = PlatformService.getHashCode("idle" + (i + 1));
        }
    }

    private void setIdleState() {
        status = STATUS_IDLE;
        // Status becomes idle at once. If a chop loop is playing, its end animation plays once and
        // animationStateComplete then chooses an idle variant; otherwise an idle variant starts
        // directly.
        if (animation.currentState == ANIM_CHOP_LOOP) animation.setState(ANIM_CHOP_END, false, 1);
        else {
            setRandomIdle();
            animation.setState(ANIM_IDLE, true, 1);
        }
    }

    private void setChopState(CafeFoodContainer cafeFoodContainer) {
        choppingContainer = cafeFoodContainer;
        status = STATUS_CHOP;
    }

    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // For example "a,b" links the containers named a and b, in that order; names with no table
        // entry are skipped.
        String belongsTo = entityMapInfo.attributes.get("belongsTo");
        if (belongsTo != null) {
            String[] chopperArray = belongsTo.split(",");
            for (int i = 0; i < chopperArray.length; i++) {
                String chopper = chopperArray[i];
                CafeFoodContainer entityNameContainer = (CafeFoodContainer) PolygonMap.entityNameTable.get(chopper);
                if (entityNameContainer != null) {
                    cafeFoodContainerArrayList.addElement(entityNameContainer);
                }
            }
        }
    }

    @Override
    public void animationEvent(int trackIndex, float trackTime, String eventName) {

    }

    @Override
    public boolean onCollision(GameObject gameObject) {
        return false;
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void update() {
        // An empty container list also counts as all off, so an assistant with no valid links
        // hides on its first update.
        if (!hide && containersAreOff()) {
            hide = true;
            status = -1;
            return;
        }
        if (status == STATUS_CHOP) {
            // Chopping starts only from idle or walk, so a running start, loop or end is not
            // restarted each frame. If chop resumes while an end plays, the end finishes, idle
            // begins, and the next update starts chopping.
            if (animation.currentState == ANIM_IDLE || animation.currentState == ANIM_WALK) {
                setRandomChoppingAnim();
                animation.setState(ANIM_CHOP_START, false, 1);
            }
            // setChopState always sets choppingContainer before status becomes chop, so it is
            // never null here.
            if (!choppingContainer.isAnyFoodCooking()) {
                boolean setIdleState = true;
                // The first cooking container in list order takes over; only when none is cooking
                // does the assistant go idle.
                for (int i = 0; i < cafeFoodContainerArrayList.size(); i++) {
                    CafeFoodContainer container = cafeFoodContainerArrayList.elementAt(i);
                    if (container.isAnyFoodCooking()) {
                        setIdleState = false;
                        choppingContainer = container;
                        break;
                    }
                }
                if (setIdleState) setIdleState();
            }
        } else if (status == STATUS_IDLE) {
            for (int i = 0; i < cafeFoodContainerArrayList.size(); i++) {
                CafeFoodContainer container = cafeFoodContainerArrayList.elementAt(i);
                if (container.isAnyFoodCooking()) {
                    setChopState(container);
                    break;
                }
            }
        }
        // The flip and frame update still run after the assistant hides; paint skips hidden
        // objects.
        animation.skeletonAnimation.skeleton.setFlipX(facingDirection == -1);
        animation.updateFrame();
    }

    private void setRandomIdle() {
        // The result indexes the four-entry idle array.
        int idleNo = PlatformService.nextInt(4);
        ANIM_IDLE = chopIdleAnim[idleNo];
    }

    private void setRandomChoppingAnim() {
        // A single index picks start, loop and end together, so a chop sequence never mixes
        // variants.
        int choppingNo = PlatformService.nextInt(4);
        ANIM_CHOP_START = chopStartAnim[choppingNo];
        ANIM_CHOP_LOOP = chopLoopAnim[choppingNo];
        ANIM_CHOP_END = chopEndAnim[choppingNo];
    }

    private boolean containersAreOff() {
        for (int i = 0; i < cafeFoodContainerArrayList.size(); i++) {
            CafeFoodContainer container = cafeFoodContainerArrayList.elementAt(i);
            // A container whose containerInfo is set counts as active, so one active container
            // keeps the assistant visible.
            if (container.containerInfo != null) return false;
        }
        return true;
    }


    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPoint) {
        if (hide) return;
        SpineSkeleton.paint(polyBatch, animation.skeletonAnimation.skeleton, cameraPoint);
    }

    @Override
    public void initialize() {

    }

    @Override
    public void animationStateComplete(int currentState) {
        // Each finished idle cycle picks a new variant, so idles vary while nothing cooks.
        if (currentState == ANIM_IDLE) {
            setRandomIdle();
            animation.setState(ANIM_IDLE, true, 1);
        } else if (currentState == ANIM_CHOP_START) {
            // The loop keeps playing until setIdleState switches it to the matching end animation.
            animation.setState(ANIM_CHOP_LOOP, false, -1);
        } else if (currentState == ANIM_CHOP_END) {
            setRandomIdle();
            animation.setState(ANIM_IDLE, true, 1);
        }
    }
}
