/*
 * Host part: the README's start command. It starts the real launcher under Robolectric with the GPU
 * stood in, runs frames and prints each view the game shows as it changes. It answers as a user
 * who agrees: a dialog's first button is tapped and a permission prompt is allowed.
 *   mvn -B test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false [-Dframes=N]
 */
package com.taltavik.host;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taltavik.newgameproject.android.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartGame {

    @Test
    public void start() {
        int frames = Integer.getInteger("frames", 1200);
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        String shown = null;
        for (int i = 0; i < frames; i++) {
            host.frame();
            String now = GameViews.describe();
            if (!now.equals(shown)) {
                System.out.println("[frame " + host.frameCount() + "] " + now);
                shown = now;
            }
            if (host.answerPermissionRequest(true))
                System.out.println("[frame " + host.frameCount() + "] permission prompt: allowed");
            Dialog dialog = host.dialog();
            if (dialog != null) {
                List<View> buttons = new ArrayList<>();
                findButtons(dialog.getWindow().getDecorView(), buttons);
                if (!buttons.isEmpty()) {
                    String label = ((Button) buttons.get(0)).getText().toString();
                    System.out.println("[frame " + host.frameCount() + "] tap \"" + label + "\"");
                    host.clickDialogButton(label);
                }
            }
        }
        System.out.println("[frame " + host.frameCount() + "] end of run");
        for (String request : StandInServer.requests)
            System.out.println("[stand-in] " + request.substring(0, request.indexOf('\n')));
    }

    private static void findButtons(View view, List<View> buttons) {
        if (view instanceof Button)
            buttons.add(view);
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                findButtons(((ViewGroup) view).getChildAt(i), buttons);
    }
}
