/*
 * Resets the static state held across the game's classes so the program can start over from a
 * known state. init first tears down what is live, the current gameplay view and the bitmap cache,
 * each inside its own try so that a failure is printed and the reset goes on. It then clears the
 * bullet manager's lists before dropping the reference to it, nulls a few static fields, and calls
 * each class's static initializer, including both initOnGameLaunch and initOnLevelEnd.
 * initOnLevelEnd makes every call that initPools makes and then resets more classes, while
 * initOnGameLaunch covers the menu, shop and credits classes.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.camera.CameraController;
import com.taltavik.gamemanager.controller.ControllerManager;
import com.taltavik.gamemanager.customGuiOBjects.GuiViewAssetCacher;
import com.taltavik.gamemanager.particleEngine.ParticleEffect;
import com.taltavik.gamemanager.particleEngine.ParticleEffectManager;
import com.taltavik.newgameproject.AdditiveObjectManager;
import com.taltavik.newgameproject.AdditiveVFX;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.BurstingConfettiGenerator;
import com.taltavik.newgameproject.ComboManager;
import com.taltavik.newgameproject.CustomVFX;
import com.taltavik.newgameproject.DirectionPointer;
import com.taltavik.newgameproject.Disposal;
import com.taltavik.newgameproject.FireBurn;
import com.taltavik.newgameproject.FireVFX;
import com.taltavik.newgameproject.FormationAttack;
import com.taltavik.newgameproject.GuiDailyRewardManager;
import com.taltavik.newgameproject.GunSlotAndEquip;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.newgameproject.ObjectSpawner;
import com.taltavik.newgameproject.Parachute;
import com.taltavik.newgameproject.ScoreManager;
import com.taltavik.newgameproject.SimpleObject;
import com.taltavik.newgameproject.SoundManager;
import com.taltavik.newgameproject.SpriteVFX;
import com.taltavik.newgameproject.Wave;
import com.taltavik.newgameproject.WaveManager;
import com.taltavik.newgameproject.bullets.Bullet;
import com.taltavik.newgameproject.bullets.CustomBulletManager;
import com.taltavik.newgameproject.bullets.enemybullets.CustomBullet;
import com.taltavik.newgameproject.bullets.playerbullets.PlayerCustomBullet;
import com.taltavik.newgameproject.cafe.ComboText;
import com.taltavik.newgameproject.cafe.QuickShop;
import com.taltavik.newgameproject.hud.HUDManager;
import com.taltavik.newgameproject.hud.HUDPlayerInfo;
import com.taltavik.newgameproject.laserNode.LaserBeam;
import com.taltavik.newgameproject.laserNode.LaserNode;
import com.taltavik.newgameproject.menu.CurrencyConvertorObject;
import com.taltavik.newgameproject.menu.GUIData;
import com.taltavik.newgameproject.menu.GUIGameView;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectArea;
import com.taltavik.newgameproject.menu.LevelSelect.LevelSelectScreen;
import com.taltavik.newgameproject.menu.RankUpObject;
import com.taltavik.newgameproject.menu.StackOfViewsEntered;
import com.taltavik.newgameproject.menu.buttons.GUIButtonToggle;
import com.taltavik.newgameproject.menu.buttons.IAPGUIButtonScrollable;
import com.taltavik.newgameproject.menu.buttons.ScrollingButtonManager;
import com.taltavik.newgameproject.menu.buttons.ShopCategoriesButton;
import com.taltavik.newgameproject.menu.customDecorations.LevelSelectAreaImage;
import com.taltavik.newgameproject.menu.multiStateButtons.EquipButton;
import com.taltavik.newgameproject.menu.viewCharacterSelect.ViewGunAndGadgetSelect;
import com.taltavik.newgameproject.menu.viewMenuAndScreens.ViewMenu;
import com.taltavik.newgameproject.player.AirStrikePlane;
import com.taltavik.newgameproject.player.CommonLootCrateBuilder;
import com.taltavik.newgameproject.player.ExplosiveObject;
import com.taltavik.newgameproject.player.PlayerInventory;
import com.taltavik.newgameproject.player.PlayerRankInfo;
import com.taltavik.newgameproject.player.PlayerState;
import com.taltavik.newgameproject.player.PlayerStateDie;
import com.taltavik.newgameproject.player.PlayerStateEmpty;
import com.taltavik.newgameproject.player.PlayerStateHurt;
import com.taltavik.newgameproject.player.PlayerWallet;
import com.taltavik.newgameproject.player.RareLootCrateBuilder;
import com.taltavik.newgameproject.player.StaminaRecharger;
import com.taltavik.newgameproject.player.guns.Gun;
import com.taltavik.newgameproject.screens.DebugConfigView;
import com.taltavik.newgameproject.screens.ScreenAdjustControll;
import com.taltavik.newgameproject.screens.ScreenBossFight;
import com.taltavik.newgameproject.screens.ScreenLevelClear;
import com.taltavik.newgameproject.screens.ScreenPause;
import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.newgameproject.shop.ItemBuilder;
import com.taltavik.newgameproject.shop.PaymentManager;
import com.taltavik.newgameproject.shop.StoreConstants;
import com.taltavik.newgameproject.shop.ViewShop;
import com.taltavik.newgameproject.views.CreditCategory;
import com.taltavik.newgameproject.views.CreditContent;
import com.taltavik.newgameproject.views.PlayerDataManager;
import com.taltavik.newgameproject.views.ViewCredits;
import com.taltavik.newgameproject.views.ViewGameplay;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.Music;
import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Sound;
import com.taltavik.platform.Storage;

/**
 * Has no fields of its own; all four methods are static and work only by calling into or assigning
 * statics of other classes.
 */
