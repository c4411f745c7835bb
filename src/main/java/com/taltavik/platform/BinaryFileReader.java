package com.taltavik.platform;

import com.taltavik.newgameproject.AssetsBundleManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads the binary twin of a text map (".bin" for ".map"). The file is the text file's lines, each
 * stored as by DataOutputStream.writeUTF: a two-byte big-endian length followed by that many bytes of
 * modified UTF-8, with no line terminators. Lines come back as StringFileReader gives them, ending
 * in "\n", so both files yield the same entities.
 */
public class BinaryFileReader extends FileReader {
    private DataInputStream stream;

    public BinaryFileReader(String fileName) {
        this(AssetsBundleManager.checkAndReturnFileHandle(fileName).read());
    }

    BinaryFileReader(InputStream inputStream) {
        stream = new DataInputStream(new BufferedInputStream(inputStream));
    }

    /**
     * Returns null at the end of the file. A file cut inside a line throws EOFException, as does a
     * length that runs past the end.
     */
    @Override
    public String readLine() throws Exception {
        // Only a clean end, before the first length byte, is the end of the file.
        stream.mark(1);
        if (stream.read() < 0) {
            return null;
        }
        stream.reset();
        return stream.readUTF() + "\n";
    }

    @Override
    public void close() throws Exception {
        stream.close();
    }
}
