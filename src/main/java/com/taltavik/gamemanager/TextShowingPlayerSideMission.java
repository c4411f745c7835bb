/*
 * A map decoration that, while a side mission is selected, writes the mission goal into a text box
 * over its image and puts the cash and gold rewards into two linked text decorations. The reward
 * texts are looked up by entity name in onCreatedAllObjects, so a visible paint before that call
 * would reach null fields. All decisions happen in paint, every frame: it chooses hidden or shown,
 * rebuilds the goal text, hides or shows the child decorations and draws the text; update and
 * paintOnGUI do nothing.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.gamemanager.decorations.DecorationText;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AreaInfo;
import com.taltavik.newgameproject.shop.Time;

import java.io.IOException;

public class TextShowingPlayerSideMission extends DecorationImage {
    boolean blockDeallocation = false;

    private GameFont gameFont;
    private TextBox textBox;
    DecorationText cash;
    DecorationText gold;

    public TextShowingPlayerSideMission(EntityMapInfo e) {
        super(e);
        try {
            gameFont = new GameFont("fonts/dialogueBoxFont/font");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // The box is 1.3 times the image width, with centred lines at scale 0.8 and line spacing a
        // fifth of the font height; this starting text is replaced in paint each frame the mission
        // goal is shown.
        textBox = new TextBox(gameFont, (int)(bitmap.getWidth()*1.3f), "Goal: Compelete 30 waves \n in 5 mins".toUpperCase(), TextBox.ALIGN_HORIZONTAL_CENTER, TextBox.ALIGN_VERTICAL_CENTER, 0.8f, (int) (gameFont.fontHeight * 0.2f), null, null);
    }

    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }

        // The flag makes a re-entrant call return at once while teardown runs, and is cleared at
        // the end so a later call works again.
        blockDeallocation = true;
        if (gameFont != null) gameFont.dispose();
        gameFont = null;
        if (textBox != null) textBox._deallocateClass();
        textBox = null;
        if (cash != null) cash._deallocateClass();
        cash = null;
        if (gold != null) gold._deallocateClass();
        gold = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        // Fetched by entity name from PolygonMap's name table; a missing name yields null and an
        // object of another type throws ClassCastException.
        cash = (DecorationText) PolygonMap.entityNameTable.get("s_DecorationText.60489");
        gold = (DecorationText)PolygonMap.entityNameTable.get("s_DecorationText.60492");
    }

    @Override
    public void update() {
    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch g) {
    }


    @Override
    public void paint(PolygonSpriteBatch g, Point cameraDrawPos) {
        // The base update runs from paint because this class's own update is empty.
        super.update();
        // Each check guards the dereferences in the next one: hidden when there is no game mode,
        // it is not a side mission, no mission is selected, the mission is no longer in its area's
        // selected list, or its indexSelected is -999.
        if (LevelInfo.currentGameMode == null) {
            hide = true;
        } else if(!LevelInfo.currentGameMode.isSideMission){
            hide = true;
        }else if(AreaInfo.selectedMisson==null){
            hide = true;
        }else if(!AreaInfo.selectedMisson.referencingArea.selectedMissionsArrayList.contains(AreaInfo.selectedMisson.referencingMission)){
            hide=true;
        }else if(AreaInfo.selectedMisson.referencingMission.indexSelected == -999) {
            hide = true;
        } else if(LevelInfo.currentGameMode.id == 1007) {
            textBox.resetText(("Goal: Complete " + (int)(AreaInfo.selectedMisson.referencingMission.numberOfWavesToPlay[AreaInfo.selectedMisson.referencingMission.indexSelected]) + " waves \n within " + Time.getMins((int) AreaInfo.selectedMisson.referencingMission.time[AreaInfo.selectedMisson.referencingMission.indexSelected])).toUpperCase());
            setRewardVal();
            hide=false;
        } else if(LevelInfo.currentGameMode.id == 1006){
            textBox.resetText(("Goal: Complete  " + (int)(AreaInfo.selectedMisson.referencingMission.numberOfWavesToPlay[AreaInfo.selectedMisson.referencingMission.indexSelected]) + " waves").toUpperCase());
            setRewardVal();
            hide=false;
        }else {
            textBox.resetText("Goal: Defeat Boss".toUpperCase());
            setRewardVal();
            hide=false;
        }

        // When hidden, the children are hidden too and nothing is drawn this frame.
        if (hide) {
            hideChilderen();
            return;
        }
        unHdeChilderen();

        // Drawn relative to the camera, shifted +10 in y, in opaque orange (255, 165, 0) at scale
        // 1.
        textBox.paint(g, position.x - cameraDrawPos.x, position.y - cameraDrawPos.y+10, 1, 255,165,0, 255);
    }

    private void setRewardVal() {
        // Rewards are truncated to int before being turned into text, e.g. 150.9 shows as 150.
        cash.setText(""+(int)(AreaInfo.selectedMisson.referencingMission.cashReward));
        gold.setText(""+(int)(AreaInfo.selectedMisson.referencingMission.goldReward));
    }

    private void hideChilderen() {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                childrenList.elementAt(i).hide = true;
            }
        }
    }

    /**
     * A child is shown only when Game.isPaid is true and it has no hideCondition attribute; every
     * other child keeps the hide value it already had.
     */
    private void unHdeChilderen() {
        if (childrenList != null) {
            for (int i = 0; i < childrenList.size(); i++) {
                if (Game.isPaid) {
                    if (!childrenList.elementAt(i).entityMapInfo.attributes.containsKey("hideCondition")) {
                        childrenList.elementAt(i).hide = false;
                    }
                }
            }
        }
    }

    /**
     * Returns true, like the two overrides below, so these bounds checks never exclude this object
     * wherever the camera is.
     */
    @Override
    public boolean isPositionInsideRect(Rect rect) {
        return true;
    }

    public static void _deallocateStatic() {
    }

    @Override
    public boolean areObjectBoundsInsideRect(Rect rect) {
        return true;
    }

    @Override
    public boolean shouldUpdateObject(Rect rect) {
        return true;
    }
    @Override
    public void paintEntity(PolygonSpriteBatch spriteBatch, Point point) {

    }
}
