/*
 * Reads one shop pallete entry from a JSON object into public fields: a scale, a bone name and
 * three animation names. Each key is optional, and an absent key leaves its field at the Java
 * default, 0 for scale and null for the strings.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicShopPallete {
    public float scale;
    public String boneName;
    public String clickAnimName;
    public String idleAnimName;
    public String purchasedAnimName;

    public DynamicShopPallete(JSONObject palleteJson){
        /**
         *     Example :
         *         {
         *             "scale": "1.0",
         *             "bone_name": "crystal_3",
         *             "clickAnim": "click",
         *             "idleAnim": "idle",
         *             "purchasedAnim": "idle"
         *         }
         *
         */
        if(palleteJson.has("scale")){
            try {
                // Scale arrives as text and is parsed, so "1.0" gives 1.0f. Text that is not a
                // number makes Float.parseFloat throw NumberFormatException, which this
                // JSONException catch does not handle, so it leaves the constructor.
                this.scale = Float.parseFloat(palleteJson.getString("scale"));
            } catch (JSONException e) {
                // On a JSONException the stack trace is printed and the field keeps its default,
                // so parsing goes on with the next key.
                e.printStackTrace();
            }
        }
        if(palleteJson.has("bone_name")){
            try {
                this.boneName = palleteJson.getString("bone_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(palleteJson.has("clickAnim")){
            try {
                this.clickAnimName = palleteJson.getString("clickAnim");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(palleteJson.has("idleAnim")){
            try {
                this.idleAnimName = palleteJson.getString("idleAnim");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(palleteJson.has("purchasedAnim")){
            try {
                this.purchasedAnimName = palleteJson.getString("purchasedAnim");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
