package com.taltavik.newgameproject.menu.customDecorations;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAnimated;
import com.taltavik.platform.SpineSkeleton;

/**
 * A button of the shooter menus' scrolling lists (PolygonMap.scrollableButtons): an animated
 * pallete that ScrollingButtonManager pools and re-enters with one shop item per screen. Nothing
 * in this game builds one.
 */
public class GUIButtonScrollable extends GUIButtonAnimated {
    /**
     * The x range, around ScrollingButtonManager.displayPosition, where a pallete counts as
     * selected.
     */
    public static int leftEndOfSelectionArea, rightEndOfSelectionArea;
    public static GUIButtonScrollable selectedGuiButtonScrollable;

    public boolean hideBackPane;
    public float scale = 1;
    /**
     * The skeleton of the item shown on the pallete, when one is loaded.
     */
    public SpineSkeleton itemSkeleton;

    public GUIButtonScrollable(SkeletonResources skeleton, EntityMapInfo eI, int visualType, int id) {
        super(skeleton, eI, visualType, id);
    }

    public static void _initStatic() {
        selectedGuiButtonScrollable = null;
    }

    /**
     * Shows the pallete for one item: the item id becomes its data, the actions come from the
     * item type's json entry (name = action type, value = its argument), and the enter animation
     * plays (anim -1 keeps the default one).
     */
    public void enter(String itemId, int anim, JsonValue actions) {
        referenceData = itemId;
        setItemId_Attribute_And_CurrencyCode();
        hide = false;
        hideBackPane = false;
        scale = 1;
        if (anim != -1)
            defaultAnim = anim;
        if (actions != null) {
            action = new ButtonAction[actions.size];
            for (int i = 0; i < actions.size; i++) {
                action[i] = ButtonAction.getAction(actions.get(i).name, actions.getString(i), this);
            }
        } else {
            action = null;
        }
        setState(enterAnim, 1);
    }

    /**
     * Makes this pallete's item the current GUI selection.
     */
    public void setGUIData() {
        GUIData.setCurrentItemSelected(referenceData);
        selectedGuiButtonScrollable = this;
    }

    @Override
    public void updateButton() {
        super.updateButton();
        decorationAnimation.setScale(scale);
    }

    @Override
    public void _deallocateClass() {
        if (itemSkeleton != null)
            itemSkeleton.deallocate();
        itemSkeleton = null;
        if (selectedGuiButtonScrollable == this)
            selectedGuiButtonScrollable = null;
        super._deallocateClass();
    }
}
