/*
 * Checks that ListsToDisposeLists files each resource by the static force-disposal flag as it is
 * when the resource is added. forceRemoveAllPixmaps then frees only the resources added while the
 * flag was on, and disposeAll frees the rest.
 */
package com.taltavik.gamemanager;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.utils.Disposable;

import org.junit.Test;

public class ListsToDisposeListsTest {

    static class Res implements Disposable {
        int disposed;

        public void dispose() {
            disposed++;
        }
    }

    /** A view frees the art it loaded; art loaded while force disposal was off (shop packs) stays. */
    @Test
    public void forceRemovalFreesOnlyWhatCameWhileOn() {
        Res kept = new Res();
        Res loaded = new Res();
        ListsToDisposeLists.shouldStartForceDisposal = false;
        ListsToDisposeLists.addToList(kept);
        ListsToDisposeLists.shouldStartForceDisposal = true;
        ListsToDisposeLists.addToList(loaded);
        // Called twice to show that a resource already freed is not disposed again:
        // loaded.disposed stays 1.
        ListsToDisposeLists.forceRemoveAllPixmaps();
        ListsToDisposeLists.forceRemoveAllPixmaps();
        ListsToDisposeLists.shouldStartForceDisposal = false;
        assertEquals(0, kept.disposed);
        assertEquals(1, loaded.disposed);
        ListsToDisposeLists.disposeAll();
        assertEquals(1, kept.disposed);
        assertEquals(1, loaded.disposed);
    }
}
