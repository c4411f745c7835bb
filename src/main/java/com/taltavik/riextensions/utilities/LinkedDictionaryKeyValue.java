/*
 * Stores key-value pairs in a public LinkedHashMap and adds lookups with defaults, logging on
 * duplicate keys and a key snapshot. getAllKeys returns keys in first-insertion order, and putting
 * an existing key again keeps its original position.
 */
package com.taltavik.riextensions.utilities;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public class LinkedDictionaryKeyValue {

    public LinkedHashMap hashtable = new LinkedHashMap();

    public void putAll(LinkedDictionaryKeyValue dictionaryKeyValue) {
        hashtable.putAll(dictionaryKeyValue.hashtable);
    }

    public Object get(Object key) {
        return hashtable.get(key);
    }

    /**
     * A LinkedHashMap may store null values, so a key mapped to null also returns defaultObj, the
     * same as a missing key.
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
        if(hashtable.containsKey(key)){
            Debug.print("DictionaryKeyValue: key ("+key+") exists already, replacing");
        }

        hashtable.put(key, value);
    }

    public Object remove(Object key) {
        return hashtable.remove(key);
    }

    public boolean containsKey(Object key) {
        return hashtable.containsKey(key);
    }

    /**
     * The array is sized from size() before iterating, so the map must not change while the keys
     * are copied.
     */
    public Object[] getAllKeys() {

        Set set = hashtable.keySet();
        Iterator iterator = set.iterator();

        Object[] allKeys = new Object[hashtable.size()];

        int i = 0;
        while (iterator.hasNext()) {
            Object key = iterator.next();
            allKeys[i] = key;
            i++;
        }

        return allKeys;
    }

    public void clear() {
        hashtable.clear();
    }

}
