/*
 * Builds packed texture atlases for every level and then exits the application. The constructor
 * walks the level list from the first level. For each level it collects every PNG under the
 * level's gameData folder, sorts them, packs them into atlases and writes those to disk under a
 * name built from the level's area and mission. All work happens in the constructor, and the view
 * callbacks do nothing.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.newgameproject.Level;
import com.taltavik.newgameproject.LevelInfo;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

public class ViewAtlasTest_ALLMAPS extends GameView {
    

    Array<Pixmap> pixmapArray;
    boolean blockDeallocation = false;
    /**
     * Maps each loaded pixmap to its file path so pack can register it under that path.
     */
    DictionaryKeyValue<Pixmap, String> pixmapPathTable = new DictionaryKeyValue<>();
    public ViewAtlasTest_ALLMAPS() {
        
        Bitmap.initStatics();

        LevelInfo.initNormal(1);
        Level level = LevelInfo.getFirstLevel();

        // The do-while processes the first level before asking for the next, and it stops when
        // getNextLevel returns null.
        do {
            String levelPathFolder = LevelInfo.getLevelFolderPathOfCurrentLevelOrMode(level) + "/gameData";
            
            asdasd(levelPathFolder, level.getArea() + level.getMission());
            
            level = LevelInfo.getNextLevel();
        } while (level != null);


        PlatformService.exit();
        
    }

    /**
     * blockDeallocation stops a nested call from re-entering while this one runs.
     */
    @Override
    public void _deallocateClass() {
        if (blockDeallocation) {
            return;
        }
        blockDeallocation = true;
        pixmapArray = null;
        blockDeallocation = false;
    }

    /**
     * Order matters: atlases are initialised and packing is switched on before loading. Packing is
     * switched off before the atlases are written, and they are then disposed and cleared so the
     * next level starts empty. pixmapArray is replaced per level, so each atlas holds only that
     * level's images.
     */
    private void asdasd(String path, String outputPath) {
        pixmapArray = new Array<>();
        Bitmap.initializeAtlasesOnUIThread();
        Bitmap.setCurrentPackingMode(Bitmap.Packing.DEFAULT);

        long time = PlatformService.currentTimeMillis();
        load(path);
        sort();
        pack();

        Debug.print("time: " + (PlatformService.currentTimeMillis() - time));

        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
        Bitmap.writeAtlasesToDisk(outputPath);
        Bitmap.disposePackedAtlas();
        Bitmap.clearPackedAtlas();
    }

    private void sort() {
        Bitmap.sort(pixmapArray);
    }

    private void pack() {
        for (Pixmap pixmap : pixmapArray) {
            Bitmap.packImageInAtlas(pixmapPathTable.get(pixmap), pixmap);
        }
    }

    /**
     * Recursive: PNG files are loaded through an internal file handle, while other entries are
     * descended into only when a local file handle reports a directory. A missing folder is logged
     * and skipped.
     */
    private void load(String path) {
        String[] list = LoadResources.getFileList(path);

        Debug.print("load: " + path);


        if (list == null) {
            Debug.print("DOES NOT EXIST: " + path);
            return;
        }
        for (int i = 0; i < list.length; i++) {
            String s = path + "/" + list[i];
            if (s.endsWith(".png")) {
                Pixmap pixmap = new Pixmap(Gdx.files.internal(s));
                pixmapArray.add(pixmap);
                pixmapPathTable.put(pixmap, s);
            } else {
                if (Gdx.files.local(s).isDirectory()) {
                    load(s);
                }
            }
        }
    }

    /**
     * Frees this view's data first, then every registered static.
     */
    @Override
    public void deallocate() {
        _deallocateClass();
        DeallocateStatic._deallocateAllStatics();
    }

    public static void _deallocateStatic() {
    }
    
    @Override
    public void handleSwipe(int distance, int direction) {
        
    }

    @Override
    public void keyPressed(int key, int mode) {
        
    }

    @Override
    public void keyReleased(int key, int mode) {
        
    }

    @Override
    public void keyRepeated(int key, int mode) {
        
    }

    @Override
    public void onBackKey() {
        
    }

    @Override
    public void paint(PolygonSpriteBatch g, float z) {
        
    }

    @Override
    public void paint3D(ModelBatch g) {
        
    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {
        
    }

    @Override
    public void pause() {
        
    }

    @Override
    public void pointerDragged(int pId, int x, int y) {
        
    }

    @Override
    public void pointerPressed(int pId, int x, int y) {
        
    }

    @Override
    public void pointerReleased(int pId, int x, int y) {
        
    }

    @Override
    public void resume() {
        
    }

    @Override
    public void update() {
        
    }

    @Override
    public void userInputReceived(int keyId, String result) {
        
    }

    @Override
    public void userSelectionReceived(int rowId, int selectedIndex, String[] allValues) {
        
    }
}
