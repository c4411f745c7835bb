/*
 * Shows one purchasable pack as a Spine animation in the dynamic shop, with its price and optional
 * name drawn at bones of that skeleton. The constructor loads the skeleton assets once into a
 * static cache shared by every instance, then sets up the animation, hit box and price text. Each
 * frame, update() places the skeleton on the parent bone, keeps the idle loop running and logs an
 * impression when the pack comes on screen. A tap starts the click animation, and the purchase
 * action runs only when that animation reports completion through the listener callback.
 */
package com.taltavik.newgameproject.dynamicShop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.GuiSubGameView;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.decorations.SkeletonResources;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.dynamicConfig.DynamicIAPClient;
import com.taltavik.newgameproject.shop.PendingItemListener;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

public class DynamicShopPallete implements AnimationEventListener, PendingItemListener {
    /**
     * Shared by all instances and loaded by whichever instance is built first, so its scale comes
     * from that first product; initStatics() and deallocate() clear it so the next constructor
     * loads it again.
     */
    private static SkeletonResources skeletonResources;
    private final SpineSkeleton bgAnimation;
    private final GameFont gameFont;
    public Bone displayBone;
    private String placeLandedFrom = "NA";
    private float defaultTop;
    private SpineSkeleton animation;
    private CollisionSpine collisionSpine;
    private Bone parentBone;
    private DynamicIAPClient dynamicIAPClient;
    private int IDLE;
    private int CLICK;
    private int PURCHASED;
    private Bone priceBone;
    /**
     * Price text without the currency symbol, filled in by the constructor.
     */
    private String priceString = "buy";
    /**
     * True while the pack has stayed on screen since its impression was logged, so the event is
     * sent once per visit.
     */
    private boolean hasFiredImpressionEvent;

    /**
     * Expects the product, its pallete settings and the manager's downloaded asset paths to be set
     * already, because the first instance reads them all to build the shared skeleton resources.
     */
    public DynamicShopPallete(GuiSubGameView parent, DynamicIAPClient dynamicIAPClient, Bone parentBone, SpineSkeleton bgAnimation, GameFont gameFont) {
        this.gameFont = gameFont;
        this.bgAnimation = bgAnimation;
        this.parentBone = parentBone;
        this.dynamicIAPClient = dynamicIAPClient;
        if (skeletonResources == null) {
            // With test assets, the atlas name is made from the downloaded PNG path by removing
            // the app data folder and the "skeleton.png" suffix, then adding the "dynamicShop/"
            // prefix.
            if (DynamicIAPProduct.useTestAssets) {
                String fileName = DynamicIAPManager.getInstance().dynamicPalleteAssets.shopPalletePng.getPath();
                String folderPath = "/data/user/0/com.taltavik.streetfight/app_dynamiciap/dynamicShopPalleteSpine/";
                fileName = fileName.replace(folderPath, "");
                String atlasFile = fileName.replace("skeleton.png", "");
                atlasFile = "dynamicShop/" + atlasFile;
                skeletonResources = new SkeletonResources(atlasFile, dynamicIAPClient.product.dynamicShopPallete.scale);
            } else {
                TextureAtlas atlas = new TextureAtlas(new FileHandle(DynamicIAPManager.instance.dynamicPalleteAssets.shopPalleteAtlas));
                SkeletonData skeletonData;
                // The JSON skeleton is used when that file exists; otherwise the binary .skel file
                // is read with the same atlas and scale.
                if (DynamicIAPManager.instance.dynamicPalleteAssets.shopPalleteJson != null &&
                        DynamicIAPManager.instance.dynamicPalleteAssets.shopPalleteJson.exists()) {
                    SkeletonJson skeletonJson = new SkeletonJson(atlas);
                    skeletonJson.setScale(dynamicIAPClient.product.dynamicShopPallete.scale);
                    skeletonData = skeletonJson.readSkeletonData(new FileHandle(DynamicIAPManager.instance.dynamicPalleteAssets.shopPalleteJson));
                } else {
                    SkeletonBinary skeletonBinary = new SkeletonBinary(atlas);
                    skeletonBinary.setScale(dynamicIAPClient.product.dynamicShopPallete.scale);
                    skeletonData = skeletonBinary.readSkeletonData(new FileHandle(DynamicIAPManager.instance.dynamicPalleteAssets.shopPalleteSkel));
                }
                skeletonResources = new SkeletonResources(atlas, skeletonData);
            }
        }
        animation = new SpineSkeleton(this, skeletonResources);
        collisionSpine = new CollisionSpine(animation.skeleton);
        priceBone = animation.skeleton.findBone("priceBone");
        // Animations are tracked by the platform hash of their names, so IDLE and CLICK are
        // compared against currentAnimation and the completion track index.
        IDLE = PlatformService.getHashCode(dynamicIAPClient.product.dynamicShopPallete.idleAnimName);
        CLICK = PlatformService.getHashCode(dynamicIAPClient.product.dynamicShopPallete.clickAnimName);
        animation.setAnimation(IDLE, true);
        // Drop the fractional part of the price when it is all zeros
        String[] price = (dynamicIAPClient.product.productPrice + "").split("\\.");
        if (price.length > 1) {
            boolean isZeroInPrice = true;
            for (int i = 0; i < price[1].length(); i++) {
                if (price[1].charAt(i) != '0') {
                    isZeroInPrice = false;
                }
            }
            if (isZeroInPrice) priceString = price[0];
            else priceString = dynamicIAPClient.product.productPrice;
        } else {
            priceString = price[0];
        }
        // Only when hosted by the pack screen does this take its top offset and tag impressions as
        // coming from the insufficient screen; otherwise the place stays "NA".
        if (parent instanceof DynamicPackScreen) {
            defaultTop = ((DynamicPackScreen) parent).defaultTop;
            placeLandedFrom = "insufficientScreen";
        }
        if (dynamicIAPClient.product.displayNameBone != null) {
            displayBone = animation.skeleton.findBone(dynamicIAPClient.product.displayNameBone);
        }
    }

