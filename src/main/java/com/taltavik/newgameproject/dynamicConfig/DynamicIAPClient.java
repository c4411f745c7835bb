/*
 * Runs one dynamically configured in-app purchase offer as a full-screen popup that can shrink to
 * an icon. The constructor sets the starting state on the shared product and posts loadIAPAssets
 * to the render thread; loadIAPAssets builds the popup skeleton, its hit areas, the icon and any
 * attached skeletons. Each frame, update() grows the popup toward its target scale, and paint() or
 * paintIcons() draws the popup with its price and countdown text, or the icon. Pointer input moves
 * the product between SHOWING and MINIMIZED and starts purchases through the product. The static
 * client list and display queue in DynamicConfigClient let one showing popup queue and hide the
 * others, and closing it reveals the head of that queue.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;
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
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PromoAnimationManager_Client;
import com.taltavik.gamemanager.Utility;
import com.taltavik.gamemanager.collisions.CollisionSpine;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.platform.AnimationEventListener;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GUIObjectEventListener;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.SpineSkeleton;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicComboProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.SkeletonToAttachInfo;

/**
 * Implements the skeleton and GUI listener interfaces so it can be passed as the listener when its
 * skeletons and icon are built; the callbacks here are empty or return false.
 */
public class DynamicIAPClient implements AnimationEventListener, GUIObjectEventListener {

    /**
     * This class only ever sets this to true: when a popup is shown, and while painting a product
     * that is neither SHOWING nor MINIMIZED.
     */
    public static boolean atOnce = true;
    public static boolean first = true;
    /**
     * Each constructor overwrites this, so it refers to the most recently constructed client.
     */
    public static DynamicIAPClient instance;
    protected int IAPResponse;
    protected boolean alreadyHidden;
    public boolean checkForOtherPacks;
    /**
     * Built from the popup skeleton in loadIAPAssets; stays null if no skeleton loaded, and the
     * pointer handlers then skip popup hit tests.
     */
    protected CollisionSpine collisionSpine;
    /**
     * Only built for COMBO products; maps each combo sub-product to the bone where its price or
     * "Purchased" label is drawn.
     */
    public DictionaryKeyValue<DynamicComboProduct, Bone> comboProductBoneDictionaryKeyValue;
    public DynamicIAPProduct product;
    /**
     * Filled once in loadIAPAssets; an entry whose skeleton fails to build is left out.
     */
    public ArrayList<SkeletonsToAttach> skeletonsToAttachArrayList = new ArrayList<>();
    /**
     * When true, the countdown string is still recomputed every frame but not drawn.
     */
    protected boolean doNotPaintTimeString;
    /**
     * Target scale that update() moves scale toward; zero marks the popup as closed, and both
     * pointer handlers test it before treating outside touches as belonging to the popup.
     */
    protected float endScale;
    protected GameFont gameFont;
    protected IAPPurchase iapPurchase;
    public GUIObject icon;
    protected Bone iconTimeBone;
    /**
     * Looked up by name in loadIAPAssets; null when the skeleton has no such bone, in which case
     * no price is drawn.
     */
    protected Bone priceBone;
    protected float priceScale;
    protected String priceString;
    /**
     * Current root-bone scale of the popup, animated toward endScale and reset to zero when the
     * popup closes or is reshown.
     */
    protected float scale;
    protected SpineSkeleton spineSkeleton;
    protected Bone timeBone;
    /**
     * Used only for the COMBO countdown; other display types scale the countdown by the bone's
     * scale times product.timeScale.
     */
    protected float timeScale;
    protected String timeString;

