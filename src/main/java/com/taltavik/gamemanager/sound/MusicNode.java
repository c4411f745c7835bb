package com.taltavik.gamemanager.sound;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.MusicManager;

/**
 * Music change placed on a map: when activated (by a switch, or from a checkpoint) it becomes
 * the current music node and plays its music ("musicPath" at "volume", "loopCount" times, -1
 * for ever), fading from the old music when "fade" is true. MusicManager remembers the last
 * node, so the music can go back to it after a power-up.
 */
public class MusicNode extends Entity {

    private String musicPath;
    private float musicVolume;
    private int loopCount;
    private boolean fade;

    public MusicNode(EntityMapInfo mapEntityInfo) {
        super(mapEntityInfo);
        musicPath = mapEntityInfo.attributes.get("musicPath");
        musicVolume = Float.parseFloat(mapEntityInfo.attributes.get("volume", "" + MusicManager.MUSIC_VOLUME_LEVEL));
        loopCount = Integer.parseInt(mapEntityInfo.attributes.get("loopCount", "-1"));
        fade = Boolean.parseBoolean(mapEntityInfo.attributes.get("fade", "true"));
    }

    public void activate() {
        MusicManager.setLastNodeActivated(this);
        loadAndPlayMusic();
    }

    public void loadAndPlayMusic() {
        if (musicPath == null) {
            return;
        }
        if (fade) {
            MusicManager.stopAndPlayWithFading(musicVolume, musicPath, loopCount);
        } else {
            MusicManager.loadAndPlay(musicVolume, musicPath, loopCount);
        }
    }

    /**
     * A switch calling "activate" starts the node's music.
     */
    @Override
    protected void onSwitchEvent(Switch_v2 caller, String methodName, String value) {
        if (methodName.equalsIgnoreCase("activate")) {
            activate();
        }
    }

    @Override
    public void delayedUpdate() {
    }

    @Override
    public void update() {
    }

    @Override
    public void paint(PolygonSpriteBatch spriteBatch, Point camPos) {
    }

    @Override
    public void animationStateComplete(int type) {
    }

    @Override
    public void animationEvent(int cinematicType, float time, String animName) {
    }

    @Override
    public void resetEntity() {
    }
}
