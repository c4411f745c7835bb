package com.taltavik.newgameproject.views;

import com.taltavik.platform.ArrayList;

/**
 * The leaderboard of one level (levelID, 1-based): its scores in the order the server sent them,
 * the leader first.
 */
public class LeaderBoardInfo {
    public int levelID;
    public ArrayList<LeaderBoardInfoScore> scores = new ArrayList<LeaderBoardInfoScore>();

    public LeaderBoardInfo(int levelID) {
        this.levelID = levelID;
    }

    public void addScore(LeaderBoardInfoScore score) {
        scores.addElement(score);
    }
}
