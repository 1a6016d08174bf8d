/*
 * Runs the game loop on its own thread and forwards screen events to the current XClass. Key
 * events arrive on the UI thread, are queued in kb_buffer and handled at the start of the next
 * pass; held arrow keys then repeat after a delay. Each pass ticks, repaints and waits for the
 * paint, calls tickAfter and sleeps out the DT period. Static helpers wrap text, take integer
 * square roots and draw bounded random numbers.
 */
package com.quabenor.util;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class XCanvas extends Canvas implements Runnable {
	
	protected Image offScreen;


	public static final int TOPLEFT = 20;
	
	public Image kep = null;
	
	protected XClass actualClass = null;
	
	public static XCanvas canvas = null;
	
	public Thread thread;
	
    public  void run() {
    	
        while (thread!=null) {
            try {
              // The deadline is fixed before the work, so a pass lasts about DT ms unless the work
              // itself runs longer.
              stop_at = System.currentTimeMillis() + DT;
              
              if(shown==true){
                	
            	  try{

                	  // While DONT_PROCESS_BUFFER counts down, queued keys are discarded each pass
                	  // instead of handled.
                	  if(DONT_PROCESS_BUFFER>0){
                		  synchronized(this){ buf_count = 0; }
                		  DONT_PROCESS_BUFFER--;
                	  }else{
                		  processBuffer();                		  
                	  }
                	  
                	  if(actualClass!=null){
    	                  // may_repeat is set to REP_WAIT on each arrow press or release and
    	                  // counted down once per pass; with REP_WAIT 4, a key pressed in pass 0
    	                  // first repeats in pass 4, then every pass while held.
    	                  if(may_repeat==0){
    	   					for(int i=0;i<4;i++){
    	   						if(key_down[i])
    	   							actualClass.keyRepeated(rep_gameActions[i]);
    	   					}	   					
    	                  }else{
    	                	  may_repeat--;
    	                  }
                	  }
                      
                      if(actualClass!=null)
                    	  actualClass.tick();
                      
                  } catch(Exception e){
                    System.out.println("Hiba a fut()-ban !!!");
                    e.printStackTrace();
                    XCanvas.DebugStr = e.toString();
                  }
                  if(isShown()){
                	  repaint();
                      // serviceRepaints returns only after the pending paint has run, so tickAfter
                      // follows this frame's paint.
                      serviceRepaints();                	  
                  }

                  if(actualClass!=null)
                	  actualClass.tickAfter();

              }
                            
              do { Thread.sleep(10); } while (System.currentTimeMillis() < stop_at);
            } catch (Exception e) {
            	e.printStackTrace();
            	XCanvas.DebugStr = e.toString();
                serviceRepaints();
                try{ Thread.sleep(3000); }catch(Exception ee){}
            }
        }
    }
    
	public static int DT = 50;
	
	public static short WIDTH;
	public static short HEIGHT;
	
	public XCanvas() {
		    // Full-screen mode is set before the size is read, so WIDTH and HEIGHT are the
		    // full-screen dimensions, which also become the ImLoader clip size.
		    setFullScreenMode(true);
			HEIGHT = (short)getHeight();
			WIDTH = (short)getWidth();

			ImLoader.CLIP_W = WIDTH;
			ImLoader.CLIP_H = HEIGHT;

			canvas = this;
	}
	
	public void init(){
		thread = new Thread(this);
		System.out.println("Szal utan: "+(Runtime.getRuntime().freeMemory()));
		thread.start();
	}
	
	public void dispose(){
		thread = null;
	}
	
	  // indexes into key_down
	  private static final byte LEFT = 0;
	  private static final byte RIGHT = 1;
	  private static final byte UP = 2;
	  private static final byte DOWN = 3;
	  
	  /**
	   * Keys 2, 4, 6, 8 and 5 are matched first, so they act as directions and fire on any device;
	   * other codes use the platform mapping, or -1 if it throws.
	   */
	  public int getGameAction(int key_code){
		  if(key_code==Canvas.KEY_NUM4)
			  return Canvas.LEFT;
		  if(key_code==Canvas.KEY_NUM8)
			  return Canvas.DOWN;
		  if(key_code==Canvas.KEY_NUM2)
			  return Canvas.UP;
		  if(key_code==Canvas.KEY_NUM6)
			  return Canvas.RIGHT;
		  if(key_code==Canvas.KEY_NUM5)
			  return Canvas.FIRE;	 	 
		  
		  int ret = -1;
		  
		  try{
		  	ret = super.getGameAction(key_code);
		  }catch(Exception e){
		  }
		  return ret;
	  }
	  
	  public void setActualClass(XClass ac){
		  actualClass = ac;
	  }
	  
	  public XClass getActualClass(){
		  return actualClass;
	  }
	  
	  /**
	   * key_down[i] and rep_gameActions[i] describe the same direction, so their order must match
	   * the index constants; plain LEFT in this class means index 0, not Canvas.LEFT.
	   */
	  private static boolean[] key_down = new boolean[4];
	  
	private static final int[] rep_gameActions = new int[]{
		Canvas.LEFT,Canvas.RIGHT,Canvas.UP,Canvas.DOWN};

	private static int REP_WAIT = 4;
	private static int may_repeat;

	long stop_at;

	private int ga;

	/**
	 * Holds up to ten events as (type, keyCode) pairs; buf_count stays even, so the two-slot write
	 * never passes the end, and events arriving when full are dropped.
	 */
	int[] kb_buffer = new int[20];
	
	static final int KEY_PRESS = 0;
	static final int KEY_RELEASE = 1;

	int buf_count = 0;
	
	synchronized void addToBuffer(int type,int keyCode){
		if(buf_count<kb_buffer.length){
			kb_buffer[buf_count++] = type;
			kb_buffer[buf_count++] = keyCode;
		}
	}

	public static int DONT_PROCESS_BUFFER = 0;

	/**
	 * Key handlers run here on the game thread, between ticks. Each event is read, and the buffer
	 * emptied, under the lock addToBuffer holds on the UI thread; the handlers run outside it.
	 */
	void processBuffer(){
		int i,type,code;
		for(i=0;;i+=2){
			synchronized(this){
				// buf_count is re-read each step, so events queued by the UI thread while a
				// handler runs are handled in this same pass.
				if(i>=buf_count){ buf_count = 0; break; }
				type = kb_buffer[i]; code = kb_buffer[i+1];
			}
			switch(type){
			case KEY_PRESS:
				handleKeyPressed(code);
				break;
			case KEY_RELEASE:
				handleKeyReleased(code);
				break;
			}
		}
	}
	
	protected  void keyPressed(int keyCode){
		if(DONT_PROCESS_BUFFER==0)
			addToBuffer(KEY_PRESS,keyCode);		
	}

	protected void keyReleased(int keyCode){
		if(DONT_PROCESS_BUFFER==0)
			addToBuffer(KEY_RELEASE,keyCode);
	}
    
    
	  /**
	   * Arrow state is recorded only when a screen is set; the screen's handler runs first, and
	   * its exception does not stop the update.
	   */
	  protected void handleKeyPressed(int keyCode) {
		  if(actualClass!=null)
		  {
			  	ga = getGameAction(keyCode);
	    		try{
	    			actualClass.keyPressed(keyCode,ga);
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}

	      		switch(ga){
	    		case Canvas.LEFT:
	    			key_down[LEFT] = true;
	    			may_repeat = REP_WAIT;
	    			break;
	    		case Canvas.UP:
	    			key_down[UP] = true;
	    			may_repeat = REP_WAIT;
	    			break;
	    		case Canvas.RIGHT:
	    			key_down[RIGHT] = true;
	    			may_repeat = REP_WAIT;
	    			break;
	    		case Canvas.DOWN:
	    			key_down[DOWN] = true;
	    			may_repeat = REP_WAIT;
	    			break;
	    		}	
		  }
	   }

	 /**
	  * Unlike handleKeyPressed, arrow state is cleared even with no screen set; any arrow release
	  * restarts the repeat delay for other held arrows.
	  */
	 protected void handleKeyReleased(int keyCode) {
	   
	    ga = getGameAction(keyCode);
	    
	    if(actualClass != null){
	    	try{
	    		actualClass.keyReleased(keyCode,ga);
	    	}catch(Exception e){
				e.printStackTrace();
			}
	    }
	    
	    switch(ga){
		case Canvas.LEFT:
			key_down[LEFT] = false;
			may_repeat = REP_WAIT;
			break;
		case Canvas.UP:
			key_down[UP] = false;
			may_repeat = REP_WAIT;
			break;
		case Canvas.RIGHT:
			key_down[RIGHT] = false;
			may_repeat = REP_WAIT;
			break;
		case Canvas.DOWN:
			key_down[DOWN] = false;
			may_repeat = REP_WAIT;
			break;
		}	
	  }
	 
	 static boolean shown = true;
	 
	 protected void showNotify(){
		 shown = true;
		 System.out.println("SHOWNOTIFY");
		 	if(actualClass!=null)
		 		actualClass.show();
	 }
	 
	 protected void hideNotify(){
		 shown = false;	 
		 System.out.println("HIDENOTIFY");
		 if(actualClass!=null)
		 	actualClass.hide();
	 }
	 
	/**
	 * Breaks on characters, not words: a line ends before the character that would push it past
	 * WIDTH, so with WIDTH 10 and 3-pixel characters "abcdefg" gives "abc", "def", "g".
	 */
	public static String[] splitString(String s,Font f){
		Vector lines = new Vector();
		if(f.stringWidth(s)>=WIDTH){
			int i=0;
			StringBuffer sb;
			int len=0;
			boolean line_end=false;
			while(i<s.length()){
				sb = new StringBuffer();
				len=0;
				line_end = false;
				while(i<s.length() && line_end==false){
					len+= f.charWidth(s.charAt(i));
					if(len>WIDTH){
						line_end = true;
					}else{
						sb.append(s.charAt(i));
						i++;
					}
				}
				lines.addElement(sb.toString());
			}
		}else{
			lines.addElement(s);
		}
		Object[] result = new String[lines.size()];
		lines.copyInto(result);
		return (String[])result;
	}

	/**
	 * Word wrap: each later word keeps its leading space, and a word that overflows starts the
	 * next line with that space removed, so "ab cd" can split into "ab" and "cd".
	 */
	public static String[] splitString(String s,Font f,int width){
		Vector lines = new Vector();
		if(f.stringWidth(s)>=width){
			int i=0;
			StringBuffer sb = new StringBuffer();
			StringBuffer next_word;
			int len=0;
			while(i<s.length()){
				next_word = new StringBuffer();
				next_word.append(s.charAt(i++));
				while(i<s.length() && (s.charAt(i)!=' ')){
					next_word.append(s.charAt(i++));
				}
				len += f.stringWidth(next_word.toString());
				if(len>width){
					lines.addElement(sb.toString());
					sb = new StringBuffer();
					while(next_word.length()>0 && next_word.charAt(0)==' ') next_word.deleteCharAt(0);
					len = f.stringWidth(next_word.toString());
				}
				sb.append(next_word);
			}
			if(sb.length()>0)
				lines.addElement(sb.toString());
		}else{
			lines.addElement(s);
		}
		Object[] result = new String[lines.size()];
		lines.copyInto(result);
		return (String[])result;
	}

	 
	public static boolean Debug=false;
	public static String DebugStr =null;
	 
	public void   paint   (Graphics g)   {
		try{
			if (actualClass != null) {
				// Screens draw through the static XClass.g, which this call sets before the screen
				// paints.
				XClass.g = g;
				actualClass.paint();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(DebugStr!=null){
			Font f = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
			g.setFont(f);
			String[] lines = splitString(DebugStr,f);
			int y=0;
			g.setColor(0x00000000);
			g.fillRect(0,0,WIDTH,lines.length*f.getHeight());
			g.setColor(0x00FFFFFF);
		    for(int i=0;i<lines.length;i++){
		    	g.drawString(lines[i],0,y,XCanvas.TOPLEFT);
		    	y+=f.getHeight();
		    }
		}
	
	}

    // integer square root, two bits of D per step
    public static long sqrt(long D) {
      // R is the signed remainder and Q the root so far; a negative R means the last trial
      // overshot, so the next step adds instead of subtracting. Tracing D = 10 gives 3.
      long Q = 0, R = 0;
      for(int j = 31; j >= 0; j--) {
        if(R >= 0) {
          R = (R << 2) | (D >> (j+j) & 3);
          R -= (Q << 2) | 1;
        } else {
          R = (R << 2) | (D >> (j+j) & 3);
          R += (Q << 2) | 3;
        }
        if(R >= 0) Q = (Q << 1) | 1;
        else Q = (Q << 1) | 0;
      }
      return Q;
    }
	
    static Random rand = new Random();
    
    public static int next_random(int n){
    	
        if (n <= 0) throw new IllegalArgumentException("n must be positive");

        // For a power of two, n times a 31-bit non-negative value shifted right by 31 keeps its
        // high bits; n = 8 yields 0 to 7.
        if ((n & -n) == n)  // i.e., n is a power of 2
       	  return (int)((n * (long)(rand.nextInt() >> 1 & 0x7fffffff)) >> 31);

      // Other n take that 31-bit value modulo n, giving 0 to n-1.
      int bits = rand.nextInt() >> 1 & 0x7fffffff;
      return bits % n;
    }
    
    public static void setRandomSeed(int newSeed){
    	rand.setSeed(newSeed);
    }
	    	    
}
