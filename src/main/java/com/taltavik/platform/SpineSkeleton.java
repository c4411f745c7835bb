/*
 * Wraps one Spine skeleton and its AnimationState, and drives playback, event handling and
 * event-triggered sounds for a game entity. A constructor builds the skeleton, either from an
 * atlas and skeleton JSON on disk or from a shared SkeletonResources, and routes the state's
 * complete and event callbacks into Complete and Event. Each game frame, updateFrame advances the
 * state by a fixed step and applies it to the skeleton, which fires those callbacks, then reports
 * finished cycles to the AnimationEventListener. Sound instances started from Spine events are
 * tracked per sound hash so they can be stopped on interruption or on explicit events, and their
 * volume is kept in step with the entity. A static map, shared by every instance, holds the
 * entities drawn alongside a given slot.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationState.TrackEntry;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.esotericsoftware.spine.Slot;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.SetStateListener;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundCallBack;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.ViewOptimization;
import com.taltavik.newgameproject.views.ViewGameplay;

@SuppressWarnings("Duplicates")
public class SpineSkeleton implements SoundCallBack {
    public static boolean disableKeyIssue;
    /**
     * Static, so one renderer reference is shared by every instance; each constructor reassigns it
     * and _deallocateClass clears it for all of them.
     */
    static SkeletonRenderer skeletonRenderer = GameGDX.instance.skeletonRenderer;
    /**
     * Set when the last requested cycle finishes in Complete, and cleared again by setAnimation.
     */
    public boolean _isOnLastFrame;
    /**
     * Set in Complete and consumed by updateFrame, which clears it and notifies the listener once.
     */
    public boolean animationComplete;
    /**
     * Hash of the current animation name, as produced by PlatformService.getHashCode, not its
     * index.
     */
    public int currentAnimation;
    public boolean playSoundsFromSpine = true;
    public AnimationState state;
    public SkeletonJson json;
    public Skeleton skeleton;
    /**
     * Number of plays requested by setAnimation; -1 means the animation loops on its own and
     * Complete ignores it.
     */
    public int totalCyclesToComplete;
    public TextureAtlas atlas;
    /**
     * Maps a sound hash ID to the instance ID playing it; created only by the SkeletonResources
     * constructor when the resources carry an exit-behaviour table, so every sound path is skipped
     * while it is null.
     */
    public DictionaryKeyValue<Integer, Long> soundIDInstanceTable;
    public boolean doUpdateWorldTransform;
    public String path;
    /**
     * Keyed by an event's float value; describes what that event does, such as playing or stopping
     * sounds or starting slow motion.
     */
    public DictionaryKeyValue<Float, SpineEventData> spineEventDataTable;
    public SkeletonResources skeletonResourcesRef;
    public AnimationStateData stateData;
    int frameCounter = 0;
    String latestAnim;
    String fName;
    // Frames skipped since the last update in updateFrame(int)
    int i;
    /**
     * The number of each cycle completed (only for Track entry 0).
     */
    private int currentCycle;
    private AnimationEventListener animationEventListener;
    /**
     * Kept non-negative by setTimeScale; multiplies each state step.
     */
    private float timeScale;
    /**
     * A second multiplier on each state step, set from outside by setDeltaTime.
     */
    private float deltaTime;
    /**
     * Re-entry guard for _deallocateClass.
     */
    boolean blockDeallocation = false;
    boolean isLoaded = false;
    /**
     * Set only when the event listener is itself an Entity; used for sound volume, the shared
     * random sound index and the on-screen test for camera shake.
     */
    private Entity entity;
    private boolean allowCamShake;
    private ArrayList<SetStateListener> setStateListener;
    /**
     * Sound hash IDs to stop when the animation changes, read under key 1 by interrupted.
     */
    private DictionaryKeyValue<Integer, int[][]> soundExitBehaviourTable;

    /**
     * Builds a skeleton on data loaded elsewhere; the atlas is kept for dispose, but nothing is
     * loaded here. The skeleton is flipped on Y, and both multipliers start at 1 so a step is
     * exactly the base frame time.
     */
    public SpineSkeleton(AnimationEventListener eventListener, TextureAtlas atlas, SkeletonData skeletonData) {
        skeletonRenderer = GameGDX.instance.skeletonRenderer;
        this.atlas = atlas;
        skeleton = new Skeleton(skeletonData);
        skeleton.setFlipY(true);

        stateData = new AnimationStateData(skeleton.getData());
        state = new AnimationState(stateData);
        // Only complete and event matter here: a finished loop is reported by animation name hash,
        // and an event is passed on with its track index; the other callbacks do nothing.
        state.addListener(new AnimationState.AnimationStateListener() {

            @Override
            public void start(AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                // The -99 loop count is not read by Complete.
                Complete(SkeletonResources.getNameHash(entry.getAnimation()), -99);
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                Event(entry.getTrackIndex(), event);
            }
        });


        timeScale = 1f;
        deltaTime = 1f;
        // Also records the listener's class name and, for an Entity listener, the entity.
        setEventListener(eventListener);
        allowCamShake = true;
        doUpdateWorldTransform = true;
    }

    /**
     * Loads the skeleton named by a directory. Example: path "/chars/hero/" with a null fileName
     * becomes "chars/hero" and "hero", so "chars/hero/hero.atlas" and "chars/hero/hero.json" are
     * read, with scale applied to every length in the JSON.
     */
    public SpineSkeleton(String path, String fileName, float scale, AnimationEventListener eventListener) {
        // Leading and trailing slashes are trimmed so the joins below never produce "//".
        if (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }

        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        this.path = path;

        // A null file name defaults to the last path segment, or to the whole path when it has no
        // slash.
        if(fileName == null) {
        if(path.lastIndexOf("/") == -1) fileName = path;
        else fileName = path.substring(path.lastIndexOf("/") + 1);
        }

        fName = fileName;

        skeletonRenderer = GameGDX.instance.skeletonRenderer;

        atlas = Bitmap.loadTextuerAtlas(path + "/" + fName + ".atlas");
        json = new SkeletonJson(atlas);
        json.setScale(scale); // Resize
        skeleton = new Skeleton(json.readSkeletonData(Gdx.files.internal(path + "/" + fName + ".json")));
        skeleton.setFlipY(true);

        stateData = new AnimationStateData(skeleton.getData());
        state = new AnimationState(stateData);
        state.addListener(new AnimationState.AnimationStateListener() {

            @Override
            public void start(AnimationState.TrackEntry entry) {
            }

            @Override
            public void interrupt(AnimationState.TrackEntry entry) {
            }

            @Override
            public void end(AnimationState.TrackEntry entry) {
            }

            @Override
            public void dispose(AnimationState.TrackEntry entry) {
            }

            @Override
            public void complete(AnimationState.TrackEntry entry) {
                Complete(SkeletonResources.getNameHash(entry.getAnimation()), -99);
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event event) {
                Event(entry.getTrackIndex(), event);
            }
        });


        timeScale = 1f;
        deltaTime = 1f;
        setEventListener(eventListener);
        allowCamShake = true;
        doUpdateWorldTransform = true;

    }

    /**
     * On Fire TV builds with removeMeshExtern set, color timelines are stripped from every
     * animation. The SkeletonData comes from the shared resources, so the change applies to every
     * skeleton built on the same resources, not just this one.
     */
    public SpineSkeleton(AnimationEventListener eventListener, SkeletonResources skeletonResources, boolean removeMeshExtern) {
        this(eventListener, skeletonResources);
        if(Game.isFireTvBuild) {
        if (removeMeshExtern) {
            Array<Animation> anims = skeleton.getData().getAnimations();
            for (int i = 0; i < anims.size; i++) {
                SkeletonResources.removeColorTimeLines(anims.get(i));
            }
        }
        }
    }

    /**
     * Shares the resources' atlas, skeleton data and event tables with other instances rather than
     * copying them.
     */
    public SpineSkeleton(AnimationEventListener eventListener, SkeletonResources skeletonResources) {
        this(eventListener, skeletonResources.textureAtlas, skeletonResources.skeletonData);
        path = skeletonResources.resourcePath;
        soundExitBehaviourTable = skeletonResources.soundExitBehaviourTable;
        this.spineEventDataTable = skeletonResources.spineEventDataTable;
        this.skeletonResourcesRef = skeletonResources;

        // The sound instance table exists only when exit behaviour is defined, and sound handling
        // elsewhere depends on that.
        if (soundExitBehaviourTable != null)
            soundIDInstanceTable = new DictionaryKeyValue<>(soundExitBehaviourTable.size());
    }

    /**
     * Draws a skeleton at a position; the global stopAnimationPaint flag turns every static paint
     * overload into a no-op.
     */
    public static void paint(PolygonSpriteBatch g, Skeleton skeleton, Point pos, boolean greyscale) {
        if (ViewOptimization.stopAnimationPaint)
            return;

        SkeletonRendererRI.draw(g, skeleton, pos, greyscale);

        // While GUI painting is on, the skeleton's string form is recorded in Bitmap.paths.
        if (GameManager._paintGUI) {
            Bitmap.paths.put(skeleton.toString(), 1);
        }
    }

    /**
     * Goes through the entity-based cached draw path instead of drawing at a point.
     */
    public static void paint(PolygonSpriteBatch g, Skeleton skeleton, Entity entity) {
        if (ViewOptimization.stopAnimationPaint)
            return;
        SkeletonRendererRI.cacheDraw(g, skeleton, entity);
    }

    public static void paint(PolygonSpriteBatch g, Skeleton skeleton, Point pos) {
        paint(g, skeleton, pos, false);
    }

    public static void paint(PolygonSpriteBatch g, Skeleton skeleton) {
        paint(g, skeleton, Point.Zero, false);
    }

    public static void paint(PolygonSpriteBatch g, Skeleton skeleton, boolean greyscale) {
        paint(g, skeleton, Point.Zero, greyscale);
    }

    public static void paintcache(PolygonSpriteBatch g, Skeleton skeleton, Entity entity) {
        paint(g, skeleton, entity);
    }

    /**
     * Clears the shared static renderer and the sound table; blockDeallocation returns early on a
     * nested call made while it runs.
     */
    public void _deallocateClass() {
        if (blockDeallocation) return;

        blockDeallocation = true;

        skeletonRenderer = null;
        soundIDInstanceTable = null;

        blockDeallocation = false;

    }

    public static void _deallocateStatic(){
    }

    public void deallocate() {
    }

    /**
     * A null or non-Entity callback replaces the listener but leaves any previously stored entity
     * in place.
     */
    public void setEventListener(AnimationEventListener callback) {
        animationEventListener = callback;
        if (callback != null) {
            latestAnim = callback.getClass().getSimpleName();
            if (callback instanceof Entity)
                entity = (Entity) callback;
        }
    }

    /**
     * Listeners are appended without a duplicate check, so adding one twice makes it receive
     * setMix twice.
     */
    public void setSetStateListener(SetStateListener setStateListener) {
        if (this.setStateListener == null)
            this.setStateListener = new ArrayList<SetStateListener>();
        this.setStateListener.addElement(setStateListener);
    }

    public void clearSetStateListeneres() {
        if (setStateListener != null)
            setStateListener.removeAllElements();
    }

    public ArrayList<SetStateListener> getSetStateListeners() {
        return setStateListener;
    }

    /**
     * Releases the shared resources and the atlas, then drops the Spine objects. After this call,
     * updateFrame and the time methods fail because state and skeleton are null.
     */
    public void dispose() {
        if (skeletonResourcesRef != null) {
            skeletonResourcesRef.dispose();
        }
        if (atlas != null) {
            atlas.dispose();
        }
        state = null;
        stateData = null;
        skeleton = null;
        json = null;
        atlas = null;
    }

    /**
     * Counts finished plays of the current animation. With cycles 3, the first two completions
     * replay the animation once more on track 0 without looping; the third sets animationComplete
     * and _isOnLastFrame. The replay calls the state directly, so currentCycle keeps counting and
     * no interruption is raised. Completions of any other animation are ignored.
     */
    public void Complete(int animation, int loopCount) {
        if (totalCyclesToComplete == -1) {
            return;
        }
        if (animation == currentAnimation) {
            // Repeat the animation until the desired cycle.
            currentCycle++;
            if (currentCycle < totalCyclesToComplete) {
                state.setAnimation(0, SkeletonResources.findAnimation(skeleton.getData(), currentAnimation), false);
            } else if (currentCycle == totalCyclesToComplete) {
                animationComplete = true;
                _isOnLastFrame = true;
            }
        }
    }

    /**
     * Sorts Spine events by their float value. Camera-shake and vibration values are handled here
     * and end there. Every other event may start or stop sounds, then either starts slow motion or
     * is forwarded to the listener, never both.
     */
    public void Event(int trackIndex, Event event) {
        float eventValue = event.getFloat();
        if (eventValue == 783 || eventValue == 786) {        //CAMSHAKE
            if (allowCamShake) {
                // With a known entity, shakes only while its bounds lie inside
                // PolygonMap.paintRect; without one, shakes unconditionally.
                if (entity != null) {
                    if (entity.areObjectBoundsInsideRect(PolygonMap.paintRect))
                        camShake(event);
                } else
                    camShake(event);
            }
        } else if (eventValue == 784 || eventValue == 785) {

        } else if (eventValue == 787) {//Vibration event
            // The event string is split on commas and handed to the vibration call.
            Game.vibrate(Utility.split(event.getString(), ","));
        } else {
            // Zero float values are not looked up for sounds.
            if (soundExitBehaviourTable != null && soundIDInstanceTable != null && event.getFloat() != 0) {
                checkForSoundCreationEvents(event.getInt(), event.getFloat(), event.getString());

            }


            //send this event to spine event listener
            if (slowMotionEvent(eventValue))
                return;
            if (animationEventListener != null) {
                animationEventListener.animationEventOfSkeleton(event.getInt(), eventValue, event.getString());
            }
        }
    }

    private void camShake(Event event) {
        // The log text is built only when debugging is on; otherwise null is passed.
        String log = null;
        if (Debug.enabled)
            log = entity + ", anim: " + PlatformService.getString(currentAnimation);
        parseSpineCamShake(event.getString(), log);
    }

    /**
     * Picks a shake by name hash. A single name is used either as given or with "2" appended,
     * chosen at random; a comma list yields one entry chosen at random.
     */
    private void parseSpineCamShake(String names, String log) {
        String[] eventsArray = Utility.split(names, ",");

        if (eventsArray.length == 1)
            CameraController.spineShake(PlatformService.getHashCode(PlatformService.nextBool() ? eventsArray[0] + "2" : eventsArray[0]), log);
        else
            CameraController.spineShake(PlatformService.getHashCode(eventsArray[PlatformService.nextInt(eventsArray.length)]), log);
    }

    /**
     * Returns true only for a known, non-zero event whose command is START_SLOW_MOTION, after
     * setting separate player and world time factors with their lerp time; a true result stops
     * Event from notifying the listener.
     */
    private boolean slowMotionEvent(float eventValue) {
        //Slow motion events are handled here
        if (spineEventDataTable == null || eventValue == 0 || !spineEventDataTable.containsKey(eventValue)) {
            return false;
        }
        SpineEventData spineEventData = spineEventDataTable.get(eventValue);
        if (spineEventData.command == SpineEventData.Command.START_SLOW_MOTION) {
            ViewGameplay.setDeltaTime(spineEventData.playerDeltaTime, spineEventData.restOfWorldDeltaTime, spineEventData.lerpTimeInSec);
            return true;
        }
        return false;
    }

    /**
     * Plays or stops sounds described by the event's table entry; nothing happens when
     * playSoundsFromSpine is off or the value has no entry.
     */
    private void checkForSoundCreationEvents(int intValue, float floatValue, String stringValue) {
        if (!playSoundsFromSpine)
            return;
        SpineEventData spineEventData = spineEventDataTable.get(floatValue);

        if (spineEventData!=null && spineEventData.command == SpineEventData.Command.PLAY_SOUND && soundIDInstanceTable != null) {
            // A probability below 1 is a chance to play. Example: at 0.25, a draw of 0.6 skips the
            // event and a draw of 0.2 plays it.
            if (spineEventData.probability != 1f && PlatformService.nextFloat(0, 1f) > spineEventData.probability)
                return;

            // Auto select sound path.
            int index;
            // With randomOnce, the entity's index is picked on first use (-1 means unset) and
            // reused by later events. It is reset to 0 when it exceeds this event's path count,
            // which can happen when it was picked for an event with more paths.
            if (spineEventData.randomOnce) {
                if (entity != null && entity.randomlyPickedSoundIndex == -1) {
                    entity.randomlyPickedSoundIndex = PlatformService.nextInt(spineEventData.soundPathHashIDs.length);
                }
                index = entity != null ? entity.randomlyPickedSoundIndex : PlatformService.nextInt(spineEventData.soundPathHashIDs.length);
                if (index >= spineEventData.soundPathHashIDs.length)
                    index = 0;

            } else
                index = PlatformService.nextInt(spineEventData.soundPathHashIDs.length);

            int selectedSoundHashID = spineEventData.soundPathHashIDs[index];
            //If the sound needs to be played only once, play it once at the event's volume
            long soundID = -1;
            // A one-shot sound passes this object as callback, so its instance ID arrives later
            // through onSoundPlayed; soundID stays -1 and nothing is stored here.
            if (spineEventData.loopCount == 1) {
                float volume = spineEventData.volume;
                SoundManager.playSoundOnEvent(selectedSoundHashID, volume, false, "ONCE SPINE SOUND from "+entity+", path: ", this);
            }
            //If the sound needs to play on loop, play the sound just once if it's not already playing.
            else if (spineEventData.loopCount == -1) {
                //If the sound has already been started from spine, don't do anything else.
                Long instanceID = soundIDInstanceTable.get(selectedSoundHashID);

                if (instanceID != null && SoundManager.isPlaying(selectedSoundHashID, instanceID)) {
                    return;
                }

                float volume = spineEventData.volume;
                if (entity != null) {
                    volume = volume*entity.volume;
                }
                soundID = SoundManager.playSoundOnEvent(selectedSoundHashID, volume, true, null);
            }

            // Only the looping branch sets a real instance ID to record.
            if (soundID != -1) {
                soundIDInstanceTable.put(selectedSoundHashID, soundID);
            }
        }

        //If the command is STOP_SOUND, stop the listed sounds.
        else if (spineEventData!=null && spineEventData.command == SpineEventData.Command.STOP_SOUND) {

            // Only instances tracked in the table can be stopped; untracked hashes are passed
            // over.
            if (soundIDInstanceTable == null)
                return;
            int[] soundsToBeStopped = spineEventData.soundPathHashIDs;
            for (int i=0; i<soundsToBeStopped.length; i++) {
                Long soundID = soundIDInstanceTable.get(soundsToBeStopped[i]);
                if (soundID!=null) {

                    SoundManager.stop(soundsToBeStopped[i], soundID);
                    soundIDInstanceTable.remove(soundsToBeStopped[i]);
                }
            }
        }
    }

    /**
     * Mixes by animation name. Exceptions from setMix, such as an unknown name, are printed and
     * swallowed rather than passed to the caller.
     */
    public void setMixingTime(String from, String to, float time) {
        Animation animationFrom = stateData.getSkeletonData().findAnimation(from);

        try {
            stateData.setMix(from, to, time);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setMixingTime(Animation from, Animation to, float time) {
        stateData.setMix(from, to, time);
    }

    /**
     * Mixes by name hash with no lookup check; the hash must resolve to an animation.
     */
    public void setMixingTime(int from, int to, float time) {
        Animation animationFrom = SkeletonResources.findAnimation(stateData.getSkeletonData(), from);
        Animation animationTo = SkeletonResources.findAnimation(stateData.getSkeletonData(), to);
        stateData.setMix(animationFrom, animationTo, time);
    }

    public void setDefaultMixingTime(float time) {
        stateData.setDefaultMix(time);
    }

    /**
     * Returns quietly when either hash is unknown. Otherwise it sets the mix here and then
     * forwards the same pair and time to each registered set-state listener.
     */
    public void setMixingTimeSafely(int from, int to, float time) {
        Animation animationFrom = SkeletonResources.findAnimation(stateData.getSkeletonData(), from);
        if (animationFrom == null) {
            return;
        }

        Animation animationTo = SkeletonResources.findAnimation(stateData.getSkeletonData(), to);
        if (animationTo == null) {
            return;
        }

        stateData.setMix(animationFrom, animationTo, time);

        if (getSetStateListeners() != null) {
            Iterator<SetStateListener> iterator = getSetStateListeners().getIterator();
            while (iterator.moveNext()) {
                iterator.currentElement().setMix(animationFrom, animationTo, time);
            }
        }
    }

    /**
     * Returns -1 when either animation hash is unknown, otherwise the mix time stored for that
     * pair.
     */
    public float getMix(int from, int to) {
        Animation animationFrom = SkeletonResources.findAnimation(stateData.getSkeletonData(), from);

        if (animationFrom == null) {
            return -1;
        }

        Animation animationTo = SkeletonResources.findAnimation(stateData.getSkeletonData(), to);
        if (animationTo == null) {
            return -1;
        }

        return stateData.getMix(animationFrom, animationTo);
    }

    public void setAnimation(String name, boolean loop) {
        setAnimation(PlatformService.getHashCode(name), loop);
    }

    /**
     * loop true maps to -1 cycles (loop forever), and false maps to a single play.
     */
    public void setAnimation(int name, boolean loop) {
        setAnimation(name, loop == true ? -1 : 1);
    }

    public void setAnimation(String name, int cycles) {
        setAnimation(PlatformService.getHashCode(name), cycles);
    }

    /**
     * Starts an animation on track 0 for a given number of cycles, -1 meaning loop. Changing to a
     * different animation first stops exit-behaviour sounds and notifies the listener; restarting
     * the same one does not. Only -1 loops inside Spine, while other counts are replayed by
     * Complete.
     */
    public void setAnimation(int name, int cycles) {
        //Adjust sound handles
        if (currentAnimation != name) {
            interrupted(currentAnimation, name);
        }

        currentCycle = 0;
        currentAnimation = name;
        totalCyclesToComplete = cycles;

        try {
            _isOnLastFrame = false;
            state.setAnimation(0, SkeletonResources.findAnimation(skeleton.getData(), name), cycles == -1);
        } catch (java.lang.IllegalArgumentException e) {
            Debug.print("ANIM: " + PlatformService.getString(name) + " NOT FOUND IN entity: " + entity + " , skeleton path: "+path);
            throw new IllegalArgumentException("Animation not found: "+PlatformService.getString(name)+" , skeleton path: "+path);
        }
    }

    /**
     * Stops every tracked sound listed in the exit-behaviour table under key 1, whatever the two
     * animations are, and removes it from tracking before the listener is told of the switch.
     */
    private void interrupted(int currentAnimation, int toAnimation) {
        //Adjust sound handles
        if (soundExitBehaviourTable != null && soundIDInstanceTable != null) {
            int[][] soundsToBeStopped = soundExitBehaviourTable.get(1);

            for (int i=0; i<soundsToBeStopped.length; i++) {
                for (int j=0; j<soundsToBeStopped[i].length; j++) {
                    Long f = soundIDInstanceTable.get(soundsToBeStopped[i][j]);
                    if (f!=null) {
                        SoundManager.stop(soundsToBeStopped[i][j], f);
                        soundIDInstanceTable.remove(soundsToBeStopped[i][j]);
                    }
                }
            }
        }
        if (animationEventListener != null)
            animationEventListener.animationInterruptedOfSkeleton(currentAnimation, toAnimation);
    }

    /**
     * Sets the frame.
     *
     * @param frame          The frame to set to.
     * @param totalNoOfFrame The total number of frames to set as, defined by the animation creator or the Spine Editor. If unknown, try 30.
     */
    public void setFrame(float frame, float totalNoOfFrame) {
        TrackEntry entry = state.getCurrent(0);
        if (entry == null)
            throw new RuntimeException("Set animation needs to be called before setting frame");
        // Converts a frame number to track time in proportion to the animation's length. Example:
        // frame 15 of 30 on an animation ending at 2 s gives 1 s.
        float time = frame * entry.getAnimationEnd() / totalNoOfFrame;
        setTime(time, entry);
    }

    private void setTime(float time, TrackEntry entry) {
        // Writes track time, the time since the entry started, which is not wrapped to the
        // animation length.
        entry.setTrackTime(time);
    }

    public float getTime() {
        TrackEntry entry = state.getCurrent(0);
        if (entry == null)
            throw new RuntimeException("Set animation needs to be called before getting time");
        // Returns animation time, which for a looping entry wraps within the animation; this can
        // differ from the track time written by setTime.
        return entry.getAnimationTime();
    }

    public void setTime(float time) {
        TrackEntry entry = state.getCurrent(0);
        if (entry == null)
            throw new RuntimeException("Set animation needs to be called before setting time");
        setTime(time, entry);
    }

    public float getEndTime() {
        TrackEntry entry = state.getCurrent(0);
        if (entry == null)
            throw new RuntimeException("Set animation needs to be called before getting time");
        float totalTime = entry.getAnimationEnd();
        return totalTime;
    }

    /**
     * Gets the current frame.
     *
     * @param totalNoOfFrame The total number of frames set for this animation, defined by the animation creator or the Spine Editor. If unknown, try 30.
     */
    public float getCurrentFrame(float totalNoOfFrame) {
        TrackEntry entry = state.getCurrent(0);
        if (entry == null)
            throw new RuntimeException("Set animation needs to be called before setting frame");
        float totalTime = entry.getAnimationEnd();
        // The inverse of setFrame. Example: 0.5 s into a 2 s animation with 30 frames gives frame
        // 7.5.
        return  getTime() * totalNoOfFrame / totalTime;
    }

    /**
     * Advances one frame unless the global stopAnimationUpdate flag is set. World transforms are
     * computed before the new pose is applied, so they reflect the pose from the previous call.
     * Any Complete or Event callbacks fire while the state updates and applies.
     */
    public void updateFrame() {
        if (ViewOptimization.stopAnimationUpdate)
            return;
        if (doUpdateWorldTransform)
            skeleton.updateWorldTransform();
        updateState();
        applyState();
        if (Debug.enabled) {
            DebugScreenDisplay.skeletonUpdates++;
            DebugScreenDisplay.addToSkeletonList(animationEventListener);
        }
        // Sends the completion notice once, on the frame after the last cycle ends.
        if (animationComplete) {
            animationComplete = false;
            //here we need to send a message to the spine listener that animation is complete
            if (animationEventListener != null)
                animationEventListener.animationStateCompleteOfSkeleton(currentAnimation);
        }
        // Volumes of tracked sounds are refreshed on every 31st call: the counter reaches 31,
        // refreshes, then resets to 0.
        frameCounter++;
        if (frameCounter > 30) {
            updateSoundVolume();
            frameCounter = 0;
        }
    }

    public void updateState() {
        // Steps by 0.016666668 (1/60) times timeScale and deltaTime, so with both at 1, sixty
        // calls advance one second of animation.
        state.update(timeScale * 0.016666668f * deltaTime);
    }

    /**
     * Drops tracked instances that have stopped playing and sets the rest to the entity's current
     * volume. Entries whose sound is not found in SoundManager are kept untouched, and nothing
     * happens without an entity.
     */
    private void updateSoundVolume() {
        if (soundIDInstanceTable == null || entity == null) {
            return;
        }
        Iterator<Integer> iterator = soundIDInstanceTable.getIterator();

        while (iterator.moveNext()) {
            int key = iterator.currentElement();
            Long value = soundIDInstanceTable.get(key);
            Sound sound = SoundManager.get(key);
            if (sound == null)
                continue;
            boolean isPlaying = sound.isPlaying(value);
            float newVolume = entity.volume;
            if (!isPlaying) {
                iterator.removeCurrentElement();
                continue;
            }
            if (sound != null)
                sound.setVolume(value, newVolume);
        }
    }

    /**
     * Updates world transforms every call, but advances and applies the state only when i has
     * reached the skip count. With 2 frames to skip, the state steps once every three calls, and
     * each step is still a single fixed step, so the animation moves proportionally slower. This
     * path ignores both the stopAnimationUpdate flag and doUpdateWorldTransform.
     */
    public void updateFrame(int numberOfFramesToSkip) {
        skeleton.updateWorldTransform();
        if (i >= numberOfFramesToSkip) {
            i = 0;
            updateState();
            applyState();
            if (Debug.enabled) {
                DebugScreenDisplay.skeletonUpdates++;
                DebugScreenDisplay.addToSkeletonList(animationEventListener);
            }
            if (animationComplete) {
                animationComplete = false;
                //here we need to send a message to the spine listener that animation is complete
                if (animationEventListener != null)
                    animationEventListener.animationStateCompleteOfSkeleton(currentAnimation);
            }
            frameCounter++;
            if (frameCounter > 30) {
                updateSoundVolume();
                frameCounter = 0;
            }
        } else
            i++;
    }

    public void applyState() {
        state.apply(skeleton);
    }

    public void setListener(AnimationEventListener eventListener) {
        setEventListener(eventListener);
    }

    public float getTimeScale() {
        return timeScale;
    }

    public void setTimeScale(float timeScale) {
        // Stored as an absolute value, so a negative scale cannot play the animation backwards.
        this.timeScale = Math.abs(timeScale);
    }

    public void setDeltaTime(float deltaTime) {
        this.deltaTime = deltaTime;
    }

    public String getCurrentAnim() {
        return PlatformService.getString(currentAnimation);
    }

    /**
     * Stops and forgets every tracked instance, using the iterator's own removal so the table can
     * change while it is walked.
     */
    public void stopAllSounds() {
        if (soundIDInstanceTable == null)
            return;

        for (Iterator<Integer> iterator = soundIDInstanceTable.getIterator(); iterator.moveNext(); ) {
            Integer key = iterator.currentElement();
            Long value = soundIDInstanceTable.get(key);

            if (value != null) {
                SoundManager.stop(key, value);
                iterator.removeCurrentElement();
            }
        }
    }

    /**
     * Prints only entries whose sound is found and still playing; the table is left unchanged.
     */
    public void printCurrentlyLoopingSounds() {
        if (soundIDInstanceTable == null)
            return;

        for (Iterator<Integer> iterator = soundIDInstanceTable.getIterator(); iterator.moveNext(); ) {
            Integer key = iterator.currentElement();
            Sound value = SoundManager.get(key);
            Long instanceID = soundIDInstanceTable.get(key);

            if (instanceID != null && value!=null && value.isPlaying(instanceID)) {
                Debug.print("LOOPED SPINE SOUND from " + entity + ", path: " + value.path, (short) 32);
            }
        }
    }

    public void turnOffCamShake() {
        allowCamShake = false;
    }

    @Override
    public void onSoundPlayed(final int soundID, final long instance) {
        if (instance != -1) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    soundIDInstanceTable.put(soundID, instance);
                }
            });
        }
    }

    /**
     * Entities attached to a slot, painted by SkeletonRendererRI right after that slot, in the
     * order they were attached. A slot without children has no entry.
     */
    private static final ObjectMap<Slot, Array<Entity>> slotChildEntities = new ObjectMap<>();

    /**
     * Duplicates are checked by reference. The array is unordered, so removing a child may move
     * the last child into its place.
     */
    public static void addChildEntity(Slot slot, Entity entity) {
        Array<Entity> children = slotChildEntities.get(slot);
        if (children == null) {
            children = new Array<>(false, 4);
            slotChildEntities.put(slot, children);
        }
        if (!children.contains(entity, true))
            children.add(entity);
    }

    /**
     * Removes the slot's entry once its last child is gone, so a slot without children keeps no
     * entry.
     */
    public static void removeChildEntity(Slot slot, Entity entity) {
        Array<Entity> children = slotChildEntities.get(slot);
        if (children == null)
            return;
        children.removeValue(entity, true);
        if (children.size == 0)
            slotChildEntities.remove(slot);
    }

    public static void removeAllChildEntity(Slot slot) {
        slotChildEntities.remove(slot);
    }

    /**
     * Returns the live array, which callers may change, or null when the slot has no children.
     */
    public static Array<Entity> getChildEntities(Slot slot) {
        return slotChildEntities.get(slot);
    }
}
