package com.taltavik.gamemanager.cinematic.timeLine;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.cinematic.KeyFrame;
import com.taltavik.platform.Sound;

/**
 * Audio track of a cinematic actor: each key plays its sound at the actor's volume when the
 * frame passes it. The sounds started are kept so they can be listed and stopped.
 */
public class AudioCinematicTimeline extends CinematicTimeLine {

    private java.util.ArrayList<Sound> playingSounds = new java.util.ArrayList<Sound>();
    private java.util.ArrayList<Long> playingIds = new java.util.ArrayList<Long>();
    private java.util.ArrayList<String> playingNames = new java.util.ArrayList<String>();

    public AudioCinematicTimeline(KeyFrame[] keyFrames) {
        super(TimeLineType.AUDIO, keyFrames);
    }

    @Override
    protected void onKeyFrame(Entity entity, KeyFrame keyFrame) {
        if (keyFrame.soundToPlay == null || keyFrame.soundName == null) {
            return;
        }
        Sound sound = keyFrame.soundToPlay.get(keyFrame.soundName);
        if (sound == null) {
            Debug.print("Cinematic sound missing: " + keyFrame.soundName);
            return;
        }
        long id = sound.play(entity.volume, false);
        if (id != -1) {
            playingSounds.add(sound);
            playingIds.add(id);
            playingNames.add(keyFrame.soundName);
        }
    }

    /**
     * Prints the sounds of this track still playing for entity.
     */
    public void printSounds(Entity entity) {
        for (int i = 0; i < playingSounds.size(); i++) {
            if (playingSounds.get(i).isPlaying(playingIds.get(i))) {
                Debug.print(entity.name + " cinematic sound: " + playingNames.get(i));
            }
        }
    }

    @Override
    public void stopSounds(Entity entity) {
        for (int i = 0; i < playingSounds.size(); i++) {
            playingSounds.get(i).stop(playingIds.get(i));
        }
        playingSounds.clear();
        playingIds.clear();
        playingNames.clear();
    }
}
