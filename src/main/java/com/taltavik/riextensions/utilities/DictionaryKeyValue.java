/*
 * Stores key-value pairs in a public Hashtable and adds lookups with defaults, logging on
 * duplicate keys, array snapshots and a HashMap copy. Hashtable rejects null keys and null values,
 * so put, get and containsKey throw on a null key, and put throws on a null value. Snapshots come
 * out in the Hashtable's enumeration order, which is unspecified.
 */
package com.taltavik.riextensions.utilities;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class DictionaryKeyValue {

    public Hashtable hashtable = new Hashtable();

    public void putAll(DictionaryKeyValue dictionaryKeyValue) {
        hashtable.putAll(dictionaryKeyValue.hashtable);
    }

    public Object get(Object key) {
        return hashtable.get(key);
    }

    /**
     * A stored value can never be null here, so a null lookup always means the key is absent and
     * defaultObj is returned.
     */
    public Object get(Object key, Object defaultObj) {
        Object data = hashtable.get(key);
        if (data == null)
            return defaultObj;

        return data;

    }

    public int size() {
        return hashtable.size();
    }

    public void put(Object key, Object value) {
        // Replacing an existing key is allowed. The check only logs through Debug, which prints
        // nothing unless printing was enabled.
        if(hashtable.containsKey(key))
            Debug.print("DictionaryKeyValue: key ("+key+") exists already, replacing");
        hashtable.put(key, value);
    }

    public Object remove(Object key) {
        return hashtable.remove(key);
    }

    public boolean containsKey(Object key) {
        return hashtable.containsKey(key);
    }

    public Object[] getAllValues() {

        Enumeration enumeration = hashtable.elements();
        Object[] allValues = new Object[hashtable.size()];

        int i = 0;
        while (enumeration.hasMoreElements()) {
            Object value = enumeration.nextElement();
            allValues[i] = value;
            i++;
        }

        return allValues;
    }

    /**
     * Copies each key and its value reference into a new HashMap, so later puts or removes on
     * either map do not affect the other.
     */
    public HashMap getMap() {
        Object[] keys = getAllKeys();
        HashMap map = new HashMap<>();
        for(int i=0;i<keys.length;i++){
            Object key = keys[i];
            map.put(key,get(key));
        }
        return map;
    }

    public Object[] getAllKeys() {

        Enumeration enumeration = hashtable.keys();

        Object[] allKeys = new Object[hashtable.size()];

        int i = 0;
        while (enumeration.hasMoreElements()) {
            Object key = enumeration.nextElement();

            allKeys[i] = key;
            i++;
        }

        return allKeys;
    }

    public void clear() {
        hashtable.clear();
    }
}
