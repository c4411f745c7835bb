/*
 * Gathers every file under the Configs/ folder into one combined text file, reads that file back
 * into per-file key/value tables and prints each table to the debug log. The constructor first
 * truncates CombinedCSV.csv. It then walks the folder recursively, appending each file wrapped in
 * marker lines with a "Path;" header and recording its path. Next it parses those blocks into
 * combinedTable, keyed by the header path. Last it prints each recorded path's table. The order
 * matters: parsing reads only what the walk wrote, and printing reads only what parsing stored.
 * The view's input, update and paint hooks are all empty.
 */
package com.taltavik.newgameproject.views;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.DeallocateStatic;
import com.taltavik.gamemanager.GameView;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.LoadResources;

import java.io.IOException;

public class ViewCSVCombiner extends GameView {
        /**
         * Re-entry guard for _deallocateClass: it is true only while teardown runs, so a nested
         * call returns at once instead of clearing fields twice.
         */
        boolean blockDeallocation = false;

        private ArrayList<String> csvPaths;
        private String combinedCSVPath;
        private DictionaryKeyValue<String, DictionaryKeyValue<String, String>> combinedTable;
        private FileHandle combinedCSV;
        public ViewCSVCombiner() {
            ID = 521;
            csvPaths = new ArrayList<>();
            combinedCSVPath = "CombinedCSV.csv";
            combinedTable = new DictionaryKeyValue<>();

            combinedCSV = new FileHandle(combinedCSVPath);
            // Overwrites the file with nothing, because every later write appends. Without this,
            // blocks from an earlier run would stay in the file and be parsed again.
            combinedCSV.writeString("", false);

            // Must run before fillCombinedTable, which parses only what this walk appended, and
            // printCSVs then needs both csvPaths and combinedTable filled.
            getPathsAndFillCombinedCSV("Configs/");
            fillCombinedTable();

            printCSVs();
        }

        @Override
        public void _deallocateClass() {
            if (blockDeallocation)
                return;
            blockDeallocation = true;
            if (csvPaths != null) csvPaths.removeAllElements();
            csvPaths = null;
            combinedCSV = null;
            combinedTable = null;
            blockDeallocation = false;
        }

        public static void _deallocateStatic() {
        }

        @Override
        public void deallocate() {
            _deallocateClass();
            // Instance fields are cleared first, then the shared static teardown runs.
            DeallocateStatic._deallocateAllStatics();
        }

        @Override
        public void handleSwipe(int swipe, int swipeDuration) {

        }

        @Override
        public void keyPressed(int keyCode, int gameKeyCode) {

        }

        @Override
        public void keyRepeated(int keyCode, int gameKeyCode) {

        }

        @Override
        public void keyReleased(int keyCode, int gameKeyCode) {

        }

        @Override
        public void onBackKey() {

        }

        @Override
        public void paint(PolygonSpriteBatch g, float gameTime) {

        }

        @Override
        public void paint3D(ModelBatch batch) {

        }

        @Override
        public void paintGUI(PolygonSpriteBatch g) {

        }

        @Override
        public void pause() {

        }

        @Override
        public void pointerDragged(int id, int x, int y) {

        }

        @Override
        public void pointerPressed(int id, int x, int y) {

        }

        @Override
        public void pointerReleased(int id, int x, int y) {

        }

        @Override
        public void resume() {

        }

        @Override
        public void update() {

        }

        @Override
        public void userInputReceived(int i, String s) {

        }

        @Override
        public void userSelectionReceived(int i, int i1, String[] strings) {

        }

