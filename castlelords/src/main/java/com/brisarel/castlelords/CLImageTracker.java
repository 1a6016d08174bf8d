/*
 * Loads and frees the game's images, sprite sheets and fonts in groups, each group a load method
 * paired with a reset method that disposes what it created. Path tables at the top name the files,
 * and the resulting Im and ImLoader objects are kept in fields, most of them static so other
 * classes can read them directly. loadGame, loadMenu and loadResultImages run groups of loaders
 * for a screen, and resetGame, resetMenu and resetResultImages undo them. A reset must follow its
 * load, since most resets call dispose without null checks. Sprites built without a path are
 * created between ImLoader.jpackOpen and jpackClose.
 */
package com.brisarel.castlelords;

import com.quabenor.util.BCFont;
import com.quabenor.util.Im;
import com.quabenor.util.ImLoader;
import com.quabenor.util.PalettedSprite;
import com.quabenor.util.PalettedSprite2;

public class CLImageTracker {

	/**
	 * MODE_WALK/MODE_BATTLE and MODE_BUY/MODE_UPGRADE are separate pairs that reuse the values 1
	 * and 2, so a value only has meaning together with the pair it came from.
	 */
	public final static int MODE_WALK=1;
	public final static int MODE_BATTLE=2;
	public final static int MODE_BUY=1;
	public final static int MODE_UPGRADE=2;
	public final static int FLAG_BLUE=0;
	public final static int FLAG_RED=1;
	public final static int ARROW=0;
	public final static int CANNONBALL=0;
	public final static int EXPLOSION=2;
	
	public final static int BLUE_OFFSET = 0;
	public final static int RED_OFFSET = 1;

	/**
	 * One row per race in the order barbarian, orc, undead, daemon; column 0 is the pack opened by
	 * loadActiveUnitsImages, and the row and column counts size the units array.
	 */
	String[][] unitNames = {
		
		{"/b","/images/tower_barbarian.png", "/images/Catapult.png"},
		{"/o","/images/tower_orc.png", "/images/Catapult.png"},
		{"/u","/images/tower_undead.png", "/images/Catapult.png"},
		{"/d","/images/tower_daemon.png", "/images/Catapult.png"}	
									
	};
	
	/**
	 * Per-race counts passed as the second ImLoader argument for piker slots 0 to 2 in
	 * loadActiveUnitsImages; an orc side (race 1), for example, builds three loaders with 11 each.
	 */
	static final int[][] unitFrames = {
		{10,11,7},
		{11,11,11},
		{12,11,11},
		{11,9,7}
	};
	
	/**
	 * Per-race tables of short rows: the undead and daemon entries hold seven rows and the
	 * barbarian and orc entries five, and rows within one race differ in length, so rows cannot be
	 * assumed to share a size.
	 */
	static final short[][][] units_diff = new short[][][]{
		{ //barbarians
		new short[]{12,14,16,18,20,19,14,12,1,37},
		new short[]{4,3,2,0,0,0,3,4,2,0,4},
		new short[]{0,0,0},
		new short[]{1,3,4,2,4,0,3},
		new short[]{0,0,0,0}
		},
		{//orc
		new short[]{10,9,9,9,10,8,9,13,11,0,13},
		new short[]{7,6,5,6,5,6,5,5,6,0,5},
		new short[]{0,0,0},
		new short[]{5,3,1,2,3,2,1,5,3,3,3},
		new short[]{0,0,0,0}
		},
		{ //undead
		new short[]{3,6,5,8,6,9,8,6,0,8,8,5},
		new short[]{0,0,0,0,2,3,6,8,0,0,0},
		new short[]{0,0,0},
		new short[]{7,9,5,5,5,7,6,4,8,13,14},
		new short[]{0,0,0,0},
		new short[]{},
		new short[]{0,0,0,0}
		},
		{//daemon
		new short[]{1,2,4,2,2,2,0,3,0,2,12},
		new short[]{5,3,1,0,1,3,4,4,3},
		new short[]{0,0,0},
		new short[]{2,2,2,2,0,3,12},
		new short[]{0,0,0,0},
		new short[]{},
		new short[]{28,28,28,23,3,34}
		}
	};


	/**
	 * loadSpells loads every entry, while both background loaders read the final entry directly at
	 * length minus one.
	 */
	String[] spellNames = {

		"/images/Logo.png",
		"/images/WLCLHeading.png",//always the last entry

	};

	/**
	 * Indexed by loadBackgroundImage's ind and picked at random by loadRandomBackgroundImage; four
	 * entries give valid indexes 0 to 3.
	 */
	String[] backgroundNames = {

		"/images/Sand-l.png",
		"/images/Mountains-l.png",
		"/images/Lava-l.png",
		"/images/Snow-l.png",

	};

	/**
	 * Read back by getIntroImage, getMenuBgImage and getPress5 at the fixed indexes 0, 1 and 2.
	 */
	String[] screenNames = {
			
		"/images/Load.png",//0. very first logo
		"/images/menu_bg.png",//1. main menu bg
		"/images/press_5.png",//2. press5 screen
		
	};

