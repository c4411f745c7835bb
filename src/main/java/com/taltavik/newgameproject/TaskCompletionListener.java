/*
 * Callback receiving a task's result object and whether it succeeded.
 */
package com.taltavik.newgameproject;

public interface TaskCompletionListener {

    public void onTaskCompleted(Object data, boolean isSuccessful);
}
