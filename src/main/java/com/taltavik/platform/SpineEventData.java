/*
 * Turns the text fields of Spine animation events into SpineEventData records for playing or
 * stopping sounds, spawning or stopping visual effects, or starting slow motion. Each static
 * factory gets fields that are already split and creates one record. It sets the record's Command
 * and Type and only the fields that command uses, leaving the rest at Java defaults. The sound
 * factories derive hash IDs from normalized .ogg paths, and the play factory also registers each
 * path with SoundManager. The VFX start factory picks a VFXData kind from keywords in the type
 * field and rejects timelineFX effects that fail to load.
 */
package com.taltavik.platform;

import com.esotericsoftware.spine.Animation;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.VFXData;

public class SpineEventData {
    public Command command;
    public Type type;
    /**
     * Hashes from PlatformService.getHashCode of each rebuilt .ogg path; play and stop events
     * build paths the same way, so equal names give equal IDs.
     */
    public int[] soundPathHashIDs;
    public float volume;
    public int loopCount;
    public String animName;
    public String boneName;
    /**
     * Signed offset parsed from data[3]; it is 1 when the field is absent or when drawOrderSlot
     * names an explicit slot.
     */
    public int drawOrder;
    public VFXData vfxData;
    public String drawOrderSlot;
    public int rotation;
    public boolean flipRot;
    /**
     * Hash of data[6] in VFX start events, or -1 when that field is absent.
     */
    public int jsonData;
    public boolean useBoneRot;
    /**
     * True whenever data[5] is present, whether it names a bone mode or gives a fixed angle.
     */
    public boolean overrideRotation;
    public float playerDeltaTime;
    public float restOfWorldDeltaTime;

    public float lerpTimeInSec;


    /**
     * Read from data[5] of play-sound events; 1 by default.
     */
    public float probability;
    public boolean randomOnce;
    public enum Command{
        PLAY_SOUND,STOP_SOUND,SPAWN_VFX,STOP_VFX,START_SLOW_MOTION
    }
    public enum Type{
        SOUND,VFX,SLOW_MOTION
    }

    /**
     * Returns null for an empty first field or any parse failure, though sounds already registered
     * with SoundManager stay registered. data[1] is the loop count, data[3] the volume, data[4]
     * the word randomOnce and data[5] the probability.
     */
    public static SpineEventData getSoundPlayEvent(String[] data, String skinName,Animation animation)
    {
        boolean randomOnce = false;
        int loopCount = 1;
        float volume = 1;
        float probablity = 1;
        SpineEventData eventData = null;
        try {
            String events = data[0].trim();
            if(events.equals("")){
                return null;
            }
            String[] soundPathAraray;
            // Spaces become underscores and backslashes become slashes; the last slash ends the
            // directory and the first dot ends the name list. Example: audio/enemy/shot.ogg gives
            // startIndex 11, lastIndex 16, name shot and path audio/enemy/.
            events = events.replace(" ", "_").replace('\\', '/');
            int startIndex = events.lastIndexOf("/");
            int lastIndex = events.indexOf(".");
            String soundNames = null;
            try {
                soundNames = events.substring(startIndex + 1, lastIndex);
            }catch (Exception e){
                if(!Game.autoNextLevel){
                    e.printStackTrace();
                }
            }
            soundPathAraray = Utility.splitByDashOrComma_returnStr(soundNames);

            int[] soundPathHashIDs = new int[soundPathAraray.length];
            String path = events.substring(0, startIndex + 1);

            for(int i = 0;i<soundPathAraray.length;i++){
                // Every name is rebuilt with .ogg, whatever extension the event text used.
                String fullPath = path+soundPathAraray[i]+".ogg";
                int soundHashCode =  PlatformService.getHashCode(fullPath);
                Debug.print("Loading Sound : "+fullPath+" from "+skinName+", anim: "+animation);
                if(fullPath.equals("audio/semiBoss/aerialAI/fly.ogg")){
                    String asd = "asdas";
                    Debug.print(asd);
                }
                // Registered with SoundManager under the same hash that is stored in the event.
                SoundManager.add(soundHashCode,fullPath);
                soundPathHashIDs[i] = soundHashCode;
            }
            /*given loop number*/
            if(data.length>1){
                loopCount = Integer.parseInt(data[1].trim());
            }
            if(data.length>3){
                volume = Float.parseFloat(data[3]);
            }
            if(data.length>4){
                randomOnce = data[4].equals("randomOnce")?true:false;
            }
            if(data.length>5){
                probablity = Float.parseFloat(data[5]);
            }
            eventData = new SpineEventData();
            eventData.type = Type.SOUND;
            eventData.command = Command.PLAY_SOUND;
            eventData.randomOnce =randomOnce;
            eventData.probability = probablity;
            eventData.volume = volume;
            eventData.loopCount =loopCount;
            eventData.soundPathHashIDs = soundPathHashIDs;
        }catch (Exception e){
            e.printStackTrace();
        }
        return eventData;
    }
    /**
     * Parsing happens outside the try, so text with no dot throws to the caller. Hashes are built
     * exactly as in getSoundPlayEvent, but nothing is registered with SoundManager.
     */
    public static SpineEventData getSoundStopEvent(String event ){
        event = event.replace(" ", "_").replace('\\', '/');
        int startIndex = event.lastIndexOf("/");
        int lastIndex = event.indexOf(".");
        String slashRemove = event.substring(startIndex+1,lastIndex);
        String path= event.substring(0,startIndex+1);
        String[] soundPathAraray = Utility.splitByDashOrComma_returnStr(slashRemove);
        int[] soundPathHashIDs = new int[soundPathAraray.length];
        SpineEventData eventData = null;
        try {
            eventData = new SpineEventData();
            eventData.type = Type.SOUND;
            eventData.command = Command.STOP_SOUND;
            for(int i = 0;i<soundPathAraray.length;i++){
                int soundHashCode = PlatformService.getHashCode(path+soundPathAraray[i]+".ogg");
                soundPathHashIDs[i] = soundHashCode;
            }
            eventData.soundPathHashIDs = soundPathHashIDs;
        }catch (Exception e){
            e.printStackTrace();
        }
        return eventData;
    }
    //name#effect	effectPath+animName 	parent_bone_name 	draw_order_slot	loop_count boneRotation/custom_rotation

