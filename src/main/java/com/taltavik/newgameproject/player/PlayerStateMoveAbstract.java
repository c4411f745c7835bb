/*
 * Base for states with horizontal motion: updateState runs a fixed order each update, first
 * resetting targetVelX to 0, then applying input, then moving. It returns null, so it never
 * requests a transition itself. Subclasses override these hooks and set velXChangePercent and
 * targetVelX, which start at 0.2 and 0.
 */
package com.taltavik.newgameproject.player;

public abstract class PlayerStateMoveAbstract extends PlayerState {
    public static final float ORIGINAL_VEL_X_LERP_SPEED = 0.2f;
    public float velXChangePercent = ORIGINAL_VEL_X_LERP_SPEED;
    public float targetVelX;
    boolean blockDeallocation = false;

    public PlayerStateMoveAbstract(Player player, PlayerStateManager stateManager)
    {
        super(player, stateManager);
    }

    public void _deallocateClass() {
        if(blockDeallocation)return;
        blockDeallocation = true;

        super._deallocateClass();

        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

    protected void setDirAndVelocityX_OnInput()
    {}
    public void setTargetVelocityX_withoutPlayerInput()
    {
        targetVelX = 0;
    }

    protected void move()
    {
    }

    public PlayerState updateState()
    {
        setTargetVelocityX_withoutPlayerInput();

        setDirAndVelocityX_OnInput();

        move();
        return null;
    }
}
