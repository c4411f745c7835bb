package com.taltavik.ext_gamemanager.assetbundles;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips a folder into one file (the asset bundles). outputPath is the folder to zip, fileName the
 * zip written; entries are the folder's file paths, relative to it and with '/' separators.
 */
public class ZipUtils {
    public String fileName = "Folder.zip";
    public String outputPath = "D:\\Reports";
    public List entries = new ArrayList();

    /**
     * Both arguments replace the field defaults; entries always starts empty.
     */
    public ZipUtils(String pOutputPath, String pfileName) {
        outputPath = pOutputPath;
        fileName = pfileName;
    }

    /**
     * Files no bundle takes: the folder listings and thumbnails the OS leaves ("." files,
     * Thumbs.db).
     */
    public static boolean shouldExcludeFile(String path) {
        String name = new File(path).getName();
        return name.startsWith(".") || name.equalsIgnoreCase("Thumbs.db");
    }

    /**
     * Writes every file under outputPath, except the excluded ones, into fileName.
     */
    public void generate() throws IOException {
        entries.clear();
        File folder = new File(outputPath);
        addEntries(folder, folder);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(fileName));
        try {
            byte[] buffer = new byte[8192];
            for (Object entry : entries) {
                zip.putNextEntry(new ZipEntry((String) entry));
                FileInputStream in = new FileInputStream(new File(folder, (String) entry));
                try {
                    int read;
                    while ((read = in.read(buffer)) > 0) {
                        zip.write(buffer, 0, read);
                    }
                } finally {
                    in.close();
                }
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }

    private void addEntries(File root, File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    addEntries(root, child);
                }
            }
        } else if (!shouldExcludeFile(file.getPath())) {
            entries.add(root.toURI().relativize(file.toURI()).getPath());
        }
    }
}
