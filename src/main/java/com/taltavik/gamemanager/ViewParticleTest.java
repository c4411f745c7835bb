/*
 * Test view that shows one trail particle effect over a dark grey background. The constructor
 * loads the effect and starts it at (200, 200), with this view as its listener. Pressing the
 * pointer moves the emitter and restarts the effect, dragging moves it, and key code 168 calls
 * stopEmission. When the effect completes, the view kills it and passes it to
 * ParticleEffectManager.destroy.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectEventListener;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.platform.Bitmap;

public class ViewParticleTest extends GameView implements ParticleEffectEventListener {
	
	public static final String VFX_NAME = "playerTrail/fireGun";
	private ParticleEffect motionRandomness;
	private float rotation = 0;
    /**
     * Timer(1) lasts 60 updates and resets at its end, so once activated, update sets rotation to
     * 180 on every 61st frame.
     */
    Timer timer = new Timer(1);

	public ViewParticleTest() {
		
		String[] effectPaths = {"Images/GameObjects/particleEffects/trail/"};
		ParticleEffectManager.getInstance().loadEffect(effectPaths[0]);
		motionRandomness = ParticleEffectManager.create(effectPaths[0], VFX_NAME, 200, 200, 0, -1, 1, 1, null, false, this);
		motionRandomness.start();
		
		Debug.print("load complete");
		timer.activate();
	}
	

	@Override
	public void pause() {
		
	}

	@Override
	public void resume() {
		
	}

	@Override
	public void deallocate() {
		
	}

	@Override
	public void update() {
		if(timer.update()) {
		    rotation = 180;
        }
		
		motionRandomness.update();
		ParticleEffectManager.update();
	}

	@Override
	public void paint(PolygonSpriteBatch g, float deltaTime) {
		
		// 255 × 0.25 truncates to 63 for each colour channel; the fill covers the whole screen
		// before the effects are painted with no camera offset.
		int c = (int) (255*0.25f);
		Bitmap.fillColor(g, 0, 0, GameManager.screenWidth, GameManager.screenHeight, c, c, c, 255);
		
		rotation += 0.1f;
		ParticleEffectManager.paint(g,Point.Zero);
	}

	@Override
	public void paint3D(ModelBatch g) {
		
	}

	@Override
	public void paintGUI(PolygonSpriteBatch g) {
		
	}

	@Override
	public void keyPressed(int key, int flag) {
		if(key == 168){
            motionRandomness.stopEmission();
        }
	}

	@Override
	public void keyReleased(int key, int flag) {
		
	}

	@Override
	public void keyRepeated(int key, int flag) {
		
	}

	/**
	 * The emitter takes the raw pointer coordinates, and restart replays the effect from that
	 * point.
	 */
	@Override
	public void pointerPressed(int dx, int dy, int flag) {
		motionRandomness.setEmitter(dx, dy);
		motionRandomness.restart();
	}

	@Override
	public void pointerDragged(int dx, int dy, int flag) {
		motionRandomness.setEmitter(dx, dy);
	}

	@Override
	public void pointerReleased(int dx, int dy, int flag) {
		
	}

	@Override
	public void userInputReceived(int id, String input) {
		
	}

	@Override
	public void userSelectionReceived(int id, int selectedindex, String[] input) {
		
	}

	@Override
	public void handleSwipe(int swipeDirection, int swipeLength) {
		
	}

	@Override
	public void onBackKey() {
		
	}
	
	@Override
	public void particleEffectComplete(ParticleEffect particleEffect) {
		particleEffect.kill();
        ParticleEffectManager.destroy(particleEffect);
	}

    @Override
    public void particleEffectEmissionComplete(ParticleEffect particleEffect) {
        
    }
	
	private int getRot() {
		return 330;
	}

}
