package com.taltavik.newgameproject.menu;


/**
 * The support page view (530). Nothing in this game's flow switches to it; it shows nothing and Back leaves it.
 */
public class HtmlSupportView extends EmptyGameView {
    public HtmlSupportView() {
        ID = 530;
    }
}
