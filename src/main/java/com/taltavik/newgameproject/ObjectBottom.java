package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Point;

/**
 * The point an entity sorts its draw order by, in place of its own bottom edge
 * (Entity.setDrawOrderAccToBottom reads its y).
 */
public class ObjectBottom {
    public Point position = new Point();
}
