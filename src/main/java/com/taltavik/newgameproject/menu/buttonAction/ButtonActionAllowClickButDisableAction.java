/*
 * Looks up a named GUI button once, when it is constructed. When executed, it marks that button so
 * clicks are still accepted while its action is disabled, sets its click sound id, switches a
 * toggle button off and shows its no-click image if there is one.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;

public class ButtonActionAllowClickButDisableAction extends ButtonAction {
    boolean blockDeallocation = false;
    GUIButtonAbstract entity;

    public ButtonActionAllowClickButDisableAction(String s) {
        // The name is resolved here, not in execute, so the entity must already be in the name
        // table; the cast requires it to be a GUIButtonAbstract.
        entity = (GUIButtonAbstract) PolygonMap.entityNameTable.get(s);

    }

    @Override
    public void execute(PolygonMap map, GUIButtonAbstract button) {
        entity.allowClickButDisableAction = true;
        // The toggle reset only runs when a triggering button is passed; with a null button the
        // flag, sound and image are still set.
        if(button != null && entity instanceof GUIButtonToggle){
            ((GUIButtonToggle) entity).isToggledOn = false;
            ((GUIButtonToggle) entity).setVisualState(false);
        }
        entity.soundIdToPlayOnClick = 152;
        if(entity.noClickAllowedImage != null) {entity.noClickAllowedImage.setVisible(true);}

    }

    /**
     * Deallocates the referenced button too; the flag makes a re-entrant call during that cascade
     * return immediately.
     */
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;

        if(entity != null)
            entity._deallocateClass();
        entity = null;
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

}
