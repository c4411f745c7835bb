/*
 * Wraps a java.util.ArrayList behind Vector-style method names and adds bulk-add, copy and
 * comparison helpers. The backing list is a public field, so callers can also reach it directly,
 * and iteration goes through the platform Iterator built over the backing list's iterator.
 */
package com.taltavik.platform;

import java.util.Arrays;

public class ArrayList<T> {
    public java.util.ArrayList<T> arrayList;

    public ArrayList() {
        arrayList = new java.util.ArrayList<T>();
    }

    /**
     * Shallow copy: the new backing list holds the same element references as other's, in the same
     * order.
     */
    public ArrayList(ArrayList<T> other) {
        arrayList = new java.util.ArrayList<T>(other.arrayList);
    }

    public ArrayList(T[] other) {
        arrayList = new java.util.ArrayList<T>();
        for (int i = 0; i < other.length; i++) {
            addElement(other[i]);
        }
    }

    /**
     * The argument is only the initial capacity; the new list is still empty.
     */
    public ArrayList(int length) {
        arrayList = new java.util.ArrayList<T>(length);
    }

    public void addElement(T object) {
        arrayList.add(object);
    }

    public T elementAt(int i) {
        return arrayList.get(i);
    }

    public void setElementAt(int index, T object) {
        arrayList.set(index, object);
    }

    /**
     * Removes only the first element equal to object, and does nothing if none matches.
     */
    public void removeElement(T object) {
        arrayList.remove(object);
    }

    public void removeElementAt(int index) {
        arrayList.remove(index);
    }

    public void removeAllElements() {
        arrayList.clear();
    }

    public int size() {
        return arrayList.size();
    }

    /**
     * Returns -1 when no element equals object.
     */
    public int getIndex(T object) {
        return arrayList.indexOf(object);
    }

    public boolean contains(T object) {
        return arrayList.contains(object);
    }

    public String toString() {
        return arrayList.toString();
    }

    public Iterator<T> getIterator() {
        return new Iterator<T>(arrayList.iterator());
    }

    public void addAllElements(T[] other) {
        arrayList.addAll(Arrays.asList(other));
    }

    /**
     * Every element is copied into a new String array, so the list must hold only strings; the
     * method's own type parameter T is separate from the class's.
     */
    public <T> T[] toStringArray() {
        Object[] list = arrayList.toArray();
        T[] store = (T[]) new String[list.length];
        System.arraycopy(list, 0, store, 0, list.length);
        return store;
    }

    public void addAllElements(ArrayList<T> arr) {
        for (int i = 0; i < arr.size(); i++) {
            arrayList.add(arr.elementAt(i));
        }
    }

    public int getLength() {
        return this.size();
    }

    public void addElementList(ArrayList<T> obj) {
        for (int i = 0; i < obj.size(); i++) {
            addElement(obj.elementAt(i));
        }

    }

    /**
     * Each element of arr is checked against the list as it grows, so duplicates inside arr are
     * dropped too: this [a] plus arr [a, b, b] gives [a, b].
     */
    public void addAllElementsUnique(ArrayList<T> arr) {
        for (int i = 0; i < arr.size(); i++) {
            T temp = arr.elementAt(i);
            if (!arrayList.contains(temp)) {
                arrayList.add(temp);
            }
        }
    }

    public ArrayList<T> copy() {
        ArrayList<T> retVal = new ArrayList<T>();
        for (int i = 0; i < this.size(); i++) {
            retVal.addElement(this.elementAt(i));
        }
        return retVal;
    }

    /**
     * Returns null on an empty list instead of throwing.
     */
    public T elementAtEnd() {
        if (this.size() == 0) {
            return null;
        }
        return this.elementAt(this.getLength() - 1);
    }

    /**
     * True only for equal sizes and pairwise equal elements in the same order, so [a, b] does not
     * match [b, a].
     */
    public boolean matches(ArrayList<T> arr) {
        if (this.size() != arr.size()) {
            return false;
        }
        for (int i = 0; i < this.size(); i++) {
            T own = this.elementAt(i);
            T other = arr.elementAt(i);
            if(!own.equals(other)){
                return false;
            }
        }
        return true;
    }

}
