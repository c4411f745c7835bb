package com.taltavik.gamemanager;

/**
 * Hears the life of the entities it registered with (Entity.registerForlifecycleListener): their
 * creation, their destruction and the events they send out.
 */
public interface EntityLifecycleListener {

    void onCreate(Entity entity);

    void onDestroy(Entity entity);

    /**
     * An event sent by entity through notifyEvent, with its data.
     */
    void onEvent(int eventId, Entity entity, Object[] data);
}
