/*
 * Keeps one current Music track in static state and offers immediate and faded load, play, pause,
 * resume and stop calls. A faded call only records a target volume, an operation code and the
 * fading flag. update must then be called repeatedly: it steps the volume toward the target by
 * currentStep and, once the target is reached, runs the recorded operation and restores the normal
 * step. A fade to a new track holds that track's volume, path and loop count until the old track
 * is silent, then loads the new one and fades it in.
 */
package com.taltavik.newgameproject;

import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.sound.MusicNode;
import com.taltavik.newgameproject.player.PlayerProfile;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;

public class MusicManager {
    private static final float NORMAL_STEP = 0.01f;
    public static final int MENU = 1;
    public static final int POWER_UP = 3;
    public static final int PREVIOUS_GAMEPLAY = 4;

    public static final float MUSIC_VOLUME_LEVEL = 1.0f;
    public static final float MUSIC_VOLUME_MENU = 0.8f;

    /**
     * Only stop, pause and stop-and-play have a case in onFadeInOutComplete. Play, resume and the
     * reset values 0 and -999 end a fade with nothing more done.
     */
    private static final int OPERATION_STOP = 1000;
    private static final int OPERATION_PAUSE = 1002;
    private static final int OPERATION_PLAY = 1003;
    private static final int OPERATION_RESUME = 1001;
    private static final int OPERATION_STOP_AND_PLAY = 1004;


    public static Music music;
    public static int operationToPerformAfterFadeInOut = 0;
    /**
     * Target of the running fade: 0 for fade-outs, the track's original volume for fade-ins.
     */
    public static float targetVolumeToSet;

    private static String gameplayMusicPath;
    private static boolean isFadingInOrOut;
    /**
     * Settings for the track to start when a stop-and-play fade ends; they are reset to -1, null
     * and -1 once used.
     */
    private static float new_musicVolume;
    private static String new_path;
    private static int new_loopCount;
    /**
     * Volume change per update during a fade. stopMusicWithFadeOut may slow it, and each completed
     * fade restores NORMAL_STEP.
     */
    private static float currentStep = NORMAL_STEP;
    /**
     * Volume of the last track built by a load method; resetVolume restores it.
     */
    private static float currentMusicVolume;
    private static MusicNode lastMusicNodeActivated;

    /**
     * Returns every field to its start value except currentMusicVolume and lastMusicNodeActivated,
     * which keep their values.
     */
    public static void _initStatic() {
        operationToPerformAfterFadeInOut = 0;
        music = null;
        targetVolumeToSet = 0f;
        gameplayMusicPath = null;
        isFadingInOrOut = false;
        new_musicVolume = 0f;
        new_path = null;
        new_loopCount = 0;
        currentStep = NORMAL_STEP;
        operationToPerformAfterFadeInOut = 0;
        music = null;
        targetVolumeToSet = 0f;
        gameplayMusicPath = null;
        isFadingInOrOut = false;
        new_musicVolume = 0f;
        new_path = null;
        new_loopCount = 0;
        currentStep = NORMAL_STEP;
        operationToPerformAfterFadeInOut = 0;
        music = null;
        targetVolumeToSet = 0f;
        gameplayMusicPath = null;
        isFadingInOrOut = false;
        new_musicVolume = 0f;
        new_path = null;
        new_loopCount = 0;
        currentStep = NORMAL_STEP;
        operationToPerformAfterFadeInOut = 0;
        music = null;
        targetVolumeToSet = 0f;
        gameplayMusicPath = null;
        isFadingInOrOut = false;
        new_musicVolume = 0f;
        new_path = null;
        new_loopCount = 0;
        currentStep = NORMAL_STEP;
        operationToPerformAfterFadeInOut = 0;
        music = null;
        targetVolumeToSet = 0f;
        gameplayMusicPath = null;
        isFadingInOrOut = false;
        new_musicVolume = 0f;
        new_path = null;
        new_loopCount = 0;
        currentStep = NORMAL_STEP;
        operationToPerformAfterFadeInOut = 0;
        music = null;
        targetVolumeToSet = 0f;
        gameplayMusicPath = null;
        isFadingInOrOut = false;
        new_musicVolume = 0f;
        new_path = null;
        new_loopCount = 0;
        currentStep = NORMAL_STEP;
        operationToPerformAfterFadeInOut = 0;
        music = null;
        targetVolumeToSet = 0f;
        gameplayMusicPath = null;
        isFadingInOrOut = false;
        new_musicVolume = 0f;
        new_path = null;
        new_loopCount = 0;
        currentStep = NORMAL_STEP;
        music = null;
        gameplayMusicPath = null;
    }

