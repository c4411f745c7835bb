package com.taltavik.newgameproject.player;

import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.platform.Storage;

import java.util.HashMap;

/**
 * Units of each gadget the player owns, and the gun each player holds. Gadget units are kept per
 * item id; an addition made with toSave is stored under "inventory_<id>", one without it lasts
 * only until the gadget slots are initialised again (a survival run starts from the stored
 * counts).
 */
public class PlayerInventory {
    private static final String[] GADGETS = {StoreConstants.Gadgets.ID_ADRENALINE, StoreConstants.Gadgets.ID_AIRSTRIKE,
            StoreConstants.Gadgets.ID_CHASER_DRONE, StoreConstants.Gadgets.ID_HEAVY_DRONE,
            StoreConstants.Gadgets.ID_MACHINE_GUN_DRONE, StoreConstants.Gadgets.ID_BULLETS};

    private static HashMap<String, Integer> gadgets;
    private static HashMap<Player, Gun> currentGuns;

    public static void _initStatic() {
        gadgets = null;
        currentGuns = new HashMap<>();
    }

    public static void onGameLaunch() {
        initializeGadgetsSlot(null);
    }

    /**
     * Reloads every gadget count from storage, dropping unsaved additions.
     */
    public static void initializeGadgetsSlot(Player player) {
        gadgets = new HashMap<>();
        for (String id : GADGETS) {
            gadgets.put(id, Integer.parseInt(Storage.readData("inventory_" + id, "0")));
        }
    }

    public static void onLevelLaunch() {
        if (gadgets == null) initializeGadgetsSlot(null);
        if (currentGuns == null) currentGuns = new HashMap<>();
    }

    public static void onPlayerCreated(Player player) {
        onLevelLaunch();
    }

    public static int getAmountOfGadget(String id, Player player) {
        if (gadgets == null) initializeGadgetsSlot(null);
        Integer amount = gadgets.get(id);
        return amount == null ? 0 : amount;
    }

    public static void addGadget(String id, int amount, boolean toSave, Player player) {
        int units = getAmountOfGadget(id, player) + amount;
        gadgets.put(id, units);
        if (toSave) {
            Storage.saveData("inventory_" + id, "" + units);
        }
    }

    public static void addAdrenaline(int amount, boolean toSave, Player player) {
        addGadget(StoreConstants.Gadgets.ID_ADRENALINE, amount, toSave, player);
    }

    public static void addAirStrikes(int amount, boolean toSave, Player player) {
        addGadget(StoreConstants.Gadgets.ID_AIRSTRIKE, amount, toSave, player);
    }

    public static void addChaserDrone(int amount, boolean toSave, Player player) {
        addGadget(StoreConstants.Gadgets.ID_CHASER_DRONE, amount, toSave, player);
    }

    public static void addHeavyDrone(int amount, boolean toSave, Player player) {
        addGadget(StoreConstants.Gadgets.ID_HEAVY_DRONE, amount, toSave, player);
    }

    public static void addMachineGunDrone(int amount, boolean toSave, Player player) {
        addGadget(StoreConstants.Gadgets.ID_MACHINE_GUN_DRONE, amount, toSave, player);
    }

    public static void setDefaultGun(Gun gun, Player player) {
        if (currentGuns == null) currentGuns = new HashMap<>();
        currentGuns.put(player, gun);
    }

    public static Gun getCurrentGun(Player player) {
        return currentGuns == null ? null : currentGuns.get(player);
    }

    /**
     * Empties the player's gun slot before a restart.
     */
    public static void clearAllSlots(Player player) {
        if (currentGuns != null) currentGuns.remove(player);
    }
}
