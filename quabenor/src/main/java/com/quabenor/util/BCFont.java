package com.quabenor.util;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Bitmap font with 4 bit palette indices, two pixels per byte, drawn through one reused rgb_data
 * buffer.
 */
public class BCFont{

	// boolean size fonts have fixed width interface
	public short char_width,char_height;

	int comp_width; // depends on char_width, is it left as is or inclusive data supplement
	byte[][] data;

	public int[] palette = new int[16];

	public int[] rgb_data;

	boolean fixedWidth=false;
	short[] charWidths;

	public short overWrite=0;

	// data format:
	// # int (skipped)
	// if (fixedWidth)
	// # short char_width
	// # short char_height
	// # short char_number
	// loop
	// # byte (first 4 bit of byte)	(palette index)
	// # byte (second)					(palette index)
	// end
	//
	// else
	// # short char_height
	// # short char_number
	// loop
	//
	// # short char_width
	// byte, byte, byte, ..,byte [half of char_width (rounded up) * char_height]
	// end
	public BCFont(boolean fixedWidth){
		this.fixedWidth = fixedWidth;
		// Reads from the shared ImLoader.jpack_is stream, so the font must come next in it. Any
		// read error is swallowed and leaves the font partly filled.
		DataInputStream din = ImLoader.jpack_is;
		try{
			
			din.readInt();
			if (fixedWidth){
				char_width = din.readShort();
				char_height = din.readShort();
				int n = din.readShort();
				// Bytes per row, half the width rounded up: width 7 gives 4 bytes, which is 8
				// pixels per row.
				comp_width = (char_width & 1)==0 ? (char_width>>1) : ((char_width>>1)+1);
				data = new byte[n][char_height*comp_width];
				// Sized for one glyph and reused by every drawChar call.
				rgb_data = new int[char_height*(comp_width<<1)];
				for (int i=0;i<n;i++){
					for (int j=0;j<char_height*comp_width;j++){
						data[i][j] = din.readByte();
					}
				}
			}else{
				char_height = din.readShort();
				int n = din.readShort();
				data = new byte[n][];
				charWidths = new short[n];
				int max_half_width=0;
				for (int i=0;i<n;i++){
							charWidths[i] = din.readShort();
							// Same rounding per glyph: width 5 gives 3 bytes per row.
							int half_width = (charWidths[i]&1)+(charWidths[i]>>1);
							if (half_width>max_half_width) max_half_width=half_width;
							data[i] = new byte[char_height*half_width];
							for (int j=0;j<char_height*half_width;j++){
								data[i][j] = din.readByte();
							}
				}
				
				// Sized for the widest glyph, so any glyph fits.
				rgb_data = new int[char_height*(max_half_width<<1)];
				char_width = (short)(charWidths[0] >> 1);
			}
		}catch(Exception e){
		}

	}

	public void drawChar(Graphics g,int x,int y,int idx){
		int i=0, j=0;
		try{
		// The high nibble is the left pixel of each pair. Odd widths leave one padding pixel at
		// the end of each row.
		for (i=0,j=0;i<data[idx].length;i++){
			rgb_data[j++] = palette[(data[idx][i] >> 4) & 15];
			rgb_data[j++] = palette[data[idx][i] & 15];
		}
		}catch(Exception e){
			System.out.println("Exception: "+i+", "+j+" idx="+idx);
		}
		// The scan length is the padded row width, so the padding pixel is skipped. E.g. width 7
		// scans 8 and draws 7. Palette alpha is honoured.
		if (fixedWidth)
			drawRGB(g,rgb_data,comp_width<<1,x,y,char_width,char_height);
		else
			drawRGB(g,rgb_data,charWidths[idx]+(charWidths[idx]&1), x,y, charWidths[idx], char_height);
	}

	/**
	 * drawRGB cut to the clip first: MicroEmulator's drawRGB throws for pixels outside the image
	 * instead of clipping them.
	 */
	static void drawRGB(Graphics g,int[] rgb,int scan,int x,int y,int w,int h){
		int cx=Math.max(x,g.getClipX()), cy=Math.max(y,g.getClipY());
		int cw=Math.min(x+w,g.getClipX()+g.getClipWidth())-cx, ch=Math.min(y+h,g.getClipY()+g.getClipHeight())-cy;
		if (cw>0 && ch>0)
			g.drawRGB(rgb,(cy-y)*scan+cx-x,scan,cx,cy,cw,ch,true);
	}


