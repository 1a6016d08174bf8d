/*
 * Runs one battle of the castle game on a field 720 pixels wide, seen through a horizontally
 * scrolled viewport. initCampaign or initRandomGame resets the shared GameObjects, parses mission
 * data, loads images and leaves gameMode at 2 (loading) until FIRE switches to nextMode. Each
 * frame, tick steps the AI, units, spells and effects and checks the quest result, tickAfter
 * advances the dying and hit animations, and paint draws according to gameMode. Key handlers and
 * the make-command methods record playerGameEvent, which progressTextEvent and the per-mission
 * scripts poll to advance gamePhase. Much state is static, such as viewport, gameObjects, spikes,
 * quake and hit animations, so the static effect helpers can read it without an instance.
 */
package com.brisarel.castlelords;

import com.quabenor.util.ImLoader;
import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import com.quabenor.util.ByteStringBuffer;
import com.quabenor.util.Im;
import javax.microedition.lcdui.game.Sprite;
import com.quabenor.util.BCFont;
import java.util.Random;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Draws through the Graphics in XClass.g. A value of ticks_till_step of 0 marks the ticks on which
 * the world steps, and every animation helper below tests it, so they all advance at the same
 * slowed rate while a menu is open.
 */
public class CLGameCanvas extends XClass{

/**
 * Static so that the static helpers here and other classes reach the current world. Each
 * constructor call replaces it, so a canvas built later takes it over from earlier ones.
 */
public static GameObjects gameObjects;
/**
 * Static because exitToMenu is static and must still reach main to stop the game.
 */
private static WarlordsCastles main;
private CLImageTracker imageTracker;
private AIComputer computer;
private CommandProcessor commands;

	private int statisticsDelay = 0;

	/**
	 * The world and the AI step in tick only while this is 1. Almost every command in makeCommand
	 * puts it back to 1.
	 */
	private int menuLevel;
	/**
	 * Mission number whose scripted scene paint runs in campaign mode. Numbers above 17 keep their
	 * own value here even though the mission tables were read for mission 1, and exitToMenu then
	 * reports -1 instead of the result.
	 */
	private static int actualMission = 0;

	/**
	 * Step counter of the mission script. It starts at 1, progressTextEvent moves it on when the
	 * dialog reaches its next part, and the scripts move it on when their conditions are met. The
	 * value -1 matches no script branch and means free play.
	 */
	private int gamePhase = 1;
	
	/**
	 * When false, keyPressed ignores dialog and game keys. exitToMenu clears it, and the init
	 * methods set it again.
	 */
	private static boolean isAlive = true;
	/**
	 * Gates only keyReleased and keyRepeated. keyPressed does not read it, so single presses still
	 * scroll and open menus while it is false.
	 */
	private boolean isActiveKeyboard = true;

	private boolean isActiveHelp = false;
	
	/**
	 * computer.doTurn runs only while this is true and status is 1.
	 */
	private boolean isAIActive = false;
	/**
	 * In campaign mode (0), units, spells and effects step only while this is true. In skirmish
	 * mode (1) the world steps regardless.
	 */
	private boolean isObjectsActive = false;
	
	/**
	 * Remaining ticks of a survive or protect quest. initCampaign converts objectives[10] from
	 * seconds, so 60 seconds at a DT of 50 ms gives 1200 ticks. testQuestResult treats values
	 * below 1 as time up.
	 */
	private int playTime = 0;
	
	/**
	 * Cell highlighted by drawMenuFocus. makeCommand and the init methods put it back to 1.
	 */
	private int actualFocus = 1;

	/**
	 * Stronghold images chosen by castle level. The boss quest sets one to null, and
	 * drawStrongholds then skips that castle.
	 */
	static ImLoader blueStronghold;
	static ImLoader redStronghold;
	
	/**
	 * Exclusive upper bound for the x of falling resources: 672 in a skirmish, 336 in a campaign
	 * mission with drops. Resources then land between resourceLeftBorder and this value.
	 */
	public int resourceRightBorder = 672;
	public boolean enabledResourceFalling;

	/**
	 * 0 while a dialog is shown, 1 while the game is active, 3 while the objectives scroll is
	 * shown. keyPressed uses it to decide whether keys page the dialog or control the game.
	 */
	public int status = 0;
	/**
	 * Drawn centred near the top of every scene. The survive-quest countdown and mission 9 write
	 * their remaining time here.
	 */
	private String missionBGText = "";


	/**
	 * The AI and world step in tick only while this is 0.
	 */
	public int navigation;
	public static int gameMode = 0;
	/**
	 * Mode that FIRE switches to from the loading screen: 0 for a campaign mission (dialog first),
	 * 1 for a skirmish.
	 */
	public static int nextMode;

	/**
	 * 0 while undecided, 1 when the player won, 2 when the computer won. It is static so that
	 * exitToMenu can pass it to main.stopGame.
	 */
	private static int result = 0;

	/**
	 * Wall-clock start in whole seconds. Both init methods set it again after loading, so load
	 * time is not counted.
	 */
	public static long START_GAME_TIME;


	
	public boolean menuAccess[] = {true, true, true, true, true, true};
	
	/**
	 * The first time the dialog asks to start the game, the objectives scroll is shown instead.
	 * After that, the same request starts play.
	 */
	private boolean objectivesAlreadyShown = false;
	
	IngameMenu left_menu;
	IngameMenu right_menu;

	/**
	 * Indices match the texts in objectives_l and are filled by addObjective. Index 10 holds the
	 * seconds of a survive or protect quest, and index 11, once set, is never marked as met by
	 * checkObjectives.
	 */
	public int objectives[] = new int[25];
	/*
				*Objectives marked, when met change value from positive to negative, the objective is checked only if positive value is set
				*
				*0 - gold objective
				*1 - stone objective
				*2 - mana objective
				*3 - village objective
				*4 - mine objective
				*5 - shrine objective
				*6 - stronghold objective _ wall state
				*11 - Hero objective
				*12-16 - unit levels
				*17-21 - unit counts
				*22 - castle power of the enemy
				*23 - castle power of the player
				*
	 */
	Boss boss = null;
	/**
	 * Boss fighting for the player's side. While it is set, its hit points replace the blue castle
	 * bar, and on defeat it is the target of the ending explosions.
	 */
	Boss blueBoss = null;
	/**
	 * Boss types read as digits from mission data, where 0 means no boss. loadGame receives them
	 * so that the boss images are loaded.
	 */
	int loadBlueBoss = 0;
	int loadRedBoss = 0;
	
/**
 * Arguments of the last init call, kept so that restartCampaign and restartSkirmish can rebuild
 * the same battle. The order of elements is fixed by each init method.
 */
static Vector params;
static boolean isCampaign = false;
/**
 * Height in pixels to which the objectives scroll has unrolled. redrawObjectives adds 15 per
 * frame, and opening the scroll puts it back to 0.
 */
private int openY;
/**
 * Progress reported by loadProgress. drawLoading turns the ratio of pos to max into the bar width,
 * and tick starts the blinking prompt once pos reaches max.
 */
public static int load_max;
public static int load_pos;
/**
 * Counts 0 to 7 and wraps once loading is done. The "Press 5" prompt is drawn while it is below 4,
 * so the prompt blinks with an even duty cycle.
 */
static int blinkText;
     
      /**
       * Builds a fresh world and hands the same GameObjects to the AI and to both in-game menus,
       * so all of them act on one shared state. It must run before any init method, which all use
       * these members.
       */
      public CLGameCanvas(XCanvas xc, WarlordsCastles main, Display display, CLImageTracker imageTracker){
    	  super(xc);
    	  CLGameCanvas.main = main;
    	  this.imageTracker = imageTracker;
    	  gameObjects = new GameObjects();
    	  computer = new AIComputer(this, gameObjects);
    	  commands = new CommandProcessor();
    	  left_menu = new IngameMenu(gameObjects, this, WarlordsCastles.LEFT_SOFT);
    	  right_menu = new IngameMenu(gameObjects, this, WarlordsCastles.RIGHT_SOFT);
    	  message = new StringBuffer();
    	  hitAnims = new Vector();
      }

      /** Uniform 0..n-1; 0 when n is 0 or less. */
      public static int random(int n){
    	  if(n <= 0) return 0;
    	  // The unsigned shift drops the sign bit, so the modulo can never be negative. For
    	  // example, n 6 gives a value from 0 to 5 whatever sign nextInt returned.
    	  return (random.nextInt() >>> 1) % n;
      }

      /** Seconds of game time since START_GAME_TIME. */
      public static long checkoutTime(){
    	  return System.currentTimeMillis()/1000 - START_GAME_TIME;
      }

      /** The line under the top HUD: the resource box and the castle power boxes below it. */
      public static int getMenuY(){
    	  // Must match the layout in drawActualGameStats. The resource strip is as tall as the
    	  // larger of the small font and the small icons, and the castle power boxes start box
    	  // height minus 4 below it with an inner height of 4+2.
    	  int boxH = Math.max(CLImageTracker.font_small.char_height, CLImageTracker.small_icons.getHeight());
    	  return boxH + CLImageTracker.box[0].getHeight() - 4 + IngameMenu.getRealBoxHeight(4 + 2);
      }

      void clearObjectives(){
    	  // Zero means "no objective", so redrawObjectives skips the entry and checkObjectives
    	  // does not test it.
    	  for(int i=0;i<objectives.length;i++)
    		  objectives[i] = 0;
      }

      /**
       * One piece of a mission's objectives: "id:count" sets objectives[id] to count (see
       * objectives_l), and "n" is the plain battle, "Defeat the enemy!". Other pieces are
       * ignored.
       */
      void addObjective(String piece){
    	  // Trimming lets pieces such as " 4:2" with surrounding spaces still parse.
    	  piece = piece.trim();
    	  if(piece.equals("n")){
    		  // Index 11 is never marked as met in checkObjectives, so allClear stays false there
    		  // and the battle ends through testQuestResult instead.
    		  objectives[11] = 1;
    		  return;
    	  }
    	  // For "4:2", c is 1, so objectives[4] becomes 2. Without a colon, c is -1 and substring
    	  // throws, so the piece is ignored by the catch.
    	  int c = piece.indexOf(':');
    	  try{
    		  int id = Integer.parseInt(piece.substring(0, c));
    		  // Ids outside the array and counts that fail to parse are dropped without any
    		  // message.
    		  if(id >= 0 && id < objectives.length)
    			  objectives[id] = Integer.parseInt(piece.substring(c+1));
    	  }catch(Exception e){ }
      }

      void initGameStats(){
    	  // The victim counters feed the casualties table in drawResults, one entry per unit type.
    	  // blueVictims counts blue losses and redVictims counts red losses.
    	  for(int i=0;i<blueVictims.length;i++){
    		  blueVictims[i] = 0;
    		  redVictims[i] = 0;
    	  }
    	  // Fresh buffers per battle. drawActualGameStats clears and refills them every frame, so
    	  // no numbers are allocated while drawing.
    	  gold = new ByteStringBuffer();
    	  stone = new ByteStringBuffer();
    	  mana = new ByteStringBuffer();
    	  villages = new ByteStringBuffer();
    	  mines = new ByteStringBuffer();
    	  // 0 makes the HUD show gold, stone and mana rather than the village and mine counts.
    	  buildings_stats_time = 0;
      }

      /** Resets what a previous battle may have left running. */
      void start(){
    	  // The view opens at the left edge over the blue castle, and the speed returns to 10
    	  // because held keys raise it up to 30.
    	  viewport = 0;
    	  viewportSpeed = 10;
    	  ticks_till_step = 0;
    	  hitAnims.removeAllElements();
    	  gameObjects.dyingAnims.removeAllElements();
    	  // Null rain fields are neither run nor drawn.
    	  blueRain = redRain = null;
    	  // Zero run times make isSpikeOver true for both sides, so no spikes are stepped or
    	  // drawn.
    	  spike_runTime[0] = spike_runTime[1] = 0;
    	  armageddonTime = disenchantTime = 0;
    	  quakeTime = qTime = 0;
    	  blueHandTime = redHandTime = 0;
    	  // drawStrongholds advances a castle animation only while its frame is non-zero, so 0
    	  // stops both.
    	  strongholdFrames[0] = strongholdFrames[1] = 0;
    	  messageDelay = 0;
    	  // 0 is the first state of runVictoryDefeat, which scrolls towards the castle to destroy.
    	  victory_state = 0;
    	  bossToKill = null;
    	  castleImmortal = false;
    	  automaticCycles = 0;
    	  playerGameEvent = 0;
      }

      /**
       * Sets which warlord the human controls. It must run after the world and bosses are set up,
       * because the HUD, spells, quest tests and the boss flag below read playerW, enemyW and
       * blueBoss.
       */
      void generalInit(boolean playerIsBlue){
    	  gameObjects.playerW = playerIsBlue ? gameObjects.blueWarlord : gameObjects.redWarlord;
    	  gameObjects.enemyW = playerIsBlue ? gameObjects.redWarlord : gameObjects.blueWarlord;
    	  left_menu.active = right_menu.active = false;
    	  right_menu.items = null;
    	  // Drops any menu commands forced by a tutorial script of the previous battle.
    	  IngameMenu.killFixedCommands();
    	  // Without a blue boss, its flag is set to alive so that the boss quest test, which
    	  // treats a dead blue boss as defeat, does not end the battle at once.
    	  if(blueBoss == null)
    		  gameObjects.isBossAlive[0] = true;
      }

      /**
       * Stops the music because initCampaign starts it again. load false reuses the images already
       * loaded for this mission.
       */
      void restartCampaign(){
    	  if(LogoCanvas.getSoundSetting() == 1) stopMusic();
    	  // params was filled by initCampaign as mission number, warlord, player techtree,
    	  // objectives string and AI techtree.
    	  initCampaign(((Integer)params.elementAt(0)).intValue(), (Warlord)params.elementAt(1), (String)params.elementAt(2), (String)params.elementAt(3), (String)params.elementAt(4), false);
      }

      void restartSkirmish(){
    	  if(LogoCanvas.getSoundSetting() == 1) stopMusic();
    	  // Elements 0 to 9 are the race and personality integers. Element 10 is the old load
    	  // flag, which is replaced by false, and element 11 says whether the player is blue.
    	  int p[] = new int[10];
    	  for(int i=0;i<10;i++)
    		  p[i] = ((Integer)params.elementAt(i)).intValue();
    	  initRandomGame(p[0], p[1], p[2], p[3], p[4], p[5], p[6], p[7], p[8], p[9], false, ((Boolean)params.elementAt(11)).booleanValue());
      }

      /**
       * Sets up a skirmish the way initCampaign sets up a mission, from the two races and
       * personalities and the Skirmish settings (difficulty, drops).
       */
      public void initRandomGame(int blueRace, int redRace, int blueCharisma, int blueIntelligence, int blueMorality, int blueWizardType,
    		  int redCharisma, int redIntelligence, int redMorality, int redWizardType, boolean load, boolean playerIsBlue){
    	  // Mode 2 shows the loading screen, and tick and keyPressed leave it only when FIRE
    	  // selects nextMode.
    	  gameMode = 2;
    	  isCampaign = false;
    	  // true picks a random tip to show while loading.
    	  initLoading(true);
    	  int args[] = {blueRace, redRace, blueCharisma, blueIntelligence, blueMorality, blueWizardType, redCharisma, redIntelligence, redMorality, redWizardType};
    	  // Stored in argument order, followed by the load and playerIsBlue flags, which
    	  // restartSkirmish reads back as elements 10 and 11.
    	  params = new Vector();
    	  for(int i=0;i<args.length;i++)
    		  params.addElement(new Integer(args[i]));
    	  params.addElement(new Boolean(load));
    	  params.addElement(new Boolean(playerIsBlue));
    	  // Units and spells of a previous battle are cleared before the world is rebuilt.
    	  gameObjects.getLiveObjects().removeAllElements();
    	  gameObjects.getSpells().removeAllElements();
    	  // A skirmish passes the chosen difficulty where a campaign passes its mission number.
    	  gameObjects.initGameObjects(LogoCanvas.getSkirmishDifficulty(), false);
    	  missionBGText = "";
    	  gameObjects.blueWarlord.race = blueRace;
    	  gameObjects.blueWarlord.initUnitsCharacteristics(blueRace);
    	  gameObjects.redWarlord.race = redRace;
    	  gameObjects.redWarlord.initUnitsCharacteristics(redRace);
    	  // Note that setWarlord takes morality before intelligence, unlike this method's own
    	  // argument order.
    	  gameObjects.blueWarlord.setWarlord(blueCharisma, blueMorality, blueIntelligence, blueWizardType);
    	  gameObjects.redWarlord.setWarlord(redCharisma, redMorality, redIntelligence, redWizardType);
    	  // The two tower lines. testObjectsForLife keeps the rear positions from moving behind
    	  // them.
    	  gameObjects.blueWarlord.lastWalkerXPosition = 12;
    	  gameObjects.redWarlord.lastWalkerXPosition = 708;
    	  clearObjectives();
    	  gameObjects.flyingTexts.removeAllElements();
    	  actualMission = 0;
    	  START_GAME_TIME = System.currentTimeMillis()/1000;
    	  // Drops are a player setting in a skirmish but come from mission data in a campaign.
    	  enabledResourceFalling = LogoCanvas.getDropsSetting() == 1;
    	  resourceRightBorder = 672;
    	  computer.resetStrategies();
    	  // loadGame runs twice with the same arguments, first under LM_COUNT and then under
    	  // LM_LOADING, and ImLoader then returns to LM_NOTHING. This object is registered as the
    	  // load listener, so loadProgress receives the progress that drawLoading shows.
    	  if(load){
    		  imageTracker.resetMenu(false);
    		  ImLoader.initLoad();
    		  XCanvas.DONT_PROCESS_BUFFER = 1;
    		  ImLoader.setLoadListener(this);
    		  ImLoader.LOAD_MODE = ImLoader.LM_COUNT;
    		  // A skirmish has no bosses and passes -1 as the background index.
    		  imageTracker.loadGame(blueRace, redRace, 0, 0, -1, playerIsBlue);
    		  ImLoader.LOAD_MODE = ImLoader.LM_LOADING;
    		  imageTracker.loadGame(blueRace, redRace, 0, 0, -1, playerIsBlue);
    		  ImLoader.LOAD_MODE = ImLoader.LM_NOTHING;
    	  }
    	  initGameStats();
    	  menuLevel = 1;
    	  commands.clearBuffer();
    	  actualFocus = 1;
    	  result = 0;
    	  // Set again after loading so that load time does not count as play time.
    	  START_GAME_TIME = System.currentTimeMillis()/1000;
    	  gamePhase = 1;
    	  isAIActive = true;
    	  // With a menu open, tick steps the world once every 5 ticks.
    	  MAKE_STEP_WHILE_IN_MENU = 5;
    	  isAlive = true;
    	  statisticsDelay = 0;
    	  isActiveHelp = false;
    	  isActiveKeyboard = true;
    	  isObjectsActive = true;
    	  playTime = 0;
    	  // Level 5 passes every level check in makeCommand, so all unit upgrades and cannons are
    	  // allowed in a skirmish.
    	  gameObjects.level = 5;
    	  blueStronghold = setupStronghold(gameObjects.blueWarlord.castleLevel);
    	  redStronghold = setupStronghold(gameObjects.redWarlord.castleLevel);
    	  boss = blueBoss = null;
    	  loadBlueBoss = loadRedBoss = 0;
    	  if (LogoCanvas.getSoundSetting() == 1)
    		  playMusic();
    	  start();
    	  // A skirmish starts active with no dialog once FIRE leaves the loading screen.
    	  nextMode = 1;
    	  status = 1;
    	  objectivesAlreadyShown = false;
    	  openY = 0;
    	  // Runs last because it reads blueBoss, which was just cleared.
    	  generalInit(playerIsBlue);
      }

