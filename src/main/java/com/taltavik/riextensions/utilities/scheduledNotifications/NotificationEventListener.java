package com.taltavik.riextensions.utilities.scheduledNotifications;

/**
 * Told at start which notification opened the game, and which notifications the user swiped
 * away without opening.
 */
public interface NotificationEventListener {
    void isStartedByClickingNotification(int id);

    void hasUnconsumedSwipedNotifications(int[] ids);
}
