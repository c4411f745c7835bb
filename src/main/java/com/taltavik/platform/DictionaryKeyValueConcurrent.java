/*
 * Wraps a ConcurrentHashMap so several threads can read and write entries, and exposes keys and
 * values as Object arrays, sorted keys, a Hashtable copy and a platform Iterator. Array snapshots
 * are sized from the map before iterating, because other threads may change the map while it is
 * walked.
 */
package com.taltavik.platform;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Utility;

import java.util.Hashtable;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class DictionaryKeyValueConcurrent<K, V> {
    public ConcurrentHashMap<K, V> concurrentHashMap;

    public DictionaryKeyValueConcurrent() {
        concurrentHashMap = new ConcurrentHashMap<K, V>();
    }

    public DictionaryKeyValueConcurrent(int intialCapacity) {
        concurrentHashMap = new ConcurrentHashMap<K, V>(intialCapacity);
    }

    public V get(K key) {
        return concurrentHashMap.get(key);
    }

    /**
     * ConcurrentHashMap stores no null values, so a null here means the key is absent and the
     * fallback is returned.
     */
    public V get(K key, V nullValReturn) {
        V val = concurrentHashMap.get(key);
        if (val == null) return nullValReturn;
        return val;
    }

    /**
     * ConcurrentHashMap rejects null keys and values with a NullPointerException.
     */
    public void put(K key, V object) {
        concurrentHashMap.put(key, object);
    }

    public V remove(K key) {
        return concurrentHashMap.remove(key);
    }

    public boolean containsKey(K key) {
        return concurrentHashMap.containsKey(key);
    }

    public Object[] getAllValues() {
        java.util.Iterator<V> iterator = concurrentHashMap.values().iterator();

        // Sized from size() before walking; if other threads add entries meanwhile, the array is
        // passed through Utility.stretchArray, and if entries vanish, the trailing slots stay
        // null.
        Object[] keys = new Object[concurrentHashMap.size()];
        int i = 0;
        while (iterator.hasNext()) {
            if (i >= keys.length)
                keys = Utility.stretchArray(keys, 1);
            keys[i++] = iterator.next();
        }

        return keys;
    }

    public Object[] getAllKeys() {
        java.util.Iterator<K> iterator = concurrentHashMap.keySet().iterator();

        Object[] keys = new Object[concurrentHashMap.size()];
        int i = 0;
        while (iterator.hasNext()) {
            if (i >= keys.length)
                keys = Utility.stretchArray(keys, 1);
            keys[i++] = iterator.next();
        }

        return keys;
    }

    public Object[] getAllSortedKeys() {
        // The TreeMap copy orders keys by their natural ordering, so the keys must be mutually
        // Comparable.
        Map<K, V> map = new TreeMap<K, V>(concurrentHashMap);
        java.util.Iterator<K> iterator = map.keySet().iterator();

        Object[] keys = new Object[map.size()];
        int i = 0;
        while (iterator.hasNext()) {
            keys[i++] = iterator.next();
        }
        return keys;
    }

    public Iterator<K> getIterator() {
        return new Iterator<K>(concurrentHashMap.keySet().iterator());
    }

    public void clear() {
        concurrentHashMap.clear();
    }

    /**
     * Works from a key snapshot, so a key removed in the meantime prints with a null value.
     */
    public void printAll() {
        Object[] keys = getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            K key = (K) keys[i];
            Debug.print(key + " ==> " + get(key), (short) 1);
        }
    }

    /**
     * Keys removed after the snapshot, and unfilled snapshot slots, are skipped.
     */
    public Hashtable<Object, Object> getHashtableVersion() {
        Object[] keys = getAllKeys();
        Hashtable<Object, Object> hashtable = new Hashtable<Object, Object>();
        for (int i = 0; i < keys.length; i++) {
            // Hashtable accepts no null keys or values, so both checks are needed.
            if (keys[i] == null) continue;
            V value = get((K) keys[i]);
            if (value != null) hashtable.put(keys[i], value);
        }

        return hashtable;
    }

    public int size() {
        return concurrentHashMap.size();
    }

    public String toString() {
        return concurrentHashMap.toString();
    }

    /**
     * Copies every entry of dictionary2 into this map, overwriting values for keys present in
     * both.
     */
    public void combine(DictionaryKeyValue<K, V> dictionary2) {
        com.taltavik.platform.Iterator<K> iterator = dictionary2.getIterator();
        while (iterator.moveNext()) {
            K key = iterator.currentElement();
            put(key, dictionary2.get(key));
        }
    }
}
