package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * One block of the scrolling credits: a category (title and blocks under it) or a content line.
 * setPositionY lays the block out from its top; top and bottom are then its screen extent.
 */
public abstract class CreditComponent {
    public float top, bottom;

    public void add(CreditComponent component) {
        throw new UnsupportedOperationException("Only a category holds other credits");
    }

    public abstract void setPositionY(float y);

    public abstract void paint(PolygonSpriteBatch g);

    public void _deallocateClass() {
    }
}
