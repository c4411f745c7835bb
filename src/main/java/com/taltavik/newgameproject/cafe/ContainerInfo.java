/*
 * Holds one kitchen container's configuration, read once from its JSON entry in the constructor
 * and then exposed through public fields. Container-wide settings come from the entry's info
 * object and top-level keys, each with a default when absent. Per-level settings fill parallel
 * arrays, where array index i describes level i+1. Animation names are stored as hash codes from
 * PlatformService.getHashCode rather than strings. Identity rests on the entry name alone.
 */
package com.taltavik.newgameproject.cafe;

import com.badlogic.gdx.utils.JsonValue;
import com.taltavik.platform.PlatformService;

public class ContainerInfo {
    public String itemID;
    public String path;
    public String[] totalNoOfBones;
    public float scale;
    public boolean autoFill;
    public String[] bones;
    public int[] noOfSlots;
    public int[] animation;
    public int[] makingAnimation;
    public String[] timerBones;
    public String[] readyBones;
    public float[] cookingTime;
    public float[] burningTime;
    public boolean showInQuickShop;
    public String coverAnim;
    public String idleAnim;
    public String clickAnim;
    public boolean useSlotXForWaitressDestination;
    public int startUpgradeAt_index = 0;
    public boolean wobble;
    public int[] levelToUnlockAt;
    public int[] price;
    public String[] drawOrderSlots;
    public float waitressDestinationOffsetY;
    public float waitressDestinationOffsetX;
    public float bottomDrawOrderOffsetY;
    public boolean clearForTutorial = false;
    public float glowVFXScale;

    public int forceAnimation;
    public int forceLevelForAnimation;
    public int noOfLevels;

    public String cookingSoundPath;
    public String tapAction;
    public String foodToCreate;

