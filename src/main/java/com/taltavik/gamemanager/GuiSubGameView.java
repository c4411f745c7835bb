package com.taltavik.gamemanager;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;

/**
 * A view shown on top of the current GameView (dialog boxes, pop-ups, pack screens), added with
 * GameView.addToList. While any is open GameManager updates only these, and the top one gets the
 * input through the *GuiView handlers; a handler returns true when it used the input.
 * A sub-view can itself hold sub-views (guiViews), painted and updated through paintGUISubViews
 * and updateSubViews.
 */
public abstract class GuiSubGameView extends GameView {

    /**
     * Identifies the kind of sub-view, so the same kind is not attached twice.
     */
    public int viewId;

    public GuiSubGameView() {
        super();
    }

    public abstract void paintGUISubViews(PolygonSpriteBatch spriteBatch);

    public abstract void updateSubViews();

    public abstract boolean pointerPressedGuiView(int id, int x, int y);

    public abstract boolean pointerReleasedGuiView(int id, int x, int y);

    public abstract boolean keyPressedGuiView(int keyCode);

    public abstract boolean keyReleasedGuiView(int keyCode);

    public abstract void mouseMovedGuiView(int x, int y);
}
