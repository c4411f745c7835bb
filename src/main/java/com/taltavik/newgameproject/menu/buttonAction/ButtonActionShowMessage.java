/*
 * Holds a title and message parsed from a pipe-separated string. When executed, it puts the
 * clicked button's item name and unlock rank into copies of them and shows a message box if
 * showPopUp was set.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.PlatformService;

public class ButtonActionShowMessage extends ButtonAction {


    String title;
    String message;
    boolean blockDeallocation = false;
    boolean showPopUp;

    /**
     * This constructor leaves showPopUp false, so execute shows nothing.
     */
    public ButtonActionShowMessage(String s) {
        // Field 0 becomes the title and field 1 the message; any later fields are ignored.
        String temp[] = Utility.split(s, "\\|");
        title = temp[0];
        message = temp[1];
    }

    public ButtonActionShowMessage(String s, boolean showPopUp) {
        String temp[] = Utility.split(s, "\\|");
        title = temp[0];
        message = temp[1];
        this.showPopUp = showPopUp;
    }

    @Override
    public void execute(PolygonMap map, GUIButtonAbstract button) {
        // Substitutions go into local copies, so the stored templates keep their placeholders and
        // can be filled for a different button's item on each call; itemName is replaced in both,
        // and unlockRank only in the message.
        String shownTitle = title.replace("itemName", InformationCenter.getNameAndTypeComboName(button.referencingItem));
        String shownMessage = message.replace("itemName", InformationCenter.getNameAndTypeComboName(button.referencingItem));
        shownMessage = shownMessage.replace("unlockRank", InformationCenter.getUnlockRank(button.referencingItem) + "");

        // The text is still built when showPopUp is false, but then nothing is displayed.
        if (showPopUp)
            PlatformService.showMessageBox(shownTitle, shownMessage);
    }

    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;

        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

}