      /**
       * objectives is a list of "id:count" pieces separated by ';', and the techtrees are digit
       * strings decoded below. load false reuses the images already loaded.
       */
      public void initCampaign(int missionNumber, Warlord blueWarlord, String techtree, String objectives, String techtreeRed, boolean load){
    	  gameMode = 2;
    	  isCampaign = true;
    	  
			initLoading(true);
    	  
    	  // Same order that restartCampaign reads back.
    	  params = new Vector();
    	  params.addElement(new Integer(missionNumber));
    	  params.addElement(blueWarlord);
    	  params.addElement(techtree);
    	  params.addElement(objectives);
    	  params.addElement(techtreeRed);
          // Stays 0 for missions 1 to 17. For higher numbers it keeps the real number while the
          // tables are read for mission 1.
          int actual_mission = 0;
    	  //missions above 17 are set up with the data of mission 1
    	  if(missionNumber > 17) {
    		  // For example, mission 19 keeps 19 here, reads its races and levels from index 0 of
    		  // the mission tables, and later makes the dialog unskippable.
    		  actual_mission = missionNumber;
    		  missionNumber = 1;
    	  }
          gameObjects.getLiveObjects().removeAllElements();
          gameObjects.getSpells().removeAllElements();
          gameObjects.blueWarlord = blueWarlord;
          gameObjects.initGameObjects(missionNumber, true);
          missionBGText = "";
          System.out.println("Mission: "+missionNumber);
          // Mission tables are indexed from 0, hence missionNumber - 1.
          gameObjects.blueWarlord.race = gameObjects.MISSION_PLAYER_RACES[missionNumber-1];
          gameObjects.blueWarlord.initUnitsCharacteristics(gameObjects.blueWarlord.race);

          gameObjects.redWarlord.race = gameObjects.MISSION_AI_RACES[missionNumber-1];
          gameObjects.redWarlord.initUnitsCharacteristics(gameObjects.redWarlord.race);


          gameObjects.redWarlord.level = gameObjects.MISSION_LEVEL_PROGRESS[missionNumber - 1];
          gameObjects.redWarlord.intelligence = gameObjects.MISSION_IQ_PROGRESS[missionNumber - 1];
          gameObjects.redWarlord.charisma = gameObjects.MISSION_CHARISMA_PROGRESS[missionNumber - 1];
          gameObjects.redWarlord.morality = gameObjects.MISSION_MORALE_PROGRESS[missionNumber - 1];
          
          gameObjects.blueWarlord.lastWalkerXPosition = 12;
          gameObjects.redWarlord.lastWalkerXPosition = 708;
          
          // A slot per piece, so the objectives string may hold at most 15 pieces.
          String tt[] = new String[15]; //15 objectives maximum
          System.out.println(objectives);
          // The trailing ';' closes the last piece. For example, "0:500;11:1" becomes the pieces
          // "0:500" and "11:1", which set gold to 500 and the hero flag.
          objectives = objectives+";";
          int lastc = 0;
          int cnt = 0;
          clearObjectives();
          for(int i=0;i<objectives.length();i++){
        	  if(objectives.charAt(i) == ';'){
        		  tt[cnt] = objectives.substring(lastc, i);
        		 addObjective(tt[cnt]);
        		  cnt++;
        		  lastc = i+1;
        	  }
          }
          // QUEST_LIMIT in testQuestResult compares against these copies of the gold, stone and
          // mana objectives.
          gameObjects.requiredGold = this.objectives[0];
          gameObjects.requiredStones = this.objectives[1];
          gameObjects.requiredMana = this.objectives[2];
          gameObjects.flyingTexts.removeAllElements();
          
          computer.setBattleNumber(missionNumber);
          
          // Regular missions allow the right soft key to skip dialog, and missions above 17 do
          // not.
          if(actual_mission == 0) {
	          actualMission = missionNumber;
	          main.cmap.skippable = true;
          } else {
        	  actualMission = actual_mission;
        	  main.cmap.skippable = false;
          }
          
          START_GAME_TIME = System.currentTimeMillis()/1000;
          
          //init techtree for player and for AI
          for(int i=0;i<5;i++){
          	gameObjects.redWarlord.tt_unit_max_levels[i] = Integer.parseInt(techtreeRed.substring(i, i+1));
              gameObjects.blueWarlord.tt_unit_max_levels[i] = Integer.parseInt(techtree.substring(i, i+1));
          }
          for(int i=0;i<7;i++){
          	gameObjects.redWarlord.tt_buildings[i] = Integer.parseInt(techtreeRed.substring(5+i, 6+i)) == 1;
          	gameObjects.blueWarlord.tt_buildings[i] = Integer.parseInt(techtree.substring(5+i, 6+i)) == 1;
          }
          for(int i=0;i<4;i++){
            gameObjects.redWarlord.tt_actions[i] = Integer.parseInt(techtreeRed.substring(12+i, 13+i)) == 1;
            gameObjects.blueWarlord.tt_actions[i] = Integer.parseInt(techtree.substring(12+i, 13+i)) == 1;
          } 
          
          // The first digit of mission field 8 picks the background, and the second digit, when it
          // is "1", enables resource drops.
          enabledResourceFalling = CLCampaignMap.selMission[8].substring(1,2).equals("1");
          if(enabledResourceFalling)
        	  resourceRightBorder = 336;
          
          computer.resetStrategies();

          
          if(load)
        	  imageTracker.resetMenu(true);
          
          
          //get the background and the bosses
		int bg_idx = 0;
	    loadBlueBoss = 0;
	    loadRedBoss = 0;
	    // A field that is missing or does not parse leaves background 0 and no bosses.
	    try{
	    	bg_idx = Integer.parseInt(CLCampaignMap.selMission[8].substring(0, 1));
	    	// Field 9, when present, holds two digits: the blue boss type, then the red boss type.
	    	if(CLCampaignMap.selMission.length >= 10) {
			    loadBlueBoss = Integer.parseInt(CLCampaignMap.selMission[9].substring(0, 1));
			    loadRedBoss = Integer.parseInt(CLCampaignMap.selMission[9].substring(1, 2));
	    	}
	    }catch(Exception e){ }
	    if(load){
		    // Same two-pass count-then-load sequence as in initRandomGame, this time with the
		    // mission's bosses and background.
		    ImLoader.initLoad();
		    XCanvas.DONT_PROCESS_BUFFER = 1;
		    ImLoader.setLoadListener(this);
		    ImLoader.LOAD_MODE = ImLoader.LM_COUNT;
		    imageTracker.loadGame(gameObjects.blueWarlord.race, gameObjects.redWarlord.race, loadBlueBoss, loadRedBoss, bg_idx, true);
		    ImLoader.LOAD_MODE = ImLoader.LM_LOADING;
			imageTracker.loadGame(gameObjects.blueWarlord.race, gameObjects.redWarlord.race, loadBlueBoss, loadRedBoss, bg_idx, true);
		    ImLoader.LOAD_MODE = ImLoader.LM_NOTHING;
        }
	    
	    
	    
        initGameStats();
        menuLevel = 1;
        commands.clearBuffer();
        actualFocus = 1;
        result = 0;
        
        // Set again after loading so that load time does not count as play time.
        START_GAME_TIME = System.currentTimeMillis()/1000;
        
    	gamePhase = 1;
    	isAIActive = true;
    	MAKE_STEP_WHILE_IN_MENU = 5;
    	isAlive = true;
    	statisticsDelay = 0;
    	isActiveHelp = false;
    	isActiveKeyboard = true;
    	isObjectsActive = true;
    	main.cmap.triggerNext = false;
      
    	gameObjects.level = 5;
        blueStronghold = setupStronghold(gameObjects.blueWarlord.castleLevel);
        redStronghold = setupStronghold(gameObjects.redWarlord.castleLevel);
        // Quest types 1 and 2 are survive and protect. Both run on the countdown in playTime,
        // which is in ticks.
        if(gameObjects.questType == 1 || gameObjects.questType == 2){
        	playTime = this.objectives[10] * 1000 / XCanvas.DT;
        }else playTime = 0;
		
        blueBoss = null;
        boss = null;
        // In a boss quest the red castle is replaced by a boss unit, and its image is cleared so
        // drawStrongholds skips it. A blue boss, when given, replaces the blue castle the same
        // way.
        if((gameObjects.questType == GameObjects.QUEST_KILL_BOSS)){
            gameObjects.isBossAlive[1] = true;
			boss = new Boss(loadRedBoss, false, gameObjects, imageTracker);
			gameObjects.addLiveObject(boss);
			redStronghold = null;
			
			if(loadBlueBoss != 0){
				gameObjects.isBossAlive[0] = true;
				blueBoss = new Boss(loadBlueBoss, true, gameObjects, imageTracker);
				gameObjects.addLiveObject(blueBoss);
				blueStronghold = null;
			}
        }else boss = null;
        	
        if (LogoCanvas.getSoundSetting() == 1)
            playMusic();

        // The world stays frozen while the opening dialog runs. progressTextEvent turns it on when
        // play begins.
        isObjectsActive = false;
        start();
        
        // After loading, a campaign mission enters mode 0 with status 0, so its dialog shows
        // first.
        nextMode = 0;
        status = 0;
        // Resets the dialog reader of the campaign map to the start of the mission text before the
        // first frame draws it.
        main.cmap.DIALOG_TYPE = 2;
        this.objectivesAlreadyShown = false;

		openY = 0;
        main.cmap.txtIndex = 0;
        main.cmap.nextCh = -1;
        main.cmap.updateText(); 

    	// In a campaign the player is always blue.
    	generalInit(true);
  }

	
	/**
	 * Called once per frame. Modes 0 and 1 step the battle, mode 4 runs the ending and mode 2 only
	 * blinks the loading prompt.
	 */
	public void tick() {
		
		if (gameMode == 0 || gameMode == 1) {
			// Tested only while undecided. A decision switches gameMode to 4 through
			// startVictoryDefeatState.
			if( result == 0){
				result = testQuestResult(gameObjects.questType);
				if(result != 0)
				startVictoryDefeatState();
			}
			// Re-checked because the block just above may have switched to mode 4, and then no
			// battle step runs this frame.
			if (gameMode != 4) {
				if (left_menu.active || right_menu.active) {
					if (left_menu.active) {
						left_menu.updateMenu();
					}
					// ticks_till_step counts down to the step tick. With a menu open it is
					// reloaded with 5, so the world steps every fifth tick. Without a menu it is
					// reloaded with 1, so the world steps every tick.
					if (ticks_till_step == 0) {
						ticks_till_step = MAKE_STEP_WHILE_IN_MENU;
					}

					
				} else {
					if (ticks_till_step == 0) {
						ticks_till_step = 1;
					}
				}

				// The other animation helpers test for 0 later in the same frame, so they advance
				// only on step ticks too.
				ticks_till_step--;
				//not pause the menu
				right_menu.updateMenu();
				// Counts down the ticks for which the HUD shows village and mine counts after the
				// # key.
				if (buildings_stats_time > 0) {
					buildings_stats_time--;
				}
				
				//standart AI turn
				if (ticks_till_step == 0 && navigation == 0) {
					if(menuLevel == 1){
						if (status == 1 && isAIActive) {
							computer.doTurn();
						}

						// Campaign play needs isObjectsActive, while skirmish mode 1 always steps.
						if ((gameMode == 1 || gameMode == 0) && (isObjectsActive || gameMode == 1)) {
							
							// Order matters: units move, frames advance, spells act, and only then
							// are the dead removed, so damage dealt this step is collected in the
							// same step.
							doStepOverObjects();
							tickGameObjects();
							performSpells();
							testObjectsForLife();
							gameObjects.doTurn();
							gameObjects.moveFlyingTexts();
							// the time limit of a survive or protect quest runs with the world
							if(playTime > 0)
								missionBGText = "Time remaining \n " + (--playTime * XCanvas.DT / 1000);
							
							if(enabledResourceFalling)
								addResource(1);
							
							// A finished rain is dropped so that it is no longer run or drawn.
							if(blueRain != null){
								blueRain.runRain();
								if(blueRain.isOver())
									blueRain = null;
							}
							if(redRain != null){
								redRain.runRain();
								if(redRain.isOver())
									redRain = null;
							}
							
							
							// runSpikes counts down both sides' timers in one call, so it is
							// called once if either side is still running.
							if(!isSpikeOver(0))
								runSpikes();
							else if(!isSpikeOver(1))
								runSpikes();
							
							// Does nothing unless startEarthQuake set a duration.
							runEarthQuake();
							
						}
					}	
				}
			}
		} else if (gameMode == 4) {
				// In the ending, doStepOverObjects moves only shots and resources, so units stand
				// still while the castle explodes.
				doStepOverObjects();
				tickGameObjects();
				testObjectsForLife();
				gameObjects.moveFlyingTexts();
				runVictoryDefeat();
			
		}
		
		//blink the loading text
		if (gameMode == 2) {
			// The prompt blinks only after loading has finished.
			if (load_pos == load_max) {
				blinkText++;

				if (blinkText == 8) {
					blinkText = 0;
				}

			}
		}

	}

	/**
	 * Advances animation frames of units that moved, on step ticks only. Archers are left out
	 * here.
	 */
	void tickGameObjects() {
		for (int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
			GameObject temp = (GameObject) gameObjects.getLiveObjects()
					.elementAt(i);
			if (ticks_till_step == 0 && !(temp instanceof Archer)){
				
				if (temp.moved)
					temp.nextFrame();
			}
		}
	}

	/**
	 * Runs after tick in the same frame, so ticks_till_step still holds the value tick left it.
	 */
	public void tickAfter() {
		if (gameMode == 1 || gameMode == 0 || gameMode == 4) {
			for (int i = 0; i < gameObjects.dyingAnims.size(); i++) {
				DyingAnim temp = (DyingAnim) gameObjects.dyingAnims
						.elementAt(i);
				// showTime counts steps left. A type-0 death set to 10 is removed after its tenth
				// step.
				if(ticks_till_step == 0){
				temp.showTime--;
				temp.nextFrame();
				if (temp.showTime < 1) {
					gameObjects.dyingAnims.removeElementAt(i);
					// the next element shifted into slot i
					i--;
				}
				}
			}
			runHitAnims();
		}
	}
	
	/**
	 * Checks every positive objective against the blue warlord. A met objective is negated and
	 * sets gameMode 5, so the next paint shows the objectives scroll. If no positive objective
	 * remains unmet, including when none was set, the red castle power and the red boss flag are
	 * zeroed, and testQuestResult then reports a win.
	 */
	void checkObjectives() {
		boolean allClear = true;
		if(objectives[0] > 0){ //gold objective
			if(gameObjects.blueWarlord.money < objectives[0])
				allClear = false;
			else {
				objectives[0] = -objectives[0];
				gameMode = 5;
			}
		}
		if(objectives[1] > 0){ //stone objective
			if(gameObjects.blueWarlord.stones < objectives[1])
				allClear = false;
			else {
				objectives[1] = -objectives[1];
				gameMode = 5;
				
		  }
		}
		if(objectives[2] > 0){ //mana objective
			if(gameObjects.blueWarlord.mana < objectives[2])
				allClear = false;
			else{
				objectives[2] = -objectives[2];
				gameMode = 5;
		  }
		}
		if(objectives[3] > 0){ //village objective
			// Needs one more village than the target: "Build 2 hamlets" is met at 3 villages.
			if(gameObjects.blueWarlord.villages < objectives[3]+1)
				allClear = false;
			else{
				objectives[3] = -objectives[3];
				gameMode = 5;
			}
		}
		if(objectives[4] > 0){ //mine objective
			if(gameObjects.blueWarlord.mines < objectives[4])
				allClear = false;
			else{
				objectives[4] = -objectives[4];
				gameMode = 5;
			}
		}
		if(objectives[5] > 0){ //shrine objective
			if(gameObjects.blueWarlord.shrines < objectives[5])
				allClear = false;
			else{
				objectives[5] = -objectives[5];
				gameMode = 5;
		  }
		}
		if(objectives[6] > 0){ // stronghold objective
			// Met as soon as the wall state differs from the stored value.
			if(gameObjects.blueWarlord.wall_state == objectives[6])
				allClear = false;
			else{
				objectives[6] = -objectives[6];
				gameMode = 5;
			}
		}
		
		//hero objective
		if(objectives[11] > 0){
			// Stays positive for good, so a mission with it never clears through this method.
			allClear = false;
		}
		
		//unit levels
		for(int i=0;i<5;i++){
			if(objectives[12 + i] > 0){
				if(gameObjects.blueWarlord.unitsLevel[i] < objectives[12 + i])
					allClear = false;
				else{
					objectives[12 + i] = -objectives[12 + i];
					gameMode = 5;
				}
			}
		}
		
		//unit counts
		for(int i=0;i<5;i++){
			if(objectives[17 + i] > 0){
				if(gameObjects.blueWarlord.unitsCounts[i] < objectives[17 + i])
					allClear = false;
				else{
					objectives[17 + i] = -objectives[17 + i];
					gameMode = 5;
				}
			}
		}
		//stronghold power
		if(objectives[22] > 0){
			// Met when the enemy castle power is at or below the target.
			if(gameObjects.redWarlord.castlePower > objectives[22])
				allClear = false;
			else{
				objectives[22] = -objectives[22];
				gameMode = 5;
			}
		}
		
		//our stronghold power
		if(objectives[23] > 0){
			// Met when the player's own castle power is at or below the target.
			if(gameObjects.blueWarlord.castlePower > objectives[23])
				allClear = false;
			else{
				objectives[23] = -objectives[23];
				gameMode = 5;
			}
		}
		
		if(allClear){
			gameObjects.redWarlord.castlePower = 0;
			gameObjects.isBossAlive[1] = false;
		}
	}

	
	/**
	 * Draws the frame for the current gameMode. In campaign mode it also runs the dialog events,
	 * the objective checks and the active mission script after the scene.
	 */
	public  void paint() {

		switch (gameMode) {
		case 0:
			// Dialog keys recorded by keyPressed are applied before drawing, so their effect shows
			// in the same frame.
			progressTextEvent();
			redrawScene(XClass.g);

			// Status 3 means the objectives scroll is up, so objectives and scripts pause.
			if (status != 3) {
				
				checkObjectives();

				// these are the interface scrolls, strings and objectives

				switch (actualMission) {
				// Missions 1, 2, 9 and 17 to 20 have their own scripts. The rest use
				// redrawSceneMission, which only shows the opening dialog, and other numbers draw
				// nothing extra.
				case 1:
					redrawSceneMission1(XClass.g);
					break;
				case 2:
					redrawSceneMission2(XClass.g);
					break;
				case 3:
					redrawSceneMission(XClass.g, 3);
					break;
				case 4:
					redrawSceneMission(XClass.g, 4);
					break;
				case 5:
					redrawSceneMission(XClass.g, 5);
					break;
				case 6:
					redrawSceneMission(XClass.g, 6);
					break;
				case 7:
					redrawSceneMission(XClass.g, 7);
					break;
				case 8:
					redrawSceneMission(XClass.g, 8);
					break;
				case 9:
					redrawSceneMission9(XClass.g);
					break;
				case 10:
					redrawSceneMission(XClass.g, 10);
					break;
				case 11:
					redrawSceneMission(XClass.g, 11);
					break;
				case 12:
					redrawSceneMission(XClass.g, 12);
					break;
				case 13:
					redrawSceneMission(XClass.g, 13);
					break;
				case 14:
					redrawSceneMission(XClass.g, 14);
					break;
				case 15:
					redrawSceneMission(XClass.g, 15);
					break;
				case 16:
					redrawSceneMission(XClass.g, 16);
					break;
				case 17:
					redrawSceneMission17(XClass.g);	
					break;
				case 18:
					redrawSceneMission18(XClass.g);
					break;
				case 19:
					redrawSceneMission19(XClass.g);
					break;
				case 20:
					redrawSceneMission20(XClass.g);
					break;
				
			}
			}
			break;
		case 1:
		case 4:
		case 7:
		case 8:
			redrawScene(XClass.g);
			break;
		case 2:

			drawLoading(XClass.g, true);

			break;
		case 3:
			drawResults();
			break;
		case 5:
			redrawScene(XClass.g);
			// Forcing status 1 makes keyPressed route FIRE to the mode-5 branch that closes the
			// scroll.
			status = 1;
			redrawObjectives();
			break;
		}

	}
	
	/**
	 * Draws a shadow one pixel down and to the right first, so the light text stands out on any
	 * background.
	 */
	protected  void draw2String(String text, int posX, int posY, int align, Graphics g) {
		
		g.setColor(70, 90, 100);
        g.drawString(text, posX+1, posY+1, align);
        g.setColor(200, 190, 140);
        g.drawString(text, posX, posY, align);
	}
	
	/**
	 * Same shadow technique as draw2String, in black and yellow.
	 */
	protected  void drawInfoString(String text, int posX, int posY, int align, Graphics g) {

			g.setColor(0, 0, 0);
	        g.drawString(text, posX+1, posY+1, align);
	        g.setColor(255, 255, 0);
	        g.drawString(text, posX, posY, align);
	}

