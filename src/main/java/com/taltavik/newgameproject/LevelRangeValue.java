/*
 * Maps inclusive level ranges to typed values, with a fallback default. load() reads the values
 * from JSON, and loadFromRemoteConfig() fetches that JSON by key. getValue() looks up the current
 * level, numbered from 1. Each value is parsed by the type name given at construction, not by T.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.riextensions.remoteConfig.RemoteConfigManager;

public class LevelRangeValue<T> {
    public final String type;
    public final Object defaultValue;
    public DictionaryKeyValue rangeValues;

    public LevelRangeValue(String type, T defaultValue) {
        this.type = type;
        this.rangeValues = new DictionaryKeyValue();
        this.defaultValue = defaultValue;
    }

    public void load(JsonValue json){
        // The old ranges are replaced before the null check, so a null json clears every range and
        // later lookups return defaultValue.
        rangeValues = new DictionaryKeyValue();
        if(json == null) return;
        JsonValue.JsonIterator child = json.iterator();
        while (child.hasNext()){
            JsonValue jValue = child.next();
            String key = jValue.name();
            Object value = parseValue(jValue, type);
            // The "level" text is stripped from the entry name and the remainder is parsed into an
            // int array. Element 0 is used as the lower bound and element 1 as the upper bound.
            key = key.replace("level","").trim();
            int[] keys = Utility.parseIntArray(key);
            rangeValues.put(keys, value);
        }
    }

    public Object getValue(){
        // Adds 1 to the level ID, so ID 0 looks up level 1.
        return getValueForLevel(LevelInfo.getCurrentLevel().getID() + 1);
    }

    public Object getValueForLevel(int level){
        if(rangeValues == null) return defaultValue;
        Iterator iterator = rangeValues.keys();
        while (iterator.hasNext()) {
            int[] levels = (int[]) iterator.next();
            Object value = rangeValues.get(levels);
            // For example, a range {3, 7} matches levels 3 through 7, while level 8 gets
            // defaultValue. If ranges overlap, the first match the iterator yields wins.
            if(level >= levels[0] && level <= levels[1]) return value;
        }
        return defaultValue;
    }

    public void loadFromRemoteConfig(String key){
        try {
            String remoteConfigData = RemoteConfigManager.getValue(key);
            // A null or empty config leaves the current ranges untouched. A parse failure is
            // printed and swallowed, and may leave only the entries read before the failure.
            if(remoteConfigData != null && !remoteConfigData.equals("")) {
                JsonValue value = new JsonReader().parse(remoteConfigData);
                load(value);
            }
        }catch (Exception e){ e.printStackTrace();}
    }

    public final Object parseValue(JsonValue value, String className) {
        // The match ignores case. Any unlisted type name throws a RuntimeException.
        String typeName = className.toLowerCase();
        Object result = null;
        if(typeName.equals("float")){
            result = value.asFloat();
        }else if(typeName.equals("string")){
            result = value.asString();
        }else if(typeName.equals("int")||typeName.equals("integer")){
            result = value.asInt();
        }else if(typeName.equals("bool")||typeName.equals("boolean")){
            result = value.asBoolean();
        }else{
            throw new RuntimeException("Class Type not set: "+typeName);
        }

        return result;
    }

}
