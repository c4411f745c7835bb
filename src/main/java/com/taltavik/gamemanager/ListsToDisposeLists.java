package com.taltavik.gamemanager;

import com.badlogic.gdx.utils.Disposable;
import com.taltavik.debug.Debug;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Registry of the resources that own native memory (bitmaps, atlases, pixmaps, skeleton
 * resources). Every resource registers itself when made.
 * <p>
 * While shouldStartForceDisposal is true (a view that loads its own art sets it on entering),
 * registered resources are also put on the force-disposal list, and forceRemoveAllPixmaps frees
 * them all when the view goes. disposeAll frees every resource still alive, on shutdown.
 */
public class ListsToDisposeLists {

    public static boolean shouldStartForceDisposal = false;

    /**
     * Every registered resource; weak, so resources dropped by the game are not held here.
     */
    private static final Set<Object> allObjects = Collections.newSetFromMap(new WeakHashMap<Object, Boolean>());

    /**
     * Resources registered while shouldStartForceDisposal was true.
     */
    private static final ArrayList<Object> forceDisposalList = new ArrayList<Object>();

    public static synchronized void addToList(Object o) {
        if (o == null) return;
        allObjects.add(o);
        if (shouldStartForceDisposal) {
            forceDisposalList.add(o);
        }
    }

    public static void add(Object o) {
        addToList(o);
    }

    /**
     * Frees every resource registered while force disposal was on, and empties that list.
     */
    public static synchronized void forceRemoveAllPixmaps() {
        for (int i = 0; i < forceDisposalList.size(); i++) {
            Object o = forceDisposalList.get(i);
            allObjects.remove(o);
            dispose(o);
        }
        forceDisposalList.clear();
    }

    /**
     * Frees every registered resource still alive.
     */
    public static synchronized void disposeAll() {
        Object[] objects = allObjects.toArray();
        allObjects.clear();
        forceDisposalList.clear();
        for (Object o : objects) {
            dispose(o);
        }
    }

    /**
     * Calls the resource's dispose(). A resource that fails to dispose (for example one already
     * freed) is reported and skipped.
     */
    private static void dispose(Object o) {
        try {
            if (o instanceof Disposable) {
                ((Disposable) o).dispose();
            } else {
                Method m = o.getClass().getMethod("dispose");
                m.invoke(o);
            }
        } catch (Exception e) {
            Debug.print("ListsToDisposeLists: could not dispose " + o + ": " + e);
        }
    }
}
