package com.brisarel.castlelords;
import com.quabenor.util.ImLoader;
import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;
import javax.microedition.lcdui.Graphics;

public class CLGameCanvas extends XClass {
	public static GameObjects gameObjects;
	private static WarlordsCastles main;
	private CLImageTracker imageTracker;
	private int gamePhase=1;
	public static int playerGameEvent=0;	//0 - nothing, 11 - spell input, 12 - screen lock, 13 - dialog, 14 - battle, , 21 - tutorial, 22 - load ingame, 23 skip create game, 24 - activate game
	private boolean isActiveKeyboard=true;
	private boolean isAIActive=false;
	private boolean isObjectsActive=false;
	private int[] blueVictims = new int[7];
	private int[] redVictims = new int[7];

	// STATUS: 1 - game active, 2 - game menu, 3 - battle report,
	//	4 - spell input (11), 5 - lock screen(12), 6 - dialog(13), 7 - battle(14), 21 - tutorial
	public int status =0;

	//TODO: put into game status list
	public static int gameMode =0;      //0=map, 1 = menu, 2 = spell, 3=battle, 4=select town, 5 - objectives
	private static int result =0;	//1 = victory, otherwise defeat

	private boolean objectivesAlreadyShown=false;
	private int objectivesContinueType=1;

	//mark completed objectives with negative numbers
	public int[] objectives=new int[25];
	public static String[] objectives_l;

  	static final int[] PAL_VICTORY;
	static final int[] PAL_DEFEAT;

	int result_offset;
	int result_padding;
	int result_offset_min;
	private int openY;

	void initResults() {
		imageTracker.loadResultImages (gameObjects.enemyW.race);
		result_offset=0;
		result_padding=5;
	}

