/*
 * Reads a text file line by line through AssetsBundleManager, putting back the newline that
 * BufferedReader.readLine strips from each line.
 */
package com.taltavik.platform;

import com.taltavik.newgameproject.AssetsBundleManager;

import java.io.BufferedReader;

public class StringFileReader extends com.taltavik.platform.FileReader {
    boolean blockDeallocation = false;
    private BufferedReader reader;

    public static void _deallocateStatic() {
    }

    public StringFileReader(String fileName) {
        // When checkBundle returns true, the constructor returns without creating a reader.
        if (AssetsBundleManager.checkBundle(fileName))return;
        this.reader = new BufferedReader(AssetsBundleManager.checkAndReturnFileHandle(fileName).reader());
    }

    public void _deallocateClass() {
        // The flag stops a nested call from running the release a second time while one is in
        // progress.
        if (blockDeallocation) return;
        blockDeallocation = true;

        this.reader = null;

        blockDeallocation = false;
    }

    @Override
    public String readLine() throws Exception {
        String line = reader.readLine();
        if (line != null) {
            // End of input stays null, so callers can still loop until null.
            line += "\n";
        }
        return line;
    }

    @Override
    public void close() throws Exception {
        reader.close();
    }
}
