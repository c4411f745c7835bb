/*
 * Collectible power-up entity drawn with a Spine skeleton, with a static table of charges per
 * type. It starts hidden on its enter animation, which hands over to the type's own loop, and
 * setOnTable shows it at a point with its table animation. onClick plays a pickup effect and sends
 * it flying toward the gameplay button for its type. Each update then lerps its position and
 * shrinks its scale until it is within 10 units, when the button pops, two charges are added and
 * the entity is marked for removal. activateAbility spends one charge, triggers the matching
 * player power-up and logs analytics.
 */
package com.taltavik.newgameproject.player;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.SkeletonAnimation;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.VFX;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;

public class PowerUp extends Entity {


    /**
     * Hashes of animation names; animationStateComplete compares incoming IDs against ENTER.
     */
    public static final int ENTER = PlatformService.getHashCode("powerup_enter");
    public static final int EXIT = PlatformService.getHashCode("powerup_exit");

    public static final String INSTANT_COOK = "instantCook";
    public static final String DOUBLE_MONEY = "doubleMoney";
    public static final String FAST_SPEED = "fastSpeed";
    public static final String ASSISTANT = "assistant";
    /**
     * getCoolDown returns these same durations as literals, so a change here must be repeated
     * there.
     */
    public static final int DOUBLE_MONEY_TIME = 25;
    public static final int INSTANT_COOK_TIME = 25;
    public static final int FAST_SPEED_TIME = 25;
    public static final int PLAYER_ASSISTANT_TIME = 60;
    public static final float FAST_SPEED_MULTIPLIER = 2.0f;
    /**
     * Shared by every instance and created by the first constructor call; until then
     * activateAbility returns false.
     */
    public static DictionaryKeyValue<String, Integer> powerUpCountTable;
    private final String powerUpType;
    private final int ANIM;
    /**
     * Hash of the type name plus "Table", for example "fastSpeedTable" for FAST_SPEED.
     */
    public int TABLE_ANIM;
    private PowerUpButtons lerpButton;
    private float lerpDestinationX;
    private float lerpDestinationY;
    private boolean lerpToTButton;
    /**
     * Lerp factor toward the button; it starts at 0 and grows by 0.001 per update.
     */
    private float lerpValueToButton;

    public PowerUp(String type) {
        powerUpType = type;
        ANIM = PlatformService.getHashCode(type);
        TABLE_ANIM = PlatformService.getHashCode(type + "Table");
        BitmapCacher.loadPowerUps();
        animation = new SkeletonAnimation(this, BitmapCacher.powerUps);
        animation.setState(ENTER, false, 1);
        hide = true;
        if(powerUpCountTable == null){
            powerUpCountTable = new DictionaryKeyValue<>();
        }
    }

    public static int getCoolDown(PowerUpButtons button){
        return switch (button.attachmentName) {
            case DOUBLE_MONEY, INSTANT_COOK, FAST_SPEED -> 25;
            case ASSISTANT -> 60;
            // Any attachment name outside the four types gets a cooldown of 0.
            default -> 0;
        };
    }

    @Override
    public void update() {
        if (lerpToTButton) {
            setDestinationToLerp(lerpButton);
            // With the factor at 0 on the first update the power-up does not move; after 100
            // updates it covers 10% of the remaining gap per update, so the approach speeds up
            // over time.
            position.x = Utility.lerp(position.x, lerpDestinationX, lerpValueToButton);
            position.y = Utility.lerp(position.y, lerpDestinationY, lerpValueToButton);
            // Scale eases 0.5% of the way toward 0.1 per update, for example 1.0 becomes 0.9955.
            float scale = Utility.lerp(getScaleX(), 0.1f, 0.005f);
            setScale(scale);
            lerpValueToButton += 0.001f;
            animation.skeletonAnimation.skeleton.getRootBone().setScale(scale);
            // Arrival needs both axes within 10 units of the destination.
            if (Math.abs(position.x - lerpDestinationX) < 10 && Math.abs(position.y - lerpDestinationY) < 10) {
                lerpButton.pop();
                addAbility(powerUpType);
                setRemove(true);
            }

        }
        // While attached to a bone the power-up copies the bone's world position and scale;
        // lerpToButton clears parentBone first so this cannot override the flight.
        if (this.parentBone != null) {
            this.position.x = parentBone.getWorldX();
            this.position.y = parentBone.getWorldY();
            this.setScale(this.parentBone.getScaleX(), this.parentBone.getScaleY());
        }
        animation.skeletonAnimation.skeleton.getRootBone().setScale(getScaleX());
        animation.updateFrame();
    }

