/*
 * Parses a screen position from "x,y" text with an optional third scale field. An axis marked with
 * "+offset" is pulled toward the screen centre by the platform offset. For example, with a
 * screenWidth of 800 and an offset of 20, x 100 gives 120 and x 700 gives 680.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.GameGDX;
import com.taltavik.gamemanager.GameManager;

public class ScreenPoint {
    public float x,y,scale=1;
    public boolean xOffset, yOffset;

    public ScreenPoint(String data){
        // Text with fewer than two comma-separated fields throws ArrayIndexOutOfBoundsException.
        // Without a third field, scale stays 1.
        String elements[] = data.split(",");
        parseX(elements[0]);
        parseY(elements[1]);
        if(elements.length > 2) {
            parseScale(elements[2]);
        }
    }

    public float getX() {
        if(xOffset){
            return x < GameManager.screenWidth/2.0f ? x + GameGDX.instance.getOffset() : x - GameGDX.instance.getOffset();
        }else{
            return x;
        }
    }

    public float getY() {
        if(yOffset){
            return y < GameManager.screenHeight/2.0f ? y + GameGDX.instance.getOffset() : y - GameGDX.instance.getOffset();
        }else{
            return y;
        }
    }

    public final void parseScale(String str){
        scale = Float.parseFloat(str);
    }

    public final void parseX(String str){
        if(str.contains("offset")){
            xOffset = true;
            str = str.replace("+offset","");
        }
        x = Float.parseFloat(str);
    }

    public final void parseY(String str){
        if(str.contains("offset")){
            yOffset = true;
            str = str.replace("+offset","");
        }
        y = Float.parseFloat(str);
    }
}