	/**
	 * getLoadImage returns entry 0, and getLogoImage takes any of these three indexes.
	 */
	String[] loadScreenNames = {

			"/images/Load.png",//0. very first logo, for showing during procedural load
			"/images/LogoImpossible.png",//1.
			"/images/LogoInfinite.png",//2.
			
		};
	
	/**
	 * Second ImLoader argument for each stronghold, in strongholdNames order, so the encampment
	 * gets 4 and the palisade and tower get 1 each.
	 */
	static final int[] strongHoldFrames = new int[]{4,1,1};
	
	String[] strongholdNames = {

		"/images/encamp.png",
		"/images/Palisade.png",
		"/images/tower.png",
	
	};
	
	
	/**
	 * Jagged: one destroyed image for the encampment and two each for the palisade and tower;
	 * loadStrongholds sizes the castleDestroyed rows from these lengths.
	 */
	static String[][] castleDestroyedNames = new String[][]{
		{"/images/Encamp_destroyed.png"},
		{"/images/Palisade_destroyed_1.png","/images/Palisade_destroyed_2.png"},
		{"/images/Tower_destroyed_1.png","/images/Tower_destroyed_2.png"}	
		
	};
	
	/**
	 * Only its length is used, to size dying and bound resetDyingAnimations; loadDyingAnimations
	 * names the same files itself.
	 */
	static String[]dyingNames=new String[]{
		"/images/DyingAnim1.png",
		"/images/DyingAnim2.png",
		"/images/DyingAnim3.png"
	};

	String[] munitionsNames = {

		"/images/CannonBall.png",
		"/images/Wall.png",

	};

	String[] resourcesNames = {

		"/images/GoldRsc.png",
		"/images/StoneRsc.png",
		"/images/ManaRsc.png",

	};
	
	/**
	 * Eight border pieces, clockwise from the top-left corner; loadBox fills box at the same
	 * indexes.
	 */
	static String[] boxNames = {

		"/icons/box_left_top.png",
		"/icons/box_top.png",
		"/icons/box_right_top.png",
		 
		"/icons/box_right.png",
		"/icons/box_right_bottom.png",
		"/icons/box_bottom.png",
		 
		"/icons/box_left_bottom.png",
		"/icons/box_left.png",

	};
	
	/**
	 * Paths for loadResultImages: index 0 is the background, 1 the arrows sheet, and
	 * IND_MENU_BUTTON_SMALL_ON (2) the small button.
	 */
	static String[] resultNames = {
		"/images/Info.png",
		"/images/arrows.png",
		"/images/MenuButtonSmallOn.png"
	};
	
	/**
	 * Only sizes the icons array; loadIcons builds the sheets from literal paths in the same order
	 * the ICO_ constants use.
	 */
	String[] iconNames = {

		"/icons/small_icons.png",
		"/icons/buildings.png",
		"/icons/spells.png",
		"/icons/1-5.png", 
		"/icons/spells_ingame.png",
		"/icons/abilities_small.png"
	};
	
	public static final int POWER_OFFSET = 10;
	public static final int SPELL_OFFSET = 39;
	public static final int ACTION_OFFSET = 18;
	public static final int ARCHMAGE_ICONS_OFFSET = 47;
	public static final int SHAMAN_ICONS_OFFSET = 39;
	
	public static final int IND_NEXTBUTTON = 12;
	public static final int IND_PORTRAITS = 13;
	
	public static final int IND_MENU_BUTTON_SMALL_ON = 2;
	
	
	public static final int ICO_SMALL = 0;
	public static final int ICO_BUILDINGS = 1;
	public static final int ICO_SPELLS = 2;
	/**
	 * ICO_UPGRD_CASTLE and ICO_NUMBERS both point at entry 3, the 1-5 sheet.
	 */
	public static final int ICO_UPGRD_CASTLE = 3;
	public static final int ICO_NUMBERS = 3;
	public static final int ICO_SPELL_INGAME = 4;
	public static final int ICO_ABILITIES = 5;
	
	/**
	 * Indexed by race 0 to 3 in loadPortraits and loadResultImages; entry 4 is the catapult
	 * portrait.
	 */
	static String[] portraitNames = {

		"/portrait/barbarians_img.png",
		"/portrait/orcs_img.png",
		"/portrait/undead_img.png",
		"/portrait/daemons_img.png",
		"/portrait/Catapult_img.png"
	};
	
	/**
	 * Sized 4 by 3 from unitNames; getImageForGameObject reads row 0 for the player's side and row
	 * 1 otherwise, and resetActiveUnitsImages sets the field to null.
	 */
	Im[][] units = new Im[unitNames.length][unitNames[0].length];
	Im[] spells = new Im[spellNames.length];
	Im[] munitions = new Im[munitionsNames.length];
	Im[] resources = new Im[resourcesNames.length];
	