	/**
	 * Draws a shadow one pixel down and to the right in black, then the text in white, both
	 * centred at y 40. An empty string draws nothing visible.
	 */
	private void redrawMissionBG_text(){
	XClass.g.setColor(0x000000);

	XClass.g.drawString(missionBGText,
			1 + XCanvas.WIDTH / 2,
			40 + 1, Graphics.HCENTER | Graphics.TOP);

	XClass.g.setColor(0xffffff);

	XClass.g.drawString(missionBGText,
			XCanvas.WIDTH / 2,
			40, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * Outlines one 25-pixel cell of a fixed grid: focus 1 to 3 lie on the row at y 44, 4 to 6 on
	 * the row at y 69, and 0 below the middle cell. Other values draw nothing.
	 */
	public void drawMenuFocus(final Graphics g){
		g.setColor(0xffff00);
		
		switch (actualFocus){
		case 0:
			g.drawRect(107, 94, 25, 25); 
			break;
		case 1:
			g.drawRect(82, 44, 25, 25);
			break;
		case 2:
 			g.drawRect(107, 44, 25, 25);
			break;
		case 3:
 			g.drawRect(132, 44, 25, 25);
			break;
		case 4:
 			g.drawRect(82, 69, 25, 25);
			break;
		case 5:
 			g.drawRect(107, 69, 25, 25);
			break;
		case 6:
 			g.drawRect(132, 69, 25, 25);
		}
		
	}


	/**
	 * Dark strip across the top 29 pixels, with two offset outlines forming a bevel. It sets the
	 * small system font for text drawn on it afterwards.
	 */
	public void drawQuickHelpBox(final Graphics g){
		
		g.setColor(40, 30, 25);
		g.fillRect(0, 0, 240, 29);   

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(142, 133, 79);
		g.drawRect(0, 1, 240, 27);
		g.setColor(73, 91, 101);
		g.drawRect(1, 0, 238, 29);
	}

	public void initMenuAccess(boolean value){
		for(int i=0;i<menuAccess.length;i++){
			menuAccess[i] = value;
		}
	}

	/**
	 * The menu's y is recomputed every frame from getMenuY so that it sits below the HUD. The
	 * production queue is drawn with left_side true only while the right menu is open.
	 */
	public void drawActualMenu(Graphics g) {

		if (left_menu.active) {
			left_menu.menu_y = getMenuY();
			left_menu.drawMenu(g, 0, true);
			drawProducts(false);
		} else if (right_menu.active) {
			right_menu.menu_y = getMenuY();
			right_menu.drawMenu(g, XCanvas.WIDTH, false);
			drawProducts(true);
		} else {
			
				drawProducts(false);
			
		}
	}


    /**
     * World x of the screen's left edge. Keys and testViewport hold it between 0 and 480, and the
     * earthquake may push it up to 540.
     */
    public static int viewport = 0;
    /**
     * Step per scroll. keyRepeated raises it by 1 per repeat up to 30, and keyReleased puts it
     * back to 10.
     */
    private int viewportSpeed = 10;
    // Represents blue and red stronghold images
    // Indexes current frame of an animated stonghold
    static int strongholdFrames[] = new int[2];
    public static final int BACKGROUND_SEQ[] = { 0, 1, 2 };

    /**
     * Indexed like objectives. In redrawObjectives, X is replaced by the count, and Y1 to Y5 by
     * the name of unit type 1 to 5 for the blue race. There are entries for indices 0 to 23.
     */
    public static String[] objectives_l = {
    		"Gather X gold", "Gather X stone", "Gather X mana","Build X hamlets",
            "Build X mines", "Build X shrines", "Build castle defence",
            "7","8","9",
            // 10
            "Defend for X seconds", "Defeat the enemy!", "Train level X Y1", "Train level X Y2", "Train level X Y3",
            // 15
            "Train level X Y4", "Train level X Y5", "Recruit X Y1", "Recruit X Y2", "Recruit X Y3",
            // 20
            "Recruit X Y4", "Recruit X Y5", "Weaken the enemy", "Survive all attacks"
    };


    /**
     * Number of ticks per world step while a menu is open.
     */
    static int MAKE_STEP_WHILE_IN_MENU = 5;

    /**
     * 0 scrolls to the castle, 1 plays the explosions, 2 shows the result text and waits for FIRE.
     */
    byte victory_state;

    /**
     * Index 0 for a victory, index 1 for a defeat.
     */
    static byte[][] TXT_ENDING = {
            GameObjects.convertToByteString("Victory", false),
            GameObjects.convertToByteString("Defeat", false) };
    static byte[][] SUBTITLE_ENDING = {
            GameObjects.convertToByteString("You have vanquished the enemy", false),
            GameObjects.convertToByteString("You were vanquished", false) };

    byte[] txt_ending;
    /**
     * Subtitle already split into lines that fit the screen width.
     */
    byte[][] subtitle_ending;
    /**
     * 0 is the blue castle at the left, 1 the red castle at the right.
     */
    byte castleToDestroy;
    /**
     * 0 for a boss or a castle that is not upgraded. It selects the rows of destroySteps,
     * burnDisplayOrder and the ruin images.
     */
    byte castleToDestroyLevel;

    /**
     * One row per castle level. Each entry is the vertical distance from the previous explosion,
     * and row 0 also gives the y offsets of the four explosions on a level-0 castle.
     */
    static final int destroySteps[][] = {
        { 84, 35, 76, 14 },
        { 35, 30, 30, 30 },
        { 25, 30, 30, 30, 30 },
    };

    /**
     * destroyPosition indexes the current row of destroySteps. destroyClipY is the top of the clip
     * used while exploding, so everything of the castle above it disappears step by step.
     */
    byte destroyPosition;
    short destroyClipY;

    // Animated Explosion for the ending
    ImLoader explosionAnimation;
    /**
     * Frame count of the explosion animation, taken from the length of its width table.
     */
    byte explosionAnimationFrameCount;
    // index for first explosetion second explosion
    byte explosionFrameIdxS[];
    // position Y for first explosetion second explosion
    short explosionYs[];
    // Ether Lord death explosions: positions, order and animation state
    short explosionXs[];
    /**
     * explosionOrder gives the sequence in which the Ether Lord positions blow up, and explosion
     * indexes it.
     */
    short explosionOrder[];
    short explosion;
    /**
     * expl1Idx is the frame of the current Ether Lord explosion, and expl2Idx is the frame of the
     * previous one still playing, with -1 for none.
     */
    short expl1Idx;
    short expl2Idx;

    /**
     * Shows at most two enchantments, centred under the HUD, each with a bar of its remaining
     * duration. The bar is the icon width times duration over full duration, so a 20-pixel icon at
     * 30 of 60 gives 10 pixels.
     */
    public void drawEnchants() {
        int num_enchants = gameObjects.playerW.getNumberOfActiveEnchantments();
        if (num_enchants > 0) {
            // gap between the icons
            int koz = CLImageTracker.spell_icons.getWidth() >> 2;
            // Centres the whole row of icons plus gaps. For 20-pixel icons (gap 5) and two
            // enchantments the row is 2*25-5 = 45 pixels wide.
            int x = (XCanvas.WIDTH - num_enchants
                    * (CLImageTracker.spell_icons.getWidth() + koz) - koz) >> 1;
            int y = getMenuY() + 2;
            Spell[] enchants = new Spell[num_enchants];
            enchants[0] = gameObjects.playerW.enchantment1;
            if (num_enchants > 1)
                enchants[1] = gameObjects.playerW.enchantment2;
            for (int i = 0; i < num_enchants; ++i) {
                // The icon index is split into sheet coordinates by 11 per row, so 13 gives 1 and
                // 2.
                int idx = Spell.getIconIdx(enchants[i].type);
                CLImageTracker.spell_icons.drawSubImage(g, x, y, idx / 11,
                        idx % 11);
                // remaining duration bar under the icon
                int length = CLImageTracker.spell_icons.getWidth()
                        * enchants[i].duration
                        / Spell.getDurationByType(enchants[i].type,
                                gameObjects.playerW.intelligence - 1);
                g.setColor(16122368);
                g.fillRect(x, y + CLImageTracker.spell_icons.getHeight(),
                        length, 4);
                g.setColor(9767430);
                g.drawRect(x, y + CLImageTracker.spell_icons.getHeight(),
                        CLImageTracker.spell_icons.getWidth(), 4);
                // two icons per row
                if ((i + 1) % 2 == 0) {
                    y += CLImageTracker.spell_icons.getHeight() + koz;
                    x = (XCanvas.WIDTH - num_enchants
                            * (CLImageTracker.spell_icons.getWidth() + koz) - koz) >> 1;
                }
                // Advances to the next icon slot. After a row break x was reset to the row start,
                // so this also places the first icon of the new row.
                x += CLImageTracker.spell_icons.getWidth() + koz;
            }
        }
    }

    /**
     * The image depends only on castle level. upgradeCastle calls this again after a level rises.
     */
    ImLoader setupStronghold(int level) {
        return imageTracker.getImageForStronghold(level);
    }

    /**
     * x of the ending explosions on screen, set when the scroll to the castle finishes.
     */
    short explosionX = 25;
    /**
     * x offsets of the four explosions on a level-0 castle, mirrored from the right edge when the
     * red side is destroyed.
     */
    short encampExplosionXs[] = { 0, 30, 15, 40 };
    /**
     * blinkTime is in milliseconds, and blink toggles each time it runs out.
     */
    short blinkTime;
    boolean blink;
    // 2D arrays for positioning flame images
    byte burnDisplayOrder[][] = { { 1, 0, 0 }, { 1, 2, 0, 0 }, { 1, 2, 0, 0 } };
    /**
     * Rows by castle level. In burnDisplayOrder, 0 means a flame and n means ruin image n-1, while
     * X and Y place each piece from the castle's edge and from the ruin's top. The red side is
     * mirrored from the right edge of the screen.
     */
    short burnDisplayX[][] = { { 0, 14, 50 }, { 0, 36, 8, 44 }, { 0, 26, 6, 36 } };
    short burnDisplayY[][] = { { 0, -8, -4 }, { 0, 16, -10, -6 }, { 0, 20, -12, -8 } };
    /**
     * Animation frame of each flame in the ruins, cycling 0 to 3.
     */
    byte burnFrameIdx[];
    // boss
    Boss bossToKill;
    // color palette for result screen
    static final int PAL_VICTORY[] =
        { 16777215, -84952, -347865, -544985, -939226, -1465051,
            -2122205, -3042271, -4159458, -5473765, -7116777, -8956909,
            -11257075, -13819897, -16777216
        };

    static final int PAL_DEFEAT[] =
        { 16777215, -709888, -841216, -1037824, -1431296, -1890560,
            -2546176, -3464448, -4513536, -5759744, -7399168, -9235456,
            -11465216, -13891584, -16777216
        };

    /**
     * Frame counter for castle flames. (flame_idx & 7) >> 1 yields 0 to 3, changing every second
     * frame.
     */
    int flame_idx;
    /**
     * Animation state of drawAbilityFrame: timInd counts calls, and offs shifts the dotted frame.
     */
    int timInd;
    int offs;
    int pal_blue_dark[];
    int pal_blue_light[];
    int pal_red_dark[];
    int pal_red_light[];
    /**
     * Palettes for the centre announcements: red for kill streaks of the red side, blue for those
     * of the blue side.
     */
    int pal_red[] =
        { 16777215, 0xFFFFC8B8, 0xFFF4B9AA, 0xFFE8A99C, 0xFFDD9A8E, 0xFFD28B80,
            0xFFC77B72, 0xFFBC6C64, 0xFFB05D56, 0xFFA54D48, 0xFF9A3E3A, 0xFF8E2F2C,
            0xFF831F1E, 0xFF781010, -16777216, -1
        };
    int pal_blue[] =
        { 16777215, 0xFFC0DCFF, 0xFFB1CDF4, 0xFFA3BEE8, 0xFF94AFDD, 0xFF85A0D2,
            0xFF7791C7, 0xFF6882BC, 0xFF5973B0, 0xFF4B64A5, 0xFF3C559A, 0xFF2D468E,
            0xFF1F3783, 0xFF102878, -16777216, -1
        };

    /**
     * Two colours per side, for the two lines of each castle power bar. Row 0 is blue and row 1 is
     * red.
     */
    static final int power_cols[][] =
        { { 2132735, 27876 }, { 16122368, 11341064 } };

    static final int COL_SPLITTER = 13737334;

    /**
     * Ticks left for showing village and mine counts. The # key sets it to BUILD_STAT_TIME, which
     * is in milliseconds, divided by DT.
     */
    public static int buildings_stats_time = 0;

    static final int BUILD_STAT_TIME = 3000;

    /**
     * Reused text buffers for the HUD numbers, so no strings are created per frame.
     */
    ByteStringBuffer gold;
    ByteStringBuffer stone;
    ByteStringBuffer mana;
    ByteStringBuffer villages;
    ByteStringBuffer mines;

    static final int COL_VICTORY = 16692264;

    static final int COL_DEFEAT = 14101248;

    static final int COL_VICT_SCROLL = 12026397;

    static final int COL_DEF_SCROLL = 10627596;

    static final int COL_RES_STROKE = 11781578;

    static final int COL_RES_WRITE = 13359066;

    static final int COL_RES_WRITE2 = -2768506;

    static final int COL_RES_WRITE3 = -331056;

    /**
     * result_offset is the scroll position of the casualties list, from 0 down to
     * result_offset_min. result_padding is the inner margin of the list.
     */
    int result_offset;
    int result_padding;
    int result_offset_min;


    /**
     * While set, missions 19 and 20 hold the red castle at 500 power every frame.
     */
    private boolean castleImmortal;
    private int rpgCharacter;
	

    /**
     * Lines of the current loading tip, or null for no tip box.
     */
    static byte[][] TIP_TEXT;

    static final byte HIT_ANIM_BLOOD = 0;
    static final byte HIT_ANIM_STONE = 1;
    static final byte HIT_ANIM_BONE = 2;
    static final byte HIT_ANIM_WOOD = 3;
    /**
     * HitAnim entries added by addHitAnim, advanced by runHitAnims and drawn by drawHitAnims.
     */
    static Vector hitAnims;
    public static final byte RAIN_STONE = 0;
    public static final byte RAIN_BLOOD = 1;
    public static final byte RAIN_FIRE = 2;
    public static int DROP_MAX_SPEED;
    public static int DROP_MIN_SPEED;
    public static Rain blueRain = null;
    public static Rain redRain = null;

    /**
     * World x where each side's spike field starts: just right of a level-2 castle image for blue,
     * and mirrored from the right edge for red.
     */
    static int spike_start_x[] = new int[2];
    static int spikes_width = 150;

    /**
     * Indexed by line and then by spike. Heights are fixed-point with 8 fraction bits.
     */
    static short spike_x[][];
    static short spike_y[][];
    static short spike_height[][];
    static short spike_time[][];
    static boolean spike_dir_up[][];
    /**
     * Slope used to shift each further spike line to the right.
     */
    static final int spike_dx = 28;
    static final int spike_dy = 26;
    /**
     * Milliseconds a spike rests at the bottom or top before reversing.
     */
    static final int spike_wait_time = 300;

    static int spike_speed;
    /**
     * Milliseconds each side's spikes still run. 0 or less means over.
     */
    static int spike_runTime[] = new int[2];
    static int armageddonTime = 0;
    static int disenchantTime = 0;
    static int disenchantInd = 0;
    static int rainTime = 0;

    static int positions[] = { 1, 2, 3, 4, 5, 4, 3, 2, 1 };
    /**
     * Frame and direction of the bouncing hand in runHandOfFire.
     */
    static int curpos = 0;
    static boolean dir = true;
    static boolean hand_type = false;

    static int blueHandTime = 0;
    static int redHandTime = 0;

    static int redHandType = 0;
    static int blueHandType = 0;
    /**
     * quakeTime is the duration in milliseconds and qTime the time elapsed. quakeDifferenceX sums
     * all shifts, so the viewport can be put back when the quake ends.
     */
    static int quakeTime = 0;
    static int lastQuakeX = 0;
    static int quakeDifferenceX = 0;
    static boolean quakeLeft = true;

    static int quakeSpeed = 1;
    static final int MAX_QUAKE_MOVE_X = 20;
    static final int QUAKE_RADIUS_X = 1;

    static final int QUAKE_MIN_MOVE = 2;
    static final int QUAKE_MAX_MOVE = 13;
    static final int QUAKE_SPEED = 1;

    /**
     * Fixed-point changes of the shake amplitude with 8 fraction bits: acceleration for the first
     * three quarters, deceleration after.
     */
    static int quakeAcc, quakeDecc;
    static int time34;
    static int qTime = 0;
    /**
     * Program counter and flags of scriptEtherLordDeath. scriptLoop is false on an instruction's
     * first frame.
     */
    int scriptIp;
    boolean scriptLoop;
    boolean nextInstruction;
    DyingAnim lastExplosion;
    int ethExplIndex;
    /**
     * Offsets of the Ether Lord's death explosions from the boss's left edge and top.
     */
    static final int exX[] = { 135, 85, 112, 90, 117, 86, 105, 127, 123, 101,
            120, 140, 157, 100, 124, 150, 177 };
    static final int exY[] = { 150, 137, 130, 122, 115, 104, 105, 104, 82, 70,
            65, 62, 67, 40, 36, 42, 35 };
    /**
     * sinkClip is the width revealed by the sinking animation, fixed-point with 8 fraction bits.
     * bossY is the boss's y in the same format.
     */
    int sinkClip;
    int bossY;
    boolean redEffect;

    /**
     * Switches to the ending. On a win the enemy castle (or red boss) is destroyed, and on a loss
     * the player's. The Ether Lord instead starts its own script, which replaces mode 4 with mode
     * 8.
     */
    void startVictoryDefeatState() {
        gameMode = 4;
        victory_state = 0;
        bossToKill = null;

        left_menu.active = right_menu.active = false;
        if (result == 1) {
            txt_ending = TXT_ENDING[0];
            subtitle_ending = CLImageTracker.font_small.splitText(
                    SUBTITLE_ENDING[0], XCanvas.WIDTH);
            // The enemy's castle is at the right when the enemy is red.
            castleToDestroy = (gameObjects.redWarlord == gameObjects.enemyW) ? (byte) 1
                    : (byte) 0;
            castleToDestroyLevel = (byte) gameObjects.enemyW.castleLevel;
            if (boss != null) {
                bossToKill = boss;
                // A boss is exploded the way a level-0 castle is.
                castleToDestroyLevel = 0;

				// start the death script if it is the Ether Lord
				if (bossToKill.bossType == Boss.BOSS_ETHERLORD)
					startScriptEtherLordDeath();
            }
        } else {
            txt_ending = TXT_ENDING[1];
            subtitle_ending = CLImageTracker.font_small.splitText(
                    SUBTITLE_ENDING[1], XCanvas.WIDTH);
            castleToDestroy = (gameObjects.redWarlord == gameObjects.playerW) ? (byte) 1
                    : (byte) 0;
            castleToDestroyLevel = (byte) gameObjects.playerW.castleLevel;
            // the boss will be killed
            if (blueBoss != null) {
                bossToKill = blueBoss;
                castleToDestroyLevel = 0;
            }
        }

        // The frame count of the explosion comes from the dying width table at index 1, and its
        // image from dying index 5.
        short[] explosions[] = new short[1][];
        explosions[0] = GameObjects.DYING_WIDTHS[1];
        short[] explosionOffsets[] = new short[1][];
        explosionOffsets[0] = GameObjects.DYING_OFFSETS[1];
       
        explosionAnimation = imageTracker.getImageForDying(5);
        explosionAnimationFrameCount = (byte) explosions[0].length;
        // Two explosion slots. The y value -100 marks an empty slot.
        explosionFrameIdxS = new byte[2];
        explosionYs = new short[2];
    }

    /**
     * The headline is always drawn. The subtitle and the blinking "Press 5" follow only once the
     * explosions are over, in state 2.
     */
    void drawAdditionalVictoryStuff() {
        CLImageTracker.font_announcements.palette = (result == 1) ? PAL_VICTORY
                : PAL_DEFEAT;
        int y = XCanvas.HEIGHT / 3;
        CLImageTracker.font_announcements.textOutCenter(g, XCanvas.WIDTH >> 1, y,
                txt_ending);
        if (victory_state == 2) {
            y += CLImageTracker.font_announcements.char_height;
            CLImageTracker.font_small.palette[1] = 0xFF000000
                    + ((result == 1) ? COL_VICTORY : COL_DEFEAT);
            CLImageTracker.font_small.palette[2] = 0xFF000000;
            for (int i = 0; i < subtitle_ending.length; ++i) {
                CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH >> 1, y,
                        subtitle_ending[i]);
                y += CLImageTracker.font_small.char_height;
            }
            if (blink)
                CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH >> 1, y,
                        CLLocales.getByteString("Press 5"));
        }
    }

    /**
     * Advances the ending once per tick, as a state machine over victory_state.
     */
    void runVictoryDefeat() {
        switch (victory_state) {
        // scroll viewport to castle
        case 0:
            boolean done = false;
            // On a 240-pixel screen the red castle is reached at viewport 480, approached at
            // viewportSpeed pixels per tick.
            if (castleToDestroy == 0) {
                if (viewport > 0)
                    viewport -= viewportSpeed;
                if (viewport <= 0) {
                    done = true;
                    viewport = 0;
                }
            } else {
                if (viewport < 720 - XCanvas.WIDTH)
                    viewport += viewportSpeed;
                if (viewport >= 720 - XCanvas.WIDTH) {
                    done = true;
                    viewport = 720 - XCanvas.WIDTH;
                }
            }
            if (done) {
                victory_state = 1;
                // set explosionRange to castle position
                if (castleToDestroy == 1) {
                    // Centres the explosion on the castle, 10 pixels from the right edge or 25
                    // from the left.
                    explosionX = (short) (XCanvas.WIDTH - 10 - (GameObjects.DYING_SIZE[0][5] >> 1));
                } else {
                    explosionX = (short) (25 - (GameObjects.DYING_SIZE[0][5] >> 1));
                }
                // destroy archers in tower
                boolean archerOwnedByBlue = (castleToDestroy == 0);
                GameObject temp;
                for (int i = 0; i < gameObjects.getLiveObjects().size(); ++i) {
                    temp = (GameObject) gameObjects.getLiveObjects()
                            .elementAt(i);
                    if (temp instanceof Archer
                            && temp.isOwnedByBlue() == archerOwnedByBlue) {
                        ((Archer) temp).setHitPoints(0);
                        ((Archer) temp).magicHitPoints = 0;
                    }
                }
                // The first blast goes at the castle top plus the row's first step. For a level-1
                // castle 80 pixels high the top is 213-80 = 133, so the clip starts at 133 and the
                // blast sits at 168. For a boss, its positionY stands in for the height.
                destroyPosition = 0;
				if (bossToKill == null) {
					explosionYs[0] = (short) ((castleToDestroy == 0) ? blueStronghold
							.getHeight()
							: redStronghold.getHeight());
				} else {
					explosionYs[0] = (short) bossToKill.positionY;
				}

				if (castleToDestroyLevel == 2) {
					explosionYs[0] += CLImageTracker.tower_top.getHeight();
				}

                explosionYs[0] = (short) (213 - explosionYs[0]);
                destroyClipY = explosionYs[0];

                // Level 0 has no step chain. Its four explosions all run from slot 0's frame.
                if (castleToDestroyLevel > 0) {
                    explosionYs[0] += destroySteps[castleToDestroyLevel][destroyPosition];
                } else {
                    explosionFrameIdxS[0] = 0;
                }
                explosionYs[1] = -100;
                // Other bosses leave the world at once and their explosions take their place. The
                // Ether Lord stays for its own script.
                if (bossToKill != null && bossToKill.bossType != Boss.BOSS_ETHERLORD) {
                    gameObjects.getLiveObjects().removeElement(bossToKill);
                }
				if (bossToKill != null
						&& bossToKill.bossType == Boss.BOSS_ETHERLORD) {
					// Eleven fixed positions around the Ether Lord, moved to its x and its foot.
					// order sets the sequence in which they blow up.
					short ex[] = { 18, 44, 30, 18, 44, 30, 18, 44, 30, 18, 44 };
					short ey[] = { 27, 27, 46, 62, 62, 80, 97, 97, 115, 132,
							132 };
					short order[] = { 6, 1, 3, 7, 0, 9, 2, 10, 4, 8, 5, };
					for (int i = 0; i < ex.length; i++) {
						ex[i] += bossToKill.positionX - 50;
						ey[i] += 213
								- bossToKill.frames.getHeight(0,
										0) - (explosionAnimation.getHeight() >> 1);
					}
					explosionXs = ex;
					explosionYs = ey;
					explosionOrder = order;
					explosion = 0;
					expl1Idx = 0;
					expl2Idx = -1;
				}
            }
            break;
        // animate explosions
        case 1:
			if (bossToKill == null
					|| bossToKill.bossType != Boss.BOSS_ETHERLORD) {
				// When a slot's animation ends, slot 1 moves into slot 0 and slot 1 empties, so
				// slot 0 always holds the older explosion.
				for (int i = 0; i < 2; ++i) {
					if (explosionYs[i] != -100
							&& ++explosionFrameIdxS[i] >= explosionAnimationFrameCount) {
						int idx = i;
						if (i < 1) {
							++idx;
							explosionYs[i] = explosionYs[idx];
							explosionFrameIdxS[i] = explosionFrameIdxS[idx];
						}
						explosionYs[idx] = -100;
						explosionFrameIdxS[idx] = 0;
					}
				}
				// At frame 6 of the current blast the next one is queued one step lower. The clip
				// also drops, taking the first step as well on the first move.
				if (explosionFrameIdxS[0] == 6) {
					++destroyPosition;
					if (destroyPosition < destroySteps[castleToDestroyLevel].length
							&& castleToDestroyLevel > 0) {
						explosionYs[1] = (short) (explosionYs[0] + destroySteps[castleToDestroyLevel][destroyPosition]);
						if (castleToDestroyLevel > 0) {
							if (destroyPosition == 1) {
								destroyClipY += destroySteps[castleToDestroyLevel][0];
							}
							destroyClipY += destroySteps[castleToDestroyLevel][destroyPosition];
						}
					} else {
						// Steps exhausted: the ruins appear. Flames get staggered frames by (j++)
						// & 3, so three flames start at 0, 1 and 2.
						victory_state = 2;
						blink = false;
						blinkTime = 400;
						int j = 0;
						burnFrameIdx = new byte[burnDisplayOrder[castleToDestroyLevel].length];
						for (int i = 0; i < burnFrameIdx.length; ++i)
							if (burnDisplayOrder[castleToDestroyLevel][i] == 0)
								burnFrameIdx[i] = (byte) ((j++) & 3);
					}
				}
			} else {
				// Ether Lord death explosions
				boss.runRedEffect();
				// Each Ether Lord explosion runs 8 frames before the next begins. The previous one
				// keeps playing in expl2Idx, and the last one is held until it ends.
				expl1Idx++;
				if (expl2Idx >= 0)
					expl2Idx++;
				if (expl2Idx == explosionAnimationFrameCount)
					expl2Idx = -1;
				// The boss flashes red from the third frame of each explosion.
				if (expl1Idx == 3)
					boss.setRedEffect();
				if (expl1Idx == 8) {
					explosion++;
					if (explosion < explosionOrder.length) {
						expl2Idx = expl1Idx;
						expl1Idx = 0;
					} else
						explosion--;
				}
				if ((expl1Idx == explosionAnimationFrameCount)
						&& (explosion == explosionOrder.length - 1)) {
					
					// The last explosion has finished, so the result text is shown.
					victory_state = 2;
					System.out.println("Explosions over !!!");
					blink = false;
					blinkTime = 400;
				}
			}

            break;
        // blink
        case 2:
            // The prompt blinks every 400 ms.
            blinkTime -= XCanvas.DT;
            if (blinkTime <= 0) {
                blink = !blink;
                blinkTime = 400;
            }

            if (bossToKill != null && bossToKill.bossType == Boss.BOSS_ETHERLORD) {
                // The boss'allready dead.
            } else {
                // animate last explosion
                if (explosionYs[0] != -100
                        && ++explosionFrameIdxS[0] >= explosionAnimationFrameCount) {

                    explosionYs[0] = -100;
                    explosionFrameIdxS[0] = 0;
                }
                for (int i = 0; i < burnFrameIdx.length; ++i) {
                    if (burnDisplayOrder[castleToDestroyLevel][i] == 0) {

                        ++burnFrameIdx[i];
                        burnFrameIdx[i] &= 3;
                    }
                }
            }
            break;
        }
    }

    // advances the stronghold animation frame, wrapping after four frames
    public static void nextStrongHoldFrame(int blueOrRed) {
        if (++strongholdFrames[blueOrRed] >= 4) {
            strongholdFrames[blueOrRed] = 0;
        }
    }

/**
 * Class implements game canvas and game execution.
 */
	private int					bossHP						= 100;


	/**
	 * Static so that the static animation helpers can test for a step tick.
	 */
	static int					ticks_till_step				= 0;

	/**
	 * Draws both castles unless the ending has reached state 2, when ruins are drawn instead.
	 * While exploding, the castle is clipped below destroyClipY. Flames appear when power falls
	 * below a quarter of the level's maximum, for example below 250 of 1000.
	 */
	public void drawStrongholds( Graphics g )
	{
		if( gameMode != 4 || victory_state != 2 )
		{
			if( blueStronghold != null )
			{
				if( gameMode == 4 && victory_state == 1 )
				{
					// The master clip makes ImLoader drawing respect the same clip as Graphics.
					g.setClip( 0, destroyClipY, XCanvas.WIDTH, XCanvas.HEIGHT );
					ImLoader.setMasterClip( 0, destroyClipY, XCanvas.WIDTH, XCanvas.HEIGHT );
				}
				blueStronghold.transform = Sprite.TRANS_NONE;
				// The blue castle's left edge is at world x 0.
				blueStronghold.drawSubImage( g, -1 * viewport, 213 - blueStronghold.getHeight(), 0, strongholdFrames[0] );
				if( gameObjects.blueWarlord.castleLevel == 2 )
					CLImageTracker.tower_top.draw( g, -1 * viewport, 213 - blueStronghold.getHeight() - CLImageTracker.tower_top.getHeight(),
							Graphics.TOP | Graphics.LEFT );
				if( gameObjects.blueWarlord.castlePower < GameObjects.CASTLE_LEVEL_HP[gameObjects.blueWarlord.castleLevel] >> 2 )
					CLImageTracker.flames.drawSubImage( g, -1 * viewport - CLImageTracker.flame_offset, 213 - CLImageTracker.flames.getHeight(), 0,
							( flame_idx & 7 ) >> 1 );
				// Animation runs only after something sets a non-zero frame. It stops again when
				// nextStrongHoldFrame wraps to 0.
				if( strongholdFrames[0] != 0 )
				{
					if( ticks_till_step == 0 )
						nextStrongHoldFrame( 0 );
				}
			}

			if( redStronghold != null )
			{
				if( gameMode == 4 && victory_state == 1 )
				{
					g.setClip( 0, destroyClipY, XCanvas.WIDTH, XCanvas.HEIGHT );
					ImLoader.setMasterClip( 0, destroyClipY, XCanvas.WIDTH, XCanvas.HEIGHT );
				}
				// The red castle is the blue one mirrored, with its right edge at world x 720.
				redStronghold.transform = Sprite.TRANS_MIRROR;
				redStronghold.drawSubImage( g, 720 - viewport - redStronghold.getWidth(), 213 - redStronghold.getHeight(), 0, strongholdFrames[1] );
				if( gameObjects.redWarlord.castleLevel == 2 )
					CLImageTracker.tower_top.drawRegion( g, 0, 0, CLImageTracker.tower_top.getWidth(), CLImageTracker.tower_top.getHeight(), Sprite.TRANS_MIRROR,
							720 - viewport - CLImageTracker.tower_top.getWidth(),
							213 - redStronghold.getHeight() - CLImageTracker.tower_top.getHeight(), Graphics.TOP | Graphics.LEFT );
				if( gameObjects.redWarlord.castlePower < GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel] >> 2 )
					CLImageTracker.flames.drawSubImage( g, 720 - viewport - CLImageTracker.flames.getWidth() + CLImageTracker.flame_offset,
							213 - CLImageTracker.flames.getHeight(), 0, ( flame_idx & 7 ) >> 1 );
				if( strongholdFrames[1] != 0 )
				{
					if( ticks_till_step == 0 )
						nextStrongHoldFrame( 1 );
				}
			}
			flame_idx++;
		}
		// The master clip is put back before any other image drawing.
		ImLoader.setMasterClip( 0, 0, XCanvas.WIDTH, XCanvas.HEIGHT );

