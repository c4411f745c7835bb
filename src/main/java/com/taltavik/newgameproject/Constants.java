package com.taltavik.newgameproject;

import com.taltavik.platform.PlatformService;

/**
 * Ids shared by views, screens and entities. Animation ids are PlatformService.getHashCode of the
 * animation name the skeleton holds, so a skeleton must name its animations exactly as below.
 * Sound ids index SoundManager's table (SoundManager.add) and must not clash with the literal ids
 * used there.
 */
public class Constants {

    /**
     * Dialog ids (PlatformService.showOptionsDialog). They are kept apart from the literal dialog
     * ids 2006-2008, 2010, 2012, 2013, 2017 and 10021/10022 used elsewhere.
     */
    public static final int DIALOGBOX_EXIT_GAMPLY_FOR_CASH_PURCHASE_WARNING = 2011;
    public static final int ID_NEW_PACK_GOLDEN_FRUIT = 2014;

    /**
     * Remote-config keys holding the number of downloaded levels to keep and the number of levels
     * downloaded as one chain.
     */
    public static final String DELETE_OLD_LEVELS = "DELETE_OLD_LEVELS";
    public static final String CHAINING_LEVELS = "CHAINING_LEVELS";

    /**
     * ID of DecorationPolygonMoving, the moving platform.
     */
    public static final int PLATFORM_ID = 9991;

    public static final int ANIM_SHAKE_HURT = PlatformService.getHashCode("shake");
    public static final int ANIM_SHAKE_HURT_BIG = PlatformService.getHashCode("shakeBig");

    public static final int ANIM_SWITCH_LEVER_ON = PlatformService.getHashCode("lever_on");
    public static final int ANIM_SWITCH_LEVER_OFF = PlatformService.getHashCode("lever_off");
    public static final int ANIM_SWITCH_LEVER_ON_TO_OFF = PlatformService.getHashCode("lever_onToOff");
    public static final int ANIM_SWITCH_LEVER_OFF_TO_ON = PlatformService.getHashCode("lever_offToOn");
    public static final int ANIM_SWITCH_LIGHTS_ON = PlatformService.getHashCode("lights_on");
    public static final int ANIM_SWITCH_LIGHTS_OFF = PlatformService.getHashCode("lights_off");

    public static boolean isPlaformID(int id) {
        return id == PLATFORM_ID;
    }

    /**
     * The shop views (515, 517, 518, 519) show the guns and load the player's gun assets.
     */
    public static boolean checkIfViewIDIsInViewGun(int viewID) {
        return viewID == 515 || viewID == 517 || viewID == 518 || viewID == 519;
    }

    /**
     * Animations of the player and chef skeletons. The hand part says which hands carry food:
     * none, the left, the right or both. Running up the screen shows the back run and running
     * down the front run, so RUN_UP and RUN_DOWN share those animations.
     */
    public static class Player {
        public static final int FRONT_STAND_NO_HAND = PlatformService.getHashCode("front_stand_noHand");
        public static final int FRONT_STAND_1_HAND_L = PlatformService.getHashCode("front_stand_1hand_L");
        public static final int FRONT_STAND_1_HAND_R = PlatformService.getHashCode("front_stand_1hand_R");
        public static final int FRONT_STAND_2_HAND = PlatformService.getHashCode("front_stand_2hand");
        public static final int FRONT_STAND_NO_HAND_CHEF = PlatformService.getHashCode("front_stand_noHand_chef");

        public static final int BACK_STAND_NO_HAND = PlatformService.getHashCode("back_stand_noHand");
        public static final int BACK_STAND_1_HAND_L = PlatformService.getHashCode("back_stand_1hand_L");
        public static final int BACK_STAND_1_HAND_R = PlatformService.getHashCode("back_stand_1hand_R");
        public static final int BACK_STAND_2_HAND = PlatformService.getHashCode("back_stand_2hand");

        public static final int RUN_UP_NO_HAND = PlatformService.getHashCode("back_run_noHand");
        public static final int RUN_UP_1_HAND_L = PlatformService.getHashCode("back_run_1hand_L");
        public static final int RUN_UP_1_HAND_R = PlatformService.getHashCode("back_run_1hand_R");
        public static final int RUN_UP_2_HAND = PlatformService.getHashCode("back_run_2hand");

        public static final int RUN_DOWN_NO_HAND = PlatformService.getHashCode("front_run_noHand");
        public static final int RUN_DOWN_1_HAND_L = PlatformService.getHashCode("front_run_1hand_L");
        public static final int RUN_DOWN_1_HAND_R = PlatformService.getHashCode("front_run_1hand_R");
        public static final int RUN_DOWN_2_HAND = PlatformService.getHashCode("front_run_2hand");

        public static final int FRONT_RUN_NO_HAND = PlatformService.getHashCode("front_run_noHand");
        public static final int FRONT_RUN_1_HAND_LEFT = PlatformService.getHashCode("front_run_1hand_L");
        public static final int FRONT_RUN_1_HAND_RIGHT = PlatformService.getHashCode("front_run_1hand_R");
        public static final int FRONT_RUN_2_HAND = PlatformService.getHashCode("front_run_2hand");

