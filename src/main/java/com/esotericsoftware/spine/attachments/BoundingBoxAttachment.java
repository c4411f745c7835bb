package com.esotericsoftware.spine.attachments;

import com.badlogic.gdx.graphics.Color;
import com.esotericsoftware.spine.Slot;
import com.taltavik.newgameproject.menu.SelectableButton;

/**
 * A Spine bounding box that also acts as a selectable menu button positioned by its slot's bone.
 */
public class BoundingBoxAttachment extends VertexAttachment implements SelectableButton{
	public Slot slot;

	public BoundingBoxAttachment (String name) {
		super(name);
	}
	final Color color = new Color(0.38f, 0.94f, 0, 1);

	public Color getColor () {
		return color;
	}

	public boolean useAltScreenPosCalc = false;

	@Override
	public float getScreenPosX() {
		// With no slot, the position reported is Float.MAX_VALUE.
		if( slot == null)
		{
			return Float.MAX_VALUE;
		}

		if(useAltScreenPosCalc)
		{
			return getScreenPosX_alt();
		}

		return slot.getBone().getWorldX();
	}

	@Override
	public float getScreenPosY() {
		if( slot == null)
		{
			return Float.MAX_VALUE;
		}

		if(useAltScreenPosCalc)
		{
			return getScreenPosY_alt();
		}

		return slot.getBone().getWorldY();
	}

	@Override
	public void setScaleMultiplier(float x) {
		if(slot == null)
		{
			return;
		}

		// Scales relative to the value stored by buttonSelected(true); until then orignalScale is
		// 0.
		slot.getBone().setScale(x * orignalScale);
	}

	/**
	 * Vertices alternate x and y. This returns the bone's world X plus the box's horizontal
	 * midpoint. For x values -10 to 30, that is worldX + 10.
	 */
	public int getScreenPosX_alt() {

		float[] vertices = getVertices();
		int numVertices = vertices.length;

		float minX = Integer.MAX_VALUE;
		float maxX = Integer.MIN_VALUE;

		for (int i = 0; i < numVertices; i += 2) {
			minX = Math.min(minX, vertices[i]);
			maxX = Math.max(maxX, vertices[i]);
		}

		return (int)(slot.getBone().getWorldX() + minX + (maxX - minX) / 2);
	}

	private int offsetY ;

	public int getScreenPosY_alt() {
		float[] vertices = getVertices();
		int numVertices = vertices.length;

		float minY = Integer.MAX_VALUE;
		float maxY = Integer.MIN_VALUE;

		for (int i = 0; i < numVertices; i += 2) {
			minY = Math.min(minY, vertices[i + 1]);
			maxY = Math.max(maxY, vertices[i + 1]);
		}

		// The min and max are truncated to int before halving. For y from 3.7 to 10.2, this gives
		// 3 + (10 - 3) / 2 = 6.5.
		float height = (int) minY + ((int)maxY - (float)(int)minY)/2.0f;

		return (int) (slot.getBone().getWorldY() - height) + offsetY;
	}

	public float getWidth () {
		float[] vertices = getVertices();
		int numVertices = vertices.length;

		float minX = Integer.MAX_VALUE;
		float maxX = Integer.MIN_VALUE;

		for (int i = 0; i < numVertices; i += 2) {
			minX = Math.min(minX, vertices[i]);
			maxX = Math.max(maxX, vertices[i]);
		}

		return (maxX - minX);
	}

	public float getHeight () {

		float[] vertices = getVertices();
		int numVertices = vertices.length;

		float minY = Integer.MAX_VALUE;
		float maxY = Integer.MIN_VALUE;

		for (int i = 0; i < numVertices; i += 2) {
			minY = Math.min(minY, vertices[i + 1]);
			maxY = Math.max(maxY, vertices[i + 1]);
		}
		// Both ends are truncated to int first, unlike getWidth.
		return (float)(int)maxY - (int) minY;
	}


	@Override
	public void buttonSelected(boolean value) {
		if(slot == null)
		{
			return;
		}

		// Selecting stores the current X scale. Deselecting applies it back to the bone with
		// setScale.
		if(value)
		{
			orignalScale = slot.getBone().getScaleX();
		}
		else
		{
			slot.getBone().setScale(orignalScale);
		}
	}

	private float orignalScale;

	@Override
	public float getPositionZ() {
		return 0;
	}

	@Override
	public boolean ignore() {
		return false;
	}

	@Override
	public void press() {

	}

	@Override
	public void release() {

	}

	@Override
	public float getSelectableButtonWidth() {
		return getWidth();
	}

	@Override
	public float getSelectableButtonHeight() {
		return getHeight();
	}

	@Override
	public boolean isBlackLayer() {
		return false;
	}

	@Override
	public boolean isOnPaintGUI() {
		return true;
	}

	public void setOffsetY(int offsetY) {
		this.offsetY = offsetY;
	}
}
