package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.EntityMapInfo;

/**
 * Base of the map entities of the GUI maps (buttons): the entity's update and paint run the GUI
 * hooks. referenceData is the entity's "data" attribute, which names the stored value it shows.
 */
public abstract class GUIEntity extends Entity {
    public String referenceData;

    public GUIEntity(EntityMapInfo mapInfo) {
        super(mapInfo);
    }

    @Override
    public void update() {
        updateGUIEntity();
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point camPos) {
        paintGUIEntity(spriteBatch, camPos);
    }

    protected abstract void updateGUIEntity();

    public abstract void paintGUIEntity(PolygonSpriteBatch spriteBatch, Point camPos);

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void resetEntity() {
    }
}
