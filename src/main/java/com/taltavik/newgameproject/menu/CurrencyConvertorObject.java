/*
 * A modal panel for converting premium currency into regular currency at a fixed rate. init builds
 * the Spine skeleton, finds the bones used as text anchors and starts the panel-in animation.
 * pointerRelease only starts a button's press animation; the button's effect (plus, minus,
 * exchange or close) runs in animationStateComplete once that animation's id is reported.
 * amountToExchange is the one piece of pending state: it is drawn, multiplied into the regular
 * amount, and used in paintOnGUI to preview both balances as they would be after the exchange.
 * Closing plays panel-out, and only when that completes does the parent view switch to the main
 * map screen.
 */
package com.taltavik.newgameproject.menu;

import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.esotericsoftware.spine.Bone;
import com.taltavik.gamemanager.Entity;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;

import java.io.IOException;

public class CurrencyConvertorObject extends Entity {
    /**
     * Animation ids are hashes of the animation names, and animationStateComplete matches its
     * argument against them.
     */
    public static final int EXCHANGE_PRESS = PlatformService.getHashCode("exchange_press");
    public static final int CROSS_PRESS = PlatformService.getHashCode("cross_press");
    public static final int MINUS_PRESS = PlatformService.getHashCode("minus_press");
    public static final int PANEL_IDLE = PlatformService.getHashCode("panel_idle");
    public static final int PANEL_IN = PlatformService.getHashCode("panel_in");
    public static final int PANEL_OUT  = PlatformService.getHashCode("panel_out");
    public static final int PLUS_PRESS = PlatformService.getHashCode("plus_press");
    /**
     * Shared by every instance. It is loaded on the first init and released by _deallocateStatic
     * or deallocate, and either of these lets the next init load it again.
     */
    private static GameFont gameFont;
    GUIGameView parentView;
    /**
     * Pending premium amount. The plus and minus handling keeps it between 0 and the premium
     * credits held.
     */
    private int amountToExchange;
    private int amountConverter ;
    public String statment =  "AFTER EXCHANGE YOU WILL HAVE:";
    /**
     * Set while _deallocateClass runs, so a nested call returns at once instead of freeing the
     * same resources twice.
     */
    boolean blockDeallocation = false;
    public static void _initStatic() {
        gameFont = null;
    }
    public static void _deallocateStatic() {
        if (gameFont != null)
            gameFont.dispose();
        gameFont = null;
    }
    public CollisionSpine collisionSpine;
    /**
     * Regular currency given per premium unit, so 4 pending gives 4 * 250 = 1000.
     */
    int mulitplier = 250;
    private Bitmap transparentScreen;
    private SpineSkeleton spineSkeleton;
    Bone cashBone;
    Bone goldBone;
    Bone remainingCashBone;
    Bone remainingGoldBone;
    Bone statementBone;
    public void init(GUIGameView view)
    {
        spineSkeleton = new SpineSkeleton(this,new SkeletonResources("Images/GUI/currencyConvertor",0.7f));

        try {
            // An IOException is only printed, which leaves gameFont null.
            if (gameFont == null) {
                gameFont = new GameFont("fonts/white/White");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        amountToExchange =0;
        collisionSpine = new CollisionSpine(spineSkeleton.skeleton);
        // These bones give the world positions at which paintOnGUI draws the four numbers and the
        // statement text.
        goldBone = spineSkeleton.skeleton.findBone("bone7");
        cashBone = spineSkeleton.skeleton.findBone("bone6");
        remainingCashBone= spineSkeleton.skeleton.findBone("bone13");
        remainingGoldBone= spineSkeleton.skeleton.findBone("bone14");
        statementBone = spineSkeleton.skeleton.findBone("bone12");
        transparentScreen = new Bitmap("Images/GUI/LevelClearScreen/transparentScreen");
        parentView = view;
        // Plays once, and its completion switches to the looping idle animation. The three
        // updateFrame calls advance the skeleton straight away, before the first update call.
        spineSkeleton.setAnimation(PANEL_IN,1);
        spineSkeleton.updateFrame();
        spineSkeleton.updateFrame();
        spineSkeleton.updateFrame();


    }

    /**
     * Move the pending amount from premium to regular, then reset it to 0. The preview then shows
     * zero, and a repeated press finds nothing to convert.
     */
    private void exchange() {
        SoundManager.play(153,false);
        // Premium is deducted before regular is added. getConvertedAmout must be read before the
        // reset below, because it is computed from amountToExchange.
        PlayerWallet.reduceCredits(amountToExchange,PlayerWallet.PREMIUM_CURRENCY);
        PlayerWallet.addCredits(getConvertedAmout(),PlayerWallet.REGULAR_CURRENCY);
        amountToExchange = 0;

    }

    public void pointerpress(int x, int y) {

    }

    public void pointerRelease(int x, int y) {
        // The hit box name is compared case-insensitively: boundingBox1 is plus, boundingBox2 is
        // minus, boundingBox3 is close and boundingBox is exchange. Any other result does nothing.
        String s = collisionSpine.getCollidedBoundingBox(x,y);
        if(s.equalsIgnoreCase("boundingBox1"))
        {
            spineSkeleton.setAnimation(PLUS_PRESS,1);
        }
        else if(s.equalsIgnoreCase("boundingBox2"))
        {
            spineSkeleton.setAnimation(MINUS_PRESS,1);

        }
        else if(s.equalsIgnoreCase("boundingBox3"))
        {
            spineSkeleton.setAnimation(CROSS_PRESS,1);
        }

        else if(s.equalsIgnoreCase("boundingBox"))
        {
            spineSkeleton.setAnimation(EXCHANGE_PRESS,1);


        }
    }
    public void update() {
        // The panel is recentred on the screen middle every frame, so a change of screen size
        // moves it.
        spineSkeleton.skeleton.setPosition(GameManager.screenWidth/2,GameManager.screenHeight/2);
        spineSkeleton.updateFrame();
        // collisionSpine is null after deallocate has run.
        if(collisionSpine!=null)
        {
            collisionSpine.update();
        }
    }

    @Override
    public void resetEntity() {


    }


    @Override
    public void delayedUpdate() {

    }

    /**
     * With 3 pending this returns 3 * 250 = 750.
     */
    private int getConvertedAmout(){
        return amountToExchange * mulitplier;
    }
    @Override
    public void _deallocateClass() {

        if(blockDeallocation)
            return;
        blockDeallocation = true;
        if (transparentScreen != null)
            transparentScreen.dispose();
        transparentScreen = null;
        if (spineSkeleton != null)
            spineSkeleton.dispose();
        spineSkeleton = null;
        if (collisionSpine != null)
            collisionSpine._deallocateClass();
        collisionSpine =null;
        cashBone = null;
        goldBone = null;
        remainingGoldBone = null;
        remainingCashBone = null;
        statementBone = null;
        // Tearing this object down also tears down its parent view.
        if ( parentView != null)
             parentView._deallocateClass();
        parentView = null;
        super._deallocateClass();
        // The flag is cleared so the object can be deallocated again after a later init.
        blockDeallocation = false;
    }

    /**
     * Both the statement's width and height are scaled by this value, so the text stays centred on
     * its bone at 0.7 size.
     */
    private float statementScale = 0.7f;
    @Override
    public void paint(PolygonSpriteBatch ex, Point cameraPoint) {

    }

    @Override
    public void paintOnGUI(PolygonSpriteBatch ex)
    {

        // The transparent overlay covers the whole screen, behind the panel.
        Bitmap.drawBitmap(ex, transparentScreen,0f, 0f, 0f, 0f, 0f, GameManager.screenWidth,GameManager.screenHeight);
        SpineSkeleton.paint(ex, spineSkeleton.skeleton);
        // Each number is centred on its bone. The width used for centring leaves out the leading
        // space that is drawn.
        gameFont.drawString(" "+amountToExchange,ex,goldBone.getWorldX()-gameFont.stringWidth(""+amountToExchange)/2,goldBone.getWorldY()-gameFont.stringHeight()/2);
        gameFont.drawString(" "+getConvertedAmout(),ex,cashBone.getWorldX()-gameFont.stringWidth(""+getConvertedAmout())/2,cashBone.getWorldY()-gameFont.stringHeight()/2);
        // Preview after the exchange: held premium minus the pending amount, and held regular plus
        // the converted amount.
        gameFont.drawString(" "+(int)(PlayerWallet.getCredits(PlayerWallet.PREMIUM_CURRENCY)-amountToExchange),ex,remainingGoldBone.getWorldX()-gameFont.stringWidth(" "+(int)(PlayerWallet.getCredits(PlayerWallet.PREMIUM_CURRENCY)-amountToExchange)),remainingGoldBone.getWorldY()-gameFont.stringHeight()/2);
        // The remaining-premium value is right-aligned to its bone (its full width, space
        // included, is subtracted). The remaining-regular value starts at its bone and is not
        // shifted.
        gameFont.drawString(" "+ (int)(PlayerWallet.getCredits(PlayerWallet.REGULAR_CURRENCY)+getConvertedAmout()),ex,remainingCashBone.getWorldX(),remainingCashBone.getWorldY()-gameFont.stringHeight()/2);
        gameFont.drawString(ex,statment,statementBone.getWorldX()-statementScale*gameFont.stringWidth(statment)/2,statementBone.getWorldY()-statementScale*gameFont.stringHeight()/2,statementScale);
    collisionSpine.paint(ex,Point.Zero);
    }

    @Override
    public void animationEvent(int trackIndex, float duration, String eventName) {

    }

    @Override
    public void animationStateComplete(int trackIndex) {
        // The panel-in animation finishing starts the idle animation, looping with -1.
        if ( trackIndex == PANEL_IN) {
            spineSkeleton.setAnimation(PANEL_IDLE   ,-1);
        }
        else if (trackIndex == PLUS_PRESS) {
            // The pending amount can never exceed the premium credits held. With 3 held and 3
            // pending, plus is refused and plays the other sound.
            if((amountToExchange+1)<=PlayerWallet.getCredits(PlayerWallet.PREMIUM_CURRENCY)){
                SoundManager.play(157,false);
                amountToExchange++;
            }
            else
            {
                SoundManager.play(152,false);

            }
        }
        else if (trackIndex == MINUS_PRESS) {
            // Minus stops at zero and plays the refusal sound 152 instead.
            if(amountToExchange!=0) {
            SoundManager.play(157,false);
                amountToExchange--;
            }
            else
            {
                SoundManager.play(152,false);
            }
        }
        else if ( trackIndex == EXCHANGE_PRESS) {
            // Because the rate is nonzero, this is true only when the pending amount is nonzero.
            if(getConvertedAmout()!=0) {
                exchange();
            }
            else
            {
                SoundManager.play(152,false);
            }
        }
        else if ( trackIndex == CROSS_PRESS) {
            // Close does not leave the screen here. It starts panel-out, and the screen switch
            // waits for that animation's completion.
            spineSkeleton.setAnimation(PANEL_OUT,1);

        }
        else if ( trackIndex == PANEL_OUT) {
            parentView.setMainGUIMapScreen();

        }

    }
    @Override
    public void deallocate() {
        // A non-null transparentScreen marks resources that are still held, so a second call does
        // nothing. The shared font is disposed too, so the next init reloads it.
        if(transparentScreen!=null) {
            transparentScreen.dispose();
            spineSkeleton.skeletonResourcesRef.dispose();
            spineSkeleton.atlas.dispose();
            spineSkeleton = null;
            collisionSpine = null;
            transparentScreen =null;
            gameFont.dispose();
            gameFont = null;
        }

    }

}
