/*
 * Holds a player's state objects keyed by ID and tracks the current one. setDefaultState must run
 * before update, the animation callbacks or the set...State triggers, because they all read
 * currentState.ID or call into currentState. Each update asks the current state for a successor
 * and, when it returns one, changeState swaps it in. The triggers rank requests: victory (24)
 * blocks death and hurt, death (8) blocks hurt and a second death, and hurt (15) blocks a second
 * hurt. The constructor creates one instance of each of four states under IDs 8, -1, 15 and 24,
 * and these instances are reused on every switch.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.newgameproject.BulletSpawner;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class PlayerStateManager {

    public PlayerState currentState;
    boolean blockDeallocation = false;
    private Player player;
    private DictionaryKeyValue<Integer, PlayerState> stateDirectory;

    public PlayerStateManager(Player player) {
        this.player = player;
        stateDirectory = new DictionaryKeyValue<>();

        stateDirectory.put(8, new PlayerStateDie(player, this));
        stateDirectory.put(-1, new PlayerStateEmpty(player, this));
        stateDirectory.put(15, new PlayerStateHurt(player, this));
        stateDirectory.put(24, new PlayerStateVictory(player, this));
        resetAllStates();
    }

    private void resetAllStates() {
    }

    public void _deallocateClass() {
        if (blockDeallocation) return;
        blockDeallocation = true;

        if (currentState != null) {
            currentState._deallocateClass();
        }
        currentState = null;

        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

    public void setDefaultState() {
        // With no current state, the empty state stands in as the previous one, so enter always
        // receives a non-null fromState.
        PlayerState fromState = (currentState == null) ? getState(-1) : currentState;
        if (currentState != null) {
            currentState.exit(getFirstStateToSet());
            fromState = currentState;
        }

        currentState = getFirstStateToSet();
        currentState.enter(fromState);
    }

    private PlayerState getFirstStateToSet() {
        return getState(121);
    }

    public void changeState(PlayerState newState) {
        PlayerState fromState = currentState;

        // currentState is switched before exit and enter run, so code inside either callback that
        // reads currentState already sees the new state. fromState must be non-null, so this needs
        // a current state to exist.
        currentState = newState;
        fromState.exit(newState);

        newState.enter(fromState);
    }

    public void update() {
        PlayerState newState = currentState.update();
        if (newState != null) {
            changeState(newState);
        }
    }

    public void animComplete(int animId) {
        currentState.animComplete(animId);
    }

    public void animEvent(int eventID, float animTime, String message) {
        currentState.animEvent(eventID, animTime, message);
    }

    public void setDieState(Entity attackingObj, int dieType,boolean anyForceDie) {
        // Victory outranks death: a die request while in state 24 is dropped.
        if(currentState.ID == 24)return;

        if(isInDieState()){
            return;
        }
        // getDieState returns state 8 for any dieType.
        PlayerStateDie dieState = (PlayerStateDie) getDieState(dieType);
        dieState.setAttackingObject(attackingObj);
        ViewGameplay.playerQuery.getPrimaryPlayer().animation.skeletonAnimation.setAnimation(PlatformService.getHashCode("die"),false);
        // This logs one PlayerDie event here, and PlayerStateDie.enterState logs another with its
        // own fields when changeState below enters it.
        dieAnalytics();

        Player player = ViewGameplay.playerQuery.getPrimaryPlayer();
        if (player.childrenList != null) {
            // Every child with ID 353 whose timer is active is stopped before the die state is
            // entered.
            Iterator<Entity> itr = player.childrenList.getIterator();
            while (itr.moveNext()) {
                Entity child = itr.currentElement();
                // 353: bullet spawner entity
                if (child != null && child.ID == 353) {
                    BulletSpawner spawner = ((BulletSpawner) child);
                    if (spawner.timer.isActive()) {
                        spawner.deactivateSpawner();
                    }
                }
            }
        }
        changeState(dieState);
    }

    private void dieAnalytics(){
        // Any exception, including one from a null current level, is caught and only a debug line
        // is printed, so no event is logged but the death still proceeds.
        try {
            com.taltavik.riextensions.utilities.DictionaryKeyValue dictionaryKeyValue = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
            dictionaryKeyValue.put("lives", "NA");
            dictionaryKeyValue.put("playerPosition", "(" + player.position.x + " , " + player.position.y +")");
            dictionaryKeyValue.put("currency", "" + ScoreManager.getTotalCoins());
            dictionaryKeyValue.put("level", "" + LevelInfo.getCurrentLevel().getDisplayName());
            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getLastLevelUnlockedId());
            AnalyticsManager.logEvent("PlayerDie", dictionaryKeyValue, false);
        }catch (Exception e){
            Debug.print("Error While Creating Analytics View gamePlay Event");
        }

    }

    public void setHurtState(Entity attackingObj, int hurtType) {
        // Hurt is ignored while already hurt, dying or in victory.
        if(currentState.ID == 15)return;
        if(isInDieState())return;
        if(currentState.ID == 24)return;
        PlayerStateHurt hurtState = (PlayerStateHurt) getState(15);
        hurtState.setObj(attackingObj, hurtType);
        changeState(hurtState);
    }
    public void setEnterVehicle(Entity hitter) {
    }

    public void setExitVehicle(int exitVehicleState, Entity remove) {
    }

    public void setJumpState() {
    }

    public void setVictoryState() {
        if(currentState.ID == 24)return;

        // Only an existing victory blocks this, so it overrides the die and hurt states.
        PlayerState victoryState = getState(24);
        changeState(victoryState);
    }

    private PlayerState getDieState(int dieType) {
        return getState(8);
    }

    public boolean isInDieState() {
        // Reads currentState.ID, so it throws NullPointerException if no state has been set yet.
        return currentState.ID == 8;
    }

    public PlayerState getState(int stateID)
    {
        return stateDirectory.get(stateID);
    }

    public void setGUIState() {}

    public boolean isDiagonalShootingEnabled() {
        return true;
    }
}
