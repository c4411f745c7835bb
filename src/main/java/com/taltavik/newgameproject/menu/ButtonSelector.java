/*
 * Tracks which menu button has keyboard focus, moves that focus between on-screen buttons in
 * response to direction key codes, and draws pulsing selection corners around it. Buttons enter
 * buttonsList through the addButton overloads, some of which also select one. keyReleased with a
 * direction code calls changeSelectedButton, which filters candidates by angle window, screen
 * bounds and black-layer depth, then picks the nearest. update advances the pulse phase that paint
 * reads, and counts down the timer that stops mouseMoved from clearing a selection just made by
 * keys or by forceSetSelectableButton. The selection lives in a static field, so every instance
 * reads and replaces the same button.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.BoundingBoxAttachment;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.buttons.GUIButtonAbstract;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;

import java.util.ListIterator;

public class ButtonSelector {
    /**
     * Degrees added to scalingAngle on each enabled update while a button is selected.
     */
    public static final int SCALING_SPEED = 5;
    /**
     * Largest fraction by which the drawn selection corners grow or shrink, multiplied by
     * currentScaleOffset in paint.
     */
    public static final float SCALE_LIMIT = 0.1f;

    /**
     * Static, so it outlives any single ButtonSelector and is shared by all of them; only
     * _deallocateStatic and deselectPrevButton set it back to null.
     */
    private static SelectableButton selectedButton;

    public static void _deallocateStatic() {
        selectedButton = null;
    }

    /**
     * Buttons flagged isBlackLayer, collected only by addButton(LinkedList); they gate selection
     * through isAboveBlackLayer and are never selectable by direction keys themselves.
     */
    private ArrayList<SelectableButton> blackLayer;
    private ArrayList<SelectableButton> buttonsList;
    /**
     * Sine of scalingAngle, recomputed in update and used by paint to scale the corners.
     */
    public float currentScaleOffset;
    private boolean isDisabled;
    /**
     * Re-entry guard: a nested _deallocateClass call made while one is running returns without
     * doing anything.
     */
    boolean blockDeallocation = false;
    float scalingAngle;
    /**
     * While active, mouseMoved leaves the selection alone; update deactivates it once its update
     * reports true.
     */
    private Timer ignoreMouseMoveTimer = new Timer(0.1f);

    /**
     * Decides whether candidate lies in the key's direction from selectedButton1, or from the
     * screen centre if nothing is selected. The angle window widens by 10 degrees per angleOffset;
     * for key 114 at offset 2 it is [35, 145). A button is never in the direction of itself.
     */
    private static boolean isButtonInTheDirectionOf(SelectableButton candidate, SelectableButton selectedButton1, int keyValue, int angleOffset) {
        float angleOfLineWithHorizontal;
        // With no selection the search starts from the screen centre, so the first key press picks
        // the nearest button in that direction from the middle.
        float originX = GameManager.screenWidth / 2;
        float originY = GameManager.screenHeight / 2;
        if (selectedButton1 != null) {
            originX = selectedButton1.getScreenPosX();
            originY = selectedButton1.getScreenPosY();
        }
        // Also false when both are null, but candidates come from buttonsList, so with no
        // selection the centre origin is used instead.
        if (selectedButton1 == candidate) {
            return false;
        }
        // Each retry widens the accepted angle range by 10 degrees on both sides
        switch (keyValue) {
            case 114:
                angleOfLineWithHorizontal = Utility.wrapAngle((float) Utility.getAngleOfLineWithHorizontal(originX, originY, candidate.getScreenPosX(), candidate.getScreenPosY()));
                if (angleOfLineWithHorizontal < 55.0f - (angleOffset * 10.0f) || angleOfLineWithHorizontal >= 125.0f + (angleOffset * 10.0f)) {
                    return false;
                }
                return true;
            case 115:
                angleOfLineWithHorizontal = Utility.wrapAngle((float) Utility.getAngleOfLineWithHorizontal(originX, originY, candidate.getScreenPosX(), candidate.getScreenPosY()));
                if (angleOfLineWithHorizontal < 235.0f - (angleOffset * 10.0f) || angleOfLineWithHorizontal >= 305.0f + (angleOffset * 10.0f)) {
                    return false;
                }
                return true;
            case 116:
                angleOfLineWithHorizontal = Utility.wrapAngle((float) Utility.getAngleOfLineWithHorizontal(originX, originY, candidate.getScreenPosX(), candidate.getScreenPosY()));
                if (angleOfLineWithHorizontal < 145.0f - (angleOffset * 10.0f) || angleOfLineWithHorizontal >= 215.0f + (angleOffset * 10.0f)) {
                    return false;
                }
                return true;
            case 117:
                angleOfLineWithHorizontal = Utility.wrapAngle((float) Utility.getAngleOfLineWithHorizontal(originX, originY, candidate.getScreenPosX(), candidate.getScreenPosY()));
                // This window wraps through 0 degrees, so it is tested as a union of two ranges:
                // at offset 0 it accepts below 35 or above 325, at offset 2 below 55 or above 305.
                if (angleOfLineWithHorizontal < 35.0f + (angleOffset * 10.0f) || angleOfLineWithHorizontal > 325.0f - (angleOffset * 10.0f)) {
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    public static boolean isInsideScreen(SelectableButton btn) {
        // Ignored buttons count as off-screen, so every caller that filters by isInsideScreen also
        // skips them.
        if (btn.ignore()) {
            return false;
        }
        float x = btn.getScreenPosX();
        float y = btn.getScreenPosY();
        boolean insideScreen = false;
        // Strict bounds with a 10-pixel margin on each side: a button centred at x = -5 still
        // counts, one at x = -10 does not.
        if (x > -10.0f && x < GameManager.screenWidth + 10.0f && y > -10.0f && y < GameManager.screenHeight + 10.0f) {
            insideScreen = true;
        }
        return insideScreen;
    }

    /**
     * True as soon as one button qualifies; an empty list gives false.
     */
    public static boolean isInsideScreen(ArrayList<SelectableButton> buttons) {
        for (int i = 0; i < buttons.size(); i++) {
            if (isInsideScreen(buttons.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears only this instance's lists and timer; the shared selected button stays set until
     * _deallocateStatic runs.
     */
    public void _deallocateClass() {
        if (!this.blockDeallocation) {
            this.blockDeallocation = true;
            this.blackLayer = null;
            if (this.buttonsList != null) {
                this.buttonsList.removeAllElements();
            }
            this.buttonsList = null;
            if (this.ignoreMouseMoveTimer != null) {
                this.ignoreMouseMoveTimer._deallocateClass();
            }
            this.ignoreMouseMoveTimer = null;
            this.blockDeallocation = false;
        }
    }

    public ArrayList<SelectableButton> getButtonsList() {
        return this.buttonsList;
    }

    /**
     * Always deselects the current button first, so passing null simply clears the selection; a
     * non-null button restarts the pulse at angle 0 with a scale multiplier of 1.
     */
    private void setNewSelectedButton(SelectableButton newButton) {
        deselectPrevButton();
        if (newButton != null) {
            selectedButton = newButton;
            selectedButton.buttonSelected(true);
            selectedButton.setScaleMultiplier(1.0f);
            this.scalingAngle = 0.0f;
        }
    }

    public void deselectPrevButton() {
        if (selectedButton != null) {
            selectedButton.buttonSelected(false);
            selectedButton = null;
        }
    }

    /**
     * Each button that is not being removed and is on screen becomes selected in turn, so the last
     * such one in list order ends up selected. Black-layer buttons are recorded whether or not
     * they are being removed.
     */
    public void addButton(LinkedList<GUIButtonAbstract> newButtons) {
        if (this.buttonsList == null) {
            this.buttonsList = new ArrayList<>();
        }
        ListIterator<GUIButtonAbstract> it = newButtons.getIterator();
        while (it.hasNext()) {
            GUIButtonAbstract b = it.next();
            if (!b.shouldRemove()) {
                this.buttonsList.addElement(b);
            }
            if (!b.shouldRemove() && isInsideScreen(b)) {
                setNewSelectedButton(b);
            }
            if (b.isBlackLayer()) {
                if (this.blackLayer == null) {
                    this.blackLayer = new ArrayList<>();
                }
                this.blackLayer.addElement(b);
            }
        }
    }

    public boolean isDisabled() {
        return this.isDisabled;
    }

    public void enable() {
        this.isDisabled = false;
    }

    public void disable() {
        this.isDisabled = true;
    }

    public void addButton(GUIObject newButton) {
        if (this.buttonsList == null) {
            this.buttonsList = new ArrayList<>();
        }
        this.buttonsList.addElement(newButton);
    }

    public void addButton(GUIButtonAbstract newButton) {
        if (this.buttonsList == null) {
            this.buttonsList = new ArrayList<>();
        }
        this.buttonsList.addElement(newButton);
    }

    public void addButton(SelectableButton newButton, boolean shouldsetNewSelectedButton) {
        if (this.buttonsList == null) {
            this.buttonsList = new ArrayList<>();
        }
        this.buttonsList.addElement(newButton);
        if (shouldsetNewSelectedButton) {
            setNewSelectedButton(newButton);
        }
    }

    /**
     * Precondition: the array must be non-empty, since its first element is selected after all are
     * added.
     */
    public void addButton(DialogBoxButton[] newButtons) {
        if (this.buttonsList == null) {
            this.buttonsList = new ArrayList<>();
        }
        for (DialogBoxButton button : newButtons) {
            this.buttonsList.addElement(button);
        }
        setNewSelectedButton(newButtons[0]);
    }

    /**
     * Only code 118 acts here, pressing the selected button; the matching release happens in
     * keyReleased.
     */
    public void keyPressed(int keyCode) {
        if (!this.isDisabled && selectedButton != null && !GameManager.playerTouched && keyCode == 118) {
            selectedButton.press();
        }
    }

    public void mouseMoved(int x, int y) {
        // Any mouse movement outside the timer window drops keyboard focus, leaving the selection
        // to the pointer.
        if (!this.isDisabled && !GameManager.playerTouched && !this.ignoreMouseMoveTimer.isActive()) {
            deselectPrevButton();
        }
    }

    /**
     * Moves the cursor onto the new selection and starts the timer so that mouse movement in the
     * next moment does not clear it; a null button only deselects and prints a debug line.
     */
    public void forceSetSelectableButton(SelectableButton b) {
        setNewSelectedButton(b);
        if (b != null) {
            GameManager.setCursorPosition(selectedButton.getScreenPosX(), selectedButton.getScreenPosY());
            this.ignoreMouseMoveTimer.activate();
            return;
        }
        Debug.print("forceSetSelectableButton null");
    }

    /**
     * Returns the first button in list order whose name equals name, which must be non-null. Level
     * areas are matched by toString, entities by name and bounding boxes by getName; any other
     * kind never matches.
     */
    public SelectableButton getButtonByName(String name) {
        String buttonName;
        ArrayList<SelectableButton> buttonList = getButtonsList();
        if (buttonList == null) {
            return null;
        }
        Iterator<SelectableButton> iterator = buttonList.getIterator();
        while (iterator.moveNext()) {
            SelectableButton currentButton = iterator.currentElement();
            if (currentButton instanceof LevelSelectArea) {
                buttonName = currentButton.toString();
            } else if (currentButton instanceof Entity) {
                buttonName = ((Entity) currentButton).name;
            } else if (currentButton instanceof BoundingBoxAttachment) {
                buttonName = ((BoundingBoxAttachment) currentButton).getName();
            } else {
                buttonName = null;
            }
            if (name.equals(buttonName)) {
                return currentButton;
            }
        }
        return null;
    }

    /**
     * An unknown name resolves to null, which clears the selection.
     */
    public void forceSetSelectableButton(String buttonName) {
        forceSetSelectableButton(getButtonByName(buttonName));
    }

    public void keyReleased(int keyCode) {
        if (!this.isDisabled && !GameManager.playerTouched) {
            if (keyCode == 117 || keyCode == 116 || keyCode == 114 || keyCode == 115) {
                // Activated before the cursor is moved so that mouse motion during the key-driven
                // change does not undo it.
                this.ignoreMouseMoveTimer.activate();
                changeSelectedButton(keyCode);
                if (selectedButton != null) {
                    GameManager.setCursorPosition(selectedButton.getScreenPosX(), selectedButton.getScreenPosY());
                }
            } else if (keyCode == 118 && selectedButton != null) {
                selectedButton.release();
            }
        }
    }

    /**
     * Scans buttonsList with angle offset 0 and widens by one step per pass until a pass finds a
     * candidate or offset 5 has been tried, so at most six passes. If none qualifies the current
     * button is reselected, which restarts its pulse; with nothing selected the selection stays
     * empty.
     */
    public void changeSelectedButton(int keyValue) {
        if (this.buttonsList == null) {
            this.buttonsList = new ArrayList<>();
        }
        SelectableButton shortestDistanceButton = selectedButton;
        int angleOffset = 0;
        boolean foundBtn = false;
        while (!foundBtn) {
            Iterator<SelectableButton> it = this.buttonsList.getIterator();
            Point tempPoint = new Point();
            Point referencePoint = new Point();
            // Reset per pass, so the nearest button is chosen only among those in the narrowest
            // window that had any.
            float distance = Float.MAX_VALUE;
            while (it.moveNext()) {
                SelectableButton candidate = it.currentElement();
                // A candidate must lie in the direction window, be on screen and unignored, sit
                // above any visible black layer, and not itself be a black layer.
                if (isButtonInTheDirectionOf(candidate, selectedButton, keyValue, angleOffset) && isInsideScreen(candidate) && isAboveBlackLayer(candidate) && !candidate.isBlackLayer()) {
                    if (selectedButton != null) {
                        tempPoint.x = selectedButton.getScreenPosX();
                        tempPoint.y = selectedButton.getScreenPosY();
                    } else {
                        tempPoint.x = GameManager.screenWidth / 2;
                        tempPoint.y = GameManager.screenHeight / 2;
                    }
                    referencePoint.x = candidate.getScreenPosX();
                    referencePoint.y = candidate.getScreenPosY();
                    float buttonDistance = Utility.getDistanceBetweenTwoPoints(referencePoint, tempPoint);
                    if (buttonDistance < distance) {
                        foundBtn = true;
                        distance = buttonDistance;
                        shortestDistanceButton = candidate;
                    }
                }
            }
            // Checked after the pass, so offset 5 still gets scanned before giving up.
            if (angleOffset > 4) {
                break;
            }
            angleOffset++;
        }
        setNewSelectedButton(shortestDistanceButton);
    }

    /**
     * With no black layers, all of them ignored, or none on screen, every candidate passes.
     * Otherwise it must be painted in the GUI and have a Z strictly greater than the first
     * on-screen black layer's Z; an equal Z fails.
     */
    private boolean isAboveBlackLayer(SelectableButton candidate) {
        boolean aboveBlackLayer = true;
        if (this.blackLayer == null || blackLayerIgnore() || !isInsideScreen(this.blackLayer)) {
            return true;
        }
        if (!candidate.isOnPaintGUI()) {
            return false;
        }
        if (!(candidate.getPositionZ() > blackLayerZ())) {
            aboveBlackLayer = false;
        }
        return aboveBlackLayer;
    }

    /**
     * Uses the first on-screen black layer in list order; the 0 fallback is not reached from
     * isAboveBlackLayer, which returns early when none is on screen.
     */
    private double blackLayerZ() {
        for (int i = 0; i < this.blackLayer.size(); i++) {
            if (isInsideScreen(this.blackLayer.elementAt(i))) {
                return this.blackLayer.elementAt(i).getPositionZ();
            }
        }
        return 0.0d;
    }

    /**
     * True for an empty list as well as when every entry is ignored.
     */
    private boolean blackLayerIgnore() {
        for (int i = 0; i < this.blackLayer.size(); i++) {
            if (!this.blackLayer.elementAt(i).ignore()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Strict comparisons, so a button centred exactly on an edge counts as outside.
     */
    public boolean isPositionInsideRect(Rect rectData, SelectableButton b) {
        return b.getScreenPosX() > rectData.getLeft() && b.getScreenPosX() < rectData.getRight() && b.getScreenPosY() > rectData.getTop() && b.getScreenPosY() < rectData.getBottom();
    }

    public SelectableButton getSelectedButton() {
        // While disabled, callers see no selection even though the shared field may still hold
        // one.
        if (this.isDisabled) {
            return null;
        }
        return selectedButton;
    }

    public void addButton(ArrayList<LevelSelectArea> btns) {
        if (this.buttonsList == null) {
            this.buttonsList = new ArrayList<>();
        }
        for (int i = 0; i < btns.size(); i++) {
            this.buttonsList.addElement(btns.elementAt(i));
        }
    }

    /**
     * Removing the selected button from the list does not deselect it.
     */
    public void removeBtn(SelectableButton button) {
        if (this.buttonsList != null) {
            this.buttonsList.removeElement(button);
        }
    }

    /**
     * Compares only entity names and bounding-box names, and removes every match rather than just
     * the first.
     */
    public void removeBtn(String timeAttackBtnID) {
        if (this.buttonsList != null) {
            ArrayList<SelectableButton> buttons = getButtonsList();
            if (buttons != null) {
                Iterator<SelectableButton> it = buttons.getIterator();
                while (it.moveNext()) {
                    SelectableButton button = it.currentElement();
                    String buttonName = null;
                    if (button instanceof Entity) {
                        buttonName = ((Entity) button).name;
                    } else if (button instanceof BoundingBoxAttachment) {
                        buttonName = ((BoundingBoxAttachment) button).getName();
                    }
                    if (timeAttackBtnID.equals(buttonName)) {
                        it.removeCurrentElement();
                    }
                }
            }
        }
    }

    public void removeBtn(ArrayList<String> btnIds) {
        if (this.buttonsList != null) {
            for (int i = 0; i < btnIds.size(); i++) {
                removeBtn(btnIds.elementAt(i));
            }
        }
    }

    /**
     * Adds every bounding box in the skeleton's default skin. When selection is requested, each
     * unignored on-screen box is selected in turn, so the last in iteration order wins.
     */
    public void addButton(CollisionSpine collisionSpine, boolean shouldSelectButton) {
        if (this.buttonsList == null) {
            this.buttonsList = new ArrayList<>();
        }
        java.util.Iterator attachmentIterator = SkeletonResources.getAttachmentArray(collisionSpine.getSkeleton(), collisionSpine.getSkeleton().getData().getDefaultSkin()).iterator();
        while (attachmentIterator.hasNext()) {
            Attachment attachment = (Attachment) attachmentIterator.next();
            if (attachment instanceof BoundingBoxAttachment) {
                BoundingBoxAttachment b = (BoundingBoxAttachment) attachment;
                this.buttonsList.addElement(b);
                if (shouldSelectButton && !b.ignore() && isInsideScreen(b)) {
                    setNewSelectedButton(b);
                }
            }
        }
    }

    public void update() {
        if (!this.isDisabled && !GameManager.playerTouched) {
            if (selectedButton != null) {
                // From 0 the angle runs 5, 10 up to 360, then 365 wraps to 1, so later cycles run
                // 6, 11 and so on.
                this.scalingAngle += SCALING_SPEED;
                if (this.scalingAngle > 360.0f) {
                    this.scalingAngle = 1.0f;
                }
                this.currentScaleOffset = Utility.getSin(this.scalingAngle);
            }
            // The timer only counts down while the selector is enabled and the player has not
            // touched, so it can stay active across a disabled period.
            if (this.ignoreMouseMoveTimer.update()) {
                this.ignoreMouseMoveTimer.deactivate();
            }
        }
    }

    public void paint(PolygonSpriteBatch polyBatch) {
        if (!this.isDisabled && !GameManager.playerTouched && selectedButton != null) {
            // Both sides are scaled by 1 plus 0.1 times the offset: a 200-wide button is drawn 220
            // wide at offset 1 and 180 wide at offset -1.
            Bitmap.drawSelectionCorners(polyBatch, selectedButton.getScreenPosX(), selectedButton.getScreenPosY(), selectedButton.getSelectableButtonWidth() * (1.0f + (SCALE_LIMIT * this.currentScaleOffset)), selectedButton.getSelectableButtonHeight() * (1.0f + (SCALE_LIMIT * this.currentScaleOffset)));
        }
    }

    public ArrayList<SelectableButton> getBLackLayers() {
        return this.blackLayer;
    }

    /**
     * Like the CollisionSpine overload but never selects, and switches each added box to the
     * alternative screen-position calculation that the direction search and drawing then read.
     */
    public void addButton_alt(CollisionSpine collisionSpine) {
        if (this.buttonsList == null) {
            this.buttonsList = new ArrayList<>();
        }
        java.util.Iterator attachmentIterator = SkeletonResources.getAttachmentArray(collisionSpine.getSkeleton(), collisionSpine.getSkeleton().getData().getDefaultSkin()).iterator();
        while (attachmentIterator.hasNext()) {
            Attachment attachment = (Attachment) attachmentIterator.next();
            if (attachment instanceof BoundingBoxAttachment) {
                BoundingBoxAttachment b = (BoundingBoxAttachment) attachment;
                b.useAltScreenPosCalc = true;
                this.buttonsList.addElement(b);
            }
        }
    }
}
