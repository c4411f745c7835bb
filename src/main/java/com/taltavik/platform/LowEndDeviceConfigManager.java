/*
 * Decides whether the device counts as low-end and, if it does, which scale factors packed assets
 * get. init fills the list of assets that keep full scale, sets isLowEnd from the reported RAM
 * size, and then calls setDefaultValues. readRemoteConfig can later apply the same JSON rules from
 * a remote config string. Both parsers use the first lowEndConfigs entry whose RAM range holds the
 * device RAM, and fall back to a 2.0 RAM threshold when parsing fails.
 */
package com.taltavik.platform;

import com.taltavik.riextensions.pushmessage.dynamicConfig.remoteConfig.FirebaseRemoteConfigImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LowEndDeviceConfigManager {


    private static float PACKER_SCALE_LOW_END = 0.75f;

    private static float PACKER_SCALE__CUSTOMER_LOW_END = 1.0f;

    /**
     * Stays -999 unless an entry matched in setDefaultValues supplies packageSize;
     * readRemoteConfig never sets it.
     */
    public static float PACKAGE_SIZE = -999f;

    private static boolean isLowEnd;

    /**
     * Asset paths that keep scale 1 even on low-end devices; init fills it and excludeList entries
     * from config add to it.
     */
    public static ArrayList<String> assetOnDefaultScale;

    public static ArrayList<String> decoAnimsToExclude;

    public static void init() {
        // decoAnimsToExclude starts empty here, so shouldExcludeAsset returns false for every name
        // until entries are added.
        decoAnimsToExclude = new ArrayList<>();

        assetOnDefaultScale = new ArrayList<>();
        assetOnDefaultScale.addElement("Images/GameObjects/timer/customer/bg.png");

        assetOnDefaultScale.addElement("Images/GameObjects/timer/customer/fill.png");

        assetOnDefaultScale.addElement("Images/GameObjects/timer/bgGreen.png");
        assetOnDefaultScale.addElement("Images/GameObjects/timer/bgRed.png");
        assetOnDefaultScale.addElement("Images/GameObjects/timer/fgRed.png");
        assetOnDefaultScale.addElement("Images/GameObjects/timer/fgGreen.png");
        assetOnDefaultScale.addElement("Images/GameObjects/timer/ringGreen.png");
        assetOnDefaultScale.addElement("Images/GameObjects/timer/ringRed.png");
        // setting packer scale based on device ram
        if (GameGDX.instance.platformUtilities.getRamSizeOfDevice() <= 2.0f) {
            isLowEnd = true;
        } else {
            isLowEnd = false;
        }
        // Both branches leave the main scale at 1, so low-end status alone shrinks nothing until a
        // config entry matches or the fallback runs.
        if(isLowEnd)
        {
            PACKER_SCALE_LOW_END = 1;
            PACKER_SCALE__CUSTOMER_LOW_END = 1;
        }
        else
            PACKER_SCALE_LOW_END = 1.0f;


        // Must follow the list setup, since a matched entry appends to assetOnDefaultScale.
        setDefaultValues();

    }

    public static boolean shouldExcludeAsset(String animName) {
        if (!isLowEnd) return false;
        return decoAnimsToExclude.contains(animName);
    }

    public static boolean isDefaultScale(String assetName) {
        if (!isLowEnd) return true;
        return assetOnDefaultScale.contains(assetName);
    }

    public static void setDefaultValues(){
        // Expects entries such as
        // {"ramRange":"1.5-3","packerScale":"0.75","packerScaleCustomer":"0.5"}. With 2.5 RAM, 2.5
        // lies in [1.5,3], so isLowEnd becomes true and both scales are set. If no entry matches,
        // the values from init stay.
        try
        {
            JSONObject jsonData = new JSONObject("");
            JSONArray configs = jsonData.getJSONArray("lowEndConfigs");
            for (int i = 0; i < configs.length(); i++) {
                JSONObject currentConfig = configs.getJSONObject(i);

                // Parse RAM range
                String ramRangeString = currentConfig.getString("ramRange");
                // Splitting on '-' means both bounds are written as plain non-negative numbers in
                // min-max form.
                String[] ramRangeParts = ramRangeString.split("-");
                float minRam = Float.parseFloat(ramRangeParts[0]);
                float maxRam = Float.parseFloat(ramRangeParts[1]);

                DeviceRamKey ramKey = new DeviceRamKey(minRam, maxRam);

                if(ramKey.isRamInRange(GameGDX.instance.platformUtilities.getRamSizeOfDevice()))
                {
                    isLowEnd = true;
                    PACKER_SCALE_LOW_END = Float.parseFloat(currentConfig.getString("packerScale"));
                    if(currentConfig.has("packageSize"))
                    {
                        PACKAGE_SIZE = Float.parseFloat(currentConfig.getString("packageSize"));
                    }
                    PACKER_SCALE__CUSTOMER_LOW_END = Float.parseFloat(currentConfig.getString("packerScaleCustomer"));
                    if(currentConfig.has("excludeList"))
                    {
                        JSONArray excludedAssetList = currentConfig.getJSONArray("excludeList");
                        addToDefaultScaleList(excludedAssetList);
                    }

                    break;
                }
            }
        }catch (Exception e)
        {
            // Any failure lands here, including a matched entry that lacks packerScaleCustomer.
            // Values set before the failure, such as PACKAGE_SIZE, stay, while isLowEnd is
            // recomputed from the 2.0 threshold and the main scale becomes 0.5 or 1.
            try {
                if (GameGDX.instance.platformUtilities.getRamSizeOfDevice() <= 2.0f) {
                    isLowEnd = true;
                } else {
                    isLowEnd = false;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if(isLowEnd)
            {
                PACKER_SCALE_LOW_END = 0.5f;
            }
            else
                PACKER_SCALE_LOW_END = 1.0f;
        }
    }

    public static void readRemoteConfig(){
        // Same matching and fallback as setDefaultValues, but it reads the JSON from the remote
        // key lowEndConfigsNEW2 and ignores packageSize.
        try
        {
            JSONObject jsonData = new JSONObject(FirebaseRemoteConfigImpl.getString("lowEndConfigsNEW2"));
            JSONArray configs = jsonData.getJSONArray("lowEndConfigs");
            for (int i = 0; i < configs.length(); i++) {
                JSONObject currentConfig = configs.getJSONObject(i);

                // Parse RAM range
                String ramRangeString = currentConfig.getString("ramRange");
                String[] ramRangeParts = ramRangeString.split("-");
                float minRam = Float.parseFloat(ramRangeParts[0]);
                float maxRam = Float.parseFloat(ramRangeParts[1]);

                DeviceRamKey ramKey = new DeviceRamKey(minRam, maxRam);

                if(ramKey.isRamInRange(GameGDX.instance.platformUtilities.getRamSizeOfDevice()))
                {
                    isLowEnd = true;
                    PACKER_SCALE_LOW_END = Float.parseFloat(currentConfig.getString("packerScale"));
                    PACKER_SCALE__CUSTOMER_LOW_END = Float.parseFloat(currentConfig.getString("packerScaleCustomer"));
                    if(currentConfig.has("excludeList"))
                    {
                        JSONArray excludedAssetList = currentConfig.getJSONArray("excludeList");
                        addToDefaultScaleList(excludedAssetList);
                    }

                    break;
                }
            }
        }catch (Exception e)
        {
            try {
                if (GameGDX.instance.platformUtilities.getRamSizeOfDevice() <= 2.0f) {
                    isLowEnd = true;
                } else {
                    isLowEnd = false;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            if(isLowEnd)
            {
                PACKER_SCALE_LOW_END = 0.5f;
            }
            else
                PACKER_SCALE_LOW_END = 1.0f;
        }
    }

    /**
     * Both bounds are inclusive: with min 1 and max 3, a RAM of 1 or 3 matches.
     */
    static class DeviceRamKey {
        // A min of -999 means there is no lower bound
        float min;
        float max;

        public DeviceRamKey(float min, float max) {
            this.min = min;
            this.max = max;
        }

        public boolean isRamInRange(float deviceRam) {
            if (min == -999f) {
                return deviceRam <= max;
            }
            return deviceRam >= min && deviceRam <= max;
        }
    }

    public static void addToDefaultScaleList(JSONArray excludedAssetList) {
        // Each entry is added to assetOnDefaultScale, so that asset keeps scale 1 on low-end
        // devices. Duplicates are skipped, and an entry that getString rejects is logged and
        // skipped.
        for(int i=0;i<excludedAssetList.length();i++)
        {
            try {
                if(!assetOnDefaultScale.contains(excludedAssetList.getString(i)))
                {
                    assetOnDefaultScale.addElement(excludedAssetList.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static float getAssetScale(String path)
    {
        // Example: on a low-end device with main scale 0.5, an unlisted path containing
        // "GameObjects/Customers" gets PACKER_SCALE__CUSTOMER_LOW_END, any other unlisted path
        // gets 0.5, and listed paths get 1.
        if(isDefaultScale(path))
            return 1.0f;
        else
            return getPackerScaleLowEnd(path);
    }

    public static float getPackerScaleLowEnd(String path) {

        if (isLowEnd) {
            if(path.contains("GameObjects/Customers"))
            {
                return PACKER_SCALE__CUSTOMER_LOW_END;
            }
            return PACKER_SCALE_LOW_END;
        }
        return 1;
    }

    public static float getPackerScaleLowEnd(){
        // Ignores the customer scale, since it has no path to test.
        if(isLowEnd)
        {
            return PACKER_SCALE_LOW_END;
        }
        else return 1;
    }

}
