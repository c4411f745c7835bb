package com.taltavik.platform;

import java.util.LinkedHashMap;

/**
 * DictionaryKeyValue over a LinkedHashMap: keys, values and iterators follow first-insertion order,
 * and replacing a key keeps its place.
 */
public class LinkedDictionaryKeyValue<K, V> extends DictionaryKeyValue<K, V> {

    public LinkedDictionaryKeyValue() {
        super(new LinkedHashMap<K, V>());
    }
}
