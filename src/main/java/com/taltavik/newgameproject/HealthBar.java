/*
 * Draws an entity's health bar in one of two forms: a small bar that follows a skeleton bone in
 * world space, and a large boss bar pinned near a screen edge with multi-coloured health frames.
 * setHPBarInScreen must run once after construction to set the position, fill scale, bone and
 * helpers for the chosen hpBarType. update then moves the small bar, eases a displayed HP value
 * toward the entity's real HP and optionally fades the bar. paint draws the small form and
 * paintGUI the large one. The eased lerpedEntityHP, not the raw HP, drives fill length, colour and
 * frame count, so damage drains visibly over several frames.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GameObject;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.Timer;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

public class HealthBar {
    /**
     * Hash of the type string passed to the constructor, compared against Constants.SHOW_HP_BAR
     * values to choose small or big behaviour.
     */
    public int hpBarType;

    private Point position;
    public Entity entity;
    private SpineSkeleton anim;
    private Bone rootBone;

    private float rotation;
    public boolean hide;
    /**
     * Activated whenever HP changes while fadeOut is on; when its update reports true, the fade
     * target drops to zero.
     */
    private Timer changeDetectedTimer;
    private int healthBarAlphaTarget;
    /**
     * Fill length factor. It is 1 for small bars; for big bars it is background height over fill
     * height, e.g. 200 / 10 gives 20.
     */
    private float hpFillBarMaxScale;
    private float maxHPGlowAlpha;
    private int hpGlowCurrentAlpha;
    /**
     * HP recorded at the previous fade check; a difference means the entity was damaged or healed
     * since then.
     */
    private float oldParentHP;
    private MultiColourHealthBar multiColourHealthBar;
    private Bone hpBarBone;
    private float lerpedEntityHP;

    private boolean showVFX;
    public boolean bossBar;
    public boolean fadeOut;
    /**
     * Alpha used for all three small-bar layers; 255 is opaque.
     */
    private int healthBarAlpha = 255;


    public HealthBar(Entity entity, String type, Point pos) {
        this(entity,type,pos,null);
    }
    public HealthBar(Entity entity, String type, Point pos, Bone hpBarBone) {
        hpBarType = PlatformService.getHashCode(type);
        position = new Point(pos);
        this.entity = entity;
        this.hpBarBone = hpBarBone;
        healthBarAlpha=255;

        changeDetectedTimer = new Timer(1.0f);
    }

    /**
     * Set for the length of a teardown so that a nested call back into this method during it
     * returns at once; reset at the end so the instance can be torn down again.
     */
    boolean blockDeallocation =false;
    /**
     * Also tears down the entity this bar belongs to, not only the bar's own resources.
     */
    public void _deallocateClass() {
        if (blockDeallocation) return;

        blockDeallocation = true;

        if (entity != null)
            entity._deallocateClass();
        entity = null;
        if (position != null)
            position._deallocateClass();
        position = null;
        if (anim != null)
            anim.dispose();
        anim = null;
        rootBone = null;
        hpBarBone = null;
        if (multiColourHealthBar != null)
            multiColourHealthBar._deallocateClass();
        multiColourHealthBar = null;

        blockDeallocation =false;
    }

    public static void _deallocateStatic() {


    }

    public void setHPBarInScreen() {
        if (hpBarType == Constants.SHOW_HP_BAR.BIG_TYPE || hpBarType == Constants.SHOW_HP_BAR.BIG_TYPE_LEFT) {
            boolean left = (hpBarType == Constants.SHOW_HP_BAR.BIG_TYPE_LEFT);
            // The bar sits at 4% of screen width for the left variant or 96% for the right, e.g. x
            // = 40 or 960 on a 1000-wide screen.
            position.x = left ? 0.04f * GameManager.screenWidth : 0.96f * GameManager.screenWidth;
            position.y = 0.66f * GameManager.screenHeight;
            hpFillBarMaxScale = BitmapCacher.hpBarBg.getHeight() / BitmapCacher.hpBarFill.getHeight();
            hpGlowCurrentAlpha = 255;
            maxHPGlowAlpha = 255;
            lerpedEntityHP = entity.currentHP;
            multiColourHealthBar = new MultiColourHealthBar(entity.maxHP);

        } else if (hpBarType == Constants.SHOW_HP_BAR.SMALL_TYPE) {
            hpFillBarMaxScale = 1;
            if (hpBarBone == null) {
                // Looks up a bone named "hpBarBone" only when no bone was passed in. The next line
                // falls back to the skeleton root if that lookup finds nothing.
                hpBarBone = entity.gameObject.animation.skeletonAnimation.skeleton.findBone("hpBarBone");
            }

            hpBarBone = hpBarBone != null ? hpBarBone : entity.gameObject.animation.skeletonAnimation.skeleton.getRootBone();
            lerpedEntityHP = (entity.currentHP);
            rotation = -hpBarBone.getWorldRotationX();
            oldParentHP = entity.currentHP;
            // With fadeOut set, the small bar starts invisible and only appears once HP changes.
            if(fadeOut){
                healthBarAlpha = 0;
            }
        }

    }


    public void setBone(Bone bone) {
        hpBarBone = bone;
    }

    public void update() {
        if (hpBarType == Constants.SHOW_HP_BAR.SMALL_TYPE) {
            // Small bars track the bone's world position each frame.
            if(hpBarBone!= null){
                position.x = hpBarBone.getWorldX();
                position.y = hpBarBone.getWorldY();
            }

        }
        if (showVFX) {
            float fillAmount = multiColourHealthBar.getHPFraction(lerpedEntityHP) * hpFillBarMaxScale;
            // Puts the regen effect at the top edge of the fill. With a background 200 high, a
            // fill 10 high, scale 20 and an HP fraction of 0.5: fillAmount = 10, so y = position.y
            // + 100 - 100.
            anim.skeleton.setY(position.y + (BitmapCacher.hpBarBg.getHeight() / 2) - (BitmapCacher.hpBarFill.getHeight() * fillAmount));
            anim.skeleton.setX(position.x);
            rootBone.setRotation(90);
            anim.updateFrame();
        }
        // Once the entity is dead the eased value uses a larger step factor, so the bar empties
        // faster.
        float expLerp = (entity.currentHP <= 0) ? 0.1f : 0.05f;
        lerpedEntityHP = Utility.lerp(lerpedEntityHP, entity.currentHP, entity.deltaTime * expLerp);
        // Glow alpha eases toward maxHPGlowAlpha scaled by the HP fraction, e.g. 255 * 50 / 100 =
        // 127.5 at half health.
        hpGlowCurrentAlpha = (int) Utility.lerp(hpGlowCurrentAlpha, maxHPGlowAlpha * entity.currentHP / entity.maxHP, entity.deltaTime * 0.01f);
        
        if(fadeOut){
            fadeOutHPBar();
        }
    }

    private void fadeOutHPBar() {
        // Any HP change makes the bar fully opaque and restarts the timer, so the bar stays
        // visible while damage keeps coming.
        if(oldParentHP != this.entity.currentHP){
            changeDetectedTimer.activate();
            healthBarAlpha = 255;
            healthBarAlphaTarget = 255;
        }
        healthBarAlpha = (int) Utility.lerp(healthBarAlpha, healthBarAlphaTarget, this.entity.deltaTime * 0.1f);

        if(changeDetectedTimer.update(entity.deltaTime)){
            healthBarAlphaTarget = 0;
        }
        // Stored last so the next call compares against this frame's HP.
        oldParentHP = entity.currentHP;
    }
    public void paint(PolygonSpriteBatch g, Point shakeTranslation){
        if(hide){
            return;
        }
        if(hpBarBone == null){
            return;
        }
        // Skips drawing once the entity is dead and the displayed HP has drained to nearly zero.
        if(lerpedEntityHP <= 0.1f && entity.currentHP <= 0){
            return;
        }
        // Subtracting the shake offset moves the bar together with the shaken scene.
        float x = position.x - shakeTranslation.x;
        float y = position.y - shakeTranslation.y;
        // Fraction of max HP from the eased value. It sets both the fill's cropped width and its
        // colour.
        float CHP = (lerpedEntityHP/entity.maxHP);
        //Draw the bar background
        {
            Bitmap glow = BitmapCacher.hpSmallBar;
            Bitmap.drawBitmap(g, glow,  x - glow.getWidth() / 2, y - glow.getHeight() / 2,
                    -1, -1, -1, -1, 255, 255, 255, healthBarAlpha, glow.getWidth() / 2, glow.getHeight() / 2, 90, 0.8f, 0.8f);

        }
        //Draw the health fill
        {
            int r = 255, gr = 0,alpha = healthBarAlpha;
            // From 0.6 up to 1 is green. From 0.3 up to below 0.6 is yellow (red plus
            // green). Any other value keeps red.
            if (CHP <= 1 && CHP >= 0.6F) {
                r = 0;
                gr = 255;
            } else
            if (CHP < 0.6F && CHP >= 0.3F) {
                gr = 255;
            }

            Bitmap glow = BitmapCacher.hpSmallFill;
            // The source width is cropped to getWidth() * CHP, e.g. 100 px at CHP 0.45 gives 45 px
            // drawn in yellow.
            Bitmap.drawBitmap(g, glow,  x - glow.getWidth() / 2, y - glow.getHeight() / 2,
                    0, 0, glow.getWidth()*CHP,glow.getHeight(),r, gr, 0, alpha, glow.getWidth() / 2, glow.getHeight() / 2, 90, 0.8f, 0.8f);

        }
        //Draw the frame
        {
            Bitmap glow = BitmapCacher.hpSmallFrame;
            Bitmap.drawBitmap(g, glow,  x - glow.getWidth() / 2, y - glow.getHeight() / 2,
                     -1, -1, -1, -1, 255, 255, 255, healthBarAlpha, glow.getWidth() / 2, glow.getHeight() / 2, 90, 0.8f, 0.8f);

        }

        if (Debug.showCollisionsAndPath)
            Bitmap.drawPoint(g,x,y, Point.Zero,ColorRGBA.Red);
    }
    public void paintGUI(PolygonSpriteBatch g) {
        float health = lerpedEntityHP;
        // Subtracting -6.0f adds 6 to the frame's y.
        float bossFrameY = position.y - BitmapCacher.hpBarFrame.getHeight() / 2 - BitmapCacher.bossFrame.getHeight() / 2 - -6.0f;

        drawHealthFrameIndicator(g, position.x, bossFrameY);
        // The two fill draws are layered. The first uses the full hpFillBarMaxScale with the
        // behind-frame colour, and the second scales it by getHPFraction with the current colour,
        // so the partial fill sits over a full-length bar.
        Bitmap.drawBitmap(g, BitmapCacher.hpBarFill, (position.x + 1 - BitmapCacher.hpBarFill.getWidth() / 2), (position.y + BitmapCacher.hpBarBg.getHeight() / 2),
                0, 0, 0, 1, -(hpFillBarMaxScale), multiColourHealthBar.getBehindFrameR(health), multiColourHealthBar.getBehindFrameG(health), multiColourHealthBar.getBehindFrameB(health), multiColourHealthBar.getBehindFrameA(health));
        Bitmap.drawBitmap(g, BitmapCacher.hpBarFill, (position.x + 1 - BitmapCacher.hpBarFill.getWidth() / 2), (position.y + BitmapCacher.hpBarBg.getHeight() / 2),
                0, 0, 0, 1, -(hpFillBarMaxScale * multiColourHealthBar.getHPFraction(health)), multiColourHealthBar.getR(health), multiColourHealthBar.getG(health), multiColourHealthBar.getB(health), multiColourHealthBar.getA(health));
        Bitmap.drawBitmap(g, BitmapCacher.hpBarFrame, (position.x - BitmapCacher.hpBarFrame.getWidth() / 2), (position.y - BitmapCacher.hpBarFrame.getHeight() / 2));
        // Alpha below 1 is clamped to 0 before the glow is drawn.
        hpGlowCurrentAlpha = (hpGlowCurrentAlpha < 1) ? 0 : hpGlowCurrentAlpha;
        Bitmap.drawBitmap(g, BitmapCacher.bossFrame, position.x - BitmapCacher.bossFrame.getWidth() / 2, bossFrameY - BitmapCacher.bossFrame.getHeight() / 2);
        Bitmap.drawBitmap(g, BitmapCacher.bossGlow, position.x + 3.0f - BitmapCacher.bossGlow.getWidth() / 2, bossFrameY - BitmapCacher.bossGlow.getHeight() / 2, hpGlowCurrentAlpha);
        Bitmap.drawBitmap(g, BitmapCacher.bossIcon, position.x - BitmapCacher.bossIcon.getWidth() / 2, bossFrameY - BitmapCacher.bossIcon.getHeight() / 2);

        if (Debug.showCollisionsAndPath)
            Bitmap.drawPoint(g,position.x,position.y, ColorRGBA.Blue);
        if(showVFX){
            // The blend functions are saved before painting the skeleton and restored right after.
            int src  = g.getBlendSrcFunc();
            int dts  = g.getBlendDstFunc();
            SpineSkeleton.paint(g, anim.skeleton, false);
            g.setBlendFunction(src,dts);
        }

    }

    private void drawHealthFrameIndicator(PolygonSpriteBatch g, float x, float y) {
        GameFont f = HUDManager.font;
        float fontScale = 1f;
        // The label is "x" followed by the health-frame count for the eased HP.
        String text = "x" + multiColourHealthBar.getCurrentHealthFrame(lerpedEntityHP);
        Bitmap.drawBitmap(g, BitmapCacher.bossNumberFrame, (x + 29.0f - BitmapCacher.bossNumberFrame.getWidth() / 2), (y + 45.0f - BitmapCacher.bossNumberFrame.getHeight() / 2));
        // The text is centered at half scale: the string width is halved for scale and halved
        // again to center it.
        f.drawString(g, text, x + 29.0f - f.stringWidth(text) * 0.5f / 2, y + 45.0f - f.stringHeight() * 0.5f / 2, fontScale * 0.5f, fontScale * 0.5f);
    }

    /**
     * Toggles whether update positions the regen skeleton and whether paintGUI draws it.
     */
    public void showRegenVFX(){
        showVFX = true;
    }

    public void hideRegenVFX(){
        showVFX = false;
    }
}
