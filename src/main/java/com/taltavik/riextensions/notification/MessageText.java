/*
 * Builds one text-placement record from a JSON object, starting each field from a default and
 * overriding it with each key that is present. A bad "tint" or "dimensions" value is caught in its
 * own block, so the other keys still load. Any other failure stops parsing at that point and
 * leaves the later fields at their defaults.
 */
package com.taltavik.riextensions.notification;

import org.json.JSONObject;

public class MessageText {

    /**
     * 0xff is 255 for every channel; only r, g and b can be set from JSON, so a keeps this
     * default.
     */
    public int r=0xff,g=0xff,b=0xff,a=0xff;
    public int width = 400,height = 50;//Bounds for the text

    public String horizontalAlignment = "center", verticalAlignment = "center";

    public String boneName="not_set";
    public String text = "";
    public float scale = 1;
    public String fontName="";

    public MessageText(JSONObject jsonObject) {
        try {
            try {
            // For example, "255,128,0" sets r=255, g=128, b=0; "255,128" sets r and g, then throws
            // on rgb[2] and leaves b unchanged.
            if (jsonObject.has("tint")) {//alpha channel is not read from the tint.
                String[] rgb = jsonObject.getString("tint").split(",");
                r = Integer.parseInt(rgb[0]);
                g = Integer.parseInt(rgb[1]);
                b = Integer.parseInt(rgb[2]);
            }
            }catch (Exception e) {
                e.printStackTrace();
            }

            try {
            if (jsonObject.has("dimensions")) {
                String[] wh = jsonObject.getString("dimensions").split(",");
                width = Integer.parseInt(wh[0]);
                height = Integer.parseInt(wh[1]);
            }
            }catch (Exception e) {
                e.printStackTrace();
            }

            // There is no local catch here, so a value without a comma throws on hv[1] and skips
            // bone, text, scale and font.
            if (jsonObject.has("alignment")) {
                String[] hv = jsonObject.getString("alignment").split(",");//horizontal first, then vertical
                horizontalAlignment = hv[0];
                verticalAlignment = hv[1];
            }

            // bone and text are read without a has() check, so a missing key throws here and skips
            // scale and font.
            boneName = jsonObject.getString("bone");
            text = jsonObject.getString("text");
            if(jsonObject.has("scale"))
                scale = (float)jsonObject.getDouble("scale");
            if(jsonObject.has("font"))
                fontName = jsonObject.getString("font");
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

}