		if( gameMode == 4 )
		{
			if( victory_state == 2 && bossToKill == null )
			{
				// Ruins are drawn in screen coordinates, because the viewport was moved fully to
				// that castle.
				int y = CLImageTracker.castleDestroyed[castleToDestroyLevel][0].getHeight();
				y = 213 - y;
				g.setClip( 0, 0, XCanvas.WIDTH, 213 );
				for( int i = 0; i < burnDisplayOrder[castleToDestroyLevel].length; i++ )
				{
					byte type = burnDisplayOrder[castleToDestroyLevel][i];

					if( castleToDestroy == 1 )
					{
						// For the red side, x is measured from the right screen edge and the
						// piece's own width is taken off.
						int x = XCanvas.WIDTH - burnDisplayX[castleToDestroyLevel][i];
						if( type == 0 )
							x -= CLImageTracker.flames.getWidth();
						else
							x -= CLImageTracker.castleDestroyed[castleToDestroyLevel][type - 1].getWidth();

						if( type == 0 )
							CLImageTracker.flames.drawSubImage( g, x, y + burnDisplayY[castleToDestroyLevel][i], 0, burnFrameIdx[i] );
						else
						{
							Im ruinImage = CLImageTracker.castleDestroyed[castleToDestroyLevel][type - 1];
							ruinImage.drawRegion( g, 0, 0, ruinImage.getWidth(), ruinImage.getHeight(), Sprite.TRANS_MIRROR, x, y + burnDisplayY[castleToDestroyLevel][i],
									Graphics.TOP | Graphics.LEFT );
						}
					}
					else
					{
						int x = burnDisplayX[castleToDestroyLevel][i];
						if( type == 0 )
							CLImageTracker.flames.drawSubImage( g, x, y + burnDisplayY[castleToDestroyLevel][i], 0, burnFrameIdx[i] );
						else
							CLImageTracker.castleDestroyed[castleToDestroyLevel][type - 1].draw( g, x, y + burnDisplayY[castleToDestroyLevel][i],
									Graphics.TOP | Graphics.LEFT );
					}
				}

				g.setClip( 0, 0, XCanvas.WIDTH, XCanvas.HEIGHT );
			}

			if( bossToKill == null || bossToKill.bossType != Boss.BOSS_ETHERLORD )
				if( victory_state == 1 || victory_state == 2 )
				{
					g.setClip( 0, 0, XCanvas.WIDTH, XCanvas.HEIGHT );
					// Upgraded castles show up to two chained blasts and return here. Level 0
					// falls through to the four explosions.
					if( castleToDestroyLevel > 0 )
					{
						for( int i = 0; i < 2; i++ )
						{
							if( explosionYs[i] != -100 )
								explosionAnimation.drawSubImage( g, explosionX,
										explosionYs[i] - ( explosionAnimation.getHeight( 0, explosionFrameIdxS[i] ) >> 1 ), 0, explosionFrameIdxS[i] );
						}
						return;
					}
					if( explosionYs[0] != -100 )
						for( int i = 0; i < encampExplosionXs.length; i++ )
						{
							// draw explosions to animate encampment destruction
							if( result == 1 )
								explosionX = ( short )( XCanvas.WIDTH - encampExplosionXs[i] - 88 );
							else
								explosionX = encampExplosionXs[i];
							// Each of the four uses slot 0's frame plus its index, so they play
							// one frame apart. Frames outside the animation are skipped.
							int frame_idx = explosionFrameIdxS[0] + i;
							if( frame_idx >= 0 && frame_idx < explosionAnimationFrameCount )
								explosionAnimation.drawSubImage( g, explosionX,
										explosionYs[0] + destroySteps[0][i] - ( explosionAnimation.getHeight() >> 1 ), 0, frame_idx );
						}
				}
		}
	}

	/**
	 * The backdrop repeats as panels of screen width: plain at world 0, mirrored next, then plain
	 * again. Viewport 240 decides which pair overlaps the screen.
	 */
	public void drawBackgrounds( Graphics g )
	{

		g.setFont( Font.getFont( Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL ) );
		g.setColor( 0, 0, 0 );
		g.fillRect( 0, 0, XCanvas.WIDTH, XCanvas.HEIGHT );
		if( CLImageTracker.background != null )
		{
			if( viewport <= 240 )
			{
				CLImageTracker.background.draw( g, 0 - viewport, 0, Graphics.TOP | Graphics.LEFT );
				CLImageTracker.background
						.drawRegion( g, 0, 0, CLImageTracker.background.getWidth(), CLImageTracker.background.getHeight(), Sprite.TRANS_MIRROR, XCanvas.WIDTH - viewport, 0,
								Graphics.TOP | Graphics.LEFT );
			}
			if( viewport > 240 )
			{
				CLImageTracker.background
						.drawRegion( g, 0, 0, CLImageTracker.background.getWidth(), CLImageTracker.background.getHeight(), Sprite.TRANS_MIRROR, XCanvas.WIDTH - viewport, 0,
								Graphics.TOP | Graphics.LEFT );
				CLImageTracker.background.draw( g, 2 * XCanvas.WIDTH - viewport, 0, Graphics.TOP | Graphics.LEFT );
			}
		}
	}

	/**
	 * Writes each side's race, its wizardry and ability values, and the AI's current unit, build
	 * and magic strategies into the corners.
	 */
	public void drawRaceInfo( Graphics g )
	{
		switch( gameObjects.blueWarlord.race )
		{
			case GameObjects.BARBARIANS_SIDE:
			{
				draw2String( CLLocales.getString( "BARBARIANS" ), 2, 54, Graphics.TOP | Graphics.LEFT, g );
				break;
			}
			case GameObjects.ORCS_SIDE:
			{
				draw2String( CLLocales.getString( "ORCS" ), 2, 54, Graphics.TOP | Graphics.LEFT, g );
				break;
			}
			case GameObjects.UNDEAD_SIDE:
			{
				draw2String( CLLocales.getString( "UNDEAD" ), 2, 54, Graphics.TOP | Graphics.LEFT, g );
				break;
			}
			case GameObjects.DEMONS_SIDE:
			{
				draw2String( CLLocales.getString( "DEMONS" ), 2, 54, Graphics.TOP | Graphics.LEFT, g );
				break;
			}
		}
		draw2String( "[" + gameObjects.blueWarlord.wizardry + "/" + gameObjects.blueWarlord.ability + "]", 2, 40, Graphics.TOP | Graphics.LEFT, g );

		switch( gameObjects.redWarlord.race )
		{
			case GameObjects.BARBARIANS_SIDE:
			{
				draw2String( CLLocales.getString( "BARBARIANS" ), 238, 54, Graphics.TOP | Graphics.RIGHT, g );
				break;
			}
			case GameObjects.ORCS_SIDE:
			{
				draw2String( CLLocales.getString( "ORCS" ), 238, 54, Graphics.TOP | Graphics.RIGHT, g );
				break;
			}
			case GameObjects.UNDEAD_SIDE:
			{
				draw2String( CLLocales.getString( "UNDEAD" ), 238, 54, Graphics.TOP | Graphics.RIGHT, g );
				break;
			}
			case GameObjects.DEMONS_SIDE:
			{
				draw2String( CLLocales.getString( "DEMONS" ), 238, 54, Graphics.TOP | Graphics.RIGHT, g );
				break;
			}
		}
		draw2String( "[" + gameObjects.redWarlord.wizardry + "/" + gameObjects.redWarlord.ability + "]", 238, 40, Graphics.TOP | Graphics.RIGHT, g );
		draw2String( "[" + computer.actualUnitsStrategy + "," + computer.actualBuildStrategy + "," + computer.actualMagicStrategy + "]", 238, 75,
				Graphics.TOP | Graphics.RIGHT, g );
	}

	/**
	 * Draws a dotted square, 16 pixels wide, around an ability icon. offs shifts by 2 every 10
	 * calls, so the dots jump between positions.
	 */
	private void drawAbilityFrame( int x, int y )
	{
		timInd++;
		if( timInd > 500 )
			timInd = 0;
		if( timInd % 10 == 0 )
		{
			offs += 2;
			offs = offs % 4;
		}
		g.setColor( 0xC0 << 16 | 0xFF << 8 | 0x00 );
		for( int i = 1; i < 16; i++ )
		{
			if( ( i + offs ) % 4 == 0 )
			{
				g.drawRect( x + i, y, 1, 1 );
				g.drawRect( x + i, y + 15, 1, 1 );
			}
			if( ( i + offs ) % 4 == 2 )
			{
				g.drawRect( x, y + i, 1, 1 );
				g.drawRect( x + 15, y + i, 1, 1 );
			}
		}
	}

	/**
	 * The first three abilities go in one row, and the rest in a second row below. Blue fills from
	 * the left, red from the right edge. With 16-pixel icons the slot is 20, so blue's fourth
	 * ability sits at x 0 on the second row.
	 */
	public void drawAbilityIcons( Graphics g, Person w )
	{
		if( w == null )
			return;
		// Slot size is icon width plus a quarter, which leaves a gap.
		int size = CLImageTracker.abilities.getWidth() * 5 / 4;
		int y = getMenuY() + 2, p = 0;
		if( w.ownedByBlue )
		{
			for( int i = 0; i < 25; i++ )
			{
				if( w.abil( i ) )
				{
					if( p <= 2 )
					{
						CLImageTracker.abilities.drawSubImage( g, 4 + p * size, y, 0, i );
						if( w.isMagicAbility( i ) )
							this.drawAbilityFrame( 4 + p * size, y );
					}
					else
					{
						CLImageTracker.abilities.drawSubImage( g, ( p - 3 ) * size, y + size, 0, i );
						if( w.isMagicAbility( i ) )
							this.drawAbilityFrame( ( p - 3 ) * size, y + size );
					}
					p++;
				}
			}
		}
		else
		{
			p = 0;
			for( int i = 0; i < 25; i++ )
			{
				if( w.abil( i ) )
				{
					if( p <= 2 )
					{
						CLImageTracker.abilities.drawSubImage( g, 240 - ( p + 1 ) * size, y, 0, i );
						if( w.isMagicAbility( i ) )
							this.drawAbilityFrame( 240 - ( p + 1 ) * size, y );
					}
					else
					{
						CLImageTracker.abilities.drawSubImage( g, 240 - ( p - 2 ) * size, y + size, 0, i );
						if( w.isMagicAbility( i ) )
							this.drawAbilityFrame( 240 - ( p - 2 ) * size, y + size );
					}
					p++;
				}
			}
		}
	}

	/**
	 * Draws the minimap strip, the front units' ability icons, every visible object with its
	 * health bar, level stars and upgrade animation, and finally the spell effects on top.
	 */
	public void drawAllVisibleObjects( Graphics g )
	{
		Im upgradeStars;
		int upgradeWidth, upgradeHeight;

		g.setColor( 0, 0, 0 );
		g.fillRect( 0, 216, 240, 4 );

		CLImageTracker.heading.draw( g, 20, 240, Graphics.TOP | Graphics.LEFT );
		if( gameObjects.blueWarlord.personOnSpike != null )
			drawAbilityIcons( g, gameObjects.blueWarlord.personOnSpike );
		else
			drawAbilityIcons( g, gameObjects.blueWarlord.archer );

		if( gameObjects.redWarlord.personOnSpike != null )
			drawAbilityIcons( g, gameObjects.redWarlord.personOnSpike );
		else
			drawAbilityIcons( g, gameObjects.redWarlord.archer );
		GameObject temp;
		//
		// Draw health point's bars:
		int blackLength = 0, greenLength = 0, yellowLength = 0, redLength = 0, x, y, i;

		int maxUnitHP = 0;

		upgradeStars = CLImageTracker.upgradeStars;
		upgradeWidth = upgradeStars.getWidth() + 1;
		upgradeHeight = upgradeStars.getHeight() + 1;
		int starWidth = upgradeWidth / 5;
		 
		int hpLength = upgradeWidth - 3 ;
		
		int posIdx = 0;
		int hpValue = 0;
		
		for( i = 0; i < gameObjects.getLiveObjects().size(); i++ )
		{
			temp = ( GameObject )( gameObjects.getLiveObjects().elementAt( i ) );
			// Minimap cell of 12 world pixels, drawn 4 pixels wide. For example, world x 360 falls
			// in cell 30 at screen x 120.
			posIdx = temp.positionX / 12;
			if( temp instanceof Person )
			{
				if( temp.ownedByBlue )
					g.setColor( 0x208AFF );
				else
					g.setColor( 0xF50100 );
				g.fillRect( posIdx * 4, 216, 4, 4 );
			}
			// Drawn only if some part of the object, judged from its centre and half width,
			// overlaps the screen.
			if( temp.getPositionX() + temp.width() / 2 > viewport && temp.getPositionX() - temp.width() / 2 < viewport + 240 )
			{
				temp.setRefPixelPosition( temp.positionX - viewport, temp.positionY );
				temp.paintSprite( g, false );
				hpValue = 0;
				if( temp instanceof Person )
				{
					if( temp.ownedByBlue )
						hpValue = gameObjects.blueWarlord.getUnitHP( ( ( Person )temp ).type );
					else
						hpValue = gameObjects.redWarlord.getUnitHP( ( ( Person )temp ).type );
					if( temp instanceof Boss )
					{
						// Bosses use the fixed maximum for their type instead of the warlord's
						// unit table.
						hpValue = Boss.HP[( ( Boss )temp ).bossType];
						bossHP = hpValue;
					}
					if( ( ( Person )temp ).diseasetime > 0 )
						g.setColor( 0xFF0000 );
					if( ( ( Person )temp ).bloodtime > 0 )
						g.setColor( 0x00FF00 );
					// Bars are scaled against maximum normal plus magic hit points, so both parts
					// share one bar.
					maxUnitHP = ( ( ( Person )temp ).maxHitPoints + ( ( Person )temp ).maxMagicHitPoints );
					// Bar lengths are scaled to hpLength. For example, hpLength 20 with 30 of 60
					// hit points gives 10. Green is capped at hpLength. Yellow is drawn after the
					// green part.
					greenLength = ( ( Person )temp ).hitPoints * hpLength / maxUnitHP;
					yellowLength = ( ( Person )temp ).magicHitPoints * hpLength / maxUnitHP;
					// draw regular HP bars
					if( greenLength > ( hpLength ) )
						greenLength = hpLength;
					g.setColor( 0x000000 );
					blackLength = upgradeWidth;
					if( temp instanceof Archer )
					{
						// Archers sit in the tower, so their bar uses the stored health point.
						x = ( ( Archer )temp ).healthX - blackLength / 2 - viewport;
						y = ( ( Archer )temp ).healthY;
					}
					else
					{
						x = temp.positionX - blackLength / 2 - viewport;
						y = temp.positionY - 3;
					}
					
					// draw black line behind sublines
					g.fillRect( x - 1, y - 1, blackLength, 4 );
					// draw sublines
					// green and red
					if( !temp.ownedByBlue )
					{
						g.setColor( 0xF50100 );
						g.drawLine( x, y, x + greenLength, y );
						g.setColor( 0xAE0C0A );
						g.drawLine( x, y + 1, x + greenLength, y + 1 );
					}
					else
					{
						g.setColor( 0x208AFF );
						g.drawLine( x, y, x + greenLength, y );
						g.setColor( 0x006CE3 );
						g.drawLine( x, y + 1, x + greenLength, y + 1 );
					}
					// yellow
					if( yellowLength > 0 )
					{
						g.setColor( 200, 200, 0 );
						g.drawLine( x + greenLength, y, x + greenLength + yellowLength, y );
						g.setColor( 65, 65, 0 );
						g.drawLine( x + greenLength, y + 1, x + greenLength + yellowLength, y + 1 );
					}
					// draw upgrade stars
					if( !( temp instanceof Wall ) && !( temp instanceof Boss ) )
					{
						g.setColor( 0x1E3337 );
						y += 2;
						x -= 1;
						g.fillRect( x, y, upgradeWidth, upgradeHeight );
						g.setColor( 0x000000 );
						g.drawRect( x, y, upgradeWidth - 1, upgradeHeight - 1 );
						x += 1;
						// Clips the star strip to the unit's level. With a 25-pixel strip each
						// star is 5 pixels, so level 3 shows 15 pixels.
						g.setClip( x, y, starWidth * temp.level, upgradeHeight );
						upgradeStars.draw( g, x, y, Graphics.TOP | Graphics.LEFT );
						g.setClip( 0, 0, XCanvas.WIDTH, XCanvas.HEIGHT );
					}
					// display upgrade animation
					if( ( ( Person )temp ).upgradeFrameIdx >= 0 )
					{
						if( temp instanceof Archer )
						{
							x = ( ( Archer )temp ).healthX - viewport;
							y = ( ( Archer )temp ).healthY;
						}
						else
						{
							x = ( ( Person )temp ).positionX - viewport;
							y = ( ( Person )temp ).positionY + ( ( Person )temp ).height();
						}
						CLImageTracker.upgradeAnim.drawSubImage( g, x - CLImageTracker.upgradeAnim.getWidth() / 2,
								y - CLImageTracker.upgradeAnim.getHeight(), 0, ( ( Person )temp ).upgradeFrameIdx );
					}
				}
			}
			else
				if( ticks_till_step == 0 )
					if( temp instanceof Archer )
					;
					else
						if( temp.moved )
							temp.nextFrame();
		}
		// Spell effects draw over the units.
		runHandOf();
		runDisenchant();
		runArmageddon();
	}

	public static void removeAllLiveObjects()
	{
		gameObjects.blueWarlord.personOnSpike = null;
		gameObjects.redWarlord.personOnSpike = null;
		// remove from the end so that no element is skipped
		for( int i = gameObjects.getLiveObjects().size() - 1; i >= 0; i-- )
			gameObjects.getLiveObjects().removeElementAt( i );
	}



    private int[] blueVictims = new int[7];
    private int[] redVictims = new int[7];
    private byte[][] message_bytes;
    private int messageDelay;


    // quest stuff



    public void testObjectsForLife() {

        // Rebuilds each side's front unit and rear position from scratch. The rear positions start
        // at the opposite tower and are narrowed by min for blue and max for red.
        gameObjects.blueWarlord.personOnSpike = null;
        gameObjects.redWarlord.personOnSpike = null;
        gameObjects.blueWarlord.lastWalkerXPosition = 708;
        gameObjects.redWarlord.lastWalkerXPosition = 12;


        for (int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
            GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);
            if (temp instanceof Person) {
                if (((Person) temp).getHitPoints() < 1) {
                    if (temp.ownedByBlue) {
                        // A death adds to the killer's streak and resets the victim's. Streaks of
                        // 2 to 10 in a row show a centre announcement in the killer's colour.
                        gameObjects.redWarlord.kills++;
                        gameObjects.blueWarlord.kills = 0;
                        switch (gameObjects.redWarlord.kills) {
                            case 2:
                                gameObjects.addCenterText(CLLocales.getString("DOUBLE"), 10, 4);
                                break;
                            case 3:
                                gameObjects.addCenterText(CLLocales.getString("TRIPLE"), 10, 4);
                                break;
                            case 4:
                                gameObjects.addCenterText(CLLocales.getString("BLOODBATH"), 10, 4);
                                break;
                            case 5:
                                gameObjects.addCenterText(CLLocales.getString("RAMPAGE"), 10, 4);
                                break;
                            case 6:
                                gameObjects.addCenterText(CLLocales.getString("HEROIC"), 10, 4);
                                break;
                            case 7:
                                gameObjects.addCenterText(CLLocales.getString("IMMORTAL"), 10, 4);
                                break;
                            case 8:
                                gameObjects.addCenterText(CLLocales.getString("TITANIC"), 10, 4);
                                break;
                            case 9:
                                gameObjects.addCenterText(CLLocales.getString("GODLIKE"), 10, 4);
                                break;
                            case 10:
                                gameObjects.addCenterText(CLLocales.getString("GODMAN"), 10, 4);
                                break;
                        }
                        // A boss's death sets its side's flag, which the boss quest test reads.
                        if (temp instanceof Boss) {
                            gameObjects.isBossAlive[0] = false;
                        } else {
                            // Losses are counted per unit type for the results table. blueVictims
                            // holds blue's dead.
                            blueVictims[((Person) temp).type] += 1;
                        }
                    } else {
                        gameObjects.redWarlord.kills = 0;
                        gameObjects.blueWarlord.kills++;
                        switch (gameObjects.blueWarlord.kills) {
                            case 2:
                                gameObjects.addCenterText(CLLocales.getString("DOUBLE"), 10, 3);
                                break;
                            case 3:
                                gameObjects.addCenterText(CLLocales.getString("TRIPLE"), 10, 3);
                                break;
                            case 4:
                                gameObjects.addCenterText(CLLocales.getString("BLOODBATH"), 10, 3);
                                break;
                            case 5:
                                gameObjects.addCenterText(CLLocales.getString("RAMPAGE"), 10, 3);
                                break;
                            case 6:
                                gameObjects.addCenterText(CLLocales.getString("HEROIC"), 10, 3);
                                break;
                            case 7:
                                gameObjects.addCenterText(CLLocales.getString("IMMORTAL"), 10, 3);
                                break;
                            case 8:
                                gameObjects.addCenterText(CLLocales.getString("TITANIC"), 10, 3);
                                break;
                            case 9:
                                gameObjects.addCenterText(CLLocales.getString("GODLIKE"), 10, 3);
                                break;
                            case 10:
                                gameObjects.addCenterText(CLLocales.getString("GODMAN"), 10, 3);
                                break;
                        }
                        if (temp instanceof Boss) {
                            gameObjects.isBossAlive[1] = false;
                        } else {
                            redVictims[((Person) temp).type] += 1;
                        }
                    }

                    // Dead walls, archers and cannons clear their owner's flags, so they can be
                    // built again.
                    if (temp instanceof Wall) {
                        if (temp.ownedByBlue) {
                            gameObjects.blueWarlord.wall_state = 0;
                        } else {
                            gameObjects.redWarlord.wall_state = 0;
                        }
                    }
                    if (temp instanceof Archer) {
                        if (temp.isOwnedByBlue()) {
                            gameObjects.blueWarlord.has_archer = false;   // reset stats
                            gameObjects.blueWarlord.archer = null;        //not very OO but it works
                        } else {
                            gameObjects.redWarlord.has_archer = false;
                            gameObjects.redWarlord.archer = null;
                        }
                    }

                    if (temp instanceof Cannon) {
                        if (temp.isOwnedByBlue()) {
                            gameObjects.blueWarlord.has_cannon = false;
                            System.out.println("HASCANNON false (blue)...........");
                        } else {
                            gameObjects.redWarlord.has_cannon = false;
                            System.out.println("HASCANNON false (red)...........");
                        }
                    }



                    // Bosses stay in the list for the ending. Other dead units are replaced by a
                    // dying animation placed from their foot, or from the archer's health point.
                    if (!(temp instanceof Boss)) {
                        gameObjects.getLiveObjects().removeElementAt(i);
                        // the next element shifted into slot i
                        i--;

                        int x, y;
                        if (temp instanceof Archer) {
                            x = ((Archer) temp).healthX;
                            y = ((Archer) temp).healthY;
                        } else {
                            x = ((Person) temp).positionX;
                            y = 213;
                        }
                        gameObjects.dyingAnims.addElement(new DyingAnim(
                                imageTracker.getImageForDying(((Person) temp).type),
                                x, y - GameObjects.DYING_SIZE[1][((Person) temp).type],
                                ((Person) temp).type));
                    }

                } else if ((temp instanceof Archer) || (temp instanceof Wall)) {
                    // Do nothing
                } else if (temp.ownedByBlue) {
                    // Blue's front unit is the one furthest right and red's the one furthest left,
                    // in both cases the one nearest the enemy.
                    if (gameObjects.blueWarlord.personOnSpike == null) {
                        gameObjects.blueWarlord.personOnSpike = (Person) temp;
                    } else if (temp.positionX > gameObjects.blueWarlord.personOnSpike.positionX) {
                        gameObjects.blueWarlord.personOnSpike = (Person) temp;

                    }
                    if (temp.positionX < gameObjects.blueWarlord.lastWalkerXPosition) {
                        gameObjects.blueWarlord.lastWalkerXPosition = temp.positionX;
                    }
                } else {
                    if (gameObjects.redWarlord.personOnSpike
                            == null) {
                        gameObjects.redWarlord.personOnSpike = (Person) temp;
                    } else if (temp.positionX < gameObjects.redWarlord.personOnSpike.positionX) {
                        gameObjects.redWarlord.personOnSpike = (Person) temp;
                    }
                    if (temp.positionX > gameObjects.redWarlord.lastWalkerXPosition) {
                        gameObjects.redWarlord.lastWalkerXPosition = temp.positionX;
                    }
                }
            } else if (temp instanceof Shot) {
                // Shots leave the list when their attack ends, and resources when their hit points
                // are gone.
                if (((Shot) temp).isAttackOver()) {
                    gameObjects.getLiveObjects().removeElementAt(i);
                    i--;
                }

            } else if (temp instanceof Resource) {

                if (((Resource) temp).hitPoints < 1) {
                    gameObjects.getLiveObjects().removeElementAt(i);
                    i--;
                }

            }
        }
        // the last walker positions never lie behind the towers
        if (gameObjects.blueWarlord.lastWalkerXPosition > 12) {
            gameObjects.blueWarlord.lastWalkerXPosition = 12;
        }
        if (gameObjects.redWarlord.lastWalkerXPosition < 708) {
            gameObjects.redWarlord.lastWalkerXPosition = 708;
        }
    }

    /**
     * On the first step a spell creates its effect once, with the attack-over flag marking that
     * this is done. It then steps while duration remains, and when the duration is used up it is
     * finalised and removed.
     */
    public void performSpells() {
        for (int i = 0; i < gameObjects.getSpells().size(); i++) {
            Spell temp = (Spell) gameObjects.getSpells().elementAt(i);

            if (!temp.isAttackOver()) {
                temp.createSpell();
                temp.setAttackOver(true);
            }

            if (temp.duration > 0) {
                temp.doStep();
            } else {
                temp.finalizeSpell();
                gameObjects.getSpells().removeElementAt(i);
                // the next spell shifted into slot i
                i--;
            }
        }
    }

    /**
     * During the ending only shots and resources move.
     */
    public void doStepOverObjects() {
        for (int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
            GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);
            if (gameMode != 4 || temp instanceof Shot || temp instanceof Resource) {
                temp.doStep();
            }
        }
    }

    public void drawDyingAnimations(Graphics g) {

        for (int i = 0; i < gameObjects.dyingAnims.size(); i++) {
            DyingAnim temp = (DyingAnim) gameObjects.dyingAnims.elementAt(i);
            temp.paint(g, temp.x - viewport, temp.y);
        }
        // The Ether Lord explosions of ending state 1 are drawn here, the current one and the
        // previous one.
        if (gameMode == 4 && victory_state == 1 && bossToKill != null && bossToKill.bossType == Boss.BOSS_ETHERLORD) {
            // draw explosion
            int expl_idx = explosionOrder[explosion];
            explosionAnimation.drawSubImage(g,
                    explosionXs[expl_idx] - viewport,
                    explosionYs[expl_idx], 0,
                    expl1Idx);
            if (expl2Idx >= 0) {
                expl_idx = explosionOrder[explosion - 1];
                explosionAnimation.drawSubImage(g,
                        explosionXs[expl_idx] - viewport,
                        explosionYs[expl_idx], 0,
                        expl2Idx);
            }
        }
    }

    /**
     * Draws floating numbers and words at their world positions, then the first queued centre
     * announcement, which is removed when its showTime runs below zero.
     */
    public void drawFlyingAndCenterTexts(Graphics g) {
        int base_r = 0;
        int base_g = 0;
        int base_b = 0;

        for (int i = 0; i < gameObjects.flyingTexts.size(); i++) {
            GameObjects.FlyingText text = (GameObjects.FlyingText) gameObjects.flyingTexts.elementAt(i);
            switch (text.type) {
                case 0:
                    base_r = base_g = base_b = 200;
                    break;
                case 1:
                    base_r = 200;
                    base_g = 10;
                    base_b = 10;
                    g.setColor(14754304);
                    break;
                case 5:
                    base_r = 10;
                    base_g = 200;
                    base_b = 10;
                    g.setColor(52224);
                    break;
                case 2:
                    base_r = 50;
                    base_g = 150;
                    base_b = 200;
                    // Type 2 text brightens with remaining time: showTime 10 adds 50 to each
                    // channel.
                    g.setColor(base_r + text.showTime * 5,
                            base_g + text.showTime * 5,
                            base_b + text.showTime * 5);
                    break;
            }
            // The bitmap fonts read their ink colour from palette entry 1, so the Graphics colour
            // is copied there with full alpha.
            CLImageTracker.font_numbers.palette[1] = 0xFF000000 + g.getColor();
            CLImageTracker.font_small.palette[1] = 0xFF000000 + g.getColor();
            // Damage (1) and heal (5) texts use the number font.
            if (text.type == 1 || text.type == 5) {
                CLImageTracker.font_numbers.textOutCenter(g, text.x - viewport, text.y, text.byte_text);
            } else {
                CLImageTracker.font_small.textOutCenter(g, text.x - viewport, text.y, text.byte_text);
            }


        }

        if (gameObjects.centerTexts.size() > 0 && gameMode != 4) {
            GameObjects.CenterText text = (GameObjects.CenterText) gameObjects.centerTexts.elementAt(0);
            switch (text.type) {
                case 0:
                    base_r = base_g = base_b = 200;
                    break;
                case 3:
                    base_r = 10;
                    base_g = 200;
                    base_b = 10;
                    CLImageTracker.font_announcements.palette = pal_blue;
                    break;
                case 4:
                    base_r = 200;
                    base_g = 10;
                    base_b = 10;
                    CLImageTracker.font_announcements.palette = pal_red;
                    break;
                case 6:
                    base_r = base_g = base_b = 200;
                    break;
            }
            // Announcements show for showTime + 1 frames, one line per font row.
            g.setColor(base_r + text.showTime * 5, base_g + text.showTime * 5, base_b + text.showTime * 5);

            int h = 0;
            int y = text.y;
            while (h < text.byte_text.length) {
                CLImageTracker.font_announcements.textOutCenter(g, text.x, y, text.byte_text[h]);
                h++;
                y += CLImageTracker.font_announcements.char_height;
            }
            text.showTime--;
            if (text.showTime < 0) {
                gameObjects.centerTexts.removeElementAt(0);
            }
        }
    }

    /**
     * Draws the power boxes of both sides, with a bar that is power times width over maximum, and
     * the resource strip at the top-left. On a 240-pixel screen w is 75, so 500 of 1000 power
     * gives 37 pixels.
     */
    public void drawActualGameStats(Graphics g) {
        BCFont fSmall = CLImageTracker.font_small;
        int boxH = Math.max(fSmall.char_height, CLImageTracker.small_icons.getHeight());
        int y = boxH + CLImageTracker.box[0].getHeight() - 4;
        int x = 0;
        int w = (XCanvas.WIDTH * 5) >> 4;

        // PAINT CASTLE POWERS

        // draw blue castle power
        IngameMenu.drawBox(g, x, y, w, 4 + 2);
        x += CLImageTracker.box[0].getWidth();

        int yy = y + CLImageTracker.box[0].getHeight() - 4;


        int power_length;
        g.setColor(COL_SPLITTER);
        g.fillRect(x - 4, yy, w + 8, 1);

        // A blue boss shows its remaining hit points in place of castle power.
        if (blueBoss == null) {
            power_length = (gameObjects.blueWarlord.castlePower * w) / GameObjects.CASTLE_LEVEL_HP[gameObjects.blueWarlord.castleLevel];
        } else {
            power_length = (blueBoss.getHitPoints() * w) / Boss.HP[blueBoss.bossType];
        }
        for (int i = 0; i < 2; i++) {
            g.setColor(power_cols[0][i]);
            g.fillRect(x, yy + 3 + i, power_length, 1);
        }

        g.setColor(0x00CCC096);
        x += w / 2;

        // draw red castle power
        x = XCanvas.WIDTH - w - (CLImageTracker.box[0].getWidth() * 2);
        IngameMenu.drawBox(g, x, y, w, 4 + 2);
        x += CLImageTracker.box[0].getWidth();

        g.setColor(COL_SPLITTER);
        g.fillRect(x - 4, yy, w + 8, 1);

        // The red boss bar leaves magic hit points out.
        if (boss == null) {
            power_length = (gameObjects.redWarlord.castlePower * w) / GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel];
        } else {
            power_length = (boss.getHitPointsNoMagic() * w) / Boss.HP[boss.bossType];
        }
        for (int i = 0; i < 2; i++) {
            g.setColor(power_cols[1][i]);
            g.fillRect(x, yy + 3 + i, power_length, 1);
        }

        g.setColor(0x00CCC096);
        x += w / 2;


        //BOTTOM
        w = XCanvas.WIDTH - (CLImageTracker.box[0].getWidth() * 2);
        x = CLImageTracker.box[0].getWidth();
        y = CLImageTracker.box[0].getHeight() - 4;
        fSmall.palette[1] = 0xFFFFFFFF;
        fSmall.palette[2] = 0;

        IngameMenu.drawBox(g, 0, 0, w, boxH);
        g.setColor(0x00FFFFFF);

        yy = y + CLImageTracker.small_icons.getHeight() - fSmall.char_height;
        // The # key swaps gold, stone and mana for village and mine counts against their maximums,
        // with the byte 'G' between the two numbers.
        if (buildings_stats_time == 0) {
            // draw gold
            CLImageTracker.small_icons.drawSubImage(g, x, y, 0, 0);
            gold.delete(0, gold.length());
            gold.appendNum(gameObjects.playerW.money);
            fSmall.textOut(g, x + CLImageTracker.small_icons.getWidth() + 2, yy, gold);

            // draw stone
            x += w / 3;
            CLImageTracker.small_icons.drawSubImage(g, x, y, 0, 1);
            stone.delete(0, stone.length());
            stone.appendNum(gameObjects.playerW.stones);
            fSmall.textOut(g, x + CLImageTracker.small_icons.getWidth() + 2, yy, stone);

            // draw mana
            x += w / 3;
            mana.delete(0, mana.length());
            mana.appendNum(gameObjects.playerW.mana);
            CLImageTracker.small_icons.drawSubImage(g, x, y, 0, 2);

            fSmall.textOut(g, x + CLImageTracker.small_icons.getWidth() + 2, yy, mana);
        } else {
            // draw villages as resource / max resources
            CLImageTracker.small_icons.drawSubImage(g, x, y, 0, 7);
            villages.delete(0, villages.length());
            villages.appendNum(gameObjects.playerW.villages).append((byte) 'G');
            villages.appendNum(gameObjects.playerW.max_villages);
            fSmall.textOut(g, x + CLImageTracker.small_icons.getWidth() + 2, yy, villages);

            // draw mines
            x += (w >> 1);
            CLImageTracker.small_icons.drawSubImage(g, x, y, 0, 8);
            mines.delete(0, mines.length());
            mines.appendNum(gameObjects.playerW.mines).append((byte) 'G');
            mines.appendNum(gameObjects.playerW.max_mines);
            fSmall.textOut(g, x + CLImageTracker.small_icons.getWidth() + 2, yy, mines);
        }
    }

    /**
     * In dialog status it stops key repeat and the world, and lets the campaign map draw the
     * dialog. It always returns 0.
     */
    protected int redrawInfo(Graphics g, int currCharacter, int txtIndex) {

        if (status == 0) {

            // turn keyboard off
            isActiveKeyboard = false;

            isObjectsActive = false;

            main.cmap.paint();
        }

        return 0;
    }

    // test if viewport is within borders
    // correct if necessary
    public void testViewport() {
        // Holds the viewport between 0 and 480, the right end for a 240-pixel screen on the
        // 720-pixel field.
        if (viewport < 0) {
            viewport = 0;
        } else if (viewport > 480) {
            viewport = 480;
        }
    }

    /**
     * Moves towards posX by step and returns true once there. It snaps when the next step would
     * overshoot: from 100 to 105 with step 10 it lands on 105 and returns true.
     */
    public boolean moveViewport(int posX, int step) {
        // if we are not there yet, move viewport
        if (viewport != posX) {
            if (viewport < posX) {
                if ((viewport + step) > posX) {
                    viewport = posX;
                    testViewport();
                    return true;
                }
                viewport += step;
                return false;
            }

            if ((viewport - step) < posX) {
                viewport = posX;
                testViewport();
                return true;
            }
            viewport -= step;
            return false;
        }

        testViewport();
        return true;
    }

    // 0 - no result
    // 1 - player wins
    // 2 - computer wins
    public int testQuestResult(int questType) {
        // Each case checks the loss after the win, so if both happen on the same frame the
        // computer wins.
        int result = 0;
        switch (questType) {
            // QUEST_KILL
            case 0:
                if (gameObjects.enemyW.castlePower < 1) {
                    result = 1;
                }
                if (gameObjects.playerW.castlePower < 1) {
                    result = 2;
                }

                break;

            // QUEST_SURVIVE:
            case 1:


                // Survive: the player wins by outlasting the timer or destroying the enemy castle.
                if ((gameObjects.enemyW.castlePower < 1) || (playTime < 1)) {
                    result = 1;
                }
                if (gameObjects.playerW.castlePower < 1) {
                    result = 2;
                }
                break;
            // QUEST_PROTECT
            case 2:
                // Protect: the enemy castle must fall before time runs out, and running out of
                // time is a loss.
                if ((gameObjects.enemyW.castlePower < 1) && (playTime > 0)) {
                    result = 1;
                }
                if ((gameObjects.playerW.castlePower < 1) || (playTime < 1)) {
                    result = 2;
                }
                break;

            // QUEST_LIMIT
            case 3:
                // The player must strictly exceed all three targets (the gold, stone and mana
                // objectives), and the quest fails if either castle falls.
                if (gameObjects.blueWarlord.money > gameObjects.requiredGold && gameObjects.blueWarlord.stones > gameObjects.requiredStones && gameObjects.blueWarlord.mana > gameObjects.requiredMana) {
                    result = 1;
                }
                if (gameObjects.blueWarlord.castlePower < 1 || gameObjects.redWarlord.castlePower < 1) {
                    result = 2;
                }
                break;
            // QUEST_BOSS
            case 4:
                // Boss: killing the red boss wins, and losing the castle or the blue boss loses.
                if (!gameObjects.isBossAlive[1]) {
                    result = 1;
                }
                if ((gameObjects.blueWarlord.castlePower < 1) || !gameObjects.isBossAlive[0]) {
                    result = 2;
                }
                break;

        }
        return result;
    }

    /**
     * Draw order: backdrop, castles, rear spike lines, units, deaths, hits, then lightning, front
     * spike lines and rain, texts, the message box, the HUD and the menus. The rear and front
     * halves of the spikes give depth.
     */
    protected void redrawScene(Graphics g) {
        // fill background
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, XClass.canvas.WIDTH, XClass.canvas.HEIGHT);

        //draw sky etc
        drawBackgrounds(g);
        drawStrongholds(g);

        if (!isSpikeOver(0) && gameMode != 4) {
            drawSpikes(false, 0);
        }
        if (!isSpikeOver(1) && gameMode != 4) {
            drawSpikes(false, 1);

        }

        // draw objects into it
        drawAllVisibleObjects(g);
        drawDyingAnimations(g);
        drawHitAnims();
        if (gameMode != 4) {
            if (boss != null && boss.isLightningEnabled() == true) {
                Boss.paintLightning(g);
            }
            if (!isSpikeOver(0)) {
                drawSpikes(true, 0);
            }
            if (!isSpikeOver(1)) {
                drawSpikes(true, 1);
            }
            if (blueRain != null) {
                blueRain.drawRain(g);
            }
            if (redRain != null) {
                redRain.drawRain(g);
            }
        }

        redrawMissionBG_text();

        drawFlyingAndCenterTexts(g);

        // A message box at the bottom shows for messageDelay frames after addMessage.
        if (messageDelay > 0) {
            BCFont fSmall = CLImageTracker.font_small;
            fSmall.palette[1] = 0xFFE2E2E2;
            fSmall.palette[2] = 0xFF000000;

            int h = (message_bytes.length * fSmall.char_height) + 3;
            int y = XCanvas.HEIGHT - h - 5;

            g.setColor(0x00293E47);
            g.fillRect(0, y, XCanvas.WIDTH, h);
            g.setColor(0);
            g.drawRect(0, y, XCanvas.WIDTH - 1, h - 1);
            y += 2;
            for (int i = 0; i < message_bytes.length; i++) {
                fSmall.textOutCenter(g, XClass.canvas.WIDTH >> 1, y, message_bytes[i]);
                y += fSmall.char_height;
            }
            messageDelay--;
        }

        drawActualGameStats(g);

        if (gameMode != 4) {
            drawEnchants();
            drawActualMenu(g);
        }

        if (gameMode == 4) {
            drawAdditionalVictoryStuff();
        }

        // special script stuff
        if (gameMode == 8) {
            scriptEtherLordDeath();
        }

    }

	public static int playerGameEvent=0;	//0 - nothing, 11 - spell input, 12 - screen lock, 13 - dialog, 14 - battle, , 21 - tutorial, 22 - load ingame, 23 skip create game, 24 - activate game

	// STATUS: 1 - game active, 2 - game menu, 3 - battle report,
	//	4 - spell input (11), 5 - lock screen(12), 6 - dialog(13), 7 - battle(14), 21 - tutorial

	//TODO: put into game status list

	private int objectivesContinueType=1;

	//mark completed objectives with negative numbers



	void initResults() {
		imageTracker.loadResultImages (gameObjects.enemyW.race);
		result_offset=0;
		result_padding=5;
	}

	/**
	 * Draws the results screen: headline, a framed list of six rows with each side's portrait and
	 * losses, a scroll bar sized to the visible part, and a continue button.
	 */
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
            col= COL_VICTORY;
            col_scroll= COL_VICT_SCROLL;
            CLImageTracker.font_announcements.palette=PAL_VICTORY;
            resultTitle= CLLocales.getByteString("VICTORY");
        }
        else
        {
            col= COL_DEFEAT;
            col_scroll= COL_DEF_SCROLL;
            CLImageTracker.font_announcements.palette=PAL_DEFEAT;
            resultTitle= CLLocales.getByteString("DEFEAT");
        }
        CLImageTracker.font_announcements.textOutCenter(g, XCanvas.WIDTH>>1, y, resultTitle);
        y+= CLImageTracker.font_announcements.char_height;
        CLImageTracker.font_small.palette[1]= COL_RES_WRITE2;
        CLImageTracker.font_small.palette[2]= 0x000000;
        CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH>>1, y, CLLocales.getByteString ("BATTLE_CASSUALTIES"));
        y+= CLImageTracker.font_small.char_height+(CLImageTracker.font_small.char_height>>1);

		// The list box fills the space down to y 177, but no taller than the scroll background and
		// its two arrows.
		h=177-y;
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

		w-=2;
		CLImageTracker.resultArrows.drawSubImage(g, x+w-CLImageTracker.resultArrows.getWidth(), y+1, 0, 0);
		CLImageTracker.resultArrows.drawSubImage(g, x+w-CLImageTracker.resultArrows.getWidth(), y+h-1-CLImageTracker.resultArrows.getHeight(), 1, 0);

		//draw background for results scroll
		int h_bg=h-(CLImageTracker.resultArrows.getHeight()<<1)-2;
			yy=y+1+CLImageTracker.resultArrows.getHeight();
		int x_bg=x+w-(CLImageTracker.resultArrows.getWidth()>>1) -1;

		// A shorter box shows the top of the scroll background and its last 5 pixels, so the
		// bottom edge still appears.
		if (h_bg<CLImageTracker.scrollBg.getHeight()) {
			g.setClip(0, yy, XCanvas.WIDTH, h_bg);
			CLImageTracker.scrollBg.draw(g, x_bg, yy, Graphics.TOP|Graphics.HCENTER);
			g.setClip(0, yy+h_bg-5, XCanvas.WIDTH, 5);
			CLImageTracker.scrollBg.draw(g, x_bg, yy+h_bg, Graphics.BOTTOM|Graphics.HCENTER);
			g.setClip(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
		}
		else
			CLImageTracker.scrollBg.draw(g, x_bg, yy, Graphics.TOP|Graphics.HCENTER);

		// The gap between rows is a third of a portrait's height. With a 30 px portrait, the gap
		// is 10 and the six rows give result_height 234.
		koz= (CLImageTracker.portraits.getHeight()/3);
		result_height= 6*CLImageTracker.portraits.getHeight()+5*koz+4;
		// The thumb is the track height times visible height over total height. A 100-pixel track
		// showing 90 of 234 pixels gives a thumb of 38.
		scroll_height= (h-(CLImageTracker.resultArrows.getHeight()<<1))*(h-(result_padding<<1))/result_height;
		scroll_y= y+CLImageTracker.resultArrows.getHeight()+(h-(CLImageTracker.resultArrows.getHeight()<<1))*(-result_offset)/result_height;

        ImLoader scrollBar= CLImageTracker.scrollBar;
        yy=scroll_y;
        hh=scroll_height;
		scrollBar.drawSubImage(g, x+w-CLImageTracker.resultArrows.getWidth(), yy, 0, 0);
        yy+=scrollBar.getHeight();
        hh-= scrollBar.getHeight();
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

		// Negative when the list is taller than the box. The up and down keys keep result_offset
		// between this and 0.
		result_offset_min= h-result_height;
		g.setClip(x, y, w, h);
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

            CLImageTracker.font_small.palette[1]=COL_RES_WRITE3;
			CLImageTracker.font_small.textOut(g, x+CLImageTracker.portraits.getWidth()+4, y+((CLImageTracker.portraits.getHeight()-CLImageTracker.font_small.char_height)>>1), GameObjects.convertToByteString(""+blueVictims[i], false));
			CLImageTracker.font_small.textOut(g, xx+CLImageTracker.portraits.getWidth()+4, y+((CLImageTracker.portraits.getHeight()-CLImageTracker.font_small.char_height)>>1), GameObjects.convertToByteString(""+redVictims[i], false));
			y+=CLImageTracker.portraits.getHeight()+koz;
		}

		g.setClip(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
		ImLoader.setMasterClip(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);

		y=180;
		LogoCanvas.drawSmallButton(g, XCanvas.WIDTH>>1, y, 1, CLLocales.getByteString("CONTINUE"));

	}

	/**
	 * Applies the dialog key stored in playerGameEvent once, then clears it. Paging on asks the
	 * campaign map what comes next, and skipping jumps straight to the objectives or to play.
	 */
	protected void progressTextEvent() {
		if (playerGameEvent== CommandProcessor.COMMAND_PAGE_DOWN) {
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
					// Reads the next part of the dialog at once, so the new phase starts with its
					// text.
					next= main.cmap.progress_INGAME_dialog();
					break;

					// can be initialised once per dialog!
				case 2:
					// The first request to start play shows the objectives scroll. Later requests
					// start play with gamePhase -1, which no script handles.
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
		if (playerGameEvent== CommandProcessor.COMMAND_DIALOG_SKIP) {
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

	/**
	 * Unrolls the scroll 15 pixels per frame, up to screen width minus 30, and shows each line
	 * only once the scroll has opened past it. Met objectives are drawn in green.
	 */
	void redrawObjectives () {
		int p1, p2;
		int y=70;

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
			// Zero entries are not objectives.
			if (Math.abs(objectives[i])<=0) continue;
			p1=objectives_l[i].indexOf('X');
			p2=objectives_l[i].indexOf('Y');
			// For "Gather X gold" with 500 the line is "Gather 500 gold". For "Train level X Y2"
			// with 3 it is "Train level 3" followed by the blue race's knight name. Text after the
			// Y digit is dropped.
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

/*
 * Per-mission scene drawing: each method steps through the mission's game phases,
 * moves the viewport, spawns units and ends the mission.
 */


    private static long lastCHK = 0l;
    /**
     * Frame countdown for waits and time-outs in the mission scripts.
     */
    private int automaticCycles = 0;
    private int currentCharacter = 0;
    private int nextCharacter = 0;
    public static final Random random = new Random();

    /**
     * Tutorial script. Dialog phases keep status 0 until the dialog moves gamePhase on. Phases
     * that wait for a player action replay their dialog if the player idles past automaticCycles.
     * Several phases hold or set red castle power and unit mortality so that each lesson plays
     * out.
     */
    protected void redrawSceneMission1(Graphics g) {
        if (gamePhase == 1) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);

            automaticCycles = 30;
        }
        if (gamePhase == 2) {
            g.setColor(255, 255, 0);
            g.drawRect(3, 3, 235, 16);
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase++;
            }
        }
        if (gamePhase == 3) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
            automaticCycles = 200;
        }
        if (gamePhase == 4) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            automaticCycles--;
            if (automaticCycles < 1) {
                // player idled too long: step back and replay the dialog
                gamePhase = 3;
                // Moves the dialog reader back three positions to replay the last instruction.
                main.cmap.txtIndex -= 3;
                main.cmap.finalIndex = 0;
                main.cmap.progress_INGAME_dialog();
            }
            if (playerGameEvent == CommandProcessor.COMMAND_LEFTMENU) {
                gamePhase++;
            }
        }
        if (gamePhase == 5) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
            automaticCycles = 200;
        }
        if (gamePhase == 6) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase = 5;
                main.cmap.txtIndex -= 3;
                main.cmap.finalIndex = 0;
                main.cmap.progress_INGAME_dialog();
            }
            if (playerGameEvent == CommandProcessor.COMMAND_RECRUITMENU) {
                gamePhase++;
            }
        }
        if (gamePhase == 7) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 8) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            // The red castle is held at full power while the player learns to build.
            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel];

            if (playerGameEvent == CommandProcessor.EVENT_BUILT_PIKER) {
                gamePhase++;
                automaticCycles = 80;
            }

        }
        if (gamePhase == 9) {
            isActiveKeyboard = false;
            isObjectsActive = true;
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase++;
                isActiveKeyboard = false;
                isObjectsActive = false;
            }
        }
        if (gamePhase == 10) {
            isActiveKeyboard = false;
            isObjectsActive = false;
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }

        if (gamePhase == 11) {
            gamePhase++;
            // Halving the red castle lets the demo attack bring it under a quarter quickly.
            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel] / 2;
            if (gameObjects.blueWarlord.personOnSpike != null) {
                gameObjects.blueWarlord.personOnSpike.powerPoints = 50;
            }
        }
        if (gamePhase == 12) {
            isActiveKeyboard = false;
            isObjectsActive = true;
            if (gameObjects.blueWarlord.personOnSpike != null) {
                moveViewport(gameObjects.blueWarlord.personOnSpike.positionX - 120, 3);
            }
            testViewport();
            if (gameObjects.redWarlord.castlePower < GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel] >> 2) {
                gamePhase++;
                isActiveKeyboard = false;
                isObjectsActive = false;
                // The castle is left at 1 power and the attacker made immortal, so the demo stops
                // without ending the battle.
                gameObjects.redWarlord.castlePower = 1;
                if (gameObjects.blueWarlord.personOnSpike != null) {
                    gameObjects.blueWarlord.personOnSpike.isMortal = false;
                }
            }
        }
        if (gamePhase == 13) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 14) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 15) {
            moveViewport(0, 15);
            testViewport();
            isObjectsActive = true;
            isActiveKeyboard = false;
            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel] / 2;
            if (viewport < 5) {
                gamePhase++;
                gameObjects.getLiveObjects().removeAllElements();
            }
        }
        if (gamePhase == 16) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 17) {
            // Places a blue piker and a red knight at the left tower for the duel demo.
            Piker nextUnit = new Piker(12 - Piker.WIDTH[gameObjects.blueWarlord.race] / 2, 213 - Piker.HEIGHT[gameObjects.blueWarlord.race], 10, 0, true, gameObjects, imageTracker);
            gameObjects.addLiveObject(nextUnit);
            Knight knight = new Knight(12 - Piker.WIDTH[gameObjects.redWarlord.race] / 2, 213 - Piker.HEIGHT[gameObjects.redWarlord.race], 10, 0, false, gameObjects, imageTracker);
            gameObjects.addLiveObject(knight);
            isObjectsActive = true;
            isActiveKeyboard = false;
            gamePhase++;
        }
        if (gamePhase == 18) {
            if (gameObjects.blueWarlord.personOnSpike != null && gameObjects.redWarlord.personOnSpike != null) {
                // The duel starts 100 pixels apart around the middle of the field, at 298 and 398.
                gameObjects.blueWarlord.personOnSpike.positionX = (708 - 12) / 2 - 50;
                gameObjects.redWarlord.personOnSpike.positionX = (708 - 12) / 2 + 50;
                gameObjects.blueWarlord.personOnSpike.isMortal = false;
                gameObjects.redWarlord.personOnSpike.isMortal = false;
                gamePhase++;
                automaticCycles = 80;
            }
        }
        if (gamePhase == 19) {
            isObjectsActive = true;
            isActiveKeyboard = false;
            if (gameObjects.blueWarlord.personOnSpike != null && gameObjects.redWarlord.personOnSpike != null) {
                gameObjects.blueWarlord.personOnSpike.isMortal = true;
                gameObjects.redWarlord.personOnSpike.isMortal = true;
                // The blue unit is left weaker, at 4 hit points against 15, so the next dialog can
                // show the red side winning.
                gameObjects.blueWarlord.personOnSpike.hitPoints = 4;
                gameObjects.redWarlord.personOnSpike.hitPoints = 15;
                gameObjects.blueWarlord.personOnSpike.setLastDamage(random(5));
                gameObjects.redWarlord.personOnSpike.setLastDamage(random(7));
                moveViewport(720 / 2 - 240 / 2 - 10, 10);
                testViewport();
            }
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase++;
            }
        }
        if (gamePhase == 20) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 21) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 22) {
            //extinct the red player
            gameObjects.redWarlord.personOnSpike.hitPoints = -1;
            isObjectsActive = true;
            gamePhase++;
        }
        if (gamePhase == 23) {
            isObjectsActive = true;
            moveViewport(0, 4);
            testViewport();
            if (viewport < 5) {
                gamePhase++;
                gameObjects.getLiveObjects().removeElement(gameObjects.blueWarlord.personOnSpike);
            }
        }

        if (gamePhase == 24) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);

            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel] / 2;
            automaticCycles = 200;
        }


        if (gamePhase == 25) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel] / 2;
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase = 24;
                main.cmap.txtIndex -= 3;
                main.cmap.finalIndex = 0;
                main.cmap.progress_INGAME_dialog();
            }
            if (playerGameEvent == CommandProcessor.EVENT_BUILT_HAMLET) {
                gamePhase++;
                automaticCycles = 80;
                // Building a hamlet raises the piker level and upgrade level to 5 for the next
                // lesson.
                gameObjects.blueWarlord.unitsLevel[GameObjects.PIKER] = 5;
                gameObjects.blueWarlord.upgradeLevel[GameObjects.PIKER] = 5;
            }

        }
        if (gamePhase == 26) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 27) {
            isAIActive = true;
        }

        // Victory card drawn in phase 300, which also marks the battle as won.
        if (gamePhase == 300) {
            gameObjects.flyingTexts.removeAllElements();
            imageTracker.getIntroImage().draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 0);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.drawString(CLLocales.getString("VICTORY"), 120, 80, Graphics.TOP | Graphics.HCENTER);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(255, 255, 0);
            isAlive = false;
            result = 1;
            g.setColor(115, 135, 155);
            g.fillRoundRect(70, 203, 100, 15, 5, 5);
            g.setColor(255, 255, 0);
            draw2String(CLLocales.getString("CONTINUE"), 120, 205, Graphics.TOP | Graphics.HCENTER, g);
        }

    }

    /**
     * Second tutorial: opens the training menu, trains a piker, then allows archers up to level 5.
     * It replays the dialog if the player idles.
     */
    protected void redrawSceneMission2(Graphics g) {
        if (gamePhase == 1) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
            automaticCycles = 200;
        }
        if (gamePhase == 2) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase = 1;
                main.cmap.txtIndex -= 3;
                main.cmap.finalIndex = 0;
                main.cmap.progress_INGAME_dialog();
            }
            if (playerGameEvent == CommandProcessor.COMMAND_TRAINMENU) {
                gamePhase++;
            }
        }

        if (gamePhase == 3) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 4) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel];

            if (playerGameEvent == CommandProcessor.EVENT_TRAINED_PIKER) {
                gamePhase++;
                System.out.println("Doneid");
                gameObjects.blueWarlord.tt_unit_max_levels[GameObjects.ARCHER] = 5;
            }

        }

        if (gamePhase == 5) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);

        }

    }

    /**
     * Mission 9 script: spawns a red wave, runs a two-minute defence with the red castle held
     * full, kills the player's front unit, sends a blue rider, weakens both fronts, then fades out
     * and ends the mission as won.
     */
    protected void redrawSceneMission9(Graphics g) {
        if (gamePhase == 1) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
            automaticCycles = 300;
        }
        if (gamePhase == 2) {
            // Four pairs of red pikers and knights, 30 pixels apart, placed to the left of the red
            // tower.
            for (int ii = 0; ii < 2 * 2; ii++) {
                Piker nextUnit = new Piker(708 - (10 - ii * 2) * 30, 213 - Piker.HEIGHT[gameObjects.redWarlord.race], 10, 2, false, gameObjects, imageTracker);
                gameObjects.addLiveObject(nextUnit);
                Knight knight2 = new Knight(708 - (10 - ii * 2 + 1) * 30, 213 - Piker.HEIGHT[gameObjects.redWarlord.race], 10, 6, false, gameObjects, imageTracker);
                gameObjects.addLiveObject(knight2);
            }
            gamePhase++;
            automaticCycles = 120;
        }
        if (gamePhase == 3) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            isAIActive = true;
            // count down once per second
            if (System.currentTimeMillis() - lastCHK > 1000) {
                lastCHK = System.currentTimeMillis();
                automaticCycles--;
            }
            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel];
            // Shown as minutes and seconds: 61 shows "1:1", with no zero padding.
            missionBGText = new StringBuffer("Time remaining \n ").append(automaticCycles / 60).append(":").append(automaticCycles % 60).toString();
            if (automaticCycles < 1) {
                gamePhase++;
            }
        }
        if (gamePhase == 4) {
            missionBGText = "";
            isActiveKeyboard = true;
            isObjectsActive = true;
            isAIActive = true;
            gamePhase++;
        }
        if (gamePhase == 5) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 6) {

            isObjectsActive = true;
            // Kills blue front units one per frame until none is left.
            if (gameObjects.blueWarlord.personOnSpike != null) {
                gameObjects.blueWarlord.personOnSpike.isMortal = true;
                gameObjects.blueWarlord.personOnSpike.hitPoints = -1;
            } else {
                gamePhase++;
            }

        }
        if (gamePhase == 7) {
            // The y position uses the blue race's Rider height. The Rider is spawned once with a
            // 300-frame countdown.
            Rider rider = new Rider(17, 213 - Rider.HEIGHT[gameObjects.blueWarlord.race], 30, 2, true, gameObjects, imageTracker);
            gameObjects.addLiveObject(rider);
            gamePhase++;
            automaticCycles = 300;


        }
        if (gamePhase == 8) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            isAIActive = true;
            automaticCycles--;
            if (gameObjects.blueWarlord.personOnSpike != null) {
                gameObjects.blueWarlord.personOnSpike.isMortal = false;
                // Every tenth cycle the blue front loses a hit point down to 2, while red loses a
                // random amount and its power is zeroed.
                if (automaticCycles % 10 == 0) {
                    if (gameObjects.blueWarlord.personOnSpike.hitPoints > 2) {
                        gameObjects.blueWarlord.personOnSpike.hitPoints--;
                    }
                }
            }
            if (gameObjects.redWarlord.personOnSpike != null && automaticCycles % 10 == 0) {
                gameObjects.redWarlord.personOnSpike.hitPoints -= XCanvas.next_random(2);
                gameObjects.redWarlord.personOnSpike.powerPoints = 0;
            }
            if (automaticCycles < 1) {
                gamePhase++;
                automaticCycles = 0;
            }

        }
        if (gamePhase == 9) {
            //now showing the transition before leaving the mission
            isActiveKeyboard = false;
            isObjectsActive = false;
            isAIActive = false;
            automaticCycles++;
            if (automaticCycles <= 90) {
                g.setColor(0);
                // Black squares on a 20-pixel grid grow by 2/3 pixel per frame. By about frame 60
                // they are 40 wide and cover the screen. Returning skips the rest of the frame.
                for (int i = 0; i < XCanvas.HEIGHT + 40; i++) {
                    for (int j = 0; j < XCanvas.WIDTH + 40; j++) {
                        if (i % 20 == 0 && j % 20 == 0) {
                            int s = (automaticCycles / 3);
                            g.fillRect(j - s, i - s, s * 2, s * 2);
                        }
                    }
                }
                return;
            }
            gamePhase++;
        }
        if (gamePhase == 10) {
            result = 1;
            exitToMenu();

        }


    }

    /**
     * Boss mission: dialog at full strength, fighting until the boss's hit points fall below 200,
     * a second dialog, fighting below 20, then a win.
     */
    protected void redrawSceneMission17(Graphics g) {
        if (gamePhase == 1) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 2) {
            // The battle runs until the boss's hit points fall below 200, and again below 20.
            isActiveKeyboard = isObjectsActive = isAIActive = true;
            if (boss.hitPoints < 200) {
                gamePhase++;
            }
        }

        if (gamePhase == 3) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 4) {
            isActiveKeyboard = isObjectsActive = isAIActive = true;
            if (boss.hitPoints < 20) {
                gamePhase++;
            }
        }
        if (gamePhase == 5) {
            // the boss falls: the quest is won and its end plays
            gameObjects.isBossAlive[1] = false;
        }


    }

    /**
     * Building tutorial: each dialog phase fixes the menu commands offered, and each play phase
     * waits for the matching built event (hamlet, mine, wall). A red knight is then sent, followed
     * by timed fighting and a win.
     */
    protected void redrawSceneMission18(Graphics g) {
        if (gamePhase == 1) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
            byte pri_val[] = new byte[3];
            pri_val[1] = 1;
            // The byte array fixes which in-game menu commands are offered during this phase.
            IngameMenu.fixedCommands(pri_val);
        }
        if (gamePhase == 2) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            if (playerGameEvent == CommandProcessor.EVENT_BUILT_HAMLET) {
                gamePhase++;
            }

        }
        if (gamePhase == 3) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
            byte pri_val[] = new byte[3];
            pri_val[1] = 1;
            pri_val[2] = 1;
            IngameMenu.fixedCommands(pri_val);
        }


        if (gamePhase == 4) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            if (playerGameEvent == CommandProcessor.EVENT_BUILT_MINE) {
                gamePhase++;
            }

        }
        if (gamePhase == 5) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
            byte pri_val[] = new byte[3];
            pri_val[1] = 1;
            pri_val[2] = 5;
            IngameMenu.fixedCommands(pri_val);
        }

        if (gamePhase == 6) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            isAIActive = true;
            if (playerGameEvent == CommandProcessor.EVENT_BUILT_WALL) {
                gamePhase++;
                // Spawns a red knight at x 348 to test the new wall.
                Knight knight2 = new Knight(348, 213 - Piker.HEIGHT[gameObjects.redWarlord.race], 10, 6, false, gameObjects, imageTracker);
                gameObjects.addLiveObject(knight2);
                automaticCycles = 50;
            }

        }

        if (gamePhase == 7) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 8) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            isAIActive = true;
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase++;
            }
        }

        if (gamePhase == 9) {
            status = 0;
            isAIActive = false;
            redrawInfo(g, currentCharacter, 0);
            automaticCycles = 560;
        }
        if (gamePhase == 10) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            isAIActive = true;
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase++;
            }

        }

        if (gamePhase == 11) {
            isAIActive = false;
            status = 0;

            redrawInfo(g, currentCharacter, 0);

            automaticCycles = 160;
        }
        if (gamePhase == 12) {
            gameObjects.redWarlord.castlePower = 0;
            // Ends the mission as won through checkObjectives and the boss flag.
            gameObjects.isBossAlive[1] = false;
        }
    }

