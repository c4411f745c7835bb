package com.taltavik.platform;

/**
 * Told by a Music when its stream completes and when one of its timed events fires (with the
 * event's int, float and string data).
 */
public interface MusicEventListener {
    void onMusicComplete();

    void onMusicEvent(int dataInt, float dataFloat, String dataString);
}