    public static SpineEventData getVFXStartEvent(String[] data,String skinName,Animation animation,String animName){
        SpineEventData eventData = null;
        try {
            eventData = new SpineEventData();
            eventData.type = Type.VFX;
            eventData.command = Command.SPAWN_VFX;
            String vfxType = data[0];
            String vfxPath = data[1];
            String boneName = data[2];
            String drawOrderSlot = null;
            int drawOrder = 1;
            if(data.length>3){
                String drawOrderStr = data[3];
                // drawOrderSlot+ is 14 characters long, so the remainder is the slot name;
                // drawOrderSlot+weapon gives weapon.
                if(drawOrderStr.contains("drawOrderSlot+")){
                    drawOrder = 1;
                    drawOrderSlot = drawOrderStr.substring(14);
                }else {
                    // Drops the 9-character prefix drawOrder, leaving a signed number: drawOrder+3
                    // gives 3 and drawOrder-2 gives -2. Any first character other than + counts as
                    // negative and is removed before parsing.
                    drawOrderStr = drawOrderStr.substring(9);
                    if (drawOrderStr.equals("+1")) {
                        drawOrder = 1;
                    } else if (drawOrderStr.equals("-1")) {
                        drawOrder = -1;
                    } else {
                        int sign = 1;
                        if (drawOrderStr.charAt(0) != '+') {
                            sign = -1;
                        }
                        drawOrderStr = drawOrderStr.substring(1, drawOrderStr.length());
                        drawOrder = sign * Integer.parseInt(drawOrderStr);
                    }
                }
            }
            int loopCount = 1;
            if(data.length>4){
                loopCount = Integer.parseInt(data[4]);
            }
            int rotation = 0;
            boolean useBoneRot = false;
            boolean flipRot = false;
            boolean overrideRotation = false;
            // Any data[5] sets overrideRotation. boneRotation sets useBoneRot, boneRotationFlip
            // also sets flipRot, and anything else is parsed as a fixed integer angle.
            if(data.length>5){
                overrideRotation = true;
                   if(data[5].equals("boneRotation")){
                   useBoneRot = true;
               }else  if(data[5].equals("boneRotationFlip")){
                   useBoneRot = true;
                   flipRot = true;
               }
                else{
                    rotation = Integer.parseInt(data[5]);
                }
            }
            int jsonDataHastCode = -1;
            if(data.length>6){
                 jsonDataHastCode = PlatformService.getHashCode(data[6]);
            }


            VFXData dataVFX;
            // Keywords are tested with contains in this order, and the first match wins; an
            // unmatched type is treated as a Spine effect.
            if (vfxType.contains("timelineFX")){
                if(effectMissing(data,skinName,animation,animName)){
                    return null;
                }
                dataVFX = VFXData.getVFX(vfxPath, VFXData.KIND_TIMELINE_FX);
            }
            else if (vfxType.contains("trailSprite")) {
                dataVFX = VFXData.getVFX(vfxPath, VFXData.KIND_TRAIL);
            }
            else if (vfxType.contains("additiveSpine")) {
                dataVFX = VFXData.getVFX(vfxPath, VFXData.KIND_ADDITIVE_SPINE);
            }
            else if (vfxType.contains("sprite")){
                // Frames load from the raw path, then Utility.correctFormat normalizes it, and
                // that normalized form is used for the VFXData and stored as animName.
                SpriteVFX.loadSpriteFrame(vfxPath);
                vfxPath = Utility.correctFormat(vfxPath);
                dataVFX = VFXData.getVFX(vfxPath, VFXData.KIND_SPRITE);
            }
            else{
                dataVFX = VFXData.getVFX(vfxPath, VFXData.KIND_SPINE);
            }

            eventData.boneName = boneName;
            eventData.loopCount = loopCount;
            eventData.drawOrder = drawOrder;
            eventData.drawOrderSlot = drawOrderSlot;
            eventData.vfxData = dataVFX;
            eventData.animName = vfxPath;
            eventData.rotation = rotation;
            eventData.useBoneRot = useBoneRot;
            eventData.flipRot = flipRot;
            eventData.overrideRotation = overrideRotation;
            eventData.jsonData  = jsonDataHastCode;
            return eventData;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only timelineFX types are checked. data[1] must be type/name and maps to
     * Images/GameObjects/particleEffects/type/name/, so smoke/puff gives
     * .../particleEffects/smoke/puff/. A RuntimeException from loading counts as missing and is
     * logged with the skin name, or the animation name when the skin is null. A path without a
     * slash throws out of here, and getVFXStartEvent turns that into null.
     */
    private static boolean effectMissing(String[] data,String skinName,Animation animation,String animName) {
        if(data[0].contains("timelineFX")) {
            String vfxPath = data[1];
            String[] effectPathAraray = vfxPath.split("/");
            String type = effectPathAraray[0];
            String name = effectPathAraray[1];
            String path = "Images/GameObjects/particleEffects/" + type + "/" + name + "/";
            try {
                ParticleEffectManager.getInstance().loadEffect(path);
            } catch (RuntimeException e) {
                try{
                    Debug.print("Effect Missing: " + type + "/" + name + " From  " + (skinName==null?animName:skinName) + ", anim: "+animation,(short)4);
                }catch (Exception e2){}
                return true;
            }
        }
        return false;
    }

    /**
     * data[0] is not read. On failure the partly filled event is returned rather than null.
     */
    public static SpineEventData getVFXStopEvent(String[] data){
        SpineEventData eventData = null;
        try {
            eventData = new SpineEventData();
            eventData.command = Command.STOP_VFX;
            eventData.type = Type.VFX;
            eventData.animName = data[1];
            eventData.boneName = data[2];
        }catch (Exception e){
            e.printStackTrace();
        }
        return eventData;
    }

    /**
     * data[0] and data[1] are the delta-time values for the player and for everything else;
     * data[2] is the lerp time, 0.2 by default. A parse failure returns the event with the
     * remaining fields at 0: a bad data[1] leaves restOfWorldDeltaTime and lerpTimeInSec at 0.
     */
    public static SpineEventData getSlowMotionStartEvent(String[] data) {
        SpineEventData eventData = null;

        try{
            eventData = new SpineEventData();
            eventData.command = Command.START_SLOW_MOTION;
            eventData.type = Type.SLOW_MOTION;
            eventData.playerDeltaTime = Float.parseFloat(data[0]);
            eventData.restOfWorldDeltaTime = Float.parseFloat(data[1]);
            eventData.lerpTimeInSec = data.length>2?Float.parseFloat(data[2]):0.2f;
        }catch (Exception e){
            e.printStackTrace();
        }
        return eventData;
    }
}
