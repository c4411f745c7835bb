/*
 * Does nothing in any callback and never requests a transition; the manager registers it under ID
 * -1 and passes it as the previous state when the first real state is set and no state exists yet.
 */
package com.taltavik.newgameproject.player;

public class PlayerStateEmpty extends PlayerState
{
    boolean blockDeallocation = false;

    public PlayerStateEmpty(Player player, PlayerStateManager stateManager)
    {
        super(player, stateManager);
        ID = -1;
    }

    public void _deallocateClass() {
        if(blockDeallocation)return;
        blockDeallocation = true;

        super._deallocateClass();

        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

    public void enterState(PlayerState fromState){
    }

    public PlayerState updateState()
    {
        return getTransitionState();
    }

    public PlayerState getTransitionState()
    {
        return null;
    }

    public void animComplete(int animId) {}
    public void animEvent(int eventID, float animTime, String message) {}
    public void exitState(PlayerState newState){}
}
