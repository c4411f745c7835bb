package com.taltavik.gamemanager.camera;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Camera2D;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Rect;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Drives the world camera (GameManager.camera2D) of the map views. The camera follows an object
 * (the player in gameplay), moving towards it by the current node's lerp factor each frame, and is
 * kept inside the bounds of the current camera node, or else inside the first camera rect of the
 * map. Under manual control (CameraObject, cinematics) it stays where setCamera puts it. The
 * camera rect getters give the part of the world the camera shows: the camera position is its
 * centre, and its size is the viewport size times the zoom.
 */
public class CameraController {

    /**
     * The camera driven, null until the controller is initialised for a map.
     */
    public static Camera2D camera;
    /**
     * The world camera moved: the camera's orthographic camera.
     */
    static OrthographicCamera orthoCamera;
    /**
     * Map the camera was started on.
     */
    public static PolygonMap polygonMap;
    /**
     * True while the current view is a GUI (menu) view.
     */
    public static boolean isForGUIView;
    /**
     * Width of debug lines drawn in world space.
     */
    public static float lineWidth = 5;
    /**
     * Camera rects of the map by name; CameraRect adds itself.
     */
    public static DictionaryKeyValue<String, CameraRect> cameraRectList = new DictionaryKeyValue<String, CameraRect>();

    private static DictionaryKeyValue<String, CamNode> camNodeList = new DictionaryKeyValue<String, CamNode>();
    private static java.util.ArrayList<CameraEventListerner> eventListeners = new java.util.ArrayList<CameraEventListerner>();
    private static Entity followObject;
    private static CamNode currentNode;
    /**
     * Node whose area held the followed object last frame.
     */
    private static CamNode nodeOfFollowObject;
    private static boolean initialized;
    private static boolean manualControl;
    private static boolean movementStopped;
    /**
     * Target of the camera centre when there is nothing to follow (activate).
     */
    private static float targetX, targetY;
    private static boolean hasTarget;
    /**
     * Camera rect size when manual control was taken.
     */
    private static float widthBeforeManualControl, heightBeforeManualControl;

    public static boolean isInitialized() {
        return initialized;
    }

    private static void initialize() {
        if (GameManager.camera2D != null) {
            camera = GameManager.camera2D;
            orthoCamera = camera.orthoCamera;
        }
        polygonMap = PolygonMap.getInstance();
        initialized = orthoCamera != null;
    }

    /**
     * Starts the camera for a gameplay map: it is placed on the object it follows (or the current
     * node) at once. fromCheckpoint keeps the current node the checkpoint restored.
     */
    public static void onGameStart(boolean fromCheckpoint) {
        initialize();
        manualControl = false;
        movementStopped = false;
        if (!fromCheckpoint || currentNode == null) {
            currentNode = null;
            nodeOfFollowObject = null;
            enterNodeOfFollowObject();
        }
        teleport();
    }

    /**
     * Moves the camera to the node of the given area (level select map). With teleport the camera
     * jumps there, otherwise it scrolls there.
     */
    public static void activate(int areaId, boolean teleport) {
        if (!initialized) {
            initialize();
        }
        Object[] nodes = camNodeList.getAllValues();
        for (int i = 0; i < nodes.length; i++) {
            CamNode node = (CamNode) nodes[i];
            if (node.areaId == areaId) {
                node.collisionEnter(currentNode);
                targetX = node.getCenterX();
                targetY = node.getCenterY();
                hasTarget = true;
                followObject = null;
                if (teleport) {
                    teleport();
                }
                return;
            }
        }
        Debug.print("CameraController: no camera node for area " + areaId);
    }

    public static void setFollowObject(Entity entity) {
        followObject = entity;
        hasTarget = false;
    }

    public static void addEventListener(CameraEventListerner listener) {
        if (!eventListeners.contains(listener)) {
            eventListeners.add(listener);
        }
    }

    static void addCamNode(CamNode node) {
        camNodeList.put(node.name, node);
    }

    static void setCurrentNode(CamNode node) {
        currentNode = node;
        if (node.config.scaleMax > 0) {
            setScale(node.config.scaleMax);
        }
    }

    public static CamNode getCurrentNode() {
        return currentNode;
    }

    public static CamNode getCamNode(String name) {
        return camNodeList.get(name);
    }

    public static boolean isManualControl() {
        return manualControl;
    }

