package com.taltavik.ext_gamemanager.assetbundles;

import java.util.ArrayList;
import java.util.List;

class ZipUtils {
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
}
