/*
 * Loads a Spine skeleton with whichever of four bundled runtimes fits its version and keeps the
 * result in the one matching field. The path constructor finds skeleton.skel or skeleton.json
 * under assetPath, reads the version from the binary header or the JSON text, and parses it into
 * numbers to pick spine_4_1_00, spine_3_8_95, spine_3_5_51 or spine_3_2_01. The atlas constructor
 * instead picks by which SkeletonDataRI field is set. Both constructors register the object with
 * ListsToDisposeLists, and dispose releases the filled field.
 */
package com.taltavik.multispine.ri_spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.DataInput;
import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.newgameproject.AssetsBundleManager;
import com.taltavik.multispine.spine_4_1_00.SkeletonResources;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.SkeletonData;
import com.taltavik.riextensions.utilities.Debug;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SkeletonResourcesRI {
    public SkeletonResources skeletonResources41;
    public com.taltavik.multispine.spine_3_5_51.SkeletonResources skeletonResources35;
    public com.taltavik.multispine.spine_3_8_95.SkeletonResources skeletonResources38;
    public com.taltavik.multispine.spine_3_2_01.SkeletonResources skeletonResources32;
    public String assetPath;
    public float scale = 1.f;
    public String version;


    public SkeletonResourcesRI(String assetPath, float scale) {
        this(assetPath, scale, null);
    }

    public SkeletonResourcesRI(String assetPath, float scale, String version) {
        this(assetPath, scale, true, version);
    }

    /**
     * An explicit version overrides the one read from the file, but the file is still read because
     * its type decides between JSON and binary loading.
     */
    public SkeletonResourcesRI(String assetPath, float scale, boolean flip, String version) {
        String[] skelDetails = loadSkeletonData(assetPath);
        String spineType = skelDetails[0];
        String skelVersion = skelDetails[1];
        this.version = (version == null) ? skelVersion : version;

        // Needs at least three numbers: "3.8.95" gives major 3 and minor 8, so the spine_3_8_95
        // runtime is used; "3.6.1" falls to spine_3_5_51, "2.1.0" uses spine_3_2_01, and a major
        // below 2 fills no field.
        Integer[] vNos = parseVersion(this.version);
        int majorVNo = vNos[0];
        int minorVNo = vNos[1];
        int collisionVNo = vNos[2];

        // Needs a skeleton file to have been found, since spineType is null when neither file
        // exists.
        boolean jsonFormat = spineType.equals("json");
        if (majorVNo >= 4) {
            skeletonResources41 = new SkeletonResources(assetPath, scale, jsonFormat, flip);
        } else if (majorVNo >= 3) {
            if (minorVNo >= 8) {
                skeletonResources38 = new com.taltavik.multispine.spine_3_8_95.SkeletonResources(assetPath, scale, jsonFormat, flip);
            } else if (minorVNo >= 5) {
                skeletonResources35 = new com.taltavik.multispine.spine_3_5_51.SkeletonResources(assetPath, scale, jsonFormat, flip);
            } else {
                skeletonResources32 = new com.taltavik.multispine.spine_3_2_01.SkeletonResources(assetPath, scale, jsonFormat, flip);
            }
        } else if (majorVNo >= 2) {
            skeletonResources32 = new com.taltavik.multispine.spine_3_2_01.SkeletonResources(assetPath, scale, jsonFormat, flip);
        }

        this.scale = scale;
        this.assetPath = assetPath;

        // Registered even when no version branch matched and all four fields stay null.
        ListsToDisposeLists.add(this);
    }

    public SkeletonResourcesRI(TextureAtlas atlasFile, SkeletonDataRI skeletonDataRI) {
        this(atlasFile, skeletonDataRI, true);
    }

    /**
     * Checks skeletonData41, skeletonData35, skeletonData32, then skeletonData38 and uses the
     * first non-null one; with none set, no resources are built.
     */
    public SkeletonResourcesRI(TextureAtlas atlasFile, SkeletonDataRI skeletonDataRI, boolean flip) {
        SkeletonData skeletonData41 = skeletonDataRI.skeletonData41;
        if (skeletonData41 != null) {
            skeletonResources41 = new SkeletonResources(atlasFile, skeletonData41, flip);
        } else if (skeletonDataRI.skeletonData35 != null) {
            skeletonResources35 = new com.taltavik.multispine.spine_3_5_51.SkeletonResources(atlasFile, skeletonDataRI.skeletonData35, flip);
        } else if (skeletonDataRI.skeletonData32 != null) {
            skeletonResources32 = new com.taltavik.multispine.spine_3_2_01.SkeletonResources(atlasFile, skeletonDataRI.skeletonData32, flip);
        } else if (skeletonDataRI.skeletonData38 != null) {
            skeletonResources38 = new com.taltavik.multispine.spine_3_8_95.SkeletonResources(atlasFile, skeletonDataRI.skeletonData38, flip);
        }

        ListsToDisposeLists.add(this);
    }

    //Tries to load skeleton as json or binary, and returns the skel type
    public final String[] loadSkeletonData(String assetPath) {
        // Both "hero" and "hero/" become "hero/skeleton", to which the extension is then appended.
        String skelPath = assetPath.endsWith("/") ? assetPath : assetPath + "/";
        skelPath += "skeleton";

        String[] skelDetails = new String[2];

        // The binary .skel file wins when both exist; the result is {type, version}, with both
        // entries null when neither file is found.
        FileHandle skelFile = AssetsBundleManager.checkAndReturnFileHandle(skelPath + ".skel");
        if (skelFile.exists()) {
            skelDetails[0] = "skel";
            skelDetails[1] = readBinarySpineVersion(skelFile);
        } else {
            FileHandle skelJsonFile = AssetsBundleManager.checkAndReturnFileHandle(skelPath + ".json");
            if (skelJsonFile.exists()) {
                skelDetails[0] = "json";
                skelDetails[1] = readJsonSpineVersion(skelJsonFile);
            } else {
                Debug.log("SKEL OR JSON NOT FOUND: " + skelPath);
            }
        }
        return skelDetails;
    }

    public String readJsonSpineVersion(FileHandle skelJsonFile) {
        // Only a 512-byte buffered stream is opened. The method returns only from inside the loop,
        // once a version is found or the stream cannot be read further (then null).
        DataInput br = new DataInput(skelJsonFile.read(512));

        StringBuilder sb = new StringBuilder();
        while (true) {
            try {
                // Text accumulates across reads until the key and a following quote-comma are both
                // present; an IOException ends the search with null.
                sb.append(br.readString());
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    br.close();
                } catch (IOException closeException) {
                    closeException.printStackTrace();
                }
                return null;
            }
            String searchString = "\"spine\": \"";
            int pos = sb.indexOf(searchString);
            if (pos == -1) {
                searchString = "\"spine\":\"";
                pos = sb.indexOf(searchString);
            }

            if (pos != -1) {
                String s1 = sb.substring(pos);
                // For "spine": "3.8.95", the version runs from the key's length (10) up to the
                // first quote-comma, giving 3.8.95.
                int endingPos = s1.indexOf("\",");
                if (endingPos != -1) {
                    String version = s1.substring(searchString.length(), endingPos);
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return version;
                }
            }
        }
    }

    /**
     * Reads Spine's binary strings: a variable-length count where 0 means null and 1 means empty,
     * then count minus one bytes decoded as UTF-8 of one to three bytes per character.
     */
    public class SkeletonInput extends DataInput {
        public char[] buffer = new char[512];

        public SkeletonInput(InputStream input) {
            super(input);
        }

        public SkeletonInput(FileHandle skelFile) {
            super(skelFile.read(512));
        }

        @Override
        public String readString() throws IOException {
            int byteCount = readInt(true);
            switch (byteCount) {
                case 0:
                    return null;
                case 1:
                    return "";
            }
            byteCount--;
            // The char buffer only grows and is reused by later calls; a character never takes
            // more slots than its bytes, so byteCount slots are enough.
            if (buffer.length < byteCount) buffer = new char[byteCount];
            char[] buffer = this.buffer;
            int charCount = 0;
            for (int i = 0; i < byteCount; ) {
                int b = read();
                // The high nibble picks the form: 12 or 13 starts a two-byte sequence, 14 a
                // three-byte one, and -1 from read() at end of stream becomes EOFException. For
                // example 0xC3 0xA9 gives (0x03 << 6) | 0x29 = 0xE9.
                switch (b >> 4) {
                    case -1:
                        throw new EOFException();
                    case 12:
                    case 13:
                        buffer[charCount++] = (char) ((b & 0x1F) << 6 | read() & 0x3F);
                        i += 2;
                        break;
                    case 14:
                        buffer[charCount++] = (char) ((b & 0x0F) << 12 | (read() & 0x3F) << 6 | read() & 0x3F);
                        i += 3;
                        break;
                    default:
                        buffer[charCount++] = (char) b;
                        i++;
                }
            }
            return new String(buffer, 0, charCount);
        }
    }

    /**
     * First reads an 8-byte hash and then a string; if that string is null or not only digits and
     * dots, it rewinds, reads the hash as a string instead and returns the next string unchecked.
     */
    public String readBinarySpineVersion(FileHandle skelFile) {
        String version = null;
        SkeletonInput input = new SkeletonInput(skelFile.read(512));

        try {
            // The mark limit matches the 512-byte buffer from skelFile.read(512), so reset can
            // rewind to the start.
            input.mark(512);
            input.readLong(); // hash
            version = input.readString();

            if (version != null && isVersionNumber(version)) {
                return version;
            }

            input.reset();
            input.readString(); // hash
            version = input.readString();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                input.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * An empty string counts as a version number, since the loop never runs.
     */
    public final boolean isVersionNumber(String version) {
        for (int i = 0; i < version.length(); i++) {
            char c = version.charAt(i);
            if (!Character.isDigit(c) && (c != '.'))
                return false;
        }
        return true;
    }

    /**
     * Checks the fields in the same order as the atlas constructor; each constructor fills at most
     * one field, so that field is the one disposed.
     */
    public void dispose() {
        if (skeletonResources41 != null) {
            skeletonResources41.dispose();
        } else if (skeletonResources35 != null) {
            skeletonResources35.dispose();
        } else if (skeletonResources32 != null) {
            skeletonResources32.dispose();
        } else if (skeletonResources38 != null) {
            skeletonResources38.dispose();
        }
    }

    public final Integer[] parseVersion(String version) {
        Debug.log("parsing..");
        // Each dot-separated part must parse as an int, so "4.1.00" gives {4, 1, 0}; a non-numeric
        // part makes Integer.parseInt throw NumberFormatException.
        String[] vNosStr = GameManagerUtility.split(version, ".");

        Integer[] vNos = new Integer[vNosStr.length];
        for (int i = 0; i < vNosStr.length; i++) {
            vNos[i] = Integer.parseInt(vNosStr[i]);
        }

        return vNos;
    }
}
