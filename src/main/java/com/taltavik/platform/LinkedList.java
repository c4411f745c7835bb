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

    /**
     * Removes the first element equal to object; an element still queued in safe mode is dropped
     * from the queue instead.
     */
    public void removeElement(T object) {
        if (!linkedList.remove(object)) {
            pendingElements.remove(object);
        }
    }

    public void removeElementAt(int index) {
        linkedList.remove(index);
    }

    public void removeAllElements() {
        linkedList.clear();
        pendingElements.clear();
    }

    /**
     * Like size, elements still queued in safe mode are not seen.
     */
    public boolean contains(T object) {
        return linkedList.contains(object);
    }

    /**
     * Elements queued in safe mode are not counted until safe mode ends.
     */
    public int size() {
        return linkedList.size();
    }

    /**
     * A java.util.ListIterator over the list; callers walk it directly or wrap it in Iterator.
     */
    public java.util.ListIterator<T> getIterator() {
        return linkedList.listIterator();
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
