/*
 * Keeps a static queue of timed builds, each keyed by item id and attribute, and saves it through
 * Storage as semicolon-separated records so that a build's end time survives a restart. The queue
 * is read lazily: find loads it the first time it is used. startBuilding adds at most one build
 * per key, sets its end time on the wall clock, and saves. building and getRemainingTime only look
 * builds up. checkForCompletionOfItem is polled by its caller: it removes each build that is due,
 * delivers it through InformationCenter.applyPurchase, and saves once.
 */
package com.taltavik.newgameproject.shop;

import com.taltavik.platform.Storage;

import java.util.ArrayList;

/**
 * Items paid for with a build time: each waits in the queue until its end time, then is
 * delivered. The queue is saved under "buildingQueue" as "itemId,attribute,endMillis;..." so a
 * build goes on while the game is closed.
 */
public class ItemBuilder {
    private static final String STORAGE_KEY = "buildingQueue";

    private static class Build {
        String itemId;
        int attribute;
        long endMillis;
    }

    /**
     * Null until read; _initStatic sets it back to null, so the next find reloads it from storage.
     */
    private static ArrayList<Build> queue;

    public static void _initStatic() {
        queue = null;
    }

    public static void initAndReadBuildingQueue() {
        queue = new ArrayList<>();
        String stored = Storage.readData(STORAGE_KEY, "");
        if (stored.isEmpty()) return;
        for (String entry : stored.split(";")) {
            String[] parts = entry.split(",");
            // split drops trailing empty strings, so the ';' after the last record adds no entry;
            // any entry without exactly three comma parts is skipped.
            if (parts.length != 3) continue;
            Build build = new Build();
            build.itemId = parts[0];
            build.attribute = Integer.parseInt(parts[1]);
            build.endMillis = Long.parseLong(parts[2]);
            queue.add(build);
        }
    }

    private static void save() {
        StringBuilder sb = new StringBuilder();
        for (Build build : queue) {
            sb.append(build.itemId).append(',').append(build.attribute).append(',').append(build.endMillis).append(';');
        }
        Storage.saveData(STORAGE_KEY, sb.toString());
    }

    private static Build find(String itemId, int attribute) {
        if (queue == null) initAndReadBuildingQueue();
        for (Build build : queue) {
            if (build.itemId.equals(itemId) && build.attribute == attribute) return build;
        }
        return null;
    }

    public static void startBuilding(String itemId, int attribute, int seconds) {
        if (find(itemId, attribute) != null) return;
        Build build = new Build();
        build.itemId = itemId;
        build.attribute = attribute;
        // The long literal keeps the multiplication out of int range; for example, 60 seconds
        // gives now + 60000 ms.
        build.endMillis = System.currentTimeMillis() + seconds * 1000L;
        queue.add(build);
        save();
    }

    public static boolean building(String itemId, int attribute) {
        return find(itemId, attribute) != null;
    }

    /**
     * Seconds left on the build, 0 when it is not being built.
     */
    public static float getRemainingTime(String itemId, int attribute) {
        Build build = find(itemId, attribute);
        if (build == null) return 0;
        // Milliseconds left, divided as a float; for example, 1500 ms gives 1.5. A build past its
        // end reads 0 until it is delivered.
        return Math.max(0, (build.endMillis - System.currentTimeMillis()) / 1000f);
    }

    /**
     * Delivers every build whose time is over.
     */
    public static void checkForCompletionOfItem() {
        if (queue == null || queue.isEmpty()) return;
        long now = System.currentTimeMillis();
        boolean changed = false;
        // Walks backwards so that removing index i does not shift the entries that are still to be
        // checked.
        for (int i = queue.size() - 1; i >= 0; i--) {
            Build build = queue.get(i);
            if (build.endMillis <= now) {
                queue.remove(i);
                InformationCenter.applyPurchase(build.itemId, build.attribute);
                changed = true;
            }
        }
        if (changed) save();
    }
}
