package com.taltavik.platform;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LinkedListTest {

    /** PolygonMap adds entities while it walks the list in safe mode; they join after the walk. */
    @Test
    public void addDuringSafeModeWalkJoinsAfterSafeModeOff() {
        LinkedList<String> list = new LinkedList<String>();
        list.addElement("a");
        list.addElement("b");
        list.setSafeModeON();
        Iterator<String> it = new Iterator<String>(list.getIterator());
        while (it.moveNext()) {
            list.addElement(it.currentElement() + "2");
        }
        assertEquals(2, list.size());
        list.setSafeModeOFF();
        assertEquals(4, list.size());
        assertEquals("b2", list.elementAt(3));
    }

    /** PolygonMap removes dead entities through the iterator while walking. */
    @Test
    public void removeCurrentElementDropsOnlyThatElement() {
        LinkedList<String> list = new LinkedList<String>();
        list.addElement("a");
        list.addElement("dead");
        list.addElement("c");
        Iterator<String> it = new Iterator<String>(list.getIterator());
        while (it.moveNext()) {
            if (it.currentElement().equals("dead")) it.removeCurrentElement();
        }
        assertEquals(2, list.size());
        assertEquals("c", list.elementAt(1));
    }
}
