/*
 * Bitmap font that loads glyph images, either one image per glyph or one sheet with a grid of
 * glyphs, then draws, measures and wraps byte strings. The constructor runs in two passes keyed on
 * LOAD_MODE: at zero or below it only adds to LOAD_NUM, otherwise it reads images from the jpack
 * stream and reports progress. drawChar picks a glyph by index, textOut and textWidth advance by a
 * fixed or per-glyph width, and splitText uses textWidth to break text at byte -1. F_W, F_H and
 * F_X are static, so every XFont shares them.
 */
package com.quabenor.util;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class XFont extends ImLoader
{
	boolean fixed_width=true;
	public byte[] charWidth;
	short[] charX;
	byte[] char_per_line;
	public byte spaceWidth;
	public static int F_W,F_H,F_X;
	

	public XFont(int row,int col,int num,boolean one_image,boolean fixed_width)
	{
		if(LOAD_MODE>0)
		{
		type=(byte)(one_image?1:0);
		this.fixed_width=fixed_width;
		if(!fixed_width) charWidth=new byte[num];
		if(one_image==false)
		{
			ssz=row; osz=col;
			kep=new Image[row][col];
			for(int i=0,n=0; i<row && n<num; i++)
				for(int j=0; j<col && n<num; j++,n++)
				{
					byte[] buf=jpackRead();
					kep[i][j]=Image.createImage(buf,0,buf.length);
					// Advance is the glyph image width plus a one-pixel gap.
					if(!fixed_width) charWidth[n]=(byte)(kep[i][j].getWidth()+1);
					if(LOAD_MODE==1)
					{
						LOAD_POS++;
						if(load_listener!=null) load_listener.loadProgress(LOAD_NUM,LOAD_POS);
					}
				}
		
			// Space is half of glyph 0's advance, e.g. charWidth[0]=9 gives 4.
			if(!fixed_width) spaceWidth=(byte)(charWidth[0]>>1);
		}
		else
		{
			byte[] buf=jpackRead();
			try
			{
				nagy_kep=Image.createImage(buf,0,buf.length);
				ssz=row; osz=col;
				// Cell size is the sheet size divided by the grid, e.g. a 256x64 sheet with 4 rows
				// and 16 columns gives 16x16 cells.
				kh=nagy_kep.getHeight()/ssz;
				kw=nagy_kep.getWidth()/osz;
			}
			catch(Exception e){}
			if(!fixed_width)
			{
				try
				{
					// Three tables follow the sheet, each as an int count and then its entries, in
					// this order: x offsets, widths, glyphs per row.
					int size=jpack_is.readInt();
					charX=new short[size];
					for(int i=0; i<size; i++) charX[i]=jpack_is.readShort();
					size=jpack_is.readInt();
					charWidth=new byte[size];
					for(int i=0; i<size; i++) charWidth[i]=jpack_is.readByte();
					size=jpack_is.readInt();
					char_per_line=new byte[size];
					for(int i=0; i<size; i++) char_per_line[i]=jpack_is.readByte();
				}catch(Exception e){}
				spaceWidth=charWidth[9];
			}
			if(LOAD_MODE==1)
			{
				LOAD_POS++;
				if(load_listener!=null) load_listener.loadProgress(LOAD_NUM,LOAD_POS);
			}
		}
		F_W=getWidth(0,0);
		F_H=getHeight(0,0);
		}
		else
		{
			if(one_image) LOAD_NUM++;
			else LOAD_NUM+=num;
		}
	}


	public void drawChar(Graphics g, int x, int y, int idx)
	{
		{
		// The index splits into row idx>>4 and column idx&0xf, so grids hold 16 glyphs per row;
		// e.g. idx 37 is row 2, column 5.
		if(type==0)
			g.drawImage(kep[(idx)>>4][(idx)&0xf],x,y,g.TOP|g.LEFT);
		else
		{
			if(fixed_width)
			{
				g.clipRect(x,y,kw,kh);
				// The sheet is shifted so the wanted cell lands at x,y and the clip hides the
				// rest.
				g.drawImage(nagy_kep,x-((idx)&0xf)*kw,y-((idx)>>4)*kh,g.TOP|g.LEFT);
			}
			else
			{
				g.clipRect(x,y,charWidth[(idx)],kh);
				// find the image row that holds this character
				for(int i=0; i<char_per_line.length; i++,y-=kh)
					if(char_per_line[i]>(idx)) break;
				y+=kh;
				g.drawImage(nagy_kep,x-charX[idx],y,0);
			}
			// The clip is reset to the stored CLIP_* values, not to what the caller had, so those
			// must match the caller's clip.
			g.setClip(CLIP_X,CLIP_Y,CLIP_W,CLIP_H);
		}
		}
	}
	

	public int textWidth(byte[] s)
	{
		if(!fixed_width)
		{
		int width=0;
		for(int i=0; i<s.length; i++) 
		{
			// Negative bytes count as a space; others index charWidth.
			if(s[i]>=0) width+=charWidth[s[i]];
			else width+=spaceWidth;
		}
		return width;
		}
		else return F_W*s.length;
	}


	public void textOut(Graphics g, int x, int y, byte[] s)
	{
		int xx=x;
		int idx;
		for(int i=0; i<s.length; i++) 
		{
			if((idx=s[i])>=0)
			{
				drawChar(g,xx,y,idx);
				if(fixed_width) xx+=F_W;
				else xx+=charWidth[idx];
			}
			else if(fixed_width) xx+=F_W;
			else xx+=spaceWidth;
		}
		// F_X keeps the pen position after the last glyph so callers can continue from it.
		F_X=xx;
	}
	

	public void textOutCenter(Graphics g, int x, int y, byte[] s)
	{
		// E.g. a 40-pixel string at x=100 starts at 80.
		textOut(g,x-(textWidth(s)>>1),y,s);
	}

	public static final byte[] numberToByteString(int num)
	{
		byte[] szam;
		int oszt=10;
		int ln=1;
		while(num/oszt>0)
		{
			ln++;
			oszt*=10;
		}
		szam=new byte[ln];
		for(int i=ln-1,o=oszt/10; i>=0; i--,num/=10)
			szam[i]=(byte)(num%10+26);
		return szam;
	}

	public byte[][] splitText(byte[] txt_to_split, int width)
	{
		byte[][] splitted;
		// Text that fits comes back as one line that is the input array itself.
		if(textWidth(txt_to_split)>width) 
		{
		Vector words=new Vector(),lines=new Vector(); 
		int last_start=0;
		for(int i=0; i<=txt_to_split.length; i++) 
		{
			// Byte -1 ends a word; two -1 in a row give an empty word.
			if(i==txt_to_split.length||txt_to_split[i]==(byte)-1)
			{
				byte[] word=new byte[i-last_start];
				System.arraycopy(txt_to_split,last_start,word,0,i-last_start);
				words.addElement(word);
				last_start = i+1;
			}
		}
		last_start=0;
		byte[] word=null;
		// lp and ln start one separator below zero so the first word's added space and separator
		// cancel out.
		for(int i=0,lp=-spaceWidth,ln=-1; i<=words.size(); i++) 
		{
			if(i<words.size())
			{
				word=(byte[])words.elementAt(i);
				lp+=textWidth(word)+spaceWidth;
			}
			// A first word wider than the line goes on as the line's word, not as an empty line.
			if((lp>width&&i>last_start)||i==words.size())
			{
				// ln is the words' bytes plus one -1 separator between each pair.
				byte[] line=new byte[ln];
				System.out.println("ln: "+ln);
				for(int j=last_start,idx=0; j<i; j++) 
				{
					word=(byte[])words.elementAt(j);
					System.out.println("idx: "+idx+" word.lenght"+word.length);
					System.arraycopy(word,0,line,idx,word.length); 
					if(idx+word.length<line.length) line[idx+word.length]=-1;
					idx+=word.length+1;
				}
				lines.addElement(line);
				last_start=i;
				// The overflowing word starts the next line with its own width and length.
				if(i<words.size()) 
				{
					word=(byte[])words.elementAt(i);
					ln=word.length;
					lp=textWidth(word);
				}
			}
			else 
				if(i<words.size()) ln+=word.length+1;
		} 
		splitted=new byte[lines.size()][];
		for(int i=0; i<lines.size(); i++) 
			splitted[i]=(byte[])lines.elementAt(i);
		}
		else
		{
			splitted=new byte[1][];
			splitted[0]=txt_to_split;
		}
		return splitted;
	}
	
}
