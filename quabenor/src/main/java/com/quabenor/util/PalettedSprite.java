/*
 * A sprite whose frames are stored as palette indices and turned into ARGB pixels each time one is
 * drawn. The constructor reads one record from the stream that ImLoader.jpackOpen opened: a
 * leading int, a palette, a frame count, a shared height, then each frame's width and its rows of
 * index bytes. drawSubImage looks each index up in the working palette. That palette starts as the
 * loaded one and can be copied and edited, so the same frames draw in other colours.
 */
package com.quabenor.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class PalettedSprite extends ImLoader {
    private int palette[], workingPalette[];
    short widths[];
    byte frameData[][][];
    /**
     * A pixel buffer reused by every draw and sized for the widest frame. It exists only when the
     * constructor is asked to create it, and drawSubImage needs it.
     */
    int rgb_data[];

    public PalettedSprite(boolean initializeRgbData) {
        // In the counting pass the record is only counted, as ImLoader does for images.
        if(LOAD_MODE!=ImLoader.LM_COUNT){
            try {
                jpack_is.readInt(); // leading int is read and ignored

                int paletteSize = jpack_is.readShort();
                palette = new int[paletteSize];
                for (int i=0; i<paletteSize; i++) palette[i]=jpack_is.readInt(); // Read palette. Palette entries are 32 bits alpha, red, green, blue.

                workingPalette = palette;

                int imageCount = jpack_is.readShort();
                System.out.println("Subimage count: "+imageCount);
                kh=jpack_is.readShort(); // all frames in a sprite have the same height

                widths = new short[imageCount];
                frameData = new byte[imageCount][][];
                int maxWidth=0;
                for (int i=0; i<imageCount; i++) {
                    widths[i]=jpack_is.readShort();
                    if(widths[i]>maxWidth) maxWidth=widths[i];
                    System.out.println((i)+". frame width = "+widths[i]+" "+maxWidth);
                    // Indexed frameData[i][y][x] and filled row by row.
                    frameData[i] = new byte[kh][widths[i]];
                    for (int y=0; y<kh; y++)
                        for (int x=0; x<widths[i]; x++)
                            frameData[i][y][x]=jpack_is.readByte();
                }
                if(initializeRgbData) rgb_data=new int[maxWidth*kh];
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(LOAD_MODE==LM_LOADING&&load_listener!=null){ LOAD_POS++; load_listener.loadProgress(LOAD_NUM,LOAD_POS); }
        } else LOAD_NUM++;
    }

    /**
     * Only column o picks the frame; s is ignored. Each index is masked with 255 so byte values
     * stored as negatives still reach entries 128 to 255.
     */
    public void drawSubImage(Graphics g,int x,int y,int s,int o) {
        int rgbIdx=0;
        byte[][] frame=frameData[o];
        switch (transform) {
            case Sprite.TRANS_NONE:
                for (int i=0; i<kh; i++)
                    for (int j=0; j<widths[o]; j++)
                        rgb_data[rgbIdx++] = workingPalette[frame[i][j]&255];
            break;

            // Mirroring reverses each row while filling the buffer, so a row of indices 1,2,3 is
            // written as 3,2,1.
            case Sprite.TRANS_MIRROR:
                for (int i=0; i<kh; i++)
                    for (int j= widths[o]-1; j>=0; j--)
                        rgb_data[rgbIdx++] = workingPalette[frame[i][j]&255];
            break;
        }

        BCFont.drawRGB(g, rgb_data, widths[o], x, y, widths[o], kh);
    }

    public int getWidth()            { return getWidth(0,0); }
    public int getWidth(int s,int o) { return widths[o]; }
    public int getHeight(int s,int o){ return kh; }

    public int getOriginalPaletteColor(int index) { return palette[index]; }

    /**
     * Copies the palette on first use, so edits to the returned array change the drawing colours
     * without touching the loaded palette; later calls return the same copy.
     */
    public int[] getWorkingPalette() {
        if (workingPalette==palette) {
            workingPalette=new int[palette.length];
            System.arraycopy(palette, 0, workingPalette, 0, palette.length);
        }
        return workingPalette;
    }

    /**
     * Restores the loaded colours into the working palette, creating the copy first if none exists
     * yet.
     */
    public void resetWorkingPalette() {
        if (workingPalette==palette)
            workingPalette=new int[palette.length];
        System.arraycopy(palette, 0, workingPalette, 0, palette.length);
    }
}
