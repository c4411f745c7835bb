package com.taltavik.platform;

/**
 * A timed event set on a Music or a Model3D animation: when its time is reached it fires once,
 * handing its int, float and string data to the listener, until it is re-armed by clearing
 * isFired.
 */
public class Event {
    public float time;
    public int dataInt;
    public float dataFloat;
    public String dataString;
    public boolean isFired;

    public Event(float time, int dataInt, float dataFloat, String dataString) {
        this.time = time;
        this.dataInt = dataInt;
        this.dataFloat = dataFloat;
        this.dataString = dataString;
        this.isFired = false;
    }
}
