package com.taltavik.newgameproject.shop;

import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Timer;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.GuiScreenStarterPack;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.Storage;

/**
 * The side packs (timed offers) of the shooter menus, keyed by the event that put them on offer.
 * activePacks are running; lastChancePacks are offered one last time. An expired or declined pack is
 * saved as "sidePackExpired_&lt;event&gt;" and never offered again. The map shows a side pack's
 * button under the event's name.
 */
public class SidePacksManager {
    public static DictionaryKeyValue<String, ActivePacksAndTimeInfo> allPacks = new DictionaryKeyValue<String, ActivePacksAndTimeInfo>();
    public static ArrayList<ActivePacksAndTimeInfo> activePacks = new ArrayList<ActivePacksAndTimeInfo>();
    public static ArrayList<ActivePacksAndTimeInfo> lastChancePacks = new ArrayList<ActivePacksAndTimeInfo>();
    /**
     * Started when the side pack screen closes, so the tap that closed it does not reopen it.
     */
    public static Timer stopClick = new Timer(0.5f);

    public static void _initStatic() {
        allPacks = new DictionaryKeyValue<String, ActivePacksAndTimeInfo>();
        activePacks = new ArrayList<ActivePacksAndTimeInfo>();
        lastChancePacks = new ArrayList<ActivePacksAndTimeInfo>();
        stopClick = new Timer(0.5f);
    }

    public static ActivePacksAndTimeInfo getFirstElemnt() {
        return activePacks.size() > 0 ? activePacks.elementAt(0) : null;
    }

    public static boolean isLastChance(String event) {
        ActivePacksAndTimeInfo pack = allPacks.get(event);
        return pack != null && lastChancePacks.contains(pack);
    }

    /**
     * Time left on the offer as "HH:MM:SS"; "" for an unknown event.
     */
    public static String getRemainingTimeAvailableWord(String event) {
        ActivePacksAndTimeInfo pack = allPacks.get(event);
        if (pack == null)
            return "";
        long seconds = Math.max(0, (pack.endTimeMillis - System.currentTimeMillis()) / 1000);
        long hours = seconds / 3600;
        return (hours < 10 ? "0" : "") + hours + ":" + Time.getTimeString_MMSS((int) (seconds % 3600));
    }

    public static void expirePack(String event) {
        ActivePacksAndTimeInfo pack = allPacks.get(event);
        if (pack == null)
            return;
        pack.showPopup = false;
        activePacks.removeElement(pack);
        lastChancePacks.removeElement(pack);
        Storage.saveData("sidePackExpired_" + event, "true");
        hideAllButtons(false);
    }

    /**
     * Hides every side pack button, or with hide false shows those of the packs still running.
     */
    public static void hideAllButtons(boolean hide) {
        if (PolygonMap.entityNameTable == null)
            return;
        Iterator<String> events = allPacks.getIterator();
        while (events.moveNext()) {
            ActivePacksAndTimeInfo pack = allPacks.get(events.currentElement());
            Entity button = PolygonMap.entityNameTable.get(pack.eventToActivate);
            if (button != null)
                button.hide = hide || !activePacks.contains(pack);
        }
    }

    /**
     * Opens the side pack screen over the view for the first running pack whose pop-up is still
     * due; false when there is none.
     */
    public static boolean showPopUp(GUIGameView view) {
        for (int i = 0; i < activePacks.size(); i++) {
            ActivePacksAndTimeInfo pack = activePacks.elementAt(i);
            if (pack.showPopup) {
                if (GUIGameView.guiScreenStarterPack == null)
                    GUIGameView.guiScreenStarterPack = new GuiScreenStarterPack(2017, null, view);
                GUIGameView.guiScreenStarterPack.setReferencingItem(pack);
                view.setNonMapScreenOverMainMapScreen(GUIGameView.guiScreenStarterPack);
                return true;
            }
        }
        return false;
    }
}
