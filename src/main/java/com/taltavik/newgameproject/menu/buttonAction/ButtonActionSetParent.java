/*
 * Parses a pipe-separated pair of entity names. When executed, it makes the second entity a child
 * of the first, and can optionally move the child onto the parent's position.
 */
package com.taltavik.newgameproject.menu.buttonAction;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;

public class ButtonActionSetParent extends ButtonAction {

    boolean blockDeallocation = false;
    Entity parent;
    Entity child;
    boolean forceSetCenter;

    public ButtonActionSetParent(String s) {

        // Both names are resolved once here, so both entities must already exist in the name
        // table; any third field turns on forceSetCenter whatever its value, as in 'a|b|x'.
        String[] temp = Utility.split(s, "\\|");
        parent = PolygonMap.entityNameTable.get(temp[0]);
        child = PolygonMap.entityNameTable.get(temp[1]);

        if (temp.length > 2) {
            forceSetCenter = true;
        }
    }

    @Override
    public void execute(PolygonMap map, GUIButtonAbstract button) {
        parent.addChild(child);

        if (forceSetCenter) {
            // saveOldParameters runs before the coordinates are overwritten, and updateChildren
            // runs only after the new x and y are in place.
            child.saveOldParameters();
            child.position.x = parent.position.x;
            child.position.y = parent.position.y;
            child.updateChildren();

        }
    }

    /**
     * Deallocates both referenced entities as well; the flag makes a re-entrant call during that
     * cascade return immediately.
     */
    public void _deallocateClass() {
        if (blockDeallocation)
            return;
        blockDeallocation = true;

        if(parent != null)
            parent._deallocateClass();
        parent = null;
        if(child != null)
            child._deallocateClass();
        child = null;
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

}
