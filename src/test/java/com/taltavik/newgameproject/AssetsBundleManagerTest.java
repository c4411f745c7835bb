package com.taltavik.newgameproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.host.GameHost;
import com.taltavik.host.StandInServer;
import com.taltavik.newgameproject.android.AndroidLauncher;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.newgameproject.views.ViewLevelSelect;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A player who has reached level 12, whose map folder is not in the assets but a bundle, starts
 * the game: the bundle is fetched from the stand-in while the downloader view (999) shows, checked,
 * unpacked to assets_bundles_extracted/ and the level is played from there. A zip whose checksum
 * does not match, or one that breaks off midway, is refused and the game falls back to the level
 * select (505).
 */
@RunWith(RobolectricTestRunner.class)
public class AssetsBundleManagerTest {

    private static final String MAP = "maps/episode1/area01/mission12/mission12.map";
    private static final String BUNDLE = "maps_episode1_area01_mission12";

    private GameHost<AndroidLauncher> host;
    private boolean downloaderShown;

    /** Starts the game as a player whose last unlocked level is level 12. */
    private void startAtLevel12() {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.taltavik.CookingRestaurant", Context.MODE_PRIVATE)
                .edit().putString(LevelInfo.KEY_LAST_LEVEL_UNLOCKED_ID_NEW, "12").commit();
        host = new GameHost<>(AndroidLauncher.class);
        assertFalse(Gdx.files.internal(MAP).exists());
    }

    /**
     * Runs frames (answering prompts) until the game shows a view of the class, with no screen
     * over it, noting whether the downloader (999) showed on the way.
     */
    private boolean reach(Class<?> view) {
        return StandInServer.await(host, 2400, () -> {
            host.answerPermissionRequest(true);
            if (host.dialog() != null)
                host.clickDialogButton("ok");
            downloaderShown |= GameManager.currentView instanceof ViewDownloader;
            return view.isInstance(GameManager.currentView) && ViewGameplay.currentScreen == null;
        });
    }

    @Test
    public void levelMissingFromTheAssetsIsDownloadedUnpackedAndPlayed() {
        startAtLevel12();
        assertTrue(reach(ViewGameplay.class));
        assertTrue(downloaderShown);
        assertEquals(11, LevelInfo.getCurrentLevel().getID());
        assertTrue(Gdx.files.local("assets_bundles_extracted/" + MAP).exists());
    }

    @Test
    public void zipWithAWrongChecksumIsRefusedAndTheGameFallsBackToTheLevelSelect() {
        StandInServer.answers.put(StandInServer.BUNDLE_INFO, "{\"url\":\"https://bundle-storage.example/RemoteAssets/"
                + "com.taltavik.cookingrestaurant/maps_episode1_area01_mission12.zip\",\"checksum\":\""
                + "0123456789abcdef0123456789abcdef\",\"filesize\":1006}");
        try {
            startAtLevel12();
            assertTrue(reach(ViewLevelSelect.class));
            assertTrue(downloaderShown);
            assertFalse(Gdx.files.local("assets_bundles_extracted/" + MAP).exists());
        } finally {
            StandInServer.answers.remove(StandInServer.BUNDLE_INFO);
        }
    }

    /** A zip that breaks off after the map: the map is written, but the bundle is not taken. */
    @Test
    public void zipThatBreaksOffMidwayIsRefusedAndTheGameFallsBackToTheLevelSelect() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(MAP));
            zip.write(Files.readAllBytes(new File(StandInServer.BUNDLES, BUNDLE + "/" + MAP).toPath()));
            zip.putNextEntry(new ZipEntry("maps/episode1/area01/mission12/gameData/floor.png"));
            byte[] image = new byte[8192];
            new Random(12).nextBytes(image);
            zip.write(image);
        }
        StandInServer.zips.put(BUNDLE, Arrays.copyOf(bytes.toByteArray(), bytes.size() - 4096));
        try {
            startAtLevel12();
            assertTrue(reach(ViewLevelSelect.class));
            assertTrue(downloaderShown);
            assertTrue(Gdx.files.local("assets_bundles_extracted/" + MAP).exists());
        } finally {
            StandInServer.zips.remove(BUNDLE);
        }
    }
}
