package com.taltavik.newgameproject.menu.LevelSelect;

import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.menu.SelectableButton;

/**
 * Base of the touchable mission spots of the shooter level select. A spot belongs to an area and
 * carries the multipliers its level is played with: cash and XP ("cashMultiplier" [5],
 * "xpMultiplier" [1]) and enemy HP ("hpMultiplier" [1]). The key selector walks spots like
 * buttons; a key release on a spot acts as a tap.
 */
public abstract class LevelSelectArea extends GameObject implements SelectableButton {
    /**
     * The side mission kinds a spot offers, by their game mode: boss, wave and time challenge.
     */
    public static final int BOSS_CHALLENGE_INFO = 1005, WAVE_CHALLENGE_INFO = 1006, TIME_CHALLENGE_INFO = 1007;

    public AreaInfo referencingArea;
    public AreaInfo.Mission referencingMission;
    public float cashMultiplier;
    public float xpMultiplierOfArea;
    public float hpMultiplierForArea;
    /**
     * The spot's own scale, recorded when the key selector selects it.
     */
    protected float attachedEntityOriginalScale = 1;

    public LevelSelectArea(int ID, EntityMapInfo entityMapInfo) {
        super(ID, entityMapInfo);
        cashMultiplier = Float.parseFloat(entityMapInfo.attributes.get("cashMultiplier", "5"));
        xpMultiplierOfArea = Float.parseFloat(entityMapInfo.attributes.get("xpMultiplier", "1"));
        hpMultiplierForArea = Float.parseFloat(entityMapInfo.attributes.get("hpMultiplier", "1"));
    }

    public static void _initStatic() {
        AreaInfo.selectedMisson = null;
    }

    /**
     * The spot's mission of the given kind, offered in its area.
     */
    protected void initMissionInfos(int missionInfo) {
        referencingMission = new AreaInfo.Mission(missionInfo, cashMultiplier);
        referencingArea.selectedMissionsArrayList.addElement(referencingMission);
    }

    /**
     * x and y are world coordinates.
     */
    public abstract boolean containsPoint(float x, float y);

    public abstract void onPointerRelease(int pointerId, int x, int y);

    @Override
    public void initialize() {
    }

    @Override
    public boolean onCollision(GameObject obj) {
        return false;
    }

    @Override
    public void resetGameObject() {
    }

    @Override
    public float getScreenPosX() {
        return Utility.getScreenCoOrdinateX(position.x);
    }

    @Override
    public float getScreenPosY() {
        return Utility.getScreenCoOrdinateY(position.y);
    }

    @Override
    public float getPositionZ() {
        return position.z;
    }

    @Override
    public float getSelectableButtonWidth() {
        return right - left;
    }

    @Override
    public float getSelectableButtonHeight() {
        return bottom - top;
    }

    @Override
    public boolean ignore() {
        return hide;
    }

    @Override
    public boolean isBlackLayer() {
        return false;
    }

    @Override
    public boolean isOnPaintGUI() {
        return false;
    }

    @Override
    public void setScaleMultiplier(float scale) {
    }

    @Override
    public void buttonSelected(boolean selected) {
    }

    @Override
    public void press() {
    }

    @Override
    public void release() {
        onPointerRelease(0, (int) getScreenPosX(), (int) getScreenPosY());
    }
}
