/*
 * Shows a loading screen that loads resources in three parts while wiping between splash images,
 * then blinks a prompt until FIRE opens the menu. XCanvas drives tick and paint. In MOD_ANIM_DRAW,
 * images[part] is revealed over images[part-1] in strips that widen by one pixel per tick. Once a
 * strip is full, MOD_STATIC_DRAW repaints synchronously and then runs the blocking load for that
 * part. After that it either moves to the next part and restarts the wipe, or, after part 3,
 * switches to MOD_BLINKING. Each load is padded to a minimum time, and part 3 creates main.logo,
 * which startMenu needs.
 */
package com.brisarel.castlelords;

import com.quabenor.util.Im;
import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class LoadCanvas extends XClass
{
  private WarlordsCastles main;
  private Display display;
  private CLImageTracker tracker;
  
  static final byte MOD_STATIC_DRAW = 0;
  static final byte MOD_ANIM_DRAW   = 1;
  static final byte MOD_BLINKING    = 2;
  
  byte mode = MOD_ANIM_DRAW;
  
  byte part = 1;
  
  Im[] images;
  
    /**
     * The screen width is divided into this many strips for the wipe.
     */
    static final int anims = 30;

  public static final int TIMEOUT = 50;
  
  long start;
  
  int anim_width, cur_anim_width;
  
  int blinkTime;
  static final int BLINK_TIME = 400;
  
  
  public LoadCanvas(XCanvas canvas, WarlordsCastles main, Display displ, CLImageTracker tracker)
  {
    super(canvas);
    this.main = main;
    display = displ;
    this.tracker = tracker;
    
    mode = MOD_ANIM_DRAW;
    
    // This is both the strip width and the number of ticks a wipe lasts, since cur_anim_width
    // grows by one per tick. A 240 px screen gives 8 px strips and an 8-tick wipe.
    anim_width = XCanvas.WIDTH / anims;
    cur_anim_width = 0;
    part = 1;
  }
  
  public void tick( )
  {
    switch( mode )
    {
      case MOD_STATIC_DRAW:
      {
        if(part > 3)
          return;
        
        // Forces the fully revealed image onto the screen before the blocking load holds up
        // ticking.
        canvas.repaint();
        canvas.serviceRepaints();
        
        loadPart(part);
        
        
        if(part >= 3)
        {
          mode = MOD_BLINKING;
          blinkTime = BLINK_TIME;
          blink = true;
        } else
        {
          mode = MOD_ANIM_DRAW;
          anim_width = XCanvas.WIDTH / anims;
          cur_anim_width = 0;
          
          ++part;
        }
      } break;
      
      case MOD_ANIM_DRAW:
      {
        ++cur_anim_width;
        if(cur_anim_width == anim_width)
          mode = MOD_STATIC_DRAW;
      } break;
      
      case MOD_BLINKING:
      {
        // Toggles the prompt each time BLINK_TIME ms of XCanvas.DT ticks have accumulated.
        blinkTime -= XCanvas.DT;
        
        if(blinkTime <= 0)
        {
          blinkTime = BLINK_TIME;
          blink = !blink;
        }
      } break;
    }
  }
  
  void loadPart(int part)
  {
    switch(part)
    {
      case 1:
      {
        // Each part's load is padded to a minimum time: 1500 ms, 1000 ms, or TIMEOUT.
        startWaiting();
        WarlordsCastles.imageTracker.loadScreens();
        waiting(1500L);
      } break;
      
      case 2:
      {
        startWaiting();
        WarlordsCastles.imageTracker.loadThings();
        waiting(1000L);
      } break;
      
      case 3:
      {
        startWaiting();
        
        // The order matters. Locales must exist before their spell descriptions are copied, and
        // settings are initialised before LogoCanvas is built and its sound setting is read.
        CLLocales.getInstance("english");
        Spell.DESCRIPTIONS = CLLocales.SPELL_DESCRIPTIONS;
        LogoCanvas.initSettings();
        main.logo = new LogoCanvas(WarlordsCastles.xcanvas, main, display, WarlordsCastles.imageTracker);
        if(LogoCanvas.getSoundSetting() == 1)
          main.logo.playMusic();
        waiting(TIMEOUT);
      } break;
    }
  }
  
  void startMenu()
  {
    main.logo.initMenu();
    // The logo becomes the active class first. Only then are the splash images released and the
    // game canvas initialised.
    XClass.canvas.setActualClass(main.logo  );
    
    images = null;
    
    WarlordsCastles.imageTracker.resetSplashImages();
    
    main.initGameCanvas();
  }
  
  public void startWaiting()
  {
    start = System.currentTimeMillis();
  }
  
  public void waiting(long millis)
  {
    // Sleeps only for the time the load did not use. A 400 ms load padded to 1500 ms sleeps 1100
    // ms, and a load that runs longer does not sleep at all.
    long time = millis - (System.currentTimeMillis() - start);
    
    if(time > 0)
	    try{    
	      Thread.sleep(time);  
	    }catch(Exception e) 
	    {
	      
	    }
  }
  
  boolean blink = true;
  
  public void paint()
  {
    // rysujmy logo
    images = new Im[4];
    
    images[1] =  tracker.getLogoImage(1);
    images[2] =  tracker.getLogoImage(2);
    images[3] =  tracker.getIntroImage();
    
    switch( mode )
    {
      case MOD_STATIC_DRAW:
      {
        images[part].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
      } break;
      
      
      case MOD_ANIM_DRAW:
      {
        if(images[part - 1] != null)
        {
          images[part - 1].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else
        {
          g.setColor(0);
          g.fillRect(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT); 
        }
    
        // Each strip is clipped to its first cur_anim_width pixels and the whole image is drawn
        // through it, so all strips grow together.
        for(int x = 0; x < canvas.WIDTH; x += anim_width)
        {
	        g.setClip(x, 0, cur_anim_width, canvas.HEIGHT);
	        images[part].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        
        // Restores the full clip so later drawing is not confined to the last strip.
        g.setClip(0, 0, canvas.WIDTH, canvas.HEIGHT);
      } break;
      
      case MOD_BLINKING:
      {
        images[part].draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
        
        if(blink)
        {
          tracker.getPress5().draw(g, 34, 213, Graphics.TOP | Graphics.LEFT); 
        }
      } break;
    }
  }
  
  protected void keyPressed(int keyCode, int gameAction)
  {
    switch( mode )
    {
      case MOD_BLINKING:
      {
        // FIRE has an effect only in blinking mode, that is, after all three parts have loaded.
        if(Canvas.FIRE == gameAction)
        {
          startMenu();
        }
      } break;
    }
  }
  
}
