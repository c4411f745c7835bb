/*
 * Unchecks the toggle buttons of a radio group when run as a button action. The constructor
 * resolves the '|'-separated names once through PolygonMap.entityNameTable. execute then sends
 * every resolved toggle that is currently on a release event, with timeToOnButton cleared first.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;

/**
 * This class is used to unchecked another toggle button if radio buttons
 */

public class ButtonActionToggleButton extends ButtonAction {
	GUIButtonToggle[] guiButtonToggle ;
	boolean blockDeallocation = false;

	public ButtonActionToggleButton(String names) {
		String[] toggleNames = Utility.split(names , "\\|");
		guiButtonToggle = new GUIButtonToggle[toggleNames.length];
		for (int i = 0; i < toggleNames.length; i++) {
			// A name absent from the table leaves a null slot, which execute skips; an entity that
			// is not a GUIButtonToggle throws ClassCastException here.
			guiButtonToggle[i] = (GUIButtonToggle) PolygonMap.entityNameTable.get(toggleNames[i]);
		}
	}

	public void _deallocateClass() {
		if( blockDeallocation )
			return;

		blockDeallocation = true;
		guiButtonToggle = null;
		blockDeallocation = false;
	}

	@Override
	public void execute(PolygonMap owner, GUIButtonAbstract asociatedButton) {
		for (int i = 0; i < guiButtonToggle.length; i++) {
			if(guiButtonToggle[i] != null){
				if(guiButtonToggle[i].isToggledOn ){
					guiButtonToggle[i].timeToOnButton = false;
					guiButtonToggle[i].onReleasedEvent(0, (int)guiButtonToggle[i].position.x, (int)guiButtonToggle[i].position.y);
				}
			}
		}
	}

	public static void _deallocateStatic()
	{
		
	}
	
}
