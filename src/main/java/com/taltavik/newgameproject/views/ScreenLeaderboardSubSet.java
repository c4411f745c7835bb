/*
 * Shows a scrollable top-20 leaderboard for one level, with the player's own entry pinned near the
 * bottom, inside a Spine panel skeleton whose bounding boxes act as back and close buttons.
 * activate stores the level and rank, and enter then rebuilds the twenty rank panels and the
 * player panel, makes sure a UUID exists and starts a score request. The request runs on a
 * separate thread. Its callback sets the connecting, retrying and infoLoaded flags that
 * paintScreenGUI reads to choose between a loading message, an error message and the panels, and
 * it hands parsing to the UI thread. Drags feed a per-frame scroll amount that updateScreen
 * applies, clamps and lets decay.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Screen;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ScreenLeaderboardSubSet extends Screen implements Runnable {
    public int startY;
    /**
     * -999 means no pointer owns the current drag; pointerPressed claims it and pointerReleased
     * gives it back.
     */
    public int dragPointerID = -999;
    /**
     * Pending scroll in pixels, applied to every filled panel each frame; scrollPanels clamps it
     * and eases it toward zero.
     */
    public float dy = 0;
    public float scrollLerp = 0.1f;
    private static final int IDLE = PlatformService.getHashCode("idle");
    private static final int BACK = PlatformService.getHashCode("back");
    private static final int ENTER = PlatformService.getHashCode("enter");
    private final static int CLOSE = PlatformService.getHashCode("close");

    /**
     * Vertical gap between consecutive rank panels, so panel i starts at startingY + i * 100.
     */
    private static final int PADDING_Y = 100;
    private static final int DIALOGUE_PLAYERNAME = 111;
    private final static String scoreURL = "https://scores.example/Leaderboards/cookingcorner.php";
    private String playerScores;
    private SpineSkeleton spineSkeleton;
    private Bone levelNameBone;
    private CollisionSpine collisionSpine;
    private SkeletonResources leaderBoardPanelResources;
    private ArrayList<LeaderBoardPanel> leaderBoardPanelArrayList;
    private LeaderBoardPanel playerLeaderboard;
    /**
     * Static, yet every constructor call replaces it with a new list.
     */
    private static ArrayList<Integer> playerRanks;

    public int totalDragged;
    public boolean isActive;
    private GameFont titleFont;
    private int levelToConsider;
    private float startingY;


    /**
     * Range of panels holding a positive score, starting at index 0; -1 until the first such panel
     * is seen.
     */
    private int minIndex = -1, maxIndex = -1;
    private boolean infoLoaded;
    private boolean connecting;
    private boolean retrying;
    private boolean entered;
    /**
     * Static, so the last server reply outlives this instance and checkScores can parse it again
     * without a new download.
     */
    private static String actualResponseString = "";
    private Bitmap bg;
    private int challengeMinIndex = -1;
    private static boolean shouldRefetchScores = true;
    private int playerRank;

    @Deprecated
    public static void setRefetchFlag(boolean flag) {
    }

    /**
     * Loads the screen skeleton centered horizontally at y 0 and starts its ENTER animation, whose
     * completion switches to a looping IDLE. A failure to load the title font is only logged,
     * which leaves titleFont null for paintScreenGUI.
     */
    public ScreenLeaderboardSubSet(int id, GameView v) {
        super(id, v);
        SkeletonResources skeletonResources = new SkeletonResources("Images/GUI/leaderboard/levelRank/screenPanel_skeleton", 0.55f);
        spineSkeleton = new SpineSkeleton(this, skeletonResources);
        spineSkeleton.skeleton.setX(GameManager.screenWidth / 2);
        spineSkeleton.skeleton.setY(0);
        levelNameBone = spineSkeleton.skeleton.findBone("levelName");
        collisionSpine = new CollisionSpine(spineSkeleton.skeleton);
        spineSkeleton.setAnimation(ENTER, false);
        leaderBoardPanelResources = new SkeletonResources("Images/GUI/leaderboard/levelRank/leaderboardTab_skeleton", 0.5f);
        leaderBoardPanelArrayList = new ArrayList<>();
        playerRanks = new ArrayList<>();
        try {
            titleFont = new GameFont("Images/GUI/leaderboard/levelRank/levelFont/fonts");
        } catch (Exception e) {
            e.printStackTrace();
        }
        bg = new Bitmap("Images/GUI/leaderboard/bg1.png");
    }

    /**
     * A stored UUID is reused, and GameManager generates one only when Storage has none.
     */
    private void checkUUIDStatus() {
        boolean hasStoredUUID = Storage.readData("UUID", null) != null;
        if (hasStoredUUID) {
            GameManager.UUID = Storage.readData("UUID", "");
        } else {
            GameManager.generateUUID();
        }
    }

    /**
     * While shouldRefetchScores is set, a download is started; otherwise the flags are set as if
     * loaded and the stored response string is parsed again.
     */
    private void checkScores() {
        if (shouldRefetchScores) {
            refreshScores();
            return;
        }
        infoLoaded = true;
        connecting = false;
        retrying = false;
        parseScoreString();
    }

    private void refreshScores() {
        retrying = false;
        connecting = true;
        infoLoaded = false;
        downloadScores();
    }


    /**
     * The flags are set before the thread starts so the next frame already shows the loading text;
     * run then performs the request off the UI thread.
     */
    private void downloadScores() {
        retrying = false;
        infoLoaded = false;
        connecting = true;
        new Thread(this).start();
    }

    /**
     * Sets maxIndex to the last panel of the unbroken run of positive scores from index 0. For
     * example, scores 900, 500, 0 give maxIndex 1, and panels after the first zero are skipped
     * even if they are filled. playerLeaderboard is created in enter, so this must not run before
     * enter.
     */
    @Override
    public void updateScreen() {
        scrollPanels();
        for (int i = 0; i < leaderBoardPanelArrayList.size(); i++) {
            if (leaderBoardPanelArrayList.elementAt(i).leaderScore > 0) {
                maxIndex = i;
            } else {
                break;
            }
        }
        if (maxIndex >= 0) {
            minIndex = 0;
        }
        if (minIndex > -1 && maxIndex > -1) {
            for (int i = minIndex; i <= maxIndex; i++) {
                leaderBoardPanelArrayList.elementAt(i).update();
            }
        }
        playerLeaderboard.update();
        spineSkeleton.updateFrame();
        collisionSpine.update();
    }

    /**
     * Runs only when at least two panels are filled. Positive dy moves panels down; if the first
     * panel would pass the top limit, the excess is taken off dy. For example, with the first
     * panel at 290, a limit of 290 and dy 30, the offset is 30 and dy becomes 0. Negative dy is
     * limited the same way by the last panel's bottom edge. dy decays by scrollLerp every frame,
     * even when no panel moves.
     */
    private void scrollPanels() {
        if (minIndex > -1 && maxIndex > 0) {
            LeaderBoardPanel first = leaderBoardPanelArrayList.elementAt(minIndex);
            LeaderBoardPanel last = leaderBoardPanelArrayList.elementAt(maxIndex);
            float offset = 0;

            if (dy > 0) {
                if (first.getY() + dy > getTopScrollLimit()) {
                    offset = first.getY() + dy - getTopScrollLimit();
                    dy -= Math.abs(offset);
                }
            } else if (dy < 0) {
                if (last.getY() + last.collision.getHeight() / 2f + dy < getBottomScrollLimit()) {
                    offset = last.getY() + last.collision.getHeight() / 2f + dy - getBottomScrollLimit();
                    dy += Math.abs(offset);
                }
            }

            for (int i = minIndex; i <= maxIndex; i++) {
                leaderBoardPanelArrayList.elementAt(i).applyScrollOffset(dy);
            }
        }
        dy = Utility.lerp(dy, 0, scrollLerp);
    }

    /**
     * When maxIndex is below 5, the limit follows the last panel's own bottom edge (its y field
     * plus half its collision height), so a short list cannot scroll upward past where it rests.
     * Longer lists may scroll until that edge reaches 85% of the screen height. This needs
     * maxIndex to be at least 0.
     */
    private float getBottomScrollLimit() {
        if (maxIndex < 5)
            return leaderBoardPanelArrayList.elementAt(maxIndex).y + leaderBoardPanelArrayList.elementAt(maxIndex).collision.getHeight() / 2f;
        return GameManager.screenHeight * 0.85f;
    }

    private float getTopScrollLimit() {
        return startingY;
    }

    /**
     * The error text shows when the request failed or when no panel holds a positive score yet, so
     * an empty leaderboard reads as a failure. The skeleton, title and player panel are drawn
     * after the list so they stay on top of scrolled panels, and the player panel appears only
     * with a positive stored score.
     */
    @Override
    public void paintScreenGUI(PolygonSpriteBatch polygonSpriteBatch) {
        Bitmap.drawBitmap(polygonSpriteBatch, bg, GameManager.screenWidth / 2f - bg.getWidth() / 2f, 0, bg.getWidth() / 2f, 0f, 0f, 1f, 1f);
        if (connecting) {
            Game.font2.drawString("Loading", polygonSpriteBatch, GameManager.screenWidth / 2.f - Game.font2.stringWidth("Loading") / 2f, GameManager.screenHeight / 2 - Game.font2.stringHeight() / 2);
        } else if (retrying || (minIndex == -1 && maxIndex == -1)) {
            Game.font2.drawString("Could not load scores", polygonSpriteBatch, GameManager.screenWidth / 2.f - Game.font2.stringWidth("Could not load scores") / 2f, GameManager.screenHeight / 2);
            Game.font2.drawString("Please Try Again later..", polygonSpriteBatch, GameManager.screenWidth / 2.f - Game.font2.stringWidth("Please Try Again later..") / 2f, GameManager.screenHeight / 2 + Game.font2.fontHeight);
        } else {
            if (infoLoaded) {
                if (minIndex > -1 && maxIndex > -1) {
                    for (int i = minIndex; i <= maxIndex; i++) {
                        leaderBoardPanelArrayList.elementAt(i).paint(polygonSpriteBatch);
                    }
                }
            }
        }
        SpineSkeleton.paint(polygonSpriteBatch, spineSkeleton.skeleton);
        collisionSpine.paint(polygonSpriteBatch, Point.Zero);
        titleFont.drawStringCentered(polygonSpriteBatch, "LEVEL-" + levelToConsider, levelNameBone.getWorldX(), levelNameBone.getWorldY(), levelNameBone.getScaleX());
        if (playerLeaderboard.leaderScore > 0) {
            playerLeaderboard.paintPlayerLeader(polygonSpriteBatch);
        }
    }


    @Override
    public void initScreen() {
    }

    /**
     * Needs activate first: levelToConsider picks the title, the stored score and the request, and
     * playerRank labels the player panel. Rebuilding twenty fresh panels at their rest positions
     * and resetting the filled range discards old results and scroll offsets.
     */
    @Override
    public void enter() {
        leaderBoardPanelArrayList.removeAllElements();
        minIndex = -1;
        maxIndex = -1;
        int numEntries = 20;
        startingY = GameManager.screenHeight * (0.32f);
        for (int i = 0; i < numEntries; i++) {
            LeaderBoardPanel leaderPanel = new LeaderBoardPanel(i, GameManager.screenWidth / 2f, startingY + (i) * (PADDING_Y), leaderBoardPanelResources);
            leaderBoardPanelArrayList.addElement(leaderPanel);
            leaderPanel.setLevelRankPanel(false);
            leaderPanel.setRank(i + 1);
        }
        playerLeaderboard = new LeaderBoardPanel(21, GameManager.screenWidth / 2, GameManager.screenHeight * (0.93f), leaderBoardPanelResources);
        // Stored scores are indexed from 0 while levels are numbered from 1, so level 3 reads slot
        // 2.
        int playerScore = PlayerDataManager.getTopScoreForLevel(this.levelToConsider - 1);
        playerLeaderboard.setMetaData("YOU", playerScore, playerRank);
        playerLeaderboard.setLevelRankPanel(true);
        playerLeaderboard.setRank(playerRank);

        // The UUID must exist before checkScores, because the request thread sends
        // GameManager.UUID.
        checkUUIDStatus();
        checkScores();
        for (int i = 0; i < leaderBoardPanelArrayList.size(); i++) {
            leaderBoardPanelArrayList.elementAt(i).resetScrollOffset();
        }
        Debug.print("");
        entered = true;
    }

    @Override
    public void handleSwipe(int swipeAmount, int touchX) {

    }

    /**
     * Presses on the close box never start a drag. Only the first pointer becomes the drag owner;
     * other pointers are ignored until it is released.
     */
    @Override
    public void pointerPressed(int id, int x, int y) {
        String box = collisionSpine.getCollidedBoundingBox(x, y);
        if (box.equals("closeBox")) return;
        if (dragPointerID == -999) {
            dragPointerID = id;
            startY = y;
            totalDragged = 0;
        }

    }

    /**
     * Back and close act on release and only start their animation; the deactivate or view change
     * happens in animationStateCompleteOfSkeleton. A release ends the owner's drag, and a drag
     * that moved more than 10 pixels in total counts as a scroll, not a tap.
     */
    @Override
    public void pointerReleased(int id, int x, int y) {
        String box = collisionSpine.getCollidedBoundingBox(x, y);
        if (dragPointerID == id && (box.equals("backBox") || box.equals("closeBox")))
            dragPointerID = -999;
        if (box.equals("backBox")) {
            spineSkeleton.setAnimation(BACK, false);
            return;
        } else if (box.equals("closeBox")) {
            spineSkeleton.setAnimation(CLOSE, false);
            return;
        }
        if (dragPointerID == id) {
            dragPointerID = -999;
            if (totalDragged > 10)
                return;
        }

        // A tap goes to the filled panels in order and stops at the first panel whose
        // pointerPressed returns 1.
        if (minIndex > -1 && maxIndex > -1) {
            for (int i = minIndex; i <= maxIndex; i++) {
                if (leaderBoardPanelArrayList.elementAt(i).pointerPressed(x, y) == 1) {
                    break;
                }
            }
        }

        // Clearing dy stops any remaining scroll glide after a tap.
        dy = 0;
    }

    @Override
    public void pointerDragged(int id, int x, int y) {
        // Drags over the close box are ignored so the close button keeps working.
        if (collisionSpine.getCollidedBoundingBox(x, y).equals("closeBox")) return;
        if (dragPointerID == id) {
            // dy moves halfway toward the movement since the last event. Jumps above 100 count as
            // 100 toward totalDragged.
            dy = Utility.lerp(dy, y - startY, 0.5f);
            startY = y;
            // A jump above 100 adds a flat 100 and returns. For example, dy 140 adds 100, while dy
            // -140 adds 140 on the next line.
            if (dy > 100) { totalDragged += 100; return; }
            totalDragged += Math.abs((int) dy);
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void paintScreen(PolygonSpriteBatch polygonSpriteBatch) {

    }

    @Override
    public void exit() {

    }

    /**
     * Disposes the panel skeleton resources, the background and the screen skeleton. The panel
     * list is set to null, so updateScreen and paintScreenGUI must not run afterwards.
     */
    @Override
    public void deallocate() {
        if (leaderBoardPanelResources != null) {
            leaderBoardPanelResources.dispose();
        }
        leaderBoardPanelResources = null;
        if (bg != null) {
            bg.dispose();
        }
        bg = null;
        leaderBoardPanelArrayList.removeAllElements();
        leaderBoardPanelArrayList = null;
        if (spineSkeleton != null) {
            spineSkeleton.dispose();
            spineSkeleton = null;
        }
    }

    @Override
    public void keyPressed(int keyCode) {

    }

    @Override
    public void keyReleased(int keyCode) {

    }

    @Override
    public void keyRepeated(int keyCode) {

    }

    /**
     * Works like releasing on the back box: it plays BACK, and deactivate follows when the
     * animation ends.
     */
    @Override
    public void onBackKey() {
        spineSkeleton.setAnimation(BACK, false);
    }

    /**
     * Runs on the thread started by downloadScores.
     */
    @Override
    public void run() {
        loadScoresFromServer();
    }

    /**
     * Builds one POST body from the UUID, the URL-encoded player name, the platform request
     * parameters, the package, an entry count of 20 and the level. Every stored level score is
     * added when there is at least one. requestedLevel captures the level at request time, so a
     * reply that arrives after activate has switched levels is dropped.
     */
    private void loadScoresFromServer() {
        int resultedAmount = 20;

        final int requestedLevel = this.levelToConsider;
        String postParameters = "&UUID=" + GameManager.UUID + "&fname=" + encodeParameter(PlayerDataManager.getName());

        Debug.print("postData: " + postParameters);
        String getParaments = "&packageName=com.example.cookingrestaurant&responseEntriesCount=" + resultedAmount + "&currentLevelEntries=" + this.levelToConsider;
        String challengeParaments = "";
        String playerScores = getPlayerScores();
        if (!playerScores.equals("")) {
            challengeParaments = "&submitScore=" + playerScores;
        }
        postParameters += getPostParameters(getParaments) + getParaments;
        if (!challengeParaments.equals("")) {
            postParameters += challengeParaments;
        }
        // The listener sets the state flags from whatever thread delivers the reply. A null reply
        // or an exception while handling it marks the request as failed, so the error text is
        // shown.
        PlatformService.getStringResponseFromServer(
                scoreURL,
                postParameters, new NetworkResponseListener() {
                    @Override
                    public void networkResponseAvailable(String response) {
                        Debug.print("response:" + response);
                        if (requestedLevel != levelToConsider) {
                            return;
                        }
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
                            e.printStackTrace();
                            retrying = true;
                            connecting = false;
                            infoLoaded = false;
                        }
                    }
                });
    }

    /**
     * String.valueOf turns null into the text "null" before encoding. Spaces become '+' and other
     * reserved characters become percent escapes; for example, "Ann Lee" becomes "Ann+Lee".
     */
    static String encodeParameter(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Panels are changed only on the UI thread. When called from another thread, the parse is
     * posted with Gdx.app.postRunnable and runs on a later frame, with the same failure flags on
     * exception.
     */
    private void parseScoreString() {

        if (Thread.currentThread().getId() == GameGDX.uiThreadID) {
            try {
                parseAndSetActual();
            } catch (Exception e) {
                e.printStackTrace();
                connecting = false;
                infoLoaded = false;
                retrying = true;
            }
        } else {
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    try {
                        ScreenLeaderboardSubSet.this.parseAndSetActual();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ScreenLeaderboardSubSet.this.connecting = false;
                        ScreenLeaderboardSubSet.this.infoLoaded = false;
                        ScreenLeaderboardSubSet.this.retrying = true;
                    }
                }
            });
        }
    }

    // The part before the first '-' holds groups of four '|'-separated fields: uuid, name, rank, score.
    private void parseAndSetActual() {
        // Only the part before the first '-' is read. A trailing partial group or a non-numeric
        // rank or score throws and stops the loop, which keeps the panels filled so far.
        String[] scoreSplit = actualResponseString.split("-");
        String[] actualScoresData = scoreSplit[0].split("\\|");
        int index = 0;
        for (int i = 0; i < actualScoresData.length; i += 4) {
            try {
                String uuID = actualScoresData[i + 0];
                int rank = Integer.parseInt(actualScoresData[i + 2]);
                String name = actualScoresData[i + 1];
                int score = Integer.parseInt(actualScoresData[i + 3]);
                leaderBoardPanelArrayList.elementAt(index).setMetaData(name, score, 1);
                index++;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
    }

    /**
     * The extension Utility is fully qualified because the simple name Utility already refers to
     * the imported gamemanager class. Off desktop the parameters come from that extension; on
     * desktop, fixed app and device values are appended to the given string instead.
     */
    private String getPostParameters(String getParaments) {
        String toSend = "";
        if (com.badlogic.gdx.Gdx.app.getType() != Application.ApplicationType.Desktop) {
            toSend = com.taltavik.riextensions.utilities.Utility.getParametersAsString(com.taltavik.riextensions.utilities.Utility.getRequestParameters());
        } else {
            toSend = getParaments + "&appVersion=150";
            toSend += "&appName=CookingRestaurant";
            toSend += "&deviceUID=desktopID";
        }
        return toSend;
    }

    /**
     * Lists the stored best scores for levels 1 to 20 as "level|score;" entries and skips zero or
     * lower. For example, 500 on level 1 and 120 on level 3 give "1|500;3|120;". An empty result
     * means no submitScore parameter is sent. The result is also kept in the playerScores field.
     */
    public String getPlayerScores() {
        playerScores = "";
        for (int i = 0; i < 20; i++) {
            int score = PlayerDataManager.getTopScoreForLevel(i);
            if (score > 0) {
                String asdasdasdasd = (i + 1) + "|" + score;
                playerScores += asdasdasdasd + ";";
            }
        }
        return playerScores;
    }

    /**
     * Computes a signed offset that would bring panel i to mid-screen height, positive when the
     * panel is above the middle. It then trims that offset against the same top and bottom limits
     * as scrollPanels and shifts every filled panel by it. Needs at least two filled panels.
     */
    private void adjustButtons(int i) {
        float dst = Utility.getMagnitudeDiffBetweenTwoNums(leaderBoardPanelArrayList.elementAt(i).getY(), GameManager.screenHeight / 2f);
        float dir = leaderBoardPanelArrayList.elementAt(i).getY() < GameManager.screenHeight / 2f ? 1 : -1;
        float offset = dst * dir;

        if (minIndex <= -1 || maxIndex <= 0) {
            return;
        }

        LeaderBoardPanel first = leaderBoardPanelArrayList.elementAt(minIndex);
        LeaderBoardPanel last = leaderBoardPanelArrayList.elementAt(maxIndex);

        if (offset > 0) {
            if (first.getY() + offset > getTopScrollLimit()) {
                offset -= Math.abs(first.getY() + offset - getTopScrollLimit());
            }
        } else if (offset < 0) {
            if (last.getY() + last.collision.getHeight() / 2f + offset < getBottomScrollLimit()) {
                offset += Math.abs(last.getY() + last.collision.getHeight() / 2f + offset - getBottomScrollLimit());
            }
        }

        for (int j = minIndex; j <= maxIndex; j++) {
            leaderBoardPanelArrayList.elementAt(j).applyScrollOffset(offset);
        }
    }

    public void setLevel(int level) {
    }

    @Override
    public void userInputReceived(String enteredString) {
    }

    @Override
    public void userSelectionReceived(int i, int i1, String[] strings) {

    }

    /**
     * Only stores the values; they take effect on the next enter.
     */
    public void activate(final int level, int playerRank) {
        this.playerRank = playerRank;
        isActive = true;
        this.levelToConsider = level;
    }

    public void deactivate() {
        isActive = false;
    }


    /**
     * ENTER hands over to a looping IDLE, BACK hides this sub-screen through deactivate, and CLOSE
     * leaves for another view through Game.changeView.
     */
    @Override
    public void animationStateCompleteOfSkeleton(int animID) {
        if (animID == ENTER) {
            spineSkeleton.setAnimation(IDLE, true);
        }
        if (animID == BACK) {
            deactivate();
        }
        if (animID == CLOSE) {
            Game.changeView(505);
        }
    }
}