    public static Music loadMenuMusic() {
        currentMusicVolume = MUSIC_VOLUME_MENU;
        // The track is chosen by PlatformService.nextInt(3), and any result outside 0 to 2 returns
        // null.
        switch (PlatformService.nextInt(3)) {
            case 0:
                return new Music(MUSIC_VOLUME_MENU, "audio/music/menuMusic.ogg", -1);
            case 1:
                return new Music(MUSIC_VOLUME_MENU, "audio/music/menuMusic2.ogg", -1);
            case 2:
                return new Music(MUSIC_VOLUME_MENU, "audio/music/menuMusic3.ogg", -1);
        }
        return null;
    }

    public static Music loadPowerUpMusic() {
        currentMusicVolume = MUSIC_VOLUME_LEVEL;
        return new Music(MUSIC_VOLUME_LEVEL, "audio/music/powerupActive.ogg", -1);
    }

    public static Music loadCustomMusic(float musicVolumeLevel, String musicPath, int loopCount) {
        currentMusicVolume = musicVolumeLevel;
        return new Music(musicVolumeLevel, musicPath, loopCount);
    }

    public static void update() {

        // While music is null the fade stays pending, because neither the volume nor the flag
        // changes.
        if (isFadingInOrOut && music != null) {
            //Check fade completed
            music.setVolume(Utility.approach(music.getVolume(), targetVolumeToSet, currentStep));
            // The fade ends only when the volume equals the target exactly. If approach moves by
            // at most currentStep per call, a fade from 1.0 to 0 at NORMAL_STEP takes about 100
            // updates.
            if (music.getVolume() == targetVolumeToSet) {
                // The flag is cleared before the operation runs, so a stop-and-play that starts a
                // fade-in can set it true again and keep the new fade going.
                isFadingInOrOut = false;
                onFadeInOutComplete();
            }
        }

    }

    private static void onFadeInOutComplete() {
        switch (operationToPerformAfterFadeInOut) {
            case OPERATION_STOP:
                stopMusic();
                break;
            case OPERATION_PAUSE:
                pauseMusic();
                break;
            case OPERATION_STOP_AND_PLAY:
                // loadAndPlayWithFadeIn sets OPERATION_PLAY, which the line after the switch
                // replaces with -999. The fade-in still runs because isFadingInOrOut stays true.
                loadAndPlayWithFadeIn(new_musicVolume, new_path, new_loopCount);
                new_musicVolume = -1f;
                new_path = null;
                new_loopCount = -1;
                break;
        }
        currentStep = NORMAL_STEP;
        operationToPerformAfterFadeInOut = -999;
    }

    /**
     * Stops and unloads the current track, then plays the given one if music is enabled in the
     * player profile. The given track is not stored in music, so later stop, pause or fade calls
     * do not reach it.
     */
    public static void play(Music music) {
        stopMusic();
        unloadMusic();
        if (PlayerProfile.isMusicEnabled())
            music.play();
    }

    /**
     * Only MENU loads a track; any other name leaves music null after the unload.
     */
    public static void load(int name) {
        stopMusic();
        unloadMusic();
        switch (name) {
            case MENU:
                music = loadMenuMusic();
                break;
        }
    }

    public static void loadAndplay(int name) {
        // The current track is kept when PREVIOUS_GAMEPLAY is requested and that track is already
        // the gameplay track. Otherwise load runs, which leaves no track for PREVIOUS_GAMEPLAY, so
        // play does nothing.
        if (music != null) {
            if (music.getPath().equals(gameplayMusicPath)) {
                if (name == PREVIOUS_GAMEPLAY) return;
            }
        }
        load(name);
        play();
    }

    public static void loadAndPlay(float musicVolumeLevel, String musicPath, int loopCount) {
        unloadMusic();
        music = loadCustomMusic(musicVolumeLevel, musicPath, loopCount);
        // Recording the path lets a later loadAndplay(PREVIOUS_GAMEPLAY) recognise this track and
        // keep it.
        gameplayMusicPath = music.getPath();
        play();
    }

