/*
 * Loads images for a game from packed resources and draws single frames out of them. The packed
 * stream holds length-prefixed records: jpackOpen opens it, jpackRead reads the records in order,
 * jpackSkip skips them and jpackClose closes it. Static LOAD_MODE lets loading run twice: in
 * LM_COUNT the constructors and createImage only add to LOAD_NUM, and in LM_LOADING they read
 * records and advance LOAD_POS, reporting both to the load listener. Each instance keeps its
 * frames in one of four layouts chosen by type, either separate images or one sheet cut into
 * cells, and drawSubImage picks the cell by row s and column o.
 */
package com.quabenor.util;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ImLoader{

    /**
     * The clipped draw paths restore this rectangle after each cell. CLIP_W and CLIP_H start at 0,
     * so setMasterClip must be called before drawing from a sheet, or the clip left behind is
     * empty.
     */
    public static int CLIP_X=0,CLIP_Y=0,CLIP_W,CLIP_H;
    /**
     * Gets loadProgress(LOAD_NUM, LOAD_POS) after each image read while LOAD_MODE is LM_LOADING;
     * null turns reporting off.
     */
    static XClass load_listener=null;
    /**
     * Layout codes stored in type; drawSubImage and getWidth switch on them.
     */
    public static final byte IML_SMALL_IMAGES           =0;
    public static final byte IML_ONE_IMAGE              =1;
    public static final byte IML_ONE_IMAGE_VARIABLE_W   =2;
    public static final byte IML_SMALL_IMAGES_VARIABLE_W=3;

    public static final void setLoadListener(XClass Listener){ load_listener=Listener; }
    public static void setMasterClip(int x,int y,int w,int h) { CLIP_X=x; CLIP_Y=y; CLIP_W=w; CLIP_H=h; }

    /**
     * Starts at LM_NOTHING, so images load with no counting or progress until the mode is changed;
     * any value above LM_COUNT reads from the stream.
     */
    public static byte      LOAD_MODE=2;
    public static final byte LM_COUNT   =0,
                             LM_LOADING =1,
                             LM_NOTHING =2;
    /**
     * LOAD_NUM is the total found by the counting pass and LOAD_POS the number read so far in the
     * loading pass.
     */
    protected static short LOAD_NUM,LOAD_POS;

    /**
     * Call before a counting pass, since nothing else lowers LOAD_NUM.
     */
    public static void initLoad(){ LOAD_POS=0; LOAD_NUM=0; }

    protected byte      type;
    protected Image[][] kep;
    protected Image     nagy_kep;
    /**
     * kw and kh are the cell size, ssz the row count and osz the column count.
     */
    protected int kw,kh,ssz,osz;

    public ImLoader(){ }

    /**
     * Wraps an already loaded sheet as an Ssz by Osz grid, so a 64x32 sheet with Ssz 2 and Osz 4
     * gives 16x16 cells. A null image or a zero count leaves kw and kh at 0.
     */
    public ImLoader(int Ssz,int Osz,Image image){
        type=IML_ONE_IMAGE; nagy_kep=image; ssz=Ssz; osz=Osz;
        try{ kw=nagy_kep.getWidth()/osz; kh=nagy_kep.getHeight()/ssz; }catch(Exception e){ }
    }

    /**
     * VW_data[s][o] is the width of cell o in row s, and its shape sets the grid size. ADD_data
     * may be null and holds an x shift per cell. kw is only the sheet width divided by the column
     * count.
     */
    public ImLoader(Image image,short[][] VW_data,short ADD_data[][]){
        type=IML_ONE_IMAGE_VARIABLE_W; nagy_kep=image; ssz=VW_data.length; osz=VW_data[0].length; data=VW_data; add_data=ADD_data;
        try{ kw=nagy_kep.getWidth()/osz; kh=nagy_kep.getHeight()/ssz; }catch(Exception e){ }
    }

    /**
     * In the loading pass it reads Ssz*Osz records row by row as separate images, or one record as
     * a sheet when OneImage is IML_ONE_IMAGE. In the counting pass it only adds to LOAD_NUM what
     * it would read. The stream must already be open.
     */
    public ImLoader(int Ssz,int Osz,byte OneImage){
        type=OneImage;
        if(LOAD_MODE>LM_COUNT){
            if(type!=IML_ONE_IMAGE){
                ssz=Ssz; osz=Osz;
                kep=new Image[Ssz][Osz];
                byte[] buf=null;
                for(int i=0;i<Ssz;i++){
                    for(int j=0;j<Osz;j++){
                        try {
                            buf=jpackRead();
                            kep[i][j]=Image.createImage(buf,0,buf.length);
                            if(LOAD_MODE==LM_LOADING){ LOAD_POS++; if(load_listener!=null) load_listener.loadProgress(LOAD_NUM,LOAD_POS); }
                        } catch (Exception ex) {
                            System.out.println("Imloader Not OK "+i+" "+j+" "+(buf!=null?buf.length:0));
                            ex.printStackTrace();
                        }
                    }
                }
                // The cell size comes from the first image, so kep[0][0] must have loaded.
                kw=kep[0][0].getWidth(); kh=kep[0][0].getHeight();
            } else {
                byte [] buf=jpackRead();
                try{
                    nagy_kep=Image.createImage(buf,0,buf.length);
                }catch(Exception e) { System.out.println("ImageCreate probl "+LOAD_POS); e.printStackTrace(); }
                if(LOAD_MODE==LM_LOADING){ LOAD_POS++; if(load_listener!=null) load_listener.loadProgress(LOAD_NUM,LOAD_POS); }
                ssz=Ssz; osz=Osz;
                try { kw=nagy_kep.getWidth()/osz; kh=nagy_kep.getHeight()/ssz; }catch(Exception e){ }
            }
            System.out.println("Free MEM: "+Runtime.getRuntime().freeMemory());
        } else {
            // Counts records the same way the loading branch reads them, so a load with no
            // failures ends with LOAD_POS equal to LOAD_NUM.
            if(type==IML_ONE_IMAGE) LOAD_NUM++; else LOAD_NUM+=((Ssz)*(Osz));
        }
    }

    /**
     * Wraps loaded frames as a single row, kep[0]. xofs and yofs give each frame's offset inside
     * an IW by HG box.
     */
    public ImLoader(Image[] U_mini_kepek,int IW,int HG,short[] xofs,short[] yofs){
        type=IML_SMALL_IMAGES_VARIABLE_W;  kw=IW; kh=HG; data=new short[2][]; data[0]=xofs; data[1]=yofs;
        kep=new Image[1][]; kep[0]=U_mini_kepek;
    }

//  ---------------------------------------------------------------------------

    public static final Image createImage(){
        // Reads the next record as one image; in the counting pass it only counts and returns
        // null. A failed decode returns null but still advances LOAD_POS.
        if(LOAD_MODE>LM_COUNT){
            byte[] buf=jpackRead();
            Image im=null;
            try{
                im=Image.createImage(buf,0,buf.length);
            }catch(Exception e){ System.out.println("Image create error: "+LOAD_POS); e.printStackTrace(); }
            if(LOAD_MODE==LM_LOADING){ LOAD_POS++; if(load_listener!=null) load_listener.loadProgress(LOAD_NUM,LOAD_POS); }
            return im;
        } else {
            LOAD_NUM++;
            return null;
        }
    }

    /**
     * An image already held is returned as it is, with nothing read or counted; only a null one
     * takes the next record.
     */
    public static Image createImage(Image im){ if(im==null) return createImage(); else return im; }
    
    public static final Image createImage(String name) {
        // Loads a named resource instead of a stream record, with the same counting and progress
        // rules.
        if(LOAD_MODE>LM_COUNT){

            Image im=null;
            try{
                im=Image.createImage(name);
            }catch(Exception e){ System.out.println("Image create error: "+name+", "+LOAD_POS); e.printStackTrace(); }
            if(LOAD_MODE==LM_LOADING){ LOAD_POS++; if(load_listener!=null) load_listener.loadProgress(LOAD_NUM,LOAD_POS); }
            return im;

        } else {

            LOAD_NUM++;
            return null;

        }
    }

    public static final Image createImage(String name,Image im) { if(im==null) return createImage(name); else { System.out.println("IMLOADER alert, im isn't null: "+name); return im; } }

//  ---------------------------------------------------------------------------

    public  int       transform=Sprite.TRANS_NONE;

    /**
     * For IML_ONE_IMAGE_VARIABLE_W, data holds cell widths and add_data holds x shifts. For
     * IML_SMALL_IMAGES_VARIABLE_W, data[0] and data[1] hold the x and y offsets.
     */
    short data[][],add_data[][];

    public void drawSubImage(Graphics g,int x,int y,int s,int o){
        switch(type){

//          ---------------------------------------------------------------------
            case IML_SMALL_IMAGES:
                try{
                    if(transform==Sprite.TRANS_NONE) g.drawImage(kep[s][o],x,y,XCanvas.TOPLEFT); else
                    g.drawRegion(kep[s][o],0,0,kep[s][o].getWidth(),kep[s][o].getHeight(),transform,x,y,XCanvas.TOPLEFT);
                }catch(Exception e){ System.out.println("Exception: "+s+","+o); e.printStackTrace(); }
            break;

//          ---------------------------------------------------------------------
            case IML_ONE_IMAGE:
                // Clips to one cell and shifts the whole sheet so that cell lands at x,y. With
                // 16x16 cells, s 1 and o 2 drawn at 100,50 put the sheet at 68,34. The master clip
                // then replaces any clip the caller had set.
                g.clipRect(x,y,kw,kh);
                if(transform==Sprite.TRANS_NONE) g.drawImage(nagy_kep,x-o*kw,y-s*kh,Graphics.TOP|Graphics.LEFT);
                else g.drawRegion(nagy_kep, o*kw, s*kh, kw, kh, transform, x, y, Graphics.TOP|Graphics.LEFT);
                g.setClip(CLIP_X,CLIP_Y,CLIP_W,CLIP_H);
            break;


//          ---------------------------------------------------------------------
            case IML_ONE_IMAGE_VARIABLE_W:
                try{
                    // The shift moves the clip and the sheet together.
                    if(add_data!=null) x+=add_data[s][o];
                    // Sums the widths of the cells left of o. With row widths 10, 12, 8 and o 2,
                    // dx is 22, so the sheet is drawn 22 pixels to the left and clipped to 8
                    // pixels.
                    int dx=0; for(int i=0;i<o;i++) dx+=data[s][i];
                    g.clipRect(x,y,data[s][o],kh);
                    g.drawImage(nagy_kep,x-dx,y-s*kh,Graphics.TOP|Graphics.LEFT);
                    g.setClip(CLIP_X,CLIP_Y,CLIP_W,CLIP_H);
                }catch(Exception e) { e.printStackTrace(); }
            break;

//          ---------------------------------------------------------------------
            case IML_SMALL_IMAGES_VARIABLE_W:
                try{
                // Without a transform, the frame is placed at its own offset inside the box; s is
                // not used.
                if( transform==Sprite.TRANS_NONE ) g.drawImage(kep[0][o],x+data[0][o],y+data[1][o],XCanvas.TOPLEFT); else {
                    switch(transform) {
                        // Mirroring measures the x offset from the right edge of the kw-wide box:
                        // kw 20, frame width 8 and offset 3 move x by 9. Other transforms add no
                        // offset.
                        case Sprite.TRANS_MIRROR:        x+=  kw-kep[0][o].getWidth()-data[0][o]; y+=data[1][o]; break;
                    }
                    g.drawRegion(kep[0][o],0,0,kep[0][o].getWidth(),kep[0][o].getHeight(),transform,x,y,XCanvas.TOPLEFT); }
                }catch(Exception e){ System.out.println("Exception: "+s+","+o); e.printStackTrace(); }
            break;
        }
    }

    /**
     * Leaves the clip as it is and handles only the grid and whole-sheet layouts. For the sheet it
     * draws the whole image offset, so the caller's clip has to bound the cell.
     */
    public void drawSubImageNOCLIP(Graphics g,int x,int y,int s,int o){
        switch(type){
//          ---------------------------------------------------------------------
            case IML_SMALL_IMAGES:
                g.drawImage(kep[s][o],x,y,XCanvas.TOPLEFT);
            break;

//          ---------------------------------------------------------------------
            case IML_ONE_IMAGE:
                g.drawImage(nagy_kep,x-o*kw,y-s*kh,XCanvas.TOPLEFT);
            break;
        }
    }

    /**
     * For separate images the first image stands for all of them; the other layouts return the
     * cell size.
     */
    public int getWidth (){ return type!=IML_SMALL_IMAGES?kw:kep[0][0].getWidth(); }


    public int getHeight(){ return type!=IML_SMALL_IMAGES?kh:kep[0][0].getHeight(); }

    /**
     * For the variable-width sheet the result is the width stored for that one cell.
     */
    public int getWidth (int s,int o){
        switch(type){
            case IML_SMALL_IMAGES:              return kep[s][o].getWidth ();
            case IML_ONE_IMAGE:
            case IML_SMALL_IMAGES_VARIABLE_W:   return kw;
            case IML_ONE_IMAGE_VARIABLE_W:      return data[s][o];
        }
        return 0;
    }

    public int getHeight(int s,int o){ return type!=IML_SMALL_IMAGES?kh:kep[s][o].getHeight(); }

    /**
     * Releases the frame images (grids and small images) or the sheet, whichever the type holds.
     */
    public void dispose(){ nagy_kep=null; kep=null; System.gc(); }

//  ---------------------------------------------------------------------------

    public static final byte[] readBytes(InputStream is,int size){
        // Keeps reading until all size bytes are filled. Exceptions are ignored and the read is
        // tried again.
        byte[] buff=new byte[size];
        int offs=0;
        while(offs<size)
            try {
                offs+=is.read(buff,offs,size-offs);
            } catch (Exception ex){ }
        return buff;
    }

//  ---------------------------------------------------------------------------

    static DataInputStream jpack_is;

    /**
     * Opens a resource through the class of XCanvas.canvas and must come before any record is
     * read. It does nothing in the counting pass, which reads nothing.
     */
    public static void jpackOpen(String res){
        if(LOAD_MODE!=LM_COUNT){
            System.out.println("jpackOpen elott: "+res+" "+Runtime.getRuntime().freeMemory());
            try {
                jpack_is=new DataInputStream(XCanvas.canvas.getClass().getResourceAsStream(res));
            } catch (Exception ex) { ex.printStackTrace(); }
            System.out.println("jpackOpen utan: "+Runtime.getRuntime().freeMemory());
        }
    }

    /**
     * Closing and dropping the reference lets the stream's buffers be collected before the next
     * pack opens.
     */
    public static void jpackClose(){
        if(LOAD_MODE!=LM_COUNT){
            System.out.println("jpackClose elott: "+Runtime.getRuntime().freeMemory());
            try {
                jpack_is.close();
            } catch (Exception ex) { ex.printStackTrace(); }
            jpack_is=null;
            System.gc();
            System.out.println("jpackClose utan: "+Runtime.getRuntime().freeMemory());
        }
    }

    /**
     * Each record is a four-byte big-endian length followed by that many bytes. The loop repeats
     * the read because one read may return fewer bytes. Returns null on any error.
     */
    public static byte[] jpackRead(){
        try{
            int size=jpack_is.readInt();
            byte[] buff=new byte[size];
            for(int offs=0;offs<size;offs+=jpack_is.read(buff,offs,size-offs));
            return buff;
        }catch(Exception e){ e.printStackTrace(); }
        return null;
    }

    /**
     * Skips darab whole records, reading each one's length and then skipping that many bytes.
     */
    public static void jpackSkip(int darab){
        try{
            while(darab>0){
                darab--;
                int size=jpack_is.readInt();
                for(int offs=0;offs<size;offs+=jpack_is.skip(size-offs));
            }
        } catch(Exception e){ e.printStackTrace(); }
    }
}
