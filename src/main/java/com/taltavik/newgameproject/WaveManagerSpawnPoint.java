/*
 * Marks a position that WaveManager instances collect as spawn locations, with a 100 by 100 debug
 * square around it. Each frame the position comes from a parent bone if one is attached,
 * otherwise, when followCamera is set, from a fixed offset to the camera centre scaled by how far
 * the camera rect has grown since first seen. The shared camera values are statics written by
 * staticUpdate, which has to run before the per-instance update for camera-following points to use
 * current data, and _deallocateClass clears the captured original camera size. Switch and
 * cinematic events toggle activity, axis locks and camera following at runtime.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Switch_v2;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.camera.CameraEventListerner;
import com.taltavik.gamemanager.cinematic.Cinematic;
import com.taltavik.platform.Bitmap;

public class WaveManagerSpawnPoint extends GameObject implements CameraEventListerner {

	private boolean lockY;
	private boolean lockX;
	private boolean followCamera;
	public boolean isActive;
	private boolean isSetOriginalDistX;
	private boolean isSetOriginalDistY;
	private boolean inheritRotationFromParentBone;
	private float originalDistanceX;
	private float originalDistanceY;
	/**
	 * Baseline camera size, captured by staticUpdate whenever it is zero; the expansion factors
	 * are measured against it.
	 */
	private static float camOriginalWd;
	private static float camOriginalHt;
	private static float camCenterX;
	private static float camCenterY;
	private static float expansionFactorX;
	private static float expansionFactorY;
	private static final String ACTIVATE = "activate";
	private static final String LOCK_Y = "lockY";
	private static final String LOCK_X = "lockX";
	private static final String FOLLOW_CAMERA = "followCamera";

	public WaveManagerSpawnPoint(EntityMapInfo entityMapInfo) {
		super(-1, entityMapInfo);
		// Bounds are a square extending 50 each way from the map position, recomputed in
		// paintDebug and onTeleportEnded.
		this.top = position.y - 50;
		this.bottom = position.y + 50;
		this.right = position.x + 50;
		this.left = position.x - 50;
		this.lockY = Boolean.parseBoolean(entityMapInfo.attributes.get(LOCK_Y, "false"));
		this.lockX = Boolean.parseBoolean(entityMapInfo.attributes.get(LOCK_X, "false"));
		this.followCamera = Boolean.parseBoolean(entityMapInfo.attributes.get(FOLLOW_CAMERA, "false"));
		// Rotation follows the parent bone unless dontRotateWithParentBone is true.
		this.inheritRotationFromParentBone = !Boolean.parseBoolean(entityMapInfo.attributes.get("dontRotateWithParentBone", "false"));
		isActive = true;
		// Only camera-following points register for camera events such as teleport ends.
		if(followCamera)CameraController.addEventListener(this);
	}

	/**
	 * Captures the baseline camera size on the first call after a reset, then derives the
	 * expansion factors, e.g. a width going from 800 to 1200 gives expansionFactorX 1.5, and
	 * caches the camera centre.
	 */
	public static void staticUpdate() {

		if (camOriginalHt == 0) {
			camOriginalHt = CameraController.getCameraRectHeight();
		}
		if (camOriginalWd == 0) {
			camOriginalWd = CameraController.getCameraRectWidth();
		}

		expansionFactorX = (CameraController.getCameraRectWidth())/camOriginalWd;
		expansionFactorY = (CameraController.getCameraRectHeight())/camOriginalHt;

		camCenterX = CameraController.getCameraCenterX();
		camCenterY = CameraController.getCameraCenterY();
	}

	@Override
	public void update() {
		// Manual camera control freezes camera following; the offset from centre is captured on
		// the first following frame and then scaled, e.g. offset 200 with factor 1.5 places the
		// point 300 left of centre.
		if (followCamera && !CameraController.isManualControl()) {
			setInitialValues();
			float tempPos = originalDistanceX * expansionFactorX;
			position.x = camCenterX - tempPos;

			tempPos = originalDistanceY * expansionFactorY;
			position.y = camCenterY - tempPos;
		}

		// A parent bone overrides any camera-following result, copying world position, scale and
		// optionally rotation.
		if(parentBone != null) {
			position.x = parentBone.getWorldX();
			position.y = parentBone.getWorldY();
			if(inheritRotationFromParentBone)rotation = parentBone.getRotation();
			setScale(parentBone.getScaleX(), parentBone.getScaleY());
		}
	}

	private void setInitialValues() {
		// Each axis is captured once for the object's lifetime; later position changes do not move
		// the baseline.
		if (!isSetOriginalDistX) {
			originalDistanceX = camCenterX - position.x;
			isSetOriginalDistX = true;
		}

		if (!isSetOriginalDistY) {
			originalDistanceY = camCenterY - position.y;
			isSetOriginalDistY = true;
		}
	}

	@Override
	public void initialize() {

	}

	@Override
	public boolean areObjectBoundsInsideRect(Rect expandedCamera) {
		isGlobalEntity = true;

		return true;
	}

	@Override
	public void animationEvent(int trackIndex, float time, String eventName) {

	}

	@Override
	public void animationStateComplete(int trackIndex) {

	}

	@Override
	public void delayedUpdate() {

	}

	@Override
	public void paint(PolygonSpriteBatch g, Point cameraOffset) {

	}

	@Override
	protected void paintDebug(PolygonSpriteBatch g, Point cameraOffset) {
		this.top = position.y - 50;
		this.bottom = position.y + 50;
		this.right = position.x + 50;
		this.left = position.x - 50;
		super.paintDebug(g, cameraOffset);
		int r, green, b;
		// Inactive points draw grey, active ones white.
		if (!isActive) {
			r = 96;
			green = 96;
			b = 96;
		} else {
			r = 255;
			green = 255;
			b = 255;
		}

		Bitmap.drawPolygon(g, new float[]{left, top, right, top, right, bottom, left, bottom}, (int) CameraController.lineWidth, 4, r, green, b, 255, -cameraOffset.x, -cameraOffset.y);
	}

	@Override
	public void resetGameObject() {

	}

	@Override
	public void deallocate() {

	}

	@Override
	public boolean shouldAddGameObjectToCell() {
		return false;
	}

	@Override
	public void updateAfterCinematicTimeLineUpdate() {
		// Repeats the bone sync after a cinematic timeline moves the bone, without the camera
		// step.
		if(parentBone != null) {
			position.x = parentBone.getWorldX();
			position.y = parentBone.getWorldY();
			if(inheritRotationFromParentBone)this.rotation = parentBone.getRotation();
			this.setScale(parentBone.getScaleX(), parentBone.getScaleY());
		}
	}

	@Override
	public void updateFromParent(float x, float y, float rotation, float scaleX, float scaleY) {
		// Locked axes and bone attachment zero the parent offsets before the base class applies
		// them; with inherited rotation the parent rotation is dropped too, as update takes
		// rotation from the bone.
		if (lockY) {
			y = 0;
		}
		if (lockX) {
			x = 0;
		}
		if (parentBone != null) {
			if(inheritRotationFromParentBone){
				x = 0;
				y = 0;
				rotation = 0;
			}else{
				x = 0;
				y = 0;
			}
		}
		super.updateFromParent(x, y, rotation, scaleX, scaleY);
	}

	@Override
	protected void onSwitchEvent(Switch_v2 switchV2, String action, String value) {
		switch (action) {
			case ACTIVATE:
				// activate and followCamera need the exact string "true", while the locks use
				// Boolean.parseBoolean, which ignores case; unknown actions change nothing.
				this.isActive = value.equals("true");
				break;
			case LOCK_X:
				this.lockX = Boolean.parseBoolean(value);
				break;
			case LOCK_Y:
				this.lockY = Boolean.parseBoolean(value);
				break;
			case FOLLOW_CAMERA:
				this.followCamera = value.equals("true");
				break;
		}
	}

	@Override
	public void onCinematicEvent(String action, String[] values, Cinematic cinematic) {
		switch (action) {
			case ACTIVATE:
				// Cinematic values are positional: activation and camera following read values[0],
				// the axis locks read values[1].
				this.isActive = values[0].equals("true");
				break;
			case LOCK_X:
				this.lockX = Boolean.parseBoolean(values[1]);
				break;
			case LOCK_Y:
				this.lockY = Boolean.parseBoolean(values[1]);
				break;
			case FOLLOW_CAMERA:
				this.followCamera = values[0].equals("true");
				break;
		}
	}

	@Override
	public boolean onCollision(GameObject other) {
		return false;
	}

	@Override
	public void onTeleportEnded() {
		// Reads the live camera instead of the statics staticUpdate caches, reusing the captured
		// offsets, and refreshes the bounds.
		if(followCamera) {
			float tempValue = CameraController.getCameraRectWidth() / camOriginalWd;
			float tempPos = originalDistanceX * tempValue;
			if (position == null) {
				position = new Point();
			}
			position.x = CameraController.getCameraCenterX() - tempPos;

			tempValue = CameraController.getCameraRectHeight() / camOriginalHt;
			tempPos = originalDistanceY * tempValue;
			position.y = CameraController.getCameraCenterY() - tempPos;
			top = position.y - 50;
			bottom = position.y + 50;
			right = position.x + 50;
			left = position.x - 50;
		}
	}

	@Override
	public void _deallocateClass() {
		// Clearing the baseline makes the next staticUpdate capture the current camera size again;
		// being static, this affects every spawn point.
		WaveManagerSpawnPoint.camOriginalWd = 0;
		WaveManagerSpawnPoint.camOriginalHt = 0;
	}
}
