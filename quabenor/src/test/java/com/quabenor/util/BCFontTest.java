/*
 * Reads a one-glyph, fixed-width font from a hand-built stream placed directly in
 * ImLoader.jpack_is, and checks word wrapping when the first word is too wide for the line.
 */
package com.quabenor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class BCFontTest {

    /** A fixed-width font read from the pack stream: one glyph, 4 px wide and 1 px high. */
    static BCFont font() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(0);
        out.writeShort(4);
        out.writeShort(1);
        out.writeShort(1);
        out.write(new byte[2]);
        // The stream is set only while the BCFont constructor reads it, then cleared.
        ImLoader.jpack_is = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        BCFont font = new BCFont(true);
        ImLoader.jpack_is = null;
        return font;
    }

    @Test
    public void firstWordWiderThanTheLineGetsALineOfItsOwn() throws Exception {
        // With 4 px glyphs, the word 0,0,0 is 12 px, wider than 8. It still takes the first line,
        // and the lone 0 after the space goes to the second.
        byte[][] lines = font().splitText(new byte[] {0, 0, 0, -1, 0}, 8);
        assertEquals(2, lines.length);
        assertArrayEquals(new byte[] {0, 0, 0}, lines[0]);
        assertArrayEquals(new byte[] {0}, lines[1]);
    }
}
