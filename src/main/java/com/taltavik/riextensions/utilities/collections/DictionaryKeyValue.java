package com.taltavik.riextensions.utilities.collections;

/**
 * The extension library's key-value map (utilities.DictionaryKeyValue) under type parameters, so
 * callers may write new DictionaryKeyValue<>() and still pass it wherever the plain map is taken
 * (AnalyticsManager.logEvent). The types are not checked: the map holds Objects.
 */
public class DictionaryKeyValue<K, V> extends com.taltavik.riextensions.utilities.DictionaryKeyValue {
}
