/*
 * Runs a one-shot texture atlas packing pass from its constructor and then exits the process. It
 * sets up Bitmap statics and atlases and switches packing to DEFAULT. It then recursively loads
 * every .png file under one map folder into Pixmaps, sorts them with Bitmap.sort and packs each
 * into the atlas under its source path. Finally it prints the elapsed milliseconds, sets packing
 * back to NONE, sleeps one second and exits. pixmapPathTable maps each Pixmap back to its path
 * because sorting reorders pixmapArray. The other view callbacks are empty or only delegate to the
 * superclass.
 */
package com.taltavik.tests;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.utils.Array;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;
import com.taltavik.platform.PlatformService;

import java.util.Iterator;

public class ViewAtlasTest extends GameView {
    /**
     * Re-entry guard: while _deallocateClass is running, a nested call returns immediately.
     */
    boolean blockDeallocation = false;
    DictionaryKeyValue<Pixmap, String> pixmapPathTable = new DictionaryKeyValue<Pixmap, String>();
    Array<Pixmap> pixmapArray = new Array<Pixmap>();

    public ViewAtlasTest()
    {
        Bitmap.initStatics();
        Bitmap.initializeAtlasesOnUIThread();
        // DEFAULT packing stays active for the whole load, sort and pack sequence and is switched
        // to NONE only afterwards.
        Bitmap.setCurrentPackingMode(Bitmap.Packing.DEFAULT);
        // Start time for the elapsed-time print, which covers loading, sorting and packing.
        long t=PlatformService.currentTimeMillis();
        load("maps/episode1/area05/mission01/gameData");

        // Sorting must come before pack, because pack inserts images into the atlas in
        // pixmapArray's order.
        sort();
        pack();
        Debug.print("time: "+(PlatformService.currentTimeMillis()-t));
        Bitmap.setCurrentPackingMode(Bitmap.Packing.NONE);
        PlatformService.sleepThread(1000);
        PlatformService.exit();
    }

    @Override
    public void _deallocateClass()
    {
        if (blockDeallocation) return;
        blockDeallocation = true;

        // Only the array reference is dropped; pixmapPathTable keeps its entries.
        pixmapArray = null;

        blockDeallocation = false;


    }

    public static void _deallocateStatic()
    {

    }


    private void sort(){
        Bitmap.sort(pixmapArray);
    }
    private void pack(){
        Iterator<Pixmap>iter=pixmapArray.iterator();
        while(iter.hasNext()){
            Pixmap p=iter.next();
            // The path is looked up by the Pixmap itself, which load stored as the key.
            String path=pixmapPathTable.get(p);
            Bitmap.packImageInAtlas(path,p);
        }
    }
    private void load(String folder){
        Debug.print("atlastest load: "+folder);
        // Entries are names relative to folder, so each is joined with a slash, for example entry
        // a.png under gameData gives gameData/a.png.
        String[]list= LoadResources.getFileList(folder);
        for(int i=0;i<list.length;i++){
            String path=folder+"/"+list[i];
            if(path.endsWith(".png")){
                // Images are read through an internal file handle, while the directory test below
                // uses a local file handle.
                Pixmap p=new Pixmap(Gdx.files.internal(path));
                pixmapArray.add(p);
                pixmapPathTable.put(p,path);
            }else if(Gdx.files.local(path).isDirectory()){
                // Recurses with the joined path as the new folder; entries that are neither .png
                // files nor directories are skipped.
                load(path);
            }
        }

    }

    @Override
    public void handleSwipe(int direction, int gestureKey) {

    }

    @Override
    public void keyPressed(int keyCode, int type) {

    }

    @Override
    public void keyReleased(int keyCode, int type) {

    }

    @Override
    public void keyRepeated(int keyCode, int type) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }


    @Override
    public int getViewToSet() {
        return super.getViewToSet();
    }

    @Override
    public void setViewToSet(int viewToSet) {
        super.setViewToSet(viewToSet);
    }

    @Override
    public void deallocate() {
        // Clears this instance's state first, then every registered static through
        // DeallocateStatic.
        _deallocateClass();
        DeallocateStatic._deallocateAllStatics();
    }


    @Override
    public void update() {

    }

    @Override
    public void paint(PolygonSpriteBatch g, float deltaTime) {

    }

    @Override
    public void paint3D(ModelBatch mb) {

    }

    @Override
    public void paintGUI(PolygonSpriteBatch g) {

    }

    @Override
    public void pointerDragged(int pointer, int x, int y) {

    }

    @Override
    public void pointerPressed(int pointer, int x, int y) {

    }

    @Override
    public void pointerReleased(int pointer, int x, int y) {

    }

    @Override
    public void onBackKey() {

    }

    @Override
    public void adDownloadCompleted(String adType){
        super.adDownloadCompleted(adType);
    }

    @Override
    public void adDownloadFailed(String adType){
        super.adDownloadFailed(adType);
    }

    @Override
    public void onReturnFormAd(){
        super.onReturnFormAd();
    }

    @Override
    public int getPromoSpot(){
        return super.getPromoSpot();
    }

    @Override
    public void userInputReceived(int requestId, String inputText) {

    }

    @Override
    public void userSelectionReceived(int requestId, int selecedtOption, String[] options) {

    }

}
