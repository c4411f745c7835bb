package com.taltavik.riextensions.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinkedDictionaryKeyValueTest {

    @Test
    public void keysKeepFirstInsertionOrderWhenReplaced() {
        LinkedDictionaryKeyValue dictionary = new LinkedDictionaryKeyValue();
        dictionary.put("b", 1);
        dictionary.put("a", 2);
        dictionary.put("b", 3);
        assertArrayEquals(new Object[]{"b", "a"}, dictionary.getAllKeys());
        assertEquals(3, dictionary.get("b"));
        assertEquals("none", dictionary.get("c", "none"));
    }
}