    @Override
    public void delayedUpdate() {

    }

    private void setDestinationToLerp(PowerUpButtons button) {
        // Recomputed every update so the target follows the button's world position.
        lerpDestinationX = Utility.getWorldCoOrdinateX(button.position.x);
        lerpDestinationY = Utility.getWorldCoOrdinateY(button.position.y);
    }

    @Override
    public void paint(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        if (hide) {
            return;
        }
        SpineSkeleton.paint(polyBatch, animation.skeletonAnimation.skeleton, cameraPosition);
    }

    private void lerpToButton() {
        // Detaching and setting draw order to 100 lets it fly free of its parent.
        breakFromParent();
        parentBone = null;
        hide = false;
        PowerUpButtons button = ViewGameplay.getInstance().getAbilityButton(powerUpType);
        lerpToTButton = true;
        lerpButton = button;
        setDestinationToLerp(button);
        drawOrder = 100;
        baseDrawOrder = 100;


    }

    public void paintPowerUp(PolygonSpriteBatch polyBatch, Point cameraPosition) {
        SpineSkeleton.paint(polyBatch, animation.skeletonAnimation.skeleton, cameraPosition);

    }


    public void animationStateComplete(int animID) {
        if (animID == ENTER) {
            // Only the end of ENTER matters; it switches to the type's own animation.
            animation.setState(ANIM, false, -1);
        }
    }

    @Override
    public void animationEvent(int eventID, float animTime, String message) {

    }

    @Override
    public void resetEntity() {

    }

    private static void addAbility(String type) {
        // A type not yet in the table starts from 0, so its first pickup stores 2.
        Integer i = powerUpCountTable.get(type);
        if (i == null) {
            i = 0;
        }
        i += 2;
        powerUpCountTable.put(type, i);


    }

    public static boolean isLocked(String powerUpType){
        return false;
    }


    public static boolean activateAbility(String type) {
        // Returns false with no change when the table is missing or the type has no charges.
        // Otherwise the charge is spent before the switch, so a stored type that matches no case
        // still loses one while returning false.
        if (powerUpCountTable == null) {
            return false;
        }
        Integer i = powerUpCountTable.get(type);
        if (i != null) {
            if(i == 0) {
                return false;
            }
        }else {
            return false;
        }
        i--;
        powerUpCountTable.put(type, i);

        switch (type) {
            case INSTANT_COOK:
                ViewGameplay.getPlayer().activateInstantCookPowerUp();
                analytic(type);
                return true;
            case DOUBLE_MONEY:
                ViewGameplay.getPlayer().activateDoubleMoneyPowerUp();
                analytic(type);
                return true;
            case FAST_SPEED:
                ViewGameplay.getPlayer().activateFastSPeedPowerUp();
                analytic(type);
                return true;
            case ASSISTANT:
                ViewGameplay.getPlayer().activteAssistantPowerUp();
                analytic(type);
                return true;
            default:
                return false;
        }
    }

    public static void analytic(String type){
        // Exceptions are caught and printed, so a logging failure never undoes an activation
        // already applied.
        try {
            com.taltavik.riextensions.utilities.DictionaryKeyValue dictionaryKeyValue = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
            dictionaryKeyValue.put("lives", "NA");
            dictionaryKeyValue.put("currency", "" + ScoreManager.getTotalCoins());
            dictionaryKeyValue.put("level", "" + LevelInfo.getCurrentLevel().getDisplayName());
            dictionaryKeyValue.put("unlockedLevel", LevelInfo.getLastLevelUnlockedId());
            dictionaryKeyValue.put("powerUpName", type);

            AnalyticsManager.logEvent("UsePowerUp", dictionaryKeyValue, false);
        }catch (Exception e){
            Debug.print("Error While Creating Analytics Power Up Use Event");
        }

    }

    public void onClick() {
        // The effect spawns at the current position before the flight begins.
        VFX.createVFX(VFX.POWER_UP_TAKEN, position.x, position.y, false, 1, this);
        lerpToButton();

    }

    public void setOnTable(float x, float y) {
        position.set(x, y);
        animation.setState(TABLE_ANIM, false, -1);
        hide = false;

    }
}
