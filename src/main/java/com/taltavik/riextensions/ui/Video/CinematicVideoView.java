/*
 * Shows one video at a time in a VideoView added over the game's RelativeLayout. showCinematicView
 * sets the static isPlaying flag on the caller's thread, then builds and starts the view on the UI
 * thread. The completion, error and touch listeners decide when closeVideo removes the view and
 * clears the flag. isPlaying is volatile because the game thread reads it while the UI thread
 * clears it.
 */
package com.taltavik.riextensions.ui.Video;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

/**
 * Plays a cinematic video full screen over the game, in the layout the game view sits in. While
 * it plays, the game ignores presses (GameManager asks isVideoPlaying). A video ends when it
 * completes (unless looping), fails, or is tapped when skippable.
 */
public class CinematicVideoView {

    private static VideoView videoView;
    /**
     * Set before the UI work is posted, so a second call that arrives before the view exists is
     * already turned away.
     */
    private static volatile boolean isPlaying = false;

    public static boolean isVideoPlaying() {
        return isPlaying;
    }

    /**
     * A path without a scheme is taken as an asset of the game.
     */
    public static void showCinematicView(final String urlOfVideo, final boolean isLooping, final boolean isSkippable) {
        // Without a layout there is nowhere to add the view, so the call is dropped and the flag
        // stays false.
        if (isPlaying || ExtensionManager.layout == null)
            return;
        isPlaying = true;
        Utility.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    videoView = new VideoView((Context) ExtensionManager.context);
                    // The black background hides the game until the player is prepared. onPrepared
                    // clears it, because a VideoView's background is drawn over its own video.
                    videoView.setBackgroundColor(Color.BLACK);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    ((RelativeLayout) ExtensionManager.layout).addView(videoView, params);

                    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.setLooping(isLooping);
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                    });
                    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (!isLooping)
                                closeVideo();
                        }
                    });
                    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Debug.print("CinematicVideoView error " + what + " for " + urlOfVideo);
                            closeVideo();
                            // Returning true marks the error as handled, so VideoView shows no
                            // error dialog and does not also call the completion listener.
                            return true;
                        }
                    });
                    videoView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (isSkippable && event.getAction() == MotionEvent.ACTION_UP)
                                closeVideo();
                            // Every touch is consumed, skippable or not, so taps never reach the
                            // game view beneath.
                            return true;
                        }
                    });

                    if (urlOfVideo.contains("://"))
                        videoView.setVideoURI(Uri.parse(urlOfVideo));
                    else
                        videoView.setVideoURI(Uri.parse("file:///android_asset/" + urlOfVideo));
                    videoView.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A set-up failure must clear isPlaying again, or the game would keep ignoring
                    // presses. closeVideo also removes a view that was already added.
                    closeVideo();
                }
            }
        });
    }

    private static void closeVideo() {
        try {
            // The view is null once closed, so a second closeVideo call, such as an error followed
            // by a tap, only resets the flag.
            if (videoView != null) {
                videoView.stopPlayback();
                ((RelativeLayout) ExtensionManager.layout).removeView(videoView);
                videoView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even when stopping or removal threw, so the game always gets its input back.
        isPlaying = false;
    }
}
