/*
 * Parses one subscription plan from JSON: its store sku, an active length in days given by the
 * caller, animation states, bone names and reward lists. Reward strings of comma-separated
 * key|value items fill subscriptionUnlocks and dailyRewards. Each BoneInfo then looks up its item
 * in those two maps to get the amount shown at a bone. The "rewards" object is also kept whole as
 * JSON text in outputString.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP;

import com.taltavik.riextensions.analytics.analyticsri.collections.DictionaryKeyValueTyped;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SubData {
    public DictionaryKeyValue subscriptionUnlocks = new DictionaryKeyValue();
    public DictionaryKeyValue dailyRewards = new DictionaryKeyValue();
    public String dailyRewardMsg;
    public String placementBoneName;
    public String priceBoneName;
    public String boundingBox;
    public int activeNoOfDays;
    public String enterState;
    public String idleState;
    public String exitState;
    public float import_scale = 1f;
    public String sku_id;
    public String outputString;
    public DictionaryKeyValueTyped<String, BoneInfo> boneNameVersusRewardAmount = new DictionaryKeyValueTyped<String, BoneInfo>();


    public SubData(JSONObject data, int noOfDays) {
        try {
            // sku_id, the three state names and "rewards" are required. A missing one throws a
            // JSONException, which is caught at the end and leaves every later field at its
            // default.
            activeNoOfDays = noOfDays;
            sku_id = data.getString("sku_id");
            if (data.has("placementBoneName")) {
                this.placementBoneName = data.getString("placementBoneName");
            }
            if (data.has("priceBoneName")) {
                this.priceBoneName = data.getString("priceBoneName");
            }
            if (data.has("boundingBox")) {
                this.boundingBox = data.getString("boundingBox");
            }
            if (data.has("import_scale")) {
                this.import_scale = Float.parseFloat(data.getString("import_scale"));
            }
            if (data.has("dailyRewardMsg")) {
                this.dailyRewardMsg = data.getString("dailyRewardMsg");
            }

            this.enterState = data.getString("enterState");
            this.idleState = data.getString("idleState");
            this.exitState = data.getString("exitState");
            // This runs before the has("rewards") check below, so a plan without "rewards" stops
            // here and gets no reward or bone data.
            this.outputString = data.getJSONObject("rewards").toString();

            if (data.has("rewards")) {
                if (data.getJSONObject("rewards").has("subscriptionUnlocks")) {
                    // Items are split on "," and then "|", so "gems|50,noAds|1" gives gems→50 and
                    // noAds→1. Spaces are kept, so ", noAds|1" gives the key " noAds". An item
                    // without "|" throws ArrayIndexOutOfBoundsException, which leaves the
                    // constructor.
                    String unlocks[] = data.getJSONObject("rewards").getString("subscriptionUnlocks").split(",");
                    for (int i = 0; i < unlocks.length; i++) {
                        String temp[] = unlocks[i].split("\\|");
                        subscriptionUnlocks.put(temp[0], temp[1]);
                    }
                }
                if (data.getJSONObject("rewards").has("dailyRewards")) {
                    String rwds[] = data.getJSONObject("rewards").getString("dailyRewards").split(",");
                    for (int i = 0; i < rwds.length; i++) {
                        String temp[] = rwds[i].split("\\|");
                        dailyRewards.put(temp[0], temp[1]);
                    }
                }
            }
            // Parsed after both reward maps, because each BoneInfo reads its value from them. A
            // failure here keeps the BoneInfo entries already added.
            if (data.has("boneNameVersusRewardAmount")) {
                try {
                    Iterator<String> keys = data.getJSONObject("boneNameVersusRewardAmount").keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject jdata = data.getJSONObject("boneNameVersusRewardAmount").getJSONObject(key);
                        boneNameVersusRewardAmount.put(key, new BoneInfo(jdata, dailyRewards, subscriptionUnlocks));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Offsets default to 50 percent and scale to 1 when their keys are absent.
     */
    public class BoneInfo {
        public float xOffsetPercent = 50;
        public float yOffsetPercent = 50;
        public String value = "";
        public float scale = 1.0f;

        public BoneInfo(JSONObject jsonObject, DictionaryKeyValue dailyRewards, DictionaryKeyValue subscriptionUnlocks) {
            if (jsonObject.has("X_Offset_percent")) {
                try {
                    // Read as a double, so 12.7 stays 12.7.
                    this.xOffsetPercent = (float) jsonObject.getDouble("X_Offset_percent");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jsonObject.has("Y_Offset_percent")) {
                try {
                    this.yOffsetPercent = (float) jsonObject.getDouble("Y_Offset_percent");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // dailyRewards is checked before subscriptionUnlocks, so an item in both shows its
            // daily amount. An item in neither leaves value as an empty string.
            if (jsonObject.has("itemName")) {
                try {
                    String key = jsonObject.getString("itemName");
                    if (dailyRewards.get(key) != null) {
                        this.value = dailyRewards.get(key) + "";
                    } else if (subscriptionUnlocks.get(key) != null) {
                        this.value = subscriptionUnlocks.get(key) + "";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (jsonObject.has("scale")) {
                try {
                    this.scale = (float) jsonObject.getDouble("scale");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }
    }

}