    /**
     * The entry's name becomes itemID, and the entry must contain an info object because several
     * keys are read from it without a null check. Absent optional keys fall back to defaults such
     * as scale 1, glowVFXScale 1, wobble true, offsets 0 and false for the boolean flags.
     */
    public ContainerInfo(JsonValue value) {
        itemID = value.name();

        JsonValue totalBones = value.get("info").get("totalBones");
        if (totalBones != null) {
            // Kept as the split pieces of a comma-separated string, so "a,b" gives two entries.
            totalNoOfBones = totalBones.asString().split(",");
        }
        if (value.get("info").get("path") != null) {
            path = value.get("info").get("path").asString();
        }
        if (value.get("info").get("coverAnim") != null) {
            coverAnim = value.get("info").get("coverAnim").asString();
        }
        if (value.get("info").get("startUpgradeAt") != null) {
            // Config counts levels from one and the field from zero: startUpgradeAt 3 gives index
            // 2, and an absent key gives index 0.
            startUpgradeAt_index = value.get("info").get("startUpgradeAt").asInt() - 1;
        } else {
            startUpgradeAt_index = 0;
        }
        // From here on keys are read at the entry's top level, except tapAction, which is read
        // from info again.
        if (value.get("idleAnim") != null) {
            idleAnim = value.get("idleAnim").asString();
        }
        if (value.get("clickAnim") != null) {
            clickAnim = value.get("clickAnim").asString();
        }
        if (value.get("autoFill") != null)
            autoFill = value.get("autoFill").asBoolean();
        else
            autoFill = false;

        if (value.get("useSlotXForWaitressDestination") != null) {
            useSlotXForWaitressDestination = value.get("useSlotXForWaitressDestination").asBoolean();
        } else {
            useSlotXForWaitressDestination = false;
        }

        if (value.get("showInQuickShop") != null) {
            showInQuickShop = value.get("showInQuickShop").asBoolean();
        } else {
            showInQuickShop = false;
        }

        if (value.get("waitressDestinationOffsetY") != null) {
            waitressDestinationOffsetY = value.get("waitressDestinationOffsetY").asFloat();
        } else {
            waitressDestinationOffsetY = 0;
        }

        if (value.get("bottomDrawOrderOffsetY") != null) {
            bottomDrawOrderOffsetY = value.get("bottomDrawOrderOffsetY").asFloat();
        } else {
            bottomDrawOrderOffsetY = 0;
        }

        if (value.get("waitressDestinationOffsetX") != null) {
            waitressDestinationOffsetX = value.get("waitressDestinationOffsetX").asFloat();
        } else {
            waitressDestinationOffsetX = 0;
        }

        if (value.get("clearForTutorial") != null) {
            clearForTutorial = value.get("clearForTutorial").asBoolean();
        } else {
            clearForTutorial = false;
        }

        scale = 1;
        if (value.get("scale") != null) {
            scale = value.get("scale").asFloat();
        }

        glowVFXScale = 1f;
        if(value.get("glowVFXScale") != null) {
            glowVFXScale = value.get("glowVFXScale").asFloat();
        }


        cookingSoundPath = null;
        if (value.get("cookingSound") != null) {
            cookingSoundPath = value.get("cookingSound").asString();
        }

        wobble = true;
        if (value.get("wobble") != null) {
            wobble = value.get("wobble").asBoolean();
        }

        // Only the first child of tapAction is examined, by its key name. The checks are
        // independent, so a later match overwrites an earlier one, and a name matching none leaves
        // tapAction null.
        JsonValue actionTypeArray = value.get("info").get("tapAction");
        if (actionTypeArray != null) {
            JsonValue actionTypeValue = actionTypeArray.get(0);

            if (actionTypeValue.name.contains("createFood")) {
                // For createFood the child's value names the food, and it is the only action whose
                // value is kept.
                foodToCreate = actionTypeValue.asString();
                tapAction = "createFood";
            }
            if (actionTypeValue.name.contains("sendFoodToPlayer")) {
                tapAction = "sendFoodToPlayer";
            }
            if (actionTypeValue.name.contains("cook")) {
                tapAction = "cook";
            }
            if (actionTypeValue.name.contains("modifyFood")) {
                tapAction = "modifyFood";
            }
        }

        if (value.get("forceAnimation") != null) {
            // Stored as the hash of the animation name, with 0 meaning no forced animation.
            forceAnimation = PlatformService.getHashCode(value.get("forceAnimation").asString());
        } else {
            forceAnimation = 0;
        }

        if (value.get("forceLevelForAnimation") != null) {
            forceLevelForAnimation = value.get("forceLevelForAnimation").asInt();
        } else {
            forceLevelForAnimation = 0;
        }

        JsonValue levels = value.get("levels");

        // Without a levels object every per-level array stays null and noOfLevels stays 0, so
        // callers reading the arrays need levels to be present.
        if (levels != null) {
            noOfLevels = levels.size;

            noOfSlots = new int[noOfLevels];
            bones = new String[noOfLevels];
            timerBones = new String[noOfLevels];
            readyBones = new String[noOfLevels];
            animation = new int[noOfLevels];
            makingAnimation = new int[noOfLevels];
            cookingTime = new float[noOfLevels];
            burningTime = new float[noOfLevels];
            drawOrderSlots = new String[noOfLevels];
            levelToUnlockAt = new int[noOfLevels];
            price = new int[noOfLevels];

            for (int i = 0; i < noOfLevels; i++) {
                // Levels are looked up by string key "1", "2" and so on rather than by position,
                // so the keys must run from 1 up to the level count; with three levels the keys
                // read are "1", "2" and "3".
                JsonValue currentLevelValue = levels.get("" + (i + 1));

                JsonValue slots = currentLevelValue.get("slots");
                if (slots != null) {
                    // Slot count and times are parsed from the value's string form; a missing key
                    // leaves the array default of 0, or null for the bone names.
                    noOfSlots[i] = Integer.parseInt(slots.asString());
                }

                if (currentLevelValue.get("bones") != null) {
                    bones[i] = currentLevelValue.get("bones").asString();
                }

                // An animation key is required on every level, since it is read without a null
                // check; its name is stored as a hash code.
                animation[i] = PlatformService.getHashCode(currentLevelValue.get("animation").asString());
                if (currentLevelValue.get("makingAnimation") != null) {
                    makingAnimation[i] = PlatformService.getHashCode(currentLevelValue.get("makingAnimation").asString());
                }
                else {
                    // -1 marks a level without a making animation, distinguishing it from any
                    // stored hash.
                    makingAnimation[i] = -1;
                }
                JsonValue cookingTimeValue = currentLevelValue.get("cookingTime");
                if (cookingTimeValue != null) {
                    cookingTime[i] = Float.parseFloat(cookingTimeValue.asString());
                }
                JsonValue timerBoneValue = currentLevelValue.get("timerBones");
                if (timerBoneValue != null) {
                    timerBones[i] = timerBoneValue.asString();
                }

                JsonValue readyBoneValue = currentLevelValue.get("readyBones");
                if (readyBoneValue != null) {
                    readyBones[i] = readyBoneValue.asString();
                }

                JsonValue burningTimeValue = currentLevelValue.get("burningTime");
                if (burningTimeValue != null) {
                    burningTime[i] = Float.parseFloat(burningTimeValue.asString());
                }

                JsonValue levelToUnlockAtValue = currentLevelValue.get("levelToUnlockAt");
                if (levelToUnlockAtValue != null) {
                    levelToUnlockAt[i] = levelToUnlockAtValue.asInt();
                } else {
                    // A level unlocks at player level 1 unless stated and costs 0 unless priced.
                    levelToUnlockAt[i] = 1;
                }

                JsonValue priceValue = currentLevelValue.get("price");
                if (priceValue != null) {
                    price[i] = priceValue.asInt();
                } else {
                    price[i] = 0;
                }

                JsonValue drawOrderSlotValue = currentLevelValue.get("drawOrderSlot");
                if (drawOrderSlotValue != null) {
                    drawOrderSlots[i] = drawOrderSlotValue.asString();
                }
            }
        }

    }

    /**
     * equals and hashCode both use itemID only, so two instances built from entries with the same
     * name match regardless of their other fields and collide in hashed collections.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ContainerInfo) {
            ContainerInfo containerInfo = (ContainerInfo) obj;
            return itemID.equals(containerInfo.itemID);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return itemID.hashCode();
    }


}
