/*
 * Checks two things callers of DictionaryKeyValue rely on: removing through its key iterator in
 * the middle of a walk, and, for the linked subclass, keys kept in first-insertion order while a
 * repeated put only replaces the value.
 */
package com.taltavik.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class DictionaryKeyValueTest {

    /** Callers remove entries through the key iterator while walking the table. */
    @Test
    public void removeCurrentElementRemovesKeyAndValue() {
        DictionaryKeyValue<String, Integer> dict = new DictionaryKeyValue<String, Integer>();
        dict.put("keep", 1);
        dict.put("drop", 2);
        Iterator<String> it = dict.getIterator();
        while (it.moveNext()) {
            // Removing through the iterator keeps the walk going; a size of 1 afterwards shows the
            // value left with its key.
            if (it.currentElement().equals("drop")) it.removeCurrentElement();
        }
        assertEquals(1, dict.size());
        assertFalse(dict.containsKey("drop"));
    }

    /** DebugScreenDisplay lists its stats in the order they were first added. */
    @Test
    public void linkedKeepsFirstInsertionOrder() {
        DictionaryKeyValue<Object, Object> dict = new LinkedDictionaryKeyValue<Object, Object>();
        dict.put("z", 1);
        dict.put("a", 2);
        dict.put("m", 3);
        // Putting "z" again changes its value to 4 without moving it, so the keys stay z, a, m.
        dict.put("z", 4);
        assertArrayEquals(new Object[]{"z", "a", "m"}, dict.getAllKeys());
        assertEquals(4, dict.get("z"));
    }
}
