package com.taltavik.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import org.junit.Test;

public class BinaryFileReaderTest {

    private static byte[] lines(String... lines) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (String line : lines) out.writeUTF(line);
        return bytes.toByteArray();
    }

    /** The map loader reads lines as StringFileReader gives them, then null at the end. */
    @Test
    public void readsLinesLikeTheTextReaderThenNull() throws Exception {
        BinaryFileReader reader = new BinaryFileReader(new ByteArrayInputStream(lines("=====###=====", "type:MAPINFO")));
        assertEquals("=====###=====\n", reader.readLine());
        assertEquals("type:MAPINFO\n", reader.readLine());
        assertNull(reader.readLine());
    }

    /** A file cut inside a line is an error, not a clean end of the map. */
    @Test(expected = EOFException.class)
    public void truncatedLineThrows() throws Exception {
        byte[] full = lines("type:MAPINFO");
        byte[] cut = new byte[full.length - 3];
        System.arraycopy(full, 0, cut, 0, cut.length);
        new BinaryFileReader(new ByteArrayInputStream(cut)).readLine();
    }
}