/*
 * Mission scene scripting, player and AI actions such as casting spells,
 * building, upgrading and adding units, and the message display.
 */
	
	// Service fields
	
	// Message fields
	private StringBuffer message;
	

	

	/**
	 * Returned and set by the accessors below.
	 */
	private int timeDelay = 10;
	
	/**
	 * Lower bound of the x of falling resources.
	 */
	public int resourceLeftBorder = 24;
	
	
	/**
	 * Training tutorial: each dialog phase fixes the offered commands, and each play phase waits
	 * for a training event. The red castle is held at 500 power meanwhile so the mission cannot
	 * end early.
	 */
	protected void redrawSceneMission19(Graphics g) {		
		if(gamePhase == 1) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					2,
					0,
			});
		}
		
		if(gamePhase == 2) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			if(playerGameEvent == CommandProcessor.EVENT_TRAINED_PIKER) {
				gamePhase++;
				castleImmortal = true;
			}			
		}
		
		if(gamePhase == 3) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
		}
		
		if(gamePhase == 4) {
			gamePhase++;
		}
		
		if(gamePhase == 5) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					2,
					1,
			});
		}
		
		if(gamePhase == 6) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			if(playerGameEvent == CommandProcessor.EVENT_TRAINED_ADVPIKER) {
				gamePhase++;
			}
			// Reset automatic cycles
			automaticCycles = 0;
		}
		
		if(gamePhase == 7) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					0,
					1,
					3,
			});
		}
		
		if(gamePhase == 8) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			// Three wardogs on the field. Units are counted from the step after they appear, so
			// the count at a recruit's event 17 misses that recruit.
			if(gameObjects.blueWarlord.unitsCounts[GameObjects.KNIGHT] >= 3) {
				gamePhase++;
			}
		}		
		
		if(gamePhase == 9) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);			
		}

		if(gamePhase == 10) {
			gamePhase++;
		}
		
		if(gamePhase == 11) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					2,
					1,
			});
		}
		
		if(gamePhase == 12) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			if(playerGameEvent == CommandProcessor.EVENT_TRAINED_ADVPIKER) {
				gamePhase++;
			}			
		}
		
		if(gamePhase == 13) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					2,
					1,
			});
		}
		
		if(gamePhase == 14) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			if(playerGameEvent == CommandProcessor.EVENT_TRAINED_ADVPIKER) {
				gamePhase++;
			}			
		}

		if(gamePhase == 15) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					2,
					1,
			});
		}		

		if(gamePhase == 16) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			if(playerGameEvent == CommandProcessor.EVENT_TRAINED_ADVPIKER) {
				gamePhase++;
			}			
		}
		
		if(gamePhase == 17) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			
			IngameMenu.fixedCommands(new byte[]{
					0,
					2,
					1,
			});
		}
		
		if(gamePhase == 18) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			if(playerGameEvent == CommandProcessor.EVENT_TRAINED_ADVPIKER) {
				gamePhase++;
			}			
		}

		if(gamePhase == 19) {
			status = 0;			
			redrawInfo(g, currentCharacter, 0);
			castleImmortal = false;
		}
		
		// Make castle immortal
		if(castleImmortal) {
			gameObjects.redWarlord.castlePower = 500;
		}
	}
	
	/**
	 * Spell tutorial. It fills the blue side with knights and mana, lets the player cast a health
	 * spell and then blind against red knights, keeping the red castle at 500 until the last phase
	 * zeroes it for the win.
	 */
	protected void redrawSceneMission20(Graphics g) {
		// Make castle immortal
		if(castleImmortal) {
			gameObjects.redWarlord.castlePower = 500;
		}		
		// Display message
		if(gamePhase == 1) {
			status = 0;
			redrawInfo(g, currentCharacter, 0);
			IngameMenu.fixedCommands(new byte[]{
					1,
					0,
			});
		}
		if(gamePhase == 2) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			// Create new objects
			if(gameObjects.blueWarlord.unitsCounts[GameObjects.KNIGHT] < 5) {
				Knight k = new Knight(12 - Piker.WIDTH[gameObjects.redWarlord.race], 
						213 - Piker.HEIGHT[gameObjects.redWarlord.race], 10, 6, true, gameObjects, imageTracker);
				gameObjects.addLiveObject(k);
				
				gameObjects.blueWarlord.spells = new int[]{Spell.MORPH_HEALTH};
				gameObjects.blueWarlord.mana = 1500;
				gameObjects.blueWarlord.intelligence = 2;
				castleImmortal = true;				
			}
			
			// Go to the next
			if(playerGameEvent == CommandProcessor.COMMAND_CAST_SPELL) {
				gamePhase++;
			}
			
		}
		// Display message
		if(gamePhase == 3) {
			status = 0;
			redrawInfo(g, currentCharacter, 0);
			automaticCycles = 40;			
		}
		if(gamePhase == 4) {
			isActiveKeyboard = true;
			isObjectsActive = true;
			automaticCycles--;
			if(automaticCycles < 1) {
				for(int i = 0; i < 5; i++) {
					gameObjects.blueWarlord.getClass();
				}
			}
			
			// Create new objects
			if(gameObjects.redWarlord.unitsCounts[GameObjects.KNIGHT] < 5) {
				Knight k = new Knight(12 - Piker.WIDTH[gameObjects.redWarlord.race],
				     				  213 - Piker.HEIGHT[gameObjects.redWarlord.race],
				     				  10, 6, true, gameObjects, imageTracker);
				gameObjects.addLiveObject(k);
				k = new Knight(708 + Piker.WIDTH[gameObjects.redWarlord.race], 
					     		  213 - Piker.HEIGHT[gameObjects.redWarlord.race],
					     		  10, 6, false, gameObjects, imageTracker);
				gameObjects.addLiveObject(k);
				// Make castle immortal				
				castleImmortal = true;				
			}
			
			// Offers only blind, with enough mana, and refills the spell menu every frame.
			gameObjects.blueWarlord.spells = new int[]{Spell.BLIND};		
			gameObjects.blueWarlord.mana = 1500;
			right_menu.fillMenu(IngameMenu.MENU_SPELLS);
			
			// Go to the next
			if(playerGameEvent == CommandProcessor.COMMAND_CAST_SPELL) {
				gamePhase++;
			}
			
		}
		// Display message
		if(gamePhase == 5) {
			status = 0;
			redrawInfo(g, currentCharacter, 0);
			automaticCycles = 100;			
		}		
		
		if(gamePhase == 6) {
			automaticCycles--;
			if(automaticCycles < 1) {
				gamePhase++;
			}
			isActiveKeyboard = true;
			isObjectsActive = true;
		}
		
		// Finish little scene
		if(gamePhase == 7) {
			castleImmortal = false;
			gameObjects.redWarlord.castlePower = 0;
		}		
	}
	
	/**
	 * Default mission script: it only shows the opening dialog. Play then starts through the
	 * dialog events.
	 */
	protected void redrawSceneMission(Graphics g, int mission) {
		// Display message
		if(gamePhase == 1) {
			status = 0;
			redrawInfo(g, currentCharacter, 0);
			automaticCycles = 300; 			
		}
	}	
	
	public void setAlive(boolean b) {
		isAlive = b;
	}
	
	public int getTimeDelay() {
		return timeDelay;
	}
	
	public void setTimeDelay(int delay) {
		this.timeDelay = delay;
	}
	
	/**
	 * Player side: costs stones and casts the castle defence spell for the player's colour. The
	 * computer side returns true with no cost and no spell.
	 */
	public boolean castleDefence(boolean ownedByPlayer) {
		boolean result = false;
		if(ownedByPlayer) {
			if(gameObjects.playerW.stones >= GameObjects.BUILDINGS_PRICES[1][4]) {
				gameObjects.playerW.stones -= GameObjects.BUILDINGS_PRICES[1][4];
				result = true;
				// Create the proper spell
				gameObjects.addSpell(new Spell(
						Spell.CASTLE_DEFENCE, 
						gameObjects.playerW == gameObjects.blueWarlord,
						gameObjects.playerW.intelligence - 1,
						gameObjects,
						WarlordsCastles.imageTracker));
				playerGameEvent = CommandProcessor.COMMAND_CASTLE_DEFENCE;
			} else {
				addMessage(CLLocales.getString("MESSAGE_NO_RESOURCES"));
			}			
		} else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Only the player pays here. Archers are always queued one at a time whatever num says, and a
	 * success records the command as playerGameEvent for the scripts. The computer side returns
	 * false.
	 */
	public boolean addUnit(int command, boolean ownedByPlayer, int num) {
		boolean result = false;
		// Check for player's resources
		if(ownedByPlayer) {
			switch(command) {
			case CommandProcessor.COMMAND_ADD_PIKER : result = gameObjects.playerW.addProduct(Warlord.PT_UNIT, (byte) 0, num); break;
			case CommandProcessor.COMMAND_ADD_KNIGHT : result = gameObjects.playerW.addProduct(Warlord.PT_UNIT, (byte) 1, num); break;
			case CommandProcessor.COMMAND_ADD_ARCHER : result = gameObjects.playerW.addProduct(Warlord.PT_UNIT, (byte) 2, 1); break;
			case CommandProcessor.COMMAND_ADD_RIDER : result = gameObjects.playerW.addProduct(Warlord.PT_UNIT, (byte) 3, num); break;
			}
			if(!result) {
				addMessage(CLLocales.getString("MESSAGE_NO_RESOURCES"));
			} else {
				playerGameEvent = command;
			}
		}
		return result;
	}
	
	// Drops a resource at a random x between the borders, with the given chance
	public boolean addResource(int chance) {		
		int x = random(resourceRightBorder - resourceLeftBorder) + resourceLeftBorder;
		int y = 73;
		if(GameObject.getChance(chance)) {
			gameObjects.addLiveObject(new Resource(x, y, gameObjects, imageTracker));
			return true;
		}
		return false;
	}
	
	// Adds a cannon to the offensive pool
	public boolean addCannon(boolean ownedByPlayer) {
		boolean result = false;
		if(ownedByPlayer) {		
			// Check for player's resources
			result = gameObjects.playerW.addProduct(Warlord.PT_UNIT, (byte) 4, 1);
			if(!result) {
				addMessage(CLLocales.getString("MESSAGE_NO_RESOURCES"));
			} else {
				playerGameEvent = CommandProcessor.COMMAND_ADD_CANNON;				
				gameObjects.playerW.unitsCounts[GameObjects.CANNON]++;
			}
		}
		return result;
	}	
	
	/**
	 * Casts for the player or the enemy. Intelligence 0 means no spells, and an opponent's
	 * sanctuary blocks everything except castle defence. With the powermage ability a successful
	 * roll adds direct damage to the castle and to every enemy unit. Mana is charged whether the
	 * roll succeeds or not.
	 */
	public boolean addSpell(int type, boolean ownedByPlayer) {
		int actual_damage = 0;
		if(ownedByPlayer) {
			if(gameObjects.playerW.intelligence < 1) {
				return false;
			}
		} else {
			if(gameObjects.enemyW.intelligence < 1) {
				return false;
			}
		}
		Warlord actualWarlord = ownedByPlayer ? gameObjects.playerW : gameObjects.enemyW;
		int price = actualWarlord.getSpellPriceByType(type);
		if(ownedByPlayer) {
			if(gameObjects.enemyW.hasEnchantmentType(Spell.SANCTUARY)) {
				if(type == Spell.CASTLE_DEFENCE) {
					// Type 1 still works	
				} else {
					addMessage(CLLocales.getString("MESSAGE_NO_SPELL"));
					return false;
				}
			}
			if(gameObjects.playerW.mana >= price) {				
				if(gameObjects.playerW.hasAbility(Warlord.POWERMAGE_ABILITY)) {
					if(type != Spell.CASTLE_DEFENCE) {
						// Check the success chance
						if(GameObject.getChance(Warlord.getPowermageChance(gameObjects.playerW.level - 1))) {
							// Damage is a percentage of the armageddon target value at this
							// intelligence. A value of 40 at 50 percent gives 20 per unit, and 5
							// times that, 100, to the castle and to walls.
							int arm_division = GameObjects.ALL_SPELLS_CHAR[(gameObjects.playerW.intelligence - 1)*Spell.SPELL_COUNT + Spell.ARMAGEDDON][GameObjects.TARGETS_POINTER];
							int powermageArmDamage = arm_division*Warlord.POWERMAGE_ARM_PERCENTAGE/100;
							gameObjects.addSpell(new Spell(
									type, 
									gameObjects.playerW == gameObjects.blueWarlord,
									gameObjects.playerW.intelligence - 1,
									gameObjects,
									imageTracker));
							// Damage the castle directly
							gameObjects.enemyW.castlePower -= 5*powermageArmDamage;
							// The damage text is shown at the red castle's x, 708.
							gameObjects.addFlyingText("-" + (5*powermageArmDamage), 
									10, 708, 113, GameObjects.TEXT_TYPE_DAMAGE);
							// Damage every enemy unit
							for(int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
								 GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);
								 if( temp instanceof Person && 
									(temp.isOwnedByBlue() != (gameObjects.playerW == gameObjects.blueWarlord))) {
									 // Type 5 units take 5 times the damage
									 actual_damage = (temp.type == GameObjects.WALL) ? 5*powermageArmDamage : powermageArmDamage;
									 ((Person)temp).subHitPoints(actual_damage);
									 gameObjects.addFlyingText("-" + actual_damage, 10, 
											 ((Person)temp).getPositionX(), ((Person)temp).getPositionY() - 5, GameObjects.TEXT_TYPE_DAMAGE);
								 }
							}
						} else {
							addMessage(CLLocales.getString("MESSAGE_SPELL_FAILED"));
						}						
					} else {
						// Just cast the spell
						gameObjects.addSpell(new Spell(
								type, 
								gameObjects.playerW == gameObjects.blueWarlord,
								gameObjects.playerW.intelligence - 1,
								gameObjects,
								imageTracker));						
					}
				} else {
					// Just cast the spell
					gameObjects.addSpell(new Spell(
							type, 
							gameObjects.playerW == gameObjects.blueWarlord,
							gameObjects.playerW.intelligence - 1,
							gameObjects,
							imageTracker));
				}
				gameObjects.playerW.mana -= price;	
				// The elemental ability refunds price divided by ELEMENTAL_RATE as both stone and
				// gold. The spellsword ability adds a piker per cast.
				if(gameObjects.playerW.hasAbility(Warlord.ELEMENTAL_ABILITY)) {
					gameObjects.playerW.addStone(price/Warlord.ELEMENTAL_RATE);
					gameObjects.playerW.addGold(price/Warlord.ELEMENTAL_RATE);
				}
				if(gameObjects.playerW.hasAbility(Warlord.SPELLSWORD_ABILITY)) {
					gameObjects.playerW.createUnit(GameObjects.PIKER, true);
				}				
				// Spell events are numbered 120 plus the spell type.
				playerGameEvent = 120 + type;				
				return true;
			}			
			else {
				addMessage(CLLocales.getString("MESSAGE_NO_MANA"));
			}
		}
		else {
			if(gameObjects.playerW.hasEnchantmentType(Spell.SANCTUARY)) {
				if(type == Spell.CASTLE_DEFENCE) {
					// Type 1 still works	
				} else {
					return false;
				}
			}
			if(gameObjects.enemyW.mana >= price) {
				if(gameObjects.enemyW.hasAbility(Warlord.POWERMAGE_ABILITY)) {
					if(type != Spell.CASTLE_DEFENCE) {
						// Check the success chance
						if(GameObject.getChance(Warlord.getPowermageChance(gameObjects.enemyW.level - 1))) {
							int arm_division = GameObjects.ALL_SPELLS_CHAR[(gameObjects.enemyW.intelligence - 1)*Spell.SPELL_COUNT + Spell.ARMAGEDDON][GameObjects.TARGETS_POINTER];
							int powermageArmDamage = arm_division*Warlord.POWERMAGE_ARM_PERCENTAGE/100;
							gameObjects.addSpell(new Spell(
									type, 
									gameObjects.enemyW == gameObjects.blueWarlord, 
									gameObjects.enemyW.intelligence - 1,
									gameObjects,
									imageTracker));
							// Damage the castle directly
							gameObjects.playerW.castlePower -= 5*powermageArmDamage;
							// The damage text is shown at the blue castle's x, 12.
							gameObjects.addFlyingText("-" + (5*powermageArmDamage), 
									10, 12, 113, GameObjects.TEXT_TYPE_DAMAGE);
							// Damage every unit of the player
							for(int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
								 GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);
								 if( temp instanceof Person && 
									(temp.isOwnedByBlue() == (gameObjects.playerW == gameObjects.blueWarlord))) {
									 // Type 5 units take 5 times the damage
									 actual_damage = (temp.type == GameObjects.WALL) ? 5*powermageArmDamage : powermageArmDamage;
									 ((Person)temp).subHitPoints(actual_damage);
									 gameObjects.addFlyingText("-" + actual_damage, 10, 
											 ((Person)temp).getPositionX(), ((Person)temp).getPositionY() - 5, GameObjects.TEXT_TYPE_DAMAGE);
								 }
							}
						}							
					} else {
						// Just cast the spell
						gameObjects.addSpell(new Spell(
								type, 
								gameObjects.enemyW == gameObjects.blueWarlord, 
								gameObjects.enemyW.intelligence - 1,
								gameObjects,
								imageTracker));						
					}
				} else {
					// Just cast the spell
					gameObjects.addSpell(new Spell(
							type, 
							gameObjects.enemyW == gameObjects.blueWarlord, 
							gameObjects.enemyW.intelligence - 1,
							gameObjects,
							imageTracker));
				}
				gameObjects.enemyW.mana -= price;
				if(gameObjects.enemyW.hasAbility(Warlord.ELEMENTAL_ABILITY)) {
					gameObjects.enemyW.addStone(price/Warlord.ELEMENTAL_RATE);
					gameObjects.enemyW.addGold(price/Warlord.ELEMENTAL_RATE);
				}
				if(gameObjects.enemyW.hasAbility(Warlord.SPELLSWORD_ABILITY)) {
					gameObjects.enemyW.createUnit(GameObjects.PIKER, true);
				}				
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A wall (type 5) is refused while one stands, one is in production, walls are not allowed, or
	 * the enemy has besiegers. Otherwise the building is queued and paid for through addProduct.
	 * The computer side returns false.
	 */
	public boolean addBuilding(int type, boolean ownedByPlayer) {
		boolean result = true;
		if(ownedByPlayer) {
			if(type == 5) {
				if((gameObjects.playerW.unitsCounts[GameObjects.WALL] > 0) ||
						(gameObjects.playerW.isInProduction(Warlord.PT_BUILDING, (byte) 3)) ||
						!gameObjects.playerW.canBuildWall ||
						(gameObjects.enemyW.besiegers > 0)			
				) {
					result = false;
				}				
			}
			if(result) {
				result = gameObjects.playerW.addProduct(Warlord.PT_BUILDING, (byte) type, 1);			
			}			
			if(!result) {
				addMessage(CLLocales.getString("MESSAGE_NO_RESOURCES"));				
			} else {
				if(type == 5) {
					playerGameEvent = CommandProcessor.COMMAND_CREATE_WALL;
				}
			}
			return result;
		} else {
			return false;
		}		
	}
	
	// Upgrades a castle and re-sets its stronghold instance for rendering
	public boolean upgradeCastle(boolean ownedByPlayer) {
		if(ownedByPlayer) {
			if(gameObjects.blueWarlord.castleLevel < 2) {
				if((gameObjects.blueWarlord.money >= GameObjects.BUILDINGS_PRICES[0][6]) &&
					gameObjects.blueWarlord.stones >= GameObjects.BUILDINGS_PRICES[1][6]) {
					gameObjects.blueWarlord.castleLevel++;
					gameObjects.blueWarlord.castlePower += gameObjects.blueWarlord.castleLevel*500;
					gameObjects.blueWarlord.money -= GameObjects.BUILDINGS_PRICES[0][6];
					gameObjects.blueWarlord.stones -= GameObjects.BUILDINGS_PRICES[1][6];
					blueStronghold = setupStronghold(gameObjects.blueWarlord.castleLevel);
					addMessage(CLLocales.getString("PROTECTOR") + ": " + 
							CLLocales.getString("MESSAGE_CASTLE_UPGRADED"));
					playerGameEvent = CommandProcessor.COMMAND_UPGRADE_CASTLE;
					return true;
				} else {
					addMessage(CLLocales.getString("MESSAGE_NO_RESOURCES"));
					return false;
				}
			} else {
				addMessage(CLLocales.getString("PROTECTOR") + ": " + 
						CLLocales.getString("MESSAGE_CASTLE_DONE"));
				return true;
			}
		} else {
			if((gameObjects.redWarlord.money >= GameObjects.BUILDINGS_PRICES[0][6]) &&
				(gameObjects.redWarlord.stones >= GameObjects.BUILDINGS_PRICES[1][6]) &&
				(gameObjects.redWarlord.castleLevel < 2)) {					
				gameObjects.redWarlord.castleLevel++;
				gameObjects.redWarlord.castlePower += gameObjects.redWarlord.castleLevel*500;
				gameObjects.redWarlord.money -= GameObjects.BUILDINGS_PRICES[0][6];
				gameObjects.redWarlord.stones -= GameObjects.BUILDINGS_PRICES[1][6];					
				redStronghold = setupStronghold(gameObjects.redWarlord.castleLevel);
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Player upgrades set these event codes: type 1 gives 41, 2 gives 42, 3 gives 43, 4 gives 45
	 * and 5 gives 44. Type 0 sets none. The computer side upgrades the red warlord directly.
	 */
	public boolean upgradeUnit(int type, boolean ownedByPlayer) {
		boolean result = false;
		if(ownedByPlayer) {
			result = gameObjects.playerW.addProduct(Warlord.PT_UPGRADE, (byte) type, 1);
			if(result) {
				switch (type) {
				case 1 : {
					playerGameEvent = 41;
					break;
				}
				case 2 : {
					playerGameEvent = 42;
					break;
				}
				case 3 : {
					playerGameEvent = 43;
					break;
				}
				case 4 : {
					playerGameEvent = 45;
					break;
				}
				case 5 : {
					playerGameEvent = 44;
					break;
				}
				}
			} else {
				addMessage(CLLocales.getString("MESSAGE_NO_RESOURCES"));
			}
			return result;
		} else {
			result = gameObjects.redWarlord.upgradeUnit(type);
			if(result) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only zeroes hit points. testObjectsForLife then removes each wall and resets wall_state.
	 */
	public boolean razeWall(boolean ownedByBlue) {
		for(int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
			 GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);
			 if( temp instanceof Wall && temp.isOwnedByBlue() == ownedByBlue) {
				 ((Wall)temp).setHitPoints(0);
			 }
		}
		return true;
	}	
	
	/**
	 * Splits the text into lines that fit the screen for the message box in redrawScene, which
	 * shows it for 20 frames.
	 */
	public void addMessage(String news) {
		if(message.capacity() > 0) {
			message.delete(0, message.length());
		}
		message.append(news);		
		message_bytes = CLImageTracker.font_small.splitText(GameObjects.convertToByteString(news, false), XCanvas.WIDTH);		
		messageDelay = 20;
	}	
	
	public GameObjects getGameObjects() {
		return gameObjects;
	}


	
	
	// dialog system
	private static Player audioplayer;
	Hashtable dialogs;
	
	
	

	// dialog position
	private int actualPosition = 0;
	// status 0 - dialog process, 1 - game process
	
	// game FLow variables

	// how the game resumes once the objectives screen is confirmed
	
	





	public boolean makeCommand(int command, int param)
	{
		 switch (command)
		{
		// spells
			case CommandProcessor.COMMAND_CAST_SPELL:
				return addSpell(param, true);
		// units
			case CommandProcessor.COMMAND_ADD_PIKER :
				addUnit(CommandProcessor.COMMAND_ADD_PIKER, true, param);
				break;
			case CommandProcessor.COMMAND_ADD_KNIGHT :
				addUnit(CommandProcessor.COMMAND_ADD_KNIGHT, true, param);
				break;
			case CommandProcessor.COMMAND_ADD_ARCHER :
				addUnit(CommandProcessor.COMMAND_ADD_ARCHER, true, param);		
				break;
			case CommandProcessor.COMMAND_ADD_RIDER :
				addUnit(CommandProcessor.COMMAND_ADD_RIDER, true, param);
				break;
		//buildings
			case CommandProcessor.COMMAND_ADD_CANNON:
				if (gameObjects.level > 4)
					addCannon(true);
				menuLevel = 1;
				break;
			case CommandProcessor.COMMAND_BUY_VILLAGE:
				addBuilding(0, true);							
				menuLevel = 1;
				break;
			case CommandProcessor.COMMAND_BUY_MINE:
				addBuilding(1, true);
				menuLevel = 1;
				break;
			case CommandProcessor.COMMAND_BUY_SHRINE:
				addBuilding(2, true);
				menuLevel = 1;
				break;
			case CommandProcessor.COMMAND_CREATE_WALL:
				addBuilding(5, true);
				menuLevel = 1;
				break;
			case CommandProcessor.COMMAND_REPAIR_CASTLE:
				addBuilding(3, true);
				menuLevel = 1;
				break;
			case CommandProcessor.COMMAND_CASTLE_DEFENCE:
				castleDefence(true);
				menuLevel = 1;
				break;
			case CommandProcessor.COMMAND_RAZE_WALL:
				razeWall(gameObjects.blueWarlord == gameObjects.playerW);
				break;
		// upgrades
			case CommandProcessor.COMMAND_UPGRADE_CASTLE:
				upgradeCastle(true);
				menuLevel = 1;
				break;
			case CommandProcessor.COMMAND_UP_PIKER:	
					upgradeUnit(0, true);
					menuLevel = 1;
				break;
			case CommandProcessor.COMMAND_UP_KNIGHT:
				if (gameObjects.level > 1)
					upgradeUnit(1, true);
					menuLevel = 1;
				break;
			case CommandProcessor.COMMAND_UP_ARCHER:	
				if (gameObjects.level > 2)
					upgradeUnit(2, true);
					menuLevel = 1;
				break;
			case CommandProcessor.COMMAND_UP_CANNON:
				if (gameObjects.level > 4)
					upgradeUnit(4, true);
					menuLevel = 1;
				break;	
			case CommandProcessor.COMMAND_UP_RIDER:
				if (gameObjects.level > 3)
					upgradeUnit(3, true);
					menuLevel = 1;
				break;	
			case CommandProcessor.COMMAND_RESTART:
				// Campaign play runs in mode 0. Anything else restarts as a skirmish.
				if(gameMode == 0)
				{
					restartCampaign();
					System.out.println("Restarting...");
				}
				else
					restartSkirmish();
				break;
			case CommandProcessor.COMMAND_SHOWOBJ:
				gameMode = 5;
				openY = 0;
				break;	
			default:
				menuLevel = 1;
				// Unknown commands are reported to the scripts as event 100.
				playerGameEvent = 100;
				break;
		}		
		actualFocus = 1;
		return true;
	}
	
	/**
	 * Loops the in-game MIDI track endlessly. Any failure to create or start the player exits the
	 * game.
	 */
	public void playMusic()
	{
		try {
			InputStream stream = getClass().getResourceAsStream("/music/ingame.mid");
			
			audioplayer =
				Manager.createPlayer(stream, "audio/midi");
			audioplayer.prefetch();
			audioplayer.setLoopCount(-1);
			audioplayer.start();
		}
		catch(Exception ex) {
			main.exitGame();
		}
	}
	
	/**
	 * Callers check the sound setting first, the same check that guarded playMusic.
	 */
	public static void stopMusic()
	{
		audioplayer.close();
	}
	
	/**
	 * Appends ".dat", parses the resource into the dialog table replacing the old entries, and
	 * always returns true.
	 */
	public boolean loadDialogFile(String filename)
	{
		InputStream is = null;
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
		return true;
	}

	/**
	 * In dialog status, FIRE and DOWN page on, UP pages back, and the right soft key skips when
	 * allowed. In play the soft keys switch menus and the arrows scroll. Mode 3 scrolls or leaves
	 * the results, mode 4 moves on with FIRE or replays the ending with 0, and mode 5 closes the
	 * objectives scroll.
	 */
	protected void keyPressed(int key, int gameAction)
	{
		if((status == 0) && isAlive && gameMode != 2)
		{
			if(gameAction == Canvas.FIRE)
			{
				status = 1;
				actualPosition = 0;
				playerGameEvent = CommandProcessor.COMMAND_PAGE_DOWN;
			}
			if(gameAction == Canvas.UP)
			{
				actualPosition--;
				playerGameEvent = CommandProcessor.COMMAND_PAGE_UP;
			}
			
			if(gameAction == Canvas.DOWN)
			{
				actualPosition++;
				playerGameEvent = CommandProcessor.COMMAND_PAGE_DOWN;
			}

			if(key == WarlordsCastles.RIGHT_SOFT)
			{
				// skip dialog
				if(CLCampaignMap.skippable)
				{
					actualPosition++;
					playerGameEvent = CommandProcessor.COMMAND_DIALOG_SKIP;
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
						if (key == WarlordsCastles.RIGHT_SOFT)
						{
							left_menu.active = false;
							right_menu.activate(IngameMenu.MENU_SPELLS);
						}
						else
							left_menu.handleKeyPress(key, gameAction);
					}
					else
					if (right_menu.active)
					{
						if (key == WarlordsCastles.LEFT_SOFT)
						{
							right_menu.active = false;
							left_menu.activate(IngameMenu.MENU_LEFT_MAIN);
						}
						else
							right_menu.handleKeyPress(key, gameAction);
					}
					else
					{
						if (key == WarlordsCastles.LEFT_SOFT)
						{
							playerGameEvent = CommandProcessor.COMMAND_LEFTMENU;
							left_menu.activate(IngameMenu.MENU_LEFT_MAIN);
							// The first world step comes a full menu interval later.
							ticks_till_step = MAKE_STEP_WHILE_IN_MENU;
						}
						else
						if (key == WarlordsCastles.RIGHT_SOFT)
						{
							System.out.println("RIGHT SOFT !!!");
							right_menu.activate(IngameMenu.MENU_SPELLS);
							ticks_till_step = MAKE_STEP_WHILE_IN_MENU;
						}

						
						if((gameAction == Canvas.LEFT))
						{
							viewport -= viewportSpeed;
							if(viewport < 0) viewport = 0;
						}
						if((gameAction == Canvas.RIGHT))
						{
							viewport += viewportSpeed;
							if(viewport > 480) viewport = 480;
						}
						if(key == Canvas.KEY_POUND)
						{
							// Toggles the village and mine view for BUILD_STAT_TIME worth of
							// ticks.
							if(buildings_stats_time == 0) buildings_stats_time = BUILD_STAT_TIME / XCanvas.DT;
							else buildings_stats_time = 0;
						}
					}
					break;
				case 3:
					switch ( gameAction )
					{
						case Canvas.UP:
							// Scrolls the list by a third of a portrait, never above the top.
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
		// Checked after the other branches, whatever the status: FIRE on the loading screen enters
		// nextMode.
		if( gameMode == 2 )
			if( gameAction == Canvas.FIRE )
				gameMode = nextMode;
	}

	/**
	 * Stops the game and hands the result to main. Missions above 17 report -1.
	 */
	public static void exitToMenu()
	{
		isAlive = false;
		if(LogoCanvas.getSoundSetting() == 1) stopMusic();
		removeAllLiveObjects();
		try
		{
			if( actualMission > 17)
				main.stopGame(-1);
			else
				main.stopGame(result);
		}
		catch(Exception e) { e.printStackTrace();}
	}

	/**
	 * Releasing left or right ends the acceleration that keyRepeated built up.
	 */
	public void keyReleased(int key, int gameAction)
	{
		if(isActiveKeyboard)
		{
			if(status == 1 && isAlive)
			{
				switch(gameAction)
				{
					// Releasing left or right drops the scroll speed back to 10 after held keys
					// sped it up.
					case Canvas.LEFT:
						viewportSpeed = 10;
						break;
					case Canvas.RIGHT:	
						viewportSpeed = 10;
						break;
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Held left or right scrolls faster by one pixel per repeat, up to 30. From 10 that takes 20
	 * repeats.
	 */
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
	
	/**
	 * Death animation left in place of a removed unit. It counts down showTime on step ticks and
	 * is drawn centred on its x.
	 */
	class DyingAnim
	{
		/**
		 * Maps unit types 0 to 6 onto three death animation kinds.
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
			// Type 0 plays 10 frames and shows for 10 steps. The others take their frame count
			// from the width table and show for 11 steps. For example, unit type 4 maps to kind 2
			// and uses DYING_WIDTHS[1].
			this.showTime = (this.type==0)?10:11;
			this.x = posx;
			this.y = posy;
			this.animation = anim;
			switch (this.type)
			{
				case 0:
					numFrames = 10;
					break;
				case 1:
				case 2:
					this.numFrames = GameObjects.DYING_WIDTHS[type-1].length;
					break;
					default:
						System.out.println("WARNING: no animation -----" + type);
						break;
 
			}
			// The width lookup uses the mapped kind, because the parameter was reassigned above.
			int width = GameObjects.DYING_SIZE[0][type];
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
	
	
	/**
	 * Draws one page of dialog text with word wrap and returns where the next page starts, or -1
	 * at the end. ';' breaks a line, '%' ends a page, and "#NN" switches the speaker portrait.
	 * Only characters already revealed in dialog_sub are drawn, so the text appears to type out.
	 */
	public static final int drawInstructions(int ptx, int ty, StringBuffer dialog, int width, int height, int startChar,  
			CLImageTracker tracker, Graphics gd, int rpgCharacter, StringBuffer dialog_sub) 
	{
		final Font mainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		gd.setClip(0, 0, 720, 220);
		int topY = ty + 4;
		int tx, i = startChar, lx = dialog.length() - 1, count = i;
		boolean done = false;
		char[] nextword = new char[32];
		char[] realword = new char[32];
		tx = ptx;
		boolean refreshPortrait = true;
		
		while (!done)
		{
			// Scans to the end of the current word. A space is kept with the word, while ';' and
			// '%' are handled after drawing.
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
				// Skips the '#' and the closing separator. "#3 " yields the digits "3".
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
					// Speaker 0 and multiples of 12 get the left portrait slot, and others get a
					// slot 90 pixels to the right. The index is split by 12 into sheet
					// coordinates.
					if( rpgCharacter == 0 || rpgCharacter % 12 == 0 )
						CLImageTracker.Im_portraits.drawSubImage( gd, ptx, ty - 4 - 54, imgIndex / 12, imgIndex % 12 );
					else
						CLImageTracker.Im_portraits.drawSubImage( gd, ptx + 56 + 20 + 14, ty - 4 - 54, imgIndex / 12, imgIndex % 12 );
					refreshPortrait = false;
				}
				
				// A word that would pass the right margin moves to the next line first.
				if (tx + mainFont.charsWidth(nextword, 0, i - count) > ptx + width)
				{
					ty += mainFont.getHeight();
					tx = ptx;
				}
				if (ty + mainFont.getHeight() <= topY + height)
				{
					gd.setFont(mainFont);
						gd.drawChars(realword, 0, i - count, tx, ty, Graphics.LEFT | Graphics.TOP);
						tx += mainFont.charsWidth(nextword, 0, i - count);
				}
				else
				{
					// A line that no longer fits backs up to this word, so the next page starts
					// with it.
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
	 * Runs the same layout as drawInstructions at origin 1,1 without drawing, to find where a page
	 * ends. Both must keep identical wrapping rules, or pages would split in different places.
	 */
	public static final int getNextWordIndex(StringBuffer dialog, int width, int height, int startChar) 
	{
		
		final Font mainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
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
	
	/**
	 * Lists the production queue below the row of ability icons. Each product draws itself and
	 * returns the y for the next one.
	 */
	public void drawProducts( boolean left_side )
	{
		int y = getMenuY();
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
	
	
	/**
	 * Repaints at once, so the bar moves while the load blocks the thread.
	 */
	public	
	void loadProgress( int max, int pos )
	{
		load_max = max;
		load_pos = pos;
		XClass.canvas.repaint();
		XClass.canvas.serviceRepaints();
	}
	
	/**
	 * Picks a random tip and splits it to fit inside the box, 30 pixels narrower than the screen.
	 */
	public static
	void initLoading( boolean showTips )
	{
		if ( showTips ) {
			TIP_TEXT = CLImageTracker.font_small.splitText( CLLocales.TIPS[XCanvas.next_random(CLLocales.TIPS.length)], XCanvas.WIDTH - 30 );
			blinkText = 0;
		} else TIP_TEXT=null;
	}
	
	/**
	 * Draws the optional tip box, then "Loading..." or the blinking "Press 5", and a progress bar
	 * at the bottom whose width is width times pos over max. For example, 3 of 12 on a 240-pixel
	 * bar gives 60 pixels.
	 */
	public static
	void drawLoading( Graphics g, boolean fillBg ) {
		if ( fillBg ) {
			g.setColor(0);
			g.fillRect(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT );
		}
		BCFont 
			f = CLImageTracker.font_announcements,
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
			// The box is the top of the result background plus its bottom 14 pixels, so the frame
			// fits any tip length.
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
		// Each ring moves one pixel inward. Ring 1 is filled, ring 2 draws only its top and bottom
		// lines, and the rest are outlines.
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
		int 
			barw = w * load_pos / load_max;
		// One row per pixel, with its colour interpolated from the top of the bar to the bottom.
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
	

	/** Objects that appears in game */

	/**
	 * A viewport that shows a part of the all world panorama.
	 */







	static void addHitAnim(Walker w, Person p, boolean blueHits) {
		int x;
		if (blueHits)
			x = p.positionX + (p.width >> 1)
					- CLImageTracker.hitOffsets[p.race][p.type];
		else
			x = p.positionX - (p.width >> 1)
					+ CLImageTracker.hitOffsets[p.race][p.type];
		byte type;
		if (p instanceof Wall)
			type = HIT_ANIM_STONE;
		else if (p instanceof Cannon)
			type = HIT_ANIM_WOOD;
		else
			type = p.race == GameObjects.UNDEAD_SIDE ? HIT_ANIM_BONE : HIT_ANIM_BLOOD;
		addHitAnim(x, 213
				- CLImageTracker.hitHeights[w.race][w.type], type);
	}

	static void addHitAnim(int x, int y, byte type) {
		HitAnim ha = new HitAnim();
		ha.x = x;
		ha.y = y;
		ha.frame_idx = 0;
		ha.type = type;
		hitAnims.addElement(ha);
	}

	/**
	 * Walks backwards so that removing an entry does not skip the next one. Blood lasts 5 frames
	 * and the others 3.
	 */
	static void runHitAnims() {
		for (int i = hitAnims.size() - 1; i >= 0; i--) {
			HitAnim hitanim = (HitAnim) hitAnims.elementAt(i);
			if (ticks_till_step == 0)
				hitanim.frame_idx++;
			int max_frame_idx = 0;
			switch (hitanim.type) {
			case HIT_ANIM_BLOOD:
				max_frame_idx = 4;
				break;
			default:
				max_frame_idx = 2;
				break;
			}
			if (hitanim.frame_idx > max_frame_idx) {
				hitAnims.removeElementAt(i);
			}
		}
	}

	/**
	 * Each hit is drawn centred on its point, shifted by the viewport.
	 */
	static void drawHitAnims() {
		for (int i = 0; i < hitAnims.size(); i++) {
			HitAnim hitanim = (HitAnim) hitAnims.elementAt(i);
			ImLoader animLoader = null;
			switch (hitanim.type) {
			case HIT_ANIM_BLOOD:
				animLoader = CLImageTracker.hitAnimBlood;
				break;

			case HIT_ANIM_STONE:
				animLoader = CLImageTracker.hitAnimStone;
				break;

			case HIT_ANIM_BONE:
				animLoader = CLImageTracker.hitAnimBone;
				break;

			case HIT_ANIM_WOOD:
				animLoader = CLImageTracker.hitAnimWood;
				break;
			}
			if (animLoader != null)
				animLoader
						.drawSubImage(
								g,
								hitanim.x - (animLoader.getWidth() >> 1)
										- viewport,
								hitanim.y - (animLoader.getHeight() >> 1), 0,
								hitanim.frame_idx);
		}
	}

	/* --------------------SPIKES ANIMATION-------------------------------- */

	public static void initSpikes(boolean playerSide, int time) {
		System.out.println("INITSPIKES !!!");
		if (playerSide) {
			spike_runTime[0] = time;
		} else {
			spike_runTime[1] = time;
		}
		spike_start_x[1] = 720
				- WarlordsCastles.imageTracker.getImageForStronghold(2)
						.getWidth() - spikes_width;
		spike_start_x[0] = WarlordsCastles.imageTracker
				.getImageForStronghold(2).getWidth();

		int spikes_height = CLImageTracker.spike.getHeight() * 3;

		int spike_lines = 6;
		int spikes_per_line = spikes_width
				/ (CLImageTracker.spike.getWidth() << 2);

		spike_x = new short[spike_lines][spikes_per_line];
		spike_y = new short[spike_lines][spikes_per_line];
		spike_height = new short[spike_lines][spikes_per_line];
		spike_time = new short[spike_lines][spikes_per_line];
		spike_dir_up = new boolean[spike_lines][spikes_per_line];

		int start_x = 0, x, y;
		// A spike rises through its full height in 500 ms. The value is stored with 8 fraction
		// bits.
		spike_speed = (CLImageTracker.spike.getHeight() * XCanvas.DT << 8) / 500;
		y = 213;
		for (int i = 0; i < spike_lines; i++) {
			x = start_x;
			for (int j = 0; j < spikes_per_line; j++) {
				spike_x[i][j] = (short) x;
				spike_y[i][j] = (short) y;
				spike_height[i][j] = (short) (XCanvas
						.next_random(CLImageTracker.spike.getHeight()) << 8);
				spike_dir_up[i][j] = XCanvas.next_random(2) == 0 ? true : false;
				spike_time[i][j] = spike_wait_time;
				x += CLImageTracker.spike.getWidth() << 2;
			}
			y -= CLImageTracker.spike.getHeight() >> 1;
			// each further line is shifted right for perspective
			start_x = (213 - y) * spike_dx / spike_dy;
		}

	}

	/**
	 * Both sides share one spike grid, which moves while either timer runs. A spike resting at the
	 * bottom or top waits spike_wait_time, then reverses. A spike in motion is clamped to the
	 * range 0 to full height.
	 */
	public static void runSpikes() {
		if (spike_runTime[0] > 0)
			spike_runTime[0] -= XCanvas.DT;
		if (spike_runTime[1] > 0)
			spike_runTime[1] -= XCanvas.DT;
		if (spike_runTime[0] <= 0 && spike_runTime[1] <= 0)
			return;
		int i, j;
		for (i = 0; i < spike_x.length; i++) {
			for (j = 0; j < spike_x[i].length; j++) {
				if (spike_height[i][j] == 0
						|| spike_height[i][j] >> 8 == CLImageTracker.spike
								.getHeight()) {
					spike_time[i][j] -= XCanvas.DT;
					if (spike_time[i][j] <= 0) {
						spike_time[i][j] = spike_wait_time;
						spike_dir_up[i][j] = ((spike_height[i][j] == 0) ? true
								: false);
						// Starting at 1, or one unit below full height, takes the spike off its
						// rest value, so it moves on the next call.
						spike_height[i][j] = (spike_height[i][j] == 0) ? 1
								: (short) ((CLImageTracker.spike.getHeight() << 8) - 1);
					}
				} else {
					if (spike_dir_up[i][j])
						spike_height[i][j] += spike_speed;
					else
						spike_height[i][j] -= spike_speed;
					if (spike_height[i][j] < 0) {
						spike_height[i][j] = 0;
					} else if (spike_height[i][j] > CLImageTracker.spike
							.getHeight() << 8) {
						spike_height[i][j] = (short) (CLImageTracker.spike
								.getHeight() << 8);
					}
				}
			}
		}
	}

	public static boolean isSpikeOver(int side) {
		if (spike_runTime[side] <= 0)
			return true;
		return false;
	}

	public static void drawSpikes(boolean first_half, int side) {
		int i, j, start_i, len, x, y, h;
		if (first_half)
			start_i = 0;
		else
			start_i = spike_x.length >> 1;
		len = spike_x.length >> 1;

		for (i = start_i; i < start_i + len; i++) {
			for (j = 0; j < spike_x[i].length; j++) {
				h = spike_height[i][j] >> 8;
				y = spike_y[i][j] - h;
				x = spike_start_x[side] + spike_x[i][j] - viewport;
				g.setClip(x, y, CLImageTracker.spike.getWidth(), h);
				CLImageTracker.spike
						.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
	}

	/* -------------------ARMAGGEDON----------- */

	static void startArmageddon() {
		armageddonTime = 40;
		Boss.initLightning();
	}

	static void runArmageddon() {
		if (armageddonTime > 0) {
			armageddonTime--;
			Boss.lightning_time--;
			if ((Boss.lightning_time & 1) == 0) {
				Boss.generateNewLightning(720, 80);
			}
			Boss.paintLightning(g);
		}
	}

	/* ---------------- DISENCHANT -------------- */


	static void startDisenchant() {
		disenchantTime = 20;
		disenchantInd = 0;
	}

	/**
	 * Inclusive at both ends.
	 */
	static boolean isBetween(int subj, int min, int max) {
		boolean b = false;
		if (subj >= min && subj <= max) {
			b = true;
		}
		return b;

	}

	static void runDisenchant() {
		if (disenchantTime > 0) {
			disenchantTime--;
			if (disenchantTime % 2 == 0)
				disenchantInd++;
			if (isBetween(disenchantTime, 18, 20)) {
				isBetween((disenchantTime % 4), 0, 1);
			}
			if (isBetween(disenchantTime, 5, 15)) {
				isBetween((disenchantTime % 2), 0, 1);
			}
			if (isBetween(disenchantTime, 0, 5)) {
				isBetween((disenchantTime % 2), 0, 0);
			}
			for (int i = 0; i < 13; i++) {
				CLImageTracker.dying[0].drawSubImage(g, -viewport + i * 45, 120 - disenchantInd*12, 0, (disenchantInd%11));
			}
		}
	}

	/* ---------------------HAND OF FIRE---------------- */

	static void startHandOfFire(int time, boolean isIce) {
		rainTime = time;
		hand_type = isIce; // Hand type is ice if true else the fire
	}

	/**
	 * While time remains and the blue side has a front unit, a hand sprite bounces over it through
	 * frames 0, 1, 2, 1, 0, changing every 5 ticks.
	 */
	static void runHandOfFire() {
		if (gameObjects.blueWarlord.personOnSpike != null && rainTime > 0) {
			rainTime--;
			if (rainTime % 5 == 0) {
				if (dir) {
					curpos++;
				} else
					curpos--;
				if (curpos > 2) {
					curpos = 2;
					dir = false;
				}
				if (curpos < 0) {
					curpos = 0;
					dir = true;
				}
			}
			if (hand_type == false) {
				CLImageTracker.handOfFire.drawSubImage(g,
						gameObjects.blueWarlord.personOnSpike.positionX - 15
								- viewport,
						gameObjects.blueWarlord.personOnSpike.positionY - 60,
						0, curpos);
			} else {
				CLImageTracker.handOfIce.drawSubImage(g,
						gameObjects.blueWarlord.personOnSpike.positionX - 15
								- viewport,
						gameObjects.blueWarlord.personOnSpike.positionY - 60,
						0, curpos);
			}
		}
	}

	/* ---------------------HAND OF (FIRE/ICE)---------------- */
	static void startHandOf(int time, int type, boolean ownedByBlue) {
		if (ownedByBlue) {
			blueHandTime = time;
			blueHandType = type;
		} else {
			redHandTime = time;
			redHandType = type;
		}
	}

	/**
	 * Draws 15 shrinking rings around every enemy unit of each caster, with a radius of 30 minus 3
	 * times the time left. At 10 frames left the radius is 0, and at 0 it is 30.
	 */
	static void runHandOf() {
		int blueRadius = 30 - blueHandTime * 3;
		int redRadius = 30 - redHandTime * 3;
		if (blueHandTime + redHandTime > 0) {
			for (int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);
				if (temp instanceof Person) {
					if (blueHandTime > 0 && temp.isOwnedByBlue() == false) {
						for (int j = 0; j < 15; j++) {
							if (blueHandType == 1)
								g.setColor(255 - blueHandTime * j, 150 - blueHandTime * j, 0);
							else
								g.setColor(0, 200 - blueHandTime * j, 255 - blueHandTime * j);
							g.drawRoundRect(temp.positionX
									- (blueRadius + j) / 2 - viewport,
									temp.positionY - (blueRadius + j) / 2
											+ temp.height / 2, blueRadius
											+ j, blueRadius + j, blueRadius + j,
									blueRadius + j);
						}
					}
					if (redHandTime > 0 && temp.isOwnedByBlue() == true) {
						for (int j = 0; j < 15; j++) {
							if (redHandType == 1)
								g.setColor(255 - redHandTime * j, 150 - redHandTime * j, 0);
							else
								g.setColor(0, 200 - redHandTime * j, 255 - redHandTime * j);
							g.drawRoundRect(temp.positionX
									- (redRadius + j) / 2 - viewport, temp.positionY
									- (redRadius + j) / 2
									+ temp.height / 2, redRadius + j, redRadius
									+ j, redRadius + j, redRadius + j);
						}
					}
				}
			}
			if (blueHandTime > 0)
				blueHandTime--;
			if (redHandTime > 0)
				redHandTime--;
		}
	}

	/* -------------------Earth quake------------------------ */

	static void startEarthQuake(int time) {
		quakeTime = time;
		qTime = 0;
		time34 = (time * 3) >> 2;
		quakeAcc = (11 * XCanvas.DT << 8) / time34;
		quakeDecc = -(11 * XCanvas.DT << 8) / (time - time34);
		System.out.println("QAcc " + quakeAcc);
		System.out.println("QDecc " + quakeDecc);
		lastQuakeX = 512;
		quakeDifferenceX = 0;
		int new_viewport;
		if (viewport < 13) {
			new_viewport = 13;
			quakeDifferenceX = new_viewport - viewport;
			viewport = new_viewport;
		}
		if (viewport + XCanvas.WIDTH + 13 > 720) {
			new_viewport = 720 - XCanvas.WIDTH
					- 13;
			quakeDifferenceX = new_viewport - viewport;
			viewport = new_viewport;
		}
		quakeLeft = true;
	}

	/**
	 * Shakes left and right in turn by the current amplitude, accumulating the total shift. On the
	 * last frame that total is taken back, so the view returns to where it was.
	 */
	static void runEarthQuake() {
		if (qTime < quakeTime) {
			qTime += XCanvas.DT;
			if (qTime <= time34)
				lastQuakeX += quakeAcc;
			else
				lastQuakeX += quakeDecc;
			if (quakeLeft) {
				quakeDifferenceX -= (lastQuakeX >> 8);
				viewport -= (lastQuakeX >> 8);
			} else {
				quakeDifferenceX += (lastQuakeX >> 8);
				viewport += (lastQuakeX >> 8);
			}
			quakeLeft = !quakeLeft;
			quakeSpeed = QUAKE_SPEED;
			if (qTime >= quakeTime) {
				viewport -= quakeDifferenceX;
			}
			if (viewport < 0)
				viewport = 0;
			if (viewport >= 540)
				viewport = 540;
			System.out.println(viewport);
		}
	}


	/**
	 * Moves to the next script instruction and marks it as not yet started.
	 */
	public void nextInstruction() {
		scriptIp++;
		scriptLoop = false;
	}

	/**
	 * Starts the Ether Lord death scene in mode 8, with the boss standing on the ground in its
	 * normal pose and not tinted.
	 */
	public void startScriptEtherLordDeath() {
		scriptIp = 0;
		scriptLoop = false;
		gameMode = 8;
		boss.positionY = 213
				- Boss.HEIGHT[boss.bossType];
		boss.actualSequence = Person.NORMAL;
		boss.setFrameSequence(boss.sequence[0]);
		boss.setRed(0);
	}


	/**
	 * Runs one frame of the Ether Lord death script. Each instruction does its setup on its first
	 * frame, with scriptLoop false, and then repeats until it sets nextInstruction. The steps are:
	 * scroll right, finish the current move, play the attack to its fourth frame, explosions, a
	 * quake with a sinking overlay, the boss sinking below the ground, the overlay clearing, and
	 * finally a return to the ending in state 2.
	 */
	public void scriptEtherLordDeath() {
		Im sink = CLImageTracker.bossSink;
		if (redEffect) {
			if (boss.redTime <= 0)
				boss.setRedEffect();
			boss.runRedEffect();
		}
		g.setClip(0, 0, XCanvas.WIDTH, 216);
		boss.paintSprite(g, false);
		switch (scriptIp) {
		case 0:
			if (!scriptLoop) {
				redEffect = false;
				boss.setRed(0);
				viewportSpeed = 30;
				gameObjects.getLiveObjects().removeElement(boss);
			} else {
				// Scrolls right at 30 pixels per frame, stopping 14 pixels short of the right end.
				viewport += viewportSpeed;
				if (viewport >= 720
						- XCanvas.WIDTH - 13 - 1) {
					viewport = 720 - XCanvas.WIDTH
							- 13 - 1;
					viewportSpeed = 0;
					nextInstruction = true;
				}
			}
			break;
		case 1:
			if (!scriptLoop) {
				if (boss.actualSequence != Person.BATTLE)
					nextInstruction = true;
			} else {
				boss.nextFrame();
				if (boss.turnDelay == 1)
					nextInstruction = true;
				boss.doStep();
			}
			break;
		case 2:
			if (!scriptLoop) {
				boss.actualSequence = Person.BATTLE;
				boss.setFrameSequence(boss.sequence[boss.actualSequence]);
			} else {
				boss.nextFrame();
				if (boss.sequence[boss.actualSequence][boss.getFrameIdx()]==4)
					nextInstruction = true;
			}
			break;
		case 3:
			if (!scriptLoop) {
				nextInstruction = true;
			} else {
				// A new explosion starts when the previous one reaches frame 3. When the list
				// empties, the step ends.
				if (lastExplosion == null || lastExplosion.frame == 3) {
					if (++ethExplIndex < exX.length) {
						lastExplosion = new DyingAnim(imageTracker
								.getImageForDying(5), boss.positionX
								- Boss.WIDTH[boss.bossType]/2
								+ exX[ethExplIndex], exY[ethExplIndex]
								- GameObjects.DYING_SIZE[1][5] / 2
								+ boss.positionY, 5);
						gameObjects.dyingAnims.addElement(lastExplosion);
					}
				}
				if (gameObjects.dyingAnims.size() == 0) {
					nextInstruction = true;
				}
			}
			break;
		case 4:
			if (!scriptLoop) {
				sinkClip = 0;
				startEarthQuake(4600);
				lastExplosion = null;
				ethExplIndex = 0;
				redEffect = true;
			} else {
				// The overlay is revealed across its full width in one second.
				int sinkSpeed = (sink.getWidth() * XCanvas.DT << 8) / 1000;
				sinkClip += sinkSpeed;
				g.setClip(XCanvas.WIDTH - sink.getWidth(), 0,
						(sinkClip >> 8), 216);
				sink.draw(g, 720 - viewport, 220,
						Graphics.BOTTOM | Graphics.RIGHT);
				if (sinkClip >> 8 >= sink.getWidth())
					nextInstruction = true;
			}
			break;
		case 5:
			if (!scriptLoop) {
				bossY = boss.positionY << 8;
			} else {
				// The boss sinks its full height in 2.5 seconds and the step ends at y 216.
				int sinkSpeed = (Boss.HEIGHT[boss.bossType] * XCanvas.DT << 8) / 2500;
				bossY += sinkSpeed;
				boss.positionY = bossY >> 8;
				if (boss.positionY >= 216)
					nextInstruction = true;
			}
			sink.draw(g, 720 - viewport, 220,
					Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 6:
			if (!scriptLoop) {
				sinkClip = 0;
			} else {
				int sinkSpeed = (sink.getWidth() * XCanvas.DT << 8) / 1000;
				sinkClip += sinkSpeed;
				if (sinkClip >> 8 >= sink.getWidth())
					nextInstruction = true;
			}
			g.setClip(XCanvas.WIDTH - sink.getWidth() + (sinkClip >> 8), 0,
					sink.getWidth() - (sinkClip >> 8), 216);
			sink.draw(g, 720 - viewport, 220,
					Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 7:
			if (!scriptLoop) {
				gameMode = 4;
				victory_state = 2;
			}
			break;
		}
		// While the red effect is on, explosions keep spawning and are stepped here, because
		// tickAfter does not run them in this mode.
		if (redEffect) {
			if (lastExplosion != null)
				System.out.println("Last explosion frame: "
						+ lastExplosion.frame);
			if (lastExplosion == null || lastExplosion.frame == 3) {
				if (++ethExplIndex < exX.length) {
					lastExplosion = new DyingAnim(
							imageTracker.getImageForDying(5), boss.positionX
									- Boss.WIDTH[boss.bossType]
									/ 2 + exX[ethExplIndex],
							exY[ethExplIndex]
									- GameObjects.DYING_SIZE[1][5] / 2
									+ boss.positionY, 5);
					gameObjects.dyingAnims.addElement(lastExplosion);
				}
			}
			drawDyingAnimations(g);
			for (int i = 0; i < gameObjects.dyingAnims.size(); i++) {
				DyingAnim temp = (DyingAnim) gameObjects.dyingAnims
						.elementAt(i);
				if (ticks_till_step == 0) {
					temp.showTime--;
					temp.nextFrame();									
					if (temp.showTime<1) {
						gameObjects.dyingAnims.removeElementAt(i);
						i--;
					}
				}
			}
		}
		g.setClip(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
		// The quake started by instruction 4 runs inside the script, since tick does not step it
		// in mode 8.
		runEarthQuake();
		if (!scriptLoop)
			scriptLoop = true;
		if (nextInstruction) {
			nextInstruction();
			nextInstruction = false;
		}
	}

}
