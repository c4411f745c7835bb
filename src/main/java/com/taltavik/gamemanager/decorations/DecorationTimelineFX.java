/*
 * Plays a TimelineFX particle effect as a map decoration. It keeps DecorationAnimation's lifecycle
 * but builds a TimelineFXAnimation from a folder path in place of loading a skeleton. Each update
 * pushes rotation to the effect, either as the emission angle or as a negated global rotation,
 * along with the X scale, and then advances one frame. resetPositions stores shift offsets that
 * paintAnimation subtracts from the camera point. Collision, additive-animation search and state
 * setup are left empty.
 */
package com.taltavik.gamemanager.decorations;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.TimelineFXAnimation;
import com.taltavik.newgameproject.EntityMapInfo;

public class DecorationTimelineFX extends DecorationAnimation
{
	private String animToSet;
	private float shiftX;
	private float shiftY;
	private Point mapPosInWorld = new Point();
	private boolean overrideEmissionAngle;

	public DecorationTimelineFX(EntityMapInfo mapEntityInfo)
	{
		super(null, mapEntityInfo);
		// Defaults to true when the attribute is absent.
		overrideEmissionAngle = Boolean.parseBoolean(mapEntityInfo.attributes.get("overrideEmissionAngle", "true"));
	}

	@Override
	public void createCollision()
	{

	}

	@Override
	public void loadSkeletonAndSetAnimation(SkeletonResources spd)
	{
		String path = getPath(entityMapInfo);
		animToSet = entityMapInfo.attributes.get("animToSet", "default");
		// The animation is created here; updateAnimation, resetPositions and paintAnimation
		// dereference it without a null check.
		animation = new TimelineFXAnimation(path, animToSet, this);
		boolean soundLooping = Boolean.parseBoolean(entityMapInfo.attributes.get("soundLooping", "false"));
		animation.timelineFXAnimation.setSoundLooping(soundLooping);
		animation.timelineFXAnimation.start();
	}

	private String getPath(EntityMapInfo mapEntityInfo)
	{
		// Example: mapPath "maps/lvl1/map.json", folder name "data" and texture "fire" give
		// "maps/lvl1/data/fire/". Without a mapPath, the raw texture value is used.
		String path = mapEntityInfo.mapEntityData.get("texture");
		if (mapEntityInfo.mapPath == null)
			return path;
		return mapEntityInfo.mapPath.substring(0, mapEntityInfo.mapPath.lastIndexOf('/')) + "/" + PolygonMap.getInstance().mapDataFolderName + "/" + path + "/";
	}

	@Override
	public void updateAnimation()
	{
		if (overrideEmissionAngle)
			animation.timelineFXAnimation.setEmissionAngle(rotation);
		else
			animation.timelineFXAnimation.setGlobalRotation(-rotation);
		// Only the X scale feeds the effect's global scale.
		animation.timelineFXAnimation.setGlobalScale(getScaleX());
		animation.updateFrame();
	}

	@Override
	public void resetPositions(float emitterX, float emitterY, float shiftX, float shiftY)
	{
		this.shiftX = shiftX;
		this.shiftY = shiftY;
		animation.timelineFXAnimation.setEmitterPosition(emitterX, emitterY);
	}

	@Override
	public void paintAnimation(PolygonSpriteBatch spriteBatch, Point cameraPosForParallel)
	{
		// Reuses one Point per paint instead of allocating a new one.
		mapPosInWorld.set(cameraPosForParallel);
		mapPosInWorld.x = mapPosInWorld.x - shiftX;
		mapPosInWorld.y = mapPosInWorld.y - shiftY;
		animation.timelineFXAnimation.paint(spriteBatch, mapPosInWorld);
	}

	@Override
	public void searchForAdditiveAnims()
	{

	}

	@Override
	public void setState(SkeletonResources spd, EntityMapInfo mapEntityInfo)
	{

	}

	@Override
	public void setWidthAndHeight()
	{
		// Falls back to 100x100 until the animation exists.
		width = (animation == null ? 100 : animation.getWidth());
		height = (animation == null ? 100 : animation.getHeight());
	}

	@Override
	public void updateObjectBounds()
	{
		float widthAnimation = animation == null ? width : animation.getWidth();
		float heightAnimation = animation == null ? height : animation.getHeight();

		// Uses the animation's current size when available, otherwise the stored width and height.
		left = position.x - ((getScaleX() * (widthAnimation)) / 2);
		right = position.x + ((getScaleX() * (widthAnimation)) / 2);
		top = position.y - ((getScaleY() * (heightAnimation)) / 2);
		bottom = position.y + ((getScaleY() * heightAnimation) / 2);
	}

	@Override
	public void updateBeforeCinematicTimeLineUpdate()
	{
		// Same rotation and scale push as updateAnimation, without advancing a frame.
		if (overrideEmissionAngle)
			animation.timelineFXAnimation.setEmissionAngle(rotation);
		else
			animation.timelineFXAnimation.setGlobalRotation(-rotation);
		animation.timelineFXAnimation.setGlobalScale(getScaleX());
	}
}
