package com.taltavik.platform;

/**
 * Thin wrapper over java.util.HashSet; adding an element already present leaves the set as it is.
 * Iteration order is unspecified.
 */
public class HashSet<T> {
    public java.util.HashSet<T> hashSet;

    public HashSet() {
        hashSet = new java.util.HashSet<T>();
    }

    public void addElement(T object) {
        hashSet.add(object);
    }

    public void removeElement(T object) {
        hashSet.remove(object);
    }

    public Iterator<T> getIterator() {
        return new Iterator<T>(hashSet.iterator());
    }

    public void clearSet() {
        hashSet.clear();
    }
}
