/*
 * Builds a debug overlay of five labeled toggle buttons, each tied to one of the public static
 * stop flags that other code can read. Tapping a button toggles it and flips the flag whose name
 * matches its label. Any key press hands null to ViewGameplay.setScreen. Because the flags are
 * static they outlive this screen, but each construction resets all five to false.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Screen;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;

public class ViewOptimization extends Screen {

	public static boolean stopDecoImage;
	public static boolean stopDecoPolygonPaint;
	public static boolean stopAnimationUpdate;
	public static boolean stopBoneTransform;
	public static boolean stopAnimationPaint;

	/**
	 * Buttons are kept in creation order; painting and hit testing both walk this list front to
	 * back.
	 */
	ArrayList<GUIObject> list;

	public ViewOptimization(int viewID, GameView parent) {
		super(viewID, parent);
		list=new ArrayList<GUIObject>();

		// Buttons form one column at x 50, spaced 200 apart from y 50 to y 850. Each label must
		// match a string in conditions; note that "stopDecoPolygon" drives stopDecoPolygonPaint.
		list.addElement(getNextGUIObject("stopDecoImage", 50, 50));
		list.addElement(getNextGUIObject("stopDecoPolygon", 50, 250));
		list.addElement(getNextGUIObject("stopAnimationUpdate", 50, 450));
		list.addElement(getNextGUIObject("stopBoneTransform", 50, 650));
		list.addElement(getNextGUIObject("stopAnimationPaint", 50, 850));

		stopBoneTransform=false;
		stopAnimationPaint=false;
		stopAnimationUpdate =false;
		stopDecoPolygonPaint=false;
		stopDecoImage=false;
	}

	public GUIObject getNextGUIObject(String name, int x, int y)
	{
		// Button size is the label's text size plus 10 on each axis, so a label 180 wide gives a
		// 190-wide button.
		int width = Bitmap.font.stringWidth(name)+10;
		return  GUIObject.getStringGUIObject(ID, name,x,y, width, Bitmap.font.stringHeight()+10, 1);
	}

	@Override
	public void updateScreen() {

	}

	@Override
	public void paintScreen(PolygonSpriteBatch ps) {

	}

	@Override
	public void paintScreenGUI(PolygonSpriteBatch ps) {




		for (int i = 0; i < list.size(); i++) {
			list.elementAt(i).paint(ps);
		}

	}

	@Override
	public void handleSwipe(int swipeAction, int swipeStrength)
	{

	}

	
	@Override
	public void keyPressed(int key) {
		ViewGameplay.setScreen(null);
	}

	@Override
	public void keyReleased(int key) {


	}

	@Override
	public void keyRepeated(int k) {
	}

	@Override
	public void pointerDragged(int id, int x, int y) {
	}


	@Override
	public void onBackKey() {

	}



	@Override
	public void pointerPressed(int id, int x, int y) {
		for (int i = 0; i < list.size(); i++)
		{
			// Every button that contains the point reacts, so overlapping buttons would all toggle
			// on a single press.
			if (list.elementAt(i).containsPoint(x, y))
			{
				// The label is read before toggling, and the button state and its static flag flip
				// in the same step.
				String str = list.elementAt(i).strName;
				list.elementAt(i).toggle();
				conditions(str);
			}

		}
	}

	/**
	 * Labels are matched case-insensitively; a label with no branch changes nothing.
	 */
	private void conditions(String str) {
		if(str.equalsIgnoreCase("stopDecoImage")){
			stopDecoImage=!stopDecoImage;
		}else if(str.equalsIgnoreCase("stopDecoPolygon")){
			stopDecoPolygonPaint=!stopDecoPolygonPaint;
		}else if(str.equalsIgnoreCase("stopAnimationUpdate")){
			stopAnimationUpdate =!stopAnimationUpdate;
		}else if(str.equalsIgnoreCase("stopBoneTransform")){
			stopBoneTransform=!stopBoneTransform;
		}else if(str.equalsIgnoreCase("stopAnimationPaint")){
			stopAnimationPaint=!stopAnimationPaint;
		}
	}


	@Override
	public void pointerReleased(int id, int x, int y) {

	}

	@Override
	public void enter() {

	}

	@Override
	public void exit() {

	}

	@Override
	public void initScreen() {

	}

	@Override
	public void deallocate() {

	}


	@Override
	public void userInputReceived(String inputText) {

	}

	@Override
	public void userSelectionReceived(int selectionIndex, int selectedID, String[] buttonText) {

	}

	@Override
	public void pause() {

	}

	@Override
	public void resume() {

	}
}