    public static void activatePreviousMusicNode() {
        if (lastMusicNodeActivated != null) lastMusicNodeActivated.loadAndPlayMusic();
    }

    public static void loadAndPlayPowerUpMusic() {
        unloadMusic();
        // The power-up track leaves gameplayMusicPath naming the previous custom track.
        music = loadPowerUpMusic();
        play();
    }

    public static void loadAndPlayWithFadeIn(float musicVolumeLevel, String musicPath, int loopCount) {
        unloadMusic();
        music = loadCustomMusic(musicVolumeLevel, musicPath, loopCount);
        gameplayMusicPath = music.getPath();
        playWithFadeIn();
    }

    public static void unloadMusic() {
        if (music == null) return;
        // If stop or unload throws, the error is printed and music keeps its reference.
        try {
            music.stop();
            music.unload();
            music = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static void play() {
        if (music != null) {
            music.play();
        }
    }

    /**
     * Needs a loaded track. The volume is set to 0 before play starts, so the track rises from
     * silence to its original volume.
     */
    public static void playWithFadeIn() {
        music.setVolume(0f);
        targetVolumeToSet = music.getOriginalVolume();
        operationToPerformAfterFadeInOut = OPERATION_PLAY;
        music.play();
        isFadingInOrOut = true;
    }

    public static void stopMusic() {
        if (music != null) {
            music.stop();
        }
    }


    public static void stopMusicWithFadeOut() {
        stopMusicWithFadeOut(NORMAL_STEP);
    }

    /**
     * The current track fades out at whatever step is set, and the new track's settings wait in
     * the new_ fields until update finishes the fade.
     */
    public static void stopAndPlayWithFading(float musicVolumeLevel, String musicPath, int loopCount) {
        targetVolumeToSet = 0;
        operationToPerformAfterFadeInOut = OPERATION_STOP_AND_PLAY;
        isFadingInOrOut = true;
        new_musicVolume = musicVolumeLevel;
        new_path = musicPath;
        new_loopCount = loopCount;
    }


    public static void pauseMusic() {
        if (music != null) {
            music.pause();
        }
    }

    public static void pauseMusicWithFade() {
        targetVolumeToSet = 0;
        operationToPerformAfterFadeInOut = OPERATION_PAUSE;
        isFadingInOrOut = true;
    }

    public static void resumeMusic() {
        if (music != null) {
            music.resume();
        }
    }

    public static void resetVolume() {
        if (music != null) {
            music.setVolume(currentMusicVolume);
        }
    }

    /**
     * Starts the track from silence through play and fades it back up to its original volume.
     */
    public static void resumeMusicWithFade() {
        if (music == null) return;
        music.setVolume(0f);
        targetVolumeToSet = music.getOriginalVolume();
        operationToPerformAfterFadeInOut = OPERATION_RESUME;
        isFadingInOrOut = true;
        play();
    }

    public static void setVolume(float volumeLevel) {
        if (music != null) {
            music.setVolume(volumeLevel);
        }
    }

    public static boolean isMusicPlaying() {
        if (music != null) {
            return music.isPlaying();
        }
        return false;
    }

    /**
     * slowStep replaces the fade step for this fade only; onFadeInOutComplete puts NORMAL_STEP
     * back.
     */
    public static void stopMusicWithFadeOut(float slowStep) {

        targetVolumeToSet = 0f;
        operationToPerformAfterFadeInOut = OPERATION_STOP;
        isFadingInOrOut = true;
        currentStep = slowStep;
    }

    /**
     * Cancels any pending operation and fade and unloads the track. lastMusicNodeActivated and
     * currentMusicVolume keep their values.
     */
    public static void deallocate() {
        operationToPerformAfterFadeInOut = -999;
        unloadMusic();
        targetVolumeToSet = MUSIC_VOLUME_LEVEL;
        gameplayMusicPath = null;
        isFadingInOrOut = false;
        new_musicVolume = MUSIC_VOLUME_LEVEL;
        new_path = null;
        new_loopCount = -1;
        currentStep = NORMAL_STEP;
    }

    public static void setLastNodeActivated(MusicNode musicNode) {
        lastMusicNodeActivated = musicNode;
    }
}
