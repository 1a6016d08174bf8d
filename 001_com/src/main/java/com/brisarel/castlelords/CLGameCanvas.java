package com.brisarel.castlelords;

import com.quabenor.util.ImLoader;
import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class CLGameCanvas extends XClass{

public static GameObjects gameObjects;
private static WarlordsCastles main;
private CLImageTracker imageTracker;
private AIComputer computer;
private CommandProcessor commands;

	private int statisticsDelay = 0;

	private int menuLevel;
	private static int actualMission = 0;

	private int gamePhase = 1;
	
	private static boolean isAlive = true;
	private boolean isActiveKeyboard = true;

	private boolean isActiveHelp = false;
	
	private boolean isAIActive = false;
	private boolean isObjectsActive = false;
	
	private int playTime = 0;
	
	private int actualFocus = 1;

	static ImLoader blueStronghold;
	static ImLoader redStronghold;
	
	public int resourceRightBorder = 672;
	public boolean enabledResourceFalling;

	public int status = 0;
	private String missionBGText = "";


	public int navigation;
	public static int gameMode = 0;
	public static int nextMode;

	private static int result = 0;

	public static long START_GAME_TIME;


	
	public boolean menuAccess[] = {true, true, true, true, true, true};
	
	private boolean objectivesAlreadyShown = false;
	
	IngameMenu left_menu;
	IngameMenu right_menu;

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
	Boss blueBoss = null;
	int loadBlueBoss = 0;
	int loadRedBoss = 0;
	
static Vector params;
static boolean isCampaign = false;
static int MAKE_STEP_WHILE_IN_MENU;
static int ticks_till_step;
public static int buildings_stats_time;
private int openY;
public static int load_max;
public static int load_pos;
static int blinkText;
public static Rain blueRain;
public static Rain redRain;
     
      /**
       * Sets up a campaign mission from its number, the player's warlord, two techtree digit
       * strings and a ';'-separated objectives list, then starts play. The load flag decides
       * whether images are loaded.
       */
      public void initCampaign(int missionNumber, Warlord blueWarlord, String techtree, String objectives, String techtreeRed, boolean load){
    	  gameMode = 2;
    	  isCampaign = true;
    	  
			initLoading(true);
    	  
    	  params = new Vector<Object>();
    	  params.addElement(new Integer(missionNumber));
    	  params.addElement(blueWarlord);
    	  params.addElement(techtree);
    	  params.addElement(objectives);
    	  params.addElement(techtreeRed);
          int actual_mission = 0;
    	  //missions above 17 are set up with the data of mission 1
    	  if(missionNumber > 17) {
    		  actual_mission = missionNumber;
    		  missionNumber = 1;
    	  }
          gameObjects.getLiveObjects().removeAllElements();
          gameObjects.getSpells().removeAllElements();
          gameObjects.blueWarlord = blueWarlord;
          gameObjects.initGameObjects(missionNumber, true);
          missionBGText = "";
          System.out.println("Mission: "+missionNumber);
          // All MISSION_* tables are indexed by missionNumber-1, so missionNumber must be at least
          // 1.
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
          
          // At most 15 pieces fit. A sixteenth piece throws ArrayIndexOutOfBoundsException.
          String tt[] = new String[15]; //15 objectives maximum
          System.out.println(objectives);
          // The appended ';' lets the loop pick up the last piece: "a;b" becomes "a;b;" and gives
          // "a" and "b". An input that already ends with ';' adds one empty piece.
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
          gameObjects.flyingTexts.removeAllElements();
          
          computer.setBattleNumber(missionNumber);
          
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
          
          // The second character of selMission[8] switches falling resources on and halves the
          // border from 672 to 336. When it is off, the border is left as it is.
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
	    // Any parse error is swallowed and leaves the value at 0. If the background digit fails,
	    // the boss digits are not read either. Boss digits are read only when selMission has at
	    // least 10 entries.
	    try{
	    	bg_idx = Integer.parseInt(CLCampaignMap.selMission[8].substring(0, 1));
	    	if(CLCampaignMap.selMission.length >= 10) {
			    loadBlueBoss = Integer.parseInt(CLCampaignMap.selMission[9].substring(0, 1));
			    loadRedBoss = Integer.parseInt(CLCampaignMap.selMission[9].substring(1, 2));
	    	}
	    }catch(Exception e){ }
	    // The same loadGame call runs once with LOAD_MODE 0 and once with 1. LOAD_MODE is left at
	    // 2.
	    if(load){
		    ImLoader.initLoad();
		    XCanvas.DONT_PROCESS_BUFFER = 1;
		    ImLoader.setLoadListener(this);
		    ImLoader.LOAD_MODE = 0;
		    imageTracker.loadGame(gameObjects.blueWarlord.race, gameObjects.redWarlord.race, loadBlueBoss, loadRedBoss, bg_idx, true);
		    ImLoader.LOAD_MODE = 1;
			imageTracker.loadGame(gameObjects.blueWarlord.race, gameObjects.redWarlord.race, loadBlueBoss, loadRedBoss, bg_idx, true);
		    ImLoader.LOAD_MODE = 2;
        }
	    
	    
	    
        initGameStats();
        menuLevel = 1;
        commands.clearBuffer();
        actualFocus = 1;
        result = 0;
        
        // Taken again after loading, so the time spent loading is not counted.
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
        if(gameObjects.questType == 1){
        	playTime = 12000;
        }else playTime = 0;
		
        blueBoss = null;
        boss = null;
        // Boss quests always replace the red stronghold with a boss. The blue side gets one only
        // when its boss digit is nonzero.
        if((gameObjects.questType == 4)){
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

        // Objects were enabled above but are frozen again here. In mode 0 they stay still until
        // isObjectsActive is set again. Mode 1 steps them regardless.
        isObjectsActive = false;
        start();
        
        nextMode = 0;
        status = 0;
        main.cmap.DIALOG_TYPE = 2;
        this.objectivesAlreadyShown = false;

		openY = 0;
        main.cmap.txtIndex = 0;
        main.cmap.nextCh = -1;
        main.cmap.updateText(); 

    	generalInit(true);
  }

	
	public void tick() {
		
		if (gameMode == 0 || gameMode == 1) {
			// The quest result is tested only while it is 0, so startVictoryDefeatState runs once
			// per result.
			if( result == 0){
				result = testQuestResult(gameObjects.questType);
				if(result != 0)
				startVictoryDefeatState();
			}
			if (gameMode != 4) {
				if (left_menu.active || right_menu.active) {
					if (left_menu.active) {
						left_menu.updateMenu();
					}
					// With a menu open the world steps every MAKE_STEP_WHILE_IN_MENU ticks. For 5,
					// the count goes 5→4 and steps on the tick that reaches 0, so once per 5
					// ticks. With no menu it steps every tick, but a count already running
					// finishes first.
					if (ticks_till_step == 0) {
						ticks_till_step = MAKE_STEP_WHILE_IN_MENU;
					}

					
				} else {
					if (ticks_till_step == 0) {
						ticks_till_step = 1;
					}
				}

				ticks_till_step--;
				//not pause the menu
				right_menu.updateMenu();
				if (buildings_stats_time > 0) {
					buildings_stats_time--;
				}
				
				//standart AI turn
				if (ticks_till_step == 0 && navigation == 0) {
					if(menuLevel == 1){
						// The AI acts only after status is set to 1, which paint does in mode 5.
						if (status == 1 && isAIActive) {
							computer.doTurn();
						}

						if ((gameMode == 1 || gameMode == 0) && (isObjectsActive || gameMode == 1)) {
							
							doStepOverObjects();
							tickGameObjects();
							performSpells();
							testObjectsForLife();
							gameObjects.doTurn();
							gameObjects.moveFlyingTexts();
							
							if(enabledResourceFalling)
								addResource(1);
							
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
							
							
							// runSpikes runs at most once per step, as long as either side's
							// spikes are unfinished.
							if(!isSpikeOver(0))
								runSpikes();
							else if(!isSpikeOver(1))
								runSpikes();
							
							runEarthQuake();
							
						}
					}	
				}
			}
		} else if (gameMode == 4) {
				doStepOverObjects();
				tickGameObjects();
				testObjectsForLife();
				gameObjects.moveFlyingTexts();
				runVictoryDefeat();
			
		}
		
		//blink the loading text
		if (gameMode == 2) {
			// Once loading finishes, blinkText cycles from 0 to 7.
			if (load_pos == load_max) {
				blinkText++;

				if (blinkText == 8) {
					blinkText = 0;
				}

			}
		}

	}

	/**
	 * Archers are skipped here. Other objects advance a frame only when moved. In mode 4 the
	 * countdown is not decremented, so frames advance only if it was left at 0.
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

	public void tickAfter() {
		if (gameMode == 1 || gameMode == 0 || gameMode == 4) {
			for (int i = 0; i < gameObjects.dyingAnims.size(); i++) {
				DyingAnim temp = (DyingAnim) gameObjects.dyingAnims
						.elementAt(i);
				if(ticks_till_step == 0){
				temp.showTime--;
				temp.nextFrame();
				if (temp.showTime < 1)
					gameObjects.dyingAnims.removeElementAt(i);
				}
			}
			runHitAnims();
		}
	}
	
	/**
	 * A met objective is negated so it is never checked again, and mode 5 shows the objectives. A
	 * value of 0 or below means none. When nothing positive is left, including a mission with no
	 * objectives, every call zeroes the red castle power and marks the red boss dead.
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
			// One more than the target is needed: a target of 2 needs 3 villages.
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
			// This is met as soon as wall_state differs from the stored value.
			if(gameObjects.blueWarlord.wall_state == objectives[6])
				allClear = false;
			else{
				objectives[6] = -objectives[6];
				gameMode = 5;
			}
		}
		
		//hero objective
		if(objectives[11] > 0){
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
			// Power objectives are met when the castle power falls to the target or below.
			if(gameObjects.redWarlord.castlePower > objectives[22])
				allClear = false;
			else{
				objectives[22] = -objectives[22];
				gameMode = 5;
			}
		}
		
		//our stronghold power
		if(objectives[23] > 0){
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

	
	public  void paint() {

		switch (gameMode) {
		case 0:
			progressTextEvent();
			redrawScene(XClass.g);

			// Objectives are rechecked on every paint unless status is 3.
			if (status != 3) {
				
				checkObjectives();

				// these are the interface scrolls, strings and objectives

				switch (actualMission) {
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
			// Returning to status 1 lets the AI take turns again.
			status = 1;
			redrawObjectives();
			break;
		}

	}
	
	/**
	 * The shadow is drawn first, 1 pixel down-right, so the text sits on top.
	 */
	protected  void draw2String(String text, int posX, int posY, int align, Graphics g) {
		
		g.setColor(70, 90, 100);
        g.drawString(text, posX+1, posY+1, align);
        g.setColor(200, 190, 140);
        g.drawString(text, posX, posY, align);
	}
	
	protected  void drawInfoString(String text, int posX, int posY, int align, Graphics g) {

			g.setColor(0, 0, 0);
	        g.drawString(text, posX+1, posY+1, align);
	        g.setColor(255, 255, 0);
	        g.drawString(text, posX, posY, align);
	}

	private void redrawMissionBG_text(){
	XClass.g.setColor(0x000000);

	XClass.g.drawString(missionBGText,
			1 + XCanvas.WIDTH / 2,
			40 + 1, 16
						+ 1); //Graphics.HCENTER | Graphics.TOP

	XClass.g.setColor(0xffffff);

	XClass.g.drawString(missionBGText,
			XCanvas.WIDTH / 2,
			40, 16
						+ 1);
	}

	public void drawMenuFocus(final Graphics g){
		g.setColor(0xffff00);
		
		// Cells are 25 pixels. Focus 1-3 is the top row at x 82/107/132, 4-6 the row below, and 0
		// sits under the middle cell. Other values draw nothing.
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


	public void drawQuickHelpBox(final Graphics g){
		
		g.setColor(40, 30, 25);
		g.fillRect(0, 0, 240, 29);   

		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(142, 133, 79);
		g.drawRect(0, 1, 240, 27);
		g.setColor(73, 91, 101);
		g.drawRect(1, 0, 238, 29);
	}

	public void initMenuAcces(boolean value){
		for(int i=0;i<menuAccess.length;i++){
			menuAccess[i] = value;
		}
	}

	public void drawActualMenu(Graphics g) {

		// The left menu wins when both are active. Products use the right-side layout only while
		// the right menu is shown.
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

}