	public static final int MENU_BG_TOP = 58;
	
	Im[] screens = new Im[screenNames.length];
	Im[] icons = new Im[iconNames.length];
	
	/**
	 * Filled by loadStrongholds and returned by getImageForStronghold, with the level used as the
	 * index.
	 */
	ImLoader[] strongholds = new ImLoader[strongholdNames.length];
	/**
	 * Static, so every instance shares the three dying sheets; getImageForDying maps object types
	 * onto these three slots.
	 */
	public static ImLoader[] dying = new ImLoader[dyingNames.length];
	
	Im[] loading = new Im[loadScreenNames.length];

	public static Im background;
	public static Im heading;
	public  static Im tower_top;
	/**
	 * The outer length is fixed by castleDestroyedNames; the inner arrays are recreated on each
	 * loadStrongholds call.
	 */
	public static Im[][] castleDestroyed = new Im[castleDestroyedNames.length][];
	
	/**
	 * Set by loadPortraits for the race of the side the player controls, and disposed by
	 * resetPortraits.
	 */
	public static ImLoader portraits;//per one stage
	public static Im[] box = new Im[boxNames.length];

	public static ImLoader small_icons;
	public static ImLoader buildings;
	public static ImLoader spell_icons;
	public static ImLoader numbers;
	public static ImLoader next_button;
	public static ImLoader shots;
	public static ImLoader Im_portraits;
	public static ImLoader spell_ingame;
	public static ImLoader abilities;
	/**
	 * Four slots per side: slots 0 to 2 are always built, and slot 3 holds a boss sheet only when
	 * a boss is requested, otherwise it stays null. When both sides share a race, pkr_red is the
	 * same array as pkr_blue.
	 */
	public static ImLoader[] pkr_blue;
	public static ImLoader[] pkr_red;
	
	public static ImLoader archerBlue;
	public static ImLoader archerRed;
	
	public static ImLoader catapult;
	public static Im upgradeStars;
	public static ImLoader resultArrows;
	public static ImLoader portrait_enemy;
	public static ImLoader arrows_left_right;
	public static ImLoader minus_plus;
	
	public static ImLoader flames;
	

	public static ImLoader scrollBar;
	public static Im scrollBg;
	public static int flame_offset = 10;
	
	public static ImLoader hitAnimBlood;
	public static ImLoader hitAnimStone;
	public static ImLoader hitAnimBone;
	public static ImLoader hitAnimWood;
	public static ImLoader drops;
	public static ImLoader upgradeAnim;
	public static ImLoader handOfFire;
	public static ImLoader handOfIce;
	public static Im spike;
	
	public static BCFont font_numbers;
	public static BCFont font_announcements;
	public static BCFont font_small;
	
	public static byte BUTTON_OFFSET=5;
	
	public static Im bossSink;
	
	public static ImLoader racePortraits;
	
	/**
	 * One row per race in unitNames order; the third value in every row is 0.
	 */
	public static int[][] hitHeights = new int[][]{
			{52,34,0,42}, //bar
			{23,26,0,70}, //orc
			{30,48,0,50}, //undead
			{35,30,0,50} //daemon
	};
	
	/**
	 * Rows are six long for barbarian and orc and seven long for undead and daemon; the third
	 * value is 0 in each row.
	 */
	public static int[][] hitOffsets = new int[][]{
			{49,60,0,64,73,19}, //bar
			{26,36,0,88,73,19}, //orc
			{29,30,0,63,73,19,80}, //undead
			{39,64,0,69,73,19,100} //daemon
	};
	
	/**
	 * Per race, three frame-index sequences: sequences 0 and 1 list each index four times in a
	 * row, and sequence 2 holds one index. Sequence 0 has 28 entries for barbarians (indexes 0 to
	 * 6) and 32 for the other races (0 to 7).
	 */
	public static int[][][]PIKER_ANIM_SEQ=new int[][][]{
		
		 {{  0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5,6,6,6,6},
		  {7,7,7,7,8,8,8,8,9,9,9,9},
		  {8},
				},
		 {{  0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5,6,6,6,6,7,7,7,7},
		  {8,8,8,8,9,9,9,9,10,10,10,10}, 
		  {8},
		 		},
		 {{  0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5,6,6,6,6,7,7,7,7},
		  {8,8,8,8,9,9,9,9,10,10,10,10,11,11,11,11},
		  {12},
		 		},
		  {{ 0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5,6,6,6,6,7,7,7,7,},
		   {8,8,8,8,9,9,9,9,10,10,10,10},
				  {8},
		 				}
		 
	};	
	
	
	/**
	 * One row per race whose length matches that race's sequence 0 in PIKER_ANIM_SEQ, 28 entries
	 * for barbarians and 32 for the others, with values also grouped in fours.
	 */
	public static int [][] PIKER_PX_DIFF = new int[][]{
			{5,5,5,5,8,8,8,8,10,10,10,10,1,1,1,1,7,7,7,7,6,6,6,6,12,12,12,12},
			{9,9,9,9,3,3,3,3,13,13,13,13,2,2,2,2,9,9,9,9,2,2,2,2,2,2,2,2,3,3,3,3},
			{7,7,7,7,6,6,6,6,10,10,10,10,7,7,7,7,5,5,5,5,6,6,6,6,8,8,8,8,11,11,11,11},
			{18,18,18,18,18,18,18,18,18,18,18,18,18,18,18,18,
			 18,18,18,18,18,18,18,18,18,18,18,18,18,18,18,18}
	};
	
