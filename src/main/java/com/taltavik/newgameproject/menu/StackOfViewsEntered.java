package com.taltavik.newgameproject.menu;

import com.taltavik.platform.ArrayList;

/**
 * The views the player came from, most recent last, so a Back can return to them. Game.changeView
 * pushes the view being left on every switch.
 */
public class StackOfViewsEntered {
    /**
     * Where pop returns when nothing is recorded: the meta-loop home view.
     */
    public static final int DEFAULT_VIEW = 532;

    public static ArrayList<Integer> list;

    public static void _initStatic() {
        list = null;
    }

    public static void init() {
        list = new ArrayList<>();
    }

    /**
     * Records fromViewID as the view to return to from toViewID. A view already in the stack is
     * moved to the top instead of being recorded twice.
     */
    public static void push(int fromViewID, int toViewID) {
        if (list == null) init();
        if (fromViewID == toViewID) return;
        list.removeElement(fromViewID);
        list.addElement(fromViewID);
    }

    /**
     * Takes the most recent view off the stack.
     */
    public static int pop() {
        if (list == null || list.size() == 0) return DEFAULT_VIEW;
        int view = list.elementAt(list.size() - 1);
        list.removeElementAt(list.size() - 1);
        return view;
    }

    public static void clear() {
        if (list == null) init();
        list.removeAllElements();
    }
}