public class StaticInitializer {

    /**
     * Full reset; teardown must come first, while the live gameplay view and bullet manager can
     * still be reached, because the steps after it replace or null the statics that lead to them.
     */
    public static void init() {
        // Only a live gameplay view is deallocated; when getInstance returns null this step is
        // skipped.
        if (ViewGameplay.getInstance() != null) {
            try {
                // An exception thrown during teardown is printed and swallowed so the statics
                // below are still reset.
                ViewGameplay.getInstance().deallocate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Same pattern as above: a failure while freeing cached bitmaps must not stop the rest
            // of the reset.
            BitmapCacher._deallocateStatic();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The lists are cleared through the live instance before the static reference is set to
        // null just below; in the reverse order this clear would never run.
        if (CustomBulletManager.instance != null) {
            CustomBulletManager.instance.clearLists();
        }

        // After these assignments the preloaded bundle table, the bullet manager and the sprite
        // pool are dropped, and any pending screen change queued in ViewGameplay is cancelled.
        AssetsBundleManager.dict_preloadedBundles = null;
        CustomBulletManager.instance = null;
        SpriteVFX.pool = null;
        ViewGameplay.newScreenToSet = null;
        ViewGameplay.newScreenRequested = false;
        // From here each class restores its own statics, with the platform-level classes reset
        // before the game managers.
        Debug.initStatics();
        GameGDX.initStatics();
        ViewMenu.firstTime = false;
        PlatformService.initStatics();
        Storage.initStatics();
        GuiDailyRewardManager._init();
        Bitmap.initStatics();
        Music.initStatics();
        Sound.initStatics();
        PlayerDataManager._initStatics();
        GameManager.initStatics();
        GameObjectManager.initStatics();
        // Both groups run in a full reset, so menu and shop statics and gameplay statics are all
        // restored; because initOnLevelEnd repeats every call in initPools, everything initPools
        // resets is reset here too.
        initOnGameLaunch();
        initOnLevelEnd();
        PolygonMap._initStatic();
        CameraController.deallocate();
        GUIData._initStatic();
        GuiViewAssetCacher.initStatic();
        ParticleEffectManager.initStatic();
        ParticleEffect.initStatic();
        ControllerManager._initStatic();
        ComboText.initStatics();
        BurstingConfettiGenerator.initStatic();
    }

    /**
     * Resets the bullet, effect, HUD, laser, spawner, air strike, explosive and gun classes only;
     * it matches the first block of initOnLevelEnd, without the player-state, screen, wave and
     * inventory calls that follow there.
     */
    public static void initPools() {
        AdditiveObjectManager._initStatic();
        AdditiveVFX._initStatic();
        FireVFX._initStatic();
        BitmapCacher._initStatic();
        CustomBullet._initStatic();
        Bullet._initStatic();
        PlayerCustomBullet._initStatic();
        ComboManager._initStatic();
        CustomVFX._initStatic();
        DirectionPointer._initStatic();
        Disposal._initStatic();
        FireBurn._initStatic();
        FireVFX._initStatic();
        FormationAttack._initStatic();
        HUDManager._initStatic();
        HUDPlayerInfo._initStatic();
        LaserBeam._initStatic();
        LaserNode._initStatic();
        ObjectSpawner._initStatic();
        Parachute._initStatic();
        AirStrikePlane._initStatic();
        ExplosiveObject._initStatic();
        Gun._initStatic();
    }

    /**
     * Also called by init during a full reset; it first makes every call that initPools makes,
     * then restores player states, score, the gameplay screens, sound, waves and the player
     * inventory.
     */
    public static void initOnLevelEnd() {
        AdditiveObjectManager._initStatic();
        AdditiveVFX._initStatic();
        FireVFX._initStatic();
        BitmapCacher._initStatic();
        CustomBullet._initStatic();
        Bullet._initStatic();
        PlayerCustomBullet._initStatic();
        ComboManager._initStatic();
        CustomVFX._initStatic();
        DirectionPointer._initStatic();
        Disposal._initStatic();
        FireBurn._initStatic();
        FireVFX._initStatic();
        FormationAttack._initStatic();
        HUDManager._initStatic();
        HUDPlayerInfo._initStatic();
        LaserBeam._initStatic();
        LaserNode._initStatic();
        ObjectSpawner._initStatic();
        Parachute._initStatic();
        AirStrikePlane._initStatic();
        ExplosiveObject._initStatic();
        Gun._initStatic();

        // Beyond the initPools set: the player state classes and the score.
        PlayerState._initStatic();
        PlayerStateDie._initStatic();
        PlayerStateEmpty._initStatic();
        PlayerStateHurt._initStatic();
        ScoreManager._initStatic();

        DebugConfigView._initStatic();
        ScreenAdjustControll._initStatic();
        ScreenBossFight._initStatic();
        ScreenLevelClear._initStatic();
        ScreenPause._initStatic();
        SimpleObject._initStatic();
        SoundManager._initStatic();
        Wave._initStatic();
        WaveManager._initStatic();

        // Inventory statics are reset here, in the level-end group, while wallet, rank and stamina
        // are reset only in initOnGameLaunch.
        PlayerInventory._initStatic();
    }

    /**
     * Restores statics of the menu and level-select views, player rank, wallet and stamina, the
     * loot crate builders, the shop and payment classes, and the credits views; no class reset
     * here is also reset by initOnLevelEnd.
     */
    public static void initOnGameLaunch() {
        GunSlotAndEquip._initStatic();
        LevelInfo._initStatic();
        GUIButtonToggle._initStatic();
        IAPGUIButtonScrollable._initStatic();
        ScrollingButtonManager._initStatic();
        ShopCategoriesButton._initStatic();
        CurrencyConvertorObject._initStatic();
        LevelSelectAreaImage._initStatic();
        GUIGameView._initStatic();
        LevelSelectArea._initStatic();
        LevelSelectScreen._initStatic();
        EquipButton._initStatic();
        RankUpObject._initStatic();
        StackOfViewsEntered._initStatic();
        ViewGunAndGadgetSelect._initStatic();
        ViewMenu._initStatic();
        PlayerRankInfo._initStatic();
        PlayerWallet._initStatic();
        StaminaRecharger._initStatic();

        CommonLootCrateBuilder._initStatic();
        RareLootCrateBuilder._initStatic();
        InformationCenter._initStatic();
        ItemBuilder._initStatic();
        QuickShop.initStatics();
        PaymentManager._initStatic();
        StoreConstants._initStatic();
        ViewShop._initStatic();

        CreditCategory._initStatic();
        CreditContent._initStatic();
        ViewCredits._initStatic();

    }
}
