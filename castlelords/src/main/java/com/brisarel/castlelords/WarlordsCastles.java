/*
 * MIDlet that owns the single XCanvas and switches which screen object it drives: the loading
 * screen at start, then the campaign map, the battle canvas and the logo menu. Every switch first
 * sets the active class to null, then sets the new screen. gameType, set by setGameType or
 * startMapCampaignOverview, decides in stopGame where a finished battle goes. It can return to the
 * menu, return to the campaign map with a victory or defeat, or change the level.
 */
package com.brisarel.castlelords;

import com.quabenor.util.ImLoader;
import com.quabenor.util.XCanvas;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class WarlordsCastles extends MIDlet implements CommandListener{

    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    
    public static final int BOX_HEIGHT = 4;
	
	private Display display;

    public static CLGameCanvas canvas;

    LogoCanvas logo;
    
    public static CLImageTracker imageTracker;
    
    public CLCampaignMap cmap = null;
    
    int gameType = 0;
    
    public int loadingStep = 1;

    public static Patch PATCH = new Patch();
	
    public static XCanvas xcanvas;

    public static final Image DUMMY_IMAGE = Image.createImage( 1, 1);

	public WarlordsCastles() 
	{
		//create a display
		display = Display.getDisplay( this);
		
		//image tracker to begin with
		imageTracker = new CLImageTracker();
		
		//create XCanvas
		xcanvas = new XCanvas();
		// Integer division truncates 1000/15 to 66.
		xcanvas.DT = 1000/15;

        //check PATCH
        PATCH.loadPatchFromRS();

	}

	protected void destroyApp(boolean arg0) {
        LogoCanvas.saveSettings();
	}

	protected void pauseApp() {

    }
	boolean started = false;
	/**
	 * The XCanvas is made current on every call, including resumes, but loading runs only on the
	 * first call. started is set only after a successful start, so a failed splash load exits
	 * before it is set.
	 */
	protected void startApp() throws MIDletStateChangeException {
		Display.getDisplay( this).setCurrent( xcanvas);
		if (started) return;
		
		try {
			imageTracker.loadSplashImages( );
		} catch( Exception e) {
			//close midlet
			exitGame();
			return;
		}
		LoadCanvas loadCanvas = new LoadCanvas( xcanvas, this, this.display, imageTracker);
		
		//set loadingStep as 1, which means A first loadingLoadStep
		loadingStep = 1;
		
		xcanvas.setActualClass( loadCanvas);
		xcanvas.init();
		started=true;
	}
	
	public CLGameCanvas getGameCanvas()
	{
		return canvas;
	}

	/**
	 * Initializes game canvas
	 */
	public void initGameCanvas()
	{
        canvas = new CLGameCanvas(xcanvas, this, this.display, imageTracker);		
	}
	
	public void initCampaignMapCanvas()
	{
		if (cmap == null) {
			cmap = new CLCampaignMap( xcanvas, this, this.display, imageTracker);
		}
		cmap.newGame();
	}

	public void loadCampaignMapCanvas(int id) {
		if (cmap == null) {
			cmap = new CLCampaignMap( xcanvas, this, this.display, imageTracker);
		}
		cmap.loadGame(id);
	}
	
	
	public void setGameType( int newtype) {
		switch (newtype) {
			case 1: //campaign
				this.gameType = 1;
                CLGameCanvas.removeAllLiveObjects();
				startMapCampaignOverview(-1);
			break;
			// Case 2 also stores gameType 1, so stopGame handles it like a campaign; only case 1
			// opens the campaign map, and values outside 1 to 4 leave gameType unchanged.
			case 2: this.gameType = 1;
			break;
			case 3: this.gameType = 3;
			break;
			case 4: this.gameType = 4;
			break;
				
			
		}
	}
	
	protected void startCampaign(int level, Warlord blue, String blueCampaignTechTree, String objectives, String redCampaignTechTree)
	{
		
		//dispose loading canvas memory (ADT)
		xcanvas.setActualClass( null);
		
		// Requires initGameCanvas to have run, since that is where canvas is created.
		canvas.status = 1;
		
		//set current'ed ( canvas must be not null here!!!)
		xcanvas.setActualClass( canvas);
		
		//ok, lets play
		canvas.initCampaign(level, blue, blueCampaignTechTree, objectives, redCampaignTechTree, true);
		
	}


	protected void startMapCampaignOverview (int newgame) {

		//dispose all canvas memory (ADT)
		this.xcanvas.setActualClass(null);
		logo.stopMusic();
		this.gameType = 1;
		// -1 starts a fresh campaign through newGame; any other value is a save slot passed to
		// loadGame.
		if (newgame == -1) {
			this.initCampaignMapCanvas();
			//and set the campaign canvas
			this.xcanvas.setActualClass( cmap);
		}
		else {
			System.out.println("Slot: "+newgame);
			this.loadCampaignMapCanvas(newgame);
			//and set the campaign canvas
			this.xcanvas.setActualClass( cmap);
			
		}

	}
	
	protected void return_toMapCampaignOverview( ) {

		xcanvas.setActualClass( null);
		
		// Unlike the overview start, an existing map is reused as is, with no newGame or loadGame,
		// so the campaign keeps its state across a battle.
		if (cmap == null) {
			//initialize campaign canvas
			cmap = new CLCampaignMap( xcanvas, this, this.display, imageTracker);
		}

		//and set the campaign canvas
		xcanvas.setActualClass( cmap);
	}
	
    public void stopGame( int s)
    {
    	// Battle teardown resets the tracker. It then reloads the menu images through ImLoader,
    	// with the game canvas as load listener and LOAD_MODE stepped from 0 to 1 to 2, before
    	// routing by gameType.
    	imageTracker.resetGame();
    	canvas.gameMode = 2;
    	
    	ImLoader.initLoad();
    
    	XCanvas.DONT_PROCESS_BUFFER = 1;
    	
    	
        ImLoader.setLoadListener( canvas);
        
    	
    	canvas.initLoading( false);
    	
    	ImLoader.LOAD_MODE = 0;

    	imageTracker.loadMenu( false);
    	
    	
    	ImLoader.LOAD_MODE = 1;
    	imageTracker.loadMenu( false);
    	
    	ImLoader.LOAD_MODE = 2;
    	
    	System.out.println("Beleptem a stopGame-be "+gameType);
    	
    	// gameType 3 or 5 goes straight back to the logo menu.
    	if (this.gameType == 3 || this.gameType==5) {
    		//return to menu
            if (logo.getSoundSetting() == 1) logo.playMusic();

    		logo.initMenu();
    		//set logo as current
    		xcanvas.setActualClass( logo);
    	}

    	if (this.gameType == 1) {
    		// In a campaign, s of 1 records a victory and s of 2 a defeat on the map before
    		// returning to it; any other value quits to the menu.
    		switch (s) {
    			case 1:
    				System.out.println("Victory!");
    				cmap.victory();	
    				return_toMapCampaignOverview();
    			break;
    			case 2:
    				System.out.println("DEFEAT!");
    				cmap.defeat();
    				return_toMapCampaignOverview();
    			break;
    			default: 
    				System.out.println("QUIT!");

                    if (LogoCanvas.getSoundSetting() == 1) logo.playMusic();
    				logo.initMenu();
    				//set logo as current
    				xcanvas.setActualClass( logo);   				
    		
    			break;
    		}    		   		
    	}
    	
    	// gameType 2 moves the level up when s is 1 and down on any other value.
    	if( gameType == 2){
    		if( s == 1) {
    			canvas.getGameObjects().level++;
    		}
    		else{
    			//decrease level
    			canvas.getGameObjects().level--;	
    		}
    		
    	}
		
    }

	public void mainMenu() {
		//return to menu
        if (logo.getSoundSetting() == 1) logo.playMusic();

		logo.initMenu();
		//set logo as current
		xcanvas.setActualClass( logo);
	}


    public void exitGame() {
        //the game canvas does not exist yet if loading fails at startup
        if (canvas != null) canvas.setAlive( false);
        destroyApp(false);
        // destroyApp saves the settings before the MIDlet signals that it is destroyed.
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {

	}
	
	
	
}
