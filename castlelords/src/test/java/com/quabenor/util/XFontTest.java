/*
 * Builds a ten-glyph variable-width font pack in memory, serves it as font.pack through a class
 * loader made by Emulator.withResources, and loads one XFont from it for the whole class. The
 * tests then check text width, word wrapping and drawn pixels. Each glyph is a solid bar in its
 * own shade of red, so a pixel's color shows which glyph drew it. In the test texts, byte -1 is
 * measured at the space's width.
 */
package com.quabenor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class XFontTest {

    public static class PackCanvas extends XCanvas {
    }

    /** Ten glyphs side by side in one 5 px high line; glyph 9's width is the space's. */
    static final int[] WIDTH = {3, 4, 5, 3, 4, 5, 3, 4, 5, 2};
    static final int WHITE = 0xFFFFFFFF;
    static XFont font;

    static int color(int glyph) {
        // Operator precedence gives ((glyph + 1) * 20) << 16, so glyph 3 becomes red 80
        // (0xFF500000), and red stays within 8 bits up to glyph 9 (200).
        return 0xFF000000 | (glyph + 1) * 20 << 16;
    }

    /** The one-image variable-width form: the PNG entry, then charX, charWidth, char_per_line. */
    static byte[] fontPack() throws Exception {
        // The width 38 is the sum of WIDTH: 3+4+5+3+4+5+3+4+5+2.
        BufferedImage glyphs = new BufferedImage(38, 5, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = glyphs.createGraphics();
        // x grows by a glyph's width only after that glyph is drawn, so glyph i starts at the sum
        // of the earlier widths; glyph 3, for example, starts at 12.
        for (int i = 0, x = 0; i < WIDTH.length; x += WIDTH[i++]) {
            g.setColor(new Color(color(i)));
            g.fillRect(x, 0, WIDTH[i], 5);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream(), bytes = new ByteArrayOutputStream();
        ImageIO.write(glyphs, "png", png);
        DataOutputStream out = new DataOutputStream(bytes);
        // Like every pack entry, the PNG is preceded by its byte length.
        out.writeInt(png.size());
        png.writeTo(out);
        out.writeInt(WIDTH.length);
        // The charX values written are 0, 3, 7, 12, 15, 19, 24, 27, 31 and 36, the same offsets
        // the drawing loop used.
        for (int i = 0, x = 0; i < WIDTH.length; x += WIDTH[i++]) out.writeShort(x);
        out.writeInt(WIDTH.length);
        for (int i = 0; i < WIDTH.length; i++) out.writeByte(WIDTH[i]);
        // The whole strip is one line, so char_per_line holds one entry.
        out.writeInt(1);
        out.writeByte(0); // char_per_line: the first glyph of each line
        return bytes.toByteArray();
    }

    @BeforeClass
    public static void loadFont() throws Exception {
        Hashtable resources = new Hashtable();
        resources.put("font.pack", fontPack());
        Emulator.withResources(PackCanvas.class, resources);
        ImLoader.jpackOpen("/font.pack");
        font = new XFont(1, 10, 10, true, false);
        // The pack is open only while the XFont constructor reads it.
        ImLoader.jpackClose();
    }

    @Test
    public void measuresAndWrapsWords() {
        assertEquals(3 + 4 + 2 + 5, font.textWidth(new byte[] {0, 1, -1, 2}));
        // The first line is 3+4+2+5 = 14 px, which fits in 15. Adding the next space would make
        // 16, so the text breaks there and the space is not kept on either line.
        byte[][] lines = font.splitText(new byte[] {0, 1, -1, 2, -1, 3, 4}, 15);
        assertEquals(2, lines.length);
        assertArrayEquals(new byte[] {0, 1, -1, 2}, lines[0]);
        assertArrayEquals(new byte[] {3, 4}, lines[1]);
        // a first word wider than the line stands on a line of its own
        lines = font.splitText(new byte[] {0, 1, 2, -1, 3}, 5);
        assertEquals(2, lines.length);
        assertArrayEquals(new byte[] {0, 1, 2}, lines[0]);
        assertArrayEquals(new byte[] {3}, lines[1]);
    }

    @Test
    public void drawsEachGlyphAtItsWidth() {
        Image image = Image.createImage(10, 5);
        // Glyph 3 fills x 0–2, the space leaves x 3–4 blank, glyph 0 fills x 5–7, and x 8–9 stay
        // as the blank mutable image, which MIDP fills with white.
        font.textOut(image.getGraphics(), 0, 0, new byte[] {3, -1, 0});
        int[] row = new int[10];
        // Reads the middle row, y = 2: ten pixels starting at x 0.
        image.getRGB(row, 0, 10, 0, 2, 10, 1);
        int a = color(3), b = color(0);
        assertArrayEquals(new int[] {a, a, a, WHITE, WHITE, b, b, b, WHITE, WHITE}, row);
    }
}
