/*
 * Singleton map entity that paints particle effects and reacts to switch events. Float switches
 * set its draw order or tune the current camera node. String switches pick camera nodes or follow
 * targets, set trap and lock flags, start shakes or vibration, and toggle enemy blinking.
 * getInstance builds the object on first call, and only the default path registers it with the
 * map. _deallocateClass clears the singleton so the next call builds a new one. Its per-frame
 * update callbacks are empty.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CamNode;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.EntityCreatorAlphaGuns2;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.enemies.Enemy;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.PlatformService;

/**
 * Global object to handle custom logic for gameplay updates
 */
public class GlobalObject extends Entity {

    /**
     * Cleared in _deallocateClass, which lets getInstance create a fresh object afterwards.
     */
    private static GlobalObject instance = null;
    private GlobalObject(EntityMapInfo entityMapInfo) {
        super(entityMapInfo);

    }

    public static GlobalObject getInstance(EntityMapInfo entityMapInfo){
        if(instance == null){
            // Without map info, defaults are filled in and the new instance is added to the map
            // under its class name; the other branch does not register it here.
            if(entityMapInfo == null){
                EntityMapInfo entityMapInfo1 = new EntityMapInfo();
                entityMapInfo1.populateDataWithDefaults();
                entityMapInfo1.name = GlobalObject.class.getSimpleName();
                instance = new GlobalObject(entityMapInfo1);
                EntityCreatorAlphaGuns2.addToList(PolygonMap.getInstance(), instance, instance.name, entityMapInfo1.attributes);
            }
            else {
                instance = new GlobalObject(entityMapInfo);
            }
        }
        // Once an instance exists, later calls return it and ignore the argument.
        return instance;
    }

    @Override
    public void _deallocateClass() {
        instance = null;
        super._deallocateClass();
    }
    @Override
    public void update() { }
    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, Point point) {
        ParticleEffectManager.paint(polygonSpriteBatch,point);
    }
    @Override
    public void delayedUpdate() { }
    @Override
    public void animationStateComplete(int state) { }
    @Override
    public void animationEvent(int state, float time, String name) { }
    @Override
    public void resetEntity() { }

    @Override
    protected void onSwitchEvent(Switch_v2 switch_v2, String switchName, float dZ){
        switch(switchName) {
            case "drawOrder":
                // Applies even when no camera node is active, and sets both the z position and
                // drawOrder to the switch value.
                position.z = drawOrder = dZ;
                break;
        }
        CamNode node = CameraController.getCurrentNode();
        // Camera switches need a current node, and each writes both config and nodeConfiguration
        // so the two stay equal.
        if(node != null){
            if (switchName.equalsIgnoreCase("offsetX")) {
                node.config.camOffsetX = node.nodeConfiguration.camOffsetX = dZ;
            } else if (switchName.equalsIgnoreCase("offsetY")) {
                node.config.camOffsetY = node.nodeConfiguration.camOffsetY = dZ;
            } else if (switchName.equalsIgnoreCase("lerp")) {
                node.config.lerpFactor = node.nodeConfiguration.lerpFactor = dZ;
            } else if (switchName.equalsIgnoreCase("scaleMax")) {
                node.config.scaleMax = node.nodeConfiguration.scaleMax = dZ;
            }
        }

        if(switchName.contains("showWarning")){
            return;
        }

    }

    private void parseSpineCamShake(String shake, CamNode camNode) {
        // Format is "name*count": "quake*3" shakes by the hash of "quake" three times, and a value
        // without "*" means once. split takes a regex, hence the escaped star; a non-numeric count
        // throws.
        String[] split = shake.split("\\*");
        Integer hashCode = PlatformService.getHashCode(split[0]);
        int noOfTimes = 1;
        if (split.length != 1) {
            noOfTimes = Integer.parseInt(split[1]);
        }
        String debugString = null;
        if (Debug.enabled) {
            // The debug label is only built when Debug is enabled; otherwise null is passed.
            debugString = camNode.name + " " + shake;
        }
        CameraController.spineShake(hashCode, noOfTimes, debugString);
    }

    @Override
    protected void onSwitchEvent(Switch_v2 switch_v2, String switchName, String value) {
        CamNode node = CameraController.getCurrentNode();
        if(node != null){
            // The named node is entered from the current one; an unknown name leaves the camera
            // unchanged.
            if (switchName.equalsIgnoreCase("setCamNode") || switchName.equalsIgnoreCase("set")) {
                CamNode camNode =CameraController.getCamNode(value);
                if(camNode != null) {
                    camNode.collisionEnter(CameraController.getCurrentNode());
                }
            } else if(switchName.equalsIgnoreCase("setTargetObject")){
                Entity entity = PolygonMap.entityNameTable.get(value);
                // "Player" resolves to the primary player instead of the name table; any other
                // name may yield null.
                CameraController.setFollowObject(value.equals("Player") ? ViewGameplay.playerQuery.getPrimaryPlayer() : entity);
            }
            else if (switchName.equalsIgnoreCase("isTrapPlayerX")) {
                // Only "true", ignoring case, sets the flag; any other value clears it.
                node.config.isTrapPlayerX = node.nodeConfiguration.isTrapPlayerX = value.equalsIgnoreCase("true");
            } else if (switchName.equalsIgnoreCase("isTrapPlayerY")) {
                node.config.isTrapPlayerY = node.nodeConfiguration.isTrapPlayerY = value.equalsIgnoreCase("true");
            } else if (switchName.equalsIgnoreCase("lockScrollX")) {
                // The byte is 1 for "true" and -1 for anything else.
                node.config.lockScrollX = node.nodeConfiguration.lockScrollX = (byte) (value.equalsIgnoreCase("true") ? 1 : -1);
            } else if (switchName.equalsIgnoreCase("lockScrollY")) {
                node.config.lockScrollY = node.nodeConfiguration.lockScrollY = (byte) (value.equalsIgnoreCase("true") ? 1 : -1);
            } else if (switchName.equalsIgnoreCase("scrollFunction")) {
                // Stores the index of the first matching name in SCROLL_FUNCTIONS; no match leaves
                // the setting unchanged.
                for (int i = 0; i < CamNode.SCROLL_FUNCTIONS.length; i++) {
                    if (value.equalsIgnoreCase(CamNode.SCROLL_FUNCTIONS[i])) {
                        node.config.scrollFunction = node.nodeConfiguration.scrollFunction = i;
                        break;
                    }
                }
            } else if (switchName.equalsIgnoreCase("spineShake")) {
                parseSpineCamShake(value, node);
            } else if (switchName.equalsIgnoreCase("shake")) {
                String[] data = Utility.split(value, "-");
                // Value is three dash-separated numbers, with the first and third scaled by 1000
                // and truncated: "0.5-10-0.2" gives 500, 10.0 and 200. Fewer than three parts
                // throws.
                CameraController.shakeTranslateCamera((int) (Float.parseFloat(data[0]) * 1000), Float.parseFloat(data[1]), (int) (Float.parseFloat(data[2]) * 1000));
            } else if (switchName.equalsIgnoreCase("vibrate")) {
                Game.vibrate(Utility.split(value, "-"));
            }
        }

        // A name containing showWarning stops here, so it never reaches the enemyBlink check.
        if(switchName.contains("showWarning")){
            return;
        }

        if(switchName.contains("enemyBlink")){
            // Runs even without a camera node; Boolean.parseBoolean gives true only for "true",
            // ignoring case.
            Enemy.setBlink(Boolean.parseBoolean(value));
        }
    }
}
