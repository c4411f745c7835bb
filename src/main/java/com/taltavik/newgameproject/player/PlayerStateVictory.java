/*
 * Victory state with ID 24: enterState arms a one-shot flag, and the first updateState after that
 * calls player.setLevelClearAfterTimer exactly once; each new entry re-arms it. It never requests
 * a transition, and the manager's die, hurt and victory setters all ignore requests while it is
 * current.
 */
package com.taltavik.newgameproject.player;

public class PlayerStateVictory extends  PlayerState {


    boolean blockDeallocation = false;
    private boolean once;


    public PlayerStateVictory(Player player, PlayerStateManager stateManager) {
        super(player, stateManager);
        ID = 24;
    }

    @Override
    public void _deallocateClass() {
        if(blockDeallocation) return;
        blockDeallocation = true;

        super._deallocateClass();
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

    public void enterState(PlayerState fromState)
    {
        once = true;
    }

    public PlayerState updateState() {

        if(once){
            once = false;
            player.setLevelClearAfterTimer();
        }

        return getTransitionState();
    }

    public void animComplete(int animId) {}
    public void animEvent(int eventID, float animTime, String message) {}
    public void exitState(PlayerState newState){}

    public PlayerState getTransitionState()
    {
        return null;
    }
}
