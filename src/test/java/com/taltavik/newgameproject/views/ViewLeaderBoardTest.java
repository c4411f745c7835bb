/*
 * Checks the leaderboard view against the scores that StandInServer sends. The test sets a player
 * name, forces a refetch, counts the earlier requests to the scores endpoint, switches to view 531
 * and waits for scorers to arrive. It then reads the parsed rows for each level and confirms that
 * a new request carrying the name went out.
 */
package com.taltavik.newgameproject.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.platform.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The leaderboard (531) posts the player's name to the scores service and shows, per level, the
 * leader of the rows the service sends ("uuid|name|level|score|...-rank|rank").
 */
@RunWith(RobolectricTestRunner.class)
public class ViewLeaderBoardTest {

    @Test
    public void leaderboardShowsTheRowsTheScoresServiceSends() {
        GameHost<AndroidLauncher> host = new GameHost<>(AndroidLauncher.class);
        assertTrue(host.reachGameplay());
        PlayerDataManager.setPlayerName("Tester");
        ViewLeaderBoard.shouldRefetchScores = true;
        // The count is taken before the switch, so a new request can be told apart from requests
        // sent during start-up.
        int before = StandInServer.requestsTo("https://scores.example/Leaderboards/cookingcorner.php").size();
        Game.changeView(531);
        // The game's requests go out one at a time, so the scores may wait behind others.
        assertTrue(StandInServer.await(host, 1800, () -> GameManager.currentView != null && GameManager.currentView.ID == 531
                && ViewLeaderBoard.getLevelScorers(1) != null && ViewLeaderBoard.getLevelScorers(1).size() > 0));

        // getLevelScorers takes a zero-based index: 0 is level 1, and index 2 is a level with no
        // rows, which gives null rather than an empty list.
        ArrayList<LeaderBoardInfoScore> level1 = ViewLeaderBoard.getLevelScorers(0);
        assertEquals(2, level1.size());
        assertEquals("Mira", level1.elementAt(0).name);
        assertEquals(940, level1.elementAt(0).score);
        assertEquals("Joss", level1.elementAt(1).name);
        assertEquals("Tove", ViewLeaderBoard.getLevelScorers(1).elementAt(0).name);
        assertEquals(null, ViewLeaderBoard.getLevelScorers(2));
        java.util.List<String> sent = StandInServer.requestsTo("https://scores.example/Leaderboards/cookingcorner.php");
        assertFalse(sent.size() == before);
        assertTrue(sent.get(sent.size() - 1).contains("&fname=Tester"));
    }
}
