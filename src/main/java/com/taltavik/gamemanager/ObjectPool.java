package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * A pool of ready-made instances per class. addToPool builds the instances once (through the
 * class's public no-argument constructor); newObject hands a free one out and reclaimObject takes
 * it back, so nothing is allocated while the game runs.
 */
public class ObjectPool {

    /**
     * Free instances per class: Class to ArrayList of instances.
     */
    public DictionaryKeyValue<Class, ArrayList> objects = new DictionaryKeyValue<Class, ArrayList>();

    public ObjectPool() {
    }

    /**
     * Creates count instances of type and adds them to its free list.
     */
    public void addToPool(Class type, int count) throws Exception {
        ArrayList list = objects.get(type);
        if (list == null) {
            list = new ArrayList();
            objects.put(type, list);
        }
        for (int i = 0; i < count; i++) {
            list.addElement(type.getDeclaredConstructor().newInstance());
        }
    }

    /**
     * Takes a free instance of type out of the pool, or null when none is left.
     */
    public Object newObject(Class type) {
        ArrayList list = objects.get(type);
        if (list == null || list.size() == 0) {
            return null;
        }
        Object o = list.elementAt(list.size() - 1);
        list.removeElementAt(list.size() - 1);
        return o;
    }

    /**
     * Puts an instance back on the free list of its class. An instance already there is not added
     * twice.
     */
    public void reclaimObject(Object o) {
        ArrayList list = objects.get(o.getClass());
        if (list == null) {
            list = new ArrayList();
            objects.put(o.getClass(), list);
        }
        if (!list.contains(o)) {
            list.addElement(o);
        }
    }

    public void _deallocateClass() {
        if (objects != null) {
            objects.clear();
        }
        objects = null;
    }
}