        private void getPathsAndFillCombinedCSV(String directoryPath) {
            // The walk starts with an empty csvPaths, so its order is the order in which files
            // were found.
            getCSVPath(directoryPath);
        }
        private void printCSVs() {
            for (int i = 0; i < csvPaths.size(); i++) {
                // The same path string is used as the lookup key, because fillCombinedCSV wrote it
                // into the block's "Path;" header, where fillCombinedTable picks it up as the
                // table name.
                String path = csvPaths.elementAt(i);
                // Label is the text between the last '/' and the first '.' after it (or the end),
                // e.g. "Configs/enemy.csv" prints as "enemy".
                String name = path.substring(path.lastIndexOf('/') + 1);
                Debug.print((name.indexOf('.') < 0 ? name : name.substring(0, name.indexOf('.'))) + " ->" + loadCSVFile(path));
            }
        }

        // Each file block starts with "=====###=====", followed by "Path;<path>", and ends with "=====***====="
        private void fillCombinedTable() {
            String combinedCSVString = null;
            try {
                combinedCSVString = LoadResources.loadFileAsString(combinedCSVPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Removing '\r' lets files with CRLF and LF line endings split the same way on "\n",
            // and trim drops the trailing newline so no empty last line is produced.
            String[] csvVector = Utility.splitCustom(combinedCSVString.replace("\r", "").trim(), "\n");

            for (int i = 0; i < csvVector.length; i++) {
                // A start marker is followed by the "Path;<path>" line, so field [1] of that line
                // becomes the table name for the whole block.
                if (csvVector[i].contains("=====###=====")) {
                    i++;
                    String name = Utility.split(csvVector[i], ";")[1];
                    DictionaryKeyValue<String, String> tempTable = new DictionaryKeyValue<>();

                    // The pre-increment moves past the header line before the first check, and the
                    // loop stops at the block's end marker, which fillCombinedCSV writes after
                    // every file.
                    while (!csvVector[++i].contains("=====***=====")) {
                        if (csvVector[i].startsWith("//")) continue;
                        String[] temp = Utility.split(csvVector[i], ";");

                        // A row needs a second field and a non-empty key, e.g. "speed;5;x" stores
                        // speed -> 5 and ignores the extra column, while ";5" or a line with no
                        // ';' is skipped.
                        if(temp.length > 1 && !temp[0].equals("")) {
                            String key = temp[0];
                            String value = temp[1];
                            // Strips a trailing comment from the value, e.g. "5 // fast" becomes
                            // "5".
                            if (value.contains("//"))
                                value = Utility.split(value, "//")[0].trim();

                            tempTable.put(key, value);
                        }
                    }

                    // A later block with the same path replaces the earlier table.
                    combinedTable.put(name, tempTable);
                }
            }
        }

        private void getCSVPath(String filePath) {
            FileHandle fileHandle = new FileHandle(filePath);

            // Files are appended as they are; directories get a trailing '/' so their
            // children append cleanly, e.g. "Configs/" + "enemies" gives "Configs/enemies/".
            if (fileHandle.isDirectory()) {
                // Child names come back without the parent prefix, so each is joined to filePath
                // before recursing.
                String[] files = LoadResources.getFileList(filePath);
                for (int i = 0; i < files.length; i++) {
                    if (!new FileHandle(filePath + files[i]).isDirectory())
                        files[i] = filePath + files[i];
                    else
                        files[i] = filePath + files[i] + "/";

                    getCSVPath(files[i]);
                }
            } else {
                // The block is written before the path is recorded, so csvPaths lists files in the
                // same order as their blocks in the combined file.
                fillCombinedCSV(fileHandle);
                csvPaths.addElement(filePath);
            }
        }

        private void fillCombinedCSV(FileHandle file) {
            combinedCSV.writeString("=====###=====\n", true);
            combinedCSV.writeString("Path;" + file.path() + "\n", true);
            // The added "\n" puts the end marker on its own line even when the file has no
            // trailing newline.
            combinedCSV.writeString(file.readString() + "\n", true);
            combinedCSV.writeString("=====***=====\n", true);
        }

        private DictionaryKeyValue<String, String> loadCSVFile(String csvPath){
            return combinedTable.get(csvPath);
        }
    }
