/*
 * Wraps one Spine skeleton with an AnimationState that plays on track 0, and draws it through a
 * single static renderer shared by every instance. Each update advances the state by one fixed
 * 1/60-second step scaled by timeScale and playbackSpeed. setAnimation records the animation id
 * and the number of loops wanted; the completion callback replays the animation until that count
 * is reached, and update then reports completion to the listener. Fired events go to onEvent:
 * timestamps found in eventDataByTime play or stop sounds here and are not passed on, while all
 * other events reach the listener. Sound handles reported through onSoundPlayed are kept so that
 * looping sounds can be stopped later.
 */
package com.taltavik.multispine.spine_3_8_95;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.gamemanager.Point;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationState;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.AnimationStateData;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skeleton;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonJson;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

public class SpineSkeleton  implements SoundCallBack
{

    public TextureAtlas atlas;
    public Skeleton skeleton;
    public AnimationState animationState;
    public AnimationStateData stateData;
    /**
     * timeScale and playbackSpeed are both multiplied into the step in advanceTime; each
     * constructor sets both to 1.
     */
    public float timeScale;
    public boolean ready;

    /**
     * An animation id; playAnimationByName gets it from PlatformService.getHashCode of the name.
     */
    public int currentAnimation;
    public boolean enabledFlag = false;

    public boolean updatesEnabled = false;
    public int track = 0;
    public SkeletonResources resources;
    /**
     * -1 means loop forever; a positive value is the number of plays before completion is
     * reported.
     */
    public int repeatCount;
    public int loopsPlayed;
    /**
     * completed stays true until the next setAnimation, while completePending is cleared as soon
     * as update reports it.
     */
    public boolean completed;
    public boolean completePending;
    public String skeletonName;
    public SkeletonJson skeletonJson;
    public AnimationEventListener listener;
    public String listenerClassName;
    /**
     * Holds the resources' soundIdsByCommand; only key 1, the stop-on-change lists, is read here.
     */
    public DictionaryKeyValueTyped<Integer,int[][]> stopSoundIds;
    /**
     * Maps a sound id to the handle of its playing instance. There is one handle per id, so a
     * newer handle overwrites an older one.
     */
    public DictionaryKeyValueTyped<Integer,Long> playingSounds;
    public DictionaryKeyValueTyped<Float, SpineEventData> eventDataByTime;
    public float playbackSpeed;
    public String skeletonPath;
    /**
     * Static and shared by all instances; every constructor assigns it through ensureRenderer.
     */
    public static SkeletonRenderer renderer;
    public boolean shouldUpdateBones;


    /**
     * The skeleton and state are set to null here, so update must not run after dispose.
     */
    public void dispose() {

        if(resources != null){
            resources.dispose();
        }
        if (atlas != null)
            atlas.dispose();
        animationState = null;
        stateData = null;
        skeleton = null;
        skeletonJson = null;
        atlas = null;
    }

    /**
     * The renderer is created and c(false) is called on it only the first time; later calls return
     * the same instance.
     */
    public final SkeletonRenderer ensureRenderer() {
        if(renderer == null){
            renderer = new SkeletonRenderer<>();
            renderer.c(false);
        }
        return renderer;
    }

    /**
     * Reads the entry on track 0 and throws until an animation has been set on that track.
     */
    public float getAnimationTime() {
        AnimationState.TrackEntry entry = animationState.m(0);
        if(entry != null){
            return entry.b();
        }else{
            throw new RuntimeException("Set animation needs to be called before getting time");
        }

    }
    public void setAnimation(int animIID, int repeatCount /*-1 for infinite - and 1 for once*/)
    {
        // The interrupt step runs only when the id changes, so replaying the same animation leaves
        // its looping sounds playing.
        if(currentAnimation!= animIID){
            onAnimationInterrupted(currentAnimation,animIID);
        }
        currentAnimation = animIID;
        this.repeatCount = repeatCount;
        loopsPlayed = 0;
        // A missing animation throws IllegalArgumentException, which is only logged.
        // currentAnimation and repeatCount keep the new values anyway, and the null check makes
        // this a no-op after dispose.
        try{
            completed =false;
            if(animationState != null && skeleton!=null)
                animationState.o(0, animIID, repeatCount==-1, skeleton);

        }catch(IllegalArgumentException e){
            Debug.print("ANIM: "+PlatformService.getString(animIID)+" NOT FOUND IN entity: "+" , skeleton path: "+skeletonPath);
        }
    }
    /**
     * Stops every sound in the stop-on-change lists that has a stored handle and removes that
     * handle. Sounds in the continuePlaying lists keep playing. The listener is told after the
     * sounds are stopped.
     */
    private void onAnimationInterrupted(int currentAnimation, int animIID) {
        if(stopSoundIds != null && playingSounds != null){
            int[][] soundIds = stopSoundIds.get(1);
            for (int i = 0; i < soundIds.length; i++) {
                for (int j = 0; j < soundIds[i].length; j++) {
                    Long id = playingSounds.get(soundIds[i][j]);
                    if(id != null){
                        SoundManager.stop(soundIds[i][j],id);
                        playingSounds.remove(soundIds[i][j]);
                    }
                }
            }
        }
        if(listener != null){
            listener.animationInterruptedOfSkeleton(currentAnimation,animIID);
        }
    }

