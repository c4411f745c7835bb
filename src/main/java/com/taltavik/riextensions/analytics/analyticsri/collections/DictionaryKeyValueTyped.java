/*
 * Wraps a java.util.HashMap in get, put and remove methods that delegate directly, plus helpers
 * that export the keys as arrays and the contents as a Hashtable. After _deallocateClass sets the
 * map to null, every later call on the instance throws NullPointerException.
 */
package com.taltavik.riextensions.analytics.analyticsri.collections;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DictionaryKeyValueTyped<K, V> {
    public HashMap<K, V> hashMap;

    /**
     * Guard flag that makes a re-entrant _deallocateClass call return early; it is reset once the
     * map has been dropped.
     */
    boolean blockDeallocation = false;

    public DictionaryKeyValueTyped()
    {
        hashMap = new HashMap<>();
    }
    public DictionaryKeyValueTyped(int size)
    {
        hashMap = new HashMap<>(size);
    }
    public static void _deallocateStatic()
    {

    }
    public void _deallocateClass()
    {
        if (blockDeallocation) return;
        blockDeallocation = true;
        hashMap = null;
        blockDeallocation = false;
    }
    public V get(K key)
    {
        return hashMap.get(key);
    }

    /**
     * Falls back to defaultValue both when the key is absent and when the key is mapped to null.
     */
    public  V get(K key, V defaultValue)
    {
        V value = hashMap.get(key);
        if (value == null) return defaultValue;
        return value;
    }

    public void put(K key, V value)
    {
        hashMap.put(key, value);
    }

    public V remove(K key)
    {
        return hashMap.remove(key);
    }


    public boolean containsKey(K key)
    {
        return hashMap.containsKey(key);
    }

    /**
     * The array order follows the HashMap's iteration and is unspecified; getAllSortedKeys gives a
     * stable order.
     */
    public Object[] getAllKeys()
    {
        Iterator<K> i = hashMap.keySet().iterator();
        Object[] res = new Object[hashMap.size()];
        int ctr = 0;
        while(i.hasNext())
        {
            Object key = i.next();
            res[ctr] = key;
            ctr++;
        }
        return res;
    }

    public void clear()
    {
        hashMap.clear();
    }


    /**
     * Hashtable rejects null keys and values, so any null entry makes this throw
     * NullPointerException.
     */
    public Hashtable<Object, Object> getHashtableVersion()
    {
        Object[] keys = this.getAllKeys();
        Hashtable<Object, Object> resHash = new Hashtable<>();
        for (int i = 0; i < keys.length; i++)
        {
            Object key = keys[i];
            Object value = this.get((K)key);
            resHash.put(key, value);
        }
        return resHash;
    }

    public int size()
    {
        return hashMap.size();
    }

    @Override
    public String toString()
    {
        return hashMap.toString();
    }
    /**
     * Sorts through a TreeMap by natural order, so keys must be mutually Comparable and non-null,
     * or building the TreeMap throws.
     */
    public Object[] getAllSortedKeys()
    {
        Map<K, V> treeMap = new TreeMap<K, V>(hashMap);
        Iterator<K> i = treeMap.keySet().iterator();
        Object[] res = new Object[treeMap.size()];
        int ctr = 0;
        while(i.hasNext())
        {
            Object key = i.next();
            res[ctr] = key;
            ctr++;
        }
        return res;
    }


}
