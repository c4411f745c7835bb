package com.taltavik.gamemanager;

/**
 * One rule of a switch's "actorAttributes": the entity it acts on (by name, resolved to the
 * actor once all objects exist), the attribute it sets, and the values sent when the switch turns
 * on and off. A value of -999 means nothing is sent; a value that is not a number is kept as a
 * string instead (the number then stays 0).
 */
public class SwitchRule_v2 {
    private String name;
    private String attribute;
    private float onValue;
    private float offValue;
    private String onValueString;
    private String offValueString;
    private Entity actor;

    public SwitchRule_v2() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public float getOnValue() {
        return onValue;
    }

    public void setOnValue(float onValue) {
        this.onValue = onValue;
    }

    public float getOffValue() {
        return offValue;
    }

    public void setOffValue(float offValue) {
        this.offValue = offValue;
    }

    public String getOnValueString() {
        return onValueString;
    }

    public void setOnValueString(String onValueString) {
        this.onValueString = onValueString;
    }

    public String getOffValueString() {
        return offValueString;
    }

    public void setOffValueString(String offValueString) {
        this.offValueString = offValueString;
    }

    public Entity getActor() {
        return actor;
    }

    public void setActor(Entity actor) {
        this.actor = actor;
    }
}