    public void playAnimationByName(String name, boolean repeat) {
        playAnimation(PlatformService.getHashCode(name),repeat);
    }
    public void playAnimation(int animIID, boolean repeat){
        // For example, repeat true gives repeatCount -1 (endless) and false gives 1 (play once).
        setAnimation(animIID,repeat ? -1 : 1);
    }
    public void applyAnimation()
    {
        animationState.c(skeleton);
    }

    /**
     * Relies on the static renderer, so at least one SpineSkeleton must have been constructed
     * before this is called.
     */
    public static void draw(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton)
    {
        drawSkeleton(polygonSpriteBatch, skeleton, Point.Zero, false);
    }

    public static void drawSkeleton(PolygonSpriteBatch polygonSpriteBatch, Skeleton skeleton, Point position, boolean updatePhysics)
    {
        renderer.b(polygonSpriteBatch,skeleton);
    }

    /**
     * A null listener clears the listener but keeps the previous class name.
     */
    public void setListener(AnimationEventListener listener){
        this.listener = listener;
        if(listener != null){
            listenerClassName = listener.getClass().getSimpleName();
        }
    }

    /**
     * Order: optionally call skeleton.B(), advance the state by one step, apply it to the
     * skeleton, then report any pending completion. The flag is cleared before the listener runs,
     * so each completion is reported once, even if the listener starts a new animation.
     */
    public void update(){
        if (shouldUpdateBones)
            skeleton.B();
        advanceTime();
        applyAnimation();
        if(completePending){
            completePending = false;
            if(listener != null){
                listener.animationStateCompleteOfSkeleton(currentAnimation);
            }
        }
    }
    /**
     * Without a soundIdsByCommand map, playingSounds stays null, handleSoundEvent always returns
     * false, and every event goes to the listener.
     */
    public SpineSkeleton(AnimationEventListener listener, SkeletonResources resources){
        this(listener,resources.atlas, resources.skeletonData);
        this.skeletonPath = resources.path;
        this.stopSoundIds = resources.soundIdsByCommand;
        this.eventDataByTime = resources.eventDataByTime;
        this.resources =  resources;
        if(stopSoundIds != null){
            playingSounds = new DictionaryKeyValueTyped<>(stopSoundIds.size());
        }
    }
    /**
     * In the state listener below, only the event callback and the completion callback do
     * anything; the other four are empty.
     */
    public SpineSkeleton(AnimationEventListener eventListener, TextureAtlas atlas, SkeletonData skeletonData){
        this.renderer = ensureRenderer();

        this.atlas = atlas;

        skeleton = new Skeleton(skeletonData);
        skeleton.l(true);

        stateData = new AnimationStateData(skeleton.e());
        animationState = new AnimationState(stateData);
        animationState.a(new AnimationState.AnimationStateListener() {
            @Override
            public void a(AnimationState.TrackEntry entry) {

            }

            @Override
            public void b(AnimationState.TrackEntry entry) {

            }

            @Override
            public void c(AnimationState.TrackEntry entry) {

            }

            @Override
            public void d(AnimationState.TrackEntry entry, Event event) {
                onEvent(entry.c(),event);
            }

            @Override
            public void e(AnimationState.TrackEntry entry) {

            }

            @Override
            public void f(AnimationState.TrackEntry entry) {
                onAnimationComplete(entry.a().e,-99);
            }
        });

        timeScale = 1;
        playbackSpeed = 1;
        setListener(eventListener);
        ready = true;
        shouldUpdateBones = true;

    }
    public SpineSkeleton(String skeletonPath, String skeletonName, float scale, AnimationEventListener eventListener){
        // One leading and one trailing slash are removed. For example, "/chars/hero/" becomes
        // "chars/hero", the name becomes "hero", and the files read are "chars/hero/hero.atlas"
        // and "chars/hero/hero.json".
        if(skeletonPath.endsWith("/")){
            skeletonPath = skeletonPath.substring(0, skeletonPath.length() - 1);
        }
        if(skeletonPath.startsWith("/")){
            skeletonPath = skeletonPath.substring(1);
        }
        this.skeletonPath = skeletonPath;
        // Without a name, the last path segment names the skeleton files
        if(skeletonName == null){
            if(skeletonPath.lastIndexOf("/") == -1){
                skeletonName = skeletonPath;
            }else{
                skeletonName = skeletonPath.substring(skeletonPath.lastIndexOf("/") + 1);
            }
        }
        this.skeletonName = skeletonName;
        this.renderer = ensureRenderer();

        // This form has no SkeletonResources, so the sound tables stay null and every event is
        // passed to the listener.
        atlas = Bitmap.loadTextuerAtlas(skeletonPath + "/" + this.skeletonName + ".atlas");
        skeletonJson = new SkeletonJson(atlas);
        skeletonJson.g(scale);

        skeleton = new Skeleton(skeletonJson.e(AssetsBundleManager.checkAndReturnFileHandle(skeletonPath + "/" + this.skeletonName + ".json")));
        skeleton.l(true);

        stateData = new AnimationStateData(skeleton.e());
        animationState = new AnimationState(stateData);
        animationState.a(new AnimationState.AnimationStateListener() {
            @Override
            public void a(AnimationState.TrackEntry entry) {

            }

            @Override
            public void b(AnimationState.TrackEntry entry) {

            }

            @Override
            public void c(AnimationState.TrackEntry entry) {

            }

            @Override
            public void d(AnimationState.TrackEntry entry, Event event) {
                onEvent(entry.c(),event);
            }

            @Override
            public void e(AnimationState.TrackEntry entry) {

            }

            @Override
            public void f(AnimationState.TrackEntry entry) {
                onAnimationComplete(entry.a().e,-99);
            }
        });

        timeScale = 1;
        playbackSpeed = 1;
        setListener(eventListener);
        ready = true;
        shouldUpdateBones = true;
    }
    /**
     * Loops are ignored when repeatCount is -1, and completions of any other animation are ignored
     * too. With repeatCount 3, the first two completions restart the animation without looping,
     * the third sets completed and completePending, and any later completion (loopsPlayed 4 and
     * up) does nothing.
     */
    public void onAnimationComplete(int type, int endSignal){
        if(repeatCount != -1){
            if(type == currentAnimation) {
                loopsPlayed++;
                if (loopsPlayed < repeatCount) {
                    animationState.o(0, currentAnimation, false, skeleton);
                } else if (loopsPlayed == repeatCount) {
                    completePending =  true;
                    completed = true;
                }
            }
        }
    }

