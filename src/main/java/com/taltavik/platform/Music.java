/*
 * Wraps one libGDX streaming music track, loading it from a path resolved by AssetsBundleManager,
 * applying game-wide volume multipliers and keeping a static count of loaded tracks. Callers
 * attach timed events with setEvent. play records a start time, and pause and resume shift that
 * time so paused periods are not counted. checkForEvents, polled by the caller, fires each event
 * once through the listener when its time is reached. Track completion is forwarded to the same
 * listener.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.player.PlayerProfile;

public class Music implements com.badlogic.gdx.audio.Music.OnCompletionListener {
    public static int totalMusicsInMemory;
    /**
     * Created lazily by setEvent; while it is null, play, pause and resume skip all start-time
     * bookkeeping.
     */
    ArrayList<Event> events;
    String path;
    int loopCount;
    /**
     * Zero means not started or stopped, which checkForEvents treats as nothing to check; while
     * paused it holds elapsed milliseconds instead of a start time.
     */
    long musicStartTime = 0;
    float volume, originalVolume;
    MusicEventListener listener;

    //Set volume while creating music
    public Music(float volume, String path, int loopCount) {
        // A leading slash is stripped so the path is relative for the file-handle lookup.
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        this.volume = volume;
        originalVolume = volume;
        this.path = path;
        this.loopCount = loopCount;
        this.load(volume, path, loopCount);
    }

    public static void initStatics() {
        totalMusicsInMemory = 0;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        if (player != null) {
            // Effective volume is 0.4 times the given volume times the global multipliers, so
            // volume 1 with every multiplier at 1 plays at 0.4.
            player.setVolume(0.4f * volume * Game.MASTER_VOLUME * Game.SLOW_MO_MULTIPlIER * PlayerProfile.getMusicVolumeMultiplier());
        }
        this.volume = volume;
    }

    public float getOriginalVolume() {
        return originalVolume;
    }

    com.badlogic.gdx.audio.Music player;

    public boolean load(float volume, String path, int loopCount) {
        Debug.print("Loading..." + path, (short) 64);
        try {
            FileHandle fileHandle = AssetsBundleManager.checkAndReturnFileHandle(path);
            player = Gdx.audio.newMusic(fileHandle);
            player.setOnCompletionListener(this);

            // Only -1 enables endless looping; any other count plays once and ends in
            // onCompletion.
            player.setLooping(loopCount == -1);

                player.setVolume(volume*0.4f*Game.MASTER_VOLUME*PlayerProfile.getMusicVolumeMultiplier());

        } catch (Exception e) {
            // Exceptions are printed rather than thrown, and the count below is still incremented.
            e.printStackTrace();
        }
        totalMusicsInMemory++;
        return true;
    }

    public void reload() {
        this.unload();
        this.load(this.volume, this.path, this.loopCount);
    }

    public boolean unload() {
        // Stopping first also clears musicStartTime; the count drops even when no player was
        // loaded.
        stop();
        if (player != null) {
            player.dispose();
        }
        player = null;
        totalMusicsInMemory--;
        return true;
    }


    public void play() {
        // Returning early while playing keeps the start time and the event fired flags from being
        // reset mid-track.
        if (isPlaying()) {
            return;
        }
        if (!PlayerProfile.isMusicEnabled())
            return;
        if (player != null) {
            player.play();
        }

        // A fresh start rearms every event so each can fire again during this play.
        if (events != null) {
            musicStartTime = PlatformService.currentTimeMillis();
            for (int i = 0; i < events.size(); i++) {
                events.elementAt(i).isFired = false;
            }
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
        musicStartTime = 0;
    }

    public String getPath() {
        return path;
    }

    public void pause() {
        if (player != null) {
            player.pause();
        }
        if (events != null) {
            // Stores elapsed time: a start of 10000 and a pause at 13000 leave 3000.
            musicStartTime = PlatformService.currentTimeMillis() - musicStartTime;
        }
    }

    public void resume() {
        if (!PlayerProfile.isMusicEnabled()) {
            return;
        }
        if (player != null) {
            player.play();
        }
        if (events != null) {
            // Turns the stored elapsed time back into a shifted start: resuming at 20000 with 3000
            // stored gives 17000, so elapsed time continues from 3000.
            musicStartTime = PlatformService.currentTimeMillis() - musicStartTime;
        }
    }

    public boolean isPlaying() {
        boolean isPlaying = false;
        try {
            // With no player loaded this throws a NullPointerException, which is caught below, so
            // the result is false.
            isPlaying = player.isPlaying();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isPlaying;
    }

    @Override
    public void onCompletion(com.badlogic.gdx.audio.Music music) {

        if (listener != null) {
            listener.onMusicComplete();
        }
    }

    public void setEventListener(MusicEventListener listener) {
        this.listener = listener;
    }


    public void setEvent(float time, int dataInt, float dataFloat, String dataString) {
        if (events == null) {
            events = new ArrayList<>();
        }
        events.addElement(new Event(time, dataInt, dataFloat, dataString));
    }

    public void checkForEvents() {

        if (events == null || events.size() == 0 || musicStartTime == 0 || isPlaying() == false) {
            return;
        }

        for (int i = 0; i < events.size(); i++) {
            Event e = events.elementAt(i);
            // A null entry ends the scan, leaving later events unchecked on this call.
            if (e == null) {
                return;
            }


            if (e.isFired == false) {
                // Event time is in seconds: an event at 2.5 fires once 2500 ms have passed since
                // the adjusted start, and the flag keeps it from firing again until the next play.
                if (PlatformService.currentTimeMillis() - musicStartTime >= e.time * 1000) {
                    e.isFired = true;
                    if (listener != null) {
                        listener.onMusicEvent(e.dataInt, e.dataFloat, e.dataString);
                    } else {
                        Debug.print("Music event detected but listner is absent", (short) 4);
                    }
                }
            }
        }


    }

}
