package com.taltavik.gamemanager.cinematic;

import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Sound;

/**
 * One key of a cinematic timeline: the frame it sits on (60 frames a second, 0 to 1799) and what
 * it sets there. Value timelines use values (x, y for position; one value for rotation; x, y for
 * scale), event timelines use action and actionValues, audio timelines play soundName.
 */
public class KeyFrame {
    public int frameNumber;
    /**
     * Position of the key in its timeline.
     */
    public int index;
    public float[] values;
    public String action;
    public String[] actionValues;
    public String soundName;
    /**
     * Sounds of the audio timeline by name; soundName picks the one this key plays.
     */
    public DictionaryKeyValue<String, Sound> soundToPlay;

    public KeyFrame(int frameNumber, float[] values) {
        this.frameNumber = frameNumber;
        this.values = values;
    }

    public KeyFrame(int frameNumber, String action, String[] actionValues) {
        this.frameNumber = frameNumber;
        this.action = action;
        this.actionValues = actionValues;
    }

    public KeyFrame(int frameNumber, String soundName, DictionaryKeyValue<String, Sound> soundToPlay) {
        this.frameNumber = frameNumber;
        this.soundName = soundName;
        this.soundToPlay = soundToPlay;
    }
}
