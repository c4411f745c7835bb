package com.taltavik.gamemanager;

import com.badlogic.gdx.utils.Disposable;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Bitmap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Frees what an object (or a class's statics) still refers to after its own deallocation, so
 * the references cannot keep large objects alive.
 */
public class Deallocator {

    /**
     * For an object (staticFields false): sets every non-final reference field it has, up the
     * class hierarchy, to null. The objects referred to are shared (bitmaps from caches, the view,
     * other entities) and are not disposed.
     * <p>
     * For a class (target is a Class, staticFields true): its own static reference fields hold the
     * resources the class cached, so bitmaps, skeleton resources and other disposables among them
     * are disposed before each field is set to null.
     *
     * @param target       the object, or the Class whose statics are freed
     * @param fieldsToKeep names of fields left untouched; may be null
     * @param staticFields true to free the static fields of the class, false for the instance
     *                     fields of the object
     */
    public static void disposeFields(Object target, String[] fieldsToKeep, boolean staticFields) {
        if (target == null) return;
        Class<?> cls = target instanceof Class ? (Class<?>) target : target.getClass();
        Object owner = staticFields ? null : target;

        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (f.getType().isPrimitive() || Modifier.isFinal(mod)) continue;
                if (Modifier.isStatic(mod) != staticFields) continue;
                if (isKept(f.getName(), fieldsToKeep)) continue;
                try {
                    f.setAccessible(true);
                    Object value = f.get(owner);
                    if (value == null) continue;
                    if (staticFields) {
                        dispose(value);
                    }
                    f.set(owner, null);
                } catch (Exception e) {
                    Debug.print("Deallocator: could not free " + c.getSimpleName() + "." + f.getName() + ": " + e);
                }
            }
            if (staticFields) break; // statics belong to the class itself
        }
    }

    /**
     * Disposes a bitmap, a libGDX disposable, anything else with a public dispose() (skeleton
     * resources), or each element of an array of those.
     */
    private static void dispose(Object value) throws Exception {
        if (value instanceof Bitmap) {
            ((Bitmap) value).dispose();
        } else if (value instanceof Disposable) {
            ((Disposable) value).dispose();
        } else if (value instanceof Object[]) {
            for (Object o : (Object[]) value) {
                if (o != null) dispose(o);
            }
        } else {
            Method m;
            try {
                m = value.getClass().getMethod("dispose");
            } catch (NoSuchMethodException e) {
                return;
            }
            m.invoke(value);
        }
    }

    private static boolean isKept(String name, String[] fieldsToKeep) {
        if (fieldsToKeep == null) return false;
        for (String s : fieldsToKeep) {
            if (name.equals(s)) return true;
        }
        return false;
    }
}
