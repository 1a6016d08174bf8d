/*
 * Runs the campaign layer of the game: a packed resource supplies town coordinates, the mission
 * table and three dialog files per mission, and the class draws the campaign map with its routes
 * and plays story text between battles. Both paint and keyPressed switch on the static
 * DIALOG_TYPE, so moving from one screen to the next is just a matter of setting that field.
 * Dialog entries are typed out a few characters at a time by mytick and Speak, and updateText
 * pages through them; once a whole file is used up, triggerNext moves the flow on to the next
 * phase. After a won battle the flow may pass through level-up, spell-learning and subclass
 * screens before it returns to the map and autosaves. Saves go to the "campaign" RecordStore as
 * the warlord's name, the warlord data and the mission index, in that order.
 */
package com.brisarel.castlelords;

import com.quabenor.util.BCFont;
import com.quabenor.util.Im;
import com.quabenor.util.ImLoader;
import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Draws through the inherited g and canvas; one instance holds the campaign progress, and many of
 * its fields are static, so they are shared with code that reads them directly.
 */
public class CLCampaignMap extends XClass {

    private WarlordsCastles main;
    private Display display;
    private CLImageTracker imageTracker;
    private Player audioplayer;
    byte cnt;
    /**
     * Horizontal scroll of the map in pixels. calcOffx recomputes it on every paint, and every map
     * x coordinate, including those in mapConnection.draw, has it subtracted.
     */
    public static int offX = 0;
    Font font;

    /**
     * Timestamps for the three throttles in mytick: a 50 ms typing step, and two 250 ms steps for
     * the talk animation and the next-button animation.
     */
    private long lastCHK = 0;
    private long lastCHK2 = 0;
    private long lastCHK3 = 0;
    public static boolean showDialog = true;
    /**
     * Set once the current page is fully shown; it makes the next button visible and holds nFrame
     * at true in talkAnim.
     */
    public static boolean showButnext = false;
    /**
     * Toggled by talkAnim while text is still being typed; drawText uses it to pick between two
     * speaker frames.
     */
    private static boolean nFrame;
    /**
     * Pulse radius for the active-town rings; drawTowns steps it by 3 and resets it past 20, so it
     * takes the values 0, 3, ..., 18.
     */
    private static int rad = 0;
    /**
     * Frame of the next-button animation, cycled through 0, 1 and 2 by nextbutAnim.
     */
    private static byte butFrame = 0;
    //map file
    Hashtable dialogs;
    /**
     * Each element is a String[3] of {name, x, y}; loadMapFile rewrites x and y as map-image
     * pixels, stored as decimal strings.
     */
    Vector towns;
    /**
     * Vector of mapConnection routes drawn by drawMap; the constructor leaves it empty.
     */
    Vector map;
    /**
     * One String[] row per mission from CLMissionFileParser. The code reads column 0 as a town
     * index, column 1 as the title, columns 5, 6 and the last as startCampaign arguments, and
     * column 7 as a three-digit switch string.
     */
    Vector missions;
    /**
     * Key of the current dialog entry. parseDialog numbers entries from 1, so the phases reset
     * this to 0 and updateText increments it before each lookup.
     */
    int txtIndex = 0;
    private int chIndex = 0;
    /**
     * Returned by CLGameCanvas.drawInstructions on each paint: -1 makes updateText move to the
     * next entry, and any other value is where the next page of the same entry starts.
     */
    public int nextCh = 0;
    /**
     * End index in ddialog of the page being typed, taken from getNextWordIndex; when that returns
     * -1 it is set to the whole entry's length.
     */
    public int finalIndex;
    private int lastIndex = 0;
    public static boolean skippable = true;
    /**
     * dialog holds the text typed so far and ddialog the full text of the current entry. While
     * typing, dialog is a prefix of ddialog and dindex is its length, so Speak can copy from
     * ddialog at dindex.
     */
    private StringBuffer dialog;
    private StringBuffer ddialog;
    int dindex = 0;
    /**
     * Number of characters Speak appends per 50 ms step.
     */
    public static int bufSpeed = 2;
    /**
     * Speaker id parsed from the first token of an entry; -2 selects the narrator scroll layout,
     * and with -1 drawText draws no text on the frames where nFrame is false.
     */
    public static byte rpgCharacter = -1;
    /**
     * Index into missions of the mission being played; save_mission_index is the value that
     * actually gets written to a save.
     */
    public int activeMission = 0;
    private int activeTown = 0;
    private static String tempTown[] = new String[3];
    private static String tempTown2[] = new String[3];
    public static String selMission[] = new String[12];
    /**
     * Text area inside the dialog box, set from the dialog_box image in the constructor.
     */
    private static int dialogW, dialogH;
    /**
     * Starts at T_NAME_INPUT.
     */
    public static byte DIALOG_TYPE = 6;
    public static final byte T_MAPSCREEN = 0;
    public static final byte T_BRIEFING = 1;
    public static final byte T_INGAME = 2;
    public static final byte T_AFTERBATTLE = 3;
    public static final byte T_LEVEL_UP = 4;
    public static final byte T_LEARN_SPELL = 5;
    public static final byte T_GAMEOVER = 7;
    public static final byte T_NAME_INPUT = 6;
    public static final byte T_CHOOSE = 8;
    public static final byte T_OVERWRITE = 9;
    /**
     * Set when the loaded dialog file runs out of entries or the player skips; keyPressed consumes
     * it to start the next phase and clears it.
     */
    public static boolean triggerNext = false;
    /**
     * Set by victory when no playable mission is left, so that the end of the after-battle dialog
     * shows the credits instead of the map.
     */
    private static boolean triggerGameover = false;
    private static int NARRATOR_dialogW, NARRATOR_dialogH;
    /**
     * Names shown on the overwrite screen; drawSelectSlot fills only the first five.
     */
    private String slots[] = new String[10];
    int selSaveIndex = 0;
    /**
     * Scrolled by drawCredits at 20 pixels per line; the empty strings act as spacer lines.
     */
    private static final String Credits[] = {
        (" Warlords: Castles "),
        ("-=================-"),
        (""),
        ("licensed by "),
        ("Example Studio"),
        (""),
        ("Code:"),
        ("Alex Example"),
        ("Ben Sample"),
        ("Chris Demo"),
        (""),
        ("Art:"),
        ("Dana Test"),
        ("Example Studio"),
        (""),
        ("Audio:"),
        ("Eli Mock"),
        (""),
        ("Design:"),
        ("Frank Placeholder"),
        ("Gina Dummy"),
        (""),
        ("QA:"),
        ("Gina Dummy"),
        (""),
        ("Written and produced by"),
        ("Frank Placeholder"),
        (""),
        ("Partially funded by"),
        ("Demo Partners."),
        (""),        
        ("Special Thanks to:"),
        ("Hal & Ivy Fictional"),
        ("for their kind help"),
        ("and patience."),
        (""),
        ("Jay Invented and"),
        ("all at Sample Publishing"),
        ("for all the care."),
        (""),
        ("Very special thanks to"),
        ("Alex Example and"),
        ("all supporters of project."),
	(""),
        ("Warlords: Castles"),
	("will be back in 2009!"),
	("")

    };
    /**
     * Scroll position of the credits. It starts at -HEIGHT + 30, so the first lines enter from
     * near the bottom of the screen.
     */
    private static int c_scrollindex;
    /**
     * Switches decoded from selMission[7] when a battle starts; they decide which screens follow
     * the after-battle dialog.
     */
    int showLearnSpell = 0;
    int showUpgrdScreen = 0;
    boolean showChooseSubClassScreen = false;
    RecordStore rs;
    int save_mission_index;
    // offsets of the dialog files of a mission within the pack
    static final byte OFFS_INTRO = 0;
    static final byte OFFS_INGAME = 1;
    static final byte OFFS_AFTER_GAME = 2;

//////////////////////////////// METHODS ///////////////////////////////////////
    public CLCampaignMap(XCanvas canvas, WarlordsCastles main, Display display, CLImageTracker tracker) {
        super(canvas);
        this.display = display;
        this.main = main;
        try {
            imageTracker = tracker;
        } catch (Exception e) {
            e.printStackTrace();
        }
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        // The text area is the dialog box image less 6 pixels of width, and less 4 plus a further
        // 20 pixels of height.
        dialogW = CLImageTracker.dialog_box.getWidth() - 6;
        dialogH = CLImageTracker.dialog_box.getHeight() - 4 - 20;
        //  Read jpack file

        ImLoader.jpackOpen("/t");
        // Four entries are skipped, and the next two reads take the town list and then the mission
        // table; that is why loadDialogFile skips six entries before the per-mission dialogs.
        ImLoader.jpackSkip(4);

        // read in towns
        ByteArrayInputStream bin = null;
        byte data[] = ImLoader.jpackRead();
        bin = new ByteArrayInputStream(data);
        // loadMapFile scales coordinates by mapIm's size, so the map image has to be loaded before
        // this point.
        loadMapFile(bin);

        // read missions
        data = ImLoader.jpackRead();
        bin = new ByteArrayInputStream(data);

        loadMissionIndex(bin);

        // close jpack file
        ImLoader.jpackClose();

        // Preselects the first mission, which requires the mission table to hold at least one row.
        selMission = (String[]) missions.elementAt(0);
        map = new Vector();

        dialogW = CLImageTracker.dialog_box.getWidth() - 6;
        dialogH = CLImageTracker.dialog_box.getHeight() - 4 - 20;

        // The narrator text area is a third of the screen height less 20 pixels, and the narrBg2
        // tile width less 50 pixels.
        NARRATOR_dialogH = -20 + XCanvas.HEIGHT / 3;
        NARRATOR_dialogW = CLImageTracker.narrBg2.getWidth() - 5 * 10;

        c_scrollindex = -XCanvas.HEIGHT + 30;

        System.out.println("Load complete");

    }

    /**
     * Starts with name entry; tick then opens the class chooser, and doneChooseMode sets the map
     * screen and saves, which writes the first record for a new campaign.
     */
    public void newGame() {
        initNameInput();
        warlord = new Warlord(CLGameCanvas.gameObjects, true);              
        warlord.race = GameObjects.BARBARIANS_SIDE;
	activeMission = save_mission_index = 0;
	selMission = (String[]) missions.elementAt(activeMission);
    }

    /**
     * Only checks that a store named "campaign" exists, not how many records it holds;
     * listRecordStores returns null when the suite has no stores, and the loop stops at the first
     * match.
     */
    public static boolean hasSaveGame() {

        boolean has = false;

        String[] names = RecordStore.listRecordStores();

        if(names != null) {
            for(int i = 0; i<names.length && !has; i++) {
                has = names[i].equals("campaign");
            }
        }

        return has;

    }

