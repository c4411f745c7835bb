package com.taltavik.platform;

/**
 * Cursor over a java.util.Iterator in the moveNext/currentElement style: moveNext advances and
 * tells whether an element was reached, currentElement returns it until the next move.
 */
public class Iterator<T> {
    private java.util.Iterator<T> iterator;
    private T currentElement;

    public Iterator(java.util.Iterator<T> iterator) {
        this.iterator = iterator;
    }

    /**
     * Returns false at the end, and currentElement then keeps the last element reached.
     */
    public boolean moveNext() {
        if (!iterator.hasNext()) {
            return false;
        }
        currentElement = iterator.next();
        return true;
    }

    public T currentElement() {
        return currentElement;
    }

    /**
     * Removes the element last reached by moveNext (or next) from the backing collection. Called
     * twice without a move in between, it throws IllegalStateException.
     */
    public void removeCurrentElement() {
        iterator.remove();
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public T next() {
        currentElement = iterator.next();
        return currentElement;
    }
}