	public static Im dialog_box;
	
	public static Im mapIm;
	public static Im pottyIm;
	public static Im castleIm;
	public static Im kiskeret;
	public static Im xIm;
	public static Im mapstep1;
	public static Im mapstep2;
	
	public static Im narrBg1;
	public static Im narrBg2;
	
	public static Im resultBG;
	
	public static Im menuButtonOn;
	public static Im menuButtonOff;
	
	public static Im menuButtonSmallOn;
	public static Im menuButtonSmallOff;

	/**
	 * Loads each spell path into the same index of spells, passing the current entry to
	 * Im.createIm. An exception stops the loop and is only printed, so later entries keep their
	 * old value and the method still returns true.
	 */
	public boolean loadSpells(){

		boolean result=false;
		int i=0;
		try{
			for(i=0;i<spellNames.length ;i++){
				spells[i]=Im.createIm(spellNames[i],spells[i]);
			}
		}catch (Exception e) {
			System.out.println("Spells load error");
			e.printStackTrace();
		}

		result=true;
		return result;
	}

	/**
	 * Disposes every entry, so a loadSpells that filled them all must run first; a null entry
	 * throws NullPointerException.
	 */
	public void resetSpells(){
		int i=0;
		for(i=0;i<spellNames.length ;i++){
			spells[i].dispose();
		}
	}

	/**
	 * Follows the same pattern as loadSpells and then builds the shots sheet from canons.png; a
	 * failure in the loop also skips shots, and the result is true either way.
	 */
	public boolean loadMunitions(){
		boolean result=false;
		int i=0;
		try{
			for(i=0;i<munitionsNames.length ;i++){
				munitions[i]=Im.createIm(munitionsNames[i],munitions[i]);
			}
			shots=new ImLoader(1,3,ImLoader.createImage("/images/canons.png"));
		}catch (Exception e) {
			e.printStackTrace();
		}
		result=true;
		return result;
	}

	/**
	 * Needs shots to be set, so it can only follow a loadMunitions that got past its loop.
	 */
	public void resetMunitions(){
		int i=0;
		for(i=0;i<munitionsNames.length ;i++){
			munitions[i].dispose();
		}
		shots.dispose();
	}

