package com.taltavik.newgameproject;

/**
 * Formation attacks belong to the shooter levels; no cafe level starts one, so a level end has
 * none to free.
 */
public class FormationAttack {

    public static void _initStatic() {
    }

    public static void deallocateThis() {
    }
}