    /**
     * Any error while disposing is ignored so the cache is always cleared to null.
     */
    public static void initStatics() {
        try {
            if (skeletonResources != null) {
                skeletonResources.dispose();
            }
        } catch (Exception e) {
        }
        skeletonResources = null;
    }

    /**
     * The price label's size is the price bone's X scale multiplied by the product's priceScale; a
     * bought product shows "Purchased" in place of currency and price.
     */
    public void paint(PolygonSpriteBatch pbatch) {
        SpineSkeleton.paint(pbatch, animation.skeleton, Point.Zero);
        if (priceBone != null) {
            if (dynamicIAPClient.product.isAlreadyPurchased) {
                gameFont.drawStringCentered(pbatch, "Purchased", priceBone.getWorldX(), priceBone.getWorldY(), priceBone.getScaleX() * dynamicIAPClient.product.priceScale);
            } else {
                gameFont.drawStringCentered(pbatch, dynamicIAPClient.product.productCurrency + priceString, priceBone.getWorldX(), priceBone.getWorldY(), priceBone.getScaleX() * dynamicIAPClient.product.priceScale);
            }
        }
        if (displayBone != null) {
            gameFont.drawStringCentered(pbatch, dynamicIAPClient.product.displayName, displayBone.getWorldX(), displayBone.getWorldY(), displayBone.getScaleX());
        }
    }

    /**
     * Must run every frame before paint() so the skeleton follows the parent bone and its
     * attachments are current.
     */
    public void update() {

        if (dynamicIAPClient.product.isAlreadyPurchased) {
            if (PURCHASED != 0) {
                IDLE = PURCHASED;
            }
        }
        // The idle loop is restarted only when neither the click nor the idle animation is
        // playing, which lets a running click finish before the loop comes back.
        if (animation.currentAnimation != CLICK) {
            if (animation.currentAnimation != IDLE) {
                animation.setAnimation(IDLE, true);
            }
        }

        animation.skeleton.setPosition(parentBone.getWorldX(), parentBone.getWorldY());
        animation.updateFrame();
        collisionSpine.update();
        // The parent bone counts as on screen with X in 0 to screenWidth inclusive and Y from 0 up
        // to but not including screenHeight; leaving that area clears the flag so coming back logs
        // a new impression.
        if (parentBone.getWorldY() >= 0 && parentBone.getWorldY() < GameManager.screenHeight && parentBone.getWorldX() >= 0 && parentBone.getWorldX() <= GameManager.screenWidth) {
            if (!hasFiredImpressionEvent) {
                hasFiredImpressionEvent = true;
                logImpressionEventAnalytics();
            }
        } else {
            resetAnalyticsFlag();
        }
    }


    /**
     * Analytics failures are caught and printed so they cannot stop the frame update.
     */
    private void logImpressionEventAnalytics() {
        try {
            DictionaryKeyValue param = new DictionaryKeyValue();
            param.put("product_id", dynamicIAPClient.product.product_ID);
            param.put("place", placeLandedFrom);
            AnalyticsManager.logEvent("packImpression", param, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the touch lands in the attachment named "boundingbox"; the click
     * plays once and the purchase waits for its completion callback.
     */
    public boolean pointerPressed(float x, float y) {
        if (collisionSpine.getCollidedBoundingBox(x, y).equals("boundingbox")) {
            Game.playClickSound();
            animation.setAnimation(CLICK, false);
            return true;
        }
        return false;
    }

    /**
     * With test ids the product is fulfilled straight away; otherwise the product's own action
     * runs, tagged with the pack screen's place value and not this pallete's.
     */
    private void performAction() {
        if (DynamicIAPManager.useTestIds) {
            dynamicIAPClient.fulfillAction(dynamicIAPClient.product.product_ID);
            onItemPurchase(dynamicIAPClient.product.product_ID);
        } else {
            dynamicIAPClient.product.performAction(dynamicIAPClient.product.product_ID, DynamicPackScreen.instance.placeLandedFrom);

        }
    }

    /**
     * Also releases the shared static resources, so every other pallete using them must be
     * deallocated too, and a later constructor reloads them.
     */
    public void deallocate() {
        if (skeletonResources != null) {
            skeletonResources.dispose();
            skeletonResources = null;
        }
        if (animation != null) {
            animation.dispose();
        }
        if (collisionSpine != null) {
            collisionSpine._deallocateClass();
        }
        animation = null;
        collisionSpine = null;
        dynamicIAPClient = null;
    }

    @Override
    public void onCreditPackPurchased(String sku) {

    }

    @Override
    public void onItemPurchase(final String itemSKU) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void fireAnalyticsForItemClicked(String itemId) {
    }

    public void resetAnalyticsFlag() {
        hasFiredImpressionEvent = false;
    }

    @Override
    public void animationStateCompleteOfSkeleton(int trackIndex) {
        if (trackIndex == CLICK) {
            fireAnalyticsForItemClicked(dynamicIAPClient.product.product_ID);
            animation.setAnimation(IDLE, true);
            performAction();
        }
    }

    @Override
    public void animationInterruptedOfSkeleton(int trackIndex, int animId) {

    }

    @Override
    public void animationEventOfSkeleton(int trackIndex, float time, String name) {
    }
}
