package com.taltavik.newgameproject.player;

/**
 * One state of the player's state machine, kept by PlayerStateManager under its ID. enter, exit
 * and update are what the manager calls; each hands over to the state's own enterState,
 * exitState and updateState. A non-null result of update asks the manager to switch to that state.
 */
public abstract class PlayerState {
    public int ID;
    public Player player;
    public PlayerStateManager stateManager;

    public PlayerState(Player player, PlayerStateManager stateManager) {
        this.player = player;
        this.stateManager = stateManager;
    }

    public static void _initStatic() {
    }

    public void _deallocateClass() {
        player = null;
        stateManager = null;
    }

    public void enter(PlayerState fromState) {
        enterState(fromState);
    }

    public void exit(PlayerState newState) {
        exitState(newState);
    }

    public PlayerState update() {
        return updateState();
    }

    public abstract void enterState(PlayerState fromState);

    public abstract PlayerState updateState();

    public abstract PlayerState getTransitionState();

    public abstract void exitState(PlayerState newState);

    public abstract void animComplete(int animId);

    public abstract void animEvent(int eventID, float animTime, String message);
}
