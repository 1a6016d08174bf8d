package com.quabenor.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import org.junit.Test;

public class ImLoaderTest {

    /** The canvas whose class ImLoader.jpackOpen reads packs through. */
    public static class PackCanvas extends XCanvas {
    }

    /** A pack: each entry is an int length followed by that many bytes. */
    static byte[] pack(String[] entries) throws Exception {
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
        Emulator.withResources(PackCanvas.class, resources);
        ImLoader.jpackOpen("/test.pack");
        assertEquals("first", new String(ImLoader.jpackRead()));
        assertEquals("", new String(ImLoader.jpackRead()));
        ImLoader.jpackSkip(2);
        assertEquals("fifth", new String(ImLoader.jpackRead()));
        ImLoader.jpackClose();
    }
}
