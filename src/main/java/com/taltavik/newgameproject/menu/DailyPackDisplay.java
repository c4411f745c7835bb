/*
 * Shows the active daily packs as a horizontal row of item images, each with a caption. The
 * constructor and resetITems both read the active pack ids from InformationCenter and build one
 * GUIObject per pack. Each item's x is the object's position relative to the GUI reference point,
 * plus a running offset. itemIDs, items and amountToClaim are parallel arrays indexed by pack.
 * update rewrites every caption each frame, showing the claimable amount when a reward is ready
 * and the time remaining otherwise. pointerPress claims a tapped pack and rebuilds the row.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.shop.DailyPackInformation;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.Bitmap;

public class DailyPackDisplay extends GameObject {
    boolean blockDeallocation = false;
    String itemIDs[] ;
    GUIObject items[];
    String amountToClaim[];
    GameFont font;
    public DailyPackDisplay(EntityMapInfo ref) {
        super(15555, ref);
        // The font comes from the shared asset cacher, and this class never disposes it.
        font= GuiViewAssetCacher.gameFont;

        itemIDs = InformationCenter.getActiveDailyPacks();
        // Captions line up with itemIDs, so index i always names the same pack.
        amountToClaim = new String[itemIDs.length];
        for (int i = 0; i < itemIDs.length; i++) {
            // The cast requires every active id to resolve to a DailyPackInformation.
            DailyPackInformation dailyPackInformation = (DailyPackInformation) InformationCenter.getItem(itemIDs[i]);
            if(dailyPackInformation.hasRewardToClaim)
                amountToClaim[i] = amountToClaim[i] = "Claim: "+InformationCenter.getAmountString(itemIDs[i]);
            else
                amountToClaim[i] = "Time Remaining: ";

        }
        items = new GUIObject[itemIDs.length];
        int offset=  0;
        for(int i=0;i<itemIDs.length;i++)
        {

            // Both toggle states use the same store image, so toggling leaves the look unchanged.
            GUIObject temp = GUIObject.getToggleBitmapGUIObject(10000, itemIDs[i], (int)(this.position.x - PolygonMap.refStartPointForGUI.x)+offset,
                    (int)(this.position.y - PolygonMap.refStartPointForGUI.y), new Bitmap[]{GUIData.getStoreItemImage(itemIDs[i]),GUIData.getStoreItemImage(itemIDs[i])}, 0.7f, 0.7f);
            // Items are spaced by 1.25 widths, so with 80-pixel-wide items the second sits 100
            // pixels to the right of the first.
            offset +=(temp.width *1.25f);
            items[i] = temp;
        }
    }

    @Override
    public void _deallocateClass() {

        if(blockDeallocation)
            return;
        blockDeallocation = true;
        // Only the GUI objects are dropped. The ids and captions stay.
        items = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    public void update() {
        if(itemIDs!=null)
        {
            for (int i = 0; i < itemIDs.length; i++) {
                DailyPackInformation dailyPackInformation = (DailyPackInformation) InformationCenter.getItem(itemIDs[i]);
                if (dailyPackInformation.hasRewardToClaim)
                    amountToClaim[i] = amountToClaim[i] = "Claim: " + InformationCenter.getAmountString(itemIDs[i]);
                else
                    amountToClaim[i] = "" + InformationCenter.getTimeRemaing(itemIDs[i]);
            }
        }
    }

    @Override
    public void resetGameObject() {

    }

    @Override
    public void initialize() {

    }

    @Override
    public boolean onCollision(GameObject ref) {
        return false;
    }

    @Override
    public void animationEvent(int trackIndex, float duration, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }

    /**
     * These overrides all return true, so the display is always treated as on screen: updated,
     * drawn and heard wherever the screen rect is.
     */
    @Override
    protected boolean areObjectBoundsInsideRect_forSound(Rect screenRect) {
        return true;
    }


    @Override
    public boolean areObjectBoundsInsideRect(Rect screenRect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect screenRect) {
        return true;
    }

    @Override
    public void delayedUpdate() {

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch ex) {
        super.paintOnGUI(ex);
    }

    @Override
    public void paintEntity(PolygonSpriteBatch ex, Point point) {
        super.paintEntity(ex,point);
    }

    @Override
    public void paint(PolygonSpriteBatch ex, Point point) {

        // Relies on items and amountToClaim having the same length, which both builders ensure.
        for(int i =0;i<items.length;i++)
        {

            items[i].paint(ex);

            // The caption is centred on the item's x and offset vertically by a fifth of the
            // item's height.
            font.drawString(amountToClaim[i],ex,items[i].getX()-font.stringWidth(amountToClaim[i])/2,items[i].getY()+items[i].height*0.2f);

        }



    }

    public void pointerPress(int x, int y)
    {

        for(int i =0;i<items.length;i++)
        {
            // strName holds the pack id passed to getToggleBitmapGUIObject, so a tap claims that
            // pack by id.
            if(items[i].containsPoint(x,y)) {
                InformationCenter.claimDailyPack(items[i].strName);
                resetITems();
            }
        }
    }

    private void resetITems() {
        // Re-reads the active list and rebuilds all three parallel arrays from it after a claim.
        itemIDs = InformationCenter.getActiveDailyPacks();

        items = new GUIObject[itemIDs.length];
        amountToClaim = new String[itemIDs.length];
        int offset=  0;
        for(int i=0;i<itemIDs.length;i++)
        {

            GUIObject temp = GUIObject.getToggleBitmapGUIObject(10000, itemIDs[i], (int)(this.position.x - PolygonMap.refStartPointForGUI.x)+offset,
                    (int)(this.position.y - PolygonMap.refStartPointForGUI.y), new Bitmap[]{GUIData.getStoreItemImage(itemIDs[i]),GUIData.getStoreItemImage(itemIDs[i])}, 0.7f, 0.7f);
            // Here the spacing is 1.5 widths, so 80-pixel items sit 120 pixels apart.
            offset +=(temp.width *1.5f);
            items[i] = temp;
        }
        for (int i = 0; i < itemIDs.length; i++) {
            DailyPackInformation dailyPackInformation = (DailyPackInformation) InformationCenter.getItem(itemIDs[i]);
            if(dailyPackInformation.hasRewardToClaim)
                amountToClaim[i] = amountToClaim[i] = "Claim: "+InformationCenter.getAmountString(itemIDs[i]);
            else
                amountToClaim[i] = "Time Remaining: ";


        }

    }

    public static void _deallocateStatic() {

    }
}
