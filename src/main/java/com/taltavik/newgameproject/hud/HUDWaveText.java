/*
 * Shows a "WAVE: n" banner that animates in, idles for two seconds, and animates out. A Spine
 * skeleton drives the banner, and the text is drawn on top, following one of its bones.
 * showCurrentWaveCount raises the counter and starts the enter clip. The completion callback then
 * switches to a looping idle and starts the timer. When update sees the timer fire, it plays the
 * exit clip, and that clip's completion hides the text.
 */
package com.taltavik.newgameproject.hud;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HUDWaveText  implements AnimationEventListener {

    private float waveAnimPosX;
    private float waveAnimPosY;
    private SpineSkeleton waveTextAnim;
    private boolean showWaveText;
    private Timer idleTimer;
    private int currentNoOfWave;
    private Bone waveTextBone;
    private static final float TEXT_SCALE = 1f;
    public static final int WAVE_ENTER = PlatformService.getHashCode("enter"); //properties to show current wave COunt
    public static final int WAVE_EXIT = PlatformService.getHashCode("exit");//properties to show current wave COunt
    public static final int WAVE_IDLE = PlatformService.getHashCode("idle");//properties to show current wave COunt

    public HUDWaveText(){
        SkeletonResources srWaveText = new SkeletonResources("Images/GUI/GamePlayView/WaveText", 1f);
        waveTextAnim = new SpineSkeleton(this, srWaveText);
        showWaveText = false;
        idleTimer = new Timer(2f);
        currentNoOfWave = 0;
        // The text is drawn at this bone's world position and scale, so the animation moves and
        // sizes it.
        waveTextBone = waveTextAnim.skeleton.findBone("Bone");
    }

    public void update(){

        // The timer runs only after the enter clip has finished. Deactivating it stops a second
        // exit from being queued.
        if(idleTimer.update()){
            waveTextAnim.setAnimation(WAVE_EXIT , false);
            idleTimer.deactivate();
        }

        waveAnimPosX = GameManager.screenWidth * 0.5f;
        waveAnimPosY = GameManager.screenHeight * 0.3f;

        waveTextAnim.skeleton.setX(waveAnimPosX);
        waveTextAnim.skeleton.setY(waveAnimPosY);
        waveTextAnim.updateFrame();
    }

    public void paint(PolygonSpriteBatch polygonSpriteBatch){
        // The flag stays true through the exit clip and clears only when that clip completes.
        if(!showWaveText) return;
        float wavePosX = waveTextBone.getWorldX();
        float wavePosY = waveTextBone.getWorldY();
        String waveText = "WAVE: "+currentNoOfWave;
        GameFont waveTextFont = GuiViewAssetCacher.gameFont;
        float waveTextScaleX = waveTextBone.getScaleX()*TEXT_SCALE;
        float waveTextScaleY = waveTextBone.getScaleY()*TEXT_SCALE;
        // Centres the label on the bone by subtracting half of its scaled width and height.
        waveTextFont.drawString(waveText,polygonSpriteBatch, wavePosX - (waveTextFont.stringWidth(waveText)/2 * waveTextScaleX) ,wavePosY - (waveTextFont.stringHeight()/2 * waveTextScaleY), 255,255,255,255,waveTextScaleX,waveTextScaleY);
    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String event) {

    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int trackIndex) {

    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {

        // After enter, the idle clip loops until the 2-second timer fires in update.
        if (trackIndex == WAVE_ENTER) {
            waveTextAnim.setAnimation(WAVE_IDLE , true);
            idleTimer.activate();
        }else if (trackIndex == WAVE_EXIT){
            showWaveText = false;
        }
    }

    public void showCurrentWaveCount(){
        currentNoOfWave++;
        // Stops a timer left from the previous wave, so it cannot cut the new banner's idle short.
        idleTimer.deactivate();
        waveTextAnim.setAnimation(WAVE_ENTER , false);
        showWaveText = true;
    }

    public void _deallocateClass() {
    }

    public void deallocate() {
    }
}
