/*
 * A static sound registry: the load methods register groups of game sound ids through add. add
 * normalises each file path, hashes it and loads the file once per hash, so ids that point at the
 * same file share one Sound. Every lookup goes from id to path hash to Sound. All play methods
 * return early when the tables are missing or SFX is off in the player profile, and most also when
 * the current screen's ID is 400. Some hand playback to GameGDX.postSoundRunnable and return
 * nothing, while others play at once and return a play id or -1.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.GdxRuntimeException;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;

public class SoundManager {
    /**
     * Loaded sounds keyed by the hash of their normalised file path, so each file is loaded once.
     */
    private static DictionaryKeyValue<Integer, Sound> sounds;
    /**
     * Maps each game sound id to a path hash; several ids may point at the same sound.
     */
    private static DictionaryKeyValue<Integer, Integer> soundIdsVsSoundPathHashCode;

    /**
     * Replaces both tables, dropping references to loaded sounds without unloading them.
     */
    public static void _initStatic() {
        sounds = new DictionaryKeyValue<>();
        soundIdsVsSoundPathHashCode = new DictionaryKeyValue<>();
    }

    /**
     * Sets up the tables only if _initStatic has not run, so loaded sounds are kept.
     */
    public static void initialize() {
        if (sounds == null)
            _initStatic();
    }

    public static void playSoundOnEvent(int soundPath, float volume, boolean loop, String eventName, SoundCallBack callBack) {
        // eventName is ignored; the call goes through playWithReturn, so playback is posted and
        // volume 0 skips it even when looping.
        playWithReturn(soundPath, volume, loop, callBack);
    }

    public static void loadPowerUpSounds() {
        add(222, "audio/player/powerUp/powerUp.ogg");
    }

    public static void loadLaserNodeSounds() {

    }

    public static void loadLevelClearSound() {
        add(367, "audio/gui/incrementing.ogg");
        add(Constants.SOUND.Victory, "audio/victory.ogg");
    }

    public static void loadLevelClearAppreiciation() {

    }

    public static void loadGuiSounds() {
        add(152, "audio/gui/insufficient.ogg");
        add(153, "audio/gui/itemBought.ogg");
        add(156, "audio/gui/buttonBackward.ogg");
        add(157, "audio/gui/buttonForward.ogg");
        add(380, "audio/gui/popUp.ogg");
        add(927, "audio/surrounding/locked.ogg");
        add(927, "audio/surrounding/locked.ogg");

    }

    public static void loadPlayerSounds() {

    }

    public static void loadPlayerGunSounds() {
        add(229, "audio/surrounding/bulletHit.ogg");
    }

    public static void loadGeneralSounds() {
        add(2291, "audio/surrounding/dishReady.ogg");
        add(223, "audio/surrounding/coffeeMaking.ogg");
        add(225, "audio/surrounding/click.ogg");
        add(226, "audio/surrounding/foodPickUp.ogg");
        add(111, "audio/surrounding/coinCollected.ogg");
        add(227, "audio/surrounding/dishPlaced1.ogg");
        add(228, "audio/surrounding/dishPlaced2.ogg");
        add(229, "audio/surrounding/dishPlaced3.ogg");
        add(230, "audio/surrounding/orderComplete.ogg");
        add(231, "audio/surrounding/orderComplete1.ogg");
        add(232, "audio/surrounding/orderComplete2.ogg");
        add(926, "audio/gui/orderPanel.ogg");
        add(Constants.SOUND.BALL_DIE_LEVEL_CLEAR, "audio/gui/comboSound.ogg", -1);
        add(925, "audio/surrounding/firework.ogg", 1);


    }

    public static void loadVfxSounds() {
        add(VFX.SMALL_BLAST, "audio/explosion/smallExplosion.ogg");
    }

    public static void loadGameOverScreenSounds() {
        add(151, "audio/gui/gameover.ogg");
    }

    public static Sound add(int soundId, String path) {
        // Uses -1 as the loops argument.
        return add(soundId, path, -1);
    }

    public static Sound add(int soundId, String path, int loops) {
        // Tables are created on demand, so sounds can be added before initialize runs.
        if (sounds == null) {
            sounds = new DictionaryKeyValue<>();
        }

        if (soundIdsVsSoundPathHashCode == null) {
            soundIdsVsSoundPathHashCode = new DictionaryKeyValue<>();
        }

        // Normalises the path, so "\audio\x" becomes "audio/x" and then "audio/x.ogg". Only one
        // leading and one trailing slash are stripped, and ".ogg" is added only if it appears
        // nowhere in the path.
        String p = path.replace('\\', '/');
        if (p.startsWith("/"))
            p = p.substring(1);
        if (p.endsWith("/"))
            p = p.substring(0, p.length() - 1);
        if(!p.contains(".ogg"))
            p += ".ogg";
        int _id = PlatformService.getHashCode(p);
        // The id is mapped before loading, so it stays mapped even if loading fails and this
        // method returns null.
        soundIdsVsSoundPathHashCode.put(soundId, _id);
        // A path that is already loaded returns the cached sound, and this call's loops value is
        // not applied to it.
        if (sounds.containsKey(_id)) {
            return sounds.get(_id);
        }
        Sound sound = null;

        try {
            sound = new Sound(p, loops);
            sounds.put(_id, sound);
        } catch (GdxRuntimeException e) {
            // Failures are printed unless Game.autoNextLevel is set; either way the id maps to a
            // hash that has no sound.
            if (!Game.autoNextLevel)
                e.printStackTrace();
        } catch (Exception e) {
            if (!Game.autoNextLevel)
                e.printStackTrace();
        }

        return sound;
    }

    public static Sound getSoundFromItsID(int id) {
        // Two-step lookup: id to path hash, then hash to sound.
        return sounds.get(soundIdsVsSoundPathHashCode.get(id));
    }

    public static int getSoundPathHashFromItsID(int id) {
        return soundIdsVsSoundPathHashCode.get(id);
    }

    public static void remove(int soundId) {
        if (sounds == null)
            return;
        // Removes by path hash, so every id sharing the path loses its sound, while the id
        // mappings remain.
        Sound sound = sounds.remove(getSoundPathHashFromItsID(soundId));
        if (sound != null) {
            sound.unload();
        }
    }

    public static long play(int soundId, float volume, boolean loops) {
        return play(soundId, volume, loops, null);
    }

    public static void play(final int soundId, final boolean loops) {
        // Skipped while the current screen's ID is 400, before the tables exist, or when the
        // profile has SFX off.
        boolean isLoadingScreenShown = ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.ID == 400;
        if (sounds == null || isLoadingScreenShown) return;
        if (!PlayerProfile.isSFXEnabled()) return;

        final Sound sound = getSoundFromItsID(soundId);
        if (sound != null) {
            // Playback is handed to GameGDX.postSoundRunnable, so this method returns no play id;
            // the captured values are final for use inside the anonymous class.
            GameGDX.postSoundRunnable(new Runnable() {
                @Override
                public void run() {
                    sound.play(loops);
                }
            });
        }
    }

    public static void playNonBlocking(final int soundId, final boolean loops) {
        // Defaults: volume 1, pitch 0, pan 0.
        playNonBlocking(soundId, loops, 1, 0, 0);
    }

    public static void playNonBlocking(final int soundId, final boolean loops, final float volume, final float pitch, final float pan) {
        boolean isLoadingScreenShown = ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.ID == 400;
        if (sounds == null || isLoadingScreenShown) return;
        if (!PlayerProfile.isSFXEnabled()) return;

        final Sound sound = getSoundFromItsID(soundId);
        if (sound != null) {
            GameGDX.postSoundRunnable(new Runnable() {
                @Override
                public void run() {
                    sound.play(volume, pitch, pan, loops, null);
                }
            });
        }
    }

    public static void playWithReturn(final int soundId, final float volume, final boolean loops, SoundCallBack callBack) {
        // Zero volume returns before any other check, even for a looping sound.
        if (volume == 0) return;

        boolean isLoadingScreenShown = ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.ID == 400;
        if (sounds == null || isLoadingScreenShown) return;
        if (!PlayerProfile.isSFXEnabled()) return;

        final Sound sound = getSoundFromItsID(soundId);
        if (sound != null) {
            GameGDX.postSoundRunnable(new Runnable() {
                @Override
                public void run() {
                    // The callback runs inside the posted runnable, with the play id from the
                    // actual play call.
                    long playId = sound.play(volume, loops);
                    if (callBack != null) callBack.onSoundPlayed(soundId, playId);
                }
            });
        }
    }

    public static long play(int soundId, float volume, boolean loops, String postFixWName) {
        boolean isLoadingScreenShown = ViewGameplay.currentScreen != null && ViewGameplay.currentScreen.ID == 400;
        // Unlike the posted variants, this plays immediately and returns the play id, or -1 when
        // skipped or when the id has no sound.
        if (sounds == null || isLoadingScreenShown) return -1;
        if (!PlayerProfile.isSFXEnabled()) return -1;

        Sound sound = getSoundFromItsID(soundId);
        if (sound != null) {
            return sound.play(volume, loops, postFixWName);
        }
        return -1;
    }

    public static long play(int soundId, float volume, float pitch, float pan, boolean loops) {
        // This variant has no screen-ID check, only the table and SFX checks.
        if (sounds == null) return -1;
        if (!PlayerProfile.isSFXEnabled()) return -1;

        Sound sound = getSoundFromItsID(soundId);
        if (sound != null) {
            return sound.play(volume, pitch, pan, loops, null);
        }

        return -1;
    }

    public static void onSoundCompleted(int soundPathHash) {
    }

    public static Sound get(int soundId) {
        return getSoundFromItsID(soundId);
    }

    public static void stop(int soundId) {
        if (sounds == null) return;
        Sound sound = getSoundFromItsID(soundId);
        if (sound != null) sound.stop();
    }

    public static void stop(int soundId, long playId) {
        if (sounds == null) return;
        Sound sound = getSoundFromItsID(soundId);
        if (sound != null) {
            sound.stop(playId);
        }
    }

    public static void stopAll() {
        if (sounds == null) return;
        // Stops every loaded sound, whatever id it was registered under.
        Object[] ss = sounds.getAllValues();
        for (int i = 0; i < ss.length; i++) {
            ((Sound) ss[i]).stop();
        }
    }

    public static void stopAllExcept(int soundId) {
        if (sounds == null) return;
        Object[] ss = sounds.getAllValues();
        for (int i = 0; i < ss.length; i++) {
            // Skips the sound object mapped to soundId, which also spares every other id that
            // shares its path.
            if (get(soundId) != null && get(soundId).equals(ss[i])) continue;
            ((Sound) ss[i]).stop();
        }
    }

    public static void removeAll() {
        if (sounds == null) return;
        Object[] ss = sounds.getAllValues();
        for (int i = 0; i < ss.length; i++) {
            ((Sound) ss[i]).unload();
        }
        // Both tables stay non-null but empty, so play calls pass the null check and find nothing.
        sounds.clear();
        soundIdsVsSoundPathHashCode.clear();
    }

    public static boolean isPlaying(int soundId, long playId) {
        if (sounds == null) return false;
        Sound sound = getSoundFromItsID(soundId);
        if (sound != null) {
            return sound.isPlaying(playId);
        }
        return false;
    }

    public static long playSoundOnEvent(int soundPath, float volume, boolean loop, String eventName) {
        // Silent one-shot plays are skipped, but a looping sound at volume 0 still starts;
        // eventName is passed on as postFixWName.
        if (volume == 0 && !loop)
            return -1;
        return play(soundPath, volume, loop, eventName);
    }


    /**
     * Pairs an id with an end time; both are -1 when reset.
     */
    private static class SoundTime {
        public int id = -1;

        public double endTime = -1;

        public SoundTime() {
        }

        public boolean isCompleted(long currentMilis) {
            // A reset entry with endTime -1 counts as completed for any time above -1.
            return currentMilis > endTime;
        }

        public void reset() {
            endTime = -1;
            id = -1;
        }

        @Override
        public String toString() {
            String out = " ID = " + id + " endTime " + endTime;
            return out;
        }
    }

    public static void pauseAllSounds() {
        if (sounds == null) return;
        // Acts on all loaded sounds, whether or not they are playing.
        Object[] ss = sounds.getAllValues();
        for (Object s : ss) {
            ((Sound) s).pause();
        }
    }

    public static void resumeAllSounds() {
        if (sounds == null) return;
        Object[] soundIds = sounds.getAllValues();

        for (Object soundId : soundIds) {
            Sound sound = (Sound) soundId;
            if (sound != null) {
                sound.resume();
            }
        }
    }

    //Used for loading only
    public static void add(Integer[] soundPaths, String[] soundFilePath) {
        // Pairs the arrays by index, so soundFilePath must be at least as long as soundPaths.
        for (int i = 0; i < soundPaths.length; i++) {
            add(soundPaths[i], soundFilePath[i]);
        }
    }
}
