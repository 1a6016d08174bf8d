/*
 * Runs the main menu and the skirmish setup screens on top of an XCanvas. Input reaches
 * keyPressed, paint draws whichever screen the mode field names, and MenuItem calls back into
 * doAction, openMenu and settingChanged after initMenu registers this object as its listener. A
 * skirmish goes from race selection to the player's personality, then the campaign map's level-up
 * screen for skill points, then the CPU's personality, and finally startSkirmish. The static
 * settings array holds every choice, is shared with MenuItem and is stored in the "settings"
 * record store as a count byte followed by one byte per setting.
 */
package com.brisarel.castlelords;

import com.quabenor.util.BCFont;
import com.quabenor.util.ImLoader;
import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class LogoCanvas extends XClass implements IMenu
{
	/**
	 * Owner of the campaign map (cmap), the game canvas and the game-start calls used by the
	 * actions below.
	 */
	private WarlordsCastles main;
	private Display display;
	private CLImageTracker tracker;
	/**
	 * Created again by each playMusic call; stopMusic closes it.
	 */
	private Player audioplayer;
	/**
	 * True while a patch download is running: the menu then ignores keys and draws the loading
	 * overlay until loadProgress reports pos == max.
	 */
	private boolean loading = false;

	private static final byte MOD_MENU = 0;
	private static final byte MOD_SELECT_RACES = 1;
	private static final byte MOD_SELECT_PERSONALITIES = 2;
	private static final byte MOD_DISTRIBUTE_POINTS = 3;

	/**
	 * Chooses both the drawing in paint and the key handling in keyPressed.
	 */
	private byte mode = MOD_MENU;


	public LogoCanvas(XCanvas canvas, WarlordsCastles main, Display display, CLImageTracker tracker)
	{
		super(canvas);
		this.tracker = tracker;
		this.main = main;
		this.display = display;
		initMenu();
	}

	/**
	 * Set only after the player has started, so stopMusic never closes a player that failed to
	 * start.
	 */
	private boolean isPlayingMusic = false;

	/**
	 * A loop count of -1 makes the MIDI repeat until the player is closed. Any failure is
	 * swallowed and leaves isPlayingMusic false.
	 */
	public void playMusic()
	{
		try
		{
			InputStream is = getClass().getResourceAsStream("/music/menu.mid");
			audioplayer = Manager.createPlayer(is, "audio/midi");
			audioplayer.prefetch();
			audioplayer.setLoopCount(-1);
			audioplayer.start();

			isPlayingMusic = true;
		} catch (Exception ex)
		{
			// no menu music on this device: the game goes on without it
		}
	}

	/**
	 * Closes the player instead of pausing it, so the next playMusic builds a new one from the
	 * resource.
	 */
	public void stopMusic()
	{
		if (isPlayingMusic)
			audioplayer.close();
		isPlayingMusic = false;
	}


	/**
	 * Draws the lit or unlit large button image with the text centred on its width and
	 * BUTTON_OFFSET below its top. Font palette entries 1 and 2 are changed first, because other
	 * screens change the same font's palette.
	 */
	protected void drawButton(byte[] text, int posX, int posY,
			Graphics g, boolean selected)
	{
		if(selected)
			tracker.menuButtonOn.draw(g, posX, posY, Graphics.LEFT | Graphics.TOP);
		else
			tracker.menuButtonOff.draw(g, posX, posY, Graphics.LEFT | Graphics.TOP);

		tracker.font_small.palette[1] = 0xff4B3700;
		tracker.font_small.palette[2] = 0x00000000;
		tracker.font_small.textOutCenter(g,
										 posX + tracker.menuButtonOff.getWidth() / 2,
										 posY + tracker.BUTTON_OFFSET,
										 text);

	}
	public void paint()
	{
		switch(mode)
		{
			case MOD_MENU:

				tracker.getIntroImage().draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);
				// Items are stacked from y = 80 below the menu background.
				int y = 80;
				tracker.getMenuBgImage().draw(g, XCanvas.WIDTH >> 1, 58,
											  Graphics.HCENTER |
											  Graphics.TOP);

				for(int i = 0; i < MenuItem.count; i++)
				{
					MenuItem item = MenuItem.items[i];
					switch(item.type)
					{
						case MenuItem.TYP_STATIC_TEXT:  // info line, extra spacing
							// A static line takes char_height/8 before it and char_height*9/8
							// after it. With char_height 16 that is 2 + 18 = 20, the same step a
							// button takes.
							y += tracker.font_small.char_height >> 3;
							tracker.font_small.palette[1] = 0xfffeb428;
							tracker.font_small.palette[2] = 0xff000000;
							tracker.font_small.textOutCenter(g, XCanvas.WIDTH / 2, y, item.getText());
							y += tracker.font_small.char_height * 9 >> 3;
							break;

						default:
							// Buttons sit at a fixed x of 57. The highlighted one is the item
							// whose position equals MenuItem.index.
							drawButton(item.getText(), 57, y, g, MenuItem.index == i);
							y += 20;
							break;
					}
				}
				if (loading)
				{
					CLGameCanvas.drawLoading(g, false);
				}

				break;
			case MOD_SELECT_RACES:
				drawSelectRaces();
				break;

			case MOD_SELECT_PERSONALITIES:
				drawSelectPersonalities();
				break;

			case MOD_DISTRIBUTE_POINTS:
				// The level-up screen belongs to the campaign map, which initDistributePoints set
				// up before switching to this mode.
				main.cmap.drawLevelUpScreen();
				break;

		}
	}

	protected void keyPressed(int key, int gameAction)
	{
		switch(mode)
		{
			case MOD_MENU:
				// While a patch loads, menu keys are dropped so no other action can start.
				if(!loading)
				{
					MenuItem.keyPressed(key, gameAction);
				}

				break;

			case MOD_SELECT_RACES:
				keyPressedSelectRace(key, gameAction);
				break;

			case MOD_SELECT_PERSONALITIES:
				keyPressedSelectPersonalities(key, gameAction);
				break;

			case MOD_DISTRIBUTE_POINTS:
				main.cmap.levelUpKeyPressed(gameAction);
				// The campaign map changes DIALOG_TYPE when the player leaves the level-up screen;
				// that change is the only signal that point distribution is done.
				if(main.cmap.DIALOG_TYPE != CLCampaignMap.T_LEVEL_UP)
					endDistributePoints();
				break;
		}

	}

	/**
	 * Set from CLCampaignMap.hasSaveGame() in initMenu. It adds "Continue Campaign" to the main
	 * menu and makes a new campaign ask for confirmation.
	 */
	boolean campaignSaved = false;


	/**
	 * Indices into settings and into the rows of settingTexts. Slots 3 to 8 hold the skirmish
	 * race, portrait and class choices for the player (blue) and the CPU (red).
	 */
	static final int S_SOUND = 0;
	static final int S_SKIRMISH = 1;
	static final int S_DROPS = 2;
	static final int S_RACE_BLUE = 3;
	static final int S_RACE_RED = 4;
	static final int S_PORTR_BLUE = 5;
	static final int S_PORTR_RED = 6;
	static final int S_CLASS_BLUE = 7;
	static final int S_CLASS_RED = 8;

	/**
	 * Action codes carried by TYP_DO_ACTION menu items and handled in doAction.
	 */
	static final int AC_START_CAMPAIGN = 0;
	static final int AC_START_SKIRMISH = 1;
	static final int AC_EXIT = 2;
	static final int AC_CONTINUE_CAMPAIGN = 3;
	static final int AC_INSTALL_PATCH = 4;
	static final int AC_START_NEW_CAMPAIGN = 5;
	static final int AC_CREATE_GAME = 6;
	static final int AC_JOIN_GAME = 7;
	static final int AC_START_TUTORIAL1 = 8;
	static final int AC_START_TUTORIAL2 = 9;
	static final int AC_START_TUTORIAL3 = 10;

	/**
	 * Rows follow the S_ indices. Race rows end in "Random" at value 4. The class row uses value 8
	 * (MAX_CLASS) for "Random". The S_CLASS_RED row holds the second line of each class name, so
	 * class 5 reads "Shaman" / "Protector". Portrait rows are empty because portraits are drawn as
	 * images.
	 */
	static final byte[][][] settingTexts =	{

			{CLLocales.getByteString("Off"), CLLocales.getByteString("On")},
			{CLLocales.getByteString("Easy"), CLLocales.getByteString("Medium"), CLLocales.getByteString("Hard")},
			{CLLocales.getByteString("Off"), CLLocales.getByteString("On")},
			{  CLLocales.getByteString("Barbarians"),
			   CLLocales.getByteString("Orcs"),
			   CLLocales.getByteString("Undead"),
			   CLLocales.getByteString("Daemons"),
			   CLLocales.getByteString("Random")},

			   {  CLLocales.getByteString("Barbarians"),
			   	  CLLocales.getByteString("Orcs"),
			   	  CLLocales.getByteString("Undead"),
			   	  CLLocales.getByteString("Daemons"),
			   	  CLLocales.getByteString("Random")},
			   new byte[][]{},
			   new byte[][]{},

			   	{CLLocales.getByteString("Archmage"),
			   		CLLocales.getByteString("Archmage"),
			   		CLLocales.getByteString("Archmage"),
			   		CLLocales.getByteString("Archmage"),
			   		CLLocales.getByteString("Shaman"),
			   	 CLLocales.getByteString("Shaman"),
			   	 CLLocales.getByteString("Shaman"),
			   	 CLLocales.getByteString("Shaman"),
			   	 CLLocales.getByteString("Random")},
				{CLLocales.getByteString("None"),
						CLLocales.getByteString("Elementalist"),
						CLLocales.getByteString("Spellsword"),
						CLLocales.getByteString("Powermage"),
						CLLocales.getByteString("None"),
						CLLocales.getByteString("Protector"),
						CLLocales.getByteString("Berserk"),
						CLLocales.getByteString("Vanquisher"),
			   	 CLLocales.getByteString("")}
	};

	/**
	 * Menu codes passed to openMenu, both by MenuItem for TYP_OPEN_MENU items and directly from
	 * this class.
	 */
	static final int MENU_MAIN = 0;

	static final int MENU_SETTINGS = 1;

	static final int MENU_ARE_YOU_SURE = 2;

	static final int MENU_BT = 3;

	static final int MENU_TUTORIALS = 4;

	static final int MENU_SKIRMISH = 5;
	static final int MENU_SKIRMISH_SETTINGS = 6;

	/**
	 * Holds 3 entries until initSettings replaces it with 9. initMenu passes MenuItem the array
	 * that exists when it runs, so initSettings has to come first.
	 */
	static byte[] settings = new byte[3];

	/**
	 * Row focused on the race screen: 0 for blue, 1 for red.
	 */
	int srLine;

	public static final int COL_RECT_INNER = 0x0083744B;
	public static final int COL_RECT_OUTER = 0x00FFD27C;
	public static final int COL_BLUE = 0xFF0367B4;
	public static final int COL_RED = 0xFFAE0402;

	/**
	 * 0 while the player's personality is being chosen, 1 for the CPU's. It is also added to the
	 * blue S_ index to reach the red slot.
	 */
	int spBlueOrRed;
	/**
	 * Row focused on the personality screen: 0 for portrait, 1 for class.
	 */
	int spLine;


	/**
	 * Highest portrait value; keys wrap between 0 and this.
	 */
	static final byte MAX_PORTRAIT = 11;
	/**
	 * Highest class value, which means random.
	 */
	static final byte MAX_CLASS = 8;


	public void initMenu()
	{
		mode = MOD_MENU;
		// Hands MenuItem the label table, the live settings array and this object as the callback
		// target before any menu is built.
		MenuItem.settingTexts = settingTexts;
		MenuItem.settings = settings;
		MenuItem.menuListener = this;

		campaignSaved = CLCampaignMap.hasSaveGame();


		// Resets MenuItem before the main menu is opened, so the main menu starts with fresh
		// state.
		MenuItem.reset();
		MenuItem.openMenu(MENU_MAIN);
	}


	/**
	 * Fills in defaults first, so a missing store or a failed read leaves a usable array.
	 * openRecordStore with false throws a RecordStoreException when the store does not exist, and
	 * that case is dropped silently.
	 */
	static public void initSettings()
	{
		settings = new byte[9];

		settings[S_SOUND] = 0;
		settings[S_SKIRMISH] = 1;
		settings[S_DROPS] = 1;
		settings[S_RACE_BLUE] = 0;
		settings[S_RACE_RED] = 4;
		settings[S_PORTR_BLUE] = 0;
		settings[S_PORTR_RED] = MAX_PORTRAIT;
		settings[S_CLASS_BLUE] = MAX_CLASS;
		settings[S_CLASS_RED] = MAX_CLASS;

		RecordStore rs = null;
		DataInputStream din = null;

		try
		{
			rs = RecordStore.openRecordStore("settings", false);
			ByteArrayInputStream bin = new ByteArrayInputStream(rs.getRecord(1));
			din = new DataInputStream(bin);

			// The stored count comes first, so a record holding fewer than 9 bytes overwrites only
			// the leading settings and keeps defaults for the rest.
			byte n = din.readByte();
			for (int i = 0; i < n; i++)
			{
				settings[i] = din.readByte();
			}
			din.close();
			rs.closeRecordStore();

		} catch (IOException ioe)
		{
			System.out.println("I/O excepion while loading settings");
		} catch (RecordStoreException e)
		{
		} finally
		{
			try
			{
				din.close();
			} catch (Exception ex)
			{
			}
			try
			{
				rs.closeRecordStore();
			} catch (Exception ex)
			{
			}
		}
	}

	/**
	 * Writes the count byte and then each setting, the layout initSettings reads back. The first
	 * save adds the record, which gets id 1 in a new store; later saves overwrite record 1.
	 */
	static public void saveSettings()
	{
		RecordStore rs = null;
		DataOutputStream dout = null;
		try
		{
			rs = RecordStore.openRecordStore("settings", true);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			dout = new DataOutputStream(bout);

			dout.writeByte(settings.length);
			for (int i = 0; i < settings.length; i++)
			{
				dout.writeByte(settings[i]);
			}
			dout.flush();
			byte[] data = bout.toByteArray();

			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(data, 0, data.length);
			} else
			{
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			try
			{
				dout.close();
			} catch (Exception ex)
			{
			}
			try
			{
				rs.closeRecordStore();
			} catch (Exception ex)
			{
			}
		}
	}

	static public int getSoundSetting()
	{
		return settings[S_SOUND];
	}


	public static int getSkirmishDifficulty()
	{
		return settings[S_SKIRMISH];
	}

	public static int getDropsSetting()
	{
		return settings[S_DROPS];
	}

	/**
	 * Only the sound setting has an immediate effect. Value 0 stops the music and any other value
	 * starts it. The other settings are read when they are needed.
	 */
	public void settingChanged(int settingIdx, byte newValue)
	{
		switch (settingIdx)
		{
			case S_SOUND:
				if (newValue == 0)
				{
					stopMusic();
				} else
				{
					playMusic();
				}
				break;
		}
	}

	public void doAction(int acCode)
	{

		switch (acCode)
		{
			case AC_START_CAMPAIGN:
				// The confirm menu opens with the static "Are you sure ?" line as its first item,
				// and MenuItem.next() is called right after opening it.
				if (campaignSaved)
				{
					MenuItem.openMenu(MENU_ARE_YOU_SURE);
					MenuItem.next();
				} else
				{
					doAction(AC_START_NEW_CAMPAIGN);
				}
				break;


			case AC_START_SKIRMISH:
				initSelectRaces();

				break;

			case AC_INSTALL_PATCH:
				// Passes this object as the progress listener; the patch code reports back through
				// loadProgress. The counters start at 0 of 1 so the overlay shows an empty bar.
				WarlordsCastles.PATCH.startGetPatch(this);
				CLGameCanvas.load_max = 1;
				CLGameCanvas.load_pos = 0;
				loading = true;
				CLGameCanvas.initLoading(false);
				break;

			case AC_EXIT:
				main.exitGame();
				break;

			case AC_START_NEW_CAMPAIGN:
				main.setGameType(1);

				break;

			case AC_CONTINUE_CAMPAIGN:

				main.startMapCampaignOverview(1);
				break;
			// The three tutorials differ only in their numbers: activeMission 17, 18 or 19, while
			// startCampaign receives one more (18, 19 or 20). The campaign overview has to be
			// opened first, because the dialog, text and mission setup after it act on main.cmap.
			case AC_START_TUTORIAL1:
				main.startMapCampaignOverview(1);
				main.cmap.activeMission = 17;
				main.cmap.loadDialogFile(CLCampaignMap.OFFS_INGAME);
				main.cmap.DIALOG_TYPE = CLCampaignMap.T_INGAME;
				main.cmap.txtIndex = 0;
				main.cmap.nextCh = -1;
				main.cmap.updateText();
				main.cmap.selMission = (String[]) main.cmap.missions.elementAt(main.cmap.activeMission);
				System.out.println("Loaded tutorial 1");
				main.startCampaign(18,
								   new Warlord(CLGameCanvas.gameObjects, true), "5555511111111111", "n","5555511111111111");
				break;
			case AC_START_TUTORIAL2:
				main.startMapCampaignOverview(1);
				main.cmap.activeMission = 18;
				main.cmap.loadDialogFile(CLCampaignMap.OFFS_INGAME);
				main.cmap.DIALOG_TYPE = CLCampaignMap.T_INGAME;
				main.cmap.txtIndex = 0;
				main.cmap.nextCh = -1;
				main.cmap.updateText();
				main.cmap.selMission = (String[]) main.cmap.missions.elementAt(main.cmap.activeMission);
				System.out.println("Loaded tutorial 2");
				main.startCampaign(19,
								   new Warlord(CLGameCanvas.gameObjects, true), "5555511111111111", "n","5555511111111111");

				break;
			case AC_START_TUTORIAL3:
				main.startMapCampaignOverview(1);
				main.cmap.activeMission = 19;
				main.cmap.loadDialogFile(CLCampaignMap.OFFS_INGAME);
				main.cmap.DIALOG_TYPE = CLCampaignMap.T_INGAME;
				main.cmap.txtIndex = 0;
				main.cmap.nextCh = -1;
				main.cmap.updateText();
				main.cmap.selMission = (String[]) main.cmap.missions.elementAt(main.cmap.activeMission);
				System.out.println("Loaded tutorial 3");
				main.startCampaign(20,
								   new Warlord(CLGameCanvas.gameObjects, true), "5555511111111111", "n","5555511111111111");
				break;
		}
	}

	/**
	 * Called by the patch download. When pos reaches max, loading ends and menu keys work again.
	 * repaint followed by serviceRepaints draws the progress at once, even though the caller is
	 * still busy.
	 */
	public void loadProgress(int max, int pos)
	{
		CLGameCanvas.load_max = max;
		CLGameCanvas.load_pos = pos;
		if (pos == max)
		{
			loading = false;
		}
		canvas.repaint();
		canvas.serviceRepaints();
	}

	/**
	 * Each case clears the item list with startAddingItems and adds the items in the order they
	 * appear on screen.
	 */
	public void openMenu(int menuCode)
	{
		switch (menuCode)
		{
			case MENU_MAIN:
				MenuItem.startAddingItems();

				// Only shown when a saved campaign exists, which places it above "New Campaign".
				if (campaignSaved)
				{
					MenuItem.addItem(new MenuItem(CLLocales.getByteString("Continue Campaign"), MenuItem.TYP_DO_ACTION, AC_CONTINUE_CAMPAIGN));
				}

				MenuItem.addItem(new MenuItem(CLLocales.getByteString("NEW_CAMPAIGN"), MenuItem.TYP_DO_ACTION, AC_START_CAMPAIGN));

				MenuItem.addItem(new MenuItem(CLLocales.getByteString("RANDOM_GAME"), MenuItem.TYP_DO_ACTION, AC_START_SKIRMISH));
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("TUTORIALS"), MenuItem.TYP_OPEN_MENU, MENU_TUTORIALS));
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("SETTINGS"), MenuItem.TYP_OPEN_MENU, MENU_SETTINGS));
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("END"), MenuItem.TYP_DO_ACTION, AC_EXIT));
				break;

			case MENU_SETTINGS:
				MenuItem.startAddingItems();

				MenuItem.addItem(new MenuItem(CLLocales.getByteString("Sound: "), MenuItem.TYP_SETTING, S_SOUND));
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("Install patch"), MenuItem.TYP_DO_ACTION, AC_INSTALL_PATCH));
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("Skirmish settings"), MenuItem.TYP_OPEN_MENU, MENU_SKIRMISH_SETTINGS));

				MenuItem.addItem(new MenuItem(CLLocales.getByteString("BACK"), MenuItem.TYP_GO_BACK, 0));
				break;

			case MENU_ARE_YOU_SURE:
				MenuItem.startAddingItems();
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("Are you sure ?"), MenuItem.TYP_STATIC_TEXT, 0));
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("Yes"), MenuItem.TYP_DO_ACTION, AC_START_NEW_CAMPAIGN));
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("No"), MenuItem.TYP_GO_BACK, 0));
				break;

			case MENU_TUTORIALS:
				MenuItem.startAddingItems();
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("TUTORIAL1"), MenuItem.TYP_DO_ACTION, AC_START_TUTORIAL1));
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("TUTORIAL2"), MenuItem.TYP_DO_ACTION, AC_START_TUTORIAL2));
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("TUTORIAL3"), MenuItem.TYP_DO_ACTION, AC_START_TUTORIAL3));
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("BACK"), MenuItem.TYP_GO_BACK, 0));
				break;

			case MENU_SKIRMISH_SETTINGS:
				MenuItem.startAddingItems();
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("Difficulty: "), MenuItem.TYP_SETTING, S_SKIRMISH));
				MenuItem.addItem(new MenuItem(CLLocales.getByteString("Drops: "), MenuItem.TYP_SETTING, S_DROPS));

				MenuItem.addItem(new MenuItem(CLLocales.getByteString("BACK"), MenuItem.TYP_GO_BACK, 0));
				break;
		}
	}

	/**
	 * Keeps the earlier race choices, since they live in settings, and moves the focus back to the
	 * blue row.
	 */
	public void initSelectRaces()
	{
		mode = MOD_SELECT_RACES;
		srLine = 0;
	}

	/**
	 * Clears the screen, draws the result background and the centred title, and returns the y just
	 * below the title plus half a small-font line, where content should start.
	 */
	private int drawBg(byte[] title)
	{
		g.setColor(0);
		g.fillRect(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);

		tracker.resultBG.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);

		BCFont fBig = tracker.font_announcements;
		BCFont fSmall = tracker.font_small;

		fBig.palette = CLGameCanvas.PAL_VICTORY;
		int y = 14;
		fBig.textOutCenter(g, XCanvas.WIDTH >> 1, y, title);
		y += fBig.char_height;

		y += fSmall.char_height >> 1;

		return y;
	}

	private void drawSelectRaces()
	{
		int y = drawBg(CLLocales.getByteString("Select Races"));

		drawSelectLine(y, COL_BLUE, settings[S_RACE_BLUE], srLine == 0);
		// The red row starts two portrait heights and half a text line below the top of the blue
		// row.
		y += tracker.racePortraits.getHeight() << 1;
		y += tracker.font_small.char_height >> 1;
		drawSelectLine(y, COL_RED, settings[S_RACE_RED], srLine == 1);


		// Buttons go at y 180 or just below the rows, whichever is lower.
		y = Math.max(180, y + 1);
		drawSmallButton(g, 15, y, Graphics.LEFT, CLLocales.getByteString("Next"));
		drawSmallButton(g, XCanvas.WIDTH - 15, y, Graphics.RIGHT, CLLocales.getByteString("Back"));
	}

	/**
	 * x is the anchor for the given alignment. RIGHT moves it left by a full button width and
	 * HCENTER by half, so the image is always drawn from its left edge. y is forced to at least
	 * 180.
	 */
	public static void drawSmallButton(Graphics g, int x, int y, int align, byte[] text)
	{
		if ((align & Graphics.RIGHT) == Graphics.RIGHT)
			x -= CLImageTracker.menuButtonSmallOn.getWidth();

		if ((align & Graphics.HCENTER) == Graphics.HCENTER)
			x -= CLImageTracker.menuButtonSmallOn.getWidth() >> 1;

		y = Math.max(180, y + 1);
		g.setColor(75, 55, 0);

		final BCFont fSmall = CLImageTracker.font_small;

		fSmall.palette[1] = 0xff4B3700;
		fSmall.palette[2] = 0x00000000;

		CLImageTracker.menuButtonSmallOn.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
		fSmall.textOutCenter(g, x + (CLImageTracker.menuButtonSmallOn.getWidth() >> 1), y + CLImageTracker.BUTTON_OFFSET, text);
	}

	/**
	 * Shows three race images with the chosen one in the middle and its neighbours on each side,
	 * wrapping over values 0 to 4. For selected 0 the sequence is 4, 0, 1. The side images get
	 * sub-image 5 drawn over them. A double frame marks the middle image when the row is active.
	 */
	private void drawSelectLine(int y, int colStroke, int selected, boolean active)
	{
		final ImLoader portraits = tracker.racePortraits;
		final ImLoader arrows = tracker.arrows_left_right;

		// Three portraits, two gaps of width/8 and two margins of width/4. With a 32-pixel
		// portrait that is 96 + 8 + 16 = 120, then centred on the screen.
		int w = (portraits.getWidth() * 3) + 2 * (portraits.getWidth() >> 3) + 2 * (portraits.getWidth() >> 2);
		int x = (XCanvas.WIDTH - w) >> 1;

		int h = portraits.getHeight() + (portraits.getHeight() >> 2) + 4 + arrows.getHeight() + (arrows.getHeight() >> 2);

		g.setColor(colStroke);
		g.drawRect(x - 1, y, w, h);


		y += (portraits.getHeight()) >> 2;
		x += portraits.getWidth() >> 2;
		int idx = selected - 1;
		int xx = x;
		int i = 0;
		while (i < 3)
		{
			if (idx < 0)
				idx = 4;
			if (idx == 5)
				idx = 0;

			portraits.drawSubImage(g, xx, y, 0, idx);
			if (i != 1)
			{
				portraits.drawSubImage(g, xx, y, 0, 5);
			}

			if (i == 1 && active)
			{
				g.setColor(COL_RECT_INNER);
				g.drawRect(xx - 1, y - 1, portraits.getWidth(), portraits.getHeight());
				g.setColor(COL_RECT_OUTER);
				g.drawRect(xx - 2, y - 2, (portraits.getWidth() + 2), (portraits.getHeight() + 2));
			}

			i++;
			idx++;
			xx += portraits.getWidth() + (portraits.getWidth() >> 3);
		}

		y += 4 + portraits.getHeight();


		arrows.drawSubImage(g, x, y, 0, 0);

		// After the loop xx is one step past the third portrait; stepping back by the gap and one
		// arrow width aligns the right arrow with the right edge of the third portrait.
		xx -= (portraits.getWidth() >> 3) + arrows.getWidth();
		arrows.drawSubImage(g, xx, y, 0, 1);

		BCFont fSmall = tracker.font_small;
		y = y + arrows.getHeight() - fSmall.char_height;


		fSmall.palette[1] = 0xfff2dd93;
		fSmall.palette[2] = 0x00000000;
		// The race name sits on the same baseline as the bottom of the arrows. The blue row of
		// texts serves both rows because the two race rows are identical.
		fSmall.textOutCenter(g, XCanvas.WIDTH >> 1, y, settingTexts[S_RACE_BLUE][selected]);
	}

	private void keyPressedSelectRace(int key, int gameAction) {

		switch (gameAction)
		{
			case Canvas.LEFT:
				// srLine 0 edits S_RACE_BLUE and srLine 1 edits S_RACE_RED; values wrap within 0
				// to 4.
				int idx = S_RACE_BLUE + srLine;
				settings[idx] = (byte) (settings[idx] - 1);
				if (settings[idx] < 0)
				{
					settings[idx] = 4;
				}
				break;
			case Canvas.RIGHT:
				idx = S_RACE_BLUE + srLine;
				settings[idx] = (byte) (settings[idx] + 1);
				if (settings[idx] > 4)
				{
					settings[idx] = 0;
				}
				break;

			case Canvas.UP:
			case Canvas.DOWN:
				// Only two rows exist, so UP and DOWN both just toggle between them.
				srLine = srLine + 1;
				if (srLine > 1)
					srLine = 0;
				break;

			case Canvas.FIRE:
				// FIRE is turned into the left soft key so that the key switch below handles it
				// as "Next".
				key = WarlordsCastles.LEFT_SOFT; //simulate left soft
				break;

		}

		// This switch runs after the game-action switch, so a FIRE press arrives here as
		// LEFT_SOFT.
		switch (key)
		{
			case WarlordsCastles.RIGHT_SOFT:
				mode = MOD_MENU;
				break;

			case WarlordsCastles.LEFT_SOFT:
				initSelectPersonalities(0);

				break;
		}
	}


	/**
	 * Resets the focus to the portrait row each time a side is entered.
	 */
	private void initSelectPersonalities(int blueOrRed)
	{
		spBlueOrRed = blueOrRed;
		mode = MOD_SELECT_PERSONALITIES;
		spLine = 0;
	}

	private void drawSelectPersonalities()
	{
		g.setColor(0);
		g.fillRect(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);

		tracker.resultBG.draw(g, 0, 0, Graphics.LEFT | Graphics.TOP);

		BCFont fBig = tracker.font_announcements;
		BCFont fSmall = tracker.font_small;
		final ImLoader arrows = tracker.arrows_left_right;

		fBig.palette = CLGameCanvas.PAL_VICTORY;
		int y = 14;
		fBig.textOutCenter(g, XCanvas.WIDTH >> 1, y, CLLocales.getByteString("Select Personality"));
		y += fBig.char_height;

		// The caption uses the side's colour and reads "Player" for blue and "CPU" for red.
		fSmall.palette[1] = spBlueOrRed == 0 ? COL_BLUE : COL_RED;
		fSmall.palette[2] = 0x00000000;
		byte[] text = spBlueOrRed == 0 ? CLLocales.getByteString("Player") : CLLocales.getByteString("CPU");
		fSmall.textOutCenter(g, XCanvas.WIDTH >> 1, y, text);
		y += fSmall.char_height;

		y += fSmall.char_height >> 1;

		// Left edge of a box wide enough for the portrait plus arrows and spacing on both sides.
		// The width doubles the distance to the centre, so the box is symmetric. With screen 176,
		// portrait 48 and arrow 16: x = 64 - 16 - 8 - 4 = 36 and w = (88 - 36) * 2 = 104.
		int x = ((XCanvas.WIDTH - tracker.Im_portraits.getWidth()) >> 1) - arrows.getWidth() - (arrows.getWidth() >> 1) - (arrows.getWidth() >> 2);
		int w = ((XCanvas.WIDTH >> 1) - x) << 1;

		int PADDING = 4;
		int h = tracker.Im_portraits.getHeight() + 2 * PADDING;

		if (spLine == 0)
		{
			g.setColor(COL_RECT_INNER);
			g.drawRect(x - 1, y - 1, w, h);
			g.setColor(COL_RECT_OUTER);
			g.drawRect(x - 2, y - 2, w + 2, h + 2);
		}

		y += PADDING;
		x += (arrows.getWidth() >> 2);
		arrows.drawSubImage(g, x, y + ((tracker.Im_portraits.getHeight() - arrows.getHeight()) >> 1), 0, 0);

		x += arrows.getWidth() + (arrows.getWidth() >> 1);
		int idx = S_PORTR_BLUE + spBlueOrRed;

		int NUM_Im_portraits = 12;
		// Values 0 to 11 index a portrait image; a value of 12 or more draws the race image at
		// index 4, centred, instead.
		if (settings[idx] < NUM_Im_portraits)
		{
			tracker.Im_portraits.drawSubImage(g, x, y, 0, settings[idx]);
		} else
		{
			// random portrait
			tracker.racePortraits.drawSubImage(g,
											   (XCanvas.WIDTH - tracker.racePortraits.getWidth()) >> 1,
											   y + ((tracker.Im_portraits.getHeight() - tracker.racePortraits.getHeight()) >> 1),
											   0, 4);
		}

		x += tracker.Im_portraits.getWidth() + (arrows.getWidth() >> 1);
		arrows.drawSubImage(g, x, y + ((tracker.Im_portraits.getHeight() - arrows.getHeight()) >> 1), 0, 1);

		y += tracker.Im_portraits.getHeight() + PADDING + fSmall.char_height;
		PADDING = 6;
		x = ((XCanvas.WIDTH - tracker.Im_portraits.getWidth()) >> 1) - arrows.getWidth() - (arrows.getWidth() >> 1) - (arrows.getWidth() >> 2);
		w = ((XCanvas.WIDTH >> 1) - x) << 1;
		h = arrows.getHeight() + (2 * PADDING);

		if (spLine == 1)
		{
			g.setColor(COL_RECT_INNER);
			g.drawRect(x - 1, y - 1, w, h);
			g.setColor(COL_RECT_OUTER);
			g.drawRect(x - 2, y - 2, w + 2, h + 2);
		}

		y += PADDING;
		x += (arrows.getWidth() >> 2);
		arrows.drawSubImage(g, x, y, 0, 0);

		x += arrows.getWidth() + (arrows.getWidth() >> 1);
		fSmall.palette[1] = 0xfff2dd93;
		idx = S_CLASS_BLUE + spBlueOrRed;
		// The random class gets one line level with the arrow bottom. A real class gets two lines
		// around the arrow middle: the name from the S_CLASS_BLUE row above and the name from the
		// S_CLASS_RED row below.
		if (settings[idx] == MAX_CLASS)
		{
			fSmall.textOutCenter(g, XCanvas.WIDTH >> 1, y + arrows.getHeight() - fSmall.char_height,
								 settingTexts[S_CLASS_BLUE][settings[idx]]);
		} else
		{
			fSmall.textOutCenter(g, XCanvas.WIDTH >> 1, y + (arrows.getHeight() >> 1) - fSmall.char_height,
								 settingTexts[S_CLASS_BLUE][settings[idx]]);

			fSmall.textOutCenter(g, XCanvas.WIDTH >> 1, y + (arrows.getHeight() >> 1),
								 settingTexts[S_CLASS_RED][settings[idx]]);
		}
		x += tracker.Im_portraits.getWidth() + (arrows.getWidth() >> 1);
		arrows.drawSubImage(g, x, y, 0, 1);

		y = Math.max(180, y + 1);

		// The blue side continues to point distribution ("Next"); the red side ends setup
		// ("Start").
		text = spBlueOrRed == 0 ? CLLocales.getByteString("Next") : CLLocales.getByteString("Start");
		drawSmallButton(g, 15, y, Graphics.LEFT, text);
		drawSmallButton(g, XCanvas.WIDTH - 15, y, Graphics.RIGHT, CLLocales.getByteString("Back"));
	}

	private void keyPressedSelectPersonalities(int key, int gameAction)
	{
		switch (gameAction)
		{
			case Canvas.LEFT:
				// spLine * 2 skips from the portrait slot to the class slot. Blue portrait 5, blue
				// class 7, red portrait 6, red class 8.
				int idx = S_PORTR_BLUE + spBlueOrRed + spLine * 2;

				settings[idx] = (byte) (settings[idx] - 1);
				if (settings[idx] < 0)
				{
					// Pressing left from 0 wraps to the highest value of the focused row: 11 for
					// portraits, 8 for classes.
					settings[idx] = spLine == 0 ? MAX_PORTRAIT : MAX_CLASS;
				}
				break;
			case Canvas.RIGHT:
				idx = S_PORTR_BLUE + spBlueOrRed + spLine * 2;
				settings[idx] = (byte) (settings[idx] + 1);
				if (spLine == 0 && settings[idx] > MAX_PORTRAIT)
				{
					settings[idx] = 0;
				}
				if (spLine == 1 && settings[idx] > MAX_CLASS)
				{
					settings[idx] = 0;
				}

				break;

			case Canvas.UP:
			case Canvas.DOWN:
				spLine = spLine + 1;
				if (spLine > 1)
					spLine = 0;
				break;

			case Canvas.FIRE:
				key = WarlordsCastles.LEFT_SOFT; //simulate left soft
				break;

		}

		switch (key)
		{
			case WarlordsCastles.RIGHT_SOFT:
				// Back from the player's personality returns to race selection; back from the
				// CPU's returns to the player's personality.
				if (spBlueOrRed == 0)
				{
					initSelectRaces();
				} else
				{
					initSelectPersonalities(0);
				}

				break;

			case WarlordsCastles.LEFT_SOFT:
				if (spBlueOrRed == 0)
				{
					// Only the player's side gets skill points; the CPU's side starts the game
					// directly.
					initDistributePoints(0, false);
				} else
				{
					startSkirmish();
				}

				break;
		}
	}

	/**
	 * Builds a fresh campaign map canvas and fills its warlord with the chosen class and portrait
	 * for this side. It then opens the level-up screen through initLevelUp(10), which paint and
	 * keyPressed send to the map while in this mode.
	 */
	public void initDistributePoints(int redOrBlue, boolean multiplayer)
	{
		dpMultiplayer = multiplayer;
		mode = MOD_DISTRIBUTE_POINTS;
		stopMusic();
		main.initCampaignMapCanvas();

		CLCampaignMap.warlord.setWarlord(1, 1, 2, settings[S_CLASS_BLUE + redOrBlue]);
		CLCampaignMap.warlord.remainingSkillPoints = 0;
		CLCampaignMap.warlord.charIdx = settings[S_PORTR_BLUE + redOrBlue];

		main.cmap.initLevelUp(10);
	}

	/**
	 * When true, endDistributePoints only stores the skills and does not move on to the CPU's
	 * personality screen.
	 */
	boolean dpMultiplayer;

	/**
	 * Skills copied from the campaign warlord after point distribution and passed to the blue side
	 * in startSkirmish.
	 */
	int skIntelligence, skCharisma, skMorality;

	/**
	 * Called from keyPressed once the level-up dialog has closed, while the warlord still holds
	 * the distributed values.
	 */
	public void endDistributePoints()
	{
		skIntelligence = CLCampaignMap.warlord.intelligence;
		skCharisma = CLCampaignMap.warlord.charisma;
		skMorality = CLCampaignMap.warlord.morality;

		if (!dpMultiplayer)
		{
			initSelectPersonalities(1);
		}
	}

	private void startSkirmish()
	{
		// Race 4 is "Random" and class MAX_CLASS is "Random". Each is replaced by
		// XCanvas.next_random with 4 or 8 before the game starts.
		int race_left = settings[S_RACE_BLUE];
		if (race_left == 4)
			race_left = XCanvas.next_random(4);
		int race_right = settings[S_RACE_RED];
		if (race_right == 4)
			race_right = XCanvas.next_random(4);

		int wizardTypeLeft = settings[S_CLASS_BLUE];
		if (wizardTypeLeft == MAX_CLASS)
			wizardTypeLeft = XCanvas.next_random(8);
		int wizardTypeRight = settings[S_CLASS_RED];
		if (wizardTypeRight == MAX_CLASS)
			wizardTypeRight = XCanvas.next_random(8);

		main.gameType = 3;

		main.canvas.status = 1;
		// The game canvas becomes the active class before initRandomGame, and the menu music
		// stops. Blue gets the distributed skills and red gets 2 for each skill.
		main.xcanvas.setActualClass(main.canvas);
		stopMusic();

		main.canvas.initRandomGame(race_left, race_right, skCharisma, skIntelligence, skMorality, wizardTypeLeft, 2, 2, 2, wizardTypeRight, true, true);
	}
}
