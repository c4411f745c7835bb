/*
 * Draws the text "testView" at the screen center each frame and reacts only to presses near the
 * left edge; every other callback is empty.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;

class ViewTest extends GameView
{

	
	/**
	 * Does nothing beyond the implicit superclass constructor call.
	 */
	public ViewTest()
	{
	
	}
	
	
	@Override
	public void update()
	{
	}

	@Override
	public void paint(PolygonSpriteBatch myPolygonSpriteBatch, float dt)
	{
		Bitmap.drawString(myPolygonSpriteBatch, "testView",GameManager.screenWidth/2, GameManager.screenHeight/2);
	}
	
	@Override
	public void paintGUI(PolygonSpriteBatch myPolygonSpriteBatch)
	{
		
	}

	@Override
	public void paint3D(ModelBatch modelBatch)
	{
	}

	
	@Override
	public void keyPressed(int k, int unicode)
	{
	}
	
	@Override
	public void keyRepeated(int k, int unicode)
	{
		
	}

	@Override
	public void keyReleased(int k, int unicode)
	{
		
	}

	@Override
	public void handleSwipe(int swipeAction, int swipeStength)
	{
		
	}

	
	@Override
	public void pointerDragged(int id, int x, int y)
	{
		
	}

	@Override
	public void pointerReleased(int id, int x, int y)
	{
		
	}
	
	@Override
	public void onBackKey()
	{
		
	}

	@Override
	public void deallocate()
	{
		
	}

	
	@Override
	public void pause()
	{
		
	}

	@Override
	public void resume()
	{
		
	}
	
	public void pointerPressed(int id, int x, int y)
	{
		// Only presses in the leftmost 50 pixels count, and they call Game.changeView with 500;
		// every other touch is ignored.
		if(x<50)
			Game.changeView(500);
	}
	
	@Override
	public void userInputReceived(int tag,String enteredText)
	{
		
	}
	
	@Override
	public void userSelectionReceived(int tag,int selectionIndex,String buttonText[])
	{
		
	}
	
	private void autoRotate()
	{
	}
	
	private void keypressed(int k)
	{
	}
	
	private void paintString(PolygonSpriteBatch myPolygonSpriteBatch)
	{
	}

}