    /**
     * Taking manual control records the camera size, so matchScaleBeforeManualControl can give
     * the map the area it had before.
     */
    public static void setManualControl(boolean on) {
        if (on && !manualControl) {
            widthBeforeManualControl = getCameraRectWidth();
            heightBeforeManualControl = getCameraRectHeight();
        }
        manualControl = on;
    }

    public static void stopCameraMovement() {
        movementStopped = true;
    }

    public static void resumeCameraMovement() {
        movementStopped = false;
    }

    /**
     * Places the camera on the given world rect: its centre becomes the camera position and its
     * width sets the zoom.
     */
    public static void setCamera(Rect rect) {
        if (orthoCamera == null) {
            return;
        }
        OrthographicCamera cam = orthoCamera;
        if (rect.getWidth() > 0) {
            setScale(cam.viewportWidth / rect.getWidth());
        }
        cam.position.x = rect.left + rect.getWidth() / 2f;
        cam.position.y = rect.top + rect.getHeight() / 2f;
    }

    /**
     * Writes the current camera rect (scale 1) into rect.
     */
    /**
     * Scale 2 shows half the world width (zoom 0.5).
     */
    private static void setScale(float scale) {
        if (camera != null) {
            camera.setCamScale(scale);
        } else {
            orthoCamera.zoom = 1f / scale;
        }
    }

    public static void getCameraRect(Rect rect) {
        rect.set(getCameraRectX(), getCameraRectY(), getCameraRectWidth(), getCameraRectHeight());
    }

    /**
     * Under manual control the camera may zoom in or out; this scales a camera rect back to the
     * size the camera had before, so map updates keep covering the same area.
     */
    public static void matchScaleBeforeManualControl(Rect rect) {
        if (!manualControl || rect.getWidth() == 0 || rect.getHeight() == 0) {
            return;
        }
        rect.setScale(widthBeforeManualControl / rect.getWidth(), heightBeforeManualControl / rect.getHeight());
    }

    public static void spineShake(int animId, String shakeCause) {
        spineShake(animId, 1, shakeCause);
    }

    public static void spineShake(int animId, int loopCount, String shakeCause) {
        if (camera != null) {
            camera.spineShake(animId, loopCount, shakeCause);
        }
    }

    public static void shakeTranslateCamera(int timeMilliSec, float shakeForceInPixels, int sleepTimeBetweenShakesInMilliSec) {
        if (camera != null) {
            camera.shakeTranslateCamera(timeMilliSec, shakeForceInPixels, sleepTimeBetweenShakesInMilliSec);
        }
    }

    /**
     * Moves the camera towards its target, keeps it in bounds and updates the camera (and its
     * shakes). Nothing moves under manual control or while movement is stopped.
     */
    public static void update() {
        if (!initialized || orthoCamera == null) {
            return;
        }
        if (!manualControl && !movementStopped) {
            enterNodeOfFollowObject();
        }
        if (!manualControl && !movementStopped && getTarget()) {
            OrthographicCamera cam = orthoCamera;
            float lerp = 1f;
            byte lockX = -1, lockY = -1;
            if (currentNode != null) {
                lockX = currentNode.config.lockScrollX;
                lockY = currentNode.config.lockScrollY;
                if (currentNode.config.scrollFunction == CamNode.SCROLL_LERP) {
                    lerp = currentNode.config.lerpFactor;
                }
            } else if (followObject != null || hasTarget) {
                lerp = 0.1f;
            }
            if (lockX != 1) {
                cam.position.x += (clampX(targetX) - cam.position.x) * lerp;
            }
            if (lockY != 1) {
                cam.position.y += (clampY(targetY) - cam.position.y) * lerp;
            }
        }
        if (camera != null) {
            camera.update();
        } else {
            orthoCamera.update(false);
        }
    }

    /**
     * The followed object entering the area of a camera node makes that node current; a node set
     * otherwise (a switch) stays current until the object enters another node.
     */
    private static void enterNodeOfFollowObject() {
        if (followObject == null || followObject.position == null) {
            return;
        }
        float x = followObject.position.x;
        float y = followObject.position.y;
        CamNode containing = null;
        Object[] nodes = camNodeList.getAllValues();
        for (int i = 0; i < nodes.length && containing == null; i++) {
            CamNode node = (CamNode) nodes[i];
            if (x >= node.left && x <= node.right && y >= node.top && y <= node.bottom) {
                containing = node;
            }
        }
        if (containing != null && containing != nodeOfFollowObject && containing != currentNode) {
            containing.collisionEnter(currentNode);
        }
        nodeOfFollowObject = containing;
    }

