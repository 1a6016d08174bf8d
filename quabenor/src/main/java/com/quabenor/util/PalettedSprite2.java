/*
 * Loads an indexed-colour sprite from the shared jpack_is stream: a palette of ARGB ints, then
 * frames whose pixels are bytes used as palette indices. The constructor keeps the byte frames, so
 * a changed palette can be rendered later through convertToImLoaderFast. createImLoader renders
 * each frame to an Image as it reads and keeps no bytes. When LOAD_MODE is not above LM_COUNT,
 * both only increment LOAD_NUM.
 */
package com.quabenor.util;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PalettedSprite2 extends ImLoader
/*
	Paletta értéke egy int - sprite, pixelei tábla elemei: BYTE 0-255  !!!!!!!!!!!!
*/
{

	/**
	 * workingPalette starts as the very same array as palette; getWorkingPalette and
	 * resetWorkingPalette give it its own copy before returning or writing it, so palette keeps
	 * the loaded colours.
	 */
	private int[] palette, workingPalette;

	int w,h;

	short xOffs[], yOffs[];

	byte[][][] frameData;

	int[] rgb_data;
	
	public PalettedSprite2(boolean rgb){
		super();
		if(LOAD_MODE>LM_COUNT){
			try{
				int i, n;
				// After this skipped int the record holds: palette count and colours, frame count,
				// sprite width and height, then for each frame its width, height, x and y offset,
				// and width*height bytes row by row.
				jpack_is.readInt(); // hossz porbolyan kell majd
				n = jpack_is.readShort();
				palette = new int[n];
				for(i=0;i<n;i++){
					palette[i] = jpack_is.readInt();
				}
				workingPalette = palette; // cserélhető tömb
				
				n = jpack_is.readShort();  //alkepek szama

				System.out.println("Subimage count: "+n);
				
				
				

				w = jpack_is.readShort();
				h = jpack_is.readShort();
							
				
				xOffs = new short[n];
				yOffs = new short[n];
				
				frameData = new byte[n][][];
				int tmpW,tmpH;
				int maxW=0;
				int maxH=0;
				for(i=0;i<n;i++){
					tmpW = jpack_is.readShort();
					tmpH = jpack_is.readShort();
					// maxW and maxH may come from different frames, so rgb_data gets maxW*maxH
					// entries, enough for any single frame; frames 10x2 and 3x8 give 80.
					if(tmpW>maxW) maxW=tmpW;
					if(tmpH>maxH) maxH=tmpH;
					xOffs[i] = jpack_is.readShort();
					yOffs[i] = jpack_is.readShort();

					frameData[i] = new byte[tmpH][tmpW];

					for(int y=0;y<tmpH;y++){
						for(int x=0;x<tmpW;x++){
							frameData[i][y][x] = jpack_is.readByte();			
						}
					}

				}
				
				if(rgb){
					rgb_data = new int[maxW*maxH];
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}
			// Runs even after a caught read error, so LOAD_POS still advances for this sprite.
			if(LOAD_MODE==LM_LOADING){
				LOAD_POS++;
				if(load_listener!=null) load_listener.loadProgress(LOAD_NUM,LOAD_POS);
			}
		}else{
			LOAD_NUM++;
		}
	}
	
	/**
	 * Returns null in the counting pass or when reading throws; after a throw LOAD_POS is not
	 * advanced.
	 */
	public static ImLoader createImLoader(){
		if(LOAD_MODE>LM_COUNT){
			try{
				int i, n;
				jpack_is.readInt(); // hossz porbolyan kell majd
				n = jpack_is.readShort();
				int[] palette = new int[n];
				for(i=0;i<n;i++){
					palette[i] = jpack_is.readInt();
				}
				// csere miatt itt nem kell
				
				n = jpack_is.readShort();  //alkepek szama

				System.out.println("Subimage count: "+n);
				
				
				

				int w = jpack_is.readShort();
				int h = jpack_is.readShort();
							
				
				short xOffs[] = new short[n];
				short yOffs[] = new short[n];
				
				int w1=w;
				int h1=h;				
				
				// Sized from the header width and height, and grown for a larger frame; this one
				// buffer is refilled for every frame.
				int[] rgb_data = new int[w1*h1];			
				byte[][] frameData;
				
				Image[] images = new Image[n];
				
				int tmpW,tmpH;
				
				for(i=0;i<n;i++){

					tmpW = jpack_is.readShort();
					tmpH = jpack_is.readShort();

					if(tmpW>w1) w1=tmpW;    //maximumok kellenek
					if(tmpH>h1) h1=tmpH;
					if(w1*h1>rgb_data.length) rgb_data = new int[w1*h1];
					xOffs[i] = jpack_is.readShort();
					yOffs[i] = jpack_is.readShort();

					frameData = new byte[tmpH][tmpW];

					for(int y=0;y<tmpH;y++){
						for(int x=0;x<tmpW;x++){
							frameData[y][x] = jpack_is.readByte();			
						}
					}
					drawFrameToRgbData(frameData,rgb_data,palette);
					// With processAlpha true the top byte of each palette entry is the pixel's
					// alpha; the image takes this frame's own size, not the buffer's.
					images[i] = Image.createRGBImage(rgb_data,frameData[0].length,frameData.length,true);
					frameData = null;
				}
				
				rgb_data = null;
				palette = null;
				
				if(LOAD_MODE==LM_LOADING){
					LOAD_POS++;
					if(load_listener!=null) load_listener.loadProgress(LOAD_NUM,LOAD_POS);
				}
				
				return new ImLoader(images,w,h,xOffs,yOffs);
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			LOAD_NUM++;
		}
		return null;
	}

	public void drawSubImage(Graphics g,int x,int y,int s,int o){
	}	
	
	/**
	 * Fills rgb_data from index 0, row by row, reading each byte as an unsigned index: byte -1
	 * becomes 255 and selects palette[255]. Width comes from row 0, so the frame needs at least
	 * one row and rgb_data needs width*height entries.
	 */
	public static int[] drawFrameToRgbData(byte[][] frame,int[] rgb_data,int[] palette){
		int xi,yi,rgb_idx;
		rgb_idx=0;
		byte[] row;
		final int w = frame[0].length;
		final int h = frame.length;
		for(yi = 0; yi<h ; yi++){
			row = frame[yi];
			for(xi=0;xi<w;xi++){
				rgb_data[rgb_idx++] = palette[row[xi]&0xFF];
			}
		}
		return rgb_data;
	}
		
	/**
	 * Re-renders every stored frame with the current working palette, so edits made through
	 * getWorkingPalette appear in the new images; it needs rgb_data, which the constructor
	 * allocates only when rgb was true.
	 */
	public ImLoader convertToImLoaderFast(){
		if(LOAD_MODE>LM_COUNT){
			int i;
			Image[] images = new Image[frameData.length];
			for(i=0;i<frameData.length;i++){
				drawFrameToRgbData(frameData[i],rgb_data,workingPalette);
				images[i] = Image.createRGBImage(rgb_data,frameData[i][0].length,frameData[i].length,true);
			}
			return new ImLoader(images,w,h,xOffs,yOffs);
		}else{
			return null;
		}
	}
	
	public int getWidth(){
		return w;
	}
	
	public int getWidth(int s,int o){
		return w;
	}

	public int getHeight(int s,int o){
		return h;
	}
	
	public int getOriginalPaletteColor(int index){
		return palette[index];
	}
	
	/**
	 * Copies on the first call only; later calls return the same editable copy.
	 */
	public int[] getWorkingPalette(){
		if(workingPalette==palette){
			workingPalette = new int[palette.length];
			System.arraycopy(palette,0,workingPalette,0,palette.length);
		}
		return workingPalette;
	}
	
	public void resetWorkingPalette(){
		if(workingPalette==palette)
			workingPalette = new int[palette.length];
		System.arraycopy(palette,0,workingPalette,0,palette.length);
	}
	
	public void dispose(){
		palette = null;
		workingPalette = null;
		frameData = null;
		xOffs = null;
		yOffs = null;
	}
	
}