    /**
     * Package-private; marks the game as having a dynamic shop screen for SCROLLING products and
     * then picks the starting state.
     */
    DynamicIAPClient(DynamicIAPProduct product) {
        instance = this;
        this.product = product;
        if (product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
            Game.hasDynamicShopScreen = true;
        }
        // An already purchased product keeps that state; otherwise initialState is compared
        // case-insensitively, and values other than "showing" or "minimized" leave the state as it
        // was.
        if (product.productState != DynamicIAPProduct.State.PURCHASED) {
            if (product.initialState.toLowerCase().equals("showing")) {
                product.productState = DynamicIAPProduct.State.SHOWING;
            } else if (product.initialState.toLowerCase().equals("minimized")) {
                product.productState = DynamicIAPProduct.State.MINIMIZED;
            }
            // Runs after the initialState check, so a product bought without a popup always starts
            // minimized even if configured as "showing".
            if (product.noPopUpPurchase) {
                product.productState = DynamicIAPProduct.State.MINIMIZED;
            }
        }
        // Atlases and textures need the GL context, so loading runs later on the render thread;
        // until then spineSkeleton, collisionSpine, icon and gameFont stay null.
        Gdx.app.postRunnable(new Runnable() {
            public void run() {
                try {
                    DynamicIAPClient.this.loadIAPAssets();
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception inner) {
                        inner.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Empties the shared client list when it exists; the null check covers a call before any list
     * was created.
     */
    public static void _initStatic() {
        if (DynamicConfigClient.dynamicIAP != null) {
            DynamicConfigClient.dynamicIAP.clear();
        }
    }

    public static void exit() {
    }

    public void animationEventOfSkeleton(int i, float f, String str) {
    }

    public void animationInterruptedOfSkeleton(int i, int j) {
    }

    public void animationStateCompleteOfSkeleton(int i) {
    }

    /**
     * Draws only while the product is SHOWING: a dimming overlay, the skeleton, the price labels,
     * the countdown and then the attached skeletons.
     */
    protected void paint(PolygonSpriteBatch polygonSpriteBatch) {
        try {
            if (this.product.productState == DynamicIAPProduct.State.SHOWING) {
                // The rectangle starts one screen up and left and spans three screens each way, so
                // it covers the whole view even when drawing is offset.
                Bitmap.fillColor(polygonSpriteBatch, -GameManager.screenWidth, -GameManager.screenHeight, GameManager.screenWidth * 3, GameManager.screenHeight * 3, 0, 0, 0, 210);
                SpineSkeleton.paint(polygonSpriteBatch, this.spineSkeleton.skeleton);
                if (this.product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                    // Each combo sub-product gets "Purchased" once bought, or "currency:price" at
                    // its mapped bone; SHOP-type sub-products get no label. The bone's world
                    // rotation is negated before it is passed as the text angle.
                    for (Object value : this.product.dynamicComboProducts.getAllValues()) {
                        DynamicComboProduct comboProduct = (DynamicComboProduct) value;
                        if (comboProduct.isPurchased()) {
                            this.gameFont.drawRotatedString(polygonSpriteBatch, "Purchased", this.comboProductBoneDictionaryKeyValue.get(comboProduct).getWorldX(), this.comboProductBoneDictionaryKeyValue.get(comboProduct).getWorldY(), comboProduct.priceScale, -this.comboProductBoneDictionaryKeyValue.get(comboProduct).getWorldRotationX());
                        } else if (comboProduct.actionType != DynamicIAPProduct.ActionType.SHOP) {
                            this.gameFont.drawRotatedString(polygonSpriteBatch, comboProduct.productCurrency.trim() + ":" + comboProduct.productPrice.trim(), this.comboProductBoneDictionaryKeyValue.get(comboProduct).getWorldX(), this.comboProductBoneDictionaryKeyValue.get(comboProduct).getWorldY(), comboProduct.priceScale, -this.comboProductBoneDictionaryKeyValue.get(comboProduct).getWorldRotationX());
                        }
                    }
                    if (this.timeBone != null) {
                        // Recomputed every frame so the countdown tracks the product's expireTme
                        // value.
                        this.timeString = getTimeString(this.product.expireTme);
                        if (!this.doNotPaintTimeString) {
                            // Centres the text on the bone shifted by the product's position: with
                            // bone x 100, posX 50, text width 80 and timeScale 0.5, x = 150 - 20 =
                            // 130.
                            this.gameFont.drawString(polygonSpriteBatch, this.timeString, (this.timeBone.getWorldX() + this.product.posX) - ((this.timeScale * ((float) this.gameFont.stringWidth(this.timeString))) / 2.0f), (this.timeBone.getWorldY() + this.product.posY) - ((this.timeScale * ((float) this.gameFont.stringHeight())) / 2.0f), this.timeScale);
                        }
                    }
                } else {
                    if (this.priceBone != null) {
                        this.gameFont.drawRotatedString(polygonSpriteBatch, this.priceString, this.priceBone.getWorldX(), this.priceBone.getWorldY(), this.priceScale, -this.priceBone.getWorldRotationX());
                    }
                    if (this.timeBone != null) {
                        this.timeString = getTimeString(this.product.expireTme);
                        if (!this.doNotPaintTimeString) {
                            // Centres using the bone's local scale times product.timeScale, but
                            // draws at the bone's world scale times product.timeScale, so the text
                            // follows bone scaling from the animation.
                            this.gameFont.drawString(polygonSpriteBatch, this.timeString, this.timeBone.getWorldX() - (((this.timeBone.getScaleX() * ((float) this.gameFont.stringWidth(this.timeString))) * this.product.timeScale) / 2.0f), this.timeBone.getWorldY() - (((this.timeBone.getScaleY() * ((float) this.gameFont.stringHeight())) * this.product.timeScale) / 2.0f), this.timeBone.getWorldScaleX() * this.product.timeScale);
                        }
                    }
                }
                // Painted last and in reverse list order, so the attached skeletons sit above the
                // popup and its text.
                for (int i = this.skeletonsToAttachArrayList.size() - 1; i >= 0; i--) {
                    this.skeletonsToAttachArrayList.elementAt(i).paint(polygonSpriteBatch);
                }
            } else if (this.product.productState != DynamicIAPProduct.State.MINIMIZED) {
                atOnce = true;
            }
        } catch (Exception e) {
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Draws the icon only while MINIMIZED; its position is read every frame from the product's
     * per-spot maps, keyed by the current view's dynamic config spot.
     */
    protected void paintIcons(PolygonSpriteBatch polygonSpriteBatch) {
        try {
            if (this.product.productState == DynamicIAPProduct.State.MINIMIZED) {
                this.icon.setPosition(((Float) this.product.iconPOSX.get(Integer.valueOf(GameManager.currentView.getDynamicConfigSpot()))).floatValue(), ((Float) this.product.iconPOSY.get(Integer.valueOf(GameManager.currentView.getDynamicConfigSpot()))).floatValue());
                this.icon.paint(polygonSpriteBatch);
                if (this.iconTimeBone != null) {
                    this.timeString = getTimeString(this.product.expireTme);
                    if (!this.doNotPaintTimeString) {
                        // The icon time bone's world position is treated as an offset from the
                        // icon's own position, then the text is centred the same way as the popup
                        // countdown, using product.iconTimeScale.
                        this.gameFont.drawString(polygonSpriteBatch, this.timeString, (this.iconTimeBone.getWorldX() + this.icon.getX()) - (((this.iconTimeBone.getScaleX() * ((float) this.gameFont.stringWidth(this.timeString))) * this.product.iconTimeScale) / 2.0f), (this.icon.getY() + this.iconTimeBone.getWorldY()) - (((this.iconTimeBone.getScaleY() * ((float) this.gameFont.stringHeight())) * this.product.iconTimeScale) / 2.0f), this.iconTimeBone.getWorldScaleX() * this.product.iconTimeScale);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("IAP paint exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Unlike setShowingState, this leaves scale as it is, so the grow animation continues from the
     * current size, and it always logs an impression with an empty extra-parameter dictionary.
     */
    public void setShowing() {
        setButtonSelector();
        atOnce = true;
        this.endScale = this.product.scale;
        this.product.productState = DynamicIAPProduct.State.SHOWING;
        com.taltavik.riextensions.utilities.DictionaryKeyValue dictionaryKeyValue = new com.taltavik.riextensions.utilities.DictionaryKeyValue();
        this.product.logAnalytics(DynamicIAPProduct.EVENTS.IMPRESSION, this.product.product_ID, dictionaryKeyValue);
    }

    /**
     * Returns true when the touch is consumed. Order of checks: the -999 close signal, a hit on
     * the showing popup, a hit on the minimized icon, and finally any touch while the popup is
     * open, which closes it.
     */
    public boolean onPointerPressed(int x, int y) {
        // An x of -999 closes the popup unconditionally and shows the next queued one, without any
        // hit test.
        if (x == -999) {
            minimizeToIcon(true);
            return true;
        }
        if (this.collisionSpine != null && this.collisionSpine.isCollisionWithPoint((float) x, (float) y) && this.product.productState == DynamicIAPProduct.State.SHOWING) {
            if (this.product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                // For combos the touched bounding-box name selects a SKU, and that SKU selects the
                // combo sub-product; SHOP sub-products ignore the touch, and bought ones only play
                // sound 152.
                String collidedBoundingBox = this.collisionSpine.getCollidedBoundingBox((float) x, (float) y);
                String skuAccordingToBoundingBox = this.product.getSKUAccordingToBoundingBox(collidedBoundingBox);
                DynamicComboProduct dynamicComboProduct = (DynamicComboProduct) this.product.dynamicComboProducts.get(skuAccordingToBoundingBox);
                if (dynamicComboProduct.actionType != DynamicIAPProduct.ActionType.SHOP) {
                    if (!dynamicComboProduct.isPurchased()) {
                        this.product.performAction(skuAccordingToBoundingBox);
                    } else {
                        SoundManager.play(152, false);
                    }
                }
            } else {
                // Non-combo popups are bought by touching anywhere on their skeleton's hit area.
                this.product.performAction(true);
            }
            return true;
        }
        // Reached only when the popup was not hit; the else branch runs when the minimized icon is
        // touched.
        if (this.icon == null || !this.icon.containsPoint((float) x, (float) y) || this.product.productState != DynamicIAPProduct.State.MINIMIZED) {
            // Outside touches close a showing popup only after it has a non-zero target scale, so
            // the popup behaves as modal while open.
            if (this.endScale != 0.0f && this.product.productState == DynamicIAPProduct.State.SHOWING) {
                minimizeToIcon(true);
                exit();
                return true;
            }
        } else {
            // Products flagged to buy without a popup start the purchase directly from the icon;
            // the rest open the popup.
            if (this.product.noPopUpPurchase) {
                this.product.performAction(true);
            } else {
                setShowing();
            }
            return true;
        }
        return false;
    }

    /**
     * Mirrors onPointerPressed so releases are consumed in the same cases; while a popup is open
     * with a non-zero target scale, every release returns true wherever it lands.
     */
    public boolean onPointerReleased(int x, int y) {
        if (this.collisionSpine != null && this.collisionSpine.isCollisionWithPoint((float) x, (float) y) && this.product.productState == DynamicIAPProduct.State.SHOWING) {
            return true;
        }
        if (this.icon != null && this.icon.containsPoint((float) x, (float) y) && this.product.productState == DynamicIAPProduct.State.MINIMIZED) {
            return true;
        }
        if (this.endScale == 0.0f || this.product.productState != DynamicIAPProduct.State.SHOWING) {
            return false;
        }
        return true;
    }

    /**
     * Popup animation runs only when showing and fully loaded; the icon and attached skeletons
     * update every frame in any state.
     */
    protected void update() {
        if (this.product.productState == DynamicIAPProduct.State.SHOWING && this.spineSkeleton != null && this.collisionSpine != null) {
            this.scale = Utility.lerp(this.scale, this.endScale, 0.1f);
            // Scale is applied to the root bone, so the whole popup, its bones and the text drawn
            // at those bones grow together.
            this.spineSkeleton.skeleton.getRootBone().setScale(this.scale);
            this.spineSkeleton.updateFrame();
            this.collisionSpine.update();
        }
        if (this.icon != null) {
            this.icon.update();
        }
        for (int i = 0; i < this.skeletonsToAttachArrayList.size(); i++) {
            this.skeletonsToAttachArrayList.elementAt(i).update();
        }
        try {
            // Lets only one POPUP be visible: each other POPUP client still SHOWING is appended to
            // the queue and minimized without revealing the next one; other display types are not
            // queued.
            if (this.product.productState == DynamicIAPProduct.State.SHOWING) {
                for (int j = 0; j < DynamicConfigClient.dynamicIAP.size(); j++) {
                    DynamicIAPClient client = DynamicConfigClient.dynamicIAP.get(j);
                    if (client.getProduct().displayType == DynamicIAPProduct.DisplayType.POPUP && client != this && client.getProduct().productState == DynamicIAPProduct.State.SHOWING) {
                        DynamicConfigClient.productToShowInQueue.add(client);
                        client.minimizeForced(false);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This closes the popup and logs a DISMISS event. When showNextQueued is true, the oldest
     * queued popup is shown next and removed from the head of the queue.
     */
    protected void minimizeToIcon(boolean showNextQueued) {
        // Zeroing both scales collapses the popup at once, and the zero endScale stops outside
        // touches from being treated as closing it again.
        this.scale = 0.0f;
        this.endScale = 0.0f;
        this.product.productState = DynamicIAPProduct.State.MINIMIZED;
        this.product.logAnalytics(DynamicIAPProduct.EVENTS.DISMISS, this.product.product_ID);
        if (showNextQueued && DynamicConfigClient.productToShowInQueue.size() > 0) {
            // The queued popup is reshown without logging a second impression, and the queue head
            // is removed only after it has been shown.
            DynamicConfigClient.productToShowInQueue.get(0).setShowingState(false);
            DynamicConfigClient.productToShowInQueue.remove(0);
        }
    }

    /**
     * Same close as minimizeToIcon but logs no DISMISS event and notifies the promo animation
     * manager of a view change; update() calls it with false to push competing popups aside.
     */
    protected void minimizeForced(boolean showNextQueued) {
        this.scale = 0.0f;
        this.endScale = 0.0f;
        this.product.productState = DynamicIAPProduct.State.MINIMIZED;
        PromoAnimationManager_Client.onViewchanged();
        if (showNextQueued && DynamicConfigClient.productToShowInQueue.size() > 0) {
            DynamicConfigClient.productToShowInQueue.get(0).setShowingState(false);
            DynamicConfigClient.productToShowInQueue.remove(0);
        }
    }

    /**
     * With max_launchCount under 5 it shows remaining chances instead of time: 3 gives "Chances
     * left : 2". Otherwise the value is read as milliseconds and reduced to the two largest units.
     */
    protected String getTimeString(long time) {
        if (this.product.max_launchCount < 5) {
            return "Chances left : " + (this.product.max_launchCount - 1);
        }
        // Example: 93,784,000 gives 93,784 s, hours 26, remainder 184, minutes 3, seconds 4, days
        // 1, and returns "1D:2H"; 3,725,000 gives "1h:2m"; 125,000 gives "2m:5s".
        int totalSeconds = (int) (time / 1000);
        int hours = totalSeconds / 3600;
        int remainder = totalSeconds - (hours * 3600);
        int minutes = remainder / 60;
        int seconds = remainder - (minutes * 60);
        int days = hours / 24;
        if (days == 0) {
            if (hours == 0) {
                if (minutes == 0) {
                    // Only when days, hours and minutes all come out zero does a non-positive
                    // second count produce "Last Chance".
                    if (seconds <= 0) {
                        return "Last Chance";
                    }
                    return seconds + "s";
                }
                return minutes + "m:" + seconds + "s";
            }
            return hours + "h:" + minutes + "m";
        }
        // days * -24 + hours leaves the hours past whole days: 26 hours with 1 day gives 2.
        return days + "D:" + ((days * -24) + hours) + "H";
    }

    /**
     * Sets the disposal flag true for the duration of loading and false at the end. The popup
     * skeleton loads from JSON when that file exists, otherwise from the binary skel file; both
     * are scaled by import_scale.
     */
    protected void loadIAPAssets() {
        ListsToDisposeLists.shouldStartForceDisposal = true;
        Point point = new Point();
        Point iconPoint = new Point();
        point.x = this.product.posX;
        point.y = this.product.posY;
        this.endScale = this.product.scale;
        this.timeScale = this.product.timeScale;
        this.priceScale = this.product.priceScale;
        // Without an existing atlas file no popup skeleton, bones, hit areas, price string or font
        // are set up; loading then continues with the icon and attached skeletons.
        if (this.product.atlasFile != null && this.product.atlasFile.exists()) {
            TextureAtlas textureAtlas = new TextureAtlas(new FileHandle(this.product.atlasFile));
            if (this.product.jsonFile == null || !this.product.jsonFile.exists()) {
                if (this.product.skelFile != null && this.product.skelFile.exists()) {
                    try {
                        SkeletonBinary skeletonBinary = new SkeletonBinary(textureAtlas);
                        skeletonBinary.setScale(this.product.import_scale);
                        SkeletonData skeletonData = skeletonBinary.readSkeletonData(new FileHandle(this.product.skelFile));
                        this.spineSkeleton = new SpineSkeleton(this, textureAtlas, skeletonData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    SkeletonJson skeletonJson = new SkeletonJson(textureAtlas);
                    skeletonJson.setScale(this.product.import_scale);
                    SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(this.product.jsonFile));
                    this.spineSkeleton = new SpineSkeleton(this, textureAtlas, skeletonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (this.spineSkeleton != null) {
                this.spineSkeleton.setListener(this);
                this.spineSkeleton.skeleton.setPosition(point.x, point.y);
                this.spineSkeleton.setAnimation(this.product.animation, true);
                // findBone returns null for unknown names, so a missing price or time bone just
                // suppresses that text in paint().
                this.priceBone = this.spineSkeleton.skeleton.findBone(this.product.priceBone);
                if (this.product.displayType == DynamicIAPProduct.DisplayType.COMBO) {
                    this.comboProductBoneDictionaryKeyValue = new DictionaryKeyValue<>();
                    for (Object value : this.product.dynamicComboProducts.getAllValues()) {
                        DynamicComboProduct comboProduct = (DynamicComboProduct) value;
                        this.comboProductBoneDictionaryKeyValue.put(comboProduct, this.spineSkeleton.skeleton.findBone(comboProduct.priceBoneName));
                    }
                }
                this.timeBone = this.spineSkeleton.skeleton.findBone(this.product.timeBone);
                this.collisionSpine = new CollisionSpine(this.spineSkeleton.skeleton);
                // Combos keep per-item prices in their own sub-products, so only other display
                // types build a single price string.
                if (this.product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                    // Skip any leading currency symbols so the price starts at its first digit
                    int i = 0;
                    while (true) {
                        if (i < this.product.productPrice.length()) {
                            if (Character.isDigit(this.product.productPrice.charAt(i))) {
                                break;
                            }
                            i++;
                        } else {
                            // If the price has no digit at all, the index is reset so the whole
                            // string is kept: "$4.99" becomes "4.99", while a price with no digits
                            // stays unchanged.
                            i = 0;
                            break;
                        }
                    }
                    this.product.productPrice = this.product.productPrice.substring(i, this.product.productPrice.length());
                    // A currency of exactly one space is replaced with "USD", so a price of "4.99"
                    // renders as "USD:4.99".
                    if (this.product.productCurrency.equalsIgnoreCase(" ")) {
                        this.product.productCurrency = "USD";
                    }
                    this.priceString = this.product.productCurrency.trim() + ":" + this.product.productPrice.trim();
                }
                this.timeString = getTimeString(this.product.expireTme);
            }
            try {
                // The previous disposal flag is restored after the cached font is read, so reading
                // the font does not change the flag for the remaining loading steps.
                boolean previousForceDisposal = ListsToDisposeLists.shouldStartForceDisposal;
                ListsToDisposeLists.shouldStartForceDisposal = false;
                this.gameFont = GuiViewAssetCacher.gameFont;
                ListsToDisposeLists.shouldStartForceDisposal = previousForceDisposal;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Any exception while building the icon is printed and leaves icon unset; the pointer
        // handlers check icon for null.
        try {
            if (this.product.icon_atlasFile.exists()) {
                TextureAtlas iconAtlas = new TextureAtlas(new FileHandle(this.product.icon_atlasFile));
                SpineSkeleton iconSkeleton = null;
                if (this.product.icon_jsonFile == null || !this.product.icon_jsonFile.exists()) {
                    try {
                        SkeletonBinary iconBinary = new SkeletonBinary(iconAtlas);
                        // The icon scale is applied at import time, so the animated icon object
                        // itself is not scaled afterwards.
                        iconBinary.setScale(this.product.icon_import_scale * this.product.iconScale);
                        SkeletonData iconData = iconBinary.readSkeletonData(new FileHandle(this.product.icon_skelFile));
                        iconSkeleton = new SpineSkeleton(this, iconAtlas, iconData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    SkeletonJson iconJson = new SkeletonJson(iconAtlas);
                    iconJson.setScale(this.product.icon_import_scale * this.product.iconScale);
                    SkeletonData iconData = iconJson.readSkeletonData(new FileHandle(this.product.icon_jsonFile));
                    iconSkeleton = new SpineSkeleton(this, iconAtlas, iconData);
                }
                // The object id comes from a hash of the product ID, and the icon skeleton is
                // given the animation names "enter", "idle", "click" and "exit".
                this.icon = GUIObjectAnimated.getSimpleAnimatedGUIObjectForPaletteSkeleton(PlatformService.getHashCode(this.product.product_ID), iconSkeleton, 0.0f, 0.0f, new String[]{"enter", "idle", "click", "exit"}, this);
                if (this.product.iconTimeBone != null) {
                    try {
                        this.iconTimeBone = iconSkeleton.skeleton.findBone(this.product.iconTimeBone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Without an icon atlas, a plain texture from iconFile is used; it is placed at
                // (0, 0) here because paintIcons repositions it every frame.
                Bitmap bitmap = new Bitmap();
                bitmap.image = new Texture(new FileHandle(this.product.iconFile));
                bitmap.sprite = new Sprite(bitmap.image, 0, 0, bitmap.image.getWidth(), bitmap.image.getHeight());
                bitmap.sprite.flip(false, true);
                this.icon = GUIObject.getSimpleBitmapGUIObject(1, (int) iconPoint.x, (int) iconPoint.y, bitmap);
                this.icon.setScale(this.product.iconScale);
                this.icon.setPosition(iconPoint.x, iconPoint.y);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.product.skeletonsToAttachDKV.size() != 0) {
            // Each attached skeleton is built in its own try, so a failure leaves out only that
            // entry; the popup skeleton serves as both the bone source and the position parent.
            for (Object key : this.product.skeletonsToAttachDKV.getAllKeys()) {
                try {
                    this.skeletonsToAttachArrayList.addElement(new SkeletonsToAttach(this.spineSkeleton, (SkeletonToAttachInfo) this.product.skeletonsToAttachDKV.get(key), this.spineSkeleton));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Advances the skeleton once right after loading, because update() only advances it while
        // the product is SHOWING.
        if (this.spineSkeleton != null) {
            this.spineSkeleton.updateFrame();
        }
        ListsToDisposeLists.shouldStartForceDisposal = false;
    }

    public DynamicIAPProduct getProduct() {
        return this.product;
    }

    /**
     * Returns the same product as getProduct(); the flag is ignored.
     */
    public DynamicIAPProduct getProduct(boolean z) {
        return this.product;
    }

    public void setButtonSelector() {
    }

    /**
     * Grants the outputs mapped to the given product ID, shows a thank-you dialog for non-combo
     * products, then calls Game.removeAds() after every fulfilment regardless of the outputs. Any
     * exception is printed and ends the method.
     */
    public void fulfillAction(String productId) {
        try {
            DynamicConfigClient.fulfillDynamicPurchase(this.product.getOutPutIds(productId), this.product.product_ID);
            if (this.product.displayType != DynamicIAPProduct.DisplayType.COMBO) {
                String title = "Thank You";
                // Falls back to a default message when the product has no non-empty fulfill
                // message.
                String message = (this.product == null || this.product.fulfillMessage == null || this.product.fulfillMessage.isEmpty()) ? "Your have received the rewards." : this.product.fulfillMessage;
                PlatformService.showOptionsDialog(10022, title, message, new String[]{"OK"});
            }
            Game.removeAds();
            // Marks every other client's product as PURCHASED when its only output is removeAds
            // and ads are now disabled, so those offers are not sold again.
            for (int i = 0; i < DynamicConfigClient.dynamicIAP.size(); i++) {
                DynamicIAPProduct otherProduct = DynamicConfigClient.dynamicIAP.get(i).product;
                if (otherProduct != null) {
                    try {
                        if (otherProduct.outputIDS.size() == 1 && otherProduct.outputIDS.containsKey("removeAds") && Game.disableAds) {
                            otherProduct.productState = DynamicIAPProduct.State.PURCHASED;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (this.product.displayType == DynamicIAPProduct.DisplayType.SCROLLING) {
                PlatformService.closeInsufficient();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The scale is reset to 0 so the grow animation replays from nothing. An impression is logged
     * only when logImpression is true.
     */
    public void setShowingState(boolean logImpression) {
        atOnce = true;
        this.scale = 0.0f;
        this.endScale = this.product.scale;
        this.product.productState = DynamicIAPProduct.State.SHOWING;
        // Records that this popup has been shown through this path at least once.
        if (!this.alreadyHidden) {
            this.alreadyHidden = true;
        }
        if (logImpression) {
            this.product.logAnalytics(
DynamicIAPProduct.EVENTS.IMPRESSION, this.product.product_ID);
        }
    }

    /**
     * Every key in the product's check map must have a stored value equal to its expected value;
     * an empty map passes. An unset key is read with the default shown, so it passes only when the
     * expected value equals that default.
     */
    public boolean shouldAddToPaintList() {
        for (Object key : this.product.storageValuesToCheckToSetState.getAllKeys()) {
            String expected = this.product.storageValuesToCheckToSetState.get((String) key);
            if (!Storage.readData((String) key, "").equals(expected)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Saves a "Dynamic_" plus product ID flag, re-grants the rewards, lets the product check
     * whether the purchase must be consumed, and finally marks this product PURCHASED.
     */
    public void restorePurchase(IAPPurchase iapPurchase) {
        com.taltavik.riextensions.utilities.Utility.saveData("Dynamic_" + iapPurchase.productId, "true");
        fulfillAction(iapPurchase.productId);
        this.product.checkForConsume(iapPurchase);
        this.product.productState = DynamicIAPProduct.State.PURCHASED;
    }

    /**
     * Returning false leaves the GUI event unhandled by this client.
     */
    public boolean onGUIObjectClicked(GUIObject guiObject) {
        return false;
    }

    public boolean onGUIObjectExited(GUIObject guiObject) {
        return false;
    }

    /**
     * Extra Spine skeleton pinned to a named bone of the popup skeleton; it follows that bone's
     * position and world scale every frame.
     */
    protected static class SkeletonsToAttach implements AnimationEventListener {
        SpineSkeleton animation;
        Bone placementBone;
        SpineSkeleton parentAnimation;
        protected float scale;

        /**
         * Loads from the binary skel file when no JSON file exists. If loading fails, animation
         * stays null and setAnimation throws, which the caller catches so the entry is not added;
         * a null parent skeleton fails the same way at the bone lookup.
         */
        public SkeletonsToAttach(SpineSkeleton spineSkeleton, SkeletonToAttachInfo skeletonToAttachInfo, SpineSkeleton parentAnimation) {
            this.parentAnimation = parentAnimation;
            if (skeletonToAttachInfo.jsonFile == null || !skeletonToAttachInfo.jsonFile.exists()) {
                try {
                    TextureAtlas textureAtlas = new TextureAtlas(new FileHandle(skeletonToAttachInfo.atlasFile));
                    SkeletonBinary skeletonBinary = new SkeletonBinary(textureAtlas);
                    skeletonBinary.setScale(skeletonToAttachInfo.import_scale);
                    SkeletonData skeletonData = skeletonBinary.readSkeletonData(new FileHandle(skeletonToAttachInfo.skelFile));
                    this.animation = new SpineSkeleton(this, textureAtlas, skeletonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                TextureAtlas jsonAtlas = new TextureAtlas(new FileHandle(skeletonToAttachInfo.atlasFile));
                SkeletonJson skeletonJson = new SkeletonJson(jsonAtlas);
                skeletonJson.setScale(skeletonToAttachInfo.import_scale);
                SkeletonData skeletonData = skeletonJson.readSkeletonData(new FileHandle(skeletonToAttachInfo.jsonFile));
                this.animation = new SpineSkeleton(this, jsonAtlas, skeletonData);
            }
            this.animation.setAnimation(skeletonToAttachInfo.animToSet, true);
            this.scale = skeletonToAttachInfo.scale;
            this.placementBone = spineSkeleton.skeleton.findBone(skeletonToAttachInfo.placementBone);
        }

        public void animationEventOfSkeleton(int i, float f, String str) {
        }

        public void animationInterruptedOfSkeleton(int i, int j) {
        }

        public void animationStateCompleteOfSkeleton(int i) {
        }

        public void update() {
            // Position is the bone's world position plus the parent skeleton's position: a bone at
            // (40, 10) on a parent at (200, 300) places this skeleton at (240, 310).
            this.animation.skeleton.setPosition(this.placementBone.getWorldX() + this.parentAnimation.skeleton.getX(), this.placementBone.getWorldY() + this.parentAnimation.skeleton.getY());
            // Scale multiplies the bone's world scale by the configured scale, so a bone scaled 2
            // with a configured 0.5 gives 1.0, and the attachment grows with the popup's root
            // scale.
            this.animation.skeleton.getRootBone().setScale(this.placementBone.getWorldScaleX() * this.scale, this.placementBone.getWorldScaleY() * this.scale);
            this.animation.updateFrame();
        }

        public void paint(PolygonSpriteBatch polygonSpriteBatch) {
            SpineSkeleton.paint(polygonSpriteBatch, this.animation.skeleton);
        }
    }
}
