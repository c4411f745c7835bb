/*
 * Wraps one libGDX sound loaded from an asset path and filters each play request before it reaches
 * the libGDX player. The checks are a per-frame cap, a lock shared by all call sounds, an optional
 * instance budget estimated from the clip length, and global conditions such as frame rate, the
 * SFX setting, the shutter and allowGunSounds. Non-looping plays are written into a static ring of
 * SoundTime slots holding their expected end time. The static update advances a frame counter and
 * on every eighth call scans that ring, firing onComplete, which drops the instance from tracking
 * and notifies the listener. initStatics must run before update or any play, because the ring is
 * created only there.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

public class Sound
{
    /**
     * Checked in _play: when false, sounds flagged isPlayerShootSound are rejected, and only paths
     * containing /call/ get that flag.
     */
    public static boolean allowGunSounds = true;
    com.badlogic.gdx.audio.Sound player;
    SoundEventListener listener;
    public String path;
    public boolean isPlaying = false;

    /**
     * Clip length in milliseconds, -1 when unknown; it sets each non-looping instance's completion
     * time and, when positive, enables the instance budget in play.
     */
    public int durationMilliSec = -1;
   /**
    * Zero or less means no limit, because play only tests it when above zero; the two-argument
    * constructor sets it.
    */
   private long maxInstances = -1;//max simultaneous instances allowed
    /**
     * Estimated number of overlapping instances; play retires one per whole clip length elapsed
     * since lastPlayTime and never lets it go below zero.
     */
    private long currentInstances = 0;
    private long lastPlayTime = 0;
    /**
     * IDs started and not yet completed or stopped; pause, resume and isPlaying(long) read it.
     */
    private DictionaryKeyValue<Long, Boolean> currentlyPlayingInstances;
    /**
     * IDs started during the frame stored in soundPlayFrameNumber; emptied once a later frame
     * plays, so it caps plays per frame.
     */
    private DictionaryKeyValue<Long, Boolean> currentlyPlayingInstances_forRestriction;

    /**
     * Per-instance volume ceilings, applied only by setVolume; instances without an entry use 1.0.
     */
    private DictionaryKeyValue<Long, Float> instanceMaxVolumes;


    private boolean isPlayerShootSound;
    private boolean isCallSound;
    public static int totalSoundsInMemory;

    /**
     * Shared by every call sound: while it is active, play rejects them, and update deactivates it
     * once its own update reports done.
     */
    private static Timer soundMuteTimer;
    private static final float CALL_SOUND_MUTE_TIME = 3.0f;

    /**
     * Global frame counter cycling from 1 to 99, advanced by update and compared with
     * soundPlayFrameNumber to detect a new frame.
     */
    private static int currentFrame = 1;
    private int soundPlayFrameNumber;
    /**
     * Ring of pending completions for non-looping plays; slots are reused by position, not by
     * whether they are free.
     */
    private static SoundTime[] soundTimeList;
    private static SoundTime[] fadeInList;

    private static SoundTime[] fadeOutList;
    private static int soundTimeListIndex;
    private boolean isPaused;


    /**
     * Calling this again replaces every slot, so pending completions are dropped without firing.
     */
    public static void initStatics(){
        soundTimeListIndex = 0;
        soundTimeList = new SoundTime[100];
        for(int i =0;i<soundTimeList.length;i++){
            soundTimeList[i] = new SoundTime();
        }
        totalSoundsInMemory = 0;
    }
    public static void update(){
        if (++currentFrame > 99)
            currentFrame = 1;

        // The counter runs 1 to 8, so the completion scan runs on every eighth call, and detection
        // can trail an end time by up to eight calls.
        if(++soundCompletionFrame>7) {
            soundCompletionFrame = 0;
            checkForSoundCompletion();
        }
        if(soundMuteTimer!=null) {
            if (soundMuteTimer.update())
                soundMuteTimer.deactivate();
        }
    }

    private static int soundCompletionFrame;

    private static Thread soundCompletionCheckThread;
    /**
     * Paused sounds are skipped but keep their original endTime, so after resume they complete at
     * the next scan if that time has passed. If a listener throws, the error is printed and the
     * slot is not reset, so it is tried again on the next scan.
     */
    public static void checkForSoundCompletion(){
        for(int i = 0; i< soundTimeList.length; i++){
            long currentTime = PlatformService.currentTimeMillis();
            if(soundTimeList[i].sound!=null) {
                if (!soundTimeList[i].sound.isPaused && soundTimeList[i].isCompleted(currentTime)) {
                    try {
                        soundTimeList[i].callOnComplete();
                        soundTimeList[i].reset();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Overwrites the next slot whether or not it is still pending, so beyond 100 pending plays the
     * oldest entry is lost and its onComplete never fires. Example: durationMilliSec -1 gives
     * endTime = now - 1, so the entry completes at the very next scan.
     */
    public static void addInSoundTimeList(long instanceID,Sound sound,String msg){
        if(msg == null){
            msg = "";
        }
        if(soundTimeListIndex>=soundTimeList.length){
            soundTimeListIndex = 0;
        }
        soundTimeList[soundTimeListIndex].sound = sound;
        soundTimeList[soundTimeListIndex].endTime = PlatformService.currentTimeMillis()+sound.durationMilliSec;
        soundTimeList[soundTimeListIndex].msg = msg;
        soundTimeList[soundTimeListIndex].instanceID = instanceID;
        soundTimeListIndex++;
        if(soundTimeListIndex>=soundTimeList.length){
            soundTimeListIndex = 0;
        }
    }

    /**
     * Only entries with a non-empty debug message are listed, so plays made without one never
     * appear.
     */
    public static void printCurrentSounds(){
        for(int i = 0; i< soundTimeList.length; i++){
            if(!soundTimeList[i].msg.equals("")) {
                Debug.print(soundTimeList[i].msg + soundTimeList[i].sound.path, (short) 32);
            }
        }
    }


    /**
     * One ring slot; reset returns it to the empty state, where sound is null and the scan passes
     * over it.
     */
    private static class SoundTime{
        public Sound sound;
        public long endTime = -1;
        public String  msg = "";
        public long instanceID;
        public boolean isCompleted(long currentTime){
            if(currentTime>endTime){
                return true;
            }
            return false;
        }
        public void reset(){
            instanceID = -1;
            endTime = -1;
            sound = null;
            msg ="";
        }
        public void callOnComplete(){
            if(sound!=null) {
                sound.onComplete(instanceID);
            }
        }

        @Override
        public String toString() {
            return " Sound = "+sound +" endTime "+ endTime;
        }
    }

    /**
     * A leading slash is stripped before storing and loading. Paths containing /call/ become both
     * call sounds and player shoot sounds, so they obey the shared mute timer and allowGunSounds.
     * Only the first instance creates the static timer.
     */
    public Sound(String path){
        if(path.startsWith("/")){
            path = path.substring(1);
        }
            this.path = path;
            load(path);
            currentlyPlayingInstances = new DictionaryKeyValue<Long, Boolean>(5);
            currentlyPlayingInstances_forRestriction = new DictionaryKeyValue<Long, Boolean>();
            instanceMaxVolumes = new DictionaryKeyValue<Long, Float>();
            if (path.contains("/call/")) {
                isPlayerShootSound = true;
                isCallSound = true;
            }
            if (soundMuteTimer == null)
                soundMuteTimer = new Timer(CALL_SOUND_MUTE_TIME);
    }
    public Sound(String path, int  maxInstances)
    {
    	this(path);
    	this.maxInstances = maxInstances;
    }

    /**
     * Appends .ogg when the path has no dot. A missing file leaves player null, yet the method
     * still returns true, so success shows only through player. A failed duration query leaves
     * durationMilliSec at -1, which turns off the instance budget and makes non-looping plays
     * complete at the next scan.
     */
    public boolean load(String path){
        if(!path.contains(".")){
            path = path + ".ogg";
        }
        FileHandle soundFileHandle = AssetsBundleManager.checkAndReturnFileHandle(path);
        if(soundFileHandle!=null && soundFileHandle.exists()) {
            player = Gdx.audio.newSound(soundFileHandle);
            try {
                long duration = PlatformService.currentTimeMillis();
                durationMilliSec = GameGDX.instance.platformUtilities.getAudioLength(this.path);
                timeTakenForCalDuration += (PlatformService.currentTimeMillis() - duration);
            } catch (Exception e) {
                durationMilliSec = -1;
                if(!Game.autoNextLevel) {
                    e.printStackTrace();
                }
            }
            totalSoundsInMemory++;
        }
        return true;
    }
    public static long timeTakenForCalDuration = 0;
    /**
     * When the file is found, durationMilliSec is queried again, replacing any value given by
     * setDuration or setEventListener.
     */
    public void reload()
    {
    	unload();
    	load(this.path);
    }
    /**
     * The count drops whenever player was set, even if stop or dispose threw, and player always
     * ends up null, so later plays return -1 from _play.
     */
    public boolean unload(){
        try{
            if (player != null)
            {
                player.stop();
                player.dispose();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        if (player != null)
            totalSoundsInMemory--;
        player = null;
        return true;
    }

    public static int maxSoundSupported(String key){
        return 99;
    }

    public void setMaxVolume(long id,float maxVolume){
        instanceMaxVolumes.put(id,maxVolume);
    }
    /**
     * Gain = volume × instance ceiling (1.0 if none) × master volume × SFX multiplier; for example
     * 0.5 with a ceiling of 0.8 and both multipliers at 1 gives 0.4.
     */
    public void setVolume(long id,float volume){

        Float maxVolumeF =  instanceMaxVolumes.get(id);
        float maxVolume = maxVolumeF == null?1.0f:maxVolumeF.floatValue();

        if(player!=null)
            player.setVolume(id ,volume*maxVolume*Game.MASTER_VOLUME* PlayerProfile.getSfxVolumeMultiplier());
    }

    public long play() {
        return play(false);
    }

    public long play(boolean looping) {
        return play(1f, 0f, 0f, looping,null);
    }

    public long play(float volume, boolean looping) {
        return play(volume, 0f, 0f, looping,null);
    }


    public long play(float volume, boolean looping,String msg) {
        return play(volume, 0f, 0f, looping,msg);
    }

    /**
     * Checks run in order: per-frame cap, call-sound lock, then the instance budget when the
     * duration is known. The call timer is activated before _play, so a play that _play then
     * rejects still blocks call sounds for the timer's span.
     */
    public long play(float volume, float pitch, float pan, boolean looping, String debugMsg)
    {
        // A new frame empties the per-frame set; within one frame at most two instances start
        // here, and a third attempt returns -1.
        if (soundPlayFrameNumber != currentFrame) {
            currentlyPlayingInstances_forRestriction.clear();
        }
        if (currentlyPlayingInstances_forRestriction.size() > 1) {
            return -1;
        }
        if (isCallSound) {
            if (soundMuteTimer.isActive())
                return -1;
            else
                soundMuteTimer.activate();
        }
        // Master and SFX multipliers are folded in here; setMaxVolume ceilings take effect only
        // when setVolume is called.
        volume *= Game.MASTER_VOLUME* PlayerProfile.getSfxVolumeMultiplier();
        // An unknown duration skips the budget, which also avoids dividing by zero below.
        if(this.durationMilliSec<=0)
        {
            long id = _play(volume, pitch, pan, looping, debugMsg);
            if(id!=-1)
            {
                currentlyPlayingInstances.put(id, true);
                currentlyPlayingInstances_forRestriction.put(id, true);
                soundPlayFrameNumber = currentFrame;
            }
            return id;
        }

        // Each whole clip length since the last accepted play retires one estimated instance.
        // Example: a 500 ms clip with currentInstances 3, last played 1200 ms ago, gives 1200/500
        // = 2, leaving 1.
        long elapsedSoundDuration = (PlatformService.currentTimeMillis() -lastPlayTime)/durationMilliSec;
        currentInstances -=elapsedSoundDuration;

        if(currentInstances<0)
        	currentInstances = 0;

        //restrict max instances
        if(maxInstances>0 && currentInstances>=maxInstances)
        {
            Debug.print("Cant play "+path+" as max exceding max instances "+maxInstances+" current "+currentInstances,(short)32);
            return -1;
        }
        // Counted before _play, so a play that _play rejects still uses budget and moves
        // lastPlayTime.
        currentInstances++;
        lastPlayTime = PlatformService.currentTimeMillis();
        long id = _play(volume, pitch, pan, looping, debugMsg);
        if(id!=-1) {
            currentlyPlayingInstances.put(id, true);
            currentlyPlayingInstances_forRestriction.put(id, true);
            soundPlayFrameNumber = currentFrame;
        }
        return id;
    }
    /**
     * Stops every instance and clears tracking, but ring entries remain and still fire onComplete
     * once their time passes.
     */
    public void stop()
    {
        if(player==null)
            return;
        isPlaying = false;
        currentlyPlayingInstances.clear();
        currentlyPlayingInstances_forRestriction.clear();
        player.stop();
    }

    /**
     * Rejects when the frame rate is below 25, gun sounds are off for this sound, SFX are disabled
     * or the shutter is shown. Only non-looping plays enter the completion ring, so looping
     * instances never reach onComplete or the listener and stay tracked until stopped.
     */
    private long _play(float volume, float pitch, float pan, boolean looping, String debugMsg) {

        if(Gdx.graphics.getFramesPerSecond()<25){
            return -1;
        }
        if(!allowGunSounds && isPlayerShootSound) {
            return -1;
        }
        if(!PlayerProfile.isSFXEnabled())
            return -1;

        if(GameManager.shutterShown) {
            return -1;
        }
        long id;
        // The pitch argument is an offset from normal speed: 0 gives 1.0, and anything below 0.5
        // is clamped, so -0.7 plays at 0.5.
        if (looping) {if(player!=null) {id = player.loop(volume, Math.max(0.5f, pitch + 1f), pan);
		}
		else
		{
			id = -1;
		}
    	} else {
                if(player!=null) {
                    id = player.play(volume, Math.max(0.5f, pitch + 1f), pan);
                } else {
                    id = -1;
                }
            if (id != -1) {
                addInSoundTimeList(id, this, debugMsg);
            }
        }

        if (id != -1) {
            DebugScreenDisplay.addSoundStat(id + " "+this.path, looping?"looping":"once");
            isPlaying = true;
        }
        return id;

    }

    /**
     * An id of -1, which a rejected play returns, stops every instance of this sound. isPlaying is
     * cleared even while other instances keep running.
     */
    public void stop(long id)
    {
        isPlaying = false;
        if(id ==-1){
            stop();
            return;
        }

        DebugScreenDisplay.clearSoundStat(id+" "+this.path);
        currentlyPlayingInstances.remove(id);
        currentlyPlayingInstances_forRestriction.remove(id);
        if(player!=null)
            player.stop(id);
    }
    public boolean isPlaying(){
        if(durationMilliSec==-1){
            Debug.print("Sound->isPlaying: Sound duration is not set!!! "+path,(short)2);
        }
        return this.isPlaying;
    }

    /**
     * True only for IDs started here and not yet completed or stopped; the duration warning is
     * just a log.
     */
    public boolean isPlaying(long id){
        if(durationMilliSec==-1){
            Debug.print("Sound->isPlaying: Sound duration is not set!!! "+path,(short)2);
        }
        Boolean val = currentlyPlayingInstances.get(id);
        return val==null?false:val.booleanValue();
    }
    /**
     * The duration is set here too because completion times depend on it; zero or less makes each
     * non-looping play complete at the next scan and turns off the budget.
     */
    public void setEventListener(SoundEventListener listener,int durationMilliSec){

        this.listener = listener;
        this.durationMilliSec  = durationMilliSec;
    }
    /**
     * Called from the static scan; clears the shared isPlaying flag even if other instances still
     * run, and notifies the listener before the ID is dropped.
     */
    private void onComplete(long instanceId){
        isPlaying = false;
        if(listener!=null)
            listener.onSoundComplete(instanceId);
        currentlyPlayingInstances.remove(instanceId);
        currentlyPlayingInstances_forRestriction.remove(instanceId);
        DebugScreenDisplay.clearSoundStat(instanceId+" "+this.path);
    }
    public int getDuration(){
        return durationMilliSec;
    }

    public void setDuration(int duration){
        this.durationMilliSec = duration;
    }

    /**
     * Besides pausing each tracked instance, isPaused holds back completion callbacks for this
     * sound until resume.
     */
    public void pause(){
        for(Iterator i = currentlyPlayingInstances.getIterator();i.moveNext();){
            if((Boolean) ((DictionaryKeyValue) currentlyPlayingInstances).get(i.currentElement())){
               if(player!=null) player.pause(((Long)i.currentElement()));
            }
        }
        isPaused = true;
    }

    public void resume(){
        for(Iterator i = currentlyPlayingInstances.getIterator();i.moveNext();){
            if((Boolean) ((DictionaryKeyValue) currentlyPlayingInstances).get(i.currentElement())){
                if(player!=null) player.resume(((Long)i.currentElement()));
            }
        }
        isPaused = false;
    }
}
