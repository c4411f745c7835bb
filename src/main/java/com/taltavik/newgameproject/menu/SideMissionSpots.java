/*
 * A level-select map spot for a side-mission challenge, built from map entity data. The
 * constructor derives its bounds from the entity data and reads the area and game mode from its
 * attributes. For wave and time challenges it also picks a random survival map, whose file suffix
 * depends on the area number. It sets up a Spine indicator whose animation depends on the mode,
 * plus that mode's mission info, and applies hide rules. Hit testing, selection scaling and
 * bounding-box sizes serve the button selector. A pointer release selects the mission and then
 * either starts cinematics when stamina suffices or shows an out-of-energy message.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.GameMode;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.gamemanager.customGuiOBjects.DialogBoxView;
import com.taltavik.gamemanager.decorations.DecorationImage;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.menu.buttons.GUIButtonNormal;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.guiDatabar.GUIDataBarAbstract;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class SideMissionSpots extends LevelSelectArea {
    /**
     * Animation identifiers passed to setAnimation, produced by hashing the animation names
     * through PlatformService.
     */
    public static final int SHIELD = PlatformService.getHashCode("Shield");
    public static final int SKULL = PlatformService.getHashCode("Skull");
    public static final int CLOCK = PlatformService.getHashCode("clock");
    private SpineSkeleton animation;
    int referingArea;
    boolean blockDeallocation = false;
    GameMode gameMode;

    /**
     * Set only for wave and time challenges; for other modes both map paths stay null.
     */
    public String mapPath;
    public String mapFolderPath;

    public SideMissionSpots(EntityMapInfo e) {
        super(2409, e);

        // Bounds are offsets from the entity position, with x from indexes 0 and 2 and y from 1
        // and 3. Example: position (100, 200) and bounds (-20, -30, 20, 30) give left 80, top 170,
        // right 120 and bottom 230.
        left = e.bounds[0] + e.position[0];
        top = e.bounds[1] + e.position[1];
        right = e.bounds[2] + e.position[0];
        bottom = e.bounds[3] + e.position[1];
        entityMapInfo = e;

        drawOrder = e.position[2];
        // The "area" and "gameMode" attributes must hold integer text; a missing or non-numeric
        // value makes parseInt throw NumberFormatException.
        referencingArea = AreaInfo.getArea(Integer.parseInt(e.attributes.get("area")));
        gameMode = LevelInfo.getGameMode(Integer.parseInt(e.attributes.get("gameMode")));

        if(gameMode.id==WAVE_CHALLENGE_INFO || gameMode.id==TIME_CHALLENGE_INFO ){
            int rand=PlatformService.nextInt(1,6);

            // Values 1 to 5 select one of five survival map folders; mapPath is the folder
            // followed by the file stem.
            switch (rand){
                case 1:
                    mapFolderPath = "maps/survival/1-1_skin";
                    mapPath = "maps/survival/1-1_skin/1-1_skin";
                    break;

                case 2:
                    mapFolderPath = "maps/survival/3-1_skin";
                    mapPath = "maps/survival/3-1_skin/3-1_skin";
                break;
                case 3:
                    mapFolderPath = "maps/survival/4-1_skin";
                    mapPath = "maps/survival/4-1_skin/4-1_skin";
                    break;
                case 4:
                    mapFolderPath = "maps/survival/4-2_skin";
                    mapPath = "maps/survival/4-2_skin/4-2_skin";
                    break;
                case 5:
                    mapFolderPath = "maps/survival/5-1_skin";
                    mapPath = "maps/survival/5-1_skin/5-1_skin";
                    break;
            }

            // Areas up to 3 use the basic variant and later areas the cyborg one. Example: case 3
            // in area 4 gives "maps/survival/4-1_skin/4-1_skin_cyborg.map".
            if(referencingArea.areaNumber<=3){
                mapPath=mapPath+"_basic.map";
            }else{
                mapPath=mapPath+"_cyborg.map";
            }
        }


        // The shared indicator skeleton data is loaded before a SpineSkeleton is built over it.
        BitmapCacher.loadMissionSpotIndicator();
        animation = new SpineSkeleton(this, BitmapCacher.missionSpotIndicator);
        // Only the three challenge modes choose an indicator animation and initialise mission
        // info; any other mode gets neither.
        if (gameMode.id == BOSS_CHALLENGE_INFO) {
            animation.setAnimation(SKULL, -1);
            initMissionInfos(BOSS_CHALLENGE_INFO);
        } else if (gameMode.id == TIME_CHALLENGE_INFO) {
            animation.setAnimation(CLOCK, -1);
            initMissionInfos(TIME_CHALLENGE_INFO);
        } else if (gameMode.id == WAVE_CHALLENGE_INFO) {
            animation.setAnimation(SHIELD, -1);
            initMissionInfos(WAVE_CHALLENGE_INFO);
        }

        // The spot is hidden if its area is locked, or if the area does not have this mission's
        // game mode selected.
        if (!referencingArea.isMissionSelected(referencingMission.gameModeId) || referencingArea.islocked()) {
            hide = true;
        }

        // Side missions also stay hidden until level (1, 4) is unlocked.
        if (!LevelInfo.getLevel(LevelInfo.getLevelID(1, 4)).isUnLocked()) {
            hide = true;
        }
        // The skeleton sits at the entity's x, lowered by half the bound height. Example: top 170
        // and bottom 230 give a +30 offset.
        animation.skeleton.setPosition(e.position[0], e.position[1] + Math.abs(top - bottom) / 2);

        position.x = e.position[0];
        position.y = e.position[1];
        position.z = e.position[2];
        animation.updateFrame();
        animation.updateFrame();
        animation.updateFrame();

        hide = true;
    }

    /**
     * The guard keeps a re-entrant call from disposing the skeleton twice; references are dropped
     * before the superclass tears down.
     */
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        if (animation != null) {
            animation.dispose();
        }
        animation = null;
        gameMode = null;
        super._deallocateClass();
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {
    }

    @Override
    public void animationEvent(int trackIndex, float time, String event) {

    }

    @Override
    public void updateObjectBounds() {
        super.updateObjectBounds();
    }

    /**
     * A hidden spot never registers hits. Edges are exclusive, and the hit area reaches 100 units
     * below bottom. Example: with left 80, right 120, top 170 and bottom 230, the point (100, 300)
     * hits, but (80, 200) misses on the left edge.
     */
    @Override
    public boolean containsPoint(float x1, float y1) {
        if (hide) {
            return false;
        }
        if (
                x1 > left && x1 < right
                        &&
                        y1 > top && y1 < bottom + 100
        ) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void animationStateComplete(int trackIndex) {

    }


    @Override
    protected void onCreatedAllObjects() {
        super.onCreatedAllObjects();
        try {
            if (childrenList == null) {
                return;
            }
            for (int i = 0; i < childrenList.size(); i++) {

                if (childrenList.elementAt(i) instanceof GUIDataBarAbstract && !Game.isSteamBuild) {
                    try {
                        childrenList.elementAt(i).entityMapInfo.attributes.remove("hideCondition");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ((GUIDataBarAbstract) childrenList.elementAt(i)).hideCondition = null;

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else if (childrenList.elementAt(i) instanceof DecorationImage && !Game.isSteamBuild) {
                    try {
                        childrenList.elementAt(i).entityMapInfo.attributes.remove("hideCondition");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        ((DecorationImage) childrenList.elementAt(i)).hideCondition = null;

                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void delayedUpdate() {
    }

    public void update() {
        // While the spot is hidden, or when Game.isPaid is set, every child is forced hidden each
        // frame; the indicator animation keeps advancing either way.
        if (hide || Game.isPaid) {
            if (childrenList != null) {
                for (int i = 0; i < childrenList.size(); i++) {
                    childrenList.elementAt(i).hide = true;
                }
            }

        }
        animation.updateFrame();
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        if (hide) {
            return;
        }
        SpineSkeleton.paint(polygonSpriteBatch, animation.skeleton, point);
    }

    /**
     * Scales the root bone relative to the scale captured when the spot was selected. Example: a
     * captured scale of 1.0 and a multiplier of 1.2 give 1.2.
     */
    @Override
    public void setScaleMultiplier(float s) {
        animation.skeleton.getRootBone().setScale(s * attachedEntityOriginalScale);
    }

    @Override
    public void buttonSelected(boolean b) {
        if (b) {
            attachedEntityOriginalScale = animation.skeleton.getRootBone().getScaleX();
        } else {
            animation.skeleton.getRootBone().setScale(attachedEntityOriginalScale);
        }
    }

    /**
     * Returns 0 when the skeleton has no "boundingbox" slot or attachment, so the selector gets a
     * zero size instead of a failed cast.
     */
    public float getSelectableButtonWidth() {
        return animation.skeleton.findSlot("boundingbox") != null
                && animation.skeleton.getAttachment("boundingbox", "boundingbox") != null ? spotWidth("boundingbox") : 0f ;
    }

    public float getSelectableButtonHeight() {
        return animation.skeleton.findSlot("boundingbox") != null
                && animation.skeleton.getAttachment("boundingbox", "boundingbox") != null ? spotHeight("boundingbox") : 0f ;
    }

    /**
     * Vertices are stored as x, y pairs, so only even indexes are scanned for the x extent, and
     * the result is truncated to a whole number. Example: [-10, 0, 30, 5, 5, 40] gives a width of
     * 40.
     */
    private float spotWidth(String name) {
        float[] boundingBox = ((BoundingBoxAttachment) animation.skeleton.getAttachment("boundingbox", name)).getVertices();
        float maxX = boundingBox[0];
        float minX = boundingBox[0];
        for (int i = 2; i < boundingBox.length - 1; i = i + 2) {
            if (boundingBox[i] > maxX)
                maxX = boundingBox[i];
            if (boundingBox[i] < minX)
                minX = boundingBox[i];
        }
        float width = maxX - minX;
        return (int) width;
    }

    /**
     * Uses the odd indexes for y. Example: [-10, 0, 30, 5, 5, 40] gives 40 - 0 = 40.
     */
    private float spotHeight(String name) {
        float[] boundingBox = ((BoundingBoxAttachment) animation.skeleton.getAttachment("boundingbox", name)).getVertices();
        float maxY = boundingBox[1];
        float minY = boundingBox[1];
        for (int i = 2; i < boundingBox.length - 1; i = i + 2) {
            if (boundingBox[i + 1] > maxY)
                maxY = boundingBox[i + 1];
            if (boundingBox[i + 1] < minY)
                minY = boundingBox[i + 1];
        }
        float height = maxY - minY;
        return (int) height;
    }

    public void onPointerRelease(int pointerId, int x, int y) {
        // The mission, its objective and the game mode are set before the stamina check, so they
        // stay selected even when stamina is short.
        AreaInfo.selectedMisson = this;
        AreaInfo.selectedMisson.referencingMission.initObjective();
        LevelInfo.setGameMode(gameMode.displayName);

        if (PlayerProfile.hasStamina(referencingMission.staminaCost)) {
            SoundManager.play(157, false);
            ButtonAction action = ButtonAction.getAction("playCinematic",
                    "s_Cinematic_Node.050", null);
            ButtonAction action2 = ButtonAction.getAction("playCinematic",
                    "s_Cinematic_Node.008", null);

            // Two unhide actions are parsed from this attribute string and run after both
            // cinematics.
            String actionsAttribute = "unhide>s_GUNS.048,unhide>s_GUNS.043";

            ButtonAction[] actions = Utility.getActionsFromTheAttribute(actionsAttribute, null);
            action.execute(PolygonMap.getInstance(), null);
            action2.execute(PolygonMap.getInstance(), null);
            // The selection and objective are applied again after the two cinematic actions have
            // executed.
            AreaInfo.selectedMisson = this;
            AreaInfo.selectedMisson.referencingMission.initObjective();

            for (int i = 0; i < actions.length; i++) {
                actions[i].execute(PolygonMap.getInstance(), null);
            }
            // All six toggle names and the play button must exist in entityNameTable; each toggle
            // has its click state reset.
            GUIButtonToggle goToFull = (GUIButtonToggle) PolygonMap.entityNameTable.get("s_GUI_Button.002");
            GUIButtonToggle fit = (GUIButtonToggle) PolygonMap.entityNameTable.get("s_GUI_Button.016");
            GUIButtonToggle air = (GUIButtonToggle) PolygonMap.entityNameTable.get("s_GUI_Button.003");
            GUIButtonToggle edit = (GUIButtonToggle) PolygonMap.entityNameTable.get("s_GUI_Button.004");
            GUIButtonToggle garage = (GUIButtonToggle) PolygonMap.entityNameTable.get("s_GUI_Button.014");
            GUIButtonToggle nextObjective = (GUIButtonToggle) PolygonMap.entityNameTable.get("s_GUI_Button.011");
            goToFull.resetButtonClick();
            fit.resetButtonClick();
            air.resetButtonClick();
            edit.resetButtonClick();
            garage.resetButtonClick();
            nextObjective.resetButtonClick();

            GUIButtonNormal play = (GUIButtonNormal) PolygonMap.entityNameTable.get("s_GUI_Button.001");
            play.allowClickButDisableAction = false;
        } else {
            // The dialog is expected at index 0 of the current view's GUI list, where it is cast
            // so its close cross can be made visible.
            PlatformService.showMessageBox("Out of Energy!", "When your stamina gets depleted you need to either buy an energy drink or wait until it recharges.", "Recharge");

            ((DialogBoxView) GameManager.currentView.getGuiList().elementAt(0)).cross.visible = true;
            Cinematic cin = (Cinematic) PolygonMap.entityNameTable.get("upperPanel_Cinematic_Node.013");
            // If the panel cinematic is absent, the cast yields null and activate throws; the
            // exception is logged and the sound still plays.
            try {
                cin.activate();

            } catch (Exception e) {
                e.printStackTrace();
            }
            SoundManager.play(152, false);
        }
    }
}
