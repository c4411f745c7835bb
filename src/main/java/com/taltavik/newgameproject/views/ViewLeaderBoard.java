/*
 * Shows a scrollable leaderboard with one panel per level, fetching scores from a web service on a
 * background thread and handing parsing back to the UI thread. The constructor builds the panels.
 * It then either loads scores and calls enter() when a player name exists, or arms a short timer
 * that asks for one. update() and the pointer handlers track a drag into dy, which scrollPanels()
 * clamps, applies and decays each frame. Parsed scores live in static fields, so a later instance
 * reuses them unless shouldRefetchScores is set. When a detail sub-screen is active, update, paint
 * and input all go to it first.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.screens.ScreenLoading;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

public class ViewLeaderBoard extends GameView implements Runnable, AnimationEventListener {
    /**
     * Vertical distance in pixels between neighbouring level panels when they are laid out in
     * enter().
     */
    private static final int PADDING_Y = 160;
    private static final String scoreURL = "https://scores.example/Leaderboards/cookingcorner.php";
    /**
     * Animation ids are hashed from the skeleton's animation names so they can be compared with
     * the ids passed to animationStateCompleteOfSkeleton.
     */
    private static final int IDLE = PlatformService.getHashCode("idle");
    private static final int EXIT = PlatformService.getHashCode("exit");
    private static final int ENTER = PlatformService.getHashCode("enter");
    /**
     * Request code passed to getUserInput; userInputReceived ignores input that carries any other
     * code.
     */
    private static final int DIALOGUE_PLAYERNAME = 111;
    /**
     * Last server response, kept static so checkScores() can parse it again for a new instance
     * without downloading.
     */
    private static String actualResponseString = "";
    /**
     * Panel index of the level just cleared, or -1 for none; enter() scrolls to it and the exit
     * animation uses it to move on to the next level.
     */
    public static int levelCearLevelID;
    public static boolean shouldRefetchScores = false;
    private static DictionaryKeyValue<Integer, LeaderBoardInfo> leaderBoardInfoDictionaryKeyValue;
    /**
     * Rank list from the second section of the response, read by panel index in
     * parseAndSetActual().
     */
    private static ArrayList<Integer> playerRanks;
    public int startY;
    public float dy = 0;
    public float scrollLerp = 0.1f;
    public boolean statsButtonClicked;
    /**
     * -999 means no pointer owns the current drag; only the pointer that pressed first can scroll.
     */
    public int dragPointerID = -999;
    public int totalDragged;
    private boolean connecting;
    private boolean retrying;
    private boolean infoLoaded;
    private boolean entered;
    private String playerScores;
    /**
     * minIndex..maxIndex is the range of panels that are updated, scrolled and drawn; -1 means no
     * panel has a positive leader score yet. challengeMinIndex is the first unlocked panel where
     * the player is not rank 1.
     */
    private int minIndex = -1, maxIndex = -1, challengeMinIndex = -1;
    private SpineSkeleton spineSkeleton;
    private CollisionSpine collisionSpine;
    private ArrayList<LeaderBoardPanel> leaderBoardPanelArrayList;
    private SkeletonResources leaderBoardPanelResources;
    private Timer nameAskDelayTimer;
    private GameFont leaderboardWhite, leaderboardYellow;
    private float startingY;
    private Bitmap bg;
    private ScreenLeaderboardSubSet screenLevelWiseLeaderboard;

    public ViewLeaderBoard() {
        ID = 531;
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/leaderboard/screen/", 0.55f);
        spineSkeleton = new SpineSkeleton(this, skeletonResources);
        spineSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        spineSkeleton.skeleton.setY(0);

        collisionSpine = new CollisionSpine(spineSkeleton.skeleton);
        spineSkeleton.setAnimation(ENTER, false);

        leaderBoardPanelResources = new SkeletonResources("Images/GUI/leaderboard/tab/", 0.6f);
        leaderBoardPanelArrayList = new ArrayList<>();
        playerRanks = new ArrayList<>();
        try {
            leaderboardWhite = new GameFont("Images/GUI/leaderboard/leaderBoard_white/fonts");
            leaderboardYellow = new GameFont("Images/GUI/leaderboard/leaderBoard_yellow/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Panels start at fifty screen heights down, and enter() later moves them to 0.28 of the
        // screen height.
        startingY = GameManager.screenHeight * 50f;

        for (int i = 0; i < LevelInfo.levels.size(); i++) {
            LeaderBoardPanel leaderBoardPanel = new LeaderBoardPanel(i, GameManager.screenWidth / 2f, startingY + (i * PADDING_Y), leaderBoardPanelResources);
            leaderBoardPanelArrayList.addElement(leaderBoardPanel);
            leaderBoardPanel.viewLeaderboard = this;
        }

        // The score dictionary is static, so it is created once and then shared by later
        // instances.
        if (leaderBoardInfoDictionaryKeyValue == null)
            leaderBoardInfoDictionaryKeyValue = new DictionaryKeyValue();

        bg = new Bitmap("Images/GUI/leaderboard/bg1.png");

        float delayTime = Timer.framesToTime(10);
        nameAskDelayTimer = new Timer(delayTime);
        // Without a stored name the timer runs for 10 frames before update() opens the name
        // dialog; scores load only after a valid name arrives.
        if (PlayerDataManager.isNameSet()) {
            checkScores();
            enter();
        } else {
            nameAskDelayTimer.activate();
        }

        statsButtonClicked = false;
        screenLevelWiseLeaderboard = new ScreenLeaderboardSubSet(11, this);
    }

    public void setLevelWiseLeaderboard(int levelID, int rank) {
        screenLevelWiseLeaderboard.activate(levelID, rank);
        screenLevelWiseLeaderboard.enter();
    }

    /**
     * Testing for presence needs the null default, since any stored value, even an empty one,
     * counts as set; otherwise a new UUID is generated.
     */
    private void checkUUIDStatus() {
        boolean UUIDSet = Storage.readData("UUID", null) != null;
        if (UUIDSet) {
            GameManager.UUID = Storage.readData("UUID", "");
        } else {
            GameManager.generateUUID();
        }
    }

    /**
     * A download starts when nothing is cached or a refetch was asked for; otherwise the cached
     * response string is parsed again and the flags go straight to the loaded state.
     */
    private void checkScores() {
        if (leaderBoardInfoDictionaryKeyValue.size() == 0 || shouldRefetchScores) {
            leaderBoardInfoDictionaryKeyValue.clear();
            refreshScores();
        } else {
            infoLoaded = true;
            connecting = false;
            retrying = false;
            parseScoreString();
        }
    }

    private void refreshScores() {
        retrying = false;
        connecting = true;
        infoLoaded = false;
        downloadScores();
    }

    /**
     * The flags are set before the thread starts so paintGUI shows "Loading" at once; the thread
     * runs run() and so loadScoresFromServer().
     */
    private void downloadScores() {
        retrying = false;
        infoLoaded = false;
        connecting = true;
        new Thread(this).start();
    }

    @Override
    public void update() {
        if (screenLevelWiseLeaderboard.isActive) {
            screenLevelWiseLeaderboard.updateScreen();
            return;
        }
        // When the timer fires it is switched off, so the dialog opens once per activation; a
        // rejected name turns it back on.
        if (nameAskDelayTimer.update()) {
            nameAskDelayTimer.deactivate();
            GameGDX.instance.platformUtilities.getUserInput(DIALOGUE_PLAYERNAME, "Set Your User Name, Max 8 characters");
        }

        scrollPanels();

        // maxIndex becomes the last index of the leading run of panels with a positive score,
        // stopping at the first empty one. Scores 500, 300, 0, 800 give maxIndex 1. The loop never
        // lowers a value set on an earlier frame.
        for (int i = 0; i < leaderBoardPanelArrayList.size(); i++) {
            int score = leaderBoardPanelArrayList.elementAt(i).leaderScore;
            if (score <= 0)
                break;
            else
                maxIndex = i;
        }
        if (maxIndex >= 0) {
            minIndex = 0;
        }

        if (minIndex > -1 && maxIndex > -1) {
            for (int i = minIndex; i <= maxIndex; i++) {
                leaderBoardPanelArrayList.elementAt(i).update();
                // The first panel in range whose player is not rank 1 and whose level is unlocked
                // becomes challengeMinIndex; once set it stays set.
                if (leaderBoardPanelArrayList.elementAt(i).playerRank != 1 && challengeMinIndex == -1) {
                    Level levelByLevelID = LevelInfo.getLevelByLevelID(i);
                    if (levelByLevelID != null && levelByLevelID.getID() <= LevelInfo.getLastLevelUnlockedId())
                        challengeMinIndex = i;
                }
            }
        }
        spineSkeleton.updateFrame();
        collisionSpine.update();
    }

    /**
     * The top panel may not move below the top limit, and the last panel's bottom edge may not
     * rise above the bottom limit. With the top panel at 300, a limit of 320 and dy 50, the
     * overshoot is 30, so dy becomes 20 and the panel stops at 320.
     */
    private void scrollPanels() {
        if (minIndex > -1 && maxIndex > 0) {
            LeaderBoardPanel panel1 = leaderBoardPanelArrayList.elementAt(minIndex);
            LeaderBoardPanel panel2 = leaderBoardPanelArrayList.elementAt(maxIndex);
            if (dy > 0 && panel1.getY() + dy > getTopScrollLimit()) {
                dy -= Math.abs((panel1.getY() + dy) - getTopScrollLimit());
            } else if (dy < 0 && panel2.getY() + panel2.collision.getHeight() / 2f + dy < getBottomScrollLimit()) {
                dy += Math.abs(((panel2.getY() + panel2.collision.getHeight() / 2f) + dy) - getBottomScrollLimit());
            }

            for (int i = minIndex; i <= maxIndex; i++) {
                LeaderBoardPanel panel = leaderBoardPanelArrayList.elementAt(i);
                panel.applyScrollOffset(dy);
            }
        }
        // dy decays toward zero each frame even without scrolling, which gives the drag its glide
        // after release.
        dy = Utility.lerp(dy, 0f, scrollLerp);
    }

    /**
     * When fewer than five panels are listed, the limit is the last panel's own bottom edge. When
     * there are more, it is 90% of the screen height, so the list can scroll up until its end
     * reaches there.
     */
    private float getBottomScrollLimit() {
        if (maxIndex < 5) {
            return leaderBoardPanelArrayList.elementAt(maxIndex).y + leaderBoardPanelArrayList.elementAt(maxIndex).collision.getHeight() / 2f;
        } else {
            return GameManager.screenHeight * 0.9f;
        }
    }

    private float getTopScrollLimit() {
        return startingY;
    }

    @Override
    public void paint(PolygonSpriteBatch polygonSpriteBatch, float v) {
    }

    @Override
    public void paint3D(ModelBatch modelBatch) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch polygonSpriteBatch) {
        // The sub-screen draws in place of the list, frame and background.
        if (screenLevelWiseLeaderboard.isActive) {
            screenLevelWiseLeaderboard.paintScreenGUI(polygonSpriteBatch);
            return;
        }
        Bitmap.drawBitmap(polygonSpriteBatch, bg, GameManager.screenWidth / 2f - bg.getWidth() / 2f, 0, bg.getWidth() / 2f, 0, 0, 1f, 1f);
        // Loading wins over the other states. Then a failed load, or no panel with a score, shows
        // the retry message. Panels draw only when loaded and a range exists.
        if (connecting) {
            Game.font2.drawString("Loading", polygonSpriteBatch, GameManager.screenWidth / 2f - Game.font2.stringWidth("Loading") / 2f, GameManager.screenHeight / 2 - Game.font2.stringHeight() / 2);
        } else if (retrying || (minIndex == -1 && maxIndex == -1)) {
            Game.font2.drawString("Could not load scores", polygonSpriteBatch, GameManager.screenWidth / 2f - Game.font2.stringWidth("Could not load scores") / 2f, GameManager.screenHeight / 2);
            Game.font2.drawString("Please Try Again later..", polygonSpriteBatch, GameManager.screenWidth / 2f - Game.font2.stringWidth("Please Try Again later..") / 2f, GameManager.screenHeight / 2 + Game.font2.fontHeight);
        } else {
            if (infoLoaded && minIndex > -1 && maxIndex > -1) {
                for (int i = minIndex; i <= maxIndex; i++) {
                    leaderBoardPanelArrayList.elementAt(i).paint(polygonSpriteBatch);
                }
            }
        }
        // The frame skeleton and its collision boxes are drawn after the panels so the frame
        // covers them.
        SpineSkeleton.paint(polygonSpriteBatch, spineSkeleton.skeleton);
        collisionSpine.paint(polygonSpriteBatch, Point.Zero);
    }

    @Override
    public void handleSwipe(int i, int i1) {
    }

    @Override
    public void pointerPressed(int pointerId, int x, int y) {
        if (screenLevelWiseLeaderboard.isActive) {
            screenLevelWiseLeaderboard.pointerPressed(pointerId, x, y);
            return;
        }
        // "closeBox" starts the exit animation, whose completion in
        // animationStateCompleteOfSkeleton changes view. A press on the frame body "boundingbox"
        // is ignored, so only presses on the list begin a drag.
        String boundingBoxName = collisionSpine.getCollidedBoundingBox(x, y);
        if (boundingBoxName.equals("closeBox")) {
            spineSkeleton.setAnimation(EXIT, false);
            return;
        }

        if (boundingBoxName.equals("boundingbox"))
            return;

        if (dragPointerID == -999) {
            dragPointerID = pointerId;
            startY = y;
            totalDragged = 0;
        }
    }

    @Override
    public void pointerReleased(int pointerId, int x, int y) {
        if (screenLevelWiseLeaderboard.isActive) {
            screenLevelWiseLeaderboard.pointerReleased(pointerId, x, y);
            return;
        }
        String boundingBoxName = collisionSpine.getCollidedBoundingBox(x, y);
        // Releasing over the close box or frame body ends a drag owned by this pointer before
        // those early returns, so the drag id is never left set.
        if (dragPointerID == pointerId && (boundingBoxName.equals("closeBox") || boundingBoxName.equals("boundingbox")))
            dragPointerID = -999;
        if (boundingBoxName.equals("closeBox"))
            return;

        if (boundingBoxName.equals("boundingbox"))
            return;

        // A release after more than 10 pixels of movement counts as the end of a scroll, not a
        // tap, so no panel is clicked.
        if (dragPointerID == pointerId) {
            dragPointerID = -999;
            if (totalDragged > 10) return;
        }

        // Taps reach the panels on release, not on press, so a drag can cancel them first.
        if (minIndex > -1 && maxIndex > -1) {
            for (int i = minIndex; i <= maxIndex; i++) {
                leaderBoardPanelArrayList.elementAt(i).pointerPressed(x, y);
            }
        }
        // Clears leftover scroll momentum once a release goes through to the panels.
        dy = 0;


    }

    @Override
    public void pointerDragged(int pointerId, int x, int y) {
        if (screenLevelWiseLeaderboard.isActive) {
            screenLevelWiseLeaderboard.pointerDragged(pointerId, x, y);
            return;
        }
        if (dragPointerID == pointerId) {
            // dy moves halfway toward this move's finger delta. From dy 0 with startY 400 and y
            // 380, dy becomes -10 and totalDragged grows by 10. A downward dy over 100 adds a flat
            // 100 and returns early.
            dy = Utility.lerp(dy, y - startY, 0.5f);
            startY = y;
            if (dy > 100) { totalDragged += 100; return; }
            totalDragged += Math.abs(dy);

        }
    }

    @Override
    public void keyPressed(int i, int i1) {
    }

    @Override
    public void keyReleased(int i, int i1) {
    }

    @Override
    public void keyRepeated(int i, int i1) {
    }

    @Override
    public void userSelectionReceived(int i, int i1, String[] strings) {
    }

    @Override
    public void userInputReceived(int requestCode, String userInput) {
        if (screenLevelWiseLeaderboard.isActive)
            return;
        if (requestCode == DIALOGUE_PLAYERNAME && userInput != null) {
            // The pattern accepts an empty string, hence the separate empty check. Any rejection
            // shows a message and re-arms the timer, so the prompt comes back.
            if (userInput.contains(" ") || !isAlphaNumeric(userInput) || userInput.equals("")) {
                PlatformService.showMessageBox("Error", "Name cannot contain spaces or special characters");
                nameAskDelayTimer.activate();
            } else {
                if (userInput.length() > 8) {
                    PlatformService.showMessageBox("Error", "Please enter max 8 characters");
                    nameAskDelayTimer.activate();
                } else {
                    // Once the name is saved the first load begins and the view is laid out.
                    PlayerDataManager.setPlayerName(userInput);
                    checkScores();
                    enter();
                }
            }
        }
    }

    @Override
    public void onBackKey() {
        if (screenLevelWiseLeaderboard.isActive) {
            screenLevelWiseLeaderboard.onBackKey();
            return;
        }
        spineSkeleton.setAnimation(EXIT, false);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void animationEventOfSkeleton(int i, float v, String s) {
    }

    @Override
    public void animationInterruptedOfSkeleton(int i, int i1) {
    }

    @Override
    public void animationStateCompleteOfSkeleton(int animationID) {
        // The enter animation hands over to a looping idle.
        if (animationID == ENTER) {
            spineSkeleton.setAnimation(IDLE, true);
        }
        // On exit, a challenge run returns to view 505. After a level clear, the next level is
        // chosen and view 500 opens, but only when the cleared level is not the last and the next
        // id is below the last unlocked id. All other cases go to 505.
        if (animationID == EXIT) {
            int levelID = levelCearLevelID + 1;
            if (ScreenLoading.getChallengeLevel() > -1) {
                Game.changeView(505);
            } else if (levelCearLevelID > -1) {
                if (levelCearLevelID < ViewLevelSelect.TOTAL_LEVEL_COUNT - 1 && levelID < LevelInfo.getLastLevelUnlockedId()) {
                    LevelInfo.setLevel(levelID);
                    levelCearLevelID = -1;
                    Game.changeView(500);
                    return;
                }
            }
            Game.changeView(505);

        }
    }

    @Override
    public void deallocate() {
        // Child screen, panel skins, background and skeleton are released; the static score data
        // is kept for later instances.
        if (screenLevelWiseLeaderboard != null)
            screenLevelWiseLeaderboard.deallocate();
        if (leaderBoardPanelResources != null) {
            leaderBoardPanelResources.dispose();
        }
        leaderBoardPanelResources = null;
        if (bg != null)
            bg.dispose();
        bg = null;
        leaderBoardPanelArrayList.removeAllElements();
        leaderBoardPanelArrayList = null;
        if (spineSkeleton != null) {
            spineSkeleton.dispose();
            spineSkeleton = null;
        }
    }

    @Override
    public void run() {
        loadScoresFromServer();
    }

    /**
     * The POST body is put together in this order: UUID and encoded name, then the platform
     * fields, then the request fields with entry and level counts, then submitScore when the
     * player has scores.
     */
    private void loadScoresFromServer() {
        String parameters = "&UUID=" + GameManager.UUID;
        parameters = parameters + "&fname=" + ScreenLeaderboardSubSet.encodeParameter(PlayerDataManager.getName());
        Debug.print("postData: " + parameters);
        int responseEntriesCount = 3;

        String requestParameters = "&packageName=" + "com.taltavik.cookingrestaurant" + "&responseEntriesCount=" + responseEntriesCount + "&levelEntriesCount=" + LevelInfo.levels.size();
        String urlParameters = getPostParameters(requestParameters) + requestParameters;

        String submitsScores = getPlayerScores();
        String playerScores = "";
        if (!submitsScores.equals(""))
            playerScores += "&submitScore=" + submitsScores;


        String postUrlParameters = urlParameters;
        if (!playerScores.equals(""))
            postUrlParameters += playerScores;

        postUrlParameters = parameters + postUrlParameters;
        // The callback may run off the UI thread. It stores the response and sets the flags, and
        // parseScoreString then moves the panel work onto the UI thread. A null response or any
        // exception leaves the view in the retry state.
        PlatformService.getStringResponseFromServer(scoreURL, postUrlParameters, new NetworkResponseListener() {
            //response parsing
            @Override
            public void networkResponseAvailable(String response) {
                Debug.print("response:" + response);
                try {
                    if (response != null) {
                        actualResponseString = response;
                        retrying = false;
                        infoLoaded = true;
                        connecting = false;
                        parseScoreString();
                    } else {
                        retrying = true;
                        connecting = false;
                        infoLoaded = false;
                    }
                } catch (Exception e) {
                    retrying = true;
                    connecting = false;
                    infoLoaded = false;
                }
            }
        });
    }

    private void parseScoreString() {
        // Parsing changes panels that the render thread draws, so it runs right away only on the
        // UI thread and is otherwise posted with Gdx.app.postRunnable. A parse failure turns into
        // the retry state.
        if (GameGDX.uiThreadID == Thread.currentThread().getId()) {
            try {
                parseAndSetActual();
            } catch (Exception e) {
                connecting = false;
                infoLoaded = false;
                retrying = true;
            }
        } else {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        parseAndSetActual();
                    } catch (Exception e) {
                        connecting = false;
                        infoLoaded = false;
                        retrying = true;
                    }
                }
            });
        }
    }

    /**
     * The response has two sections split on '-'. The first is '|'-separated groups of uuid, name,
     * level id and score. The second is '|'-separated ranks, one per level. Bad numbers or missing
     * sections throw here and are caught by the caller.
     */
    private void parseAndSetActual() {
        String[] responses = actualResponseString.split("-");
        String response1 = responses[0];
        String response2 = responses[1];
        String[] entries = response1.split("\\|");
        // Old score lists are emptied but their level keys are kept, so levels absent from the new
        // response keep empty entries.
        if (leaderBoardInfoDictionaryKeyValue != null) {
            Object[] keys = leaderBoardInfoDictionaryKeyValue.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                LeaderBoardInfo info = leaderBoardInfoDictionaryKeyValue.get((Integer) keys[i]);
                info.scores.removeAllElements();
            }
        }
        // Reads four fields per step. "u1|Ann|1|500|u2|Bob|1|300" adds Ann 500, then Bob 300, to
        // level 1.
        for (int i = 0; i < entries.length; i += 4) {
            String playerUUD = entries[i + 0];
            int levelID = Integer.parseInt(entries[i + 2]);
            String playerName = entries[i + 1];
            int score = Integer.parseInt(entries[i + 3]);
            LeaderBoardInfo leaderBoardInfo = leaderBoardInfoDictionaryKeyValue.get(levelID);
            if (leaderBoardInfo != null) {
                leaderBoardInfo.addScore(new LeaderBoardInfoScore(playerName, playerUUD, score));
            } else {
                LeaderBoardInfo boardInfo = new LeaderBoardInfo(levelID);
                boardInfo.addScore(new LeaderBoardInfoScore(playerName, playerUUD, score));
                leaderBoardInfoDictionaryKeyValue.put(levelID, boardInfo);
            }
        }

        String[] entries2 = response2.split("\\|");
        for (int i = 0; i < entries2.length; i++) {
            int rank = Integer.parseInt(entries2[i]);
            playerRanks.addElement(rank);
        }

        // Server level ids are 1-based, so id 1 fills panel 0. Each panel gets that level's first
        // stored score and the rank at the same index.
        Object[] levelIDs = leaderBoardInfoDictionaryKeyValue.getAllKeys();
        for (int i = 0; i < levelIDs.length; i++) {
            int level = (Integer) levelIDs[i] - 1;
            LeaderBoardInfo leaderBoardInfo = leaderBoardInfoDictionaryKeyValue.get((Integer) levelIDs[i]);
            leaderBoardPanelArrayList.elementAt(level).setMetaData(leaderBoardInfo.scores.elementAt(0).name, leaderBoardInfo.scores.elementAt(0).score, playerRanks.elementAt(level));
        }
    }

    private String getPostParameters(String params) {
        // Off the desktop, the extension library's request parameters are used and params is not
        // included. On the desktop, fixed app and device values are added to params.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            return com.taltavik.riextensions.utilities.Utility.getParametersAsString(com.taltavik.riextensions.utilities.Utility.getRequestParameters());
        }
        String postParameters = params;
        postParameters += "&appVersion=" + 150;
        postParameters = postParameters + "&appName=" + "CookingRestaurant";
        postParameters += "&deviceUID=" + "desktopID";
        return postParameters;
    }

    /**
     * The * quantifier lets the empty string match.
     */
    public static boolean isAlphaNumeric(String s) {
        return s != null && s.matches("^[a-zA-Z0-9]*$");
    }

    /**
     * Builds one "level|score;" pair for each level with a positive top score, with the level
     * number 1-based. Scores 1200 at index 0 and 800 at index 2 give "1|1200;3|800;". With no
     * scores it gives "", and the caller then leaves out submitScore.
     */
    public String getPlayerScores() {
        int levels = LevelInfo.levels.size();
        playerScores = "";
        for (int i = 0; i < levels; i++) {
            int score = PlayerDataManager.getTopScoreForLevel(i);
            if (score > 0) {
                String scoreString = "";
                scoreString += i + 1;
                scoreString += "|" + score;
                playerScores += scoreString + ";";
            }
        }
        return playerScores;
    }

    public void enter() {
        checkUUIDStatus();
        for (int i = 0; i < leaderBoardPanelArrayList.size(); i++) {
            leaderBoardPanelArrayList.elementAt(i).resetScrollOffset();
        }
        // Each entry lays the list out again from scratch: offsets are reset, and panel i is
        // placed at 0.28 of the screen height plus i × 160.
        startingY = GameManager.screenHeight * 0.28f;
        for (int i = 0; i < LevelInfo.levels.size(); i++) {
            leaderBoardPanelArrayList.elementAt(i).y = startingY + (i * PADDING_Y);
        }

        int level;
        // In a challenge or after a level clear, that level's panel shows the player as rank 1
        // when their best beats the server's leader. The panel is then centred by adjustButtons.
        if (ScreenLoading.getChallengeLevel() > -1) {
            level = ScreenLoading.getChallengeLevel();
            int index = ScreenLoading.getChallengeLevel();

            int topScore = leaderBoardPanelArrayList.elementAt(index).leaderScore;
            if (PlayerDataManager.getTopScoreForLevel(index) > topScore) {
                leaderBoardPanelArrayList.elementAt(index).setMetaDataWithEntry(PlayerDataManager.getName(), PlayerDataManager.getTopScoreForLevel(index), 1);
            }
            adjustButtons(level);
        } else if (levelCearLevelID > -1) {
            level = levelCearLevelID;

            int topScore = leaderBoardPanelArrayList.elementAt(level).leaderScore;
            if (PlayerDataManager.getTopScoreForLevel(level) > topScore) {
                leaderBoardPanelArrayList.elementAt(level).setMetaDataWithEntry(PlayerDataManager.getName(), PlayerDataManager.getTopScoreForLevel(level), 1);
            }
            adjustButtons(level);
        } else {
            // With no focused level, the player's better local scores replace the leader on every
            // panel, but only once both indices and challengeMinIndex are set.
            if (minIndex > -1 && maxIndex > -1 && challengeMinIndex > -1) {
                for (int i = 0; i < leaderBoardPanelArrayList.size(); i++) {
                    int topScore = leaderBoardPanelArrayList.elementAt(i).leaderScore;
                    if (PlayerDataManager.getTopScoreForLevel(i) > topScore)
                        leaderBoardPanelArrayList.elementAt(i).setMetaData(PlayerDataManager.getName(), PlayerDataManager.getTopScoreForLevel(i), 1);
                }
            }
        }

        for (int i = 0; i < leaderBoardPanelArrayList.size(); i++) {
            leaderBoardPanelArrayList.elementAt(i).update();
        }

        // Shifts every panel so the one two rows above the focused level sits where panel 0 was,
        // leaving the focus in the third row. With levelCearLevelID 5, panel 3 is 480 pixels
        // lower, so all panels move up by 480.
        if (levelCearLevelID > -1) {
            int levelID = levelCearLevelID - 2;
            if (levelID < 0)
                levelID = 0;
            float dy = leaderBoardPanelArrayList.elementAt(levelID).y - leaderBoardPanelArrayList.elementAt(0).y;
            for (int i = 0; i < leaderBoardPanelArrayList.size(); i++) {
                leaderBoardPanelArrayList.elementAt(i).y -= dy;
            }
        } else if (ScreenLoading.getChallengeLevel() > -1) {
            int levelID = ScreenLoading.getChallengeLevel() - 2;
            if (levelID < 0)
                levelID = 0;
            float dy = leaderBoardPanelArrayList.elementAt(levelID).y - leaderBoardPanelArrayList.elementAt(0).y;
            for (int i = 0; i < leaderBoardPanelArrayList.size(); i++) {
                leaderBoardPanelArrayList.elementAt(i).y -= dy;
            }
        }
        Debug.print("");
        entered = true;
    }

    /**
     * The offset that brings the panel to the screen's vertical centre is positive when the panel
     * is above the centre. It is then clamped with the same limits as scrollPanels and applied to
     * the listed panels.
     */
    private void adjustButtons(int index) {
        float dy = Utility.getMagnitudeDiffBetweenTwoNums(leaderBoardPanelArrayList.elementAt(index).getY(), GameManager.screenHeight / 2f);
        dy *= leaderBoardPanelArrayList.elementAt(index).getY() < GameManager.screenHeight / 2f ? 1 : -1;
        if (minIndex > -1 && maxIndex > 0) {
            LeaderBoardPanel panel1 = leaderBoardPanelArrayList.elementAt(minIndex);
            LeaderBoardPanel panel2 = leaderBoardPanelArrayList.elementAt(maxIndex);
            if (dy > 0 && panel1.getY() + dy > getTopScrollLimit()) {
                dy -= Math.abs((panel1.getY() + dy) - getTopScrollLimit());
            } else if (dy < 0 && panel2.getY() + panel2.collision.getHeight() / 2f + dy < getBottomScrollLimit()) {
                dy += Math.abs(((panel2.getY() + panel2.collision.getHeight() / 2f) + dy) - getBottomScrollLimit());
            }

            for (int i = minIndex; i <= maxIndex; i++) {
                LeaderBoardPanel panel = leaderBoardPanelArrayList.elementAt(i);
                panel.applyScrollOffset(dy);
            }
        }
    }

    /**
     * Takes a 0-based level index, while the dictionary keys are 1-based. Any exception, such as a
     * level with no entry, gives null.
     */
    public static ArrayList<LeaderBoardInfoScore> getLevelScorers(int levelID) {
        try {
            if (leaderBoardInfoDictionaryKeyValue != null) {
                return leaderBoardInfoDictionaryKeyValue.get(levelID + 1).scores;
            }
        } catch (Exception ignored) {

        }
        return null;
    }

    /**
     * Does nothing; refetching is controlled through the public shouldRefetchScores field.
     */
    @Deprecated
    public static void setRefetchFlag(boolean value){
    }

    public void onStatsClick(LeaderBoardPanel panel) {
            statsButtonClicked = false;
            // The sub-screen gets the 1-based level id and the rank stored on the panel.
            setLevelWiseLeaderboard(panel.levelID + 1, panel.playerRank);
    }
}
