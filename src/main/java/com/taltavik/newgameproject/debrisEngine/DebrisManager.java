package com.taltavik.newgameproject.debrisEngine;

import com.taltavik.gamemanager.Animation;
import com.taltavik.newgameproject.bullets.BulletData;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.PlatformService;

/**
 * The debris of one object. Each "debris" event of its skeleton registers the sprite path it
 * carries (createDebris); emitDebris throws one piece of a registered sprite out of the object,
 * up and to a random side.
 */
public class DebrisManager {
    private ArrayList<String> debrisSprites = new ArrayList<String>();
    private BulletData data = new BulletData();

    public void createDebris(String spritePath, Animation animation) {
        Debris.initDebrisPool();
        if (!debrisSprites.contains(spritePath)) {
            debrisSprites.addElement(spritePath);
        }
    }

    public void emitDebris(String spritePath, Animation animation) {
        if (!debrisSprites.contains(spritePath) || animation.entity == null) {
            return;
        }
        data.positionX = animation.entity.position.x;
        data.positionY = animation.entity.position.y;
        data.velocityX = PlatformService.nextFloat(-3f, 3f);
        data.velocityY = PlatformService.nextFloat(-6f, -3f);
        data.scaleX = data.scaleY = animation.entity.getScaleX();
        data.rotation = PlatformService.nextFloat(360f);
        Debris.generate(spritePath, data);
    }
}
