package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.riextensions.pushmessage.PushMessageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One button of a server-pushed dialog: {"text": "...", "actions": [...]}. A click plays its
 * actions through PushMessageManager. A button without actions only closes the dialog.
 */
public class Button {

    public String text;
    private JSONArray actions;

    public Button(JSONObject jsonObject) throws JSONException {
        text = jsonObject.getString(DialogboxManager.TEXT);
        actions = jsonObject.optJSONArray("actions");
    }

    public void onClicked() {
        if (actions != null) {
            PushMessageManager.doActions(actions, false);
        }
    }
}
