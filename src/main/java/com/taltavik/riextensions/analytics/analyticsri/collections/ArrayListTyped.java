/*
 * Wraps a java.util.ArrayList in element-style methods (add, read, replace, remove by value or
 * index, search), each of which delegates to the list; the list also stays reachable through the
 * public arrayList field. The copy and array constructors fill a new list with the given elements.
 */
package com.taltavik.riextensions.analytics.analyticsri.collections;

import java.util.ArrayList;
import java.util.Arrays;

public class ArrayListTyped<T> {
    public ArrayList<T> arrayList;
    public ArrayListTyped()
    {
        arrayList = new ArrayList<>();
    }
    public ArrayListTyped(ArrayListTyped<T> typed){
        // Shares the element objects with the source but not the list itself, so later adds or
        // removes on either side don't affect the other.
        arrayList = new ArrayList<>(typed.arrayList);
    }
    public ArrayListTyped(T[] list) {
        arrayList = new ArrayList<>();

        for (int i = 0; i < list.length; i++) {
            this.addElement(list[i]);
        }
    }
    public ArrayListTyped(int size)
    {
        arrayList = new ArrayList<>(size);
    }
    public void addElement(T o)
    {
        arrayList.add(o);
    }

    public T elementAt(int index)
    {
        return arrayList.get(index);
    }

    public void setElementAt(int index, T val)
    {
        arrayList.set(index, val);
    }

    /**
     * Removes only the first equal element; a value that is absent leaves the list unchanged.
     */
    public void removeElement(T value)
    {
        arrayList.remove(value);
    }

    public void removeElementAt(int index)
    {
        arrayList.remove(index);
    }

    public void removeAllElements()
    {
        arrayList.clear();
    }

    public int size()
    {
        return arrayList.size();
    }

    public int getIndex(T value)
    {
        return arrayList.indexOf(value);
    }

    public boolean contains(T value)
    {
        return arrayList.contains(value);
    }

    @Override
    public String toString()
    {
        return arrayList.toString();
    }

    public void addAllElements(T[] list)
    {
        arrayList.addAll(Arrays.asList(list));
    }

    /**
     * Copies into a new String array, so every element must be a String or null; otherwise
     * System.arraycopy throws ArrayStoreException.
     */
    public <T> T[] toStringArray()
    {
        Object[] objects = arrayList.toArray();
        T[] a = (T[]) new String[objects.length];
        System.arraycopy(objects, 0, a, 0, objects.length);

        return a;
    }

    public void addAllElements(ArrayListTyped<T> typed) {
        for (int i =0; i< typed.size(); i++)
        {
            arrayList.add(typed.elementAt(i));
        }
    }
    public int getLength(){return size();}

}
