/*
 * Receives a Sound instance ID once its expected play time ends.
 */
package com.taltavik.platform;

public interface SoundEventListener{
    void onSoundComplete(long instanceId);
}
