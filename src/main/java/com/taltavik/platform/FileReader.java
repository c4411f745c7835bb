package com.taltavik.platform;

/**
 * Line source for the map loader. readLine returns null at the end of the data.
 */
public abstract class FileReader {
    public abstract String readLine() throws Exception;

    public abstract void close() throws Exception;
}
