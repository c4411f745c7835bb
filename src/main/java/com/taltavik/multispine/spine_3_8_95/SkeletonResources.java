/*
 * Loads a skeleton's texture atlas and skeleton data from a folder, then scans every animation's
 * event timelines once. Each recognised event becomes a SpineEventData keyed by a made-up
 * timestamp. load builds the file paths, reads the atlas, reads the data as JSON or binary, and
 * then calls parseEvents. parseEvents fills eventDataByTime and soundIdsByCommand, which
 * SpineSkeleton copies at construction and later searches by the float it reads from each fired
 * event. dispose releases the atlas and drops the data reference.
 */
package com.taltavik.multispine.spine_3_8_95;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.taltavik.platform.Bitmap;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Animation;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Event;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonBinary;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonData;
import com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.SkeletonJson;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;

public class SkeletonResources {
    public boolean loaded = false;
    public String path;
    public TextureAtlas atlas;
    public SkeletonData skeletonData;
    /**
     * After parseEvents, key 1 holds the sound-id lists of looping sounds marked stopOnAnimChange
     * and key 2 those marked continuePlaying; both keys are always present.
     */
    public DictionaryKeyValueTyped<Integer, int[][]> soundIdsByCommand;
    /**
     * The keys are the made-up timestamps assigned in parseEvents, counting up from 2000, not real
     * animation times.
     */
    public DictionaryKeyValueTyped<Float, SpineEventData> eventDataByTime;

    /**
     * Leaves every field null, so load must run before parseEvents or any read of the data.
     */
    public SkeletonResources(){

    }

    public SkeletonResources(String path, float scale){
        load(path,scale,false, true);
    }

    /**
     * Reads no files. parseEvents receives the path field, which this constructor has not set.
     */
    public SkeletonResources(TextureAtlas atlas, SkeletonData skeletonData, boolean isParticle){
        this.atlas =  atlas;
        this.skeletonData =  skeletonData;
        parseEvents(path,isParticle);
    }


    public SkeletonResources(String path, float scale, boolean isAtlasForVFX, boolean isParticle){
        load(path,scale,isAtlasForVFX, isParticle);
    }

    public final void load( String path, float scale, boolean isAtlasForVFX, boolean isParticle) {
        // Normalises the folder so that "fx/boom" and "fx/boom/" both lead to
        // "fx/boom/skeleton.atlas".
        if(!path.endsWith("/")){
            path += "/";
        }
        // A zero scale is only logged and loading carries on with it.
        if(scale == 0f){
            Debug.print("Scale is 0 for skeleton :" + path);
        }
        String skeletonPath = path + "skeleton";
        atlas = Bitmap.loadTextuerAtlas(skeletonPath + ".atlas");

        // With isAtlasForVFX the skeleton is read from skeleton.json; otherwise it is read from
        // the binary skeleton.skel.
        if(isAtlasForVFX){
            SkeletonJson json = new SkeletonJson(atlas);
            // The scale goes to the reader before the file is read, so it must be set in this
            // order.
            json.g(scale);
            skeletonData = json.e(AssetsBundleManager.checkAndReturnFileHandle(skeletonPath + ".json"));
        }else {
            SkeletonBinary binary = new SkeletonBinary (atlas);
            binary.j(scale);
            skeletonData = binary.f(AssetsBundleManager.checkAndReturnFileHandle(skeletonPath + ".skel"));

            // Lower-casing makes the match ignore case; for example, "FX/VFX/Boom/skeleton"
            // matches "vfx". The o() call runs only for binary loads whose path contains one of
            // these fragments.
            String skeletonP = skeletonPath.toLowerCase();
            if(skeletonP.contains("vfx") || skeletonP.contains("bullets") || skeletonP.contains("splashscreen") || skeletonP.contains("story") || skeletonP.contains("semibosses/crawlerboss") || skeletonP.contains("zodiacboss") || skeletonP.contains("hud/wave")) {
                skeletonData.o();
            }
        }
        // Both parseEvents and the stored path use skeletonPath, which ends in "/skeleton", not
        // the bare folder.
        parseEvents(skeletonPath,isParticle);
        this.setPath(skeletonPath);
    }

