/*
 * Queues a view change on the libGDX render thread after returning from an ad and decides which
 * screen or view to show. At most one such runnable is pending at a time: the stored runnable is
 * compared against the platform's pending list and clears itself once it runs. setView2 acts on
 * Game.afterAdScreen while gameplay is showing, and otherwise changes the view or notifies the
 * current one.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.GameGDX;
import com.taltavik.riextensions.utilities.Debug;

public class ChangeViewOnThread {
	public static void _initStatics() {
	}

	private static Runnable runnable;
	
	public static synchronized void onReturnFromAdSetViewOrScreen(final int id) {
	    Debug.print("changinggggggggg");
		if (!runnableIsAlreadyAdded()) {
			runnable = new Runnable() {

				public void run() {
					setView(id);
					runnable = null;
				}
			};
			// run executes later on the render thread, so setView and its state changes happen
			// there.
			Gdx.app.postRunnable(runnable);
		}
	}


	private static boolean runnableIsAlreadyAdded() {


		Array<Runnable> array = GameGDX.instance.platformUtilities.getPostRunnables();
		if (array == null)
			return false;

		// Matches only the exact runnable this class stored; when none is stored nothing equals
		// null and false is returned.
		for (Runnable run : array) {
			if (run.equals(runnable)) {
				return true;
			}
		}


		return false;
	}


	public static synchronized void setView(int id) {
		try {
			setView2(id);
		} catch (Exception e) {
			// Exceptions are printed and swallowed so they do not escape into the caller that runs
			// the posted runnable.
			e.printStackTrace();
		}
	}


	private static void setView2(int id) {


		if (GameManager.currentView instanceof ViewGameplay) {
			switch (Game.afterAdScreen) {

				case 52:
					ViewGameplay.getInstance().setGameOverScreen2();
					break;


				case 53:
					ViewGameplay.getInstance().setLevelClearScreen2();
					break;
			}
			// Reset to 50 after any value, including values other than 52 and 53.
			Game.afterAdScreen = 50;
		} else {
			if (Game.afterAdScreen == 54) {
				Game.afterAdScreen = 50;
				return;
			}
			if (GameManager.currentView == null) {
				// With no current view, id 500 is skipped while a loading screen is running.
				if (id == 500 && (GameGDX.instance.runningLoadingScreen || ScreenLoading.loadingScreenIsActive)) {
					return;
				}
				Game.changeView2(id);
			} else
				GameManager.currentView.onReturnFormAd();
		}


	}
}
