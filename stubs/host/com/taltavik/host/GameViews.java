/*
 * Host part: names what the game shows, for the start command and the job tests: the current view
 * with its id, the screen open in gameplay, the GUI views stacked on top and an Android dialog
 * showing over the game (its texts and buttons).
 */
package com.taltavik.host;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.views.ViewGameplay;

import org.robolectric.shadows.ShadowDialog;

public final class GameViews {

    private GameViews() {
    }

    public static String describe() {
        GameView view = GameManager.currentView;
        if (view == null)
            return "no view";
        StringBuilder text = new StringBuilder(view.getClass().getSimpleName() + " (" + view.ID + ")");
        if (view instanceof ViewGameplay && ViewGameplay.currentScreen != null)
            text.append(" / ").append(ViewGameplay.currentScreen.getClass().getSimpleName())
                    .append(" (").append(ViewGameplay.currentScreen.ID).append(")");
        for (int i = 0; i < view.getGuiList().size(); i++)
            text.append(" + ").append(view.getGuiList().elementAt(i).getClass().getSimpleName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
            text.append(" + dialog [").append(texts(dialog.getWindow().getDecorView())).append("]");
        return text.toString();
    }

    /** The texts of a view tree, buttons included, in layout order. */
    public static String texts(View view) {
        if (view instanceof TextView)
            return ((TextView) view).getText().toString();
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String child = texts(group.getChildAt(i));
                if (!child.isEmpty())
                    text.append(text.length() > 0 ? " | " : "").append(child);
            }
        }
        return text.toString();
    }
}
