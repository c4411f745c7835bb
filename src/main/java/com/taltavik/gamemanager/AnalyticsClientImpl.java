package com.taltavik.gamemanager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.analytics.analyticsri.AnalyticsClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Analytics client implementation using Gdx methods for file persistence operations.
 *
 */
public class AnalyticsClientImpl implements AnalyticsClient {

    /**
     * Events are dropped. Nothing is logged or stored.
     */
    @Override
    public void logEvent(String eventName, Map<String, String> eventData) {
    }

    /**
     * Method to read string data for the given key.
     * @param key input key
     * @param defaultValue passed on to storage along with the key
     */
    public String readData(String key, String defaultValue) {
        return Storage.readData(key, defaultValue);
    }

    /**
     * Method to save string data under the given key.
     * @param key input key
     * @param value value to store
     */
    public void saveData(String key, String value) {
        Storage.saveData(key, value);
    }

    /**
     * Method to save data to file with provided filename and value contents
     * @param fileName name of the local file to write
     * @param value The string to be written in file.
     */
    public void saveFileAsString(String fileName, String value) {
        // Overwrites any existing file. Use the append overload to add to it.
        Gdx.files.local(fileName).writeString(value, false);
    }

    public void saveFileAsString( String fileName, String value, boolean append )
    {
        Gdx.files.local(fileName).writeString(value, append);
    }

    public boolean isFileExists(String fileLocation) {
        // Only one leading '/' is removed, so the path resolves under the local storage root.
        if(fileLocation.startsWith("/")) fileLocation = fileLocation.substring(1);
        return Gdx.files.local(fileLocation).exists();
    }


    public String loadFileAsString(String fileLocation) throws IOException {
        if(fileLocation.startsWith("/"))
        {
            fileLocation = fileLocation.substring(1);;
        }
        FileHandle fileHandle = Gdx.files.local(fileLocation);
        Debug.print("Loading..." + fileLocation);
        InputStream inputStream = fileHandle.read();
        ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
        try {
            while (true) {
                byte[] chunk = readChunk(inputStream);
                if (chunk != null) {
                    fileContent.write(chunk, 0, chunk.length);
                } else {
                    break;
                }
            }
        } finally {
            inputStream.close();
        }
        return fileContent.toString();
    }

    private static byte[] readChunk(InputStream inputStream) throws IOException {

        /**
         * Reads at most 1000 bytes; the number actually read goes into fileLength.
         */
        final int chunkLength = 1000;
        byte[] chunkByteArray = new byte[chunkLength];
        final int fileLength = inputStream.read(chunkByteArray, 0, chunkLength);
        byte[] trimmedChunkByteArray;

        /**
         * If nothing was read (0 or -1), the whole file has been read,
         * so return null.
         */
        if (fileLength == 0 || fileLength == -1) {
            return null;
        } else {
            trimmedChunkByteArray = new byte[fileLength];
            //Copy only the bytes actually read into a trimmed array
            System.arraycopy(chunkByteArray, 0, trimmedChunkByteArray, 0, fileLength);
            return trimmedChunkByteArray;
        }
    }

    @Override
    public String getApplicationType() {
        // The lowercased ApplicationType name, for example "android", "desktop" or "ios".
        return Gdx.app.getType().name().toLowerCase();
    }
}