	public void textOut(Graphics g,int x,int y,byte[] s){
		int xx=x;
		byte b;
		for (int i=0;i<s.length;i++){
			b=s[i];
			// Negative bytes are not drawn and advance by char_width without overWrite; splitText
			// uses -1 as the word separator.
			if (b>=0){
				drawChar(g,xx,y,b);
				if (fixedWidth)
					xx += char_width+overWrite;
				else
					xx += charWidths[b]+overWrite;
			}else
				xx += char_width;
		}
	}
	public void textOut(Graphics g,int x,int y,ByteStringBuffer s){
		int xx=x;
		byte b;
		for (int i=0;i<s.length();i++){
			b=s.byteAt(i);
			if (b>=0){
				drawChar(g,xx,y,b);
				if (fixedWidth)
					xx += char_width + overWrite;
				else
					xx += charWidths[b] + overWrite;
			}else
				xx += char_width;
		}
	}

	public int textWidth(byte[] s){
		if (!fixedWidth){
			int width=0;
			for (int i=0;i<s.length;i++){
				if ((int)s[i]>=0)
					width += charWidths[s[i]];
				else
					width += char_width;
				width += overWrite;
			}
			return width;

		}else
			return (char_width + overWrite) * s.length;
	}
	public int textWidth(ByteStringBuffer s){
		if (!fixedWidth){
			int width=0;
			for (int i=0;i<s.length();i++){
				if (s.byteAt(i) >= 0)
					width += charWidths[s.byteAt(i)];
				else
					width += char_width;
				width += overWrite;
			}
			return width;

		}else
			return (char_width + overWrite) * s.length();
	}
	public void textOutCenter(Graphics g,int x,int y,byte[] s){
		// x is the centre of the text.
		textOut(g,x - (textWidth(s) >>1), y, s);
	}

	// algoritham for splitting a text into lines
	// max line width limit
	// breaks original string in words and recounts them trying to fit them into the width
	public byte[][] splitText(byte[] txt_to_split,int width){
		// Words are separated by -1 and runs of -1 collapse. Each line joins its words with a
		// single -1. Text that already fits is returned as a one element array holding the same
		// array.
		byte[][] splitted;
		if (textWidth(txt_to_split) > width){

			// split the text in words (separated by -1)
			Vector lines,words;
			words = new Vector();
			int last_start = 0;
			byte[] word;
			for (int i=0;i<=txt_to_split.length;i++){
				if (i==txt_to_split.length || txt_to_split[i] == -1){
					word = new byte[i - last_start];
					System.arraycopy(txt_to_split,last_start,word,0,i-last_start);
					words.addElement(word);
					last_start = i;
					while (last_start <= txt_to_split.length && (
						   last_start == txt_to_split.length ||
						   txt_to_split[last_start] == -1
					)) last_start++;
					i = last_start-1;
				}
			}

			// now add as much word as it is possible to one line and save them
			
			lines = new Vector();
			last_start = 0;
			word = null;
			int lp,ln;
			// Starting at -char_width means the first word pays no separator, so lp is the word
			// widths plus char_width per gap.
			lp = -char_width;
			ln = -1;
			for (int i=0;i<=words.size();i++){
				if (i < words.size()){
					word = (byte[])(words.elementAt(i));
					lp += textWidth(word) + char_width;
				}
				// When word i overflows a line that holds words, words last_start to i-1 become a
				// line and word i starts the next; a first word wider than the line is its own line.
				if ((lp > width && i > last_start) || i == words.size()){
					// save line
					byte[] line = new byte[ln];
					int idx=0;
					for (int j=last_start;j<i;j++){
						word = (byte[])(words.elementAt(j));
						System.arraycopy(word,0,line,idx,word.length);
						if (idx + word.length < line.length) line[idx + word.length] = -1;
						idx += word.length + 1;
					}
					lines.addElement(line);
					last_start = i;
					if (i < words.size()){
						word = (byte[])(words.elementAt(i));
						ln = word.length;
						lp = textWidth(word);
					}
				}else{
					if (i < words.size())
						ln += 1 + word.length;
				}
			}
			splitted = new byte[lines.size()][];
			for (int i=0;i<lines.size();i++){
				splitted[i] = (byte[])(lines.elementAt(i));
			}
		}else{
			splitted = new byte[1][];
			splitted[0] = txt_to_split;
		}

		return splitted;
	}
}
