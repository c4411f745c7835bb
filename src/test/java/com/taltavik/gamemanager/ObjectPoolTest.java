package com.taltavik.gamemanager;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ObjectPoolTest {

    public static class Pooled {
        public Pooled() {
        }
    }

    /** Effects come from the pool; when it is empty none is made, and a reclaimed one is reused. */
    @Test
    public void emptyPoolGivesNullUntilReclaimed() throws Exception {
        ObjectPool pool = new ObjectPool();
        pool.addToPool(Pooled.class, 1);
        Object o = pool.newObject(Pooled.class);
        assertNotNull(o);
        assertNull(pool.newObject(Pooled.class));
        pool.reclaimObject(o);
        pool.reclaimObject(o);
        assertSame(o, pool.newObject(Pooled.class));
        assertNull(pool.newObject(Pooled.class));
    }
}
