/*
 * Lists the player actions that input can be mapped to, and turns action names, with or without an
 * "AG2Action_" prefix, into constants.
 */
package com.taltavik.platform.inputmapping;

public enum AG2Action {
    RIGHT, LEFT, UP, DOWN, SHOOT, JUMP, THROW, STOP_PLAYER, CHARGE_GUN, SELECT_GUN_1, SELECT_GUN_2, SELECT_GUN_3, CYCLE_GUNS,PAUSE;

    public static AG2Action parseAction(String action) {
        // Upper-casing makes parsing case-insensitive: "ag2action_jump" becomes "AG2ACTION_JUMP",
        // and cutting its 10-character prefix leaves "JUMP", which maps to JUMP.
        action = action.toUpperCase();

        if(action.contains("AG2ACTION_")) {
            action = action.substring(10);
        }

        return switch (action) {
            case "RIGHT" -> RIGHT;
            case "LEFT" -> LEFT;
            case "UP" -> UP;
            case "DOWN" -> DOWN;
            case "SHOOT" -> SHOOT;
            case "JUMP" -> JUMP;
            case "THROW" -> THROW;
            case "STOP_PLAYER" -> STOP_PLAYER;
            case "CHARGE_GUN" -> CHARGE_GUN;
            case "SELECT_GUN_1" -> SELECT_GUN_1;
            case "SELECT_GUN_2" -> SELECT_GUN_2;
            case "SELECT_GUN_3" -> SELECT_GUN_3;
            case "CYCLE_GUNS" -> CYCLE_GUNS;
            case "PAUSE"->PAUSE;
            // An unknown name returns null rather than throwing as valueOf would.
            default -> null;
        };
    }
}
