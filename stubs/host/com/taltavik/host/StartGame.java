/*
 * Host part: the README's start command. It starts the real launcher under Robolectric with the GPU
 * stood in, runs frames and prints each view the game shows as it changes:
 *   mvn -B test -Dtest=StartGame -Dsurefire.failIfNoSpecifiedTests=false [-Dframes=N]
 */
package com.taltavik.host;

import com.taltavik.newgameproject.android.AndroidLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        }
    }
}
