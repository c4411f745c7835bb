package com.taltavik.platform;

import com.taltavik.debug.Debug;

import java.util.HashMap;
import java.util.Map;

/**
 * Generic key/value table over a HashMap: null keys and values are accepted and iteration order is
 * unspecified (LinkedDictionaryKeyValue keeps insertion order). Not synchronized; use
 * DictionaryKeyValueConcurrent across threads.
 */
public class DictionaryKeyValue<K, V> {
    public Map<K, V> hashMap;

    public DictionaryKeyValue() {
        hashMap = new HashMap<K, V>();
    }

    public DictionaryKeyValue(int intialCapacity) {
        hashMap = new HashMap<K, V>(intialCapacity);
    }

    /**
     * For subclasses that choose the backing map.
     */
    protected DictionaryKeyValue(Map<K, V> map) {
        hashMap = map;
    }

    public V get(K key) {
        return hashMap.get(key);
    }

    /**
     * A key stored with a null value also yields nullValReturn.
     */
    public V get(K key, V nullValReturn) {
        V val = hashMap.get(key);
        if (val == null) return nullValReturn;
        return val;
    }

    /**
     * Unlike get(key, default), a key stored with a null value returns that null.
     */
    public V getOrDefault(K key, V defaultValue) {
        return hashMap.containsKey(key) ? hashMap.get(key) : defaultValue;
    }

    /**
     * Replacing an existing key keeps one entry with the new value.
     */
    public void put(K key, V object) {
        hashMap.put(key, object);
    }

    public V remove(K key) {
        return hashMap.remove(key);
    }

    public boolean containsKey(K key) {
        return hashMap.containsKey(key);
    }

    public Object[] getAllValues() {
        return hashMap.values().toArray();
    }

    public Object[] getAllKeys() {
        return hashMap.keySet().toArray();
    }

    /**
     * Iterates the keys; removeCurrentElement on it removes that key and its value. Any other change
     * to the table during the walk makes the next move throw ConcurrentModificationException.
     */
    public Iterator<K> getIterator() {
        return new Iterator<K>(hashMap.keySet().iterator());
    }

    /**
     * Same walk over the keys as getIterator.
     */
    public Iterator<K> keys() {
        return getIterator();
    }

    public void clear() {
        hashMap.clear();
    }

    public void printAll() {
        Object[] keys = getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            K key = (K) keys[i];
            Debug.print(key + " ==> " + get(key), (short) 1);
        }
    }

    public int size() {
        return hashMap.size();
    }

    public String toString() {
        return hashMap.toString();
    }
}
