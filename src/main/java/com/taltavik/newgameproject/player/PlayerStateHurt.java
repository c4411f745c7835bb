/*
 * Hurt reaction with ID 15: the manager passes the hurting entity and hurt type through setObj,
 * then switches here. enterState records the previous state ID and clears the completion flag. The
 * next animComplete callback, for any animation ID, sets the flag, and the following update
 * returns the manager's state 121. Exit only drops hurtObj, while _deallocateClass also
 * deallocates it.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.gamemanager.Entity;

public class PlayerStateHurt extends PlayerState {

    public static final int HURT_TYPE_NORMAL = 1;
    public static final int HURT_TYPE_SHOCK = 2;
    public static final int HURT_TYPE_VEHICLE = 3;
    public Entity hurtObj;
    boolean blockDeallocation = false;
    private int hurtType;
    private int prevStateID;
    private boolean isHurtAnimComplete;


    public PlayerStateHurt(Player player, PlayerStateManager stateManager) {
        super(player, stateManager);
        ID = 15;
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;

        if(hurtObj != null){
            hurtObj._deallocateClass();
        }
        hurtObj = null;

        super._deallocateClass();
        blockDeallocation = false;
    }


    public void setObj(Entity hurtObj,int hurtType)
    {
        this.hurtObj = hurtObj;
        this.hurtType = hurtType;
    }

    public void enterState(PlayerState fromState)
    {
        prevStateID = fromState.ID;
        setAnim();
        isHurtAnimComplete = false;
    }

    public PlayerState updateState() {
        return getTransitionState();
    }

    public PlayerState getTransitionState() {
        if(isHurtAnimComplete){
            // 121 is the same ID setDefaultState uses for the first state, so a finished hurt
            // returns the player there.
            return stateManager.getState(121);
        }else{
            return null;
        }
    }

    public void exitState(PlayerState newState){
        hurtObj = null;
    }

    protected void setAnim() {
    }

    public void animComplete(int animId) {
        isHurtAnimComplete = true;
    }

    public void animEvent(int eventID, float animTime, String message) {
    }
}
