package com.taltavik.newgameproject.menu.guiDatabar;

import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIEntity;

/**
 * Base of the data bars of the shooter menus (a value of GUIData drawn as a bar). Like the GUI
 * buttons, a bar hides while any of its "hideCondition" entries ("a|b|...") holds.
 */
public abstract class GUIDataBarAbstract extends GUIEntity {
    public String[] hideCondition;

    public GUIDataBarAbstract(EntityMapInfo mapInfo) {
        super(mapInfo);
        String condition = mapInfo.attributes.get("hideCondition");
        if (condition != null)
            hideCondition = Utility.split(condition, "\\|");
    }

    @Override
    protected void updateGUIEntity() {
        if (hideCondition != null) {
            for (int i = 0; i < hideCondition.length; i++) {
                hide = GUIData.getData(this, hideCondition[i]);
                if (hide)
                    break;
            }
        }
    }
}