    /**
     * Places the camera on its target at once and tells the listeners.
     */
    private static void teleport() {
        if (orthoCamera == null) {
            return;
        }
        if (getTarget()) {
            orthoCamera.position.x = clampX(targetX);
            orthoCamera.position.y = clampY(targetY);
        }
        orthoCamera.update(false);
        for (int i = 0; i < eventListeners.size(); i++) {
            eventListeners.get(i).onTeleportEnded();
        }
    }

    /**
     * Sets targetX/Y from the followed object plus the node offset; false when there is no target.
     */
    private static boolean getTarget() {
        if (followObject != null && followObject.position != null) {
            targetX = followObject.position.x;
            targetY = followObject.position.y;
            if (currentNode != null) {
                targetX += currentNode.config.camOffsetX;
                targetY += currentNode.config.camOffsetY;
            }
            return true;
        }
        return hasTarget;
    }

    /**
     * Keeps a camera centre x inside the bounds; a camera wider than the bounds is centred on them.
     */
    private static float clampX(float x) {
        float[] b = getBounds();
        if (b == null) {
            return x;
        }
        float half = getCameraRectWidth() / 2f;
        if (b[2] - b[0] <= half * 2) {
            return (b[0] + b[2]) / 2f;
        }
        return Math.max(b[0] + half, Math.min(b[2] - half, x));
    }

    private static float clampY(float y) {
        float[] b = getBounds();
        if (b == null) {
            return y;
        }
        float half = getCameraRectHeight() / 2f;
        if (b[3] - b[1] <= half * 2) {
            return (b[1] + b[3]) / 2f;
        }
        return Math.max(b[1] + half, Math.min(b[3] - half, y));
    }

    /**
     * Bounds as left, top, right, bottom: the current node, else the first camera rect, else none.
     */
    private static float[] getBounds() {
        if (currentNode != null && currentNode.right > currentNode.left) {
            return new float[]{currentNode.left, currentNode.top, currentNode.right, currentNode.bottom};
        }
        Object[] rects = cameraRectList.getAllValues();
        if (rects.length > 0) {
            CameraRect r = (CameraRect) rects[0];
            return new float[]{r.left, r.top, r.right, r.bottom};
        }
        return null;
    }

    public static void paintOnGUI(PolygonSpriteBatch g) {
        if (camera != null) {
            camera.paint(g);
        }
    }

    public static float getCameraCenterX() {
        return orthoCamera == null ? GameManager.screenWidth / 2f : orthoCamera.position.x;
    }

    public static float getCameraCenterY() {
        return orthoCamera == null ? GameManager.screenHeight / 2f : orthoCamera.position.y;
    }

    public static float getCameraRectWidth() {
        return orthoCamera == null ? GameManager.screenWidth : orthoCamera.viewportWidth * orthoCamera.zoom;
    }

    public static float getCameraRectHeight() {
        return orthoCamera == null ? GameManager.screenHeight : orthoCamera.viewportHeight * orthoCamera.zoom;
    }

    public static float getCameraRectX() {
        return getCameraCenterX() - getCameraRectWidth() / 2f;
    }

    public static float getCameraRectY() {
        return getCameraCenterY() - getCameraRectHeight() / 2f;
    }

    public static float getCameraRectLeft() {
        return getCameraRectX();
    }

    public static float getCameraRectTop() {
        return getCameraRectY();
    }

    public static float getCameraRectRight() {
        return getCameraRectX() + getCameraRectWidth();
    }

    public static float getCameraRectBottom() {
        return getCameraRectY() + getCameraRectHeight();
    }

    /**
     * Forgets the map's nodes, rects, listeners and target, and puts the camera back at the
     * screen centre with scale 1.
     */
    public static void reset() {
        cameraRectList.clear();
        camNodeList.clear();
        eventListeners.clear();
        followObject = null;
        currentNode = null;
        nodeOfFollowObject = null;
        hasTarget = false;
        manualControl = false;
        movementStopped = false;
        initialized = false;
        if (orthoCamera != null) {
            setScale(1f);
            orthoCamera.position.set(GameManager.screenWidth / 2f, GameManager.screenHeight / 2f, 0f);
            orthoCamera.update(false);
        }
    }

    public static void deallocate() {
        reset();
        camera = null;
        orthoCamera = null;
        polygonMap = null;
    }
}
