package com.taltavik.gamemanager.camera;

/**
 * A camera node read from a map (type CAMNODE): an area with its own camera settings. The node
 * that was entered last is the current node; the camera stays inside its bounds and uses its
 * config. Switches change the config of the current node at run time (GlobalObject), writing the
 * same value to config and nodeConfiguration.
 */
public class CamNode {

    /**
     * Names of the scroll functions, indexed by Configuration.scrollFunction: "lerp" moves the
     * camera a part of the way each frame, "instant" places it on its target at once.
     */
    public static final String[] SCROLL_FUNCTIONS = {"lerp", "instant"};

    public static final int SCROLL_LERP = 0;
    public static final int SCROLL_INSTANT = 1;

    /**
     * The settings of a camera node.
     */
    public static class Configuration {
        public float camOffsetX;
        public float camOffsetY;
        /**
         * Part of the remaining distance covered in one frame, 0 to 1.
         */
        public float lerpFactor = 0.1f;
        /**
         * Camera scale used while this node is current; 0 keeps the scale the camera has.
         */
        public float scaleMax;
        public boolean isTrapPlayerX;
        public boolean isTrapPlayerY;
        /**
         * 1 locks the scroll on that axis, -1 leaves it free.
         */
        public byte lockScrollX = -1;
        public byte lockScrollY = -1;
        public int scrollFunction = SCROLL_LERP;

        public void set(Configuration other) {
            camOffsetX = other.camOffsetX;
            camOffsetY = other.camOffsetY;
            lerpFactor = other.lerpFactor;
            scaleMax = other.scaleMax;
            isTrapPlayerX = other.isTrapPlayerX;
            isTrapPlayerY = other.isTrapPlayerY;
            lockScrollX = other.lockScrollX;
            lockScrollY = other.lockScrollY;
            scrollFunction = other.scrollFunction;
        }
    }

    public String name;
    /**
     * Area number used by CameraController.activate; -1 when the node belongs to no area.
     */
    public int areaId;
    public float left;
    public float top;
    public float right;
    public float bottom;
    /**
     * Settings in use while this node is current.
     */
    public Configuration config = new Configuration();
    /**
     * Settings the node was given; config is reset to them each time the node is entered.
     */
    public Configuration nodeConfiguration = new Configuration();

    /**
     * The node registers itself in CameraController under its name.
     */
    public CamNode(String name, int areaId, float left, float top, float right, float bottom) {
        this.name = name;
        this.areaId = areaId;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        CameraController.addCamNode(this);
    }

    /**
     * Makes this node the current one. previousNode is the node the camera leaves (null when
     * there is none); entering the current node again only resets its config.
     */
    public void collisionEnter(CamNode previousNode) {
        config.set(nodeConfiguration);
        CameraController.setCurrentNode(this);
    }

    public float getCenterX() {
        return (left + right) / 2f;
    }

    public float getCenterY() {
        return (top + bottom) / 2f;
    }
}