    public final void parseEvents(String path, boolean isParticle) {
        // New maps on each call, so parsing again replaces earlier results rather than merging
        // with them.
        soundIdsByCommand = new DictionaryKeyValueTyped<>();
        eventDataByTime = new DictionaryKeyValueTyped<>();
        int[][] stopSoundIds = new int[0][0];
        int[][] playingSoundIds = new int[0][0];

        // The counter rises only for events that are kept, so each kept event gets a key of its
        // own. For example, the first kept event gets 2000 and the next gets 2001, however many
        // events were skipped in between. The same value is passed to e.e(...).
        float timestamp = 2000f;
        Array<Animation> animations =skeletonData.i();

        for (int i = 0; i < animations.size; i++) {
            Animation animation = animations.get(i);
            Array timelines = animation.d();

            for (int j = 0; j < timelines.size; j++) {
                // Only EventTimeline instances are examined; other timelines are ignored.
                if(timelines.get(j) instanceof Animation.EventTimeline){
                    Animation.EventTimeline timeline = ((Animation.EventTimeline)timelines.get(j));
                    for (int k = 0; k < timeline.d().length; k++) {
                        Event e = timeline.d()[k];
                        // These events are skipped before any branch runs, so they get no entry
                        // and use up no timestamp.
                        if(e.d().contains("trailEffect")){
                            continue;
                        }
                        SpineEventData data;
                        // The branches are tried in order and the first match wins. A 555 event
                        // counts as a sound event only when isParticle is true; otherwise it falls
                        // through to the later tests.
                        if(isParticle && e.b() == 555){
                            // str[2] is read only for looping entries (repeatCount -1), so their
                            // "|"-separated strings need at least three parts.
                            String[] str = GameManagerUtility.splitString(e.d(),"|");
                            data = SpineEventData.parseSoundEvent(str,path,animation);
                            if(data == null){
                                continue;
                            }
                            // Each looping sound adds one row to the stop list (command 1) or the
                            // playing list (command 2). Any other command name gives -1 and adds
                            // no row, but the event is still stored.
                            if(data.repeatCount == -1){
                                int commandId = commandId(str[2].trim());
                                if(commandId == 1){
                                    stopSoundIds = GameManagerUtility.expandArray(stopSoundIds, 1);
                                    stopSoundIds[stopSoundIds.length-1] = data.soundIds;
                                }else if(commandId == 2){
                                    playingSoundIds = GameManagerUtility.expandArray(playingSoundIds, 1);
                                    playingSoundIds[playingSoundIds.length-1] = data.soundIds;
                                }
                            }
                            eventDataByTime.put(timestamp,data);
                            e.e(timestamp);
                        }else if(e.b() == 556){
                            data = SpineEventData.parseStringEvent(e.d().trim());
                            if(data == null){
                                continue;
                            }
                            eventDataByTime.put(timestamp,data);
                            e.e(timestamp);
                        }
                        else if(e.c() == 6000){
                            String emitterName = e.d().trim();
                            Debug.print("parsing: particle start event: "+emitterName+", anim: "+animation+", path: "+path);
                            // The comma-separated emitter names are parsed together with
                            // skeletonData.m().
                            data = SpineEventData.parseParticleStartEvent(GameManagerUtility.parseDelimitedValues(emitterName, ","), path, animation,skeletonData.m());
                            if(data == null){
                                continue;
                            }
                            eventDataByTime.put(timestamp,data);
                            e.e(timestamp);
                        }
                        else if(e.c() == 6001){
                            String emitterName = e.d().trim();
                            data = SpineEventData.parseParticleStopEvent(GameManagerUtility.parseDelimitedValues(emitterName, ","));
                            if(data == null){
                                continue;
                            }
                            eventDataByTime.put(timestamp,data);
                            e.e(timestamp);
                        }
                        else if(e.b() == 620){
                            String str = e.d().trim();
                            // The range text is split on "-" before it is parsed.
                            data = SpineEventData.parseRangeEvent(GameManagerUtility.parseDelimitedValues(str,"-"));
                            if(data == null){
                                continue;
                            }
                            eventDataByTime.put(timestamp,data);
                            e.e(timestamp);
                        }else{
                            // Unrecognised events get no entry and do not advance the timestamp.
                            continue;
                        }
                        timestamp+=1f;
                    }
                }
            }

        }
        // The stop and playing lists are stored even when empty, so a reader of key 1 or key 2
        // never gets a missing entry after a parse.
        soundIdsByCommand.put(1,stopSoundIds);
        soundIdsByCommand.put(2,playingSoundIds);
    }

    /**
     * The match is exact and case-sensitive. Any other text returns -1, which parseEvents does not
     * record.
     */
    public final int commandId(String check) {
        switch (check){
            case "stopOnAnimChange":
                return  1;
            case "continuePlaying":
                return 2;
        }
        return -1;
    }


    public void setPath(String path){
        this.path = path;
    }

    /**
     * Setting atlas to null means a second call skips the atlas dispose.
     */
    public void dispose() {
        if(atlas != null) {
            atlas.dispose();
        }
        atlas = null;
        skeletonData = null;
    }

}
