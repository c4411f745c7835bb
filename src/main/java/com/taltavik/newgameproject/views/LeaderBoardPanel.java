/*
 * Draws one leaderboard row as a Spine skeleton, with names, scores, level and rank written at
 * named bones, and turns taps on its challenge and stats boxes into actions. The looping state
 * animation in CURRENT_ANIM is chosen by setMetaData or setMetaDataWithEntry, which compare the
 * player's stored top score with the leader's, and paint branches on that same value to decide
 * what text to draw. A tap only starts a one-shot click animation; the real action runs in
 * animationStateCompleteOfSkeleton when that animation finishes, and afterwards the state
 * animation is restored. update sets attachments, position and collision boxes each frame, and it
 * also runs a challenge that a rewarded ad asked for.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.menu.AdEventListener;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class LeaderBoardPanel implements AnimationEventListener, AdEventListener {

	private String leaderName = "No Leader yet";
	public int leaderScore = 0;
	public int playerScore = 0;
	int playerRank;
	private int rank;
	public ViewLeaderBoard viewLeaderboard;
	float totalScrollOffset = 0;
	private boolean rewardUser;
	/**
	 * Animation ids are hashes of the skeleton's animation names; completion callbacks report the
	 * same ids, so they are compared by value.
	 */
	private final int PLAYER_NOT_LEADER = PlatformService.getHashCode("normalPanel");
	private final int PLAYER_LEADER = PlatformService.getHashCode("goldenPanel");
	private final int PLAYER_LEADER_ENTER = PlatformService.getHashCode("goldenPanel_entry");
	private final int NO_SCORES = PlatformService.getHashCode("panel");
	private final int CHALLANGE_CLICK = PlatformService.getHashCode("challengeClick");
	private final int STATS_CLICK = PlatformService.getHashCode("stateClick");

	/**
	 * The looping animation that the panel goes back to after a click or entry animation has
	 * played.
	 */
	private int CURRENT_ANIM = 0;
	private boolean levelRankPanel;
	public int levelID;
	private SpineSkeleton animation;
	public CollisionSpine collision;
	float x;
	float y;
	private Bone name1, name2;
	private Bone score1, score2;
	private Bone level, mission;
	public Bone challengeBone, rankBone;
	private boolean challengeOpen;

	public LeaderBoardPanel(int levelID, float x, float y, SkeletonResources skeletonData) {
		this.levelID = levelID;
		animation = new SpineSkeleton(this, skeletonData);
		collision = new CollisionSpine(animation.skeleton);

		CURRENT_ANIM = NO_SCORES;
		animation.setAnimation(NO_SCORES, true);

		this.x = x;
		this.y = y;

		name1 = animation.skeleton.findBone("name1");
		name2 = animation.skeleton.findBone("name2");

		score1 = animation.skeleton.findBone("score1");
		score2 = animation.skeleton.findBone("score2");
		level = animation.skeleton.findBone("level");
		mission = animation.skeleton.findBone("mission");
		challengeBone = animation.skeleton.findBone("challenge");
		rankBone = animation.skeleton.findBone("rank");

		// Only levels before the last unlocked one open the challenge and stats buttons; if the
		// last unlocked id is 5, levels 0 to 4 are open.
		int level = LevelInfo.getLastLevelUnlockedId() - 1;
		challengeOpen = this.levelID <= level;
	}

	/**
	 * Display only the name and score
	 */
	public void setLevelRankPanel(boolean levelRankPanel) {
		// Level rank panels never show the challenge or stats buttons, so pointerPressed ignores
		// taps on them.
		this.challengeOpen = false;
		this.levelRankPanel = true;
		// Only a true argument switches the skeleton to the looping gold panel.
		if (levelRankPanel) {
			CURRENT_ANIM = PLAYER_LEADER;
			animation.setAnimation(CURRENT_ANIM, true);
		}
	}

	public void setRank(int rank) {
		this.rank = rank;
		// Only ranks 1 to 3 change the "rank" attachment; any other rank leaves the current
		// attachment as it was.
		switch (rank) {
			case 1:
				animation.skeleton.setAttachment("rank", "1st");
				break;
			case 2:
				animation.skeleton.setAttachment("rank", "2nd");
				break;
			case 3:
				animation.skeleton.setAttachment("rank", "3rd");
				break;
			default:
				break;
		}
	}

	public void setMetaData(String leaderName, int leaderScore, int playerRank) {
		this.leaderName = leaderName;
		this.leaderScore = leaderScore;
		this.playerRank = playerRank;

		// The row goes gold when the player is ranked first or beats the leader's score, and the
		// player's score then becomes the shown leader score. For example, leader 900 and player
		// 1200 gives PLAYER_LEADER with leaderScore 1200; a 900 to 900 tie at rank 2 stays a
		// normal row.
		playerScore = PlayerDataManager.getTopScoreForLevel(levelID);
		if (levelRankPanel) {
			CURRENT_ANIM = NO_SCORES;
		} else if (playerRank == 1 || playerScore > leaderScore) {
			CURRENT_ANIM = PLAYER_LEADER;
			this.leaderScore = playerScore;
		} else {
			CURRENT_ANIM = PLAYER_NOT_LEADER;
		}
		animation.setAnimation(CURRENT_ANIM, true);
	}

	/**
	 * Same choice as setMetaData, except the gold case plays the entry animation once; its
	 * completion handler then switches to the looping gold panel.
	 */
	public void setMetaDataWithEntry(String leaderName, int leaderScore, int playerRank) {
		this.leaderName = leaderName;
		this.leaderScore = leaderScore;
		this.playerRank = playerRank;

		playerScore = PlayerDataManager.getTopScoreForLevel(levelID);
		if (levelRankPanel) {
			CURRENT_ANIM = NO_SCORES;
		} else if (playerRank == 1 || playerScore > leaderScore) {
			CURRENT_ANIM = PLAYER_LEADER_ENTER;
			animation.setAnimation(CURRENT_ANIM, false);
			this.leaderScore = playerScore;
		} else {
			CURRENT_ANIM = PLAYER_NOT_LEADER;
			animation.setAnimation(CURRENT_ANIM, true);
		}
	}

	@Override
	public String toString() {
		// Level rank rows print as "name: score".
		if (levelRankPanel)
			return leaderName + ": " + leaderScore;
		return super.toString();
	}

	/**
	 * Always returns -1. A challenge tap is ignored while the click animation is already running,
	 * so repeated taps don't restart it.
	 */
	public int pointerPressed(int x, int y) {
		if (challengeOpen && collision.getCollidedBoundingBox(x, y).equals("challengeBox")) {
			if (animation.currentAnimation != CHALLANGE_CLICK) {
				animation.setAnimation(CHALLANGE_CLICK, 1);
				return -1;
			}
		}
		// The stats flag lives on the shared view, so once it is set, no panel attached to that
		// view can start another stats click.
		if (viewLeaderboard != null && !viewLeaderboard.statsButtonClicked && challengeOpen) {
			if (collision.getCollidedBoundingBox(x, y).equals("statsBox")) {
				viewLeaderboard.statsButtonClicked = true;
				animation.setAnimation(STATS_CLICK, 1);
				return -1;
			}
		}
		return -1;
	}

	public void update() {
		// The ad callback only sets a flag, and the challenge is started here during update.
		if (rewardUser) {
			challengeUser();
			rewardUser = false;
		}
		if (!levelRankPanel) {
			if (challengeOpen) {
				animation.skeleton.setAttachment("challenge", "challenge");
				animation.skeleton.setAttachment("stats", "stats");
				// The rank dish depends only on whether the player has a rank; the challenge and
				// stats attachments depend on challengeOpen.
				if (playerRank > 0) {
					animation.skeleton.setAttachment("rankDish", "rankDish");
				} else {
					animation.skeleton.setAttachment("rankDish", null);
				}
			} else {
				animation.skeleton.setAttachment("challenge", null);
				animation.skeleton.setAttachment("stats", null);
				if (playerRank > 0) {
					animation.skeleton.setAttachment("rankDish", "rankDish");
				} else {
					animation.skeleton.setAttachment("rankDish", null);
				}
			}
		}
		// Position is set before updateFrame so that the bone world positions read by paint and by
		// collision include the scroll offset.
		animation.skeleton.setPosition(x, y);
		animation.updateFrame();
		collision.update();
	}


	public void paintPlayerLeader(PolygonSpriteBatch pbatch) {
		SpineSkeleton.paint(pbatch, animation.skeleton);
		Game.gameplayFont.drawStringCentered(pbatch, "" + leaderName, name1.getWorldX(), name1.getWorldY(), name1.getScaleX());
		Game.goldenNumberFont.drawStringCentered(pbatch, "" + leaderScore, score1.getWorldX(), score1.getWorldY(), score1.getScaleX());
		Game.gameplayFont.drawStringCentered(pbatch, playerRank + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getScaleX());
	}

	public void paint(PolygonSpriteBatch pbatch) {
		SpineSkeleton.paint(pbatch, animation.skeleton);

		/*
		 * Name Score Name Score
		 *
		 * Player Rank Level
		 * */

		if (levelRankPanel) {
			Game.redFont.drawStringCentered(pbatch, "" + leaderName, name1.getWorldX(), name1.getWorldY(), name1.getScaleX());
			Game.goldenNumberFont.drawStringCentered(pbatch, "" + leaderScore, score1.getWorldX(), score1.getWorldY(), score1.getScaleX());
			Game.gameplayFont.drawStringCentered(pbatch, rank + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getScaleX());
		} else {

			// In both gold states the top line shows the player's own name, and leaderScore
			// already holds the player's score from setMetaData.
			if (CURRENT_ANIM == PLAYER_LEADER || CURRENT_ANIM == PLAYER_LEADER_ENTER) {
				Game.redFont.drawStringCentered(pbatch, "" + PlayerDataManager.getName(), name1.getWorldX(), name1.getWorldY(), name1.getScaleX());
				Game.goldenNumberFont.drawStringCentered(pbatch, "" + leaderScore, score1.getWorldX(), score1.getWorldY(), score1.getScaleX());
				Game.whiteFont.drawStringCentered(pbatch, "Level:", mission.getWorldX(), mission.getWorldY(), mission.getScaleX());
				Game.whiteFont.drawStringCentered(pbatch, "" + (levelID + 1), level.getWorldX(), level.getWorldY(), level.getScaleX());

				Game.redFont.drawStringCentered(pbatch, "You", name2.getWorldX(), name2.getWorldY(), name2.getScaleX());
				Game.goldenNumberFont.drawStringCentered(pbatch, "" + playerScore, score2.getWorldX(), score2.getWorldY(), score2.getScaleX());

				if (playerRank > 0)
					Game.goldenNumberFont.drawStringCentered(pbatch, "" + playerRank + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getScaleX());
			} else if (CURRENT_ANIM == PLAYER_NOT_LEADER || CURRENT_ANIM == NO_SCORES) {
				Game.redFont.drawStringCentered(pbatch, "" + leaderName, name1.getWorldX(), name1.getWorldY(), name1.getScaleX());
				Game.goldenNumberFont.drawStringCentered(pbatch, "" + leaderScore, score1.getWorldX(), score1.getWorldY(), score1.getScaleX());

				Game.redFont.drawStringCentered(pbatch, "You", name2.getWorldX(), name2.getWorldY(), name2.getScaleX());
				Game.goldenNumberFont.drawStringCentered(pbatch, "" + playerScore, score2.getWorldX(), score2.getWorldY(), score2.getScaleX());

				Game.whiteFont.drawStringCentered(pbatch, "Level:", mission.getWorldX(), mission.getWorldY(), mission.getScaleX());
				Game.whiteFont.drawStringCentered(pbatch, "" + (levelID + 1), level.getWorldX(), level.getWorldY(), level.getScaleX());
				if (CURRENT_ANIM == NO_SCORES) {
					if (playerRank > 0)
						Game.goldenNumberFont.drawStringCentered(pbatch, "" + playerRank + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getScaleX());
				} else {
					if (playerRank > 0)
						Game.goldenNumberFont.drawStringCentered(pbatch, "" + playerRank + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getScaleX());
				}

			} else if (CURRENT_ANIM == NO_SCORES) {
				Game.whiteFont.drawStringCentered(pbatch, "Level:", mission.getWorldX(), mission.getWorldY(), mission.getScaleX());
				Game.whiteFont.drawStringCentered(pbatch, "" + (levelID + 1), level.getWorldX(), level.getWorldY(), level.getScaleX());

				if (playerRank > 0)
					Game.goldenNumberFont.drawStringCentered(pbatch, "" + playerRank + ".", rankBone.getWorldX(), rankBone.getWorldY(), rankBone.getScaleX());
			}
		}
	}

	@Override
	public void animationEventOfSkeleton(int trackIndex, float time, String eventName) {

	}

	@Override
	public void animationStateCompleteOfSkeleton(int animationId) {
		// A finished stats click tells the view which panel was tapped and then goes back to the
		// looping state animation.
		if (animationId == STATS_CLICK) {
			if (viewLeaderboard != null)
				viewLeaderboard.onStatsClick(this);
			animation.setAnimation(CURRENT_ANIM, true);
		}
		// A finished challenge click starts the challenge, and a finished entry animation is
		// replaced by the looping gold panel.
		if (animationId == CHALLANGE_CLICK) {
			challengeUser();
		} else if (animationId == PLAYER_LEADER_ENTER) {
			CURRENT_ANIM = PLAYER_LEADER;
			animation.setAnimation(CURRENT_ANIM, true);
		}
	}

	/**
	 * Selects this level, passes the leader's name as the challenge opponent and changes view,
	 * then restores the state animation so the click animation doesn't remain.
	 */
	private void challengeUser() {
		LevelInfo.setLevel(levelID);
		ScreenLoading.setChallengeMode("" + leaderName, levelID);
		Game.changeView(500);
		animation.setAnimation(CURRENT_ANIM, true);
	}

	@Override
	public void animationInterruptedOfSkeleton(int animationId, int trackIndex) {

	}

	/**
	 * Offsets add up so resetScrollOffset can undo them all at once; +30 then -10 moves y by 20,
	 * and a reset subtracts 20.
	 */
	public void applyScrollOffset(float scrollOffset) {
		y += scrollOffset;
		totalScrollOffset += scrollOffset;
	}

	public float getY() {
		return y;
	}

	public float getX() {
		return x;
	}

	public void resetScrollOffset() {
		y -= totalScrollOffset;
		totalScrollOffset = 0;
	}

	@Override
	public void shownEvent() {
	}

	@Override
	public void noInternetEvent() {

	}

	@Override
	public void noAdDownloadedEvent() {

	}

	@Override
	public void rewardUserEvent() {
		// Handled on the next update call.
		rewardUser = true;
	}
	
}
