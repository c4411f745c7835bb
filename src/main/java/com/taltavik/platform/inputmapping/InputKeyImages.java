/*
 * Builds two static lookup tables that map integer input codes to key-prompt bitmaps, one for
 * controller inputs and one for keyboard keys, and releases them again. Each load method allocates
 * a fresh dictionary and fills it with bitmaps loaded from paths under one shared tutorial image
 * folder. Until its load method has run, a table is null. Callers read the public fields directly
 * and look up an image by input code. deallocate disposes every bitmap in both tables and sets the
 * fields back to null, so the matching load method must run again before any further lookups.
 */
package com.taltavik.platform.inputmapping;

import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;

public class InputKeyImages {

    /**
     * Maps controller input codes to button images and is null before loadControllerImages and
     * after deallocate. Button constants and axis direction IDs are stored as plain Integer keys
     * in this one table, so their values must not coincide.
     */
    public static DictionaryKeyValue<Integer, Bitmap> controllerImages;
    /**
     * Maps keyboard key codes to key images and is null before loadArrowKeyImages and after
     * deallocate; that method fills it with far more than the arrow keys.
     */
    public static DictionaryKeyValue<Integer, Bitmap> keyboardImages;


    public static void loadControllerImages(){
        // A new dictionary is created on every call, so reloading replaces the whole table rather
        // than adding to it.
        controllerImages = new DictionaryKeyValue<>();
        controllerImages.put(XboxConstants.A, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "A.png"));
        controllerImages.put(XboxConstants.B, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "B.png"));
        controllerImages.put(XboxConstants.X, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "X.png"));
        controllerImages.put(XboxConstants.Y, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "Y.png"));

        // Stick directions are keyed by the ID of each AxisInput constant rather than by a button
        // constant, so one physical stick gives four separate entries.
        controllerImages.put(XboxMapping.AxisInput.LEFT_STICK_LEFT.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "LS-Left.png"));
        controllerImages.put(XboxMapping.AxisInput.LEFT_STICK_RIGHT.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "LS-Right.png"));
        controllerImages.put(XboxMapping.AxisInput.LEFT_STICK_UP.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "LS-Up.png"));
        controllerImages.put(XboxMapping.AxisInput.LEFT_STICK_DOWN.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "LS-Down.png"));


        controllerImages.put(XboxMapping.AxisInput.RIGHT_STICK_LEFT.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "RS-Left.png"));
        controllerImages.put(XboxMapping.AxisInput.RIGHT_STICK_RIGHT.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "RS-Right.png"));
        controllerImages.put(XboxMapping.AxisInput.RIGHT_STICK_UP.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "RS-Up.png"));
        controllerImages.put(XboxMapping.AxisInput.RIGHT_STICK_DOWN.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "RS-Down.png"));


        controllerImages.put(XboxMapping.AxisInput.DPAD_LEFT.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "D-Left.png"));
        controllerImages.put(XboxMapping.AxisInput.DPAD_RIGHT.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "D-Right.png"));
        controllerImages.put(XboxMapping.AxisInput.DPAD_UP.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "D-Up.png"));
        controllerImages.put(XboxMapping.AxisInput.DPAD_DOWN.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "D-Down.png"));

        // Triggers are keyed by their pressed-state axis IDs, so only the pressed form of each
        // trigger has an image.
        controllerImages.put(XboxMapping.AxisInput.RIGHT_TRIGGER_PRESSED.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "RT.png"));
        controllerImages.put(XboxMapping.AxisInput.LEFT_TRIGGER_PRESSED.ID, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "LT.png"));

        controllerImages.put(XboxConstants.L_BUMPER, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "LB.png"));
        controllerImages.put(XboxConstants.R_BUMPER, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/XboxKeys/" + "RB.png"));
    }

    public static void loadArrowKeyImages(){
        keyboardImages = new DictionaryKeyValue<Integer, Bitmap>();
        // Arrow keys use codes 19 to 22, but the files are not in code order: 19 is up, 20 down,
        // 21 left and 22 right.
        keyboardImages.put(20, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "arrowKeys/downArrow.png"));
        keyboardImages.put(21, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "arrowKeys/leftArrow.png"));
        keyboardImages.put(22, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "arrowKeys/rightArrow.png"));
        keyboardImages.put(19, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "arrowKeys/upArrow.png"));

        // i carries the key code while j walks the characters 'A' to 'Z' (65 to 90). For example,
        // j = 65 gives key 29 and alphabets/A.png, and j = 90 gives key 54 and Z.png, so the
        // letters occupy codes 29 to 54.
        int i = 29;
        for(int j=65;j<91;j++){
            keyboardImages.put(i, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "alphabets/" + ((char)j) + ".png"));
            i++;
        }

        // Function keys take codes 131 to 142: j = 0 maps 131 to F1.png, and j = 11 maps 142 to
        // F12.png.
        i = 131;
        for(int j=0;j<12;j++){
            keyboardImages.put(i, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "functionKeys/F" + (j+1) + ".png"));
            i++;
        }

        // Numpad digits take codes 144 to 153, with j running over '0' to '9'. Key 144 loads
        // numPad/0.png and key 153 loads numPad/9.png.
        i = 144;
        for(int j=48;j<58;j++){
            keyboardImages.put(i, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "numPad/" + ((char)j) + ".png"));
            i++;
        }

        // The numpad asterisk and plus sit outside the 144 to 153 digit block, at codes 17 and 81.
        keyboardImages.put(17, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "numPad/"+"numpad_asterisk.png"));
        keyboardImages.put(81, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "numPad/"+"numpad_plus.png"));

        keyboardImages.put(67, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "backspace.png"));

        keyboardImages.put(129, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "CtrlLeft.png"));
        keyboardImages.put(59, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "ShiftLeft.png"));
        keyboardImages.put(130, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "CtrlRight.png"));
        keyboardImages.put(60, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "ShiftRight.png"));
        keyboardImages.put(57, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "AltLeft.png"));
        keyboardImages.put(58, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "AltRight.png"));
        keyboardImages.put(112, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "Delete.png"));
        keyboardImages.put(123, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "End.png"));
        keyboardImages.put(3, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "Home.png"));
        keyboardImages.put(124, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "Insert.png"));
        keyboardImages.put(93, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "Page_Down.png"));
        keyboardImages.put(92, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "Page_Up.png"));


        keyboardImages.put(62, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "spacebar.png"));
        keyboardImages.put(61, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "Tab.png"));

        // Top-row digits reuse the same '0' to '9' file names as the numpad but load them from the
        // punctuations folder, at codes 7 to 16. Code 17, just after this block, already holds the
        // numpad asterisk.
        i = 7;
        for(int j=48;j<58;j++){
            keyboardImages.put(i, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "punctuations/" + ((char)j) + ".png"));
            i++;
        }

        keyboardImages.put(70, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "punctuations/"+"Equals.png"));
        keyboardImages.put(56, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "punctuations/"+"Period.png"));
        keyboardImages.put(55, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "punctuations/"+"Comma.png"));
        keyboardImages.put(74, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "punctuations/"+"Semicolon.png"));
        keyboardImages.put(75, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "punctuations/"+"Apostrophe.png"));
        keyboardImages.put(69, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "punctuations/"+"Minus.png"));
        keyboardImages.put(76, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "punctuations/"+"Slash.png"));
        keyboardImages.put(73, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "punctuations/"+"Backslash.png"));
        keyboardImages.put(68, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "punctuations/"+"Grave.png"));
        keyboardImages.put(71, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "punctuations/"+"LeftBracket.png"));
        keyboardImages.put(72, new Bitmap("Images/GUI/GamePlayView/tutorialImages/keys/" + "punctuations/"+"RightBracket.png"));
    }

    /**
     * Disposes each bitmap before its table is cleared, because clearing first would drop the only
     * references to them. Although this is an instance method, it acts on the static fields, so it
     * frees the images for every user of the class. The null checks make a second call, or a call
     * made before loading, do nothing.
     */
    public void deallocate(){
        if(controllerImages != null){
            Iterator<Integer> itr = controllerImages.getIterator();
            while(itr.moveNext()){
                Integer key = itr.currentElement();
                // Every stored value is dereferenced here, so each entry must hold a bitmap.
                controllerImages.get(key).dispose();
            }
            controllerImages.clear();
            // Nulling the field marks the table as unloaded; readers must check for null, or
            // reload, before the next lookup.
            controllerImages = null;
        }
        if(keyboardImages != null){
            Iterator<Integer> itr = keyboardImages.getIterator();
            while(itr.moveNext()){
                Integer key = itr.currentElement();
                keyboardImages.get(key).dispose();
            }
            keyboardImages.clear();
            keyboardImages = null;
        }
    }
}
