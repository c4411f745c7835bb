/*
 * Wraps a libGDX Texture and a vertically flipped Sprite and draws them through a
 * PolygonSpriteBatch. A path-built Bitmap takes its sprite from a region in a loaded TextureAtlas
 * package, from the runtime packer, or from a texture file. Static helpers for clipped images,
 * lines, polygons, circles, points and text all end in the main drawBitmap overload,
 * SkeletonRendererRI or the GameFont. GL work requested off the UI thread is posted with
 * Gdx.app.postRunnable, and the caller sleeps on a volatile flag until the runnable sets it.
 * initStatics must run before any path-built Bitmap, and loadRuntimePackage loads pixmaps on four
 * pool threads, packs them on one consumer thread, then uploads the atlas on the UI thread.
 */
package com.taltavik.platform;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.ScreenUtils;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.debug.Debug;
import com.taltavik.debug.DebugDrawable;
import com.taltavik.debug.DebugScreenDisplay;
import com.taltavik.debug.GameError;
import com.taltavik.gamemanager.BitmapBuffer;
import com.taltavik.gamemanager.ColorRGBA;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.gamemanager.Point;
import com.taltavik.gamemanager.PolygonFace;
import com.taltavik.gamemanager.Rect;
import com.taltavik.gamemanager.RuntimePacker;
import com.taltavik.gamemanager.Utility;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.newgameproject.BitmapCacher;
import com.taltavik.newgameproject.Game;
import com.taltavik.riextensions.utilities.EBitmap;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Bitmap {
    /**
     * Filter codes read by getFilter; any value other than FILTER_NEAREST selects the linear
     * variant.
     */
    public static final int FILTER_NEAREST = 1;
    public static final int FILTER_LINEAR = 2;
    /**
     * Wrap codes read by setWrap; any value other than WRAP_REPEAT clamps to the edge.
     */
    public static final int WRAP_REPEAT = 1;
    public static final int WRAP_CLAMP = 2;

    /**
     * Set by initStatics; every drawString overload and both string-measure methods go through it.
     */
    public static GameFont font;

    /**
     * Handshake flag shared by readTextureAtlas, readTextureAtlasWithOnePixel and loadPackage: the
     * caller clears it, the UI-thread runnable sets it, and volatile lets the sleeping caller see
     * that write.
     */
    static volatile boolean isLoadedStatic = false;

    /**
     * Taken from the static currentID counter, which each constructor advances.
     */
    public int id;
    public Texture image;

    public Sprite sprite;
    /**
     * Holds the resolved path after mapping, prefix stripping and the .png suffix; debug labels
     * and the paths dictionary use it.
     */
    public String path;
    /**
     * Maps requested asset paths to their real locations; readMappingFile fills it from
     * mapDataMapping.csv and the path constructor consults it first.
     */
    public static DictionaryKeyValue<String, String> directoryMapping;
    /**
     * Held by loadTextuerAtlas while it runs, so other callers wait in its sleep loop until it is
     * cleared.
     */
    private static boolean isReadingTextureAtlas = false;

    /**
     * When true, drawing overlays an outline and a draw-order label; the flag is dropped while the
     * overlay itself draws so those calls add no overlay of their own.
     */
    public static boolean isDebugMode;

    /**
     * Static result slot that the UI-thread runnables in the two atlas readers write and the
     * waiting caller then reads and returns.
     */
    static TextureAtlas textureAtlas;
    static int currentID;
    private static Bitmap selectionCorner;
    /**
     * Per-instance handshake flag, reused by the path constructor, setFiltering, setWrap and
     * getSpriteFromPixmapAtlas for their UI-thread waits.
     */
    volatile boolean isLoaded = false;
    boolean isDisposed = false;
    /**
     * Set when the sprite is a region of a package atlas or of the runtime packer; dispose then
     * leaves the shared texture alone.
     */
    boolean isFromPackage;
    /**
     * Copy of currentPackingMode, taken as the last step of the path constructor.
     */
    public Packing packedType;
    public float downscaleLoss;
    public boolean downscaled;
    /**
     * Created by loadRuntimePackage and null before it; packageContainsBitmap,
     * getRegionFromPackage and the path constructor look regions up in it.
     */
    public static RuntimePacker runtimePacker;


    /**
     * Leaves image, sprite and path unset; getImageRegion fills them in after construction.
     */
    public Bitmap() {
        id = currentID++;
        ListsToDisposeLists.addToList(this);
    }

    /**
     * Handshake flag for geRegionUsingPixmap's UI-thread lookup.
     */
    private static volatile boolean isAtlasLoaded = false;

    /**
     * Keys of pixMapAtlases; initializeAtlases creates atlases only for HUD and DEFAULT, so NONE
     * has no entry.
     */
    public static enum Packing {
        NONE,
        HUD,
        DEFAULT;

    }

    private static Packing currentPackingMode = Packing.NONE;
    private static Packing prevPackingMode = Packing.NONE;

    /**
     * Resets both the current and the saved packing mode to NONE.
     */
    public static void backToMenuResetPackingMode() {
        currentPackingMode = prevPackingMode = Packing.NONE;
    }

    public static Packing getCurrentPackingMode() {
        return currentPackingMode;
    }

    public static void setCurrentPackingMode(Packing packing) {
        currentPackingMode = Packing.NONE;
    }


    public static void revertToPreviousPackingMode() {
        currentPackingMode = Packing.NONE;
    }

    /**
     * Four loader threads, matching N_THREADS in loadRuntimePackage; the pool is created once at
     * class load and reused by every call.
     */
    private static ExecutorService pixmapLoaderService = Executors.newFixedThreadPool(4);
    /**
     * A single consumer thread, so packing into runtimePacker happens one image at a time and in
     * file-list order.
     */
    private static ExecutorService pixmapCosumerService =  Executors.newSingleThreadExecutor();

    /**
     * Each atlas is disposed inside its own try, so a GdxRuntimeException from the DEFAULT atlas
     * does not skip the HUD one. Afterwards the map is emptied and the runtime packer is disposed
     * and set to null, so packageContainsBitmap stops matching packed paths.
     */
    public static void disposePackedAtlas() {
        try {
            disposeAtlases(pixMapAtlases.get(Packing.DEFAULT));
        } catch (GdxRuntimeException e) {
            Debug.print("already Disposed");
        }
        try {
            disposeAtlases(pixMapAtlases.get(Packing.HUD));
        } catch (GdxRuntimeException e) {
            Debug.print("already Disposed");
        }


        if(pixMapAtlases != null)
            pixMapAtlases.clear();

        if(runtimePacker != null)
            runtimePacker.dispose();
        runtimePacker = null;
    }
    /**
     * Requires initStatics to have created pixMapAtlases; initializeAtlasesOnUIThread uses it to
     * refuse a second initialization.
     */
    public static  boolean isPixMapEmpty(){
        return pixMapAtlases.size()==0;
    }
    /**
     * Drops the atlas entries without disposing them, unlike disposePackedAtlas.
     */
    public static void clearPackedAtlas() {
        pixMapAtlases.clear();
    }

    /**
     * Filled by initializeAtlases with one PixmapAtlas for DEFAULT and one for HUD.
     */
    private static DictionaryKeyValue<Packing, PixmapAtlas> pixMapAtlases;
    /**
     * Keys are normalized atlas paths ending in .atlas with no leading slash; lookups strip each
     * key's folder part from the image path before searching that atlas.
     */
    public static DictionaryKeyValue<String, TextureAtlas> packages;

    /**
     * Read by getFilter on every setFiltering call; true switches both filters to mipmap variants.
     */
    public static boolean useMipMaps;
    /**
     * One sprite reused by every clipped draw, so its origin, rotation and scale carry over from
     * the previous draw unless drawBitmap changes them.
     */
    static Sprite clipSprite;
    /**
     * Reused for every tint instead of allocating a new Color per draw.
     */
    static Color tintingColor;
    static GameGDX gameXNA;
    /**
     * Stretched by scale into filled rectangles, lines and screen clears.
     */
    public static Bitmap pixelBitmap;
    /**
     * Counter prefixed to each debug label; it only grows here.
     */
    public static int drawOrder;
    /**
     * Filled from PlatformService in initStatics; initializeAtlases uses it to choose the DEFAULT
     * atlas size.
     */
    private static int DEVICE_MAX_TEXTURE_SIZE = 0;

    /**
     * Must run before the first path-built Bitmap, because the constructor and the draw helpers
     * need tintingColor, directoryMapping and pixMapAtlases. It replaces directoryMapping with an
     * empty dictionary, so readMappingFile has to run afterwards for a mapping to take effect.
     */
    public static void initStatics() {
        isReadingTextureAtlas = false;
        currentID = 0;
        tintingColor = new Color(Color.WHITE);
        directoryMapping = new DictionaryKeyValue<String, String>();
        DEVICE_MAX_TEXTURE_SIZE = PlatformService.getMaxAtlasSize();

        setCurrentPackingMode(Packing.NONE);
        pixMapAtlases = new DictionaryKeyValue<Packing, PixmapAtlas>();
        packages = new DictionaryKeyValue<String, TextureAtlas>();

        // Only the GameFont load declares IOException. If it fails, selectionCorner, gameXNA,
        // clipSprite and isDebugMode keep their previous values.
        try {
            // The pixel bitmap loads first because clearScreen, fillColor, drawLine and drawPoint
            // all draw it.
            pixelBitmap = new Bitmap("donotdelete/pixel.png");
            font = new GameFont("/donotdelete/font");
            selectionCorner = new Bitmap("selectionCorner.png");
            gameXNA = GameGDX.instance;
            clipSprite = new Sprite();
            isDebugMode = false;
        } catch (IOException e) {
            Debug.printException("Bitmap->static initializer", e);
        }
    }

    /**
     * Lets the DEFAULT atlas order the pixmaps before preLoadGameData packs them one by one.
     */
    public static void sort(Array<Pixmap> pixmaps) {
        pixMapAtlases.get(Packing.DEFAULT).sort(pixmaps);
    }


    /**
     * Only .tex paths are checked: a 512x256 texture passes, while 500x256 is reported through
     * GameError.
     */
    private static void checkForPoT(Texture texture, String path) {
        if (!path.endsWith(".tex")) {
            return;
        }

        if (!Utility.isPowerOf2(texture.getWidth()) || !Utility.isPowerOf2(texture.getHeight())) {
            GameError.throwError("Non Power Of 2 texture : " + path);
        }
    }

    /**
     * Scales 0..255 components to the 0..1 floats GL expects, for example 128 becomes about 0.502;
     * the color is used at the next glClear.
     */
    public static void setClearScreenColor(ColorRGBA color) {
        Gdx.gl.glClearColor((float) color.R / 255, (float) color.G / 255, (float) color.B / 255, (float) color.A / 255);
    }

    public static void clearScreen() {
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Paints the pixel bitmap at the origin, scaled by screen width and height and tinted opaque
     * black, instead of clearing GL buffers.
     */
    public static void clearScreen(PolygonSpriteBatch batch) {
        Bitmap.drawBitmap(batch, Bitmap.pixelBitmap, 0f, 0f, 0f, 0f, 0f, GameManager.screenWidth, GameManager.screenHeight, 0, 0, 0, 255);
    }

    /**
     * Truncates the sprite size. For runtime-packed bitmaps this is the enlarged size set from
     * 1/assetScale, not the packed region's pixel size.
     */
    public int getWidth() {
        return (int) sprite.getWidth();
    }

    public int getHeight() {
        return (int) sprite.getHeight();
    }

    /**
     * Registers with the disposal list before the null check, so a null texture still leaves the
     * object on that list when the exception is thrown.
     */
    public Bitmap(Texture texture2D) throws Exception {
        ListsToDisposeLists.addToList(this);
        if (texture2D == null) {
            throw new Exception("texture2d null");
        }

        image = texture2D;
        sprite = new Sprite(texture2D, 0, 0, texture2D.getWidth(), texture2D.getHeight());
        sprite.flip(false, true);
        id = currentID++;
    }

    public Bitmap(String path) {
        ListsToDisposeLists.addToList(this);
        String replacement = path.substring(0);

        // The mapping is tried three ways: the exact path, the path plus .png, and for a .tex path
        // its .png counterpart. In the .tex case a missing key yields null, and the null check
        // below keeps the original path.
        if (directoryMapping != null) {
            if (directoryMapping.containsKey(replacement)) {
                replacement = directoryMapping.get(replacement);
                Debug.print("/*-/*-/*-/-" + path + " found on location " + replacement + ".tex");
            } else if (directoryMapping.containsKey(replacement + ".png")) {
                replacement = directoryMapping.get(replacement + ".png");
            } else if (replacement.endsWith(".tex")) {
                replacement = directoryMapping.get(replacement.replace(".tex", "") + ".png");
            }
        }
        if (replacement != null) {
            path = replacement;
        }
        // A bare name gains .png, so Images/hero becomes Images/hero.png, while .tex and .png
        // paths pass unchanged.
        if (!path.endsWith(".png") && !path.endsWith(".tex")) {
            path = path + ".png";
        }
        if (!path.endsWith(".png") && !path.endsWith(".tex")) {
            path = path + ".png";
        }
        // Strips the Content/ prefix and then a leading slash, so /Content/a.png loses only its
        // slash and stays Content/a.png.
        if (path.startsWith("Content/")) {
            path = path.replace("Content/", "");
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        Debug.print("Loading Bitmap..." + path, (short) 64);
        this.path = path;

        boolean isFound = false;

        path.replace('/', '\\');

        // Only paths on the fixed runtime-packer list qualify, and never .tex files or any path
        // while runtime packing is disabled.
        useRuntimePacker = useRuntimePackerPathCheck(path) && !disableRuntimePacking && !path.endsWith(".tex");
        // sprite is still null on a fresh object, so this lookup runs whenever the runtime packer
        // was not chosen. Because useRuntimePacker is false here, getRegionFromPackage searches
        // the loaded packages.
        if (sprite == null && !useRuntimePacker) {
            TextureAtlas.AtlasRegion atlasRegion = getRegionFromPackage(path);
            if (atlasRegion != null) {
                sprite = new Sprite(atlasRegion);
                isFound = true;
                image = sprite.getTexture();
                isFromPackage = true;
            }
        }

        if (!isFound) {

            // When the bundle check reports true, the constructor returns here before the flip and
            // id assignment, leaving sprite, image and id at their defaults.
            if(AssetsBundleManager.checkBundle(path))
                return;
            // Texture creation needs the GL context on the UI thread, so other threads post the
            // work there and wait.
            if (Thread.currentThread().getId() != GameGDX.uiThreadID) {
                if (useRuntimePacker) {
                    // The reciprocal undoes the packer's downscale: with an asset scale of 0.5, a
                    // 50x40 packed region is resized to 100x80, so a draw at scale 1 covers the
                    // original size.
                    float assetScale= 1.0f/LowEndDeviceConfigManager.getAssetScale(path);
                    Debug.print2("useRuntimePacker: " + path);
                    // Clears the static flag so it does not divert the next getRegionFromPackage
                    // call to the runtime packer.
                    useRuntimePacker = false;
                    TextureAtlas.AtlasRegion atlasRegion = runtimePacker.findRegion(path);
                    if (atlasRegion != null) {
                        sprite = new Sprite(atlasRegion);

                        sprite.setSize(sprite.getWidth()*assetScale,sprite.getHeight()*assetScale);

                        image = sprite.getTexture();
                        isFromPackage = true;
                    }
                } else {
                    // Cleared before posting so the wait below ends only when this runnable has
                    // finished.
                    isLoaded = false;
                    String filePath = path;
                    Gdx.app.postRunnable(new Runnable() {
                        public void run() {
                            try {
                               FileHandle fileHandle= AssetsBundleManager.checkAndReturnFileHandle(filePath);
                                image = new Texture(fileHandle);
                                sprite = new Sprite(image, 0, 0, image.getWidth(), image.getHeight());
                                // These calls run on the UI thread, so setFiltering and setWrap
                                // take their direct branch and do not touch isLoaded while this
                                // thread's wait depends on it.
                                setFiltering(FILTER_LINEAR, FILTER_LINEAR);
                                setWrap(WRAP_CLAMP, WRAP_CLAMP);
                                isLoaded = true;
                            } catch (Exception Ignore) {
                                isLoaded = true;
                            }
                        }
                    });
                    // Polls every millisecond; the calling thread is blocked until the UI thread
                    // runs the posted load.
                    while (!isLoaded) {
                        PlatformService.sleepThread(1);
                    }
                }
            } else {
                if(useRuntimePacker){
                    float assetScale= 1.0f/LowEndDeviceConfigManager.getAssetScale(path);
                    useRuntimePacker = false;
                    Debug.print2("useRuntimePacker: " + path);
                    TextureAtlas.AtlasRegion atlasRegion = runtimePacker.findRegion(path);
                    if (atlasRegion != null) {
                        sprite = new Sprite(atlasRegion);
                        sprite.setSize(sprite.getWidth()*assetScale,sprite.getHeight()*assetScale);
                        image = sprite.getTexture();
                        isFromPackage = true;
                    }
                }else {
                    // Already on the UI thread, so the texture is created directly.
                    Texture texture2D = new Texture(AssetsBundleManager.checkAndReturnFileHandle(path));
                    image = texture2D;
                    sprite = new Sprite(texture2D, 0, 0, texture2D.getWidth(), texture2D.getHeight());
                    setFiltering(FILTER_LINEAR, FILTER_LINEAR);
                    setWrap(WRAP_CLAMP, WRAP_CLAMP);
                }
            }
        }

        // Each successful source ends with this vertical flip, which getImageRegion and the
        // clipped draw in drawBitmap take into account when they read region coordinates.
        sprite.flip(false, true);

        id = currentID++;
        this.packedType = currentPackingMode;
    }


    /**
     * Loads the atlas description with its page images looked up in the donotdelete folder and no
     * flipping. loadTextuerAtlas then points every region at a package texture, so these page
     * textures are not drawn through the regions.
     */
    private static TextureAtlas readTextureAtlasWithOnePixel(final String atlasFileName) {
        // Cleared first so a bundle hit returns null rather than a previously loaded atlas.
        textureAtlas = null;
        if (AssetsBundleManager.checkBundle(atlasFileName)) return null;
        if (Thread.currentThread().getId() != GameGDX.uiThreadID) {
            isLoadedStatic = false;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    textureAtlas = new TextureAtlas(AssetsBundleManager.checkAndReturnFileHandle(atlasFileName), AssetsBundleManager.checkAndReturnFileHandle("donotdelete"), false);
                    isLoadedStatic = true;
                }
            });
            while (!isLoadedStatic) {
                PlatformService.sleepThread(1);
            }
        } else {
            textureAtlas = new TextureAtlas(AssetsBundleManager.checkAndReturnFileHandle(atlasFileName), AssetsBundleManager.checkAndReturnFileHandle("donotdelete"), false);
        }
        ListsToDisposeLists.addToList(textureAtlas);
        return textureAtlas;
    }

    /**
     * Scans the packages in getAllKeys order and returns the first region found. Each package's
     * folder is stripped from the path first: with key Images/ui/pack.atlas, the path
     * Images/ui/button.png is looked up as button.
     */
    public static TextureAtlas.AtlasRegion getRegionFromPackage(String path) {
        path = path.replace('\\', '/');
        // When packageContainsBitmap has just set useRuntimePacker, this one call goes to
        // runtimePacker and clears the flag, even when no package is loaded.
        if (useRuntimePacker) {
            useRuntimePacker = false;
            Debug.print2("useRuntimePacker: " + path);
            return runtimePacker.findRegion(path);
        }
        if (packages == null) {
            return null;
        }

        // Removes every .png occurrence, not only the suffix.
        String replacement = path.replace(".png", "");

        TextureAtlas.AtlasRegion atlasRegion = null;
        Object[] keys = packages.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            TextureAtlas packageObj = packages.get(((String) keys[i]));
            atlasRegion = packageObj.findRegion(replacement.replace(((String) keys[i]).substring(0, ((String) keys[i]).lastIndexOf("/") + 1), ""));

            if (atlasRegion != null) {
                Debug.print("***Found in package: Bitmap: " + replacement + ", Package:" + keys[i], (short) 64);
                return atlasRegion;
            }
        }

        return null;
    }

    /**
     * The lookup runs on the UI thread while this thread sleeps; the one-element array carries the
     * region out of the anonymous Runnable, which can only capture effectively final locals.
     */
    private static TextureAtlas.AtlasRegion geRegionUsingPixmap(final PixmapAtlas pixmapAtlas, final String atlasPath) {
        final TextureAtlas.AtlasRegion[] region = new TextureAtlas.AtlasRegion[1];
        isAtlasLoaded = false;
        Utility.runOnUiThread(new Runnable() {
            public void run() {
                region[0] = pixmapAtlas.getAtlasRegion(atlasPath);
                isAtlasLoaded = true;
            }
        });
        while (!isAtlasLoaded) {
            PlatformService.sleepThread(2);
        }
        return region[0];
    }

    /**
     * Draws the wedge of the image swept from its right-middle edge around its center through
     * flipAngle degrees, adding corner vertices as the sweep passes each quarter. At flipAngle 90
     * the moving vertex sits at (0, centerY) with uv (0.5, 0), so the quarter from right-middle
     * over the top-right corner to top-middle is drawn. Vertices are laid out as x, y, color, u,
     * v.
     */
    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap mImage, int x, int y, float flipAngle, float radius, float scaleX, float scaleY, int r, int g, int b, int a) {
        float[] vertices = null;
        float centerX = mImage.getWidth() / 2;
        float centerY = -mImage.getHeight() / 2;//taking (0,0) as reference point
        short[] triangles = null;

        // Vertex color stays opaque white; the r, g, b, a tint is passed to drawTexturedPolygon
        // separately.
        float c = Color.toFloatBits(1, 1, 1, 1);

        // Above 360 no branch matches and vertices and triangles stay null.
        if (flipAngle <= 90) {
            vertices = new float[]{
                    0, 0, c, 0.5f, 0.5f,
                    centerX, 0, c, 1, 0.5f,
                    centerX, centerY, c, 1, 0,
                    centerX * Utility.getCos(flipAngle), centerY * Utility.getSin(flipAngle), c, 0.5f + Utility.getCos(flipAngle) / 2, 0.5f - Utility.getSin(flipAngle) / 2
            };
            triangles = new short[]{0, 1, 3, 3, 1, 2};
        } else if (flipAngle <= 180) {
            vertices = new float[]{
                    0, 0, c, 0.5f, 0.5f,
                    centerX, 0, c, 1f, 0.5f,
                    centerX, centerY, c, 1, 0f,
                    -mImage.getWidth() / 2, centerY, c, 0, 0f,
                    centerX * Utility.getCos(flipAngle), centerY * Utility.getSin(flipAngle), c, 0.5f + Utility.getCos(flipAngle) / 2, 0.5f - Utility.getSin(flipAngle) / 2
            };
            triangles = new short[]{4, 0, 1, 4, 1, 2, 3, 4, 2};

        } else if (flipAngle <= 270) {
            vertices = new float[]{
                    0, 0, c, 0.5f, 0.5f,
                    centerX, 0, c, 1, 0.5f,
                    centerX, centerY, c, 1, 0,
                    -mImage.getWidth() / 2, centerY, c, 0, 0f,
                    -mImage.getWidth() / 2, mImage.getHeight() / 2, c, 0, 1f,
                    centerX * Utility.getCos(flipAngle), centerY * Utility.getSin(flipAngle), c, 0.5f + Utility.getCos(flipAngle) / 2, 0.5f - Utility.getSin(flipAngle) / 2
            };
            triangles = new short[]{3, 0, 1, 3, 1, 2, 3, 5, 0, 3, 4, 5};
        } else if (flipAngle <= 360) {
            vertices = new float[]{
                    0, 0, c, 0.5f, 0.5f,
                    centerX, 0, c, 1, 0.5f,
                    centerX, centerY, c, 1, 0,
                    -mImage.getWidth() / 2, centerY, c, 0, 0f,
                    -mImage.getWidth() / 2, mImage.getHeight() / 2, c, 0, 1f,
                    centerX, mImage.getHeight() / 2, c, 1, 1f,
                    centerX * Utility.getCos(flipAngle), centerY * Utility.getSin(flipAngle), c, 0.5f + Utility.getCos(flipAngle) / 2, 0.5f - Utility.getSin(flipAngle) / 2
            };
            triangles = new short[]{3, 0, 1, 3, 1, 2, 3, 4, 0, 0, 4, 6, 6, 4, 5};
        }
        // The polygon is built around (0,0), so the position is shifted by half the image size to
        // anchor its center.
        drawTexturedPolygon(batch, vertices, x + mImage.getWidth() / 2, y + mImage.getHeight() / 2, 0, radius, scaleX, scaleY, triangles, mImage, r, g, b, a);

    }

    /**
     * Every other image-drawing overload here ends in this method. Clip arguments of -1 mean the
     * whole sprite; any other value draws a sub-rectangle of the bitmap's region through the
     * shared clipSprite.
     */
    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bmp, float fx, float fy, float imgClipX, float imgClipY, float imgClipW, float imgClipH, int r, int g, int b, int a, float originX, float originY, float angle, float scaleX, float scaleY) {
        // When the active shader forwards paint calls, it does the drawing and this method returns
        // before tinting, clipping, debug overlays and statistics.
        if (SkeletonRendererRI.currentShader != null && SkeletonRendererRI.currentShader.shouldForwardPaintCalls()) {
            SkeletonRendererRI.currentShader.paint(batch, bmp, fx, fy, angle, scaleX, scaleY, r, g, b, a);
            return;
        }

        // Records each path drawn while GUI painting is active in the static paths dictionary.
        if (GameManager._paintGUI) {
            paths.put(bmp.path, 1);
        }
        // The sprite is given the negated angle.
        angle = -angle;
        // Converts 0..255 tint components to the 0..1 range of the shared color, for example alpha
        // 128 becomes about 0.5.
        tintingColor.r = (r / 255.0f);
        tintingColor.g = (g / 255.0f);
        tintingColor.b = (b / 255.0f);
        tintingColor.a = (a / 255.0f);
        // A single clip value other than -1 selects clipping; the Rect overload of drawBitmap
        // passes real values.
        if (imgClipX != -1 || imgClipY != -1 || imgClipW != -1 || imgClipH != -1) {
            // -------- CLIPPED DRAWING ----------------
            boolean oldFlipX = bmp.sprite.isFlipX();
            boolean oldFlipY = bmp.sprite.isFlipY();

            bmp.sprite.setFlip(false, false);

            clipSprite.setTexture(bmp.image);
            clipSprite.setRegion((int) (imgClipX + bmp.sprite.getRegionX()), (int) (imgClipY + bmp.sprite.getRegionY()), (int) (imgClipW), (int) (imgClipH));
            // Absolute values keep the drawn size positive when a negative clip width or height is
            // passed.
            clipSprite.setSize(Math.abs(imgClipW), Math.abs(imgClipH));
            // Matches the vertical flip that every Bitmap sprite carries.
            clipSprite.flip(false, true);

            bmp.sprite.setFlip(oldFlipX, oldFlipY);

            clipSprite.setColor(tintingColor);

            clipSprite.setPosition(fx, fy);
            // Setters run only on change, since each one marks the sprite's vertices for
            // recalculation.
            if (clipSprite.getOriginX() != originX || clipSprite.getOriginY() != originY) {
                clipSprite.setOrigin(originX, originY);
            }
            if (clipSprite.getRotation() != angle) {
                clipSprite.setRotation(angle);
            }
            if (clipSprite.getScaleX() != scaleX || clipSprite.getScaleY() != scaleY) {
                clipSprite.setScale(scaleX, scaleY);
            }

            // With no batch nothing is drawn; in debug builds the texture and current vertices are
            // queued for DebugScreenDisplay.
            if (batch == null) {
                if (Debug.enabled) {
                    DebugDrawable d = new DebugDrawable(clipSprite.getTexture(), clipSprite.getVertices());
                    DebugScreenDisplay.debugDrawList.addElement(d);
                }
            } else {
                clipSprite.draw(batch);

            }
        } else {

            bmp.sprite.setColor(tintingColor);
            bmp.sprite.setPosition(fx, fy);
            if (bmp.sprite.getOriginX() != originX || bmp.sprite.getOriginY() != originY) {
                bmp.sprite.setOrigin(originX, originY);
            }
            if (bmp.sprite.getRotation() != angle) {
                bmp.sprite.setRotation(angle);
            }
            if (bmp.sprite.getScaleX() != scaleX || bmp.sprite.getScaleY() != scaleY) {
                bmp.sprite.setScale(scaleX, scaleY);
            }

            if (batch == null) {
                if (Debug.enabled) {
                    DebugDrawable d = new DebugDrawable(bmp.sprite.getTexture(), bmp.sprite.getVertices());
                    DebugScreenDisplay.debugDrawList.addElement(d);
                }
            } else {
                bmp.sprite.draw(batch);
            }
            // The overlay skips the pixel and font images, which the outline and label themselves
            // draw.
            if (isDebugMode && batch != null && !bmp.path.contains("pixel.png") && !bmp.path.contains("font")) {
                isDebugMode = false;
                float[] verts = bmp.sprite.getVertices();
                if (imgClipX != -1 || imgClipY != -1 || imgClipW != -1 || imgClipH != -1) {
                    verts = clipSprite.getVertices();
                }
                // Keeps the outline about one screen pixel wide: a camera scale of 0.5 gives width
                // 2.
                int drawSize = Math.round(1f / GameManager.camera2D.getScale());
                // Sprite vertices hold five floats per corner (x, y, color, u, v), so these
                // indices pick the x and y of the four corners.
                drawPolygon(batch, new float[]{verts[0], verts[1], verts[5], verts[6], verts[10], verts[11], verts[15], verts[16]}, drawSize, 4, 226, 70, 226, 255, 0, 0);
                if (bmp.path != null) {
                    drawString(batch, drawOrder++ + ": " + bmp.path, fx, fy, 0, 0, 255, 255, .5f);
                }
                isDebugMode = true;
            }
            // pixelDrawCount adds the drawn area: a 64x32 bitmap at scale 2 by 1 adds 4096.
            // textureFillCount adds the unscaled size.
            if (DebugScreenDisplay.showPerformanceStats && batch != null) {
                if (imgClipX == -1 && imgClipY == -1 && imgClipW == -1 && imgClipH == -1) {
                    GameGDX.pixelDrawCount += bmp.getWidth() * scaleX * bmp.getHeight() * scaleY;
                } else {
                    GameGDX.pixelDrawCount += imgClipW * imgClipH;
                }

                GameGDX.textureFillCount += bmp.getWidth() * bmp.getHeight();
            }
        }
    }

    /**
     * The pixel bitmap is scaled by width and height, so a 100x20 fill is a draw at scale (100,
     * 20) with origin (0,0).
     */
    public static void fillColor(PolygonSpriteBatch batch, int fx, int fy, int fWidth, int fHeight, int r, int g, int b, int a) {
        Bitmap.drawBitmap(batch, Bitmap.pixelBitmap, fx, fy, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, fWidth, fHeight);
    }

    /**
     * Truncates the float rectangle and border width handling to the int overload.
     */
    public static void drawBorder(PolygonSpriteBatch batch, float fx, float fy, float fWidth, float fHeight, int r, int g, int b, int a, int lineWidth) {
        drawBorder(batch, (int) fx, (int) fy, (int) fWidth, (int) fHeight, r, g, b, a, lineWidth);
    }

    /**
     * The corners go clockwise from top-left in screen terms and drawPolygon closes the outline
     * with a fourth edge.
     */
    public static void drawBorder(PolygonSpriteBatch batch, int fx, int fy, int fWidth, int fHeight, int r, int g, int b, int a, int lineWidth) {
        float[] vertices = new float[8];
        vertices[0] = fx;
        vertices[1] = fy;
        vertices[2] = fx + fWidth;
        vertices[3] = fy;
        vertices[4] = fx + fWidth;
        vertices[5] = fy + fHeight;
        vertices[6] = fx;
        vertices[7] = fy + fHeight;

        drawPolygon(batch, vertices, lineWidth, 4, r, g, b, a, 0, 0);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float[] position, Point camOffset) {
        drawString(batch, text, position[0] - camOffset.x, position[1] - camOffset.y);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, Point pos, Point camOffset) {
        drawString(batch, text, pos.x - camOffset.x, pos.y - camOffset.y);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, Point pos, Point camOffset, float scale) {
        drawString(batch, text, pos.x - camOffset.x, pos.y - camOffset.y, scale);
    }

    /**
     * The overloads without a color draw opaque red text; the camera variants subtract the offset
     * before drawing.
     */
    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y) {
        drawString(batch, text, (int) x, (int) y, 0xff, 0x00, 0x00, 0xff);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, ColorRGBA color) {
        drawString(batch, text, (int) x, (int) y, color.R, color.G, color.B, color.A);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, ColorRGBA color, float scale) {
        drawString(batch, text, (int) x, (int) y, color.R, color.G, color.B, color.A, scale);
    }

    /**
     * x and y are truncated before the camera offset is subtracted.
     */
    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, Point cameraOffset) {
        drawString(batch, text, (int) x - cameraOffset.x, (int) y - cameraOffset.y, 0xff, 0x00, 0x00, 0xff);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, int x, int y, int r, int g, int b, int a) {
        font.drawString(text, batch, x, y, r, g, b, a);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, float scale) {
        font.drawString(text, batch, x, y, 0xff, 0x00, 0x00, 0xff, scale);
    }

    public static int getStringWidth(String text) {
        return font.stringWidth(text);
    }

    public static int getStringHeight() {
        return font.stringHeight();
    }


    /**
     * Drawing is left to SkeletonRendererRI. The debug overlay outlines the axis-aligned box of
     * the vertex positions (stride 5: x, y, color, u, v) shifted by (x, y), ignoring rotation,
     * radius and scale. Vertices with x in -10..20 and y in -5..15 at (100,50) give a box from
     * (90,45) to (120,65).
     */
    public static void drawTexturedPolygon(PolygonSpriteBatch batch, float[] vertices, float x, float y, float rotation, float radius, float originX, float originY, short[] indices, Bitmap mImage, int r, int g, int b, int a) {
        SkeletonRendererRI.DrawTexturedPolygon(batch, vertices, x, y, rotation, radius, originX, originY, indices, mImage, r, g, b, a);
        if (isDebugMode && !mImage.path.contains("pixel.png")) {
            isDebugMode = false;
            int drawSize = Math.round(1f / GameManager.camera2D.getScale());
            float topLefX = vertices[0];
            float topRigX = vertices[0];
            // Starts at 5 to visit the x of each later vertex; the y scan below starts at 6.
            for (int i = 0 + 5; i < vertices.length; i += 5) {
                if (vertices[i] < topLefX) {
                    topLefX = vertices[i];
                }

                if (vertices[i] > topRigX) {
                    topRigX = vertices[i];
                }
            }

            float topLefY = vertices[1];
            float topRigY = vertices[1];
            for (int i = 0 + 6; i < vertices.length; i += 5) {
                if (vertices[i] < topLefY) {
                    topLefY = vertices[i];
                }

                if (vertices[i] > topRigY) {
                    topRigY = vertices[i];
                }
            }
            float botRigX;
            float botRigY;
            botRigX = topRigX + x;
            topLefX += x;

            botRigY = topRigY + y;
            topLefY += y;

            drawPolygon(batch, new float[]{topLefX, topLefY, botRigX, topLefY, botRigX, botRigY, topLefX, botRigY}, drawSize, 4, 226, 70, 226, 255, 0, 0);
            drawString(batch, drawOrder++ + ": " + mImage.path, x, y, 0, 0, 255, 255, .5f);
            isDebugMode = true;
        }
    }
    /**
     * Same overlay as drawTexturedPolygon, with the caller's precomputed sine and cosine passed
     * through to the renderer.
     */
    public static void drawTexturedPolygonWithCachedSinCos(PolygonSpriteBatch batch, float[] vertices, float x, float y, float rotation, float radius, float originX, float originY, short[] indices, Bitmap mImage, int r, int g, int b, int a,float sin,float cos) {
        SkeletonRendererRI.DrawTexturedPolygonWithCachedSinCos(batch, vertices, x, y, rotation, radius, originX, originY, indices, mImage, r, g, b, a,sin,cos);
        if (isDebugMode && !mImage.path.contains("pixel.png")) {
            isDebugMode = false;
            int drawSize = Math.round(1f / GameManager.camera2D.getScale());
            float topLefX = vertices[0];
            float topRigX = vertices[0];
            for (int i = 0 + 5; i < vertices.length; i += 5) {
                if (vertices[i] < topLefX) {
                    topLefX = vertices[i];
                }

                if (vertices[i] > topRigX) {
                    topRigX = vertices[i];
                }
            }

            float topLefY = vertices[1];
            float topRigY = vertices[1];
            for (int i = 0 + 6; i < vertices.length; i += 5) {
                if (vertices[i] < topLefY) {
                    topLefY = vertices[i];
                }

                if (vertices[i] > topRigY) {
                    topRigY = vertices[i];
                }
            }
            float botRigX;
            float botRigY;
            botRigX = topRigX + x;
            topLefX += x;

            botRigY = topRigY + y;
            topLefY += y;

            drawPolygon(batch, new float[]{topLefX, topLefY, botRigX, topLefY, botRigX, botRigY, topLefX, botRigY}, drawSize, 4, 226, 70, 226, 255, 0, 0);
            drawString(batch, drawOrder++ + ": " + mImage.path, x, y, 0, 0, 255, 255, .5f);
            isDebugMode = true;
        }
    }
    /**
     * Overload taking sine and cosine that goes to SkeletonRendererRI.DrawTexturedPolygon and
     * draws the same debug box.
     */
    public static void drawTexturedPolygon(PolygonSpriteBatch batch, float[] vertices, float x, float y, float rotation, float radius, float originX, float originY, short[] indices, Bitmap mImage, int r, int g, int b, int a,float sin,float cos) {
        SkeletonRendererRI.DrawTexturedPolygon(batch, vertices, x, y, rotation, radius, originX, originY, indices, mImage, r, g, b, a,sin,cos);
        if (isDebugMode && !mImage.path.contains("pixel.png")) {
            isDebugMode = false;
            int drawSize = Math.round(1f / GameManager.camera2D.getScale());
            float topLefX = vertices[0];
            float topRigX = vertices[0];
            for (int i = 0 + 5; i < vertices.length; i += 5) {
                if (vertices[i] < topLefX) {
                    topLefX = vertices[i];
                }

                if (vertices[i] > topRigX) {
                    topRigX = vertices[i];
                }
            }

            float topLefY = vertices[1];
            float topRigY = vertices[1];
            for (int i = 0 + 6; i < vertices.length; i += 5) {
                if (vertices[i] < topLefY) {
                    topLefY = vertices[i];
                }

                if (vertices[i] > topRigY) {
                    topRigY = vertices[i];
                }
            }
            float botRigX;
            float botRigY;
            botRigX = topRigX + x;
            topLefX += x;

            botRigY = topRigY + y;
            topLefY += y;

            drawPolygon(batch, new float[]{topLefX, topLefY, botRigX, topLefY, botRigX, botRigY, topLefX, botRigY}, drawSize, 4, 226, 70, 226, 255, 0, 0);
            drawString(batch, drawOrder++ + ": " + mImage.path, x, y, 0, 0, 255, 255, .5f);
            isDebugMode = true;
        }
    }

    /**
     * The line is a pixel bitmap drawn from (x1,y1) with origin (0,0), so it pivots on its start
     * point. From (0,0) to (3,4) the length is 5 and the rotation is -53.13 degrees; the start
     * point is truncated to ints.
     */
    public static void drawLine(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, int lineWidth, int r, int g, int b, int a) {

        float yDiff = y2 - y1;
        float xDiff = x2 - x1;
        float lineRotation = (float) (-(Math.atan2(yDiff, xDiff) * 180) / Math.PI);
        float lineLength = (float) (Math.sqrt(Math.pow(xDiff, 2) + Math.pow(yDiff, 2)));

        // the pixel bitmap is stretched to the line length and rotated along the line
        drawBitmap(batch, pixelBitmap, (int) x1, (int) y1, -1, -1, -1, -1, r, g, b, a, 0, 0, lineRotation, lineLength, lineWidth);
    }

    /**
     * Subtracts the camera from both end points before computing angle and length, so this matches
     * the overload that takes the camera before the line width.
     */
    public static void drawLine(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, int lineWidth, int r, int g, int b, int a, Point camera) {
        float x1D = x1 - camera.x;
        float x2D = x2 - camera.x;
        float y1D = y1 - camera.y;
        float y2D = y2 - camera.y;

        float yDiff = y2D - y1D;
        float xDiff = x2D - x1D;

        float lineRotation = (float) (-(Math.atan2(yDiff, xDiff) * 180) / Math.PI);
        float lineLength = (float) (Math.sqrt(Math.pow(xDiff, 2) + Math.pow(yDiff, 2)));

        drawBitmap(batch, pixelBitmap, (int) x1D, (int) y1D, -1, -1, -1, -1, r, g, b, a, 0, 0, lineRotation, lineLength, lineWidth);
    }

    public static void drawLine(PolygonSpriteBatch batch, float x1, float y1, float x2, float y2, Point camera, int lineWidth, int r, int g, int b, int a) {
        drawLine(batch, x1 - camera.x, y1 - camera.y, x2 - camera.x, y2 - camera.y, lineWidth, r, g, b, a);
    }

    /**
     * The end point is (x + length, y) rotated around (x, y) by angle through Utility; the line is
     * four pixels wide and opaque.
     */
    public static void drawLineAtAnAngle(PolygonSpriteBatch batch, float x, float y, float angle, float length, Point camera, int r, int g, int b) {
        float x1 = x + length;
        float x2 = Utility.getRotatedPointX(x, y, x1, y, angle);
        float y2 = Utility.getRotatedPointY(x, y, x1, y, angle);

        drawLine(batch, x - camera.x, y - camera.y, (x2 - camera.x), y2 - camera.y, 4, r, g, b, 0xff);
    }

    /**
     * rawVertices holds interleaved x, y pairs and must contain at least sides * 2 floats. With
     * sides 4 the edges are 0-1, 1-2, 2-3 and the closing 3-0; sides of 0 or less draws nothing.
     */
    public static void drawPolygon(PolygonSpriteBatch batch, float[] rawVertices, int lineWidth, int sides, int r, int g, int b, int a, float offX, float offY) {
        if (sides > 0) {
            for (int i = 0; i < sides * 2 - 2; i += 2) {
                drawLine(batch, offX + rawVertices[i], offY + rawVertices[i + 1], offX + rawVertices[i + 2], offY + rawVertices[i + 3], lineWidth, r, g, b, a);
            }

            drawLine(batch, offX + rawVertices[sides * 2 - 2], offY + rawVertices[sides * 2 - 1], offX + rawVertices[0], offY + rawVertices[1], lineWidth, r, g, b, a);
        }
    }

    /**
     * Approximates the circle with an edges-sided polygon starting at angle 0 to the right of the
     * center; six edges gives vertices 60 degrees apart. With zero edges the array is empty and
     * drawPolygon draws nothing.
     */
    public static void drawCircle(PolygonSpriteBatch batch, Vector2 pos, float radius, int lineWidth, int edges, int r, int g, int b, int a) {
        Vector2[] pentagonVertices = new Vector2[edges];

        double pentagonIncrement = ((Math.PI * 2) / edges);
        double pentagonRadian = 0;

        for (int i = 0; i < edges; i++) {
            pentagonVertices[i] = new Vector2((float) Math.cos(pentagonRadian) * radius + pos.x, (float) Math.sin(pentagonRadian) * radius + pos.y);
            pentagonRadian += pentagonIncrement;
        }

        drawPolygon(batch, pentagonVertices, lineWidth, edges, r, g, b, a);
    }

    /**
     * Same construction with each vertex shifted by the camera offset.
     */
    public static void drawCircle(PolygonSpriteBatch batch, Point pos, float radius, int lineWidth, int edges, int r, int g, int b, int a, Point cameraOffset) {
        Vector2[] pentagonVertices = new Vector2[edges];

        double pentagonIncrement = ((Math.PI * 2) / (double) edges);
        double pentagonRadian = 0;

        for (int i = 0; i < edges; i++) {
            pentagonVertices[i] = new Vector2((float) Math.cos(pentagonRadian) * radius + pos.x - cameraOffset.x, (float) Math.sin(pentagonRadian) * radius + pos.y - cameraOffset.y);
            pentagonRadian += pentagonIncrement;
        }

        drawPolygon(batch, pentagonVertices, lineWidth, edges, r, g, b, a);
    }

    /**
     * The new bitmap shares the source's Texture object and keeps isFromPackage false. x and y are
     * measured from the top-left of the source region.
     */
    public static Bitmap getImageRegion(Bitmap bmp, int x, int y, int width, int height) {
        Bitmap bmp2 = new Bitmap();
        bmp2.path = bmp.path;
        bmp2.image = bmp.image;
        // After the vertical flip, getRegionY reports the bottom edge, so subtracting the region's
        // height gives the top. A 32px-high region at y=64 reports 96, and 96 - 32 + y starts from
        // 64. The region's height is used, not the sprite's, which a runtime-packed bitmap enlarges.
        bmp2.sprite = new Sprite(bmp2.image, bmp.sprite.getRegionX() + x, bmp.sprite.getRegionY() - bmp.sprite.getRegionHeight() + y, width, height);

        bmp2.sprite.flip(false, true);

        bmp2.packedType = bmp.packedType;

        return bmp2;
    }

    /**
     * Frames are filled row by row, with index i * hFrames + j. For a 3x2 grid of 32x32 frames at
     * (0,0), frame 4 starts at (32,32).
     */
    public static Bitmap[] extractFrames(Bitmap image, int x, int y, int hFrames, int vFrames, int width, int height) {
        Bitmap[] frames;
        frames = new Bitmap[vFrames * hFrames];
        int k = 0;

        for (int i = 0; i < vFrames; i++) {
            for (int j = 0; j < hFrames; j++) {
                frames[k] = getImageRegion(image, j * width + x, i * height + y, width, height);

                k++;
            }
        }

        return frames;
    }


    /**
     * Frame size uses integer division: a 100-pixel-wide image split into 3 frames gives 33-pixel
     * frames and leaves one column unused. Zero frames in either direction throws
     * ArithmeticException.
     */
    public static Bitmap[] extractFrames(Bitmap image, int x, int y, int hFrames, int vFrames) {
        Bitmap[] frames;
        frames = new Bitmap[vFrames * hFrames];
        int k = 0;
        int frameWidth = image.getWidth() / hFrames;
        int frameHeight = image.getHeight() / vFrames;

        for (int i = 0; i < vFrames; i++) {
            for (int j = 0; j < hFrames; j++) {
                frames[k] = getImageRegion(image, j * frameWidth + x, i * frameHeight + y, frameWidth, frameHeight);

                k++;
            }
        }

        return frames;
    }

    /**
     * Returns the same frames as extractFrames, last first.
     */
    public static Bitmap[] extractFramesReverse(Bitmap image, int x, int y, int hFrames, int vFrames) {
        Bitmap[] framesNormal = extractFrames(image, x, y, hFrames, vFrames);
        Bitmap[] framesReverse = new Bitmap[framesNormal.length];

        for (int i = 0; i < framesNormal.length; i++) {
            framesReverse[i] = framesNormal[framesNormal.length - 1 - i];
        }

        return framesReverse;
    }

    /**
     * One-shot flag: packageContainsBitmap sets it when the runtime packer holds a path, and the
     * next getRegionFromPackage call or the path constructor clears it.
     */
    public static boolean useRuntimePacker = false;

    /**
     * When true, the runtime packer is neither consulted nor used for scaling.
     */
    public static boolean disableRuntimePacking = false;




    /**
     * Receives each bitmap path drawn during GUI painting, with value 1.
     */
    public static DictionaryKeyValue<String, Integer> paths = new DictionaryKeyValue<String, Integer>();

    /**
     * Reads only the first line of mapDataMapping.csv: entries separated by ";", each written as
     * from->to and trimmed, for example a.png->b/a.png;c.png->d/c.png. Entries without -> are
     * skipped. A missing file gives an empty mapping, while an open or read failure returns and
     * keeps the previous mapping.
     */
    public static void readMappingFile() {
        if (!LoadResources.isFileExists("mapDataMapping.csv")) {
            directoryMapping = new DictionaryKeyValue<String, String>();
            Debug.print("Asset Mapping file not found");
            return;
        }

        StringFileReader sr;
        try {
            sr = new StringFileReader("mapDataMapping.csv");
        } catch (Exception e) {
            Debug.print("Asset Mapping file not found");
            e.printStackTrace();
            return;
        }

        String[] files;
        String line;
        try {

            line = sr.readLine();
            files = Utility.split(line, ";");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String[] map;

        if (directoryMapping == null) {
            directoryMapping = new DictionaryKeyValue<String, String>();
        }

        // Earlier mappings are dropped before the new ones are added.
        directoryMapping.clear();

        for (int i = 0; i < files.length; i++) {
            map = Utility.split(files[i], "->");
            if (map.length < 2) {
                Debug.print("Stop");
                continue;
            }

            Debug.print("Added " + map[0] + " -> " + map[1]);
            directoryMapping.put(map[0].trim(), map[1].trim());
        }

        try {
            sr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Normalizes the name to an .atlas path without a leading slash: ui/pack.png and /ui/pack both
     * become ui/pack.atlas. A path that is already loaded, held in a bundle or missing on disk
     * returns without loading anything.
     */
    public static void loadPackage(String path) {
        if (packages == null) {
            packages = new DictionaryKeyValue<String, TextureAtlas>();
        }
        if (path.endsWith(".png")) {
            path = path.replace(".png", "");
        }
        if (!path.endsWith(".atlas")) {
            path = (path + ".atlas");
        }

        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        if (packages.containsKey(path)) {
            return;
        }
        if(AssetsBundleManager.checkBundle(path))return;
        if (!LoadResources.isFileExists(path)) {
            return;
        }

        // The atlas texture must be created on the UI thread, so other threads post the load and
        // the insertion into packages, then wait.
        if (Thread.currentThread().getId() != GameGDX.uiThreadID) {
            isLoadedStatic = false;
            String filePath = path;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    FileHandle atlasFile = AssetsBundleManager.checkAndReturnFileHandle(filePath);
                    packages.put(filePath, new TextureAtlas(atlasFile));
                    isLoadedStatic = true;
                }
            });

            while (!isLoadedStatic) {
                PlatformService.sleepThread(1);
            }
        } else {
            FileHandle atlasFile =AssetsBundleManager.checkAndReturnFileHandle(path);
            packages.put(path, new TextureAtlas(atlasFile));
        }
        ListsToDisposeLists.addToList(packages.get(path));
    }


    /**
     * Uses the same normalization as loadPackage, so the same argument removes a package.
     * Disposing the atlas frees the texture shared by bitmaps made from it, since their own
     * dispose skips package textures.
     */
    public static void removePackage(String path) {
        if (path.endsWith(".png")) {
            path = path.replace(".png", "");
        }
        if (!path.endsWith(".atlas")) {
            path = path + ".atlas";
        }

        if (path.startsWith("/")) {
            path = path.substring(1);
        }

        // When packages is null the else branch runs and its inner check makes it a no-op.
        if (packages != null && !packages.containsKey(path)) {
            Debug.print("***Package not found: " + path, (short) 2);
        } else {
            try {
                if (packages != null) {
                    packages.remove(path).dispose();
                    Debug.print("***Removed package");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removes over a snapshot of the keys, then sets packages to null so the next loadPackage
     * creates a new dictionary.
     */
    public static void removeAllPackages() {
        if(runtimePacker != null) {
            runtimePacker.dispose();
        }
        if (packages == null) {
            return;
        }
        Object[] keys = packages.getAllKeys();

        for (int i = 0; i < keys.length; i++) {
            removePackage(((String) keys[i]));
        }

        packages = null;
    }

    /**
     * Also sets useRuntimePacker when the runtime packer holds the path, so the caller's next
     * getRegionFromPackage call reads from the packer. The packer is queried with the full path;
     * packages are queried as in getRegionFromPackage, with .png removed and each key's folder
     * stripped.
     */
    public static boolean packageContainsBitmap(String fileFetchLocation) {
        String replacement = fileFetchLocation.replace('\\', '/');
        if(!disableRuntimePacking && runtimePacker != null && runtimePacker.findRegion(replacement) != null){
            useRuntimePacker = true;
            return true;
        }

        if (packages == null) {
            return false;
        }
        replacement = replacement.replace(".png", "");

        Object[] keys = packages.getAllKeys();
        for (int i = 0; i < keys.length; i++) {
            TextureAtlas atlas = null;
            atlas = packages.get((String) keys[i]);
            String path = replacement.replace(((String) keys[i]).substring(0, ((String) keys[i]).lastIndexOf("/") + 1), "");
            if (atlas.findRegion(path) != null) {
                return true;
            }

        }
        return false;
    }


    /**
     * <p>
     * Reads the texture atlas. If its image is found in a loaded package,
     * the atlas regions are remapped onto that package region.
     * </p>
     *
     * @param path file name
     */
    public static TextureAtlas loadTextuerAtlas(String path) {
        // Logs the requested atlas path before normalizing it.
        Debug.print("loadTextuerAtlas: " + path);
        if (path.contains("//")) {

            path = path.replace("//", "/");
        }
        // Callers wait here while another loadTextuerAtlas is running; both return paths clear the
        // flag.
        while (isReadingTextureAtlas) {
            PlatformService.sleepThread(2);
        }
        isReadingTextureAtlas = true;
        // packageContainsBitmap may set useRuntimePacker, and the getRegionFromPackage call below
        // consumes it. The two calls must stay paired and in this order, with nothing between them
        // that reads the flag.
        boolean isMatchFound = packageContainsBitmap(path.replace(".atlas", ".png"));
        if (isMatchFound) {
            TextureAtlas textureAtlas = readTextureAtlasWithOnePixel(path);
            // Region holding the atlas page image inside a package or the runtime packer; each
            // atlas region is relocated into it.
            TextureAtlas.AtlasRegion atlRegion = getRegionFromPackage(path.replace(".atlas", ".png"));
            Array<TextureAtlas.AtlasRegion> array = textureAtlas.getRegions();
            String[] splitName = path.split("/");
            String folderName = splitName[splitName.length - 2].replace("_skeleton", "");

            for (int i = 0; i < array.size; i++) {
                float assetScale = 1;
                // Only runtime-packed paths are scaled; other packages keep a scale of 1.
                if (useRuntimePackerPathCheck(path) && !disableRuntimePacking)
                    assetScale = LowEndDeviceConfigManager.getAssetScale(path);

                TextureAtlas.AtlasRegion region = array.get(i);

                // Despite their names these hold the region's x and y offset in its own page. That
                // offset is passed to Utility with angle 0 and assetScale as both scale factors,
                // added to the package region's origin and rounded up.
                float width = region.getRegionX();
                float height = region.getRegionY();

                float rotatedWidth = Utility.getRotatedScaledPointX(0, 0, width, height, 0, assetScale, assetScale);
                float rotatedHeight = Utility.getRotatedScaledPointY(0, 0, region.getRegionX(), region.getRegionY(), 0, assetScale, assetScale);
                int x = (int) Math.ceil(atlRegion.getRegionX() + rotatedWidth);
                int y = (int) Math.ceil(atlRegion.getRegionY() + rotatedHeight);

                float sourceWidth = region.getRegionWidth();
                float sourceHeight = region.getRegionHeight();

                // regions up to 50px get an extra factor of min(1, scale * 0.96 / 0.5)
                int w = (int) Math.ceil(region.getRegionWidth() * assetScale * (sourceWidth > 50 ? 1.0 : Math.min(1.0, assetScale * 0.96 / 0.5)));
                int h = (int) Math.ceil(region.getRegionHeight() * assetScale * (sourceHeight > 50 ? 1.0 : Math.min(1.0, assetScale * 0.96 / 0.5)));
                // The region now samples the package texture, not the page texture loaded above.
                region.setTexture(atlRegion.getTexture());
                region.setRegion(x, y, w, h);
            }

            isReadingTextureAtlas = false;
            return textureAtlas;
        } else {
            // No package holds the page image, so the atlas is loaded with its own page textures.
            TextureAtlas textureAtlas = readTextureAtlas(path);
            isReadingTextureAtlas = false;
            return textureAtlas;
        }


    }

    /**
     * Excludes the grid image first, then matches the fixed game-object folders that
     * loadRuntimePackage also scans, plus any path starting with map.
     */
    private static boolean useRuntimePackerPathCheck(String path){
        if (path.contains("gameObjects/grid.png")) return false;
        return (path.contains("Images/GameObjects/chair_skeleton") ||
        path.contains("Images/GameObjects/table_skeleton")  ||
        path.contains("Images/GameObjects/OrderBubble") ||
        path.contains("Images/GameObjects/timer")  ||
        path.contains("Images/GameObjects/dustbin_skeleton") ||
        path.contains("Images/GameObjects/Customers/") ||
        path.startsWith("map"));
    }

    /**
     * Plain atlas load, using the same UI-thread posting and static result slot as
     * readTextureAtlasWithOnePixel.
     */
    private static TextureAtlas readTextureAtlas(final String atlasFileName) {

        textureAtlas = null;
        if (AssetsBundleManager.checkBundle(atlasFileName)) return null;
        if (Thread.currentThread().getId() != GameGDX.uiThreadID) {
            isLoadedStatic = false;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    textureAtlas =new TextureAtlas(AssetsBundleManager.checkAndReturnFileHandle(atlasFileName));
                    isLoadedStatic = true;
                }
            });

            while (!isLoadedStatic) {
                PlatformService.sleepThread(1);
            }
        } else {
            textureAtlas =new TextureAtlas(AssetsBundleManager.checkAndReturnFileHandle(atlasFileName));
        }

        ListsToDisposeLists.addToList(textureAtlas);
        return textureAtlas;
    }



    public static void setDebugMode(boolean mode) {
        isDebugMode = mode;
    }

    /**
     * Whole image, opaque white tint, no rotation, scale 1.
     */
    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bmp, float fx, float fy) {
        drawBitmap(batch, bmp, fx, fy, -1, -1, -1, -1, 0xff, 0xff, 0xff, 0xff, 0, 0, 0, 1, 1);

    }

    /**
     * Centers one corner image on each corner of a fwidth by fheight box centered at (fx, fy),
     * mirroring it with negative scales about its center. A 100x60 box at (200,100) with a
     * 16-pixel corner image places corners at x 142 and 242, y 62 and 122.
     */
    public static void drawSelectionCorners(PolygonSpriteBatch batch, float fx, float fy, float fwidth, float fheight) {
        float x1 = fx - fwidth / 2 - selectionCorner.getWidth() / 2;
        float x2 = fx + fwidth / 2 - selectionCorner.getWidth() / 2;

        float y1 = fy - fheight / 2 - selectionCorner.getHeight() / 2;
        float y2 = fy + fheight / 2 - selectionCorner.getHeight() / 2;

        drawBitmap(batch, selectionCorner, x1, y1, -1, -1, -1, -1, 0xff, 0xff, 0xff, 0xff, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, 1, 1);
        drawBitmap(batch, selectionCorner, x1, y2, -1, -1, -1, -1, 0xff, 0xff, 0xff, 0xff, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, 1, -1);
        drawBitmap(batch, selectionCorner, x2, y1, -1, -1, -1, -1, 0xff, 0xff, 0xff, 0xff, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, -1, 1);
        drawBitmap(batch, selectionCorner, x2, y2, -1, -1, -1, -1, 0xff, 0xff, 0xff, 0xff, selectionCorner.getWidth() / 2, selectionCorner.getHeight() / 2, 0, -1, -1);
    }

    /**
     * Scales the image uniformly by zoom.
     */
    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bmp, float fx, float fy, float zoom) {
        drawBitmap(batch, bmp, fx, fy, -1, -1, -1, -1, 0xff, 0xff, 0xff, 0xff, 0, 0, 0, zoom, zoom);

    }

    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bmp, int fx, int fy, int tint_r, int tint_g, int tint_b, int tint_a) {

        drawBitmap(batch, bmp, fx, fy, -1, -1, -1, -1, tint_r, tint_g, tint_b, tint_a, 0, 0, 0, 1, 1);

    }

    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bmp, int fx, int fy, ColorRGBA color) {

        drawBitmap(batch, bmp, fx, fy, -1, -1, -1, -1, color.R, color.G, color.B, color.A, 0, 0, 0, 1, 1);

    }

    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bmp, int fx, int fy, Rect clippingRegion) {

        drawBitmap(batch, bmp, fx, fy, (int) clippingRegion.getX(), (int) clippingRegion.getY(), (int) clippingRegion.getWidth(), (int) clippingRegion.getHeight(), 0xff, 0xff, 0xff, 0xff, 0, 0, 0, 1, 1);

    }

    /**
     * Positions are truncated to ints, while drawBitmapNoCastingToInt and drawBitmapFloat keep
     * fractional positions.
     */
    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bmp, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY) {

        drawBitmap(batch, bmp, (int) x, (int) y, -1, -1, -1, -1, 0xff, 0xff, 0xff, 0xff, originX, originY, angle, scaleX, scaleY);

    }

    public static void drawBitmapNoCastingToInt(PolygonSpriteBatch batch, Bitmap bmp, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY) {

        drawBitmap(batch, bmp, x, y, -1, -1, -1, -1, 0xff, 0xff, 0xff, 0xff, originX, originY, angle, scaleX, scaleY);

    }

    public static void drawBitmapFloat(PolygonSpriteBatch batch, Bitmap bmp, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY) {

        drawBitmap(batch, bmp, x, y, (float) -1, (float) -1, (float) -1, (float) -1, 0xff, 0xff, 0xff, 0xff, originX, originY, angle, scaleX, scaleY);

    }

    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bmp, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, int tint_r, int tint_g, int tint_b, int tint_a) {

        drawBitmap(batch, bmp, (int) x, (int) y, -1, -1, -1, -1, tint_r, tint_g, tint_b, tint_a, originX, originY, angle, scaleX, scaleY);

    }

    /**
     * The float alpha is truncated to an int tint.
     */
    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bmp, float x, float y, float originX, float originY, float angle, float scaleX, float scaleY, float tint_a) {
        drawBitmap(batch, bmp, (int) x, (int) y, -1, -1, -1, -1, 0xff, 0xff, 0xff, (int) tint_a, originX, originY, angle, scaleX, scaleY);
    }

    /**
     * Rotates and scales about the image center after subtracting the camera offset, fully opaque.
     */
    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bmp, float fx, float fy, float rot, float scaleX, float scaleY, Point camOffset) {
        drawBitmap(batch, bmp, fx - camOffset.x, fy - camOffset.y, bmp.getWidth() / 2, bmp.getHeight() / 2, rot, scaleX, scaleY, 0xff);

    }

    /**
     * The frame's own offset is added to the position before truncation.
     */
    public static void drawSprite(PolygonSpriteBatch batch, SpriteFrame frame, float fx, float fy) {

        drawBitmap(batch, frame.bitmap, (int) (fx + frame.fx), (int) (fy + frame.fy), -1, -1, -1, -1, 0xff, 0xff, 0xff, 0xff, 0, 0, 0, 1, 1);
    }

    public static void drawSprite(PolygonSpriteBatch batch, SpriteFrame frame, float fx, float fy, Point cameraOffset) {

        drawBitmap(batch, frame.bitmap, (int) (fx + frame.fx - cameraOffset.x), (int) (fy + frame.fy - cameraOffset.y), -1, -1, -1, -1, 0xff, 0xff, 0xff, 0xff, 0, 0, 0, 1, 1);
    }

    /**
     * The frame offset is multiplied by the scale so it stays aligned with the scaled image.
     */
    public static void drawSprite(PolygonSpriteBatch batch, SpriteFrame frame, float fx, float fy, int imgClipX, int imgClipY, int imgClipW, int imgClipH, float regionX, float regionY, float rot, float scaleX, float scaleY, Point cameraOffset) {

        drawBitmap(batch, frame.bitmap, (int) (fx + frame.fx * scaleX - cameraOffset.x), (int) (fy + frame.fy * scaleY - cameraOffset.y), imgClipX, imgClipY, imgClipW, imgClipH, 0xff, 0xff, 0xff, 0xff, regionX, regionY, rot, scaleX, scaleY);
    }


    public static void drawSprite(PolygonSpriteBatch batch, SpriteFrame frame, float fx, float fy, float originX, float originY, float angle, float scaleX, float scaleY, Point cameraOffset) {
        drawBitmap(batch, frame.bitmap, (int) (fx + frame.fx * scaleX - cameraOffset.x), (int) (fy + frame.fy * scaleY - cameraOffset.y), -1, -1, -1, -1, 0xff, 0xff, 0xff, 0xff, originX, originY, angle, scaleX, scaleY);
    }

    /**
     * The frame offset is scaled and then rotated by angle before being added; at angle 0 this
     * reduces to x + fx * rotateX and y + fy * rotateY.
     */
    public static void drawSpriteRotateScale(PolygonSpriteBatch batch, SpriteFrame frame, float x, float y, float rotAxisX, float rotAxisY, float rotateX, float rotateY, float angle) {
        drawBitmap(batch, frame.bitmap,
                (int) (x + frame.fx * rotateX * Utility.getCos(angle) + frame.fy * rotateY * Utility.getSin(angle)),
                (int) (y - frame.fx * rotateX * Utility.getSin(angle) + frame.fy * rotateY * Utility.getCos(angle)),
                -1, -1, -1, -1, 0xff, 0xff, 0xff, 0xff, rotAxisX, rotAxisY, angle, rotateX, rotateY);
    }

    public static void drawSpriteRotateScale(PolygonSpriteBatch batch, SpriteFrame frame, float x, float y, float rotAxisX, float rotAxisY, float rotateX, float rotateY, float angle, int tint_r, int tint_g, int tint_b, int tint_a) {
        drawBitmap(batch, frame.bitmap,
                (int) (x + frame.fx * rotateX * Utility.getCos(angle) + frame.fy * rotateY * Utility.getSin(angle)),
                (int) (y - frame.fx * rotateX * Utility.getSin(angle) + frame.fy * rotateY * Utility.getCos(angle)),
                -1, -1, -1, -1, tint_r, tint_g, tint_b, tint_a, rotAxisX, rotAxisY, angle, rotateX, rotateY);
    }

    /**
     * Subtracts the camera offset and forwards the clip rectangle, origin, rotation and scale
     * unchanged with an opaque white tint.
     */
    public static void drawRepeatingBitmap(PolygonSpriteBatch batch, Bitmap bmp, float imgTx, float imgTy, int imgClipX, int imgClipY, int imgClipW, int imgClipH, float regionX, float regionY, float rot, float scaleX, float scaleY, Point cameraOffset) {

        drawBitmap(batch, bmp, (int) (imgTx - cameraOffset.x), (int) (imgTy - cameraOffset.y), imgClipX, imgClipY, imgClipW, imgClipH, 0xff, 0xff, 0xff, 0xff, regionX, regionY, rot, scaleX, scaleY);

    }

    public static void drawRepeatingBitmap(PolygonSpriteBatch batch, Bitmap bmp, float imgTx, float imgTy, int imgClipX, int imgClipY, int imgClipW, int imgClipH, float regionX, float regionY, float rot, float scaleX, float scaleY, Point cameraOffset, int tint_r, int tint_g, int tint_b, int tint_a) {

        drawBitmap(batch, bmp, (int) (imgTx - cameraOffset.x), (int) (imgTy - cameraOffset.y), imgClipX, imgClipY, imgClipW, imgClipH, tint_r, tint_g, tint_b, tint_a, regionX, regionY, rot, scaleX, scaleY);

    }

    /**
     * The position is truncated, while the fractional width and height are kept as the scale of
     * the pixel bitmap.
     */
    public static void fillColor(PolygonSpriteBatch batch, float fx, float fy, float fWidth, float fHeight, int r, int g, int b, int a) {
        Bitmap.drawBitmap(batch, Bitmap.pixelBitmap, (int) fx, (int) fy, -1, -1, -1, -1, r, g, b, a, 0, 0, 0, fWidth, fHeight);
    }

    public static void fillColor(PolygonSpriteBatch batch, float fx, float fy, float fWidth, float fHeight, ColorRGBA color) {
        fillColor(batch, fx, fy, fWidth, fHeight, color.R, color.G, color.B, color.A);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a) {
        font.drawString(text, batch, (int) x, (int) y, r, g, b, a);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a, float scale) {
        font.drawString(text, batch, x, y, r, g, b, a, scale);
    }

    public static void drawString(PolygonSpriteBatch batch, String text, float x, float y, int r, int g, int b, int a, float scaleX, float scaleY, float topW, float topH) {
        font.drawString(text, batch, x, y, r, g, b, a, scaleX, scaleY, topW, topH);
    }

    /**
     * Draws an open polyline through the first sides points and adds the closing edge only when
     * connectFirst is set.
     */
    public static void drawPolygon(PolygonSpriteBatch batch, Point[] vertices, int lineWidth, int sides, int r, int g, int b, int a, float offX, float offY, boolean connectFirst) {
        if (sides > 0) {
            for (int i = 0; i < sides - 1; i++) {
                drawLine(batch, offX + vertices[i].x, offY + vertices[i].y, offX + vertices[i + 1].x, offY + vertices[i + 1].y, lineWidth, r, g, b, a);
            }

            if (connectFirst) {
                drawLine(batch, offX + vertices[sides - 1].x, offY + vertices[sides - 1].y, offX + vertices[0].x, offY + vertices[0].y, lineWidth, r, g, b, a);
            }
        }
    }

    /**
     * Unlike the Point overload, this one closes the outline.
     */
    public static void drawPolygon(PolygonSpriteBatch batch, Vector2[] vectorList, int lineWidth, int sides, int r, int g, int b, int a) {
        if (sides > 0) {
            for (int i = 0; i < sides - 1; i++) {
                drawLine(batch, vectorList[i].x, vectorList[i].y, vectorList[i + 1].x, vectorList[i + 1].y, lineWidth, r, g, b, a);
            }

            drawLine(batch, vectorList[sides - 1].x, vectorList[sides - 1].y, vectorList[0].x, vectorList[0].y, lineWidth, r, g, b, a);
        }
    }


    /**
     * Draws each face of the buffer at (fx, fy) with scale 1, using the buffer's bitmap and tint.
     */
    public static void drawBitmap(PolygonSpriteBatch batch, BitmapBuffer bitmapBuffer, float fx, float fy) {
        for (PolygonFace face : bitmapBuffer.faces) {
            drawTexturedPolygon(batch, face.vertices, fx, fy, 0, 0, 1, 1, face.triangles, bitmapBuffer.bitmap, bitmapBuffer.tintR, bitmapBuffer.tintG, bitmapBuffer.tintB, bitmapBuffer.tintA);
        }
    }

    /**
     * Points are squares anchored at their top-left corner, not centered; this overload truncates
     * before subtracting the camera.
     */
    public static void drawPoint(PolygonSpriteBatch batch, float x, float y, Point cameraOffset, ColorRGBA color) {
        fillColor(batch, (int) x - cameraOffset.x, (int) y - cameraOffset.y, 5f, 5f, color.R, color.G, color.B, color.A);
    }

    public static void drawPoint(PolygonSpriteBatch batch, float x, float y) {
        fillColor(batch, (int) x, (int) y, 10, 10, 0xff, 0, 0, 0xff);
    }

    public static void drawPoint2(PolygonSpriteBatch batch, float x, float y) {
        fillColor(batch, (int) x, (int) y, 20, 20, 0xff, 0, 0, 0xff);
    }

    public static void drawPoint(PolygonSpriteBatch batch, float x, float y, ColorRGBA color) {
        fillColor(batch, (int) x, (int) y, 5, 5, color.R, color.G, color.B, color.A);
    }

    public static void drawPoint(PolygonSpriteBatch batch, float x, float y, Point cameraOffset) {
        drawPoint(batch, x - cameraOffset.x, y - cameraOffset.y);
    }

    public static void drawPoint(PolygonSpriteBatch batch, Point location) {
        drawPoint(batch, location.x, location.y);
    }

    public static void drawPoint(PolygonSpriteBatch batch, Point location, Point cameraOffset) {
        drawPoint(batch, location.x - cameraOffset.x, location.y - cameraOffset.y);
    }

    /**
     * Writes the path into a .txt file next to it: a/b.png produces a/b.png.txt. A path without a
     * slash throws StringIndexOutOfBoundsException at substring.
     */
    public static void resourceAccessed(String path) {
        LoadResources.saveFileAsString(path.substring(0, path.lastIndexOf("/")) + "/" + path.substring(path.lastIndexOf("/") + 1) + ".txt", path);
    }

    /**
     * Uses full red and green with zero blue.
     */
    public static void drawLineAtAnAngle(PolygonSpriteBatch batch, float x, float y, float angle, float length, Point camera) {
        drawLineAtAnAngle(batch, x, y, angle, length, camera, 0Xff, 0Xff, 0);
    }

    /**
     * Rotation origin at the image center, scale 1, white tint with the given alpha.
     */
    public static void drawBitmap(PolygonSpriteBatch batch, Bitmap bmp, float fx, float fy, int alpha) {
        drawBitmap(batch, bmp, fx, fy, bmp.getWidth() / 2, bmp.getHeight() / 2, 0, 1, 1, alpha);
    }

    /**
     * Handshake flag shared by disposeAtlases and initializeAtlasesOnUIThread.
     */
    private static boolean isAtlasDisposed = false;
    /**
     * A null atlas is ignored; otherwise disposal runs on the UI thread, and other threads wait
     * for it.
     */
    private static void disposeAtlases(final PixmapAtlas atlasToDispose) {

        if (atlasToDispose == null) {
            return;
        }

        if (Thread.currentThread().getId() != GameGDX.uiThreadID) {
            isAtlasDisposed = false;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    Debug.print("Disposing Atlas: " + atlasToDispose.getName());
                    atlasToDispose.dispose();
                    isAtlasDisposed = true;
                }
            });

            while (!isAtlasDisposed) {
                PlatformService.sleepThread(1);
            }
        } else {
            Debug.print("Disposing Atlas: " + atlasToDispose.getName());
            atlasToDispose.dispose();
        }


    }



    /**
     * Reports an error through GameError if atlases already exist, so disposePackedAtlas or
     * clearPackedAtlas must come first. The atlases are then built on the UI thread, and other
     * threads wait.
     */
    public static void initializeAtlasesOnUIThread() {
        if(!isPixMapEmpty()) GameError.throwError("ATLAS INITIALZIED WITHOUT DEALLOCATING PREVIOUS");

        pixMapAtlases.clear();

        if (Thread.currentThread().getId() != GameGDX.uiThreadID) {
            isAtlasDisposed = false;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    initializeAtlases();
                    isAtlasDisposed = true;
                }
            });
            while (!isAtlasDisposed) {
                PlatformService.sleepThread(5);
            }
        } else {
            initializeAtlases();
        }
    }
    /**
     * DEFAULT is 4096 square when the device allows at least 4096 and 2048 otherwise; HUD is 2048
     * in both cases.
     */
    private static void initializeAtlases() {
        pixMapAtlases.clear();
        String atlasName = "DEFAULT";

        int size = DEVICE_MAX_TEXTURE_SIZE >= 4096 ? 4096 : 2048;
        Debug.print("Using Atlas Size Of : "+ size);
        Debug.print("Creating ATLAS: DEFAULT");
        PixmapAtlas atlas = new PixmapAtlas(atlasName, size, size, 2, true, true);

        Debug.print("Creating ATLAS: HUD");
        PixmapAtlas atlas1 = new PixmapAtlas("HUD", 2048, 2048, 2, true, false);

        pixMapAtlases.put(Packing.DEFAULT, atlas);
        pixMapAtlases.put(Packing.HUD, atlas1);
    }

    public static void writeAtlasesToDisk() {
        writeAtlasesToDisk(pixMapAtlases.get(Packing.DEFAULT), "DEFAULT_ATLAS");
        writeAtlasesToDisk(pixMapAtlases.get(Packing.HUD), "HUD_ATLAS");
    }

    public static void writeAtlasesToDisk(String name) {
        writeAtlasesToDisk(pixMapAtlases.get(Packing.DEFAULT), name + " " + "DEFAULT_ATLAS");
    }

    /**
     * Does nothing when the atlas does not exist.
     */
    public static void writeAtlasesToDisk(PixmapAtlas atlas, String name) {

        if (atlas == null) return;
        atlas.writeToDisk(name);

    }

    public static void packImageInAtlas(PixmapAtlas atlas, final String filepath, final Pixmap pixmap) {
        packImage(atlas, filepath, pixmap);
    }

    private static boolean isPacked = false;

    /**
     * Packing runs on the UI thread and the caller waits; with a null pixmap the atlas loads the
     * image from filePath itself.
     */
    public static void packImage(final PixmapAtlas pixmapAtlas, final String filePath, final Pixmap pixmap) {

        isPacked = false;
        Utility.runOnUiThread(new Runnable() {
            public void run() {
                if (pixmap == null) {
                    pixmapAtlas.pack(filePath);
                } else {
                    pixmapAtlas.pack(filePath, pixmap);
                }
                isPacked = true;
            }
        });

        while (!isPacked) {
            PlatformService.sleepThread(5);
        }
    }

    /**
     * Reports an error when either atlas has grown past a single page.
     */
    public static void checkAtlasCount() {
        int currentPageCount = pixMapAtlases.get(Packing.DEFAULT).getPagesCount();
        if (currentPageCount > 1) GameError.throwError("ERROR: GAME ATLAS COUNT EXCEEDED: " + currentPageCount);

        currentPageCount = pixMapAtlases.get(Packing.HUD).getPagesCount();
        if (currentPageCount > 1) GameError.throwError("ERROR: HUD ATLAS COUNT EXCEEDED: " + currentPageCount);
    }

    /**
     * Collects every png under folder, sorts them with the DEFAULT atlas's ordering and packs them
     * in that order into the chosen atlas. pixmapPaths maps each pixmap back to its file, because
     * sorting changes the order.
     */
    public static void preLoadGameData(String folder, Packing atlasType) {

        Debug.print("Preloading GameData from: " + folder, (short) 64);
        DictionaryKeyValue<Pixmap, String> pixmapPaths = new DictionaryKeyValue<Pixmap, String>();
        Array<Pixmap> pixmsps = new Array<Pixmap>();
        loadIntoPixmapArray(folder, pixmsps, pixmapPaths);

        Debug.print("Sorting preloaded images..");
        sort(pixmsps);

        for (Pixmap m : pixmsps) {
            String filepath = pixmapPaths.get(m);
            Debug.print("Adding to atlas: " + filepath);
            packImage(pixMapAtlases.get(atlasType), filepath, m);
        }
    }

    /**
     * Without a mapping the folder is listed directly and names are prefixed with folder. With a
     * mapping, each key containing folder is kept and its mapped value becomes the file name.
     * Non-.tex folders are searched recursively, and each loaded pixmap is registered for
     * disposal.
     */
    private static void loadIntoPixmapArray(String folder, Array<Pixmap> pixmsps, DictionaryKeyValue<Pixmap, String> pixmapPaths) {

        Debug.print("Preloading: Searching: " + folder, (short) 64);

        ArrayList<String> list = new ArrayList<String>();

        if (directoryMapping.size() == 0) {
            list.addAllElements(LoadResources.getFileList(folder));
        } else {
            Iterator<String> it = directoryMapping.getIterator();

            String key;
            while (it.moveNext()) {
                key = it.currentElement();

                if (key.contains(folder)) {
                    list.addElement(key);
                }
            }
        }

        Iterator<String> it = list.getIterator();
        String fileName;

        while (it.moveNext()) {
            if (directoryMapping.size() == 0) {
                fileName = folder + "/" + it.currentElement();
            } else {
                fileName = directoryMapping.get(it.currentElement());
            }

            if (fileName.endsWith(".png")) {
                Debug.print("Preloading: Loading: " + fileName, (short) 64);

                Pixmap pixmap = new Pixmap(Gdx.files.internal(fileName));
                ListsToDisposeLists.addToList(pixmap);

                pixmsps.add(pixmap);
                pixmapPaths.put(pixmap, fileName);
            } else if (!fileName.endsWith(".tex") && LoadResources.isFolder(fileName)) {
                loadIntoPixmapArray(fileName, pixmsps, pixmapPaths);
            }
        }
    }

    public static void packImageInAtlas(String filepath, final Pixmap pixmap) {
        packImageInAtlas(pixMapAtlases.get(Packing.DEFAULT), filepath, pixmap);
    }

    /**
     * Reads the back buffer with rows flipped, copies the bytes into an RGBA8888 pixmap and wraps
     * the uploaded texture in a Bitmap.
     */
    public static Bitmap getScreenShot() throws Exception {
        byte[] pixel = ScreenUtils.getFrameBufferPixels(0, 0, Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), true);

        Pixmap p = new Pixmap(Gdx.graphics.getBackBufferWidth(), Gdx.graphics.getBackBufferHeight(), Pixmap.Format.RGBA8888);
        BufferUtils.copy(pixel, 0, p.getPixels(), pixel.length);
        Texture t = new Texture(p);

        Bitmap bmp = new Bitmap(t);
        return bmp;
    }


    /**
     * Applies the same offset rotation as drawSpriteRotateScale, with a caller-chosen tint.
     */
    public static void drawSprite2(PolygonSpriteBatch batch, SpriteFrame frame, float fx, float fy, float rRotationX, float rRotationY, float rScaleX, float rScaleY, float rAngle, int r, int g, int b, int a) {
        int tempX = (int) (fx + frame.fx * rScaleX * Utility.getCos(rAngle) + frame.fy * rScaleY * Utility.getSin(rAngle));
        int tempY = (int) (fy - frame.fx * rScaleX * Utility.getSin(rAngle) + frame.fy * rScaleY * Utility.getCos(rAngle));


        drawBitmap(batch, frame.bitmap, tempX, tempY, -1, -1, -1, -1, r, g, b, a, rRotationX, rRotationY, rAngle, rScaleX, rScaleY);
    }


    /**
     * The UI thread creates the sprite from the atlas region and stores it, with its texture, on
     * this instance while the caller waits. This sprite is not given the vertical flip that the
     * constructors apply.
     */
    private Sprite getSpriteFromPixmapAtlas(final PixmapAtlas atlas, final String filePath) {
        isLoaded = false;
        Utility.runOnUiThread(new Runnable() {
            public void run() {
                TextureAtlas.AtlasRegion atlRegion = atlas.getAtlasRegion(filePath);
                Sprite sprite = new Sprite(atlRegion);
                Bitmap.this.sprite = sprite;
                image = sprite.getTexture();

                isLoaded = true;
            }
        });
        while (!isLoaded) {
            PlatformService.sleepThread(5);
        }
        return sprite;
    }

    /**
     * Package-sourced bitmaps, and those from the runtime packer, share the atlas texture, which
     * removePackage or the packer disposes, so they return here.
     */
    public void dispose() {

        if (isFromPackage) {
            return;
        }

        // A second call returns here, so the texture is disposed only once.
        if (isDisposed) {
            return;
        }

        // The flag is set even when texture disposal throws, so the waiting thread is always
        // released.
        if (Thread.currentThread().getId() != GameGDX.uiThreadID) {
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    Debug.print("Disposing: " + path + " packing: " + packedType);
                    try {
                        if (image != null)
                            image.dispose();
                    } catch (GdxRuntimeException e) {
                        Debug.print("Already disposed");
                    }

                    isDisposed = true;
                }
            });

            while (!isDisposed) {
                PlatformService.sleepThread(1);
            }
        } else {
            Debug.print("Disposing: " + path + " packing: " + packedType);
            try {
                // Marked first, so a throwing dispose still counts as done.
                isDisposed = true;
                if (image != null)
                    image.dispose();
            } catch (GdxRuntimeException e) {
                Debug.print("Already disposed");
            }
        }


    }

    /**
     * Requires image to be set. The UI thread applies the filter directly; any other thread posts
     * it and waits on isLoaded.
     */
    public void setFiltering(final int minFilter, final int magFilter) {
        if (Thread.currentThread().getId() != GameGDX.uiThreadID) {
            isLoaded = false;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {

                    image.setFilter(getFilter(minFilter), getFilter(magFilter));

                    isLoaded = true;
                }
            });
            while (!isLoaded) {
                PlatformService.sleepThread(1);
            }
        } else {
            image.setFilter(getFilter(minFilter), getFilter(magFilter));
        }
    }

    /**
     * With mipmaps, FILTER_NEAREST maps to MipMapNearestNearest and anything else to
     * MipMapLinearNearest; without them, to Nearest or Linear.
     */
    private Texture.TextureFilter getFilter(int filter) {
        if (useMipMaps) {
            return filter == Bitmap.FILTER_NEAREST ? Texture.TextureFilter.MipMapNearestNearest : Texture.TextureFilter.MipMapLinearNearest;
        }
        return filter == Bitmap.FILTER_NEAREST ? Texture.TextureFilter.Nearest : Texture.TextureFilter.Linear;
    }

    /**
     * Requires image to be set; follows the same UI-thread rule and isLoaded wait as setFiltering.
     */
    public void setWrap(final int u, final int v) {
        if (Thread.currentThread().getId() != GameGDX.uiThreadID) {
            isLoaded = false;
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    image.setWrap(u == Bitmap.WRAP_REPEAT ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge,
                            v == Bitmap.WRAP_REPEAT ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
                    isLoaded = true;
                }
            });
            while (!isLoaded) {
                PlatformService.sleepThread(1);
            }
        } else {
            image.setWrap(u == Bitmap.WRAP_REPEAT ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge,
                    v == Bitmap.WRAP_REPEAT ? Texture.TextureWrap.Repeat : Texture.TextureWrap.ClampToEdge);
        }
    }

    @Override
    public String toString() {
        return super.toString() + " : " + path;
    }
    /**
     * Prepares the texture data unless the caller says it is ready, writes the pixmap to
     * mypixmap.png in local storage and returns the encoded bytes. Each call overwrites that file.
     */
    public EBitmap getEBitmap(boolean isPrepared) {
        if(!isPrepared) image.getTextureData().prepare();
        Pixmap p = image.getTextureData().consumePixmap();
        PixmapIO.writePNG(Gdx.files.local("mypixmap.png"), p);
        byte[] buffer = Gdx.files.local("mypixmap.png").readBytes();
        return new EBitmap(buffer);
    }





    /**
     * Returns false when the path is held in a bundle and true after packing. It scans pathToScan,
     * the customer folders and the fixed game-object folders, then drops grid images. Four loaders
     * fill a shared pixmap array while one consumer packs it in order, and the atlas is finally
     * uploaded on the UI thread.
     */
    public static boolean loadRuntimePackage( String pathToScan) {

        if( AssetsBundleManager.checkBundle(pathToScan)) return false;
        long runtimePixmapPackingCallStart = System.currentTimeMillis();
        long pixmapLoadingTime[] = new long[1];
        long packToAtlasTime[] = new long[1];

        ArrayList<FileHandle> arrayList = new ArrayList<FileHandle>();
        runtimePacker = new RuntimePacker();

        GameGDX.instance.platformUtilities.recursivelyIterateFiles(pathToScan, arrayList, true);
        ArrayList<String> pathArray = BitmapCacher.retrieveCustomerFolders();
        GameGDX.instance.platformUtilities.recursivelyIterateFiles("Images/GameObjects/chair_skeleton", arrayList, true);
        GameGDX.instance.platformUtilities.recursivelyIterateFiles("Images/GameObjects/table_skeleton", arrayList, true);
        GameGDX.instance.platformUtilities.recursivelyIterateFiles("Images/GameObjects/OrderBubble", arrayList, true);
        GameGDX.instance.platformUtilities.recursivelyIterateFiles("Images/GameObjects/timer", arrayList, true);
        GameGDX.instance.platformUtilities.recursivelyIterateFiles("Images/GameObjects/dustbin_skeleton", arrayList, true);

        for(int p=0; p<pathArray.size(); p++){
            String spath = pathArray.elementAt(p);
            GameGDX.instance.platformUtilities.recursivelyIterateFiles(spath, arrayList, true);
        }

        // Stepping back one index after a removal rechecks the element that shifted into the freed
        // slot.
        for(int i=0; i<arrayList.size();i++){
            if(arrayList.elementAt(i).path().contains("gameObjects/grid")){
                arrayList.removeElementAt(i);
                i--;
            }
        }

        long runtimePathsScanTime = System.currentTimeMillis();

        final int N_THREADS = 4;

        // Shared between the loaders, which fill slots, and the consumer, which empties them.
        final Pixmap[] pixmaps = new Pixmap[arrayList.size()];

        // Each loader takes a contiguous slice of the list and the last one also takes the
        // remainder: ten files give slices 0-2, 2-4, 4-6 and 6-10.
        final int subListSize = arrayList.size()/N_THREADS;

       // one flag per loader thread, plus one for the packing consumer
       final boolean isPixmapLoadingThreadsDone[] = new boolean[N_THREADS+1];
       for(int i =0; i< N_THREADS; i++){

            final int finalI = i;
            pixmapLoaderService.submit(new Runnable() {
                @Override
                public void run() {
                    final int startIndex = finalI * subListSize;
                    final int endIndex = ((finalI + 1) >= N_THREADS) ? arrayList.size() : (finalI * subListSize + subListSize);
                    for(int p = startIndex; p < endIndex; p++){
                        long startLoadingTime = System.currentTimeMillis();
                        pixmaps[p] = new Pixmap(arrayList.elementAt(p));
                        // Sums loading time across all threads, so the total can exceed the
                        // elapsed wall time.
                        pixmapLoadingTime[0] += (System.currentTimeMillis() - startLoadingTime);
                    }
                    isPixmapLoadingThreadsDone[finalI] = true;
                }
            });

        }

       // Walks the files in list order and sleeps on each slot until a loader has filled it. The
       // slot's pixmap is then disposed and cleared even when its folder is excluded from packing.
       pixmapCosumerService.submit(new Runnable() {
           @Override
           public void run() {
               for(int i = 0; i< arrayList.size(); i++){
                   long startPackTime = System.currentTimeMillis();

                   while (pixmaps[i] == null) {
                       PlatformService.sleepThread(2);
                   }
                   String filePath = arrayList.elementAt(i).path();
                   String[] splitName = filePath.split("/");
                   // Takes the parent folder name without _skeleton:
                   // Images/GameObjects/chair_skeleton/leg.png gives chair.
                   String folderName = splitName[splitName.length - 2].replace("_skeleton", "");
                   float assetScale = LowEndDeviceConfigManager.getAssetScale(filePath);
                   // Coin sprites are packed at full scale whatever the device asset scale.
                   if(filePath.contains("coinSprites")){
                       assetScale = 1;
                   }
                   if (!LowEndDeviceConfigManager.shouldExcludeAsset(folderName)) {
                       // Strips the extraction folder so packer keys match the paths that bitmap
                       // lookups pass to findRegion.
                       runtimePacker.pack(arrayList.elementAt(i).path().replace("assets_bundles_extracted/", ""), pixmaps[i], assetScale);
                   }
                   pixmaps[i].dispose();
                   pixmaps[i] = null;

                   packToAtlasTime[0] += (System.currentTimeMillis()- startPackTime);
               }
               isPixmapLoadingThreadsDone[N_THREADS] = true;
           }
       });

       // Waits for all five flags, four loaders plus the consumer; the fixed indices assume
       // N_THREADS is 4.
       while (!isPixmapLoadingThreadsDone[0] ||!isPixmapLoadingThreadsDone[1] ||!isPixmapLoadingThreadsDone[2] ||!isPixmapLoadingThreadsDone[3] || !isPixmapLoadingThreadsDone[4]){
           PlatformService.sleepThread(5);
       }

       long startUpdateTime = System.currentTimeMillis();
        // Flag 0 is reused as the handshake for the UI-thread atlas upload.
        isPixmapLoadingThreadsDone[0] = false;
       Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Uploads the packed pages as textures on the UI thread, then frees the packer's
                // pixmaps.
                runtimePacker.updateAtlas();
                runtimePacker.disposePixmaps();
                isPixmapLoadingThreadsDone[0] = true;
            }
        });
        while (!isPixmapLoadingThreadsDone[0]){
           PlatformService.sleepThread(5);
        }
        long runtimePackingCallend = System.currentTimeMillis();
        // Timing is printed only when levels are not advanced automatically.
        if(!Game.autoNextLevel){
            System.out.println("EndTime Paths"+( runtimePathsScanTime-runtimePixmapPackingCallStart));
            System.out.println("EndTime Pixmap"+pixmapLoadingTime[0]);
            System.out.println("EndTime Pack"+ packToAtlasTime[0]);
            System.out.println("EndTime Update"+(runtimePackingCallend-startUpdateTime));
        }

        return true;
    }

    /**
     * Writes each runtime-packer texture to local storage as 1.png, 2.png and so on, in the
     * iteration order of the texture set.
     */
    private static void writeToDisk() {
        ObjectSet.ObjectSetIterator iterator=runtimePacker.getTextures().iterator();
        int count=1;
        while (iterator.hasNext){
            FileHandle rs=Gdx.files.local((count++ )+".png");
            Texture texture= (Texture) iterator.next();
            if(!texture.getTextureData().isPrepared())texture.getTextureData().prepare();
            Pixmap p = texture.getTextureData().consumePixmap();
            PixmapIO.writePNG(rs, p);
        }

    }

}