    /**
     * The float from event.b() is the key that parseEvents assigned. When a sound event handles
     * it, the listener is not told.
     */
    public void onEvent(int trackNum, Event event){
        float timeStamp = event.b();
        boolean overrideEvents = handleSoundEvent(timeStamp);

        if(overrideEvents){
            return;
        }
        if(listener != null){
            listener.animationEventOfSkeleton(event.c(), timeStamp, event.d());
        }
    }
    public void advanceTime(){
        // The step depends on update calls, not wall-clock time. For example, timeScale 1 and
        // playbackSpeed 0.5 give 1/120 second per update.
        animationState.t(timeScale*(1/60f) * playbackSpeed);
    }
    public final boolean handleSoundEvent(float timeStamp) {
        // Sound handling needs all three tables and a nonzero timestamp; an event that fails any
        // of these checks, or has no entry, returns false and goes to the listener.
        if(stopSoundIds != null && playingSounds != null && eventDataByTime != null && timeStamp != 0 ){
            if(eventDataByTime.containsKey(timeStamp)){
                SpineEventData data = eventDataByTime.get(timeStamp);

                // A stop command stops each listed sound that has a stored handle and removes the
                // handle; listed sounds with no handle are skipped.
                if(data.command == SpineEventData.Command.STOP_SOUND){
                    for (int i = 0; i < data.soundIds.length; i++) {
                        Long id = playingSounds.get(data.soundIds[i]);
                        if(id != null){
                            SoundManager.stop(data.soundIds[i],id);
                            playingSounds.remove(data.soundIds[i]);
                        }
                    }
                    return  true;
                }else{
                    float vol = data.volume;
                    // A one-shot sound plays one id, chosen by the index from
                    // PlatformService.nextInt, without looping.
                    if(data.command == SpineEventData.Command.PLAY_SOUND && data.repeatCount != -1){
                        int random = PlatformService.nextInt(data.soundIds.length);
                        SoundManager.playSoundOnEvent(data.soundIds[random],vol,false,"ONCE SPINE SOUND from , path: ", this);
                        return true;
                    }
                    else if(data.command == SpineEventData.Command.PLAY_SOUND && data.repeatCount == -1){
                        int random = PlatformService.nextInt(data.soundIds.length);
                        int id = data.soundIds[random];

                        Long key = playingSounds.get(id);
                        if (key != null && SoundManager.isPlaying(id, key)) { // Looping sound is still playing, so it is not restarted
                        } else {
                            SoundManager.playSoundOnEvent(id, vol,true,null, this);
                        }
                        return true;
                    }
                }
            }
        }
        // Also reached when an entry exists but its command is neither STOP_SOUND nor PLAY_SOUND,
        // so such events go to the listener.
        return false;
    }

    @Override
    public void onSoundPlayed(int id, long handle) {
        // A handle of -1 is not stored; any other handle replaces an earlier one for the same id.
        if (handle != -1)
            playingSounds.put(id, handle);
    }

    public void deallocate() {}
}
