/*
 * Runs the player's death: enterState zeroes HP, starts the wait timer, stops horizontal motion
 * and logs a PlayerDie analytics event. Each updateState then runs the timer down until it fires
 * once and hides the player. getTransitionState returns null, so this state never asks to leave,
 * and only an outside changeState call moves the player out. The attacker is handed in through
 * setAttackingObject before entry and dropped on exit.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class PlayerStateDie extends PlayerStateMoveAbstract {

    /**
     * Set by the manager just before it switches into this state; exitState only nulls it, while
     * _deallocateClass also deallocates it.
     */
    private Entity attackingObj;

    private Timer waitTimer;


    public PlayerStateDie(Player player, PlayerStateManager stateManager) {
        super(player, stateManager);
        ID = 8;
        // Counts down 1.2 in player.deltaTime units once it is activated on entry.
        waitTimer = new Timer(1.2f);
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;

        if(attackingObj != null){
            attackingObj._deallocateClass();
        }
        attackingObj = null;

        super._deallocateClass();
        blockDeallocation = false;
    }

    public void setAttackingObject(Entity attackingObj)
    {
        this.attackingObj = attackingObj;
    }

    public void enterState(PlayerState fromState)
    {
        player.currentHP = 0;
        waitTimer.activate();

        setAnimation();
        targetVelX = 0;
        player.velocity.x = 0;
        // 0.2 / 4 = 0.05, a quarter of the usual lerp rate toward targetVelX, which is 0 here.
        velXChangePercent = ORIGINAL_VEL_X_LERP_SPEED / 4.0f;
        dieAnalytics();
    }

    private void dieAnalytics()
    {
        // Any exception while building or logging the event is caught, so analytics cannot abort
        // entering this state; the level field is added only when a current level exists.
        try {
            DictionaryKeyValue eventParams = new DictionaryKeyValue();
            eventParams.put("lives", "" + PlayerProfile.getLives());
            if (LevelInfo.getCurrentLevel() != null) {
                eventParams.put("level", "" + LevelInfo.getCurrentLevel().getDisplayName());
            }
            eventParams.put("unlockedLevel", LevelInfo.getLastLevelUnlockedId());
            eventParams.put("playerPosition", player.position);
            AnalyticsManager.logEvent("PlayerDie", eventParams, false);
        }catch (Exception e){
            try {
                Debug.print("Error while logging event");
            }catch (Exception ex){
                Debug.print("Error While Creating Analytics Die Event");
            }
        }
    }

    protected void setAnimation() {
    }

    private void setAnimationRandomly(){

    }

    private int getMoveDirOfObj(Entity obj){
        if(obj == null)return -player.facingDirection;

        if(obj.isBullet){
            return Utility.getSign(obj.velocity.x);
        }else{
            return ((GameObject)obj).movingDirection;
        }
    }

    public void animComplete(int animId)
    {
    }
    public void animEvent(int eventID, float animTime, String message)
    {
    }

    public void setDirAndVelocityX_OnInput()
    {
    }

    public void setTargetVelocityX_withoutPlayerInput()
    {
    }

    public PlayerState updateState() {
        if(waitTimer.update(player.deltaTime)){
            // Deactivating makes the hide happen once; the frame update refreshes the animation
            // right after hiding.
            waitTimer.deactivate();
            player.hide = true;
            player.animation.updateFrame();
        }
        return getTransitionState();
    }

    public PlayerState getTransitionState()
    {
        return null;
    }

    public void exitState(PlayerState newState)
    {
        attackingObj = null;
    }
}
