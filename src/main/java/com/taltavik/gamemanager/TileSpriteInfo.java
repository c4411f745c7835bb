package com.taltavik.gamemanager;

/**
 * A tile hit by TileMap.getTile: its ID and its corner on screen (scroll offset taken off).
 */
public class TileSpriteInfo {
    public int tileID;
    public Point position = new Point();
}
