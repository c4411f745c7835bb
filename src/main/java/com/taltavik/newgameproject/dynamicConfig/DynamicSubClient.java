/*
 * Shows a configurable subscription offer as a Spine popup that holds one card per subscription
 * and can shrink to an animated or bitmap icon. loadIAPAssets must run first, because it builds
 * the background skeleton, the icon, the attached skeletons and the cards, and starts a thread
 * that fetches store prices and purchase state. After that, update scales the background and makes
 * each card follow its placement bone, paint draws the popup, and the pointer handlers switch the
 * product between SHOWING and MINIMIZED. State is shared through DynamicConfigClient's static
 * client list and its show queue, and through SubscriptionPurchaseManager.idVersusPrice, which the
 * background thread writes and card painting reads.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.GUIObject;
import com.taltavik.gamemanager.GUIObjectAnimated;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAP;
import com.taltavik.riextensions.iap.IAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicSubProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SkeletonToAttachInfo;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SubData;

class DynamicSubClient extends DynamicIAPClient {

    /**
     * Holds the same object as the inherited product field, cast to the subscription type so that
     * idVersusSubData can be reached.
     */
    DynamicSubProduct dynamicSubProduct;
    public static void _initStatic() {
        // Empties the shared static list of clients when that list exists; a null list is left
        // alone.
        if (DynamicConfigClient.dynamicIAP != null) DynamicConfigClient.dynamicIAP.clear();
    }

    public DynamicSubClient(Object product) {
        // The argument must be a DynamicSubProduct; any other type fails the cast here or on the
        // next line with a ClassCastException.
        super((DynamicIAPProduct) product);
        dynamicSubProduct = (DynamicSubProduct) product;
        checkForOtherPacks = true;
    }

    /**
     * Background skeleton; its bones carry the price and time anchors and the placement bones that
     * position each card.
     */
    private SpineSkeleton bgSpineSkeleton;
    /**
     * Stays null until loadIAPAssets runs; update checks for null, but paint and onPointerPressed
     * read it without a check.
     */
    public ArrayList<SubCard> subCardArrayList;
    @Override
    protected void paint(PolygonSpriteBatch polygonSpriteBatch) {
        // Paints only in SHOWING, in this order: background, price, time, attached skeletons, then
        // cards, so the cards are drawn on top of everything else.
        try {
            if (product.productState == DynamicIAPProduct.State.SHOWING) {
                SpineSkeleton.paint(polygonSpriteBatch, bgSpineSkeleton.skeleton);
                if (priceBone != null) {
                    // The price is drawn rotated by the negated world rotation of its bone, so the
                    // text turns with the animated bone.
                    gameFont.drawRotatedString(polygonSpriteBatch, priceString, priceBone.getWorldX(), priceBone.getWorldY(), priceScale * priceBone.getScaleX(), -priceBone.getWorldRotationX());
                }
                if (timeBone != null) {
                    // The time text is rebuilt every frame, so the countdown updates live; it is
                    // centred by subtracting half its scaled width and height.
                    timeString = getTimeString(product.expireTme);
                    if (!doNotPaintTimeString) {
                        gameFont.drawString(polygonSpriteBatch, timeString, timeBone.getWorldX() - gameFont.stringWidth(timeString) * timeBone.getScaleX() * product.timeScale / 2, timeBone.getWorldY() - gameFont.stringHeight() * timeBone.getScaleY() * product.timeScale / 2, timeBone.getWorldScaleX() * product.timeScale);
                    }
                }
                // Paints from last to first, so the first attached skeleton ends up on top.
                for (int k = skeletonsToAttachArrayList.size() - 1; k >= 0; k--) {
                    skeletonsToAttachArrayList.elementAt(k).paint(polygonSpriteBatch);
                }
                for (int i=0;i<subCardArrayList.size();i++){
                    subCardArrayList.elementAt(i).paint(polygonSpriteBatch);
                }
            } else if (product.productState != DynamicIAPProduct.State.MINIMIZED) {
                // Any state other than SHOWING or MINIMIZED raises the inherited atOnce flag.
                atOnce = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void paintIcons(PolygonSpriteBatch polygonSpriteBatch)  {
        try {
            if (product.productState == DynamicIAPProduct.State.MINIMIZED) {
                // Icon position and scale are looked up for the current view's config spot, so the
                // same icon can sit at a different place in each view.
                icon.setPosition((Float) product.iconPOSX.get(GameManager.currentView.getDynamicConfigSpot()), (Float) product.iconPOSY.get(GameManager.currentView.getDynamicConfigSpot()));
                icon.setScale((Float) product.iconScaleDKV.get(GameManager.currentView.getDynamicConfigSpot()));
                icon.paint(polygonSpriteBatch);
                if (iconTimeBone != null) {
                    timeString = getTimeString(product.expireTme);
                    if (!doNotPaintTimeString) {
                        gameFont.drawString(polygonSpriteBatch, timeString, iconTimeBone.getWorldX() - gameFont.stringWidth(timeString) * iconTimeBone.getScaleX() * product.iconTimeScale / 2, iconTimeBone.getWorldY() - gameFont.stringHeight() * iconTimeBone.getScaleY() * product.iconTimeScale / 2, iconTimeBone.getWorldScaleX() * product.iconTimeScale);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onPointerPressed(int x, int y) {
        // An x of -999 is a sentinel for a dismissal that is not a real tap: it minimizes and
        // reports the event as handled.
        if (x == -999) {
            minimizeToIcon(true);
            return true;
        }
        if (product.productState == DynamicIAPProduct.State.SHOWING) {
            // Any bounding box whose name contains "close" minimizes the popup; any other hit is
            // passed to every card, and each card checks its own box.
            String outkey = collisionSpine.getCollidedBoundingBox(x, y);
            if (outkey.contains("close")) {
                minimizeToIcon(true);
            }
            else{
                for (int i=0;i<subCardArrayList.size();i++){
                    subCardArrayList.elementAt(i).pointerPress(x,y);
                }
            }
            // While SHOWING, every press is consumed, even one outside the popup, so nothing
            // underneath gets the tap.
            return true;
        }
        // A tap on the icon in MINIMIZED reopens the popup at the configured product.scale.
        if (icon != null && icon.containsPoint(x, y)) {
            if (product.productState == DynamicIAPProduct.State.MINIMIZED) {
                setButtonSelector();
                atOnce = true;
                endScale = product.scale;
                product.productState = DynamicIAPProduct.State.SHOWING;
                setShowingState(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onPointerReleased(int x, int y) {
        // A release is consumed when it lands on the popup while SHOWING, on the icon while
        // MINIMIZED, or anywhere while SHOWING with a non-zero endScale.
        if (collisionSpine != null && collisionSpine.isCollisionWithPoint(x, y)) {
            if (product.productState == DynamicIAPProduct.State.SHOWING) return true;
        }
        if (icon != null && icon.containsPoint(x, y)) {
            if (product.productState == DynamicIAPProduct.State.MINIMIZED) {
                return true;
            }
        }
        if (endScale != 0.0f && product.productState == DynamicIAPProduct.State.SHOWING) {
            return true;
        }
        return false;
    }

    @Override
    protected void update()  {
        // The scale jumps straight to endScale with no tween. The root bone is scaled before
        // updateFrame, so the world transforms of the placement bones are current before the cards
        // read them below.
        if (product.productState == DynamicIAPProduct.State.SHOWING && bgSpineSkeleton != null && collisionSpine != null) {
            scale = endScale;
            bgSpineSkeleton.skeleton.getRootBone().setScale(scale);
            bgSpineSkeleton.updateFrame();
            collisionSpine.update();
        }
        if (icon != null) icon.update();
        for (int k = 0; k < skeletonsToAttachArrayList.size(); k++) {
            skeletonsToAttachArrayList.elementAt(k).update();
        }
        // Cards are updated after the background, so each card copies its placement bone from this
        // frame and not the previous one.
        for (int i=0;subCardArrayList != null && i<subCardArrayList.size();i++){
            subCardArrayList.elementAt(i).update();
        }
        try {
            // While this popup shows, each POPUP-type entry in the shared list that is also
            // SHOWING is queued and force-minimized, so it can be brought back later.
            if (product.productState == DynamicIAPProduct.State.SHOWING) {
                for (int k = 0; k < DynamicConfigClient.dynamicIAP.size(); k++) {
                    DynamicIAPClient iap = DynamicConfigClient.dynamicIAP.get(k);
                    if (iap.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP) {
                        if (iap.getProduct().productState == DynamicIAPProduct.State.SHOWING) {
                            DynamicConfigClient.productToShowInQueue.add(iap);
                            iap.minimizeForced(false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void minimizeToIcon(boolean isDismissed) {
        // Zeroing both scale and endScale makes onPointerReleased stop consuming releases in the
        // showing branch.
        scale = 0.0f;
        endScale = 0.0f;
        product.productState = DynamicIAPProduct.State.MINIMIZED;
        // Only a real dismissal restores the oldest queued popup and removes it, so queued popups
        // come back one at a time in FIFO order.
        if (isDismissed) {
            if (DynamicConfigClient.productToShowInQueue.size() > 0) {
                DynamicConfigClient.productToShowInQueue.get(0).setShowingState(false);
                DynamicConfigClient.productToShowInQueue.remove(0);
            }
        }
        // The DISMISS event is logged on every call, whether isDismissed is true or false.
        product.logAnalytics(DynamicIAPProduct.EVENTS.DISMISS, product.product_ID);
    }

    @Override
    protected String getTimeString(long expTime) {

        // With fewer than five launches allowed, the remaining chances are shown in place of a
        // time: for example, a max_launchCount of 3 gives "Chances left : 2".
        if (product.max_launchCount < 5) {
            return "Chances left : " + (product.max_launchCount - 1);
        }

        // expTime is taken as milliseconds left. For example, 90,061,000 ms gives 90061 s, so hour
        // is 25, minutes 1 and gap 1, and days is 1, which produces "1D:1H". 125,000 ms gives
        // "2m:5s", and 0 gives "Last Chance".
        int gap = (int) (expTime / 1000);
        int hour = gap / 3600;
        gap = gap - (hour * 3600);
        int minutes = gap / 60;
        gap = gap - (minutes * 60);

        int days = hour / 24;

        if (days == 0) {
            if (hour == 0) {
                if (minutes == 0) {
                    if (gap <= 0) {
                        return "Last Chance";
                    }
                    return gap + "s";
                } else {
                    return (minutes + "m:" + gap + "s");
                }

            } else {
                return (hour + "h:" + minutes + "m");
            }
        } else {
            // Hours within the current day are hour minus days*24: for example, 25 hours in total
            // show as "1D:1H".
            return (days + "D:" + (-days * 24 + hour) + "H");
        }
    }

    @Override
    protected void loadIAPAssets()  {
        Point lPos = new Point();
        // iPos stays at (0,0); loadIcon uses it only when it falls back to a bitmap icon.
        Point iPos = new Point();
        lPos.x = product.posX;
        lPos.y = product.posY;
        endScale = product.scale;
        timeScale = product.timeScale;
        priceScale = product.priceScale;

        TextureAtlas atlas1 = new TextureAtlas(new FileHandle(product.bg_atlasFile));
        // JSON skeleton data is used when that file exists; otherwise the binary .skel file is
        // read. Both use the same atlas and import scale.
        if (product.bg_jsonFile != null && product.bg_jsonFile.exists()) {
            SkeletonJson json = new SkeletonJson(atlas1);
            json.setScale(product.import_scale);
            SkeletonData skeletonDataWorld = json.readSkeletonData(new FileHandle(product.bg_jsonFile));
            bgSpineSkeleton = new SpineSkeleton(this, atlas1, skeletonDataWorld);
        } else {
            try {
                SkeletonBinary skeleton = new SkeletonBinary(atlas1);
                skeleton.setScale(product.import_scale);
                SkeletonData skeletonDataWorld = skeleton.readSkeletonData(new FileHandle(product.bg_skelFile));
                bgSpineSkeleton = new SpineSkeleton(this, atlas1, skeletonDataWorld);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        // This client is the animation listener, and the background animation loops.
        bgSpineSkeleton.setListener(this);
        bgSpineSkeleton.skeleton.setPosition(lPos.x, lPos.y);
        bgSpineSkeleton.setAnimation(product.animation, true);
        collisionSpine = new CollisionSpine(bgSpineSkeleton.skeleton);
        try {
            // Forced disposal is turned off while the cached font is read and then set back to its
            // earlier value, so the global flag is left as it was.
            boolean oldShouldStartForceDisposal = ListsToDisposeLists.shouldStartForceDisposal;
            ListsToDisposeLists.shouldStartForceDisposal = false;
            gameFont = GuiViewAssetCacher.gameFont;
            ListsToDisposeLists.shouldStartForceDisposal = oldShouldStartForceDisposal;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The icon and the attached skeletons are built before updateFrame, and updateFrame runs
        // before the cards are made, so the placement bones already hold world transforms when the
        // cards are created.
        loadIcon(iPos);
        attachSkeleton();
        bgSpineSkeleton.updateFrame();
        subCardArrayList = new ArrayList<>();
        // One card is made per SubData entry, in the order getAllKeys returns them; skusArray
        // lines up index for index with those entries.
        Object[] keys = dynamicSubProduct.idVersusSubData.getAllKeys();
        String[] skusArray=new String[keys.length];
        for(int i=0;i<keys.length;i++){
            SubData subData = dynamicSubProduct.idVersusSubData.get(String.valueOf(keys[i]));
            subCardArrayList.addElement(new SubCard(subData, bgSpineSkeleton.skeleton.findBone(subData.placementBoneName)));
            skusArray[i] = subData.sku_id;
        }
        // Wait until a view exists before querying subscription info
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (GameManager.currentView == null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                cachingIap(skusArray);
            }
        }).start();


        // initialState is matched without regard to case; any value other than "showing" or
        // "minimized" leaves productState unchanged.
        if (product.initialState.toLowerCase().equals("showing")) {
            product.productState = DynamicIAPProduct.State.SHOWING;
        } else if (product.initialState.toLowerCase().equals("minimized")) {
            product.productState = DynamicIAPProduct.State.MINIMIZED;
        }
    }

    /**
     * Runs on the background thread. A price ending in ".00" loses those three characters, so
     * "4.00" becomes "4", and is then stored as the currency code followed by the price with no
     * separator.
     */
    private void cachingIap(String[] skusArray) {
        try {
            IAPProduct[] iapProducts = IAP.getSubscriptionInfoById(skusArray);
            for (int i = 0; i < iapProducts.length; i++) {
                if (iapProducts[i] != null) {
                    if(iapProducts[i].price.endsWith(".00")){
                        iapProducts[i].price = iapProducts[i].price.substring(0,iapProducts[i].price.length()-3);
                    }
                    SubscriptionPurchaseManager.idVersusPrice.put(iapProducts[i].productId, iapProducts[i].currencyCode + iapProducts[i].price);
                    // A product with a non-null purchases list counts as owned: every card with
                    // that sku is marked purchased, and the reward is granted unless the stored
                    // "dynamicSubPurchased" text already contains the sku, which is a plain
                    // substring test.
                    if (iapProducts[i].purchases != null) {
                        for (int j=0;j<subCardArrayList.size();j++){
                            if (subCardArrayList.elementAt(j).subData.sku_id.equals(iapProducts[i].productId)){
                                subCardArrayList.elementAt(j).isPurchased=true;
                                String rewardGiven = Storage.readData("dynamicSubPurchased", "");
                                d("SUB_TEST cachin ");
                                if (!rewardGiven.contains(subCardArrayList.elementAt(j).subData.sku_id)) {
                                    d("SUB_TEST cachin ID: " + subCardArrayList.elementAt(j).subData.sku_id);
                                    fulfillAction(subCardArrayList.elementAt(j).subData.sku_id);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one attached skeleton per config entry; an entry that throws is printed and skipped,
     * so the others still load.
     */
    private void attachSkeleton() {
        if (product.skeletonsToAttachDKV.size() != 0) {
            Object[] key = product.skeletonsToAttachDKV.getAllKeys();
            for (int i = 0; i < key.length; i++) {
                try {
                    skeletonsToAttachArrayList.addElement(new SkeletonsToAttach(bgSpineSkeleton, (SkeletonToAttachInfo) product.skeletonsToAttachDKV.get(key[i]), spineSkeleton));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * An icon atlas file, when present, gives an animated Spine icon whose import scale already
     * includes iconScale; otherwise a static bitmap is loaded from iconFile, flipped vertically
     * and placed at iPos.
     */
    private void loadIcon(Point iPos)  {
        try {
            if (product.icon_atlasFile.exists()) {
                TextureAtlas atlas1 = new TextureAtlas(new FileHandle(product.icon_atlasFile));
                SpineSkeleton iconSpineSkeleton = null;
                if (product.icon_jsonFile != null && product.icon_jsonFile.exists()) {
                    SkeletonJson json = new SkeletonJson(atlas1);
                    json.setScale(product.icon_import_scale * product.iconScale);
                    SkeletonData skeletonDataWorld = json.readSkeletonData(new FileHandle(product.icon_jsonFile));
                    iconSpineSkeleton = new SpineSkeleton(this, atlas1, skeletonDataWorld);
                } else {
                    try {
                        SkeletonBinary skeleton = new SkeletonBinary(atlas1);
                        skeleton.setScale(product.icon_import_scale * product.iconScale);
                        SkeletonData skeletonDataWorld = skeleton.readSkeletonData(new FileHandle(product.icon_skelFile));
                        iconSpineSkeleton = new SpineSkeleton(this, atlas1, skeletonDataWorld);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Four animation names are passed in this order to the animated GUI object
                // factory.
                String iconOfferAnimationIndex[] = {"press", "idle", "press", "idle"};
                icon = GUIObjectAnimated.getSimpleAnimatedGUIObjectForPaletteSkeleton(PlatformService.getHashCode(product.product_ID), iconSpineSkeleton, 0, 0, iconOfferAnimationIndex,this);
                // A time bone is looked up only for the Spine icon, so the bitmap icon never draws
                // a countdown.
                if (product.iconTimeBone != null) {
                    try {
                        iconTimeBone = iconSpineSkeleton.skeleton.findBone(product.iconTimeBone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Bitmap bitmap = new Bitmap();
                bitmap.image = new Texture(new FileHandle(product.iconFile));
                bitmap.sprite = new Sprite(bitmap.image, -200, -200, bitmap.image.getWidth(), bitmap.image.getHeight());
                bitmap.sprite.flip(false, true);
                icon = GUIObject.getSimpleBitmapGUIObject(1, (int) iPos.x, (int) iPos.y, bitmap);
                icon.setScale(product.iconScale);
                icon.setPosition(iPos.x, iPos.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both overloads return the same product; the boolean argument is ignored.
     */
    @Override
    public DynamicIAPProduct getProduct() {
        return product;
    }

    @Override
    public DynamicIAPProduct getProduct(boolean b) {
        return product;
    }

    /**
     * Click and exit callbacks from GUI objects are not handled, so both return false.
     */
    @Override
    public boolean onGUIObjectClicked(GUIObject guiObject) {

        return false;
    }

    @Override
    public boolean onGUIObjectExited(GUIObject guiObject) {

        return false;
    }

    @Override
    public void fulfillAction(String productID) {
        try {
            String outputString="";
            int activeNoOfDays=0;
            for (int i=0;i<subCardArrayList.size();i++){
                if (subCardArrayList.elementAt(i).subData.sku_id.equals(productID)){
                    subCardArrayList.elementAt(i).isPurchased=true;
                    activeNoOfDays=subCardArrayList.elementAt(i).subData.activeNoOfDays;
                    outputString=subCardArrayList.elementAt(i).subData.outputString;
                }
            }
            // The success message is shown before the server time is checked, so it appears even
            // when the reward is then held back.
            PlatformService.showMessageBox("Success", "Congratulations your subscription is active now!");
            long currentTimeMillis = PlatformService.currentTimeMillisFromServer();
            // A server time of -1 is treated as no connection: no reward is granted and ads are
            // left as they are.
            if(currentTimeMillis==-1){
                PlatformService.showMessageBox("NO INTERNET", "PLEASE CONNECT TO INTERNET FOR GETTING REWARDS");
            }else{
                // The server time is passed as both time arguments, so the subscription counts
                // from this moment; ads are then removed for the current session only.
                SubscriptionPurchaseManager.fulfillSubscription(currentTimeMillis, currentTimeMillis, product.getOutPutIds(productID), product.getDailyReward(productID), productID, outputString, true, 0, activeNoOfDays);
                Game.removeAdsJustForSession();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void d(String strgForPrint) {

    }

    public static void exit() {

    }

    /**
     * One subscription card is a skeleton loaded from the product's shared card files, scaled by
     * its own SubData, that follows a background placement bone. It plays its enter animation,
     * then loops idle, and reacts to taps on its price bounding box.
     */
    public class SubCard implements AnimationEventListener {
        SubData subData;
        Bone placementBone;
        int enterState, exitState, idleState;
        public SpineSkeleton spineSkeleton;
        boolean isPurchased;
        /**
         * The tap target is "priceBox" unless SubData names another bounding box.
         */
        String priceString="BUY",boundingBox="priceBox";
        Bone priceBone;
        CollisionSpine collisionSpine;
        public DictionaryKeyValue<Bone, SubData.BoneInfo> bonesToPaintValues = new DictionaryKeyValue<>();

        public SubCard(SubData subData, Bone placementBone) {
            this.subData = subData;
            // Every card builds its own atlas and skeleton from the same product files, so each
            // one animates on its own.
            TextureAtlas atlas1 = new TextureAtlas(new FileHandle(product.atlasFile));
            if (product.jsonFile != null && product.jsonFile.exists()) {
                SkeletonJson json = new SkeletonJson(atlas1);
                json.setScale(subData.import_scale);
                SkeletonData skeletonDataWorld = json.readSkeletonData(new FileHandle(product.jsonFile));
                spineSkeleton = new SpineSkeleton(this, atlas1, skeletonDataWorld);
            }else {
                try {
                    SkeletonBinary skeleton = new SkeletonBinary(atlas1);
                    skeleton.setScale(subData.import_scale);
                    SkeletonData skeletonDataWorld = skeleton.readSkeletonData(new FileHandle(product.skelFile));
                    spineSkeleton = new SpineSkeleton(this, atlas1, skeletonDataWorld);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Animation names are hashed to ints, and animationStateCompleteOfSkeleton compares
            // against these hashes.
            enterState=PlatformService.getHashCode(subData.enterState);
            exitState=PlatformService.getHashCode(subData.exitState);
            idleState=PlatformService.getHashCode(subData.idleState);
            spineSkeleton.setAnimation(enterState,1);
            this.placementBone=placementBone;
            priceBone=spineSkeleton.skeleton.findBone(subData.priceBoneName);
            // A null boundingBox in SubData keeps the default "priceBox".
            if (subData.boundingBox!=null)boundingBox=subData.boundingBox;
            collisionSpine = new CollisionSpine(spineSkeleton.skeleton);
        }

        public void pointerPress(int x, int y) {
            String outKey = collisionSpine.getCollidedBoundingBox(x, y);
            // The box name must match exactly, unlike the "close" check, which only needs the name
            // to contain the word.
            if (outKey.equals(boundingBox)){
                // An owned card plays sound 152 and starts no purchase.
                if (isPurchased){
                    SoundManager.play(152, false);
                    return;
                }
                product.performAction(subData.sku_id);
            }
        }

        public void paint(PolygonSpriteBatch polygonSpriteBatch) {
            SpineSkeleton.paint(polygonSpriteBatch, spineSkeleton.skeleton);
            // An unowned card shows the cached store price once the background thread has stored
            // it, and "BUY" until then; an owned card shows "ACTIVE". The text is centred on
            // priceBone, scaled by product.priceScale times the bone's local scale.
            if (!isPurchased) {
                priceString="BUY";
                String priceS = priceString;
                priceString = SubscriptionPurchaseManager.idVersusPrice.get(subData.sku_id);
                if (priceString == null) {
                    priceString = priceS;
                    gameFont.drawString(polygonSpriteBatch, priceString, priceBone.getWorldX() - gameFont.stringWidth(priceString) * (product.priceScale * priceBone.getScaleX()) / 2, priceBone.getWorldY() - gameFont.stringHeight() * (product.priceScale * priceBone.getScaleY()) / 2, product.priceScale * priceBone.getScaleX(), product.priceScale * priceBone.getScaleY());
                } else {
                    gameFont.drawString(polygonSpriteBatch, priceString, priceBone.getWorldX() - gameFont.stringWidth(priceString) * (product.priceScale * priceBone.getScaleX()) / 2, priceBone.getWorldY() - gameFont.stringHeight() * (product.priceScale * priceBone.getScaleY()) / 2, product.priceScale * priceBone.getScaleX(), product.priceScale * priceBone.getScaleY());
                }
            } else {
                priceString = "ACTIVE";
                gameFont.drawString(polygonSpriteBatch, priceString, priceBone.getWorldX() - gameFont.stringWidth(priceString) * (product.priceScale * priceBone.getScaleX()) / 2, priceBone.getWorldY() - gameFont.stringHeight() * (product.priceScale * priceBone.getScaleY()) / 2, priceBone.getScaleX() * product.priceScale, priceBone.getScaleY() * product.priceScale);
            }

            // Each reward label is drawn at the bone named by its key. xOffsetPercent/100 scales
            // both the horizontal and the vertical shift: for example, 50 with a text width of 80,
            // bone scale 1 and label scale 1 moves x left by 40.
            Object[] keys = subData.boneNameVersusRewardAmount.getAllKeys();
            for (int i = 0; i < keys.length; i++) {
                String boneKey = String.valueOf(keys[i]);
                SubData.BoneInfo boneInfo = subData.boneNameVersusRewardAmount.get(String.valueOf(keys[i]));
                gameFont.drawString(polygonSpriteBatch, boneInfo.value, spineSkeleton.skeleton.findBone(boneKey).getWorldX()
                        - gameFont.stringWidth(boneInfo.value) * spineSkeleton.skeleton.findBone(boneKey).getScaleX() * boneInfo.scale
                        * (boneInfo.xOffsetPercent/100.0f),
                        spineSkeleton.skeleton.findBone(boneKey).getWorldY()
                                - gameFont.stringHeight() * spineSkeleton.skeleton.findBone(boneKey).getScaleY() * boneInfo.scale
                                * (boneInfo.xOffsetPercent/100.0f),
                        spineSkeleton.skeleton.findBone(boneKey).getScaleX() * boneInfo.scale,
                        spineSkeleton.skeleton.findBone(boneKey).getScaleY() * boneInfo.scale);

            }
        }

        public void update() {
            // The card copies the placement bone's world scale and position, so it moves and
            // scales with the background animation and the popup scale; this needs the
            // background's updateFrame to have run first.
            spineSkeleton.skeleton.getRootBone().setScale(placementBone.getWorldScaleX(), placementBone.getWorldScaleY());
            spineSkeleton.skeleton.setPosition(placementBone.getWorldX(), placementBone.getWorldY());
            spineSkeleton.updateFrame();
            collisionSpine.update();

        }

        @Override
        public void animationStateCompleteOfSkeleton(int i) {
            if (enterState==i){
                spineSkeleton.setAnimation(idleState,true);
            }

        }

        @Override
        public void animationEventOfSkeleton(int i, float v, String s) {

        }

        @Override
        public void animationInterruptedOfSkeleton(int i, int i1) {

        }
    }
}
