package com.taltavik.newgameproject;

import com.badlogic.gdx.files.FileHandle;
import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.PlatformService;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one asset bundle zip for AssetsBundleManager. The file is fetched in threadCount
 * byte ranges at once (HTTP Range requests) and downloadFile returns when all are written. A
 * foreground download shows the progress spinner while it runs; only one spinner shows at a time.
 */
public class FileDownloader {
    public static boolean isShowingProgressBar;

    public int threadCount;

    public FileDownloader(int threadCount) {
        this.threadCount = threadCount;
    }

    public void downloadFile(String bundleName, final String url, FileHandle file, long fileLength, boolean background) {
        showProgressBar(background, bundleName);
        try {
            file.parent().mkdirs();
            final String path = file.file().getAbsolutePath();
            RandomAccessFile out = new RandomAccessFile(path, "rw");
            out.setLength(Math.max(0, fileLength));
            out.close();
            int parts = fileLength > 0 ? Math.max(1, threadCount) : 1;
            final long partLength = (fileLength + parts - 1) / parts;
            Thread[] threads = new Thread[parts];
            for (int i = 0; i < parts; i++) {
                final long from = i * partLength;
                final long to = Math.min(fileLength, from + partLength) - 1;
                threads[i] = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadRange(url, path, from, to);
                    }
                });
                threads[i].start();
            }
            for (Thread thread : threads) {
                thread.join();
            }
        } catch (Exception e) {
            Debug.printException("FileDownloader: " + bundleName, e);
        }
        hideProgressBar(background);
    }

    /**
     * Writes bytes from..to (to -1: the whole file) of url at the same place in the file.
     */
    private static void downloadRange(String url, String path, long from, long to) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (to >= from)
                connection.setRequestProperty("Range", "bytes=" + from + "-" + to);
            if (from > 0 && to >= from && connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Range not honoured: the part starting at 0 receives and writes the whole body.
                connection.disconnect();
                return;
            }
            InputStream in = connection.getInputStream();
            RandomAccessFile out = new RandomAccessFile(path, "rw");
            try {
                out.seek(from);
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) > 0) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            Debug.printException("FileDownloader: " + url, e);
        }
    }

    public void showProgressBar(boolean background, String bundleName) {
        if (background || isShowingProgressBar)
            return;
        isShowingProgressBar = true;
        PlatformService.showProgressSpinner(GameManager.screenWidth / 2, GameManager.screenHeight / 2);
    }

    public void hideProgressBar(boolean background) {
        if (background || !isShowingProgressBar)
            return;
        isShowingProgressBar = false;
        PlatformService.hideProgressSpinner();
    }
}