	void drawResults () {
        int col, col_scroll;
        byte [] resultTitle;
        int x=0, y=0, w=0;
        int h=0, hh=0;
        int koz, yy, scroll_height, scroll_y, result_height;
		int xx;

		y=16;
        g.setColor (0);
        g.fillRect (0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
        CLImageTracker.resultBG.draw (g, 0, 0, Graphics.TOP|Graphics.LEFT);
        if (result ==1)
        {
            col= 0xFEB428;
            col_scroll= 0xB7821D;
            CLImageTracker.font_anouncements.palette=PAL_VICTORY;
            resultTitle= CLLocales.getByteString("VICTORY");
        }
        else
        {
            col= 0xD72B00;
            col_scroll= 0xA22A0C;
            CLImageTracker.font_anouncements.palette=PAL_DEFEAT;
            resultTitle= CLLocales.getByteString("DEFEAT");
        }
        CLImageTracker.font_anouncements.textOutCenter(g, XCanvas.WIDTH>>1, y, resultTitle);
        y+= CLImageTracker.font_anouncements.char_height;
        // font_small's palette is shared and the changes stay set, so each later text colour is
        // set again before use.
        CLImageTracker.font_small.palette[1]= 0xFFD5C186;
        CLImageTracker.font_small.palette[2]= 0x000000;
        CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH>>1, y, CLLocales.getByteString ("BATTLE_CASSUALTIES"));
        y+= CLImageTracker.font_small.char_height+(CLImageTracker.font_small.char_height>>1);

		h=177-y;
		// The frame ends above the Continue button drawn at y=180. It is also no taller than the
		// scroll track plus both arrows needs.
		h= Math.min(h, CLImageTracker.scrollBg.getHeight()+2*CLImageTracker.resultArrows.getHeight()+2);

		//draw frame for results (outer)
        g.setColor(col);
		x= 15;
		w= XCanvas.WIDTH-(x<<1);

		//draw frame as inner and outer stroke
        g.setColor(0x83744B);
		g.drawRect(x-1, y-1, w, h);
		g.setColor(0xFFD27C);
		g.drawRect(x-2, y-2, w+2, h+2);

		// The arrows and thumb sit 2 px inside the frame's right edge. The width is restored
		// before clipping the rows.
		w-=2;
		CLImageTracker.resultArrows.drawSubImage(g, x+w-CLImageTracker.resultArrows.getWidth(), y+1, 0, 0);
		CLImageTracker.resultArrows.drawSubImage(g, x+w-CLImageTracker.resultArrows.getWidth(), y+h-1-CLImageTracker.resultArrows.getHeight(), 1, 0);

		//draw background for results scroll
		int h_bg=h-(CLImageTracker.resultArrows.getHeight()<<1)-2;
			yy=y+1+CLImageTracker.resultArrows.getHeight();
		int x_bg=x+w-(CLImageTracker.resultArrows.getWidth()>>1) -1;

		// If the track is shorter than the scroll image, its top is drawn clipped to the track.
		// Its last 5 px are then drawn bottom-aligned, so both ends still appear.
		if (h_bg<CLImageTracker.scrollBg.getHeight()) {
			g.setClip(0, yy, XCanvas.WIDTH, h_bg);
			CLImageTracker.scrollBg.draw(g, x_bg, yy, Graphics.TOP|Graphics.HCENTER);
			g.setClip(0, yy+h_bg-5, XCanvas.WIDTH, 5);
			CLImageTracker.scrollBg.draw(g, x_bg, yy+h_bg, Graphics.BOTTOM|Graphics.HCENTER);
			// The clip must be restored here, or everything drawn later would be cut to the thumb
			// track.
			g.setClip(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
		}
		else
			CLImageTracker.scrollBg.draw(g, x_bg, yy, Graphics.TOP|Graphics.HCENTER);

		// The gap between rows is a third of a portrait's height. With a 30 px portrait, the gap
		// is 10 and result_height is 194.
		koz= (CLImageTracker.portraits.getHeight()/3);
		result_height= 5*CLImageTracker.portraits.getHeight()+4*koz+4;
		// Thumb length is the track length times the visible share of the content. For example, a
		// 100 px track showing 80 of 194 px gives 41 px.
		scroll_height= (h-(CLImageTracker.resultArrows.getHeight()<<1))*(h-(result_padding<<1))/result_height;
		// result_offset is zero or negative, so -result_offset moves the thumb down in step with
		// the content. At result_offset_min the thumb's bottom meets the track's end.
		scroll_y= y+CLImageTracker.resultArrows.getHeight()+(h-(CLImageTracker.resultArrows.getHeight()<<1))*(-result_offset)/result_height;

        ImLoader scrollBar= CLImageTracker.scrollBar;
        yy=scroll_y;
        hh=scroll_height;
		scrollBar.drawSubImage(g, x+w-CLImageTracker.resultArrows.getWidth(), yy, 0, 0);
        yy+=scrollBar.getHeight();
        hh-= scrollBar.getHeight();
        // Middle tiles fill the thumb only while more than one tile is left. The end cap below is
        // drawn from the thumb's bottom edge, so it may overlap the last middle tile.
        while (hh > scrollBar.getHeight())
        {
			scrollBar.drawSubImage(g, x+w-CLImageTracker.resultArrows.getWidth(), yy, 1, 0);
            yy+=scrollBar.getHeight();
            hh-= scrollBar.getHeight();
        }
        yy=scroll_y+scroll_height-scrollBar.getHeight();
        scrollBar.drawSubImage(g, x+w-CLImageTracker.resultArrows.getWidth(), yy, 2, 0);


		w+=2;
		y+=result_padding;
		h-=(result_padding<<1);

		// This is the lowest offset, where the list's bottom lines up with the visible area's
		// bottom.
		result_offset_min= h-result_height;
		g.setClip(x, y, w, h);
		// Both the Graphics clip and the ImLoader master clip are set, so rows scrolled outside
		// the frame are hidden. Both are reset after the loop.
		ImLoader.setMasterClip(x, y, w, h);

		y+=2;
		y+=result_offset;
		x+=result_padding;
		xx=x+((w-result_padding-CLImageTracker.resultArrows.getWidth())>>1);
		// draw portraits
		for (int i=0; i<blueVictims.length-1; i++) {
			CLImageTracker.portraits.drawSubImage(g, x, y, 0, i);
			CLImageTracker.portrait_enemy.drawSubImage(g, xx, y, 0, i);
			g.setColor(0xFFD5C186);
			g.drawRect(x-2, y-2, CLImageTracker.portraits.getWidth()+3, CLImageTracker.portraits.getHeight()+3);
			g.drawRect(xx-2, y-2, CLImageTracker.portraits.getWidth()+3, CLImageTracker.portraits.getHeight()+3);

            CLImageTracker.font_small.palette[1]=0xFFFAF2D0;
			CLImageTracker.font_small.textOut(g, x+CLImageTracker.portraits.getWidth()+4, y+((CLImageTracker.portraits.getHeight()-CLImageTracker.font_small.char_height)>>1), GameObjects.convertToByteString(""+blueVictims[i], false));
			CLImageTracker.font_small.textOut(g, xx+CLImageTracker.portraits.getWidth()+4, y+((CLImageTracker.portraits.getHeight()-CLImageTracker.font_small.char_height)>>1), GameObjects.convertToByteString(""+redVictims[i], false));
			y+=CLImageTracker.portraits.getHeight()+koz;
		}

		g.setClip(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
		ImLoader.setMasterClip(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);

		y=180;
		LogoCanvas.drawSmallButton(g, XCanvas.WIDTH>>1, y, 1, CLLocales.getByteString("CONTINUE"));

	}

	protected void progressTextEvent() {
		if (playerGameEvent== 22) {
			int next= main.cmap.progress_INGAME_dialog();	//0:end, 1:next phase, 2:activate game, 3: activate objectives
			switch (next) {
				case 0: status = 0; isActiveKeyboard = false; isObjectsActive = false; isAIActive = false; break;
				case 1:
					status=1;
					gamePhase++;
					System.out.println("Game phase: " + gamePhase);
					isActiveKeyboard=false;
					isObjectsActive=false;
					isAIActive=false;
					// The next dialog step is fetched at once after advancing the phase.
					next= main.cmap.progress_INGAME_dialog();
					break;

					// can be initialised once per dialog!
				case 2:
					// The first time, this shows the objectives with continue type 2. Any later
					// time, it activates keyboard, objects and AI with gamePhase -1.
					if (!objectivesAlreadyShown) {
						status=3;
						gameMode=5;
						isActiveKeyboard=false;
						isObjectsActive=false;
						isAIActive=false;
						objectivesAlreadyShown=true;
						objectivesContinueType=2;
					}
					else {
						status=1;
						gamePhase=-1;
						isActiveKeyboard=true;
						isObjectsActive=true;
						isAIActive=true;
						System.out.println("Play nicely kids! (game active)");
					}
					break;
				case 3: status=3;	gameMode=5;  isActiveKeyboard=false; isObjectsActive=false; isAIActive=false; objectivesAlreadyShown=true; objectivesContinueType=1; System.out.println("Showing objectives "+status); break;
			}  playerGameEvent = 0;
		}
		// Skipping the dialog follows the same objectives-first rule as case 2.
		if (playerGameEvent== 23) {
			System.out.println("Dialog skipped, game activated: Play nicely kids! (game active)");
			if (!objectivesAlreadyShown) {
				status=3;
				gameMode=5;
				isActiveKeyboard=false;
				isObjectsActive=false;
				isAIActive=false;
				objectivesAlreadyShown=true;
				objectivesContinueType=2;
			}
			else {
				status=1;
				gamePhase=-1;
				isActiveKeyboard=true;
				isObjectsActive=true;
				isAIActive=true;
			}
			playerGameEvent= 0;
		}
	}

	void redrawObjectives () {
		int p1, p2;
		int y=70;

		// Each call opens the scroll 15 px further, up to WIDTH-30. A line is drawn only once the
		// opening has passed its bottom.
		openY+=15;
		if (openY>XCanvas.WIDTH-30) openY=XCanvas.WIDTH-30;

		main.cmap.drawScroll(32, 50, XCanvas.WIDTH, openY);
		CLImageTracker.font_small.palette[1]= 0xFFAA0000;
		String s="";
		if (openY>y+CLImageTracker.font_small.char_height) {
			CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH>>1, y, CLLocales.getByteString("Mission Objectives") );
		}
		y+=CLImageTracker.font_small.char_height+20;
		CLImageTracker.font_small.palette[1]= 0xFF000000;
		for (int i=0; i<objectives.length; i++) {
			// A zero entry is not an objective. Negative entries are completed ones and are shown
			// in green.
			if (Math.abs(objectives[i])<=0) continue;
			p1=objectives_l[i].indexOf('X');
			p2=objectives_l[i].indexOf('Y');
			// The count replaces an 'X' found after index 0. With a 'Y', the digit after it
			// chooses a unit name for the blue warlord's race, and text after the X is dropped.
			if (p1>0) {
				s=objectives_l[i].substring(0, p1);
				s+=Math.abs(objectives[i]);
				if (p2>0) {
					switch(objectives_l[i].charAt(p2+1)) {
						case '1': s+=Messages.PIKER[gameObjects.blueWarlord.race]; break;
						case '2': s+=Messages.KNIGHT[gameObjects.blueWarlord.race]; break;
						case '3': s+=Messages.ARCHER[gameObjects.blueWarlord.race]; break;
						case '4': s+=Messages.RIDER[gameObjects.blueWarlord.race]; break;
						case '5': s+=Messages.CANNON[gameObjects.blueWarlord.race]; break;
					}
				}
				else {
					s+=objectives_l[i].substring(p1+1);
				}
			}
			else s=objectives_l[i];

			if (openY>y+CLImageTracker.font_small.char_height) {
				if (objectives[i]>0) CLImageTracker.font_small.palette[1]= 0xFF000000;
				else CLImageTracker.font_small.palette[1]= 0xFF00BB00;
				CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH>>1, y, CLLocales.getByteString("- "+s) );
				y+=CLImageTracker.font_small.char_height;
			}
		}
	}
}
