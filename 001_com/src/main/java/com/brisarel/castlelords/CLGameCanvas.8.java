package com.brisarel.castlelords;

import com.quabenor.util.BCFont;
import com.quabenor.util.Im;
import com.quabenor.util.ImLoader;
import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class CLGameCanvas extends XClass 
	
{ 

	public static GameObjects gameObjects;
	
	private static WarlordsCastles main;
	public static int viewport = 0;
	private int viewportSpeed = 10;
	
	private CLImageTracker imageTracker;
	// dialog system
	private static Player audioplayer;
	Hashtable dialogs;
	private int menuLevel;
	
	
	private static int actualMission = 0;
	private int gamePhase = 1;
	public static int playerGameEvent = 0;
	
	private static boolean isAlive = true;
	private boolean isActiveKeyboard = true;
	private boolean isAIActive = false;
	private boolean isObjectsActive = false;

	private int actualFocus = 1;
	// dialog position
	private int actualPosition = 0;
	// status 0 - dialog process, 1 - game process
	public int status = 0;
	
	// game FLow variables
	public static int gameMode = 0;	// 0 - campaign, 1 - skirmish, 2 - dialog, 3 - statistics, 4 - gameover screen, 5 - objectives
	public static int nextMode;

	private static int result = 0;
	// how the game resumes once the objectives screen is confirmed
	private int objectivesContinueType = 1;
	
	IngameMenu left_menu, right_menu;
	static
	boolean
	       	isCampaign;
	static 
	int
		MAKE_STEP_WHILE_IN_MENU
		, ticks_till_step = 0
		;
	byte
		victory_state;
	
	static final int PAL_VICTORY[] = {
		0xFFFFFF,
		0x1E1E1E,
	};

	public static 
	int buildings_stats_time = 0;

	int result_offset, result_offset_min;

	private int openY;


	public boolean makeCommand(int command, int param)
	{
		 switch (command)
		{
		// spells
			case 120:
				return addSpell(param, true);
		// units
			case 11 :
				addUnit(11, true, param);
				break;
			case 12 :
				addUnit(12, true, param);
				break;
			case 13 :
				addUnit(13, true, param);		
				break;
			case 15 :
				addUnit(15, true, param);
				break;
		//buildings
			case 14:
				if (gameObjects.level > 4)
					addCannon(true);
				menuLevel = 1;
				break;
			case 31:
				addBuilding(0, true);							
				menuLevel = 1;
				break;
			case 32:
				addBuilding(1, true);
				menuLevel = 1;
				break;
			case 33:
				addBuilding(2, true);
				menuLevel = 1;
				break;
			case 34:
				addBuilding(5, true);
				menuLevel = 1;
				break;
			case 35:
				addBuilding(3, true);
				menuLevel = 1;
				break;
			case 36:
				castleDefence(true);
				menuLevel = 1;
				break;
			case 37:
				razeWall(gameObjects.blueWarlord == gameObjects.playerW);
				break;
		// upgrades
			case 5:
				upgradeCastle(true);
				menuLevel = 1;
				break;
			case 41:	
					upgradeUnit(0, true);
					menuLevel = 1;
				break;
			case 42:
				// menuLevel is reset even when the level check fails.
				if (gameObjects.level > 1)
					upgradeUnit(1, true);
					menuLevel = 1;
				break;
			case 43:	
				if (gameObjects.level > 2)
					upgradeUnit(2, true);
					menuLevel = 1;
				break;
			case 44:
				if (gameObjects.level > 4)
					upgradeUnit(4, true);
					menuLevel = 1;
				break;	
			case 45:
				if (gameObjects.level > 3)
					upgradeUnit(3, true);
					menuLevel = 1;
				break;	
			case 104:
				if(gameMode == 0)
				{
					restartCampaign();
					System.out.println("Restarting...");
				}
				else
					restartSkirmish();
				break;
			case 105:
				gameMode = 5;
				openY = 0;
				break;	
			default:
				menuLevel = 1;
				// Unknown commands close the menu and raise event 100.
				playerGameEvent = 100;
				break;
		}		
		actualFocus = 1;
		return true;
	}
	
	public void playMusic()
	{
		try {
			InputStream array = getClass().getResourceAsStream("/music/ingame.mid");
			
			audioplayer =
				Manager.createPlayer(array, "audio/midi");
			audioplayer.prefetch();
			// A loop count of -1 repeats the MIDI without end.
			audioplayer.setLoopCount(-1);
			audioplayer.start();
		}
		catch(Exception ex) {
			// Any failure to start the music ends the game.
			main.exitGame();
		}
	}
	
	public static void stopMusic()
	{
		audioplayer.close();
	}
	
	public boolean loadDialogFile(String filename)
	{
		InputStream is = null;
		// The name is given without extension, and ".dat" is added here.
		filename = filename + ".dat";
		if (dialogs != null)
			dialogs.clear();

			is = getClass().getResourceAsStream(filename);
			dialogs = CLCampaignMap.parseDialog(is);
			try
			{
				is.close();
			}
			catch (IOException e1){};
		// Always reports success.
		return true;
	}

	protected void keyPressed(int key, int gameAction)
	{
		// Status 0 is the dialog. FIRE ends it and hands keys to the game. Raw code -7 skips a
		// line only if the dialog allows it.
		if((status == 0) && isAlive && gameMode != 2)
		{
			if(gameAction == Canvas.FIRE)
			{
				status = 1;
				actualPosition = 0;
				playerGameEvent = 22;
			}
			if(gameAction == Canvas.UP)
			{
				actualPosition--;
				playerGameEvent = 24;
			}
			
			if(gameAction == Canvas.DOWN)
			{
				actualPosition++;
				playerGameEvent = 22;
			}

			if(key == -7)
			{
				// skip dialog
				if(CLCampaignMap.skippable)
				{
					actualPosition++;
					playerGameEvent = 23;
				}
			}
		}
		else if((status == 1) && isAlive)
		{
			
			switch (gameMode)
			{
				case 0:
				case 1:
					if (left_menu.active)
					{
						// Each soft key swaps focus between the two side menus. Pressing it while
						// no menu is open opens that menu.
						if (key == -7)
						{
							left_menu.active = false;
							right_menu.activate((byte)1);
						}
						else
							left_menu.handleKeyPress(key, gameAction);
					}
					else
					if (right_menu.active)
					{
						if (key == -6)
						{
							right_menu.active = false;
							left_menu.activate((byte)0);
						}
						else
							right_menu.handleKeyPress(key, gameAction);
					}
					else
					{
						if (key == -6)
						{
							playerGameEvent = 160;
							left_menu.activate((byte)0);
							// Lets the game advance a set number of ticks while a menu is open.
							ticks_till_step = MAKE_STEP_WHILE_IN_MENU;
						}
						else
						if (key == -7)
						{
							System.out.println("RIGHT SOFT !!!");
							right_menu.activate((byte)1);
							ticks_till_step = MAKE_STEP_WHILE_IN_MENU;
						}

						
						if((gameAction == Canvas.LEFT))
						{
							viewport -= viewportSpeed;
							// The viewport stays within 0..480.
							if(viewport < 0) viewport = 0;
						}
						if((gameAction == Canvas.RIGHT))
						{
							viewport += viewportSpeed;
							if(viewport > 480) viewport = 480;
						}
						if(key == Canvas.KEY_POUND)
						{
							// The stats show for 3000 ms worth of ticks. With a DT of 50 that is
							// 60 ticks. A second press hides them.
							if(buildings_stats_time == 0) buildings_stats_time = 3000 / XCanvas.DT;
							else buildings_stats_time = 0;
						}
					}
					break;
				case 3:
					switch ( gameAction )
					{
						case Canvas.UP:
							// Results scroll by a third of the portrait height, clamped to
							// [result_offset_min, 0].
							result_offset += CLImageTracker.portraits.getHeight() / 3;
							if( result_offset > 0 )
								result_offset = 0;
						break;
						case Canvas.DOWN:
							result_offset -= CLImageTracker.portraits.getHeight() / 3;
							if( result_offset < result_offset_min )
								result_offset = result_offset_min;
						break;
						case Canvas.FIRE:
							imageTracker.resetResultImages();
							exitToMenu();
						break;
						
					}
				break;
			case 4:
				// FIRE moves on to the results only when victory_state is 2.
				if ( victory_state == 2 && gameAction == Canvas.FIRE )
				{
					initResults();
					gameMode = 3;
				}
				if (key == Canvas.KEY_NUM0)
					startVictoryDefeatState();
				break;
			case 5:
				System.out.println(gameAction);
				if (gameAction == Canvas.FIRE )
				{
					if(isCampaign)
					{
						gameMode = 0;
						// Type 2 also restarts the game loop with gamePhase -1 and turns on input,
						// objects and AI.
						switch (objectivesContinueType)
						{
							case 2:
								status = 1;
								gamePhase = -1;
								openY = 0;
								isActiveKeyboard = true;
								isObjectsActive = true;
							    isAIActive = true;
							    break;
						}
					}
					else
						gameMode = 1;
				}
				break;
			default:
				break;
			}
		}
		// Runs whatever status and isAlive are, so confirming a dialog screen always jumps to
		// nextMode.
		if( gameMode == 2 )
			if( gameAction == Canvas.FIRE )
				gameMode = nextMode;
	}

	public static void exitToMenu()
	{
		// Cleared first so the key handlers ignore input while shutting down.
		isAlive = false;
		if(LogoCanvas.getSoundSetting() == 1) stopMusic();
		removeAllLiveObjects();
		try
		{
			// Missions above 17 report -1 instead of the result.
			if( actualMission > 17)
				main.stopGame(-1);
			else
				main.stopGame(result);
		}
		catch(Exception e) { e.printStackTrace();}
	}

	public void keyReleased(int key, int gameAction)
	{
		if(isActiveKeyboard)
		{
			if(status == 1 && isAlive)
			{
				switch(key)
				{
					// Releasing 7 or 9 drops the scroll speed back to 10 after held keys sped it
					// up.
					case Canvas.KEY_NUM7:
						viewportSpeed = 10;
						break;
					case Canvas.KEY_NUM9:	
						viewportSpeed = 10;
						break;
					default:
						break;
				}
			}
		}
	}
	
	public void keyRepeated(int gameAction)
	{
		if(isActiveKeyboard)
		{
			switch (gameMode)
			{
				case 0:
				case 1:
					if((status == 1) && isAlive)
					{
						if(!(left_menu.active || (right_menu.active)))
						{
							switch(gameAction)
							{
								case Canvas.LEFT:
									viewport -= viewportSpeed;
									if(viewport < 0) viewport = 0;
									// Each repeat raises the scroll step by 1, up to 30.
									if(viewportSpeed < 30) viewportSpeed++;
									break;
								case Canvas.RIGHT:
									viewport += viewportSpeed;
									if(viewport > 480) viewport = 480;
									if(viewportSpeed < 30) viewportSpeed++;
									break;
								default:
									break;
							}
						}
					}
					break;
				 case 3:
					switch ( gameAction )
					{
						case Canvas.UP:
							result_offset += CLImageTracker.portraits.getHeight() / 3;
							if( result_offset > 0 )
								result_offset = 0;
							break;
						case Canvas.DOWN:
							result_offset -= CLImageTracker.portraits.getHeight() / 3;
							if( result_offset < result_offset_min )
								result_offset = result_offset_min;
							break;
					}
					break;
				default:
					break;
			}
		}
	}
	
	class DyingAnim
	{
		/**
		 * Maps the type passed in to animation type 0, 1 or 2. Passing anything outside 0..6
		 * throws.
		 */
		final int TYPE_PERSON[] ={0,1,0,1,2,2,2};
		
		ImLoader animation;
		public int x, y, showTime, numFrames, type;
		int frame = 0;
		int x_offs;
		public DyingAnim(ImLoader anim, int posx, int posy, int type)
		{
			// from here on the parameter holds the mapped animation type
			type = this.type = TYPE_PERSON[type];		
			this.showTime = (this.type==0)?10:11;
			this.x = posx;
			this.y = posy;
			this.animation = anim;
			switch (this.type)
			{
				case 0:
					// Type 0 always has 10 frames. Types 1 and 2 take their frame count from
					// DYING_WIDTHS.
					numFrames = 10;
					break;
				case 1:
				case 2:
					short []widths[] = {GameObjects.DYING_WIDTHS[type-1]};
					short []offsets[] = {GameObjects.DYING_OFFSETS[type-1]};
					this.numFrames = widths[0].length;
					break;
					default:
						System.out.println("WARNING: no animation -----" + type);
						break;
 
			}
			int width = GameObjects.DYING_SIZE[0][type];
			int height= GameObjects.DYING_SIZE[1][type];
			// Half the width, so the animation centres on x.
			x_offs = width >> 1;
		}
		public void nextFrame()
		{
			frame++;
			if (frame>=numFrames)
				frame=0;
		}
		
		public void paint(Graphics g, int x, int y)
		{
			animation.drawSubImage(g, x-x_offs, y, 0, frame);
		}
	}
	
	
	public static final int drawInstructions(int ptx, int ty, StringBuffer dialog, int width, int height, int startChar,  
			CLImageTracker tracker, Graphics gd, int rpgCharacter, StringBuffer dialog_sub) 
	{
		final Font mainFont = Font.getFont(0, 0, Font.SIZE_SMALL);
		gd.setClip(0, 0, 720, 220);
		int topY = ty + 4;
		// Lays out words up to the clip box and returns where the next page starts, or -1 once the
		// end of the text is reached. ';' breaks the line, '%' ends the page, and "#NN" switches
		// the speaker. Words, including their trailing space, must fit the 32-char buffers or
		// getChars throws.
		int tx, i = startChar, lx = dialog.length() - 1, count = i;
		boolean done = false;
		char[] nextword = new char[32];
		char[] realword = new char[32];
		tx = ptx;
		boolean refreshPortrait = true;
		
		while (!done)
		{
			while ((i < lx) && ((dialog.charAt(i) != ' ') && (dialog.charAt(i) != ';') && (dialog.charAt(i)!='%'))) 
			{
				i++;
			}
			if ((dialog.charAt(i) != ';') && (dialog.charAt(i) != '%') && (i <= lx))
			{
				i++;
			}
			dialog.getChars(count, i, nextword, 0);
			
			// realword only holds the part of the word already revealed by dialog_sub
			for (int f=0; f<32; f++)
				realword[f] = ' ';
			int findex = dialog_sub.length();
			if (count<findex)
			{
				if (findex < i)
					dialog.getChars(count, findex, realword, 0);
				else
					dialog.getChars(count, i, realword, 0);
			}
			
			// "#NN" switches the speaking character
			if (nextword[0]=='#')
			{
				String digits = "";
				// The token still holds its trailing separator, so it is skipped: for "#05 ",
				// count..i spans 4 chars and k runs 1..2, giving "05".
				for (int k=1; k<(i-count-1); k++)
					digits += nextword[k];
				CLCampaignMap.rpgCharacter = (byte)Integer.parseInt(digits);
				if( ( rpgCharacter % 12 ) != CLCampaignMap.rpgCharacter )
				{
					rpgCharacter = CLCampaignMap.rpgCharacter;
					refreshPortrait = true;
				}
			}
			else
			{
				if(refreshPortrait && rpgCharacter >=0 )
				{
					int imgIndex = rpgCharacter;
					// Portrait 0 and multiples of 12 draw at the left. Others draw 90 pixels (56 +
					// 20 + 14) to the right.
					if( rpgCharacter == 0 || rpgCharacter % 12 == 0 )
						CLImageTracker.Im_portraits.drawSubImage( gd, ptx, ty - 4 - 54, imgIndex / 12, imgIndex % 12 );
					else
						CLImageTracker.Im_portraits.drawSubImage( gd, ptx + 56 + 20 + 14, ty - 4 - 54, imgIndex / 12, imgIndex % 12 );
					refreshPortrait = false;
				}
				
				if (tx + mainFont.charsWidth(nextword, 0, i - count) > ptx + width)
				{
					ty += mainFont.getHeight();
					tx = ptx;
				}
				if (ty + mainFont.getHeight() <= topY + height)
				{
					gd.setFont(mainFont);
						// realword holds only the revealed characters, but the advance below uses
						// nextword, so the layout stays fixed while text appears.
						gd.drawChars(realword, 0, i - count, tx, ty, Graphics.LEFT | Graphics.TOP);
						tx += mainFont.charsWidth(nextword, 0, i - count);
				}
				else
				{
					// The word did not fit, so the page ends and one before the word's start is
					// returned for the next call.
					i = count - 1;
					done = true;
				}
			}
			
			if (i < lx && dialog.charAt(i) == ';')
			{
				tx = ptx;
				ty += mainFont.getHeight();
				if( i < lx)
					i++;
			}
			if (i < lx && dialog.charAt(i) == '%')
			{
				if( i < lx)
					i++;
				done = true;
			}
			if( ty + mainFont.getHeight() > topY + height )
				done = true;
			if(i >= lx) done = true;
			count = i;
		}
		if( i >= lx )
			return -1;
		return i;
	}
	
	/**
	 * Repeats drawInstructions' wrapping without drawing, so both must agree on where a page ends.
	 * '#' tokens take no width in either.
	 */
	public static final int getNextWordIndex(StringBuffer dialog, int width, int height, int startChar) 
	{
		
		final Font mainFont = Font.getFont(0, 0, Font.SIZE_SMALL);
		int tx, ty = 1, i = startChar, lx = dialog.length() - 1, count = i;
		int ptx=1, pty=1;
		int topY = pty + 4;
		boolean done = false;
		char[] nextword = new char[32];
		tx = ptx;
		ty = pty;
		while (!done)
		{
			while ((i < lx) && ((dialog.charAt(i) != ' ') && (dialog.charAt(i) != ';') && (dialog.charAt(i)!='%'))) 
			{
				i++;
			}
			if ((dialog.charAt(i) != ';') && (dialog.charAt(i) != '%') && (i <= lx))
			{
				i++;
			}
			dialog.getChars(count, i, nextword, 0);
			if (nextword[0]!='#')
			{
				if (tx +mainFont.charsWidth(nextword, 0, i - count) > ptx + width)
				{
					ty += mainFont.getHeight();
					tx = ptx;
				}
				if (ty + mainFont.getHeight() <= topY + height)
				{
					tx += mainFont.charsWidth(nextword, 0, i - count);
				}
				else
				{
					i = count - 1;
					done = true;
				}
			}
			if( i < lx && dialog.charAt(i) == ';')
			{
				tx = ptx;
				ty += mainFont.getHeight();
				if( i < lx)
					i++;
			}
			if( i < lx && dialog.charAt(i) == '%')
			{
				if( i < lx)
					i++;
				done = true;
			}
			if( ty + mainFont.getHeight() > topY + height )
				done = true;
			if(i >= lx) done = true;
			count = i;
		}
		if( i >= lx )
			return -1;
		return i;
	}
	
	public void drawProducts( boolean left_side )
	{
		int y = getMenuY();
		// Products stack below the menu top plus 5/4 of an ability icon's width.
		int abilitySize = CLImageTracker.abilities.getWidth() * 5 / 4;
		y += abilitySize;
		Vector products = gameObjects.playerW.products;
		for( int i = 0; i < products.size(); i++ )
		{
			Warlord.Product p = (Warlord.Product)products.elementAt(i);
			y = p.drawProduct( g, y, left_side );
		}
	}
	
	
	//  =================  new loading =================
	public static int 
		load_max, load_pos
	;
	
	static final 
	int[]	
		LOAD_STROKE_COLORS = { 
			0x909090,
			0x505050,
			0x101010,
			0x101010,
			0x101010,
			},
		LOAD_FILL_TOPS = { 0x40, 0xA0, 0x80 },
		LOAD_FILL_LENGTHS = { 0X20, 0x20, -0X50 }
	;
	
	static byte 
		TIP_TEXT[][];
	static int blinkText;
	
	public	
	void loadProgress( int max, int pos )
	{
		load_max = max;
		load_pos = pos;
		((Canvas) XClass.canvas).repaint();
		((Canvas) XClass.canvas).serviceRepaints();
	}
	
	public static
	void initLoading( boolean showTips )
	{
		if ( showTips ) {
			// Picks a random tip wrapped to the screen width minus 30.
			TIP_TEXT = CLImageTracker.font_small.splitText( CLLocales.TIPS[XCanvas.next_random(CLLocales.TIPS.length)], XCanvas.WIDTH - 30 );
			blinkText = 0;
		} else TIP_TEXT=null;
	}
	
	public static
	void drawLoading( Graphics g, boolean fillBg ) {
		if ( fillBg ) {
			g.setColor(0);
			g.fillRect(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT );
		}
		BCFont 
			f = CLImageTracker.font_anouncements,
			fs = CLImageTracker.font_small
		;

		int
			y = 0,
			x = 0, w = XCanvas.WIDTH - 1,
			h = 20
		;
		
		if ( TIP_TEXT != null ) {
			int boxh = f.char_height + TIP_TEXT.length * fs.char_height;
			y = f.char_height;
			
			Im im = CLImageTracker.resultBG;
			// The top of the background fills the box. The bottom 14 pixels of the image are then
			// drawn below it to close the frame.
			g.setClip(x, y, w + 1, 14 + boxh );
			im.draw( g, x, y, Graphics.TOP | Graphics.LEFT );
			y += 14 + boxh;
			g.setClip(x, y, w + 1, 14 );
			im.draw( g, x, y - im.getHeight() + 14, Graphics.TOP | Graphics.LEFT );
			
			g.setClip(0,0,XCanvas.WIDTH, XCanvas.HEIGHT);
			
			y = f.char_height + 14;
			f.palette = PAL_VICTORY;
			f.textOutCenter( g, XCanvas.WIDTH >> 1, y, CLLocales.getByteString("Tip")); y += f.char_height;
			fs.palette[1] = 0xFFCCCCCC;
			for ( int i = 0 ; i < TIP_TEXT.length; i++, y += fs.char_height )
				fs.textOut(g, 20, y, TIP_TEXT[i]);
		}
		
		x = 0;
		w = XCanvas.WIDTH - 1;
		h = 20;
		fs.palette[1] = 0xFFFEB427;
		y = XCanvas.HEIGHT - h - 2 - fs.char_height - 2;
		if ( load_pos < load_max ) 
			fs.textOutCenter( g, XCanvas.WIDTH >> 1, y, CLLocales.getByteString("Loading...") );
		else 
		if ( TIP_TEXT != null && blinkText < 4 )
			fs.textOutCenter( g, XCanvas.WIDTH >> 1, y, CLLocales.getByteString("Press 5") );
		
		y = XCanvas.HEIGHT - h - 2;
		// Five passes shrink the frame by one pixel per side, so the fill starts at x = 5 with h =
		// 10.
		for ( int i = 0 ; i < LOAD_STROKE_COLORS.length ; i++, x++, y++, w -= 2, h -= 2 )
		{
			g.setColor( LOAD_STROKE_COLORS[i] );
			switch ( i ) {
				case 1: g.fillRect(x,y, w+1,h+1); break;
				case 2:
					g.fillRect(x - 1, y - 1, w + 3, 1 );
					g.fillRect(x - 1, y + h, w + 3, 1 );
					break;
				default: g.drawRect(x,y,w,h); break;
					
			}
		}
		w++;
		// load_max must be nonzero before drawing, or this divides by zero.
		int 
			barw = w * load_pos / load_max;
		// Runs h + 1 rows. Red goes from 0x40 to 0x60 and green from 0xA0 to 0xC0, while blue
		// falls from 0x80 to 0x30.
		for ( int i = 0 ; i <= h ; i++, y++ ) {
			g.setColor(
				LOAD_FILL_TOPS[0] + LOAD_FILL_LENGTHS[0] * i / h,
				LOAD_FILL_TOPS[1] + LOAD_FILL_LENGTHS[1] * i / h,
				LOAD_FILL_TOPS[2] + LOAD_FILL_LENGTHS[2] * i / h
				);
			g.fillRect(x,y, barw,1);
			g.setColor(0x000000 );
			g.fillRect(x+barw,y, w-barw,1);
		}
	}
	
}
