package com.taltavik.newgameproject.shop;

import com.taltavik.platform.Storage;

/**
 * A bought daily pack: for daysLeft more days it gives amountPerDay of one currency, claimable
 * once a day. Its state is saved under "dailyPack_&lt;id&gt;" as
 * "currencyCode,amountPerDay,daysLeft,nextClaimMillis".
 */
public class DailyPackInformation {
    public static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public String id;
    public int currencyCode;
    public float amountPerDay;
    public int daysLeft;
    public long nextClaimMillis;
    public boolean hasRewardToClaim;

    DailyPackInformation(String id) {
        this.id = id;
        String[] parts = Storage.readData("dailyPack_" + id, "").split(",");
        if (parts.length == 4) {
            currencyCode = Integer.parseInt(parts[0]);
            amountPerDay = Float.parseFloat(parts[1]);
            daysLeft = Integer.parseInt(parts[2]);
            nextClaimMillis = Long.parseLong(parts[3]);
        }
        hasRewardToClaim = daysLeft > 0 && System.currentTimeMillis() >= nextClaimMillis;
    }

    void save() {
        Storage.saveData("dailyPack_" + id, currencyCode + "," + amountPerDay + "," + daysLeft + "," + nextClaimMillis);
    }
}