    /**
     * The slot is a RecordStore record id, which starts at 1. The fields are read in the order
     * Save_Game_to_Slot writes them: UTF name, warlord data, then mission index.
     */
    public void loadGame(int slot) {
        System.out.println("Loading started");

        warlord = new Warlord(CLGameCanvas.gameObjects, true);
        DataInputStream din = null;        

        int rec_id = slot;

        try {

            // Passing false means a missing store throws rather than being created; the catch
            // prints the trace and the method still switches to the map screen.
            rs = RecordStore.openRecordStore("campaign", false);

            byte data[] = new byte[rs.getRecordSize(rec_id)];
            rs.getRecord(rec_id, data, 0);

            din = new DataInputStream(new ByteArrayInputStream(data));

            warlord.name = din.readUTF();
            System.out.println("Warlord's name: " + warlord.name);

            warlord.LoadWarlord(din);

            LoadMission(din);

            din.close();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }

        // The map screen is set even after a failed load, with whatever fields had been read up to
        // the exception.
        DIALOG_TYPE=T_MAPSCREEN;

    }

    /**
     * Returns one name per record id from 1 to n. An empty array is returned when the store is
     * missing, and if a record fails, the loop ends and the remaining entries stay null.
     */
    static String[] enumerateSaveGames() {

        RecordStore rs = null;

        String[] ret_names = new String[0];

        try {

            rs = RecordStore.openRecordStore("campaign", false);

            int n = rs.getNumRecords();

            System.out.println("Number of records: " + n);

            ret_names = new String[n];

            for(int i=1; i<=n; i++) {
                
                byte data[] = rs.getRecord(i);
                DataInputStream din = new DataInputStream(new ByteArrayInputStream(data));
                String name = din.readUTF();
                ret_names[i-1] = name;

                din.close();                
                
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return ret_names;
    }

    /**
     * The automatic save always targets record id 1, so the overwrite screen is the only path that
     * writes the other slots.
     */
    public void saveGame() {    
        try {
            Save_Game_to_Slot(1);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A found_id within the store's records is overwritten. Past them, found_id is ignored and the
     * save is added as the next record.
     */
    private void Save_Game_to_Slot(int found_id) {
        
        // Ids that do not exist yet are appended: with three records, found_id 2 overwrites record
        // 2, while found_id 5 adds a new record that the store numbers 4.
        DataOutputStream dout = null;        

        try {

            // Passing true creates the store on the first save.
            rs = RecordStore.openRecordStore("campaign", true);

            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            dout = new DataOutputStream(bout);

            // The record layout is the UTF name, the warlord data, then the mission index as an
            // int. loadGame and enumerateSaveGames read the fields in this order.
            dout.writeUTF(warlord.name);

            warlord.SaveWarlord(dout);            

            SaveMission(dout);            

            byte[] data = bout.toByteArray();

            if(rs.getNumRecords() >= found_id) {
                rs.setRecord(found_id,data,0,data.length);
            } else {
                rs.addRecord(data,0,data.length);
            }            

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only victory copies the new mission index here, so a save written before a victory stores
     * the mission that is still to be won.
     */
    public void updateMission() {
        save_mission_index = activeMission;
    }

    /**
     * Paints one frame as the map screen and then one with the saved type. Each serviceRepaints
     * forces its paint to finish before DIALOG_TYPE changes again; otherwise both requests could
     * merge into a single paint of the restored type.
     */
    protected void show() {
        byte old_type = DIALOG_TYPE;
        //try to render background

        DIALOG_TYPE = T_MAPSCREEN;
        canvas.repaint();
        canvas.serviceRepaints();

        //restore old game state
        DIALOG_TYPE = old_type;
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * calcOffx runs on every paint whatever the screen, so selMission and towns must be valid even
     * on non-map screens.
     */
    public void paint() {

        g.setColor(0, 0, 0);
        g.fillRect(0, 0, canvas.WIDTH, canvas.HEIGHT);

        calcOffx();
        switch (DIALOG_TYPE) {
            case T_MAPSCREEN:
                CLImageTracker.mapIm.draw(g, -offX, 0, 0);

                drawMap();
                drawTowns();
                drawMissionInfo();
                break;
            case T_BRIEFING:
                CLImageTracker.mapIm.draw(g, -offX, 0, 0);

                drawMap();
                drawTowns();
                drawText();
                break;
            case T_INGAME:
                drawText();
                break;
            case T_AFTERBATTLE:
                //Victory,defeat                
                g.setColor(0, 0, 0);
                g.fillRect(0, 0, canvas.WIDTH, canvas.HEIGHT);
                drawText();
                break;
	    case T_LEVEL_UP:
		drawLevelUpScreen();
		break;
	    case T_LEARN_SPELL:
		drawSpellLearning();
		break;
	    case T_NAME_INPUT:
		drawNameInput();
		break;
	    case T_GAMEOVER:
		drawCredits();
		break;
	    case T_CHOOSE:
		drawChooseMode();
		break;
            case T_OVERWRITE:
                drawSelectSlot();
                break;

        }

    }

    /**
     * Re-reads the save names from the store on every paint. There are five rows 20 pixels apart,
     * starting at y 75; a missing or null name shows as a blank button, and selSaveIndex marks the
     * highlighted row.
     */
    private void drawSelectSlot() {
              g.setColor(0,0,0);
              g.fillRect(0,0,XCanvas.WIDTH,XCanvas.HEIGHT);

              CLImageTracker.resultBG.draw(g,0,0,Graphics.TOP|Graphics.LEFT);

              Font f = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
              g.setFont(f);
              g.setColor(0xFEB428);
              int y = 14;
              g.drawString("Overwrite Savegame", XCanvas.WIDTH>>1, y, g.HCENTER | g.TOP);

              String[] names = enumerateSaveGames();
              for(int i = 0; i < 5; i++) {
                 slots[i] = i < names.length && names[i] != null ? names[i] : "";
                 if(selSaveIndex == i) {
                     drawButton(slots[i], 57, 75 + i * 20, g, true);
                 } else {
                     drawButton(slots[i], 57, 75 + i * 20, g, false);
                 }
              }
    }

    private void drawSmallButton(String text, int posX, int posY, Graphics g, boolean selected) {
        if (selected) {
            CLImageTracker.menuButtonSmallOn.draw(g, posX, posY, Graphics.TOP | Graphics.LEFT);
            draw2String(text, posX + CLImageTracker.menuButtonSmallOn.getWidth() / 2, posY + 3, Graphics.TOP | Graphics.HCENTER, g, true);
        } else {
            CLImageTracker.menuButtonSmallOff.draw(g, posX, posY, Graphics.TOP | Graphics.LEFT);
            draw2String(text, posX + CLImageTracker.menuButtonSmallOff.getWidth() / 2, posY + 3, Graphics.TOP | Graphics.HCENTER, g, false);
        }
    }

    /**
     * Draws the text once, either shifted 1 pixel right and down in the lighter colour for a
     * selected button, or in place in the darker brown.
     */
    protected void draw2String(String text, int posX, int posY, int align, Graphics g, boolean light) {
        if (light) {
            g.setColor(95, 95, 0);
            g.drawString(text, posX + 1, posY + 1, align);
        } else {
            g.setColor(75, 55, 0);
            g.drawString(text, posX, posY, align);
        }
    }

    protected void drawButton(String text, int posX, int posY, Graphics g, boolean selected) {
        if (selected) {
            CLImageTracker.menuButtonOn.draw(g, posX, posY, Graphics.TOP | Graphics.LEFT);
            draw2String(text, posX + CLImageTracker.menuButtonOn.getWidth() / 2, posY + 3, Graphics.TOP | Graphics.HCENTER, g, true);
        } else {
            CLImageTracker.menuButtonOff.draw(g, posX, posY, Graphics.TOP | Graphics.LEFT);
            draw2String(text, posX + CLImageTracker.menuButtonOff.getWidth() / 2, posY + 3, Graphics.TOP | Graphics.HCENTER, g, false);
        }
    }

   


    /**
     * Centres the view on the active mission's town and clamps it to the range 0 to 285 - width.
     * For example, town x 200 on a 176-pixel screen gives 112, which is clamped to 109.
     */
    public void calcOffx() {

        // Also refreshes activeTown from selMission[0], which drawTowns relies on.
        activeTown = Integer.parseInt(selMission[0]);
        tempTown = (String[]) towns.elementAt(activeTown);
        int ax = Integer.parseInt(tempTown[1]);
        int ay = Integer.parseInt(tempTown[2]);

        offX = ax - canvas.getWidth() / 2;

        if (offX < 0) {
            offX = 0;
        }
        if (offX > 285 - canvas.getWidth()) {
            offX = 285 - canvas.getWidth();
        }

    }

    public void drawMissionInfo() {

        int ax = canvas.getWidth() / 2;
        // The mission label sits at a fixed y of 240, and the displayed mission number is 1-based.
        int ay = 240;
        CLImageTracker.kiskeret.draw(g, ax - CLImageTracker.kiskeret.getWidth() / 2, ay - 13, 0);
        g.setColor(0);
        g.setFont(font);
        g.drawString(String.valueOf(activeMission + 1) + ". " + selMission[1], ax, ay - 14, Graphics.HCENTER | Graphics.TOP);

	g.setColor(0,0,0);

	// getColor returns 0xRRGGBB, so adding 0xff000000 makes palette entry 1 an opaque copy of the
	// current colour, while entry 2 is set fully transparent.
	CLImageTracker.font_small.palette[1] = 0xff000000 + g.getColor();
	CLImageTracker.font_small.palette[2] = 0x00000000;
	CLImageTracker.menuButtonSmallOn.draw(g, XCanvas.WIDTH - 60, XCanvas.HEIGHT - 40, 0);
	CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH - 30, XCanvas.HEIGHT - 40 + CLImageTracker.BUTTON_OFFSET, CLLocales.getByteString("BACK"));

    }

    public void drawMap() {
        for (int i = 0; i < map.size(); i++) {
            mapConnection temp = (mapConnection) map.elementAt(i);
            temp.draw();
        }
    }

    /**
     * Draws a top cap at py, then H / 20 middle tiles 20 pixels apart from py + 13, then a bottom
     * cap at py + rep * 20. For H = 100 that is 5 tiles from py + 13 to py + 93, with the cap at
     * py + 100.
     */
    public void drawScroll(int px, int py, int W, int H) {

        CLImageTracker.narrBg1.draw(g, px, py, 0);
        int rep = H / 20;
        for (int i = 0; i < rep; i++) {
            CLImageTracker.narrBg2.draw(g, px, py + 13 + i * 20, 0);
        }
        CLImageTracker.narrBg1.draw(g, px, py + rep * 20, 0);

    }

    /**
     * Each paint advances the scroll by one pixel. Line i is drawn at y = i * 20 - scroll - 40,
     * only while 0 < y <= HEIGHT, and the main menu opens once the scroll passes Credits.length *
     * 20 - 50, which is 890 for the 47 lines here.
     */
    private void drawCredits() {

        g.setColor(0,0,0);
        g.fillRect(0,0,XCanvas.WIDTH,XCanvas.HEIGHT);

	// Number of frame rows; for HEIGHT 208 it is 178 / 20 - 2 = 6, so the loop fills rows 1 to 4.
	int rep = (XCanvas.HEIGHT - 30)/20-2;
	for (int i = 1; i < rep-1; i++) {
	    CLImageTracker.narrBg2.draw(g,32,23+i*20, 0);
	}       

	c_scrollindex++;

	for(int i = 0; i < Credits.length; i++) {

	    int j = i*20 - c_scrollindex - 40;

	    if ((j <= XCanvas.HEIGHT) && (j > 0)) {
		g.drawString(Credits[i],XCanvas.WIDTH/2,j,g.HCENTER|g.TOP);
	    }
	}

	// The edge tiles and caps are drawn after the text, so they cover lines as they pass the top
	// and bottom of the frame.
	CLImageTracker.narrBg2.draw(g, 32, 23, 0);
	CLImageTracker.narrBg2.draw(g, 32, 23 + (rep - 1) * 20, 0);
	CLImageTracker.narrBg1.draw(g, 32, 10, 0);
	CLImageTracker.narrBg1.draw(g, 32, 10 + rep * 20, 0);


	g.setColor(0,0,0);

	CLImageTracker.font_small.palette[1] = 0xff000000 + g.getColor();
	CLImageTracker.font_small.palette[2] = 0x00000000;
	CLImageTracker.menuButtonSmallOn.draw(g, XCanvas.WIDTH - 60, XCanvas.HEIGHT - 20, 0);
	CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH - 30, XCanvas.HEIGHT - 20 + CLImageTracker.BUTTON_OFFSET, CLLocales.getByteString("SKIP"));




	if (c_scrollindex > Credits.length*20 - 50) {
	    main.mainMenu();
	}

    }


    /**
     * mytick runs first, so the typing and animations advance only while one of the text screens
     * is being painted, at rates set by the time checks rather than the frame rate.
     */
    public void drawText() {

        mytick();

	g.setColor(0);

	if (skippable) {

	    CLImageTracker.menuButtonSmallOn.draw(g, XCanvas.WIDTH-60, XCanvas.HEIGHT-20, 0);
	    g.setColor(0,0,0);
	    CLImageTracker.font_small.palette[1] = 0xff000000 + g.getColor();
	    CLImageTracker.font_small.palette[2] = 0x00000000;
	    CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH-30, XCanvas.HEIGHT-20+CLImageTracker.BUTTON_OFFSET, CLLocales.getByteString("SKIP"));

	}

        if (dialog.length() > 0 && showDialog) {
            if (rpgCharacter == -2) {


                // The narrator layout uses the scroll frame and the larger narrator text area
                // instead of the dialog box.
                drawScroll(32,20,NARRATOR_dialogW+6,NARRATOR_dialogH+24);


                g.setColor(0);
                nextCh = CLGameCanvas.drawInstructions(60, 35, ddialog, NARRATOR_dialogW, NARRATOR_dialogH, chIndex, imageTracker, g, rpgCharacter, dialog);

            } else {
                int px = (canvas.getWidth() - dialogW) / 2;
                int py = canvas.getHeight() - CLImageTracker.dialog_box.getHeight() - 14;
                CLImageTracker.dialog_box.draw(g, px, py - 4, Graphics.TOP | Graphics.LEFT);

                g.setColor(75, 55, 0);

                // While nFrame is false, the speaker id is passed with 12 added, so the two calls
                // alternate between two values on each talk-animation step.
                if (nFrame) {
                    nextCh = CLGameCanvas.drawInstructions(px + 5, py, ddialog, dialogW, dialogH, chIndex, imageTracker, g, rpgCharacter, dialog);
                } else {
                    if (rpgCharacter != -1) {
                        nextCh = CLGameCanvas.drawInstructions(px + 5, py, ddialog, dialogW, dialogH, chIndex, imageTracker, g, rpgCharacter + 12, dialog);
                    }
                }
                if (showButnext) {
                    CLImageTracker.next_button.drawSubImage(g, px + 4 + dialogW / 2 - 10, py + dialogH - 4, 0, butFrame);
                }
            }

        }

    }

    /**
     * Draws a marker for every town, then three pulsing rings around the active one: the first
     * grows with rad, the second shrinks as 20 - rad, and the third is half of rad. Its green
     * channel 50 + rad * 4 peaks at 122 when rad is 18.
     */
    private void drawTowns() {

        tempTown = (String[]) towns.elementAt(activeTown);
        int sx = font.stringWidth(tempTown[0]) / 2;
        int sy = font.getHeight();
        int ax = Integer.parseInt(tempTown[1]);
        int ay = Integer.parseInt(tempTown[2]);

        for (int i = 0; i < towns.size(); i++) {
            tempTown = (String[]) towns.elementAt(i);

            int x = Integer.parseInt(tempTown[1]);
            int y = Integer.parseInt(tempTown[2]);

            CLImageTracker.pottyIm.draw(g, -offX + x, y, 0);
        }

        tempTown = (String[]) towns.elementAt(activeTown);

        int radOffset = 3;

        // rad goes 0, 3, ..., 18, and then 21 is reset to 0 before any ring is drawn, so a ring
        // never exceeds 20 pixels.
        rad += 3;
        if (rad > 20) {
            rad = 0;
        }
        g.setColor(50, 50 + rad * 4, 50);
        g.drawRoundRect(-offX + ax + radOffset - rad / 2, ay + radOffset - rad / 2, rad, rad, rad, rad);
        int rad2 = 20 - rad;
        g.setColor(50 + rad2 * 4, 50, 50);
        g.drawRoundRect(-offX + ax + radOffset - rad2 / 2, ay + radOffset - rad2 / 2, rad2, rad2, rad2, rad2);
        rad2 = rad / 2;
        g.setColor(50, 50 + rad2 * 4, 50);
        g.drawRoundRect(-offX + ax + radOffset - rad2 / 2, ay + radOffset - rad2 / 2, rad2, rad2, rad2, rad2);

        CLImageTracker.xIm.draw(g, -offX + ax - 4, ay - 11, 0);

        if (ax > canvas.getWidth() - 50) {
            ax = canvas.getWidth() - 50 - 2;
        }

//kirajzoljuk a towne infó-t
        ax = canvas.getWidth() / 2;
        ay = 20;
        CLImageTracker.kiskeret.draw(g, ax - CLImageTracker.kiskeret.getWidth() / 2, ay - sy - 3, 0);
        g.setColor(0);
        g.setFont(font);
        g.drawString(tempTown[0], ax, ay - 19, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * nextCh of -1 starts the next entry; any other value continues the current entry on a new
     * page, whose end is found with the box size of the current speaker.
     */
    public void updateText() {
        showButnext = false;
        if (nextCh == -1) {

            chIndex = 0;
            txtIndex++;

            if (dialogs.containsKey(String.valueOf(txtIndex))) {

                ddialog = new StringBuffer((String) dialogs.get(String.valueOf(txtIndex)));

                dindex = 0;

                dialog = new StringBuffer();

                // Copies the first token, up to the first space, into dialog. For a value "c-2
                // Hi", the token is "c-2", dindex stops at the space (3), and characters 1 to 2
                // give "-2", so the speaker becomes the narrator.
                while (ddialog.charAt(dindex) != ' ' && dindex < ddialog.length() - 1) {

                    dialog.append(ddialog.charAt(dindex));
                    dindex++;
                }

                // An entry with no space before its last character keeps the previous
                // rpgCharacter.
                if (dindex < ddialog.length() - 1) {

                    String t_str = "";

                    for (int k = 1; k < dindex; k++) {
                        t_str += dialog.charAt(k);
                    }

                    rpgCharacter = (byte) Integer.parseInt(t_str);
                }

                if (rpgCharacter == -2) {
                    finalIndex = CLGameCanvas.getNextWordIndex(ddialog, NARRATOR_dialogW, NARRATOR_dialogH, dindex);
                } else {
                    finalIndex = CLGameCanvas.getNextWordIndex(ddialog, dialogW, dialogH, dindex);
                }

                if (finalIndex == -1) {
                    finalIndex = ddialog.length();
                }

            } else {
                // No entry with the next number exists, so the loaded file is used up and the
                // phase can move on.
                triggerNext = true;
            }

        } else {
            // Truncating dialog to nextCh keeps it a prefix of ddialog, and typing resumes from
            // the page break.
            dindex = nextCh;
            try {
                dialog.delete(dindex, dialog.length());
            } catch (Exception e) {
                System.out.println("Hiba a szoveg hozzaadasban");
            }

            if (rpgCharacter == -2) {
                finalIndex = CLGameCanvas.getNextWordIndex(ddialog, NARRATOR_dialogW, NARRATOR_dialogH, dindex);
            } else {
                finalIndex = CLGameCanvas.getNextWordIndex(ddialog, dialogW, dialogH, dindex);
            }

            if (finalIndex == -1) {
                finalIndex = ddialog.length();
            }

        }
    }

    /**
     * While at least bufSpeed characters remain before finalIndex, it copies the next bufSpeed
     * characters. Otherwise it shows the whole entry text at once and sets the next button. With
     * bufSpeed 2 and finalIndex 10, dindex 8 no longer types (8 < 8 is false), so the last two
     * characters arrive with the full text.
     */
    private void Speak() {

        char ch[] = new char[bufSpeed];
        if (dindex < finalIndex - bufSpeed && finalIndex > 0) {
            ddialog.getChars(dindex, dindex + bufSpeed, ch, 0);
            dialog.append(ch);
            dindex += bufSpeed;
        } else if (dindex >= finalIndex - (bufSpeed)) {
           if (dialogs.containsKey(String.valueOf(txtIndex))) {
                dialog = new StringBuffer((String) dialogs.get(String.valueOf(txtIndex)));
                dindex = ddialog.length();
                showButnext = true;
            } else {
                triggerNext = true;
            }
        }
    }

    public void keyPressed(int keyCode, int gameAction) {
        switch (DIALOG_TYPE) {

            case T_MAPSCREEN:

                if (keyCode == WarlordsCastles.RIGHT_SOFT) {
                    main.mainMenu();
                }
                // Starts the briefing from the intro file; txtIndex 0 together with nextCh -1
                // makes updateText load entry 1.
                if (keyCode == '5' || gameAction == Canvas.FIRE) {
                    loadDialogFile(OFFS_INTRO);
                    txtIndex = 0;
                    nextCh = -1;

                    updateText();
                    skippable=true;
                    DIALOG_TYPE = T_BRIEFING;

                    triggerNext = false;
                }

                break;
            case T_BRIEFING:
                
                if (keyCode == WarlordsCastles.RIGHT_SOFT) {
                    triggerNext = true;
                }
                // Within one character of the page end, the key advances to the next page or
                // entry; before that, it completes the page at once.
                if (keyCode == '5' || gameAction == Canvas.FIRE || keyCode == 6) {
                    if (dindex >= finalIndex - 1) {
                        chIndex = nextCh;
                        updateText();
                    } else {
                        if (dialogs.containsKey(String.valueOf(txtIndex))) {
                            dialog = new StringBuffer((String) dialogs.get(String.valueOf(txtIndex)));
                            dindex = ddialog.length();
                            showButnext = true;
                        } else {
                            triggerNext = true;
                        }
                    }
                }

                // When the briefing ends, the ingame file is loaded and the battle starts. The
                // switch digits come from selMission[7]: for example "120" gives one upgrade,
                // spell set 2, and no subclass screen.
                if (triggerNext) {
                    loadDialogFile(OFFS_INGAME);
                    txtIndex = 0;
                    nextCh = -1;
                    updateText();
                    DIALOG_TYPE = T_INGAME;
                                        
                    showButnext = true;
                    String objective = "";

                    showUpgrdScreen = Integer.parseInt(selMission[7].substring(0, 1));
                    showLearnSpell = Integer.parseInt(selMission[7].substring(1, 2));

                    if (Integer.parseInt(selMission[7].substring(2, 3)) == 0) {
                        showChooseSubClassScreen = false;
                    } else {
                        showChooseSubClassScreen = true;
                    }

                    System.out.println("Switches: " + showLearnSpell + " / " + showUpgrdScreen + " / " + showChooseSubClassScreen);
                    
                    // Mission numbers passed to startCampaign are 1-based.
                    main.startCampaign(activeMission + 1, warlord, selMission[5], selMission[selMission.length - 1], selMission[6]);
                    triggerNext = false;
                    
                }
                break;

            case T_INGAME:
                if (keyCode == '5' || gameAction == Canvas.FIRE || keyCode == 6) {
                    if (dindex >= finalIndex - 1) {
                        chIndex = nextCh;
                        updateText();
                    } else {
                        dialog = new StringBuffer((String) dialogs.get(String.valueOf(txtIndex)));
                        dindex = ddialog.length();
                        showButnext = true;
                    }

                    // When the ingame dialog runs out, the after-game file is loaded here as well.
                    if (triggerNext) {
                        loadDialogFile(OFFS_AFTER_GAME);                                         
                        txtIndex = 0;
                        nextCh = -1;                    

                        updateText();
                        DIALOG_TYPE = T_AFTERBATTLE;
                        triggerNext = false;
                    }
                }

                break;
            case T_AFTERBATTLE:
                if (keyCode == WarlordsCastles.RIGHT_SOFT) {
                    System.out.println("skip");
                    triggerNext = true;
                }
                if (keyCode == '5' || gameAction == Canvas.FIRE || keyCode == 6) {
                    if (dindex >= finalIndex - 1) {
                        chIndex = nextCh;
                        updateText();
                    } else {
                        if (dialogs.containsKey(String.valueOf(txtIndex))) {
                            dialog = new StringBuffer((String) dialogs.get(String.valueOf(txtIndex)));
                            dindex = ddialog.length();
                            showButnext = true;
                        } else {
                            triggerNext = true;
                        }
                    }
                }

                // After the after-battle dialog, at most one follow-up screen opens here:
                // level-up, spell learning, subclass choice, or the map with a save. doneLevelUp
                // and doneSpellLearning continue the same chain, so every screen enabled in
                // selMission[7] is shown in that order.
                if (triggerNext) {
                    if (!triggerGameover) {
                        triggerNext = false;
                        System.out.println("Vege a mapnek");

                        if (showUpgrdScreen > 0) {
			    initLevelUp(showUpgrdScreen);
			}
                        else if (showLearnSpell > 0) {
                            initSpellLearning(showLearnSpell);
                        }
                        else if (showChooseSubClassScreen) {
                            initChooseMode(false);                                
                        }
                        else {
                            DIALOG_TYPE = T_MAPSCREEN;
                            saveGame();
                            }
                    } else {
                        // End of the campaign: credits restart from the bottom and the mission
                        // pointer goes back to the first mission.
                        triggerGameover = false;
                        c_scrollindex = -XCanvas.HEIGHT + 30;
                        DIALOG_TYPE = T_GAMEOVER;
                        activeMission = 0;
                        selMission = (String[]) missions.elementAt(activeMission);
                    }
                }
                break;
	    case T_LEVEL_UP:
		levelUpKeyPressed(gameAction);
		break;
	    case T_LEARN_SPELL:
		learnSpellKeyPressed(gameAction);
		break;
	    case T_NAME_INPUT:
		beir_keyPressed(keyCode);
		break;
	    case T_GAMEOVER:
		if (keyCode == WarlordsCastles.RIGHT_SOFT) {
                    System.out.println("skip");                    
                    main.mainMenu();
                }
		break;
	    case T_CHOOSE:
		chooseKeyPressed(gameAction);
		break;
            case T_OVERWRITE:

                // The selection wraps over the five rows, 0 to 4.
                if(keyCode == '8' || gameAction == Canvas.DOWN) {
                    selSaveIndex++;
                    if(selSaveIndex>4) {
                        selSaveIndex = 0;
                    }
                }
                if(keyCode=='2' || gameAction == Canvas.UP) {
                    selSaveIndex--;
                    if(selSaveIndex<0) {
                        selSaveIndex = 4;
                    }
                }
                if(keyCode == '5' || gameAction == Canvas.FIRE || keyCode == 6) {
                    // Row 0 maps to record id 1; a row past the existing records adds a new record
                    // instead of writing that id.
                    Save_Game_to_Slot(selSaveIndex+1);
                    DIALOG_TYPE = T_MAPSCREEN;
                }

                break;

        }
    }

    /**
     * Returns to the map without advancing activeMission, so the same mission is offered again.
     */
    public void defeat() {
        DIALOG_TYPE=T_MAPSCREEN;
	triggerNext = false;
    }

    /**
     * Loads the after-game file of the mission just played, before activeMission is incremented,
     * so the file offset still matches that mission.
     */
    public void victory() {
        System.out.println("Loading victory dialog: "+selMission[4]);
        loadDialogFile(OFFS_AFTER_GAME);
        txtIndex = 0;
        nextCh = -1;

        updateText();
        DIALOG_TYPE = T_AFTERBATTLE;
        triggerNext = false;

        activeMission++;


        // Only indices below size - 3 are played as missions: with 15 rows, winning index 11 sets
        // triggerGameover and leaves selMission on the won mission.
        if (activeMission < missions.size() - 3) {
            selMission = (String[]) missions.elementAt(activeMission);
            // Copies the new index into save_mission_index, so the save at the end of the chain
            // resumes at the next mission.
            updateMission();
        } else {
            triggerGameover = true;
        }
    }

    /**
     * Advances or completes the text as the FIRE key does, then returns a code: 1 if the current
     * entry text is exactly "NEXT", 2 for "PLAY" or when the file has run out, 3 for "OBJECTIVES",
     * and 0 otherwise.
     */
    public int progress_INGAME_dialog() {
            if (dindex >= finalIndex - 1) {
                chIndex = nextCh;
                updateText();
            } else {
                dialog = new StringBuffer((String) dialogs.get(String.valueOf(txtIndex)));
                dindex = ddialog.length();
                showButnext = true;
            }

            if (new String(ddialog).compareTo("NEXT")==0) {
                return 1;
            } else if (new String(ddialog).compareTo("PLAY")==0) {
                return 2;
            } else if (new String(ddialog).compareTo("OBJECTIVES")==0) {
                System.out.println("OBJ FOUND");
                return 3;
            } else if (triggerNext) {
                return 2;
            }

            return 0;
    }

    /**
     * Replaces the table with the parser's result and returns true without checking it.
     */
    public boolean loadMissionIndex(InputStream is) {


        if (missions != null) {
            missions.removeAllElements();
        }

        missions = CLMissionFileParser.parse(is);

        try {
            is.close();
        } catch (IOException ioe) {
        }
        return true;
    }

    /**
     * Scales each town from an 800 x 618 coordinate space to the map image, multiplying before
     * dividing. For example, x 400 and y 309 on a 300 x 200 image become 150 and 100.
     */
    public boolean loadMapFile(InputStream is) {
        if (towns != null) {
            towns.removeAllElements();
        }

        towns = parseMap(is);

        try {
            is.close();
        } catch (IOException ioe) {
        }

        for (int i = 0; i < towns.size(); i++) {
            // tempTown is the array stored in the Vector, so the new strings change the element in
            // place.
            tempTown = (String[]) towns.elementAt(i);
            int x = Integer.parseInt(tempTown[1]);
            int y = Integer.parseInt(tempTown[2]);

            x = x * CLImageTracker.mapIm.getWidth() / 800;
            y = y * CLImageTracker.mapIm.getHeight() / 618;

            tempTown[1] = String.valueOf(x);
            tempTown[2] = String.valueOf(y);
            towns.setElementAt(tempTown, i);
        }

        return true;
    }

    /**
     * Opens the pack again on each call and reads the single file at the computed offset; for
     * example, the after-game file of mission 0 follows 6 + 0 + 2 = 8 skipped entries.
     */
    public boolean loadDialogFile(byte offset) {

	ByteArrayInputStream is = null;

        if (dialogs != null) {
            dialogs.clear();
        }

	ImLoader.jpackOpen("/t");

	//skip some files
	ImLoader.jpackSkip(6 + (activeMission*3) + offset);

	byte data[] = ImLoader.jpackRead();

	//close jpack file
	ImLoader.jpackClose();

	is = new ByteArrayInputStream(data);

        // parseDialog fills in warlord.name, so the name has to be set before any dialog file is
        // loaded.
        dialogs = parseDialog(is);

        try {
            is.close();
        } catch (IOException ioe) {
        }
        return true;
    }

    /**
     * Alternates the frame while text is being typed and holds it at true once the page is
     * complete, so the unshifted speaker id is drawn while waiting for the player.
     */
    public static void talkAnim() {
        if (!showButnext) {
            nFrame = !nFrame;
        } else {
            nFrame = true;
        }
    }

    private static void nextbutAnim() {
        butFrame++;
        if (butFrame >= 3) {
            butFrame = 0;
        }
    }

    /**
     * Three independent throttles; since the timestamps start at 0, all three fire on the first
     * call.
     */
    public void mytick() {

        if (System.currentTimeMillis() - lastCHK > 50) { lastCHK = System.currentTimeMillis(); Speak(); } 
        if (System.currentTimeMillis() - lastCHK2 > 250) { lastCHK2 = System.currentTimeMillis(); talkAnim(); } 
        if (System.currentTimeMillis() - lastCHK3 > 250) { lastCHK3 = System.currentTimeMillis(); nextbutAnim(); } 

    }

    //////// START MAP CLASSES /////////////////////////
    //class mapConnection
    public class mapConnection {

        /**
         * Route endpoints in map-image pixels; visited chooses between the two step images.
         */
        public int p1_x;
        public int p2_x;
        public int p1_y;
        public int p2_y;
        public boolean visited = false;

        /**
         * Takes two town rows in the {name, x, y} layout of towns.
         */
        public mapConnection(String town1[], String town2[], boolean visited) {
            p1_x = Integer.parseInt(town1[1]);
            p1_y = Integer.parseInt(town1[2]);
            p2_x = Integer.parseInt(town2[1]);
            p2_y = Integer.parseInt(town2[2]);
            this.visited = visited;

        }

        public void draw() {
            g.setStrokeStyle(Graphics.DOTTED);
            // Shifts both endpoints by offX so the route scrolls with the map.
            Bresenham(p1_x - offX, p1_y, p2_x - offX, p2_y);

        }

        /**
         * Midpoint line walk that steps x by one and y by at most one per column, stamping a step
         * image when x is a multiple of 4 and at the last column. For (0,0) to (8,2) it stamps at
         * (0,0), (4,1) and (8,2).
         */
        void Bresenham(int x1, int y1, int x2, int y2) {
            // Swapping the endpoints makes x increase, so one loop covers both directions.
            if (x1 > x2) {
                Bresenham(x2, y2, x1, y1);
                return;
            }

            int dx = x2 - x1;
            int dy = y2 - y1;
            int slope;
            if (dy < 0) {
                slope = -1;
                dy = -dy;
            }
            else {
                slope = 1;
            }
            int incE = 2 * dy;
            int incNE = 2 * dy - 2 * dx;
            int d = 2 * dy - dx;
            int y = y1;
            for (int x = x1; x <= x2; x += 1) {
                if (x % 4 == 0 || x == x2) {
                    if (visited) {
                        CLImageTracker.mapstep2.draw(g, x, y, 0);
                    } else {
                        CLImageTracker.mapstep1.draw(g, x, y, 0);
                    }
                // draw a step of the path
                }
                if (d <= 0) {
                    d += incE;
                } else {
                    d += incNE;
                    y += slope;
                }
            }
        }
    }
    //////// END MAP CLASSES /////////////////////////
    static Warlord warlord = new Warlord(CLGameCanvas.gameObjects, true);
    ////////////////////////////////////////////////////////
    // Level-up screen
    ////////////////////////////////////////////////////////
    int idx_ability;
    /**
     * ranks is the working copy being edited; starting_ranks holds the values on entry, and the
     * minus key cannot go below them.
     */
    int[] ranks, starting_ranks;

    static final int TOP_Y = 14;
    static final int BUTTON_Y = 180;
    static final int OFFS_X = 15;

    /**
     * Adds the new points to any already left in the pool. The three rows are intelligence,
     * charisma and morality, in that order.
     */
    void initLevelUp(int pointsToSpend) {

	warlord.remainingSkillPoints += pointsToSpend;

	idx_ability = 0;
	DIALOG_TYPE = T_LEVEL_UP;

	ranks = new int[3];
	starting_ranks = new int[3];

    System.out.println("Intelligence an the like: "+warlord.intelligence+", "+warlord.charisma);

	ranks[0] = starting_ranks[0] = warlord.intelligence;
	ranks[1] = starting_ranks[1] = warlord.charisma;
	ranks[2] = starting_ranks[2] = warlord.morality;
    }
    /**
     * Writes the edited ranks back and raises the level, then continues the post-battle chain; the
     * save happens only when this object is the canvas's active class.
     */
    void doneLevelUp() {
	warlord.intelligence = ranks[0];
	warlord.charisma = ranks[1];
	warlord.morality = ranks[2];
	warlord.level++;

	if (showLearnSpell > 0)
            initSpellLearning(showLearnSpell);
        else if (showChooseSubClassScreen)
            initChooseMode(false);
	else {
            DIALOG_TYPE = T_MAPSCREEN;
            if (canvas.getActualClass() == this) { saveGame(); }
        }
    }

    static int SPACE = 2;
    static final int COL_POINTS =  0xFF6600;
    static final int COL_LEVEL_UP_HILITE =  0x3A4F56;
    int idx_spell;
    static final int COL_SPELL_TITLE =  0xFF8000;

    /**
     * Lays out the screen as a title, the portrait, the remaining points, then three rows with
     * label, cost and a minus/rank/plus block. Minus shows frame 0 only when the rank is above its
     * start value, and plus only when the cost is affordable.
     */
    void drawLevelUpScreen() {
	g.setColor(0);
	g.fillRect(0, 0, canvas.WIDTH, canvas.HEIGHT);
	CLImageTracker.resultBG.draw(g, 0, 0, Graphics.TOP|Graphics.LEFT);
	int y = TOP_Y, x, ln;

	CLImageTracker.font_announcements.palette = CLGameCanvas.PAL_VICTORY;
	CLImageTracker.font_announcements.textOutCenter(g, XCanvas.WIDTH >> 1, y, CLLocales.getByteString("Level up"));
	y += CLImageTracker.font_announcements.char_height;
	// draw portrait
	    CLImageTracker.Im_portraits.drawSubImage(g, XCanvas.WIDTH - CLImageTracker.Im_portraits.getWidth() >> 1, y, 0, warlord.charIdx);
	y += CLImageTracker.Im_portraits.getHeight() + 2;

	byte[] skill_points = CLLocales.getByteString("SKILL_POINTS");
	byte[] points = GameObjects.convertToByteString(warlord.remainingSkillPoints+"", true);
	int w = CLImageTracker.font_small.textWidth(skill_points) + CLImageTracker.font_numbers.textWidth(points);
	// The shift binds looser than the minus, so this is (WIDTH - w) / 2; for WIDTH 176 and w 100
	// it gives 38.
	x = XCanvas.WIDTH - w >> 1;
	CLImageTracker.font_small.palette[1] = 0xffcbd7da;
	CLImageTracker.font_small.textOut(g, x, y, skill_points);
	x += CLImageTracker.font_small.textWidth(skill_points);
	CLImageTracker.font_numbers.palette[1] = 0xffff6600;
	CLImageTracker.font_numbers.textOut(g, x, y + (CLImageTracker.font_small.char_height - CLImageTracker.font_numbers.char_height >> 1), points);
	y += CLImageTracker.font_small.char_height;

	byte[][] ABILITIES =  {
	    CLLocales.getByteString("INTELLIGENCE"),
	    CLLocales.getByteString("CHARISMA"),
	    CLLocales.getByteString("MORALE")
	};

	// calc layout
	w = 0;
	for (int i = 0; i < ABILITIES.length; i++)
	    if ((ln = CLImageTracker.font_small.textWidth(ABILITIES[i])) > w) w = ln;

	int x_cost = OFFS_X + w + 3;

	// The rank block is two digit widths plus two button widths plus 2 pixels, right-aligned at
	// OFFS_X from the edge.
	int w_rank = (CLImageTracker.font_numbers.char_width << 1) + (CLImageTracker.minus_plus.getWidth() << 1) + 2;
	int x_rank = XCanvas.WIDTH - OFFS_X - w_rank;

	int w_cost = x_rank - x_cost;
	// Centres the cost column between the end of the longest label and the start of the rank
	// block.
	x_cost += w_cost >> 1;

	CLImageTracker.font_small.palette[1] = 0xffcbd7da;
	CLImageTracker.font_small.textOutCenter(g, x_cost, y, CLLocales.getByteString("COST"));
	CLImageTracker.font_small.textOutCenter(g, x_rank + (w_rank >> 1), y, CLLocales.getByteString("RANK"));
	y += CLImageTracker.font_small.char_height;

	int h = Math.max(CLImageTracker.font_numbers.char_height, CLImageTracker.minus_plus.getHeight());
	for (int i = 0; i < 3; i++) {
	    if (i  == idx_ability) {
		g.setColor(COL_LEVEL_UP_HILITE);
		g.fillRect(OFFS_X - 2, y, XCanvas.WIDTH - (OFFS_X << 1) + 4, h);
	    }

	    y += SPACE;
	    int yy = y + (h - CLImageTracker.font_small.char_height >> 1);
	    CLImageTracker.font_small.palette[1] = 0xfffeb428;
	    CLImageTracker.font_small.textOut(g, OFFS_X, yy, ABILITIES[i]);

	    CLImageTracker.font_small.palette[1] = 0xffcbd7da;
	    CLImageTracker.font_small.textOutCenter(g, x_cost, yy,
		GameObjects.convertToByteString(GameObjects.SKILL_COSTS[warlord.wizardry][i]+"", false));

	    x = x_rank;

	    CLImageTracker.minus_plus.drawSubImage(g, x, y, starting_ranks[i] < ranks[i] ? 0 : 1, 0);
	    x += CLImageTracker.minus_plus.getWidth();

	    x += CLImageTracker.font_numbers.char_width + 1;

	    yy = y + (h - CLImageTracker.font_numbers.char_height >> 1);
	    points = GameObjects.convertToByteString(ranks[i]+"", true);
	    CLImageTracker.font_numbers.textOutCenter(g, x, yy, points);

	    x += CLImageTracker.font_numbers.char_width + 1;

	    CLImageTracker.minus_plus.drawSubImage(g, x, y, GameObjects.SKILL_COSTS[warlord.wizardry][i] <= warlord.remainingSkillPoints ? 0 : 1, 1);

	    y += h + SPACE;
	} // next i

	y = Math.max(BUTTON_Y, y + 2);
	// The button shows as active only when the pool is empty, matching the FIRE rule in
	// levelUpKeyPressed.
	if (warlord.remainingSkillPoints == 0) {
	    CLImageTracker.menuButtonSmallOn.draw(g, XCanvas.WIDTH >> 1, y, Graphics.TOP | Graphics.HCENTER);
	} else {
	    CLImageTracker.menuButtonSmallOff.draw(g, XCanvas.WIDTH >> 1, y, Graphics.TOP | Graphics.HCENTER);
	}
	g.setColor(75, 55, 0);
	CLImageTracker.font_small.palette[1] = 0xff000000 + g.getColor();
	CLImageTracker.font_small.palette[2] = 0x00000000;
	CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH >> 1, y + CLImageTracker.BUTTON_OFFSET, CLLocales.getByteString("DONE"));
    }


    /**
     * UP and DOWN wrap over the three rows. LEFT refunds the row's cost, RIGHT buys a rank if the
     * pool covers it, and FIRE is ignored until the pool is exactly zero; costs come from
     * SKILL_COSTS indexed by wizardry and row.
     */
    void levelUpKeyPressed(int ga) {
	switch (ga) {
	case Canvas.UP:
	    if (--idx_ability < 0) idx_ability = 2;
	    break;

	case Canvas.DOWN:
	    if (++idx_ability > 2) idx_ability = 0;
	    break;

	case Canvas.LEFT:
	    if (starting_ranks[idx_ability] < ranks[idx_ability]) { // allow de-ranking only for new abilities
		ranks[idx_ability]--;
		warlord.remainingSkillPoints += GameObjects.SKILL_COSTS[warlord.wizardry][idx_ability];
	    }
	    break;

	case Canvas.RIGHT:
	    int cost = GameObjects.SKILL_COSTS[warlord.wizardry][idx_ability];
	    if (warlord.remainingSkillPoints >= cost) {
		warlord.remainingSkillPoints -= cost;
		ranks[idx_ability]++;
	    }
	    break;

            case Canvas.FIRE:
		if (warlord.remainingSkillPoints == 0)
		    doneLevelUp();
		break;
	} // end switch
    }

    ////////////////////////////////////////////////////////
    // spell learning
    ////////////////////////////////////////////////////////
    int[] extendArray(int[] original, int[] new_data) {
	// Returns a new array holding original followed by new_data.
	int[] newArray = new int[original.length+new_data.length];
	System.arraycopy(original, 0, newArray, 0, original.length);
	System.arraycopy(new_data, 0, newArray, original.length, new_data.length);

	return newArray;
    }

    /**
     * Drops from new_data every id already present in original or orig2, then appends what is left
     * to original. It walks backwards so a removal does not shift entries not yet checked. For
     * example, original {5}, orig2 {7} and new {5,6,7} give {5,6}.
     */
    int[] mergeArrays(int[] original, int[] orig2, int[] new_data) {

	for (int i = new_data.length-1; i >= 0; i--) {

	    int j = 0;
	    boolean found = false;

	    while (j < original.length && !found) {
		found = original[j] == new_data[i];
		j++;
	    } // end while

	    j = 0;
	    while (j < orig2.length && !found) {
		found = orig2[j] == new_data[i];
		j++;
	    } // end while

	    if (found) new_data = removeRegionFromArray(new_data, i, 1);
	} // next i

	return extendArray(original, new_data);
    }

    int[] removeRegionFromArray(int[] original, int start, int len) {
	// Copies around the removed region: {a,b,c,d} with start 1 and len 1 becomes {a,c,d}. start +
	// len must not exceed the length.
	int[] newArray = new int[original.length-len];

	System.arraycopy(original, 0, newArray, 0, start);
	System.arraycopy(original, start+len, newArray, start, original.length - start - len);

	return newArray;
    }



    /**
     * Chooses a spell set by number and by whether the warlord is an archmage. Spells not chosen
     * from earlier sets stay in spells_to_learn, and the new set is merged in without duplicates.
     */
    void initSpellLearning(int setOfSpells) {
	int[] new_spells = null;
	switch (setOfSpells) {
	    case 1:
		if (warlord.wizardry == GameObjects.ARCHMAGE)
		    { int[] set1 = { Spell.FIREBREATHING, Spell.EARTHQUAKE, Spell.HAND_OF_FIRE }; new_spells = set1; break; }
		else { int[] set1 = { Spell.DYNAMITE, Spell.MORPH_HEALTH, Spell.MORPH_COMBAT }; new_spells = set1; break; }
	    case 2:
		if (warlord.wizardry == GameObjects.ARCHMAGE)
		    { int[] set1 = { Spell.DISENCHANT, Spell.HAND_OF_ICE, Spell.HASTE, Spell.SANCTUARY, Spell.SLAYER, Spell.VAMPIRISM }; new_spells = set1; break; }
		else { int[] set1 = { Spell.CALL_MERCENARIES, Spell.MORPH_ARMOR, Spell.MORPH_ARROWS, Spell.MORPH_EXPERIENCE }; new_spells = set1; break; }
	    case 3:
		if (warlord.wizardry == GameObjects.ARCHMAGE)
		    { int[] set1 = { Spell.ENERGY, Spell.ARMAGEDDON, Spell.BLIND }; new_spells = set1; break; }
		else { int[] set1 = { Spell.BLIND_RAGE, Spell.CALL_HEROES, Spell.MORPH_ABILITIES }; new_spells = set1; break; }

	} // end switch

	// Icons are loaded for this screen and released again by resetIcons in doneSpellLearning.
	WarlordsCastles.imageTracker.loadIcons();
	warlord.spells_to_learn = mergeArrays(warlord.spells_to_learn, warlord.spells, new_spells);
	idx_spell = 0;
	DIALOG_TYPE = T_LEARN_SPELL;

	// With nothing left to learn, the screen is finished at once and the chain moves on.
	if (warlord.spells_to_learn.length == 0) doneSpellLearning();

	// Spell descriptions are generated for an intelligence of at most 15.
	CLLocales.updateSpellDescriptions(Math.min(warlord.intelligence, 15));
    }

    /**
     * Exactly one spell, the one shown, is learned; the rest stay pending for a later learning
     * screen.
     */
    void doneSpellLearning() {
	WarlordsCastles.imageTracker.resetIcons();
	if (warlord.spells_to_learn.length > 0) {
	    int[] new_spell = {warlord.spells_to_learn[idx_spell]};
	    warlord.spells = extendArray(warlord.spells, new_spell);
	    warlord.spells_to_learn = removeRegionFromArray(warlord.spells_to_learn, idx_spell, 1);
	}
        if (showChooseSubClassScreen)
            initChooseMode(false);
        else {
            DIALOG_TYPE = T_MAPSCREEN;
            saveGame();
        }
    }

    void drawSpellLearning() {
	// Requires a non-empty spells_to_learn, since idx_spell indexes it directly.
	int spell = warlord.spells_to_learn[idx_spell];

	g.setColor(0);
	g.fillRect(0, 0, canvas.WIDTH, canvas.HEIGHT);
	CLImageTracker.resultBG.draw(g, 0, 0, Graphics.TOP|Graphics.LEFT);
	int y = TOP_Y;

	CLImageTracker.font_announcements.palette = CLGameCanvas.PAL_VICTORY;
	byte[][] title = CLImageTracker.font_announcements.splitText(CLLocales.getByteString("LEARN_SPELL"), XCanvas.WIDTH - (OFFS_X << 1));
	for (int i = 0; i < title.length; i++) {
	    CLImageTracker.font_announcements.textOutCenter(g, XCanvas.WIDTH >> 1, y, title[i]);
	    y += CLImageTracker.font_announcements.char_height;
	}

	// draw portrait
	int w = (XCanvas.WIDTH - (OFFS_X << 1)) >> 1;
	int x = OFFS_X + (w >> 1);
	CLImageTracker.Im_portraits.drawSubImage(g, x - (CLImageTracker.Im_portraits.getWidth() >> 1), y, 0, warlord.charIdx);

	int old_y = y;
	int h = CLImageTracker.spell_icons.getHeight() + CLImageTracker.font_small.char_height;
	y += (CLImageTracker.Im_portraits.getHeight() - h) >> 1;
	x = OFFS_X + w + (w >> 1);

	int icon_idx = Spell.getIconIdx(spell);
	// The icon index is split as icon_idx / 11 and icon_idx % 11; for example, 25 becomes 2 and 3.
	CLImageTracker.spell_icons.drawSubImage(g, x - (CLImageTracker.spell_icons.getWidth() >> 1), y, icon_idx / 11, icon_idx % 11);
	y += CLImageTracker.spell_icons.getHeight() + 1;

	byte[] price = CLLocales.getByteString(warlord.getSpellPriceByType(spell)+"");
	x -= ((CLImageTracker.font_small.textWidth(price) + 1 + CLImageTracker.small_icons.getWidth()) >> 1);
	CLImageTracker.small_icons.drawSubImage(g, x, y, 0, 2);
	CLImageTracker.font_small.palette[1] = 0xffcbd7da;
	CLImageTracker.font_small.textOut(g, x + CLImageTracker.small_icons.getWidth(), y + (CLImageTracker.small_icons.getHeight() - CLImageTracker.font_small.char_height >> 1), price);

	y = old_y + CLImageTracker.Im_portraits.getHeight() + 5;

	CLImageTracker.font_small.palette[1] = 0xffff8000;
	CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH >> 1, y + (CLImageTracker.arrows_left_right.getHeight() - CLImageTracker.font_small.char_height >> 1), Spell.getByteNameOfType(spell));

	// Each arrow appears only when there is another spell in that direction; learnSpellKeyPressed
	// stops at the ends instead of wrapping.
	if (idx_spell > 0)
	    CLImageTracker.arrows_left_right.drawSubImage(g, OFFS_X, y, 0, 0);
	if (idx_spell < warlord.spells_to_learn.length-1)
	    CLImageTracker.arrows_left_right.drawSubImage(g, XCanvas.WIDTH - OFFS_X - CLImageTracker.arrows_left_right.getWidth(), y, 0, 1);

	y += CLImageTracker.arrows_left_right.getHeight() * 3 >> 1;

	w = (XCanvas.WIDTH - (OFFS_X << 1));

	byte[][] lines = CLImageTracker.font_small.splitText(CLLocales.SPELL_DESCRIPTIONS_BYTE[spell], w);
	CLImageTracker.font_small.palette[1] = 0xffcbd7da;

	for (int i = 0; i < lines.length; i++) {
	    CLImageTracker.font_small.textOut(g, OFFS_X, y, lines[i]);
	    y += CLImageTracker.font_small.char_height;
	}

	y = Math.max(BUTTON_Y, y + 1);
	CLImageTracker.menuButtonSmallOn.draw(g, XCanvas.WIDTH >> 1, y, Graphics.TOP | Graphics.HCENTER);
	g.setColor(75, 55, 0);
	CLImageTracker.font_small.palette[1] = 0xff000000 + g.getColor();
	CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH >> 1, y + CLImageTracker.BUTTON_OFFSET, CLLocales.getByteString("CHOOSE"));

    }

    void learnSpellKeyPressed(int ga) {
	switch (ga) {
	    case Canvas.LEFT:
		if (idx_spell > 0) idx_spell--;
		break;

	    case Canvas.RIGHT:
		if (idx_spell < warlord.spells_to_learn.length-1) idx_spell++;
		break;

	    case Canvas.FIRE:
		doneSpellLearning();
		break;
	} // end switch
    }

    /////////////////////////////////////////////////////
    // NAME INPUT
    ////////////////////////////////////////////////////
    public static boolean beiras = false;
    /**
     * Index into inpStr of the field being edited.
     */
    static int inp_idx = 0;
    static StringBuffer name = new StringBuffer("");
    private static boolean kesz = true;
    private static boolean uppercase = true;
    private static int billentyu,b_index;
    /**
     * Row k lists the characters cycled by repeated presses of digit key k, ending with the digit
     * itself.
     */
    private static final char[][] betuk={{' ','0'},{'1',',','.'},{'A','B','C','2'},{'D','E','F','3'},{'G','H','I','4'},{'J','K','L','5'}
                        ,{'M','N','O','6'},{'P','Q','R','S','7'},{'T','U','V','8'},{'W','X','Y','Z','9'}};

    /**
     * Tick countdowns run by beirRun: ido_kesz closes the multi-tap window 13 ticks after a key
     * press, and ido_kurz flips the cursor every 4 ticks.
     */
    static int ido_kesz, ido_kurz;
    static boolean kurzor_latszik;

    static final int  MAX_DINAMIC_LENGTH=8;

    static int NUM_INPUTS = 4;
    static byte cm_selected;
    /**
     * The array has four slots; initInputHandler fills one per default string.
     */
    public static StringBuffer[] inpStr= new StringBuffer[NUM_INPUTS];

    //font colors
    static final int COL_RECT =	    0x557480;
    static final int COL_INPUT =    0xCEDADF;

    public static void initInputHandler(String[] defaultInputs){
            NUM_INPUTS = defaultInputs.length;
            for(int i=0; i<NUM_INPUTS; i++){
                    inpStr[i] = new StringBuffer(defaultInputs[i]);
            }
    }

    public static void beirInit(){
            ido_kesz=13;
            ido_kurz=4;
            kesz = true;
            kurzor_latszik=true;
            uppercase =true;
    }

    /**
     * LEFT_SOFT ends editing. RIGHT_SOFT or key code -8 deletes the last character and closes the
     * multi-tap window, while # toggles case. A digit pressed again within the window replaces the
     * last character with the next in its row, and otherwise appends that row's first character
     * while the text is shorter than 8. For example, 2 pressed twice quickly gives "B", and
     * pressed again after the window closes appends "A".
     */
    private static final void beir_keyPressed(int keyCode){
            boolean valtozott=false;

            if(keyCode==WarlordsCastles.LEFT_SOFT){
                    beiras=false;
            }
            if((keyCode==WarlordsCastles.RIGHT_SOFT || keyCode==-8) && (inpStr[inp_idx].length()>0)){
                    if(!kesz) kesz=true;
                    inpStr[inp_idx].deleteCharAt(inpStr[inp_idx].length()-1);
                    valtozott=true;
            }
            else
            if(keyCode==Canvas.KEY_POUND){
                    uppercase=!uppercase;
            }
            if(keyCode>=Canvas.KEY_NUM0 && keyCode<=Canvas.KEY_NUM9){
                    int b=keyCode-Canvas.KEY_NUM0;
                    if(!kesz && b==billentyu){
                            b_index++;
                            // Wraps the cycle, so a fifth press of key 2 comes back to 'A'.
                            if(b_index>=betuk[billentyu].length){
                                    b_index=0;
                            }

                            inpStr[inp_idx].setCharAt(inpStr[inp_idx].length()-1, uppercase ?   betuk[b][b_index] : Character.toLowerCase(betuk[b][b_index]));
                            valtozott=true;
                    }
                    else{
                            billentyu=b;
                            b_index=0;
                            if(inpStr[inp_idx].length()<MAX_DINAMIC_LENGTH){
                                    inpStr[inp_idx].append( uppercase ? betuk[b][b_index] : Character.toLowerCase(betuk[b][b_index]));
                            }
                            valtozott=true;
                    }
                    // Any digit restarts the multi-tap window and hides the cursor until it
                    // closes.
                    kesz=false;
                    ido_kesz=13;
            }
            if(valtozott) {
		byte regi = cm_selected;
		cm_selected = regi;
	    }
    }

    /**
     * Called from tick on each frame while editing.
     */
    public static void beirRun(){
            if(ido_kesz>0){ido_kesz--;}else{kesz=true;}

            if(ido_kurz>0){ido_kurz--;}else{ido_kurz=4;kurzor_latszik = !kurzor_latszik;}
    }

    public static void setActive(int dyn){
            inp_idx=dyn;
            beirInit();
            beiras=true;
    }

    public static String getValue(int idx){
            return inpStr[idx].toString();
    }


     /**
      * Once editing ends, the text of field 0 becomes the warlord's name and the class chooser
      * opens.
      */
     public void tick(){

        if (DIALOG_TYPE == T_NAME_INPUT) {
	    if (!beiras) { // all edits done!
                warlord.name = getValue(0);
                initChooseMode(true);
	    } else	    
                beirRun();
        }

    }

     void initNameInput() {
	String[] inputs = { "" };
	initInputHandler(inputs);
	setActive(0);
	DIALOG_TYPE = T_NAME_INPUT;
    }

    void drawNameInput() {
	g.setColor(0);
	g.fillRect(0, 0, canvas.WIDTH, canvas.HEIGHT);
	CLImageTracker.resultBG.draw(g, 0, 0, Graphics.TOP|Graphics.LEFT);

	CLImageTracker.font_announcements.palette = CLGameCanvas.PAL_VICTORY;
	int y = TOP_Y;
	byte[][] title = CLImageTracker.font_announcements.splitText(CLLocales.getByteString("ENTER_NAME"), XCanvas.WIDTH - (OFFS_X << 1));
	for (int i = 0; i < title.length; i++) {
	    CLImageTracker.font_announcements.textOutCenter(g, XCanvas.WIDTH >> 1, y, title[i]);
	    y += CLImageTracker.font_announcements.char_height;
	}

	int h_text_box = CLImageTracker.font_small.char_height + 2 + 2;
	// Shift binds looser than minus, so the portrait and text box are centred vertically as one
	// block with a 5-pixel gap.
	y = XCanvas.HEIGHT - CLImageTracker.Im_portraits.getHeight() - h_text_box - 5 >> 1;

	// draw portrait
	    CLImageTracker.Im_portraits.drawSubImage(g, XCanvas.WIDTH - CLImageTracker.Im_portraits.getWidth() >> 1, y, 0, warlord.charIdx);
	y += CLImageTracker.Im_portraits.getHeight() + 5;

	int w = XCanvas.WIDTH - (OFFS_X << 1) - 45;
	int x = XCanvas.WIDTH - w >> 1;
	g.setColor(COL_LEVEL_UP_HILITE);
	g.fillRect(x, y, w, CLImageTracker.font_small.char_height + 2);
	g.setColor(COL_RECT);
	g.drawRect(x, y, w, CLImageTracker.font_small.char_height + 2);
	y += 2;

	byte[] name = GameObjects.convertToByteString(getValue(0), false);
	CLImageTracker.font_small.palette[1] = 0xffcedadf;
	CLImageTracker.font_small.palette[2] = 0xff000000;
	x = XCanvas.WIDTH - CLImageTracker.font_small.textWidth(name) >> 1;
	CLImageTracker.font_small.textOut(g, x, y, name);
	// The cursor bar is drawn only while it is blinked on and no multi-tap is pending; in
	// lowercase it is a quarter of the character height shorter.
	if (kurzor_latszik && kesz) {
	    x += CLImageTracker.font_small.textWidth(name);
	    if (uppercase)
		g.fillRect(x, y, 2, CLImageTracker.font_small.char_height - 2);
	    else
		g.fillRect(x, y + (CLImageTracker.font_small.char_height / 4), 2, CLImageTracker.font_small.char_height - 2 - (CLImageTracker.font_small.char_height / 4));
	}

	// DONE is drawn at the left and Clear at the right, matching the left soft key ending input
	// and the right soft key deleting in beir_keyPressed.
	y = Math.max(BUTTON_Y, y + 1);
	g.setColor(75, 55, 0);
	CLImageTracker.font_small.palette[1] = 0xff000000 + g.getColor();
	CLImageTracker.font_small.palette[2] = 0x00000000;
	x = 22 + (CLImageTracker.menuButtonSmallOn.getWidth() >> 1);
	CLImageTracker.menuButtonSmallOn.draw(g, x, y, Graphics.TOP | Graphics.HCENTER);
	CLImageTracker.font_small.textOutCenter(g, x, y + CLImageTracker.BUTTON_OFFSET, CLLocales.getByteString("DONE"));
	x = XCanvas.WIDTH - 22 - (CLImageTracker.menuButtonSmallOn.getWidth() >> 1);
	CLImageTracker.menuButtonSmallOn.draw(g, x, y, Graphics.TOP | Graphics.HCENTER);
	CLImageTracker.font_small.textOutCenter(g, x, y + CLImageTracker.BUTTON_OFFSET, CLLocales.getByteString("Clear"));
    }

    /////////////////////////////////////////////////////
    // CHOOSE SUB CLASS/MODE
    ////////////////////////////////////////////////////
    static final byte[][] chooseDescriptions = {
	CLLocales.getByteString("Focuses on destructive spells and spells that provide his units with powerful abilities."),
	CLLocales.getByteString("Focuses on combat and spells that boost combat performance of controlled units."),
	CLLocales.getByteString("Whenever you cast a spell, you gain gold and stone."),
	CLLocales.getByteString("Whenever you cast a spell, you will gain a unit."),
	CLLocales.getByteString("Your spells have 50% chance of failiure. Whenever you successfully cast a spell, all enemy units are damaged as well as the castle and the wall."),
	CLLocales.getByteString("The damage suffered by your units is decreased."),
	CLLocales.getByteString("The damage caused by your units is increased."),
	CLLocales.getByteString("All your units cost double the gold, but are twice as powerful. Mind! This is ultimate class, designed for experienced players only!!!")
    };

    /**
     * chooseDescriptions is indexed by descr_idx plus choose_idx: entries 0 to 1 describe the
     * classes, 2 to 4 the archmage subclasses, and 5 to 7 the shaman subclasses.
     */
    byte[][] chooseList;
    int[] chooseData;
    byte[][] chooseTitle;
    boolean chooseClass;
    int descr_idx;
    int choose_idx;

    /**
     * In class mode the choice sets wizardry; otherwise the list depends on the current wizardry
     * and the choice sets the ability.
     */
    void initChooseMode(boolean chooseClass) {
	this.chooseClass = chooseClass;
	choose_idx = 0;

	byte[] title;
	if (chooseClass) {
	    title = CLLocales.getByteString("Choose your class");
	    byte[][] list = { CLLocales.getByteString("Archmage"), CLLocales.getByteString("Shaman")};
	    chooseList = list;
	    int[] data = { GameObjects.ARCHMAGE, GameObjects.SHAMAN };
	    chooseData = data;
	    descr_idx = 0;
	} else {
	    title = CLLocales.getByteString("Choose subclass");
	    if (warlord.wizardry == GameObjects.ARCHMAGE) {
		byte[][] list = { CLLocales.getByteString("Elementalist"), CLLocales.getByteString("Spellsword"), CLLocales.getByteString("Powermage") };
		chooseList = list;
		int[] data = { Warlord.ELEMENTAL_ABILITY, Warlord.SPELLSWORD_ABILITY, Warlord.POWERMAGE_ABILITY };
		chooseData = data;
		descr_idx = 2;
	    } else if (warlord.wizardry == GameObjects.SHAMAN) {
		byte[][] list = { CLLocales.getByteString("Protector"), CLLocales.getByteString("Berserk"), CLLocales.getByteString("Vanquisher") };
		chooseList = list;
		int[] data = { Warlord.PROTECTOR_ABILITY, Warlord.BERSERK_ABILITY, Warlord.VANQUISH_ABILITY };
		chooseData = data;
		descr_idx = 5;
	    }
	}
	chooseTitle = CLImageTracker.font_announcements.splitText(title, XCanvas.WIDTH - (OFFS_X << 1));
	DIALOG_TYPE = T_CHOOSE;
    }

    /**
     * Commits the highlighted entry, then returns to the map and saves.
     */
    void doneChooseMode() {
	if (chooseClass)
	    warlord.wizardry = chooseData[choose_idx];
	else
	    warlord.ability = chooseData[choose_idx];
	DIALOG_TYPE = T_MAPSCREEN;
	saveGame();
    }


    void drawChooseMode() {
	g.setColor(0);
	g.fillRect(0, 0, canvas.WIDTH, canvas.HEIGHT);
	CLImageTracker.resultBG.draw(g, 0, 0, Graphics.TOP|Graphics.LEFT);
	int y = TOP_Y;

	CLImageTracker.font_announcements.palette = CLGameCanvas.PAL_VICTORY;
	for (int i = 0; i < chooseTitle.length; i++) {
	    CLImageTracker.font_announcements.textOutCenter(g, XCanvas.WIDTH >> 1, y, chooseTitle[i]);
	    y += CLImageTracker.font_announcements.char_height;
	}

	// draw portrait
	int w = (XCanvas.WIDTH - (OFFS_X << 1)) >> 1;
	int x = OFFS_X + (w >> 1);
	CLImageTracker.Im_portraits.drawSubImage(g, x - (CLImageTracker.Im_portraits.getWidth() >> 1), y, 0, warlord.charIdx);

	int old_y = y;
	int h = CLImageTracker.font_small.char_height * chooseList.length;
	y += (CLImageTracker.Im_portraits.getHeight() - h) >> 1;
	x = XCanvas.WIDTH >> 1;
        // The list is drawn from the screen centre in the right half, beside the portrait, and the
        // highlight bar is half the content width.
        for(int i = 0; i < chooseList.length; i++) {
	    if (i == choose_idx) {
		g.setColor(COL_LEVEL_UP_HILITE);
		g.fillRect(x, y, w, CLImageTracker.font_small.char_height);
	    }
	    g.setColor(0xFEB428);
	    CLImageTracker.font_small.palette[1] = 0xfffeb428;
	    CLImageTracker.font_small.palette[2] = 0x000000ff;
	    CLImageTracker.font_small.textOut(g, x, y, chooseList[i]);
	    y += CLImageTracker.font_small.char_height;
	}

	y = old_y + CLImageTracker.Im_portraits.getHeight() + 5;
	w = (XCanvas.WIDTH - (OFFS_X << 1));
	byte[][] lines = CLImageTracker.font_small.splitText(chooseDescriptions[descr_idx + choose_idx], w);
	CLImageTracker.font_small.palette[1] = 0xffcbd7da;
	g.setColor(0xCBD7DA);
	for (int i = 0; i < lines.length; i++) {
	    CLImageTracker.font_small.textOut(g, OFFS_X, y, lines[i]);
	    y += CLImageTracker.font_small.char_height;
	}

	y = Math.max(BUTTON_Y, y + 1);
	CLImageTracker.menuButtonSmallOn.draw(g, XCanvas.WIDTH >> 1, y, Graphics.TOP | Graphics.HCENTER);
	g.setColor(75, 55, 0);
	CLImageTracker.font_small.palette[1] = 0xff000000 + g.getColor();
	CLImageTracker.font_small.palette[2] = 0x00000000;
	CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH >> 1, y + CLImageTracker.BUTTON_OFFSET, CLLocales.getByteString("CHOOSE"));
    }

    /**
     * UP and DOWN wrap over the current list length.
     */
    void chooseKeyPressed(int ga) {
	switch (ga) {
	    case Canvas.UP:
		if (--choose_idx < 0) choose_idx = chooseList.length-1;
		break;

	    case Canvas.DOWN:
		if (++choose_idx >= chooseList.length) choose_idx = 0;
		break;

	    case Canvas.FIRE:
		doneChooseMode();
		break;
	} // end switch
    }

    //parseMap
    public static Vector parseMap(InputStream is) {
        // Reads byte by byte and splits each newline-terminated line at its first two tabs into
        // {name, x, y}, for example "Town\t120\t45". Bytes are cast straight to char, a final line
        // without a newline is not added, and a line with fewer than two tabs throws from
        // substring.
        Vector towns = new Vector();

        try {
            boolean done = false;
            byte[] buffer = new byte[1];

            StringBuffer line = new StringBuffer();

            while (!done) {
                int bytesRead = is.read(buffer);
                if (-1 != bytesRead) {
                    if (buffer[0] == '\n') {
                        String s = line.toString().trim();
                        int p1 = s.indexOf("\t");
                        int p2 = s.indexOf("\t", p1 + 1);
                        String k[] = {s.substring(0, p1), s.substring(p1 + 1, p2), s.substring(p2 + 1)};
                        towns.addElement(k);
                        line.setLength(0);
                    } else {
                        line.append((char) buffer[0]);
                    }
                } else {
                    done = true;
                }
            }
        } catch (IOException io) {
            System.out.println("Error loading resources: " + io);
        } finally {
            try {
                is.close();
            } catch (IOException ioe) {
            }
        }
        return towns;
    }
    //Dialog reader -- nem art valami optmatlanul

    public static Hashtable parseDialog(InputStream is) {
        // Entries are numbered 1, 2, ... in file order, and the text before '=' is discarded.
        // Lines starting with '#', lines of two characters or fewer, and lines without '=' are
        // skipped; the value is everything after the first '=', trimmed.
        Hashtable dialogs = new Hashtable();

        int keyi = 0;

        try {
            boolean done = false;
            byte[] buffer = new byte[1];
            StringBuffer line = new StringBuffer();



            while (!done) {
                int bytesRead = is.read(buffer);
                if (-1 != bytesRead) {
                    if (buffer[0] == '\n') {
                        String s = line.toString().trim();

                        if (!s.startsWith("#") && s.length() > 2 && s.indexOf("=") != -1) {
                            String key = s.substring(0, s.indexOf("=")).trim().toLowerCase();// kisbetű hogy egysegesen tudjak kezelni
                            String value = s.substring(s.indexOf("=") + 1).trim();

                            // replace the XXX placeholder with the warlord's name
                            StringBuffer rrep= new StringBuffer(value);
                            // Replaces every "XXX" in the value with the warlord's name,
                            // scanning on after each inserted name.
                            int ii= value.indexOf("XXX");
                            if(ii > 0) {
                                while(ii>0){
                                    rrep.delete(ii,ii+3);
                                    rrep.insert(ii,warlord.name );
                                    value=rrep.toString();
                                    // The search resumes after the inserted name, so a name that
                                    // itself contains "XXX" is not replaced again.
                                    ii= value.indexOf("XXX", ii + warlord.name.length());
                                }
                            }
                            keyi++;
                            dialogs.put(String.valueOf(keyi), value);
                        }
                        line.setLength(0);
                    } else {
                        line.append((char) buffer[0]);
                    }
                } else {
                    done = true;
                }
            }
        } catch (IOException io) {
            System.out.println("Error loading resources: " + io);
        } finally {
            try {
                is.close();
            } catch (IOException ioe) {
            }
        }
        return dialogs;
    }

    /**
     * Writes save_mission_index rather than activeMission; it is set on a new game and by victory
     * through updateMission.
     */
    public void SaveMission(DataOutputStream dout) throws IOException {
        System.out.println("Saving mission Index");
        dout.writeInt(save_mission_index);
    }

    /**
     * Restores both the index and the mission row; the stored index has to be within the mission
     * table.
     */
    public void LoadMission(DataInputStream din) throws IOException {
        activeMission = din.readInt();
        System.out.println("Loading mission index: " + activeMission);
	selMission = (String[]) missions.elementAt(activeMission);
    }

}
