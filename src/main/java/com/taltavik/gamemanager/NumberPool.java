package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

/**
 * Draws elements of totalNumbers at random without replacement. With refillOnEmpty set, the pool
 * refills once it is drained.
 */
public class NumberPool<T> {
    private T[] totalNumbers;
    private ArrayList<T> currentNumberPool;
    private boolean refillOnEmpty;
    boolean blockDeallocation = false;

    private T previousElementSelected;

    public NumberPool(T[] totalNumbers, boolean refillOnEmpty) {
        this.totalNumbers = totalNumbers;
        this.refillOnEmpty = refillOnEmpty;
        resetCurrentNumberPool();
    }

    public NumberPool(T[] totalNumbers) {
        this(totalNumbers, true);
    }

    public void _deallocateClass(){
        if(blockDeallocation)
            return;
        blockDeallocation = true;
        this.totalNumbers = null;
        if(this.currentNumberPool != null) {
            this.currentNumberPool.removeAllElements();
        }
        this.currentNumberPool = null;
        blockDeallocation = false;
    }

    public static void _deallocateStatic() {

    }

   public void paint(PolygonSpriteBatch g, float x , float y, Point cameraPosition) {
    }

    public T getRandomElement() {
        // This returns null only when the pool is empty, which refillOnEmpty normally prevents.
        if (currentNumberPool.size() == 0) return null;
        int index = PlatformService.nextInt(currentNumberPool.size());
        T element = currentNumberPool.elementAt(index);
        // The last pick is remembered across a refill, so the first draw after a refill still
        // avoids repeating it.
        return previousElementSelected = removeFromPool(index, element);
    }

    private T removeFromPool(int index, T element) {
        // Avoid repeating the previous element; if only one element is left, repetition is accepted
        if (element == previousElementSelected && currentNumberPool.size() > 1)
            element = currentNumberPool.elementAt(index = index == 0 ? index + 1 : index - 1);

        // The index may have moved to a neighbour above. For example, if slot 0 held the previous
        // pick, slot 1 is removed instead.
        removeAt(index);
        return element;
    }

    /** Removes the slot, and refills the pool once it is empty if refillOnEmpty is set. */
    private void removeAt(int index) {
        currentNumberPool.removeElementAt(index);

        if (currentNumberPool.size() == 0 && refillOnEmpty) {
            resetCurrentNumberPool();
        }
    }

    /**
     * Fully reset currentNumberPool elements to totalNumbers
     */
    public void resetCurrentNumberPool() {
        // This clears whatever is still in the pool and then adds all of totalNumbers.
        if (currentNumberPool == null) {
            currentNumberPool = new ArrayList<T>(totalNumbers.length);
        } else {
            currentNumberPool.removeAllElements();
        }
        for (int i = 0; i < totalNumbers.length; i++) {
            currentNumberPool.addElement(totalNumbers[i]);
        }
    }

    public void forceAddElement(T item) {
        // An item already in the pool is not added a second time.
        if (currentNumberPool.contains(item)) return;
        currentNumberPool.addElement(item);
    }


    public int getCurrentSize() {
        return currentNumberPool.size();
    }

    @Override
    public String toString() {
        return currentNumberPool.toString();
    }

    public void forceRemove(T item) {
        // The item is removed directly, and emptying the pool triggers the same refill as a draw.
        int index = currentNumberPool.getIndex(item);
        if (index != -1) {
            removeAt(index);
        }
    }

    public T[] getTotalArray() {
        return this.totalNumbers;
    }
}
