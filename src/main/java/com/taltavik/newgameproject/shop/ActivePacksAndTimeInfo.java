package com.taltavik.newgameproject.shop;

/**
 * A side pack on offer: the store item it sells (comboPackID), the event that put it on offer,
 * the time the offer ends, and whether its pop-up is still to be shown.
 */
public class ActivePacksAndTimeInfo {
    public String comboPackID;
    public String eventToActivate;
    public long endTimeMillis;
    public boolean showPopup = true;

    public ActivePacksAndTimeInfo(String comboPackID, String eventToActivate, long endTimeMillis) {
        this.comboPackID = comboPackID;
        this.eventToActivate = eventToActivate;
        this.endTimeMillis = endTimeMillis;
    }
}
