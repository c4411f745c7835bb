package com.taltavik.newgameproject.screens;

/**
 * A tip line shown while loading (ScreenLoading, ViewDownloader hold one for informative and one
 * for funny tips). Nothing builds one in this game; the holders only release it.
 */
public class TipMessage {

    public void _deallocateClass() {
    }
}
