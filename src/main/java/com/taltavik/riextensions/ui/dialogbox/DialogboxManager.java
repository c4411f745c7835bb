/*
 * Turns push-message JSON into on-screen dialogs. receivedNewDialog decides, for STICKY messages,
 * whether a stored copy or the incoming JSON is used, and passes it to processDialog.
 * processDialog drops expired messages and starts a worker thread that waits out the message's
 * delay, then calls startDialogbox. startDialogbox builds the title, body and button list and
 * hands them to showOptionsDialog, which creates the Android dialog on the UI thread. The shared
 * dialogNotification field holds the one delayed dialog that may be pending.
 */
package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogboxManager {

    public static final String TITLE = "title";
    public static final String BODY = "body";
    public static final String DELAY = "delay";
    public static final String TEXT = "text";
    public static final String SIGNATURE = "signature";
    public static final String BUTTONS = "buttons";
    public static final String DIALOG = "dialog";

    /**
     * Written by the caller of processDialog and read by the worker thread, so volatile lets the
     * worker's superseded check see the latest thread.
     */
    private static volatile Thread dialogNotification;

    public static void startDialogbox(final JSONObject jsonObject) {
        d("startURLOnUIThread("+jsonObject+")");

        // Fallback title. Both reads share one try, so a missing title also leaves msg empty,
        // while a missing body keeps the title already read.
        String title = "Example Studio";
        String msg = "";

        try {
            title =	jsonObject.getString(TITLE);
            msg = jsonObject.getString(BODY);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        Button[] buttons = null;

        // A missing or non-array "buttons" key lands in the outer catch and yields a single OK
        // button; a malformed entry only leaves its own slot null.
        try {
            JSONArray buttonsJA = jsonObject.getJSONArray(BUTTONS);
            buttons = new Button[buttonsJA.length()];
            for(int i = 0;i < buttonsJA.length();i++){
                try {
                    buttons[i] = new Button(buttonsJA.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

            try {
                buttons = new Button[]{
                        new Button(new JSONObject("{\"text\": \"OK\",\"actions\": [{\"type\": \"dismiss\",\"thread\": \"ui\"}]}")),
                };
            } catch (JSONException e1) {
                e1.printStackTrace();
            }


        }

        // Null slots get an empty label, so the dialog keeps one button per JSON entry and indexes
        // stay aligned; for example, three entries with the second malformed show labels "A", "",
        // "C".
        String[] options = new String[buttons.length];
        for(int i = 0;i < buttons.length;i++){
            options[i] = buttons[i] != null ? buttons[i].text : "";
        }

        final Button[] buttonsFinal = buttons;

        // Id -1 and null runnables mean clicks go only to this listener, which forwards to the
        // parsed Button at the same index and ignores null slots.
        showOptionsDialog(-1, title, msg, options, null, new DialogboxListener() {
            @Override
            public void onButtonClicked(int id, int buttonIndex, Runnable[] runnable) {
                if (buttonsFinal[buttonIndex] != null)
                    buttonsFinal[buttonIndex].onClicked();
            }
        }, false);
    }

    public static void d(String msg){
        Debug.print("DialogBoxManager >>> "+msg);
    }

    public static void receivedNewDialog(final  JSONObject jsonObject){
        d("receivedNewDialog("+jsonObject+")");

        try {
            // A missing notification_type throws to the outer catch, and nothing is shown.
            String notificationType = jsonObject.getString("notification_type");
            JSONObject storedJson = null;
            boolean sticky = notificationType.equals("STICKY");

            if (sticky) {
                try {
                    // A stored dialog is reused only when its signature matches the incoming one;
                    // on a mismatch the old sticky entry is cleared and the new JSON is saved in
                    // its place.
                    if(Storage.readData(DIALOG, null)!=null) {
                        storedJson = new JSONObject(Storage.readData(DIALOG, null));
                        JSONObject _signature = jsonObject;

                        if(!storedJson.getString(SIGNATURE).equals(_signature.getString(SIGNATURE))) {
                            PushMessageManager.clearStickyNotification(DIALOG);
                            storedJson = null;
                        }
                    }
                    if (storedJson == null) {
                        Storage.saveData(DIALOG, jsonObject.toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            } else if (notificationType.equals("NON-STICKY")) {
            }

            try {
                // Sticky messages with a matching stored copy are processed from that copy; all
                // others are processed from the incoming JSON.
                processDialog(storedJson != null ? storedJson : jsonObject);
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The dialog is built inside a UI-thread runnable because callers such as the delay worker run
     * on other threads.
     */
    public static void showOptionsDialog(final int dialogueBoxId, final String title, final String message, final String options[], final Runnable[] actionRunnable,final DialogboxListener listener, final boolean isContinueGameRequired) {
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                new AndroidDialogbox(dialogueBoxId, title, message, options,actionRunnable, listener).show();
            }
        });
    }

    public static void showOptionsDialog(final int dialogueBoxId, final String title, final String message, final String options[], final Runnable runnables[],final DialogboxListener listener) {
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                new AndroidDialogbox(dialogueBoxId, title, message, options,runnables, listener).show();
            }
        });
    }

    public static void processDialog(final JSONObject jsonObject){
        d("processDialog(" + jsonObject + ")");

        if(jsonObject == null)
            return;

        try {
            // The launch-count check runs only when the time check passed, because && skips it
            // once time has expired.
            boolean isTimeExpired = PushMessageManager.isTimeExpired(jsonObject,DIALOG,true);
            boolean isLaunchCountExpired = !isTimeExpired && PushMessageManager.isLaunchCountExpired(jsonObject,DIALOG,true);

            if(isTimeExpired || isLaunchCountExpired)
                return;

            try {
                // Cancels a dialog still waiting out its delay, so a newer message replaces it
                // rather than both showing.
                if(dialogNotification != null && dialogNotification.isAlive()){
                    dialogNotification.interrupt();
                    dialogNotification = null;
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            dialogNotification = new Thread(new Runnable() {
                @Override
                public void run() {
                    // DELAY is read as a string and parsed; if it is missing or not a number, the
                    // exception is swallowed and the dialog starts without waiting.
                    try {Utility.sleepThread(Integer.parseInt(jsonObject.getString(DELAY)));}
                    catch (Exception e){}
                    // The identity check drops a thread that a later call has replaced, whether or
                    // not its interrupt flag survived the sleep.
                    if (Thread.currentThread().isInterrupted() || dialogNotification != Thread.currentThread())
                        return;
                    try {
                        startDialogbox(jsonObject);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            dialogNotification.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
