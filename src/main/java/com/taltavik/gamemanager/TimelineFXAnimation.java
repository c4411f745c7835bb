/*
 * Wraps one particle effect, made through ParticleEffectManager, as an Animation attached to an
 * entity, and plays the effect's sounds at the entity's volume. When Game.loadParticleEffects is
 * false no effect is made, and every method that checks particleEffect does nothing. start
 * launches the effect and one randomly chosen sound group. Looping sound instances are kept in
 * soundIDInstanceTable so that updateFrame can adjust their volume and stopEmission can stop them.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionAABB;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class TimelineFXAnimation extends Animation{

    private ParticleEffect particleEffect;
    private DictionaryKeyValue<Integer, Long> soundIDInstanceTable;
    private boolean soundLooping;
    private int soundFrameCounter;


    /**
     * Stores itself in the inherited timelineFXAnimation field; the effect starts at the entity's
     * position and scale.
     */
    public TimelineFXAnimation(String effectName,String emitterName, Entity entity){
        this.entity=entity;

        float scaleX = entity.getScaleX();
        float scaleY = entity.getScaleY();
        float rotation = entity.rotation;
        timelineFXAnimation=this;
        if(Game.loadParticleEffects) {
            ParticleEffectManager.getInstance().loadEffect(effectName);
            particleEffect = ParticleEffectManager.create(effectName, emitterName, entity.position.x, entity.position.y, 0, -1, scaleX, scaleY, null, false, entity);
        }
        // The table is created even when no effect exists, so the sound helpers never see null.
        soundIDInstanceTable = new DictionaryKeyValue<>();
    }


    public void setEmitterPosition(float posX, float posY) {
        if (particleEffect != null)
            particleEffect.setEmitter(posX, posY);
    }

    /**
     * Volume is refreshed every 31st frame: the counter triggers once it reaches 31 and then
     * restarts at 0.
     */
    @Override
    public void updateFrame(){
        if(particleEffect != null) {
            particleEffect.update();
            soundFrameCounter++;
            if(soundFrameCounter>30) {
                updateSoundVolume();
                soundFrameCounter=0;
            }
        }
    }

    public void stopEmission() {
        if(particleEffect != null) {
            particleEffect.stopEmission();
            stopSound();
        }
    }

    @Override
    public int getWidth() {
        // Reports a fixed 300 by 300 size whatever the effect's extent.
        return 300;
    }

    @Override
    public int getHeight() {
        return 300;
    }

    public void setGlobalRotation(float rotation) {
        if(particleEffect != null)
            particleEffect.setGlobalRotation(rotation);
    }

    public void setGlobalScale(float scale) {
        if(particleEffect != null)
            particleEffect.setGlobalScale(scale);
    }

    public void setEmissionAngle(float newAngle){
        if(particleEffect != null)
            particleEffect.setEmissionAngle(newAngle);
    }

    public void setBone(Bone bone){
        if(particleEffect != null)
            particleEffect.bone = bone;
    }

    @Override
    public void setState(int _animationState, boolean playForward,int _ActionID) {

    }

    @Override
    public void setTotalCyclesToComplete(int totalCycles){

    }

    /**
     * Call setSoundLooping beforehand, since only sounds started while looping is on are tracked
     * and later stopped or re-leveled.
     */
    public void start() {
        if(particleEffect != null) {
            particleEffect.start();
            startSound();
        }
    }

    /**
     * A non-positive entity volume stops and forgets each tracked sound; otherwise each one still
     * known to SoundManager takes the current volume. Removal goes through the iterator, so the
     * table can shrink during the walk.
     */
    private void updateSoundVolume() {
        Iterator<Integer> keys = soundIDInstanceTable.getIterator();
        while (keys.moveNext()) {
            Integer currentKey = keys.currentElement();

            Long soundInstanceID = soundIDInstanceTable.get(currentKey);
            Sound sound = SoundManager.get(currentKey);

            if (entity.volume <= 0)
            {
                stopSound(currentKey, soundInstanceID);
                keys.removeCurrentElement();
            }
            else if (sound != null)
            {
                sound.setVolume(soundInstanceID,entity.volume);
            }
        }
    }

    /**
     * Stops every tracked instance and empties the table, so a later start begins with no stale
     * entries.
     */
    private void stopSound() {
        Iterator<Integer> keys = soundIDInstanceTable.getIterator();
        while (keys.moveNext()) {
            Integer currentKey = keys.currentElement();
            stopSound(currentKey,soundIDInstanceTable.get(currentKey));
            keys.removeCurrentElement();
        }
    }


    private void stopSound(Integer soundID, Long soundInstanceID) {
        SoundManager.stop(soundID, soundInstanceID);
    }

    /**
     * One row of soundIDs is picked with PlatformService.nextInt and every ID in it is played. An
     * instance is recorded only if looping is on and play did not return -1; because the table is
     * keyed by sound ID, a repeated ID keeps only its last instance.
     */
    private void startSound() {
        Integer soundIDs[][] =  particleEffect.soundIDs;
        if(soundIDs!=null){
            Integer[] ids = soundIDs[PlatformService.nextInt(soundIDs.length)];
            for(int i = 0;i<ids.length;i++){
                Integer soundID = ids[i];
                long soundInstanceID = SoundManager.play(soundID,entity.volume,soundLooping);

                if(soundInstanceID != -1 && soundLooping) {
                    soundIDInstanceTable.put(soundID,soundInstanceID);
                }

            }
        }
    }

    @Override
    public void deallocate() {

    }

    public void setSoundLooping(boolean looping) {
        soundLooping = looping;
    }

    public void setCollisionAABB(CollisionAABB collisionAABB){
        if(particleEffect != null)
            particleEffect.collisionAABB=collisionAABB;
    }

    public void paint(PolygonSpriteBatch g,Point cameraPosition){
        if(particleEffect != null)
            particleEffect.paint(g, cameraPosition);
    }
}
