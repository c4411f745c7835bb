package com.taltavik.newgameproject.views;

/**
 * One leaderboard entry of a level: the player's name, id and score.
 */
public class LeaderBoardInfoScore {
    public String name;
    public String uuid;
    public int score;

    public LeaderBoardInfoScore(String name, String uuid, int score) {
        this.name = name;
        this.uuid = uuid;
        this.score = score;
    }
}