        public static final int BACK_RUN_NO_HAND = PlatformService.getHashCode("back_run_noHand");
        public static final int BACK_RUN_1_HAND_LEFT = PlatformService.getHashCode("back_run_1hand_L");
        public static final int BACK_RUN_1_HAND_RIGHT = PlatformService.getHashCode("back_run_1hand_R");
        public static final int BACK_RUN_2_HAND = PlatformService.getHashCode("back_run_2hand");

        public static final int FRONT_WAFFLE_COOKING_NO_HAND = PlatformService.getHashCode("front_cooking_noHand");
        public static final int FRONT_WAFFLE_COOKING_1_HAND_L = PlatformService.getHashCode("front_cooking_1hand_L");
        public static final int FRONT_WAFFLE_COOKING_1_HAND_R = PlatformService.getHashCode("front_cooking_1hand_R");
        public static final int FRONT_WAFFLE_COOKING_2_HAND = PlatformService.getHashCode("front_cooking_2hand");

        public static final int BACK_WAFFLE_COOKING_NO_HAND = PlatformService.getHashCode("back_cooking_noHand");
        public static final int BACK_WAFFLE_COOKING_1_HAND_L = PlatformService.getHashCode("back_cooking_1hand_L");
        public static final int BACK_WAFFLE_COOKING_1_HAND_R = PlatformService.getHashCode("back_cooking_1hand_R");
        public static final int BACK_WAFFLE_COOKING_2_HAND = PlatformService.getHashCode("back_cooking_2hand");
    }

    /**
     * Animations of the pause screen skeleton. The setting ones play toward the named state of
     * the toggle.
     */
    public static class pauseAnimConstants {
        public static final int PAUSE_ENTER = PlatformService.getHashCode("pause_enter");
        public static final int PAUSE_EXIT = PlatformService.getHashCode("pause_exit");
        public static final int CONTROL_PAUSE_OUT = PlatformService.getHashCode("control_pause_out");
        public static final int RESUME_PRESS = PlatformService.getHashCode("resume_press");
        public static final int RESTART_PRESS = PlatformService.getHashCode("restart_press");
        public static final int QUIT_PRESS = PlatformService.getHashCode("quit_press");
        public static final int SETTING_IDLE_SOUND_ON = PlatformService.getHashCode("setting_idle_sound_on");
        public static final int SETTING_IDLE_SOUND_OFF = PlatformService.getHashCode("setting_idle_sound_off");
        public static final int SETTING_IDLE_MUSIC_ON = PlatformService.getHashCode("setting_idle_music_on");
        public static final int SETTING_IDLE_MUSIC_OFF = PlatformService.getHashCode("setting_idle_music_off");
        public static final int SETTING_IDLE_VIBRATION_ON = PlatformService.getHashCode("setting_idle_vibration_on");
        public static final int SETTING_IDLE_VIBRATION_OFF = PlatformService.getHashCode("setting_idle_vibration_off");
    }

    /**
     * HealthBar types: the hash of the type string given to HealthBar.
     */
    public static class SHOW_HP_BAR {
        public static final int SMALL_TYPE = PlatformService.getHashCode("small");
        public static final int BIG_TYPE = PlatformService.getHashCode("big");
        public static final int BIG_TYPE_LEFT = PlatformService.getHashCode("bigLeft");
    }

    public static class GUI_PALLETTE_ANIM {
        public static final int ENTER = PlatformService.getHashCode("enter");
        public static final int IDLE = PlatformService.getHashCode("idle");
        public static final int CLICKED = PlatformService.getHashCode("clicked");
        public static final int EXIT = PlatformService.getHashCode("exit");
    }

    public static class LASER {
        public static final int MASTER = PlatformService.getHashCode("master");
        public static final int MASTER_ANTICIPATION = PlatformService.getHashCode("master_anticipation");
        public static final int SLAVE = PlatformService.getHashCode("slave");
    }

    public static class EXPLOSIVE_OBJECT {
        public static final int AFTER_DIE = PlatformService.getHashCode("afterDie");
    }

    public static class AIR_STRIKER {
        public static final int FLY = PlatformService.getHashCode("fly");
    }

    /**
     * Sound ids loaded by SoundManager.
     */
    public static class SOUND {
        public static final int Victory = 368;
        public static final int BALL_DIE_LEVEL_CLEAR = 224;
    }

    /**
     * Per GUI view: the cinematics played when it opens and the button actions run on Back.
     * No view sets either, so both are empty.
     */
    public static class GUI_VIEW_INITIAL_SETTINGS {
        public static String[] getInitialCinematicsToPlay(int viewID) {
            return null;
        }

        public static String getExitActionsOnBackKey(int viewID) {
            return "";
        }
    }
}
