package com.taltavik.platform;

/**
 * Thin wrapper over java.util.LinkedList. Between setSafeModeON and setSafeModeOFF, addElement only
 * queues the element, so a walk over the list may add entities without upsetting its iterator; the
 * queued elements are appended, in order, when safe mode is switched off.
 */
public class LinkedList<T> {
    public java.util.LinkedList<T> linkedList;
    private java.util.ArrayList<T> pendingElements = new java.util.ArrayList<T>();
    private boolean safeMode = false;

    public LinkedList() {
        linkedList = new java.util.LinkedList<T>();
    }

    public void addElement(T object) {
        if (safeMode) {
            pendingElements.add(object);
            return;
        }
        linkedList.add(object);
    }

    public T elementAt(int i) {
        return linkedList.get(i);
    }

    /**
     * Replaces the element at index (insertion sorts shift elements this way).
     */
    public void setElementAt(int index, T object) {
        linkedList.set(index, object);
    }

    public void removeElementAt(int index) {
        linkedList.remove(index);
    }

    public void removeAllElements() {
        linkedList.clear();
        pendingElements.clear();
    }

    /**
     * Elements queued in safe mode are not counted until safe mode ends.
     */
    public int size() {
        return linkedList.size();
    }

    public Iterator<T> getIterator() {
        return new Iterator<T>(linkedList.iterator());
    }

    public void setSafeModeON() {
        safeMode = true;
    }

    public void setSafeModeOFF() {
        safeMode = false;
        linkedList.addAll(pendingElements);
        pendingElements.clear();
    }
}