	/**
	 * The true result does not show whether any resource image failed to load.
	 */
	public boolean loadResources(){
		boolean result=false;
		int i=0;
		try{
			for(i=0;i<resourcesNames.length ;i++){
				resources[i]=Im.createIm(resourcesNames[i],resources[i]);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		result=true;
		return result;
	}

	public void resetResources(){
		int i=0;
		for(i=0;i<resourcesNames.length ;i++){
			resources[i].dispose();
		}
	}
	
	/**
	 * Loads the menu and map images from literal paths with no exception handling, then creates
	 * the three fonts while the /f pack is open.
	 */
	public boolean loadThings(){
		boolean result=false;
		mapIm=Im.createIm("/images/map.png",mapIm);
		pottyIm=Im.createIm("/images/potty.png",pottyIm);
		kiskeret=Im.createIm("/images/kiskeret.png",kiskeret);
		xIm=Im.createIm("/images/potty2.png",xIm);
		mapstep1=Im.createIm("/images/mapstep1.png",mapstep1);
		mapstep2=Im.createIm("/images/mapstep2.png",mapstep2);
		narrBg1=Im.createIm("/images/narration_bg_1.png",narrBg1);
		narrBg2=Im.createIm("/images/narration_bg_2.png",narrBg2);
		resultBG=Im.createIm("/images/Info.png",resultBG);
		
		menuButtonOn=Im.createIm("/images/MenuButtonOn.png",menuButtonOn);
		menuButtonOff=Im.createIm("/images/MenuButtonOff.png",menuButtonOff);
		
		menuButtonSmallOn = Im.createIm("/images/MenuButtonSmallOn.png",menuButtonSmallOn);
		menuButtonSmallOff = Im.createIm("/images/MenuButtonSmallOff.png",menuButtonSmallOff);
		
		dialog_box=Im.createIm("/images/dialog_box.png",dialog_box);
		next_button = new ImLoader(1,3,ImLoader.createImage("/images/dialog_next.png"));
		Im_portraits=new ImLoader(2,12,ImLoader.createImage("/images/character_portraits.png"));
		resultArrows=new ImLoader(2,1,ImLoader.createImage("/images/arrows.png"));
		arrows_left_right=new ImLoader(1,2,ImLoader.createImage("/images/arrows_lr.png"));
		minus_plus=new ImLoader(2,2,ImLoader.createImage("/images/minus_plus.png"));
		racePortraits=new ImLoader(1,6,ImLoader.createImage("/portrait/all_races.png"));
		// The fonts below are created while this pack is open, and the pack is closed afterwards
		// even when every font already exists.
		ImLoader.jpackOpen("/f");
		
		// Fonts are static and created only when null, so repeated menu loads reuse them and
		// resetThings never frees them.
		if(font_numbers == null) {
			font_numbers = new BCFont(true); //init font whith rhomboid number
			// A sixteen-entry palette left at 0 except index 1, set to opaque red, and index 2,
			// set to opaque black.
			int[] palette = new int[16]; 
			palette[1] = 0xffff0000;
			palette[2] = 0xff000000;
			font_numbers.palette = palette;
		}
		
		if(font_announcements == null) {
			font_announcements = new BCFont(false);
			// Sixteen ARGB entries written as signed ints: entry 0 has alpha 0, the negative
			// values have the top alpha bit set, and the last, -1, is opaque white.
			int[] palette = new int[]{
					16777215,
					-13658370,
					-14055968,
					-13790474,
					-13857299,
					-14255153,
					-14454595,
					-14653265,
					-14852964,
					-15118201,
					-15383952,
					-15715497,
					-16047044,
					-16379361,
					-16777216, 
					-1 
			};
			font_announcements.palette = palette;
			font_announcements.overWrite = 0xFFFFFFFF;
		}
		
		if(font_small == null) {
			font_small = new BCFont(false);
			int[] palette = new int[16]; 
			palette[1] = 0xFFD5D0C1;
			palette[2] = 0xff000000;
			font_small.palette = palette;
		}
		
		ImLoader.jpackClose();
		
		result=true;
		return result;
	}
	
	/**
	 * Disposes what loadThings created. In a campaign the dialog box, next button, character
	 * portraits and small on-button stay alive, and resultBG and the fonts stay loaded in both
	 * cases.
	 */
	public void resetThings( boolean campaign){
		mapIm.dispose();
		pottyIm.dispose();
		kiskeret.dispose();
		xIm.dispose();
		mapstep1.dispose();
		mapstep2.dispose();
		narrBg1.dispose();
		narrBg2.dispose();
		
		menuButtonOn.dispose();
		menuButtonOff.dispose();
		menuButtonSmallOff.dispose();
		
		if(!campaign){
		dialog_box.dispose();
		next_button.dispose();
		Im_portraits.dispose();
		menuButtonSmallOn.dispose();
		}
		resultArrows.dispose();
		arrows_left_right.dispose();
		minus_plus.dispose();
		racePortraits.dispose();
	}
	
	/**
	 * Builds each icon sheet from a literal path with no exception handling, so a load failure
	 * propagates out through loadGame.
	 */
	public boolean loadIcons(){
		boolean result=false;
		small_icons=new ImLoader(1,9,ImLoader.createImage("/icons/small_icons.png"));
		spell_icons=new ImLoader(2,11,ImLoader.createImage("/icons/spells.png"));
		buildings=new ImLoader(1,7,ImLoader.createImage("/icons/buildings.png"));
		numbers=new ImLoader(1,5,ImLoader.createImage("/icons/1-5.png"));
		spell_ingame=new ImLoader(1,12,ImLoader.createImage("/icons/spells_ingame.png"));
		abilities=new ImLoader(1,25,ImLoader.createImage("/icons/abilities_small.png"));
		upgradeStars = Im.createIm("/icons/upgrade_stars.png",upgradeStars);
		result=true;
		return result;
	}
	
	public void resetIcons(){
		small_icons.dispose();
		spell_icons.dispose();
		buildings.dispose();
		numbers.dispose();
		spell_ingame.dispose();
		abilities.dispose();
		upgradeStars.dispose();
	}
	
	public boolean loadScreens(){

		boolean result=false;
		int i=0;
		try{
			for(i=0;i<screenNames.length ;i++){
				screens[i]=Im.createIm(screenNames[i],screens[i]);
			}
		}catch (Exception e) 
		{e.printStackTrace();}
		result=true;
		return result;
	}

	public void resetScreens(){
		int i=0;
		for(i=0;i<screenNames.length ;i++){
			screens[i].dispose();
		}
	}
	
	/**
	 * Builds one sheet per stronghold with its count from strongHoldFrames, then the empty tower,
	 * the fire sheet and a fresh castleDestroyed row per stronghold. One try block covers all of
	 * it, so an early failure leaves the rest unset and the method still returns true.
	 */
	public boolean loadStrongholds(){
		boolean result=false;
		int i=0;
		try{
			for(i=0;i<strongholdNames.length ;i++){
				strongholds[i]=new ImLoader(1,strongHoldFrames[i],ImLoader.createImage(strongholdNames[i]));
			}
		tower_top=Im.createIm("/images/tower_empty.png",tower_top);
		flames=new ImLoader(1,4,ImLoader.createImage("/images/fire.png"));
		for(i=0;i<castleDestroyedNames.length ;i++){
			castleDestroyed[i]=new Im[castleDestroyedNames[i].length];
		
			for(int j=0;j<castleDestroyedNames[i].length ;j++){
				castleDestroyed[i][j]=Im.createIm(castleDestroyedNames[i][j],castleDestroyed[i][j]);
		}
	}
		}catch (Exception e) {
			System.out.println("Stronghold load error");
			e.printStackTrace();
		}

		result=true;
		return result;
	}
	
	public void resetStrongholds(){
		int i=0;
		for(i=0;i<strongholdNames.length ;i++){
			strongholds[i].dispose();
		}
		
		// Destroyed images are released by dropping their references rather than by calling
		// dispose, and the row arrays themselves remain.
		for(i=0;i<castleDestroyed.length ;i++){
			for(int j=0;j<castleDestroyed[i].length ;j++){
			castleDestroyed[i][j] = null;
		}
	}
		flames.dispose();
		tower_top.dispose();
	}

	/**
	 * Slot 0 uses a uniform sheet with a count of 11, while slots 1 and 2 take per-frame widths
	 * and offsets from rows 0 and 1 of GameObjects.DYING_WIDTHS and DYING_OFFSETS, each wrapped as
	 * a one-row table.
	 */
	public boolean loadDyingAnimations(){
		boolean result=false;
		dying[0]=new ImLoader(1,11,ImLoader.createImage("/images/DyingAnim1.png"));
		dying[1]=new ImLoader(ImLoader.createImage("/images/DyingAnim2.png"),new short[][]{GameObjects.DYING_WIDTHS[0]},new short[][]{GameObjects.DYING_OFFSETS[0]});
		dying[2]=new ImLoader(ImLoader.createImage("/images/DyingAnim3.png"),new short[][]{GameObjects.DYING_WIDTHS[1]},new short[][]{GameObjects.DYING_OFFSETS[1]});
		result=true;
		return result;
	}

	public void resetDyingAnimations(){

		int i=0;
		for(i=0;i<dyingNames.length ;i++){
			dying[i].dispose();
		}
	}

	/**
	 * Builds the archer and piker sheets for each side from the pack named in column 0 of the
	 * race's unitNames row, then the catapult from its own pack. Race values index unitNames and
	 * unitFrames, so only 0 to 3 are valid, and the method always returns true.
	 */
	public boolean loadActiveUnitsImages(int blueRace, int redRace, int loadBlueBoss, int loadRedBoss){
		
		ImLoader.jpackOpen(unitNames[blueRace][0]);

		archerBlue = PalettedSprite2.createImLoader();
		
		pkr_blue = new ImLoader[4];
		for(int i=0;i<3;i++){
			// Counts come from unitFrames; barbarians, for example, give 10, 11 and 7 for slots 0,
			// 1 and 2.
			pkr_blue[i]=new ImLoader(1,unitFrames[blueRace][i],(byte)0);
		}
			// load LastBoss
			switch(loadBlueBoss){
			case 1:
				pkr_blue[3]=new ImLoader(1,4,(byte)0);
				break;
			}
			// With both sides on one race, the red boss goes into the shared blue array and
			// replaces any blue boss in slot 3; boss value 2 here builds a plain sheet with a
			// count of 6 and loads no bossSink.
			if(blueRace==redRace){
		
			switch(loadRedBoss){
			case 1:
				pkr_blue[3]=new ImLoader(1,4,(byte)0);
				System.out.println("LORD BANE LOADED");
				break;
			case 2:
				pkr_blue[3]=new ImLoader(1,6,(byte)0);
				break;
			}
			}
			ImLoader.jpackClose();
		
		// When the races differ, the red race's pack is opened and a separate archer and piker set
		// is built for red.
		if(blueRace!=redRace){
			ImLoader.jpackOpen(unitNames[redRace][0]);
			
			archerRed = PalettedSprite2.createImLoader();
			pkr_red = new ImLoader[4];
			for(int i=0;i<3;i++){
				pkr_red[i]=new ImLoader(1,unitFrames[redRace][i],(byte)0);
			}
				// load LastBoss
			System.out.println("Load red boss: "+loadRedBoss);
				switch(loadRedBoss){
				case 1:
					pkr_red[3]=new ImLoader(1,4,(byte)0);
					System.out.println("LORD BANE LOADED");
					break;
				case 2:
					// Red boss value 2 uses a PalettedSprite and also loads bossSink while the red
					// pack is open.
					pkr_red[3] = new PalettedSprite(true);
					bossSink = Im.createIm("/images/fold_db.png",bossSink);
					break;
				}
				
				ImLoader.jpackClose();
			}
		else{
			// Same race: red reuses the blue objects, so a change made through one side shows on
			// the other.
			pkr_red = pkr_blue; 
			archerRed = archerBlue;
	}
		
		ImLoader.jpackOpen("/images/catapult");
		catapult = PalettedSprite2.createImLoader();
		ImLoader.jpackClose();
		
		return true;
	}

	/**
	 * Null checks cover an empty boss slot and a never-created archer, catapult or bossSink, but
	 * pkr_blue and pkr_red themselves must be set by an earlier load.
	 */
	public void resetActiveUnitsImages(){
		int i=0;
		for(i=0;i<pkr_blue.length;i++){
			if(pkr_blue[i] != null)
				pkr_blue[i].dispose();
		}	
		for(i=0;i<pkr_red.length;i++){
			if(pkr_red[i] != null)
				pkr_red[i].dispose();
		}
		if(archerBlue != null) archerBlue.dispose();
		if(archerRed != null) archerRed.dispose();
		if(catapult != null) catapult.dispose();
		if(bossSink != null) bossSink.dispose();
		// Drops the units table, which getImageForGameObject reads, so that getter cannot be used
		// after this reset.
		units = null;
	}
	
	public boolean loadRandomBackgroundImage(){
		try{
			// The highest valid index, 3, is passed to CLGameCanvas.random, and the heading is
			// loaded alongside the background.
			background=Im.createIm(backgroundNames[CLGameCanvas.random(backgroundNames.length-1)],background);
			heading=Im.createIm(spellNames[spellNames.length-1],heading);
		} catch (Exception e){
			System.out.println("BG load error");
			e.printStackTrace();
				}
		return true;
	}
	
	/**
	 * An index outside 0 to 3 throws inside the try, which prints the error and leaves background
	 * and heading unchanged; the result is true regardless.
	 */
	public boolean loadBackgroundImage(int ind){
		try{
		background=Im.createIm(backgroundNames[ind],background);
		heading=Im.createIm(spellNames[spellNames.length-1],heading);
		} catch (Exception e){
			System.out.println("BG load error");
			e.printStackTrace();
				}
		return true;
	}

	/**
	 * Frees only the background; heading keeps its image.
	 */
	public void resetBackground(){
		background.dispose();
	}

	/**
	 * Loads the splash images, then makes screens[0] the same object as loading[0], both being
	 * Load.png, so the intro image is available before loadScreens runs.
	 */
	public boolean loadSplashImages(){
	try {
		for(int i=0 ;i<loadScreenNames.length; i++){
			loading[i]=Im.createIm(loadScreenNames[i],loading[i]);
		}
	screens[0] = loading[0];
		}catch(Exception e){e.printStackTrace();}
		return true;
	}
	
	/**
	 * Skips the entry shared with screens[0] so the intro image stays usable; loadScreens later
	 * passes that same object back to Im.createIm.
	 */
	public void resetSplashImages(){
		for(int i=0;i<loading.length;i++){
			if(loading[i]!=screens[0])
			loading[i].dispose();
		}
	}
	
	public Im getLoadImage(){
		return loading[0];
	}
	
	
	/**
	 * Valid values are 0 to 2, where 1 and 2 are the two logo images.
	 */
	public Im getLogoImage(int value){
		return loading[value];
	}
	

	public Im getIntroImage(){
		return screens[0];
	}
	
	public Im getMenuBgImage(){
		return screens[1];		
	}	
	
	public Im getPress5(){
		return screens[2];		
	}		
	
	public Im getImageForGameObject(int type, boolean ownedByPlayer){

		if(ownedByPlayer){
			return units[0][type];
		}
		else
			return units[1][type];
	}

	public Im getImageForSpell(int type){
		return spells[type];
	}

	public ImLoader getImageForStronghold(int level){
		return strongholds[level];
	}
	
	public Im getImageForMunitions(int i){
		return munitions[i];
	}

	public Im getImageForResources(int i){
		return resources[i];
	}

	/**
	 * Maps types onto the three dying sheets: 0 and 2 give slot 0, 1 and 3 give slot 1, and 4 and
	 * 5 give slot 2. Any other type keeps the initial 0, so type 9 also returns dying[0].
	 */
	public ImLoader getImageForDying(int type){
		int value=0;
		switch (type) {
			
			case 0:{value=0;break;}
			case 1:{value=1;break;}
			case 2:{value=0;break;}
			case 3:{value=1;break;}
			case 4:{value=2;break;}
			case 5:{value=2;break;}
			
		}
		return dying[value];
	}

	/**
	 * Starting i at -1 lets the error message show the failing index. Unlike most loaders it
	 * returns false on failure, with the earlier pieces already loaded.
	 */
	public boolean loadBox(){
		int i=-1;
		try{
			for(i=0;i<boxNames.length ;i++){
				box[i]=Im.createIm(boxNames[i],box[i]);
			}
		return true;
		}catch(Exception e){System.out.println("Box load error "+i); return false;}
	}

	public void resetBox(){
		for(int i=0;i<box.length ;i++){
			box[i].dispose();
		}
	}

	/**
	 * Loads the portrait sheet for a race from 0 to 3; a bad index or load error prints a message
	 * and returns false.
	 */
	public boolean loadPortraits(int blueRace){
		int i=-1;
		try{
			portraits=new ImLoader(1,5,ImLoader.createImage(portraitNames[blueRace]));
		return true;
		}catch(Exception e){System.out.println("Portrait load error "); return false;}
	}

	public void resetPortraits(){
		portraits.dispose();
	}

	/**
	 * Runs the battle loaders in a fixed order: a negative bg picks a random background, otherwise
	 * bg indexes backgroundNames, and the portrait follows the side the player controls. The
	 * results of the individual loaders are ignored, so it returns true whenever nothing throws.
	 */
	public boolean loadGame(int blueRace,int redRace,int loadBlueBoss, int loadRedBoss,int bg, boolean playerIsBlue){
		loadBox();

		loadIcons();
		loadResources();
		loadMunitions();
		loadActiveUnitsImages(blueRace,redRace,loadBlueBoss,loadRedBoss);

		loadDyingAnimations();
		if(bg<0) loadRandomBackgroundImage();
		else loadBackgroundImage(bg);
		loadStrongholds();

		if(playerIsBlue)loadPortraits(blueRace);
		else loadPortraits(redRace);
		
		loadEffects();
		// Reloads the narration backgrounds, which resetThings disposes, so that resetGame can
		// free them again.
		narrBg1 = Im.createIm("/images/narration_bg_1.png",narrBg1);
		narrBg2 = Im.createIm("/images/narration_bg_2.png",narrBg2);

		return true;
	}

	/**
	 * Undoes loadGame, and every disposing reset needs its load to have run first. Ends with a
	 * System.gc request.
	 */
	public void resetGame(){
		
		resetActiveUnitsImages();

		resetDyingAnimations();
		resetStrongholds();

		resetIcons();
		resetResources();
		resetMunitions();
		
		resetBackground();
		resetBox();
		resetPortraits();
		resetEffects();
		narrBg1.dispose();
		narrBg2.dispose();
		System.gc();
	}
	
	/**
	 * Loads the menu screens and then the menu images and fonts, returning true without reporting
	 * any failure.
	 */
	public boolean loadMenu(boolean campaign){
		loadScreens();
		loadThings();
		return true;
	}

	/**
	 * campaign is passed on to resetThings, which uses it to decide which dialog images survive.
	 */
	public void resetMenu(boolean campaign){
		resetScreens();
		resetThings(campaign);
		System.gc();
	}
	
	/**
	 * Loads the result-screen images, reassigning resultBG, resultArrows and menuButtonSmallOn,
	 * which loadThings also sets, and adds the enemy portrait for redRace and the scroll bar
	 * pieces.
	 */
	public void loadResultImages(int redRace){
		resultBG = Im.createIm(resultNames[0],resultBG);
		resultArrows=new ImLoader(2,1,ImLoader.createImage(resultNames[1]));
		portrait_enemy=new ImLoader(1,5,ImLoader.createImage(portraitNames[redRace]));
		menuButtonSmallOn = Im.createIm(resultNames[IND_MENU_BUTTON_SMALL_ON],menuButtonSmallOn);
		scrollBar=new ImLoader(3,1,ImLoader.createImage("/icons/scrollBar.png"));
		scrollBg = Im.createIm("/icons/scrollBg.png",scrollBg);
		}
	
	public void resetResultImages(){
		resultBG.dispose();
		resultArrows.dispose();
		portrait_enemy.dispose();
		menuButtonSmallOn.dispose();
		scrollBar.dispose();
		scrollBg.dispose();
	}
	
	/**
	 * Static, so it can run without an instance. Every effect is built while the /e pack is open,
	 * and handOfFire and handOfIce pass 1 as their last argument where the other sheets pass 0.
	 */
	public static void loadEffects(){
		ImLoader.jpackOpen("/e");
		hitAnimBlood = new ImLoader(1,5,(byte)0);
		hitAnimBone = new ImLoader(1,3,(byte)0);
		hitAnimStone = new ImLoader(1,3,(byte)0);
		hitAnimWood = new ImLoader(1,3,(byte)0);
		spike = Im.createIm(spike);
		drops = new ImLoader(3,3,(byte)0);
		handOfFire = new ImLoader(1,3,(byte)1);
		handOfIce = new ImLoader(1,3,(byte)1);
		upgradeAnim = PalettedSprite2.createImLoader();
		ImLoader.jpackClose();
	}
	
	/**
	 * Frees all nine effects; loadEffects must have run first, or the first dispose throws
	 * NullPointerException.
	 */
	public static void resetEffects(){
		hitAnimBlood.dispose();
		hitAnimStone.dispose();
		hitAnimBone.dispose();
		hitAnimWood.dispose();
		spike.dispose();
		drops.dispose();
		upgradeAnim.dispose();
		handOfFire.dispose();
		handOfIce.dispose();
	}
	
}
