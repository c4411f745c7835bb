/*
 * A shop category button that adds itself to ViewShop's shared category list when built. When its
 * click animation ends, it returns to idle and runs doAction, which hides all categories, drops
 * shop screens 517–519 from the view stack, pushes the current view with the screen id stored in
 * referenceData and asks the current view's scrolling manager to switch to that screen. When its
 * exit animation ends, it hides itself; the first such completion arms a shared countdown, and
 * update then pops the view stack and changes view.
 */
package com.taltavik.newgameproject.menu.buttons;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.decorations.DecorationAnimation;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.EntityMapInfo;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttonAction.ButtonAction;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.platform.PlatformService;

public class ShopCategoriesButton extends GUIButtonAnimated
{
    boolean blockDeallocation=false;
    /**
     * Shared by all category buttons, so only the first exit completion starts the countdown until
     * unhideThisButtonAndItems clears it.
     */
    private static boolean isViewChange;
   /**
    * Shared countdown; -1 means idle. Each construction resets it.
    */
   private static int delayCounter;

    /* *********************** CONSTRUCTOR DOMAIN *********************** */
    public ShopCategoriesButton(SkeletonResources skeletonResources, EntityMapInfo entityMapInfo, int buttonInputID, int actionableInputItemId)
    {
        super(skeletonResources,entityMapInfo, buttonInputID, actionableInputItemId);
        ViewShop.shopCategoriesButtonArrayList.addElement(this);

        defaultAnim = PlatformService.getHashCode("main_idle");
        actionAnim = PlatformService.getHashCode("main_clicked");
        exitAnimation = PlatformService.getHashCode("main_exit");



        delayCounter=-1;
    }

    public static void _initStatic() {
        isViewChange = false;
    }
    public static void _deallocateStatic() {}

    protected void onCreatedAllObjects()
    {
        super.onCreatedAllObjects();
    }

    public void update()
    {
        super.update();

        if(childrenList==null)
        {
            return;
        }


        for (int i = 0; i < childrenList.size(); i++)
        {
            // Children follow the scale of the "main" bone, so they shrink and grow with the
            // button's animation.
            childrenList.elementAt(i).setScale(decorationAnimation.animation.skeletonAnimation.skeleton.findBone("main").getScaleX());
        }

        // Post-decrement: set to 3, the updates see 3, 2, 1 and 0, and the view changes on the
        // fourth; from -1 it keeps falling and does not reach 0 again.
        if(delayCounter--==0)
        {
            Game.changeView(StackOfViewsEntered.pop());
        }
    }

    public void doAction(ButtonAction[] _action)
    {
        SoundManager.play(157,false);
        for (int i = 0; i < ViewShop.shopCategoriesButtonArrayList.size(); i++)
        {
            ViewShop.shopCategoriesButtonArrayList.elementAt(i).hide=true;
            ViewShop.shopCategoriesButtonArrayList.elementAt(i).hideThisButtonAndItems();
        }
        ViewShop.unhideDragButtons();

        // Dropping screens 517, 518 and 519 before the push keeps earlier shop screens out of the
        // stack.
        if (StackOfViewsEntered.list.contains(517))
        {
            StackOfViewsEntered.list.removeElement(517);
        }
        if (StackOfViewsEntered.list.contains(518))
        {
            StackOfViewsEntered.list.removeElement(518);
        }
        if(StackOfViewsEntered.list.contains(519)){
            StackOfViewsEntered.list.removeElement(519);
        }


        // referenceData must parse as an int, or Integer.parseInt throws NumberFormatException
        // before any screen change.
        StackOfViewsEntered.push(GameManager.currentView.ID,Integer.parseInt(referenceData));
        ((GUIGameView) GameManager.currentView).scrollingButtonManager.changeScreen(Integer.parseInt(referenceData));
    }

    public void hideThisButtonAndItems()
    {
        hide = true;
        for (int i = 0; i < childrenList.size(); i++)
        {
            childrenList.elementAt(i).hide = true;
        }
    }


    public void unhideThisButtonAndItems()
    {
        // Clearing the shared flag lets the next exit completion arm the countdown again.
        isViewChange= false;
        hide = false;
        for (int i = 0; i < childrenList.size(); i++)
        {
            childrenList.elementAt(i).hide = false;
        }
    }


    public void _deallocateClass()
    {
        if(blockDeallocation)
        {
            return;
        }
        blockDeallocation = true;
        super._deallocateClass();


        blockDeallocation = false;
    }



    public void animationStateComplete(int animationEndID)
    {
        // A finished click returns to idle before doAction runs.
        if (animationEndID == actionAnim)
        {
            setState(defaultAnim,-1);
            doAction(action);
        }
        else if (animationEndID == exitAnimation)
        {
           ViewShop.unhideDragButtons();
            hideThisButtonAndItems();

            if(isViewChange) {
                return;
            }
            isViewChange =true;
           delayCounter=3;
        }else
        {
            setState(defaultAnim,-1);
        }
    }

    public void setExit()
    {
        setState(exitAnimation, 1);
    }
}
