/*
 * Checks ImLoader's pack reading: sequential entries and skipping through a class loader that
 * serves a test pack, a paletted sprite read from a stream set directly, and dispose on a loader
 * built in memory.
 */
package com.quabenor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ImLoaderTest {

    /** The canvas whose class ImLoader.jpackOpen reads packs through. */
    public static class PackCanvas extends XCanvas {
    }

    /** A pack: each entry is an int length followed by that many bytes. */
    static byte[] pack(String[] entries) throws Exception {
        // writeBytes writes one byte per char, so for these ASCII strings the length prefix equals
        // the number of bytes that follow.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (int i = 0; i < entries.length; i++) {
            out.writeInt(entries[i].length());
            out.writeBytes(entries[i]);
        }
        return bytes.toByteArray();
    }

    @Test
    public void readsEntriesInOrderAndSkips() throws Exception {
        Hashtable resources = new Hashtable();
        resources.put("test.pack", pack(new String[] {"first", "", "third", "fourth", "fifth"}));
        // PackCanvas is defined anew in a loader that serves test.pack, which lets jpackOpen find
        // "/test.pack".
        Emulator.withResources(PackCanvas.class, resources);
        ImLoader.jpackOpen("/test.pack");
        assertEquals("first", new String(ImLoader.jpackRead()));
        assertEquals("", new String(ImLoader.jpackRead()));
        // After "first" and the empty entry, skipping 2 passes over "third" and "fourth".
        ImLoader.jpackSkip(2);
        assertEquals("fifth", new String(ImLoader.jpackRead()));
        ImLoader.jpackClose();
    }

    @Test
    public void spriteFrameLargerThanTheHeaderLoads() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeShort(1);
        // The palette holds one color, which makes the four zero bytes at the end the 2x2 frame's
        // pixels.
        out.writeInt(0xFF00FF00); // palette
        out.writeShort(1); // one frame
        out.writeShort(1);
        out.writeShort(1); // header width and height
        out.writeShort(2);
        out.writeShort(2);
        out.writeShort(0);
        out.writeShort(0); // a 2x2 frame at 0,0
        out.write(new byte[4]);
        Emulator.init();
        // The stream is visible to ImLoader only during createImLoader.
        ImLoader.jpack_is = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        ImLoader sprite = PalettedSprite2.createImLoader();
        ImLoader.jpack_is = null;
        // The frame is expected to keep its own 2 px width rather than the header's 1.
        assertEquals(2, sprite.kep[0][0].getWidth());
    }

    @Test
    public void disposeReleasesTheFramesOfAVariableWidthLoader() {
        ImLoader frames = new ImLoader(new Image[1], 1, 1, new short[1], new short[1]);
        frames.dispose();
        // dispose must clear kep even for the constructor that takes images and short arrays.
        assertNull(frames.kep);
    }
}
