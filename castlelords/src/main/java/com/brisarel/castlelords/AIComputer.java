package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;

import java.util.Enumeration;
import java.util.Hashtable;

public class AIComputer{

	/** Pointer to Game Objects */
	private GameObjects gameObjects;
	private CLGameCanvas canvas;
	
	public int shot = 0;
	
	/** Actual Battle */
    public int actualBattle = 0;
    
    /** Spell Type Array */
	public int[] availableSpells;
	
	/** Number of Units to Use on a Batch */
	public int unitBatch = 1;

	/** Spells Countdown Array. A number > 0 means that the spell is "sleeping." */
	public int[] spellsCountdown = new int[Spell.SPELL_NAME_KEYS.length];

	/** Hashtable of possible units strategies */
	public Hashtable unitsPossibleStrategies = new Hashtable();

	/** Hashtable of possible magic strategies */	
	public Hashtable magicPossibleStrategies = new Hashtable();
	
	/** Hashtable of possible build strategies */
	public Hashtable buildPossibleStrategies = new Hashtable();

	/** Actual units strategy */
	public int actualUnitsStrategy = 0;

	/** Actual magic strategy */
	public int actualMagicStrategy = 0;

	/** Actual Build Strategy */
	public int actualBuildStrategy = 0;

	/** Number of cycles to keep actual magic strategy */
	public int actualMagicCycles = 0;

	/** Number of cycles to keep actual units strategy */
	public int actualUnitCycles = 0;

	/** Number of cycles to keep actual build strategy */
	public int actualBuildCycles = 0;
	
	/** Units Weight Offset. Running sum of the weights added so far; each possible strategy is stored
		under the running sum, so a random offset picks a strategy in proportion to its weight. */
	public int unitsWeightOffset = 0;

	/** Magic Weight Offset. See unitsWeightOffset definition for explanation. */
	public int magicWeightOffset = 0;

	/** Build Weight Offset. See unitsWeightOffset definition for explanation. */
	public int buildWeightOffset = 0;
	
	/**
	 * These counts are recomputed at the start of each doTurn. The choose and weight methods read
	 * them, so calling those methods directly uses the last turn's values.
	 */
	int redTotal = 0;		//total number of red units
	int redTotalWalkers = 0;	//total red units that walk
	
	int blueTotal = 0;		//total blue units
	int blueTotalWalkers = 0;	//blue walkers
	
	int unitDiff = 0;	//difference between blue and red
	
	//defines
	public static final int MINIMUM_UNITS = 3;
	public static final int MAXIMUM_UNITS = 10;
	public static final int MINIMUM_UNITS_QUICK = 4;
	
	public static final int MINIMUM_GOLD = 100;
	public static final int MINIMUM_CASTLE_POWER = 100;
	
	/**
	 * NORMAL_CYCLE is the call count between unit attempts when blue is small, and also the hold
	 * time after a cast. QUICK_CYCLE applies when blue has MINIMUM_UNITS_QUICK units or more.
	 */
	public static final int NORMAL_CYCLE = 60;
	public static final int QUICK_CYCLE = 5;
	
	/** constructor */
	public AIComputer(){}
	
	/** Alternate constructor */
	public AIComputer(CLGameCanvas c, GameObjects g){
	
		// doTurn and every chooser dereference gameObjects and canvas. Only this constructor gives
		// a usable instance.
		gameObjects = g;
		canvas = c;
		
		//reset spellCountdowns
		for(int i=0; i<spellsCountdown.length; i++){ spellsCountdown[i]=0; }
	
	} //constructor
	
	/** sets battle number */
	public void setBattleNumber(int bn){ actualBattle=bn; }

	/** Resets strategies */
	public void resetStrategies(){
	
		// Pending strategies and spell cooldowns are cleared. The cycle counters and unitBatch
		// keep their values.
		buildPossibleStrategies.clear();
	 	unitsPossibleStrategies.clear();
		magicPossibleStrategies.clear();
		
		actualBuildStrategy = 0;
		actualMagicStrategy = 0;
		actualUnitsStrategy = 0;
		
		//reset available spell types
		//this should be reset since it will change from battle-to-battle
		availableSpells = null;
		
		//reset spellCountdowns
		for(int i=0; i<spellsCountdown.length; i++){ spellsCountdown[i]=0; }	
	}

	/** is Spell Type Available */
	public boolean isAvailableSpellType(int spell_type){
		// availableSpells is null after resetStrategies until chooseMagicStrategy refreshes it. It
		// must be set before this method is called.
		for(int i=0; i<availableSpells.length; i++){ if(availableSpells[i]==spell_type){ return true; }}
		return false;
	}

	/** Used for Spell Countdown */
	public void spellsCountdown(){
		for(int i=0; i<spellsCountdown.length; i++){
			// A countdown may step below zero by up to DT. It is already treated as available
			// (below 1), and it is cleared to 0 on the next call.
			if(spellsCountdown[i]>0){ spellsCountdown[i]-=XCanvas.DT; } else { spellsCountdown[i]=0; }
		}
	}
	
	/** Picks a strategy at random, weighted by the offsets used as keys */
	public int getActualStrategy(Hashtable possible_strategies){
		
		//generate an offset that does not exceed the total of all possible strategies
		int offset_weight = 0;
		int total_weight = 0;
		
		Enumeration e = possible_strategies.keys();
	   	while(e.hasMoreElements()){
	      	Integer key = (Integer)e.nextElement();		//EXTRACT KEY
	      	// Hashtable enumeration has no insertion order, so every key is scanned to find the
	      	// largest. The largest key is the sum of all weights added.
	      	if(total_weight<=key.intValue()){ total_weight=key.intValue(); }
	    }
    
    	offset_weight = CLGameCanvas.random(total_weight);
		
		// This sentinel is returned unchanged when no key is at least the drawn offset. In that
		// case the caller gets Integer.MAX_VALUE, not 0.
		int chosen_strategy = Integer.MAX_VALUE; 
		int chosen_key = Integer.MAX_VALUE;
    	
    	//the strategy stored under the smallest key not below the offset wins
    	e = possible_strategies.keys();
    	while(e.hasMoreElements()){
	      	Integer key = (Integer)e.nextElement();		//EXTRACT KEY
	      	
	      	// Keys are running sums of weights, so each strategy owns the offsets from just above
	      	// the previous key up to its own key. For example, entries 0→0, 4→11 and 6→12 send
	      	// offset 0 to nothing, offsets 1 to 4 to 11, and 5 or 6 to 12. Keys are unique, so
	      	// there are no ties to break.
	      	if(offset_weight<=key.intValue() && chosen_key>key.intValue()){ 
	      		chosen_key = key.intValue();
	      		chosen_strategy = ((Integer)possible_strategies.get(key)).intValue();
	      	}
      } 
      		    
		return chosen_strategy;
	}  
	
	/** Public method - Does a turn for computer oponent */
	public void doTurn(){

		//reset strength
		blueTotal = 0;
		redTotal =0;
		// The loop length comes from red's array but also indexes blue's, so blue's unitsCounts
		// must be at least as long.
		for(int i=0; i<gameObjects.redWarlord.unitsCounts.length; i++){
			redTotal+=gameObjects.redWarlord.unitsCounts[i];
			blueTotal+=gameObjects.blueWarlord.unitsCounts[i];
		}	

		// Walkers are unit indices 0, 1 and 3, which addToPossibleUnitsStrategies maps to piker,
		// knight and rider. Archers (2), cannons (4) and index 5, counted as walls, are left out.
		redTotalWalkers = gameObjects.redWarlord.unitsCounts[0]+gameObjects.redWarlord.unitsCounts[1]+gameObjects.redWarlord.unitsCounts[3];
		blueTotalWalkers = gameObjects.blueWarlord.unitsCounts[0]+gameObjects.blueWarlord.unitsCounts[1]+gameObjects.blueWarlord.unitsCounts[3];
		
		//generate unit diff
		unitDiff=redTotal>blueTotal?(redTotal-blueTotal):(blueTotal-redTotal);
	
		//update countdowns for spells
		spellsCountdown();
	
		//do chosen build strategy
		switch(actualBuildStrategy){

			// Each purchase case clears the strategy only once it is bought. Otherwise it stays
			// pending and is retried on the next call.
			case CommandProcessor.COMMAND_BUY_VILLAGE:	//add village
				//condition to buy village: I have enough gold to buy it
				if(gameObjects.redWarlord.money >= gameObjects.BUILDINGS_PRICES[0][0]){
					gameObjects.redWarlord.addProduct(Warlord.PT_BUILDING, (byte)0, 1);
					actualBuildStrategy=0;
				}
			break;

			case CommandProcessor.COMMAND_BUY_MINE:	//add mine
				//condition to buy mine: I have enough gold to buy it
				if(gameObjects.redWarlord.money >= gameObjects.BUILDINGS_PRICES[0][1]){
					gameObjects.redWarlord.addProduct(Warlord.PT_BUILDING, (byte)1, 1);
					actualBuildStrategy=0;
				}			
			break;

			case CommandProcessor.COMMAND_CREATE_WALL:	//add wall
				//condition to buy wall: I have enough gold to buy it
				if(gameObjects.redWarlord.money >= gameObjects.BUILDINGS_PRICES[0][5]){
					gameObjects.redWarlord.addProduct(Warlord.PT_BUILDING, (byte)5, 1);
					actualBuildStrategy=0;
				}
			break;
			
		case CommandProcessor.COMMAND_REPAIR_CASTLE:	//castle repair
				//condition to repair castle: I have enough gold to pay for it
				if(gameObjects.redWarlord.money >= gameObjects.BUILDINGS_PRICES[0][3]){
					gameObjects.redWarlord.addProduct(Warlord.PT_BUILDING, (byte)3, 1);
					actualBuildStrategy=0;
				}
			break;
			
			case CommandProcessor.COMMAND_CASTLE_DEFENCE:	//add castle defence
				//condition to add castle defence: I have enough gold to buy it
				if(gameObjects.redWarlord.money>=gameObjects.BUILDINGS_PRICES[0][4]){
					gameObjects.redWarlord.addProduct(Warlord.PT_BUILDING, (byte)4, 1);
					// Castle defence also asks the canvas to add spell type 1 for red. Its boolean
					// result is not checked.
					canvas.addSpell(Spell.CASTLE_DEFENCE, false);
					actualBuildStrategy=0;
				}								
			break;
			
			case CommandProcessor.COMMAND_RAZE_WALL:	//raze wall
				// Razing costs no gold here, so it always clears the strategy on the same call.
				canvas.razeWall(false);	
				actualBuildStrategy=0;							
			break;
			
		}
				
		//do chosen units strategy
		if(actualBuildCycles<1){
			// The units strategy is gated by actualBuildCycles, not by actualUnitCycles. Build
			// strategies run every call regardless.
			switch(actualUnitsStrategy){

				case CommandProcessor.COMMAND_ADD_PIKER:	//add piker
					//condition to add units: I have enough gold to buy them
					if(gameObjects.redWarlord.money >= unitBatch*gameObjects.redWarlord.getUnitPrice(Warlord.PR_GOLD,(byte)0)){
						gameObjects.redWarlord.addProduct(Warlord.PT_UNIT, (byte)0, unitBatch);
						unitBatch=1;	//reset units batch
						actualUnitsStrategy=0;
					}
				break;
			
				case CommandProcessor.COMMAND_ADD_KNIGHT:	//add knight
					//condition to add units: I have enough gold to buy them
					if(gameObjects.redWarlord.money >= unitBatch*gameObjects.redWarlord.getUnitPrice(Warlord.PR_GOLD,(byte)1)){
						gameObjects.redWarlord.addProduct(Warlord.PT_UNIT, (byte)1, unitBatch);
						unitBatch=1;	//reset units batch
						actualUnitsStrategy=0;
					}									
				break;
			
				case CommandProcessor.COMMAND_ADD_ARCHER:	//add archer
					//condition to add unit: I have enough gold to buy it
					if(gameObjects.redWarlord.money >= gameObjects.redWarlord.getUnitPrice(Warlord.PR_GOLD,(byte)2)){
						gameObjects.redWarlord.addProduct(Warlord.PT_UNIT, (byte)2, 1);
						unitBatch=1;	//reset units batch
						actualUnitsStrategy=0;
					}				
				break;
			
				case CommandProcessor.COMMAND_ADD_CANNON:	//add cannon
					//condition to add unit: I have enough gold to buy it
					if(gameObjects.redWarlord.money >= gameObjects.redWarlord.getUnitPrice(Warlord.PR_GOLD,(byte)4)){
						gameObjects.redWarlord.addProduct(Warlord.PT_UNIT, (byte)4, 1);
						unitBatch=1;	//reset units batch
						actualUnitsStrategy=0;
					}				
				break;
			
				case CommandProcessor.COMMAND_ADD_RIDER:	//add rider
					//condition to add units: I have enough gold to buy them
					if(gameObjects.redWarlord.money >= unitBatch*gameObjects.redWarlord.getUnitPrice(Warlord.PR_GOLD,(byte)3)){
						gameObjects.redWarlord.addProduct(Warlord.PT_UNIT, (byte)3, unitBatch);
						unitBatch=1;	//reset units batch
						actualUnitsStrategy=0;
					}	
				break;				
			
				case CommandProcessor.COMMAND_UP_PIKER:	//upgrade piker
					//condition to upgrade: I have enough gold to pay for it
					if(gameObjects.redWarlord.money >= gameObjects.redWarlord.getUpgradePrice(Warlord.PR_GOLD,(byte)0)){
						gameObjects.redWarlord.addProduct(Warlord.PT_UPGRADE, (byte)0, 1);
						actualUnitsStrategy=0;
					}				
				break;
			
				case CommandProcessor.COMMAND_UP_KNIGHT:	//upgrade knight
					//condition to upgrade: I have enough gold to pay for it
					if(gameObjects.redWarlord.money >= gameObjects.redWarlord.getUpgradePrice(Warlord.PR_GOLD,(byte)1)){
						gameObjects.redWarlord.addProduct(Warlord.PT_UPGRADE, (byte)1, 1);
						actualUnitsStrategy=0;
					}				
				break;
			
				case CommandProcessor.COMMAND_UP_ARCHER:	//upgrade archer
					//condition to upgrade: I have enough gold to pay for it
					if(gameObjects.redWarlord.money >= gameObjects.redWarlord.getUpgradePrice(Warlord.PR_GOLD,(byte)2)){
						gameObjects.redWarlord.addProduct(Warlord.PT_UPGRADE, (byte)2, 1);
						actualUnitsStrategy=0;
					}				
				break;
			
				case CommandProcessor.COMMAND_UP_CANNON:	//upgrade cannon
					//condition to upgrade: I have enough gold to pay for it
					if(gameObjects.redWarlord.money >= gameObjects.redWarlord.getUpgradePrice(Warlord.PR_GOLD,(byte)4)){
						gameObjects.redWarlord.addProduct(Warlord.PT_UPGRADE, (byte)4, 1);
						actualUnitsStrategy=0;
					}				
				break;
			
				case CommandProcessor.COMMAND_UP_RIDER:	//upgrade rider
					//condition to upgrade: I have enough gold to pay for it
					if(gameObjects.redWarlord.money >= gameObjects.redWarlord.getUpgradePrice(Warlord.PR_GOLD,(byte)3)){
						gameObjects.redWarlord.addProduct(Warlord.PT_UPGRADE, (byte)3, 1);
						actualUnitsStrategy=0;
					}				
				break;															
			}

			// After an attempt the counter is set and then counted down one per call. This gives
			// one unit attempt every 6 calls (5, 4, ... 0) when blue has 4 or more units, and
			// every 61 calls otherwise.
			if(blueTotal>=MINIMUM_UNITS_QUICK){
				actualBuildCycles=QUICK_CYCLE;
			} else {
				actualBuildCycles=NORMAL_CYCLE;
			}
		} else { actualBuildCycles-=1; }

		//do chosen magic strategy
		if(gameObjects.redWarlord.mana >= gameObjects.redWarlord.getSpellPriceByType(actualMagicStrategy) && actualMagicStrategy!=0){

			//casting actual spell and changing cycles in case
			//conditions to cast spell are:
			//a- I have enough mana points
			//b- the spell could be cast
			if(canvas.addSpell(actualMagicStrategy, false)){
				// The cooldown is stored per spell type and depends on red's intelligence. Until
				// it runs out, addToPossibleMagicStrategies will not offer this spell again.
				spellsCountdown[actualMagicStrategy]=Spell.getCoolDownByType(actualMagicStrategy, gameObjects.redWarlord.intelligence);
				actualMagicStrategy=0;
				// After a successful cast, no new magic strategy is chosen for NORMAL_CYCLE calls.
				// If addSpell returns false, the strategy stays pending and is retried the next
				// call.
				actualMagicCycles=NORMAL_CYCLE;	//change strategy on actualStrategy cycles
			}
			
		}

		//drop pending cannon or archer strategies while under siege
		if(actualUnitsStrategy==CommandProcessor.COMMAND_ADD_CANNON && gameObjects.redWarlord.underSiege){ actualUnitsStrategy=0; }
		// Archers and cannons are not bought under siege. This matches
		// setStandardWeightsForBPerson, which never offers them while besieged.
		if(actualUnitsStrategy==CommandProcessor.COMMAND_ADD_ARCHER && gameObjects.redWarlord.underSiege){ actualUnitsStrategy=0; }

		//choose strategies
		if(actualUnitsStrategy==0 && !(actualBuildStrategy==CommandProcessor.COMMAND_BUY_VILLAGE || actualBuildStrategy==CommandProcessor.COMMAND_BUY_MINE || actualBuildStrategy==CommandProcessor.COMMAND_REPAIR_CASTLE)){
			// No new unit strategy is picked while a village, mine or castle repair purchase is
			// still pending. Wall, castle defence and raze do not block it.
			chooseUnitsStrategy();
		}

		if(actualMagicCycles<1){
			//choose strategy only if no spell is pending
			if(actualMagicStrategy==0) chooseMagicStrategy();

		} else { actualMagicCycles-=1; }

		// Only chosen when nothing is pending. An unaffordable build stays pending, is retried
		// every call, and keeps any other build from being chosen until it is paid for.
		if(actualBuildStrategy==0){
			chooseBuildStrategy();
		}
				
	}

	/** Choose strongest red warlord unit */
	public int getStrongestWarlordUnit(){
	
		int chosenUnit = 0;
		int totalEnergy = 0;
		int totalPower = 0;
		
		Warlord warlord = gameObjects.redWarlord;
		
		// A later walker replaces the current pick only if both its HP and its PP are strictly
		// higher. If none qualifies, the piker (0) is returned.
		if(warlord.getUnitHP(0)>totalEnergy
		&& warlord.getUnitPP(0)>totalPower){ 
			totalEnergy = warlord.getUnitHP(0);
			totalPower = warlord.getUnitPP(0);
			chosenUnit = 0;
		}
		
		if(warlord.getUnitHP(1)>totalEnergy
		&& warlord.getUnitPP(1)>totalPower){ 
			totalEnergy = warlord.getUnitHP(1);
			totalPower = warlord.getUnitPP(1); 
			chosenUnit = 1;
		}
		if(warlord.getUnitHP(3)>totalEnergy
		&& warlord.getUnitPP(3)>totalPower){ 
			totalEnergy = warlord.getUnitHP(3);
			totalPower = warlord.getUnitPP(3); 
			chosenUnit = 3;
		}
		
		return chosenUnit;	
	}
	
	/** sets standard weights for this battle person */
	public void setStandardWeightsForBPerson(int poi){

		int weight=0;
		
		//add walkers while red has few of them or is outnumbered
		if (redTotalWalkers<10||redTotalWalkers<blueTotalWalkers){
			
			//add piker
			if(gameObjects.redWarlord.unitsLevel[0]>0){
				// Each battle person has a row in ALL_BATTLE_PERSON_WEIGHT, and each action
				// pointer selects a column of that row.
				weight=gameObjects.ALL_BATTLE_PERSON_WEIGHT[poi][gameObjects.ADD_PIKER_POINTER];
				addToPossibleUnitsStrategies((byte)0, weight, 0);
			}
			
			//add knight
			if(gameObjects.redWarlord.unitsLevel[1]>0){
				weight=gameObjects.ALL_BATTLE_PERSON_WEIGHT[poi][gameObjects.ADD_KNIGHT_POINTER];
				addToPossibleUnitsStrategies((byte)0, weight, 1);
			}
			
			//add rider
			if(gameObjects.redWarlord.unitsLevel[3]>0){
				weight=gameObjects.ALL_BATTLE_PERSON_WEIGHT[poi][gameObjects.ADD_RIDER_POINTER];
				addToPossibleUnitsStrategies((byte)0, weight, 3);
			}

		}
		
		//add archer - first archer in fort
		if(gameObjects.redWarlord.unitsCounts[2]<1 && gameObjects.redWarlord.unitsLevel[2]>0
		&& gameObjects.redWarlord.castleLevel>1
		&& !gameObjects.redWarlord.underSiege){
			// Only the first archer is offered. It needs a castle above level 1, no archer already
			// present, and red not under siege.
			weight=gameObjects.ALL_BATTLE_PERSON_WEIGHT[poi][gameObjects.ADD_ARCHER_POINTER];
			addToPossibleUnitsStrategies((byte)0, weight, 2);
		}
		
		//add cannon - first cannon on walls
		if(gameObjects.redWarlord.unitsCounts[4]<1 && gameObjects.redWarlord.unitsLevel[4]>0
		&& gameObjects.redWarlord.canBuildWall
		&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)4)
		&& !gameObjects.redWarlord.underSiege){
			// The isInProduction test here is repeated inside addToPossibleUnitsStrategies, so a
			// cannon already queued is never offered twice.
			weight=gameObjects.ALL_BATTLE_PERSON_WEIGHT[poi][gameObjects.ADD_CANNON_POINTER];
			addToPossibleUnitsStrategies((byte)0, weight, 4);
		}

		//suggest unit upgrades
		if(gameObjects.redWarlord.unitsLevel[0]<5){
			// The fixed cap of 5 is applied first. addToPossibleUnitsStrategies then also requires
			// the level to be below tt_unit_max_levels.
			weight=gameObjects.ALL_BATTLE_PERSON_WEIGHT[poi][gameObjects.UPG_PIKER_POINTER];
			addToPossibleUnitsStrategies((byte)1, weight, 0);
		}

		if(gameObjects.redWarlord.unitsLevel[1]<5){
			weight=gameObjects.ALL_BATTLE_PERSON_WEIGHT[poi][gameObjects.UPG_KNIGHT_POINTER];
			addToPossibleUnitsStrategies((byte)1, weight, 1);
		}

		if(gameObjects.redWarlord.unitsLevel[3]<5){
			weight=gameObjects.ALL_BATTLE_PERSON_WEIGHT[poi][gameObjects.UPG_RIDER_POINTER];
			addToPossibleUnitsStrategies((byte)1, weight, 3);
		}

		if(gameObjects.redWarlord.unitsLevel[2]<5 && gameObjects.redWarlord.castleLevel>1){
			weight=gameObjects.ALL_BATTLE_PERSON_WEIGHT[poi][gameObjects.UPG_ARCHER_POINTER];
			addToPossibleUnitsStrategies((byte)1, weight, 2);
		}

		if(gameObjects.redWarlord.unitsLevel[4]<5){
			weight=gameObjects.ALL_BATTLE_PERSON_WEIGHT[poi][gameObjects.UPG_CANNON_POINTER];
			addToPossibleUnitsStrategies((byte)1, weight, 4);
		}
		
	}

	/**
	 * Sets unitBatch from the battle persons red has and from whether red is at least as strong as
	 * blue and free of siege.
	 */
	public void setBatchProductionForBPerson(){
		//call me to set unitBatch - number of units to use on a batch
		int new_batch = 0;	//batch for actual unit
		int personNumber = 0;
		
		Warlord warlord = gameObjects.redWarlord;
		
		if(redTotal>=blueTotal && !gameObjects.redWarlord.underSiege){	//red is at least as strong and not besieged
			//super battle persons - high weight
			if(warlord.hasBattlePerson(Warlord.SPAMMER1)
			|| warlord.hasBattlePerson(Warlord.SPAMMER2)
			|| warlord.hasBattlePerson(Warlord.SPAMMER3)
			|| warlord.hasBattlePerson(Warlord.VALIANT1)
			|| warlord.hasBattlePerson(Warlord.VALIANT2)
			|| warlord.hasBattlePerson(Warlord.VALIANT3)){
				// A stronger red in this group adds random(2)+2, while a weaker red adds
				// random(3)+1. The defence group always adds 1.
				new_batch+=CLGameCanvas.random(2)+2;
				personNumber+=1;
			}
			
			//defense battle persons - low weight
			if(warlord.hasBattlePerson(Warlord.TITAN1)
			|| warlord.hasBattlePerson(Warlord.TITAN2)
			|| warlord.hasBattlePerson(Warlord.TITAN3)
			|| warlord.hasBattlePerson(Warlord.DEFENDER)){
				new_batch+=1;
				personNumber+=1;
			}

			if(warlord.hasBattlePerson(Warlord.AVERAGEJOE)
			|| warlord.hasBattlePerson(Warlord.SPAMMER4)){
				new_batch+=CLGameCanvas.random(2)+1;
				personNumber+=1;

			}

		} else {	//red is weaker or besieged
			//super battle persons - high weight
			if(warlord.hasBattlePerson(Warlord.SPAMMER1)
			|| warlord.hasBattlePerson(Warlord.SPAMMER2)
			|| warlord.hasBattlePerson(Warlord.SPAMMER3)
			|| warlord.hasBattlePerson(Warlord.VALIANT1)
			|| warlord.hasBattlePerson(Warlord.VALIANT2)
			|| warlord.hasBattlePerson(Warlord.VALIANT3)){
				new_batch+=CLGameCanvas.random(3)+1;
				personNumber+=1;
			}
			
			//defense battle persons - low weight
			if(warlord.hasBattlePerson(Warlord.TITAN1)
			|| warlord.hasBattlePerson(Warlord.TITAN2)
			|| warlord.hasBattlePerson(Warlord.TITAN3)
			|| warlord.hasBattlePerson(Warlord.DEFENDER)){
				new_batch+=1;
				personNumber+=1;
			}

			if(warlord.hasBattlePerson(Warlord.AVERAGEJOE)
			|| warlord.hasBattlePerson(Warlord.SPAMMER4)){
				new_batch+=CLGameCanvas.random(2)+1;
				personNumber+=1;

			}

		}
		
		// Each matching person group adds its share, and with two or more groups the sum is
		// averaged by integer division. For example, 3 from the spammer group plus 1 from the
		// defence group over 2 groups gives 2. With a single group the sum is used as it stands.
		unitBatch=personNumber<2?new_batch:new_batch/personNumber;
		// This also covers the case of no matching battle person, where new_batch stays 0.
		if(unitBatch<1) unitBatch=1;	//assume a minimum of one unit is built at a time
	}

	/** chooses the right unit strategy */
	public void chooseUnitsStrategy(){

		//reset weight offset for units strategies
		unitsWeightOffset=0;

		//reset possibleStrategies if bought one
		if(unitsPossibleStrategies.size()>0 && actualUnitsStrategy==0){ unitsPossibleStrategies.clear(); }

		//********************************************************
	 	//UNITS AND UPGRADES - weighted by each battle person, with extra weight given by unitDiff
		//********************************************************

		//default action is to do nothing
		unitsPossibleStrategies.put(new Integer(0), new Integer(0));

 		if(gameObjects.redWarlord.hasBattlePerson(Warlord.SPAMMER1)){
			setStandardWeightsForBPerson(gameObjects.SPAMMER1_POINTER);
	 		
	 		// redTotal<blueTotal+1 means red is not ahead. The TITAN check redTotal>blueTotal+1
	 		// needs a lead of at least two, so a one-unit lead triggers neither.
	 		if(redTotal<blueTotal+1) addToPossibleUnitsStrategies((byte)0, unitDiff, 0);
		}
 		
		if(gameObjects.redWarlord.hasBattlePerson(Warlord.SPAMMER2)){
			setStandardWeightsForBPerson(gameObjects.SPAMMER2_POINTER);
	 		
	 		if(redTotal<blueTotal+1) addToPossibleUnitsStrategies((byte)0, unitDiff, 1);
		}

 		if(gameObjects.redWarlord.hasBattlePerson(Warlord.SPAMMER3)){
			setStandardWeightsForBPerson(gameObjects.SPAMMER3_POINTER);
	 		
	 		if(redTotal<blueTotal+1) addToPossibleUnitsStrategies((byte)0, unitDiff, 3);
		}
		
 		if(gameObjects.redWarlord.hasBattlePerson(Warlord.SPAMMER4)){
			setStandardWeightsForBPerson(gameObjects.SPAMMER4_POINTER);
	 		
	 		if(redTotal<blueTotal+1){ 
	 			addToPossibleUnitsStrategies((byte)0, unitDiff, 0);
	 			addToPossibleUnitsStrategies((byte)0, unitDiff, 1);
	 			addToPossibleUnitsStrategies((byte)0, unitDiff, 3);
	 		}
		}		
		
 		if(gameObjects.redWarlord.hasBattlePerson(Warlord.TITAN1)){
			setStandardWeightsForBPerson(gameObjects.TITAN1_POINTER);
	 		
	 		if(redTotal>blueTotal+1) addToPossibleUnitsStrategies((byte)1, unitDiff, 0);
		}
		
 		if(gameObjects.redWarlord.hasBattlePerson(Warlord.TITAN2)){
			setStandardWeightsForBPerson(gameObjects.TITAN2_POINTER);
	 		
	 		if(redTotal>blueTotal+1) addToPossibleUnitsStrategies((byte)1, unitDiff, 1);
		}
		
 		if(gameObjects.redWarlord.hasBattlePerson(Warlord.TITAN3)){
			setStandardWeightsForBPerson(gameObjects.TITAN3_POINTER);
	 		
	 		if(redTotal>blueTotal+1) addToPossibleUnitsStrategies((byte)1, unitDiff, 3);
		}
 		
 		if(gameObjects.redWarlord.hasBattlePerson(Warlord.VALIANT1)){
			setStandardWeightsForBPerson(gameObjects.VALIANT1_POINTER);
	 		
	 		if(redTotal<blueTotal+1){ 
	 			addToPossibleUnitsStrategies((byte)0, unitDiff, 0);
	 			addToPossibleUnitsStrategies((byte)0, unitDiff, 1);
	 		}

	 		if(redTotal>blueTotal+1){ 
	 			addToPossibleUnitsStrategies((byte)1, unitDiff, 0);
	 			addToPossibleUnitsStrategies((byte)1, unitDiff, 1);
	 		}
		}
 		
 		if(gameObjects.redWarlord.hasBattlePerson(Warlord.VALIANT2)){
			setStandardWeightsForBPerson(gameObjects.VALIANT2_POINTER);
	 		
	 		if(redTotal<blueTotal+1){ 
	 			addToPossibleUnitsStrategies((byte)0, unitDiff, 3);
	 			addToPossibleUnitsStrategies((byte)0, unitDiff, 1);
	 		}
	 		
	 		if(redTotal>blueTotal+1){ 
	 			addToPossibleUnitsStrategies((byte)1, unitDiff, 3);
	 			addToPossibleUnitsStrategies((byte)1, unitDiff, 1);
	 		}		 		
		}
 		 		
 		if(gameObjects.redWarlord.hasBattlePerson(Warlord.VALIANT3)){
			setStandardWeightsForBPerson(gameObjects.VALIANT3_POINTER);
	 		
	 		if(redTotal<blueTotal+1){ 
	 			addToPossibleUnitsStrategies((byte)0, unitDiff, 0);
	 			addToPossibleUnitsStrategies((byte)0, unitDiff, 3);
	 		}
	 		
	 		if(redTotal>blueTotal+1){ 
	 			addToPossibleUnitsStrategies((byte)1, unitDiff, 0);
	 			addToPossibleUnitsStrategies((byte)1, unitDiff, 3);
	 		}		
		}
				
 		if(gameObjects.redWarlord.hasBattlePerson(Warlord.DEFENDER)){
			int command = 0;
			
			setStandardWeightsForBPerson(gameObjects.DEFENDER_POINTER);
	 		
	 		//if blues are stronger than reds, weight of piker and rider grows
	 		if(redTotal<blueTotal+1){ 
	 			addToPossibleUnitsStrategies((byte)0, unitDiff, 0);
	 			addToPossibleUnitsStrategies((byte)0, unitDiff, 3);
	 		}
	 		
	 		if(redTotal>blueTotal+1){
	 			// When red leads by two or more, DEFENDER favours its strongest walker and
	 			// cannons. It adds a build of that walker only while red has no wall built or
	 			// queued.
	 			int chosen_unit = getStrongestWarlordUnit();
	 			
	 			//no wall yet
	 			if(gameObjects.redWarlord.unitsCounts[5]<1 && !gameObjects.redWarlord.isInProduction(Warlord.PT_BUILDING, (byte)5)){ 
	 				addToPossibleUnitsStrategies((byte)0, unitDiff, chosen_unit);
	 			}
	 			
	 			addToPossibleUnitsStrategies((byte)1, unitDiff, chosen_unit);
	 			addToPossibleUnitsStrategies((byte)0, unitDiff, 4);
	 			addToPossibleUnitsStrategies((byte)1, unitDiff, 4);
	 		}				
		}
		
		if(gameObjects.redWarlord.hasBattlePerson(Warlord.AVERAGEJOE)){
			setStandardWeightsForBPerson(gameObjects.AVERAGEJOE_POINTER);			
		}
			
		//choose the right strategy option if none is chosen. This chooses randomly from the ones defined above
		if(actualUnitsStrategy==0 && unitsPossibleStrategies.size()>0){ 
			// doTurn only calls this method with no pending unit strategy, so the table above was
			// cleared and rebuilt from scratch.
			actualUnitsStrategy = getActualStrategy(unitsPossibleStrategies);
			// Only pikers, knights and riders are bought in batches, since only their cases in
			// doTurn multiply the price by unitBatch. Archers and cannons always buy one.
			if(actualUnitsStrategy==CommandProcessor.COMMAND_ADD_PIKER || actualUnitsStrategy==CommandProcessor.COMMAND_ADD_KNIGHT || actualUnitsStrategy==CommandProcessor.COMMAND_ADD_RIDER ) setBatchProductionForBPerson();
		}

	} //chooseUnitsStrategy

	/** adds one strategy to possible units, but only if that unit is not already in production */
	public void addToPossibleUnitsStrategies(byte type, int weight, int unit){
		
		switch(type){
			case 0:	//build unit
				// A unit is offered only if red already has a level in it, its maximum level is
				// above 0, and it is not already in production.
				if(gameObjects.redWarlord.unitsLevel[unit]>0
				&& gameObjects.redWarlord.tt_unit_max_levels[unit]>0 //unit is available
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)unit)){ //only one production of a unit type at a time
					// The same strategy may be added several times, by several battle persons or
					// by the unitDiff bonus. Each addition gets its own key, so its share of the
					// draw grows with every addition.
					unitsWeightOffset += weight;
					switch(unit){
						case 0:	//Piker
							// Hashtable.put replaces on an equal key. A zero weight, such as
							// unitDiff when both sides are even, stores under the previous running
							// sum and replaces that entry, including the do-nothing entry under
							// key 0.
							unitsPossibleStrategies.put(new Integer(unitsWeightOffset), new Integer(CommandProcessor.COMMAND_ADD_PIKER));
						break;

						case 1:	//Knight
							unitsPossibleStrategies.put(new Integer(unitsWeightOffset), new Integer(CommandProcessor.COMMAND_ADD_KNIGHT));
						break;
					
						case 2:	//Archer
							unitsPossibleStrategies.put(new Integer(unitsWeightOffset), new Integer(CommandProcessor.COMMAND_ADD_ARCHER));
						break;
					
						case 3:	//Rider
							unitsPossibleStrategies.put(new Integer(unitsWeightOffset), new Integer(CommandProcessor.COMMAND_ADD_RIDER));
						break;
					
						case 4:	//Cannon
							unitsPossibleStrategies.put(new Integer(unitsWeightOffset), new Integer(CommandProcessor.COMMAND_ADD_CANNON));
						break;
					}
				}
			break;
			case 1:	//upgrade unit if "not maxed"
				if(gameObjects.redWarlord.unitsLevel[unit]<gameObjects.redWarlord.tt_unit_max_levels[unit]
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UPGRADE, (byte)unit)){ //only one upgrade of a unit type at a time
					// The strategy codes do not follow unit order: rider (3) maps to 15 and 45,
					// and cannon (4) maps to 14 and 44.
					unitsWeightOffset += weight;
					switch(unit){
						case 0:
							unitsPossibleStrategies.put(new Integer(unitsWeightOffset), new Integer(CommandProcessor.COMMAND_UP_PIKER));
						break;
						case 1:
							unitsPossibleStrategies.put(new Integer(unitsWeightOffset), new Integer(CommandProcessor.COMMAND_UP_KNIGHT));
						break;					
						case 2:
							unitsPossibleStrategies.put(new Integer(unitsWeightOffset), new Integer(CommandProcessor.COMMAND_UP_ARCHER));
						break;					
						case 3:
							unitsPossibleStrategies.put(new Integer(unitsWeightOffset), new Integer(CommandProcessor.COMMAND_UP_RIDER));
						break;					
						case 4:
							unitsPossibleStrategies.put(new Integer(unitsWeightOffset), new Integer(CommandProcessor.COMMAND_UP_CANNON));
						break;					
					} //switch
				}			
			break;		
		}
	} //addToPossibleUnitsStrategies
	
	/** sets standard weights for magic person */
	public void setStandardWeightsForMPerson(int poi){
		
		// Go by the sources: red_enchantments is read from redWarlord and blue_enchantments from
		// blueWarlord. The spell 3 test therefore looks at blue's active enchantments.
		int red_enchantments=gameObjects.redWarlord.getNumberOfActiveEnchantments();
		int blue_enchantments=gameObjects.blueWarlord.getNumberOfActiveEnchantments();
		int warlord_level = gameObjects.redWarlord.intelligence;
		int weight = 0;
		
		//spell 2 if blue has cannons or walls
		//********************************************************************************
		if(isAvailableSpellType(Spell.ARMAGEDDON/*SPELL CODE*/)	//can cast this spell
		&& ((gameObjects.blueWarlord.unitsCounts[4]>0 || gameObjects.blueWarlord.unitsCounts[5]>0)
		)){
			// The magic table is indexed [spell parameter][person], the reverse of
			// ALL_BATTLE_PERSON_WEIGHT, which is [person][action].
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[0/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.ARMAGEDDON/*SPELL CODE*/);
		}

		//spell 3 in case blue has any enchantment active
		//********************************************************************************
		if(isAvailableSpellType(Spell.DISENCHANT/*SPELL CODE*/)	//can cast this spell
		&& blue_enchantments>0	//enemies have spells active
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[1/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.DISENCHANT/*SPELL CODE*/);
		}

		//spell 4 if blue has walls or archers
		//********************************************************************************
		if(isAvailableSpellType(Spell.EARTHQUAKE/*SPELL CODE*/)	//can cast this spell
		&& (gameObjects.blueWarlord.unitsCounts[5]>0 || gameObjects.blueWarlord.unitsCounts[2]>0)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[2/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.EARTHQUAKE/*SPELL CODE*/);
		}

		//spell 5 if red has plenty of mana
		//********************************************************************************
		if(isAvailableSpellType(Spell.ENERGY/*SPELL CODE*/)	//can cast this spell
		&& gameObjects.redWarlord.mana>gameObjects.redWarlord.getSpellPriceByType(Spell.ENERGY)*2
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.ENERGY/*SPELL CODE*/)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[3/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.ENERGY/*SPELL CODE*/);
		}

		//spell 6 if both sides have walkers
		//********************************************************************************
		if(isAvailableSpellType(Spell.FIREBREATHING/*SPELL CODE*/)	//can cast this spell
		&& (redTotalWalkers>0 && blueTotalWalkers>0)
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.FIREBREATHING/*SPELL CODE*/)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[4/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.FIREBREATHING/*SPELL CODE*/);
		}

		//spell 7 if blue has walkers
		//********************************************************************************
		if(isAvailableSpellType(Spell.HAND_OF_FIRE/*SPELL CODE*/)	//can cast this spell
		&& blueTotalWalkers>0
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[5/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.HAND_OF_FIRE/*SPELL CODE*/);
		}

		//spell 8 if blue has walkers
		//********************************************************************************
		if(isAvailableSpellType(Spell.HAND_OF_ICE/*SPELL CODE*/)	//can cast this spell
		&& blueTotalWalkers>0
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[6/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.HAND_OF_ICE/*SPELL CODE*/);
		}

		//spell 9 if blue has more units
		//********************************************************************************
		if(isAvailableSpellType(Spell.HASTE/*SPELL CODE*/)	//can cast this spell
		&& (redTotal+2<blueTotal)
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.HASTE/*SPELL CODE*/)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[7/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.HASTE/*SPELL CODE*/);
		}

		//spell 10 if blue has more mana
		//********************************************************************************
		if(isAvailableSpellType(Spell.SANCTUARY/*SPELL CODE*/)	//can cast this spell
		&& gameObjects.redWarlord.mana*2<gameObjects.blueWarlord.mana		//red has less than half of blue mana
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.SANCTUARY/*SPELL CODE*/)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[8/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.SANCTUARY/*SPELL CODE*/);
		}

		//spell 11 if both sides have walkers
		//********************************************************************************
		if(isAvailableSpellType(Spell.SLAYER/*SPELL CODE*/)	//can cast this spell
		&& (redTotalWalkers>0 && blueTotalWalkers>0)
		&& !gameObjects.redWarlord.personOnSpike.hasAbility(8192)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[9/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.SLAYER/*SPELL CODE*/);
		}

		//spell 12 if both sides have walkers
		//********************************************************************************
		if(isAvailableSpellType(Spell.VAMPIRISM/*SPELL CODE*/)	//can cast this spell
		&& (redTotalWalkers>0 && blueTotalWalkers>0)
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.VAMPIRISM/*SPELL CODE*/)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[10/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.VAMPIRISM/*SPELL CODE*/);
		}

		//spell 13 if blue has more than three units
		//********************************************************************************
		if(isAvailableSpellType(Spell.BLIND/*SPELL CODE*/)	//can cast this spell
		&& (blueTotal>3)
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.BLIND/*SPELL CODE*/)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[11/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.BLIND/*SPELL CODE*/);	
		}
		
		//spell 14 if blue has more units
		//********************************************************************************
		if(isAvailableSpellType(Spell.BLIND_RAGE/*SPELL CODE*/)	//can cast this spell
		&& (redTotal+2<blueTotal)
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.BLIND_RAGE/*SPELL CODE*/)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[12/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.BLIND_RAGE/*SPELL CODE*/);	
		}
		
		//spell 15
		//********************************************************************************
		//blue has more units and you can pay for this spell
		if(isAvailableSpellType(Spell.CALL_HEROES/*SPELL CODE*/)	//can cast this spell
		&& (redTotal+2<blueTotal) //blue has more units than u
		&& (gameObjects.redWarlord.mana>gameObjects.redWarlord.getSpellPriceByType(Spell.CALL_HEROES/*SPELL CODE*/)) //you have mana to cast this spell
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[13/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.CALL_HEROES/*SPELL CODE*/);
		}
		
		//spell 16
		//********************************************************************************
		//blue has more units
		if(isAvailableSpellType(Spell.CALL_MERCENARIES/*SPELL CODE*/)	//can cast this spell
		&& (redTotal+2<blueTotal) //blue has more units than u
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[14/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.CALL_MERCENARIES/*SPELL CODE*/);
		}
		
		//spell 17
		//********************************************************************************
		//red has walkers and blue has walls, cannons or besieges red
		if(isAvailableSpellType(Spell.DYNAMITE/*SPELL CODE*/) //you can cast this spell
		&& redTotalWalkers>0
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.DYNAMITE/*SPELL CODE*/)
		&& (gameObjects.blueWarlord.unitsCounts[5]>0
		|| gameObjects.blueWarlord.has_cannon
		|| gameObjects.redWarlord.besiegers>0)
				
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[15/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.DYNAMITE/*SPELL CODE*/);
		}

		//spell 18
		//********************************************************************************
		//both sides have walkers
		if(isAvailableSpellType(Spell.MORPH_ABILITIES/*SPELL CODE*/)	//can cast this spell
		&& (redTotalWalkers>0 && blueTotalWalkers>0)
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES/*SPELL CODE*/)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[16/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.MORPH_ABILITIES/*SPELL CODE*/);
		}

		//spell 19
		//********************************************************************************
		//both sides have walkers
		if(isAvailableSpellType(Spell.MORPH_ARMOR/*SPELL CODE*/)	//can cast this spell
		&& (redTotalWalkers>0 && blueTotalWalkers>0)
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.MORPH_ARMOR/*SPELL CODE*/)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[17/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.MORPH_ARMOR/*SPELL CODE*/);
		}

		//spell 20
		//********************************************************************************
		//red has archers
		if(isAvailableSpellType(Spell.MORPH_ARROWS/*SPELL CODE*/)	//can cast this spell
		&& gameObjects.redWarlord.unitsCounts[2]>0
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.MORPH_ARROWS/*SPELL CODE*/)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[18/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.MORPH_ARROWS/*SPELL CODE*/);
		}

		//spell 21
		//********************************************************************************
		//red has units and blue has walkers
		if(isAvailableSpellType(Spell.MORPH_COMBAT/*SPELL CODE*/)	//can cast this spell
		&& redTotal>0 //red has units
		&& blueTotalWalkers>0 //blue has walkers
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.MORPH_COMBAT/*SPELL CODE*/)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[19/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.MORPH_COMBAT/*SPELL CODE*/);
		}

		//spell 22
		//********************************************************************************
		//red has units and blue has walkers
		if(isAvailableSpellType(Spell.MORPH_EXPERIENCE/*SPELL CODE*/)	//can cast this spell
		&& redTotal>0 //red has units
		&& blueTotalWalkers>0 //blue has walkers
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.MORPH_EXPERIENCE/*SPELL CODE*/)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[20/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.MORPH_EXPERIENCE/*SPELL CODE*/);
		}

		//spell 23
		//********************************************************************************
		//both sides have walkers
		if(isAvailableSpellType(Spell.MORPH_HEALTH/*SPELL CODE*/)	//can cast this spell
		&& redTotalWalkers>0 //red has walkers
		&& blueTotalWalkers>0 //blue has walkers
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.MORPH_HEALTH/*SPELL CODE*/)
		){
			weight=gameObjects.ALL_MAGIC_PERSON_WEIGHT[21/*SPELL WEIGHT PARAMETER*/][poi];
			addToPossibleMagicStrategies(weight, Spell.MORPH_HEALTH/*SPELL CODE*/);
		}

	}

	/** adds one more possible magic strategy, unless the spell is still cooling down */
	public void addToPossibleMagicStrategies(int weight, int spelltype){
		// A spell still cooling down is left out entirely and adds no weight. Spell types index
		// spellsCountdown, so they must stay below Spell.SPELL_NAME_KEYS.length.
		if(spellsCountdown[spelltype]<1){
			magicWeightOffset+=weight;
			magicPossibleStrategies.put(new Integer(magicWeightOffset), new Integer(spelltype));
		}
	}

	/** chooses the right magic strategy */
	public void chooseMagicStrategy(){

	    //sets the computer magic strategy
		int red_enchantments=0;
		int blue_enchantments=0;
		int warlord_level = gameObjects.redWarlord.intelligence;

		int new_cast = 0;		//value for choosing new strategy

		//reset availableSpells - this is an array with available spell types
		availableSpells = gameObjects.redWarlord.getAvailableSpellTypes();
	
		// The running sum must restart before the table is refilled, or new keys would continue
		// from the previous turn's total.
		magicWeightOffset = 0;		//actual offset from last weight to be added on the possible strategies hash table

		red_enchantments=gameObjects.redWarlord.getNumberOfActiveEnchantments();
		blue_enchantments=gameObjects.blueWarlord.getNumberOfActiveEnchantments();
		warlord_level = gameObjects.redWarlord.intelligence;

		//reset actual spells if bought one
		if(magicPossibleStrategies.size()>0 && actualMagicStrategy==0){ magicPossibleStrategies.clear(); }
		
		//default action is to do nothing
		magicPossibleStrategies.put(new Integer(0), new Integer(0));
		
		// The standard weights of all ten magic persons are summed into one table. The blocks
		// below add extra weight only for the magic persons red actually has.
		setStandardWeightsForMPerson(gameObjects.MIXED1_POINTER);
		setStandardWeightsForMPerson(gameObjects.MIXED2_POINTER);
		setStandardWeightsForMPerson(gameObjects.MIXED3_POINTER);
		setStandardWeightsForMPerson(gameObjects.ARMORER_POINTER);
		setStandardWeightsForMPerson(gameObjects.BALANCED_POINTER);
		setStandardWeightsForMPerson(gameObjects.CHIEFTAIN_POINTER);		
		setStandardWeightsForMPerson(gameObjects.ENCHANTER_POINTER);
		setStandardWeightsForMPerson(gameObjects.ENCHANTER2_POINTER);
		setStandardWeightsForMPerson(gameObjects.ENGINEER_POINTER);
		setStandardWeightsForMPerson(gameObjects.MSPAMMERDD1_POINTER);

		//spell 2, weighted by blue cannons and walls
		//********************************************************************************
		if(isAvailableSpellType(Spell.ARMAGEDDON/*SPELL CODE*/) && warlord_level>8				//can cast this spell
		&& gameObjects.redWarlord.hasMagicPerson(Warlord.MIXED1)				//you can cast this only if have this mage
		){
			// The weight is blue's cannons plus walls. This extra weight also needs intelligence
			// above 8 and the MIXED1 mage.
			new_cast=gameObjects.blueWarlord.unitsCounts[4]+gameObjects.blueWarlord.unitsCounts[5];
			addToPossibleMagicStrategies(new_cast, Spell.ARMAGEDDON/*SPELL CODE*/);
		}

		//spell 3 if blue has any enchantment active
		//********************************************************************************
		if(isAvailableSpellType(Spell.DISENCHANT/*SPELL CODE*/)	//can cast this spell
		&& blue_enchantments>0	//if enemies have spells active
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.BALANCED) && warlord_level>4	//and you have mage to cast spell
		)){
			// Example: 2 blue enchantments at level 6 gives 2*3=6.
			new_cast=blue_enchantments*(warlord_level-3);
			addToPossibleMagicStrategies(new_cast, Spell.DISENCHANT/*SPELL CODE*/);
		}

		//spell 5 if red has plenty of mana
		//********************************************************************************
		if(isAvailableSpellType(Spell.ENERGY/*SPELL CODE*/)	//can cast this spell
		&& gameObjects.redWarlord.mana>gameObjects.redWarlord.getSpellPriceByType(Spell.ENERGY)*2
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.ENERGY/*SPELL CODE*/)
		&& ((gameObjects.redWarlord.hasMagicPerson(Warlord.ENCHANTER) && warlord_level>4) //and you have mage to cast spell
		|| (gameObjects.redWarlord.hasMagicPerson(Warlord.MIXED3) && warlord_level>9))
		){
			new_cast=warlord_level-3;
			addToPossibleMagicStrategies(new_cast, Spell.ENERGY/*SPELL CODE*/);
		}
		
		//spell 7 if blue has more than three units
		//********************************************************************************
		if(isAvailableSpellType(Spell.HAND_OF_FIRE/*SPELL CODE*/)	//can cast this spell
		&& blueTotal>3
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.MSPAMMERDD2))
		){
			new_cast=blueTotal*2;
			addToPossibleMagicStrategies(new_cast, Spell.HAND_OF_FIRE/*SPELL CODE*/);
		}			

		//spell 8, weighted by blue units
		//********************************************************************************
		if(isAvailableSpellType(Spell.HAND_OF_ICE/*SPELL CODE*/)	//can cast this spell
		&& blueTotal>0
		&& gameObjects.redWarlord.hasMagicPerson(Warlord.MSPAMMERDD1)
		&& warlord_level>4
		){
			// The else-if means MSPAMMERDD1 takes precedence. MSPAMMERDD2 only weights spell 8
			// when MSPAMMERDD1 is absent.
			new_cast=blueTotal;
			addToPossibleMagicStrategies(new_cast, Spell.HAND_OF_ICE/*SPELL CODE*/);
		} else if(isAvailableSpellType(Spell.HAND_OF_ICE/*SPELL CODE*/)
		&& blueTotal>3
		&& gameObjects.redWarlord.hasMagicPerson(Warlord.MSPAMMERDD2)
		&& warlord_level>4
		){
			new_cast=blueTotal*2;
			addToPossibleMagicStrategies(new_cast, Spell.HAND_OF_ICE/*SPELL CODE*/);
		}

		//spell 9, weighted by how many more units blue has
		//********************************************************************************
		if(isAvailableSpellType(Spell.HASTE/*SPELL CODE*/)	//can cast this spell
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.HASTE/*SPELL CODE*/)
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.ENGINEER) && warlord_level>4) //and you have mage to cast spell
		){
			// Example: blue 8, red 3, level 6 gives 5*2+1=11. When red leads, the value is raised
			// to 1.
			new_cast=(blueTotal-redTotal)*(warlord_level-4)+1;
			new_cast=new_cast<1?1:new_cast;
			addToPossibleMagicStrategies(new_cast, Spell.HASTE/*SPELL CODE*/);
		}

		//spell 10 if blue has more mana
		//********************************************************************************
		if(isAvailableSpellType(Spell.SANCTUARY/*SPELL CODE*/)	//can cast this spell
		&& gameObjects.redWarlord.mana*2<gameObjects.blueWarlord.mana		//red has less than half of blue mana
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.SANCTUARY/*SPELL CODE*/)
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.ENGINEER) && warlord_level>4) //and you have mage to cast spell
		){
			if(gameObjects.redWarlord.mana>10){
				// When red has 10 mana or less, the divisor is fixed at 10, so a red mana of 0
				// never divides. For example, blue 300 and red 50 at level 7 give 6*3=18. Blue 100
				// and red 4 at level 7 give 10*3=30.
				new_cast=(gameObjects.blueWarlord.mana/gameObjects.redWarlord.mana)*(warlord_level-4);
			} else {
				new_cast=(gameObjects.blueWarlord.mana/10)*(warlord_level-4);
			}

			addToPossibleMagicStrategies(new_cast, Spell.SANCTUARY/*SPELL CODE*/);
		}

		//spell 11 if both sides have walkers
		//********************************************************************************
		if(isAvailableSpellType(Spell.SLAYER/*SPELL CODE*/)	//can cast this spell
		&& (redTotalWalkers>0 && blueTotalWalkers>0)
		&& !gameObjects.redWarlord.personOnSpike.hasAbility(8192)
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.ENCHANTER) && warlord_level>4)
		){
			// Example: blue 5, red 4, level 6 gives (5-4+2)*2=6.
			new_cast=(blueTotal-redTotal+2)*(warlord_level-4);
			addToPossibleMagicStrategies(new_cast, Spell.SLAYER/*SPELL CODE*/);
		}	
	
		//spell 12 if both sides have walkers
		//********************************************************************************
		if(isAvailableSpellType(Spell.VAMPIRISM/*SPELL CODE*/)	//can cast this spell
		&& (redTotalWalkers>0 && blueTotalWalkers>0)
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.VAMPIRISM/*SPELL CODE*/)	//has not this enchantment active
		&& (
			(gameObjects.redWarlord.hasMagicPerson(Warlord.MIXED1) && warlord_level>4)
		|| 	(gameObjects.redWarlord.hasMagicPerson(Warlord.MIXED2) && warlord_level>4)
		)){
			new_cast=redTotal*2;
			addToPossibleMagicStrategies(new_cast, Spell.VAMPIRISM/*SPELL CODE*/);
		}
		
		//spell 13 if blue has more than three units
		//********************************************************************************
		if(isAvailableSpellType(Spell.BLIND/*SPELL CODE*/)	//can cast this spell
		&& blueTotal>3
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.BLIND/*SPELL CODE*/)	//has not this enchantment active
		&& (
			(gameObjects.redWarlord.hasMagicPerson(Warlord.MIXED2) && warlord_level>9)
		|| 	(gameObjects.redWarlord.hasMagicPerson(Warlord.ENCHANTER) && warlord_level>9)
		|| 	(gameObjects.redWarlord.hasMagicPerson(Warlord.ENCHANTER2) && warlord_level>9)		
		)){
			// Example: blue 9, red 5, level 11 and 2 besiegers gives 4*2+2=10. Results below 1
			// become 1.
			new_cast=(blueTotal-redTotal)*(warlord_level-9)+gameObjects.blueWarlord.besiegers;
			new_cast=new_cast<1?1:new_cast;
			addToPossibleMagicStrategies(new_cast, Spell.BLIND/*SPELL CODE*/);
		}
		
		//spell 14 if blue has more units
		//********************************************************************************
		if(isAvailableSpellType(Spell.BLIND_RAGE/*SPELL CODE*/)	//can cast this spell
		&& redTotal+2<blueTotal
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.BLIND_RAGE/*SPELL CODE*/)	//has not this enchantment active
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.CHIEFTAIN)
		|| gameObjects.redWarlord.hasMagicPerson(Warlord.BERSERK)) && warlord_level>9
		){
			new_cast=(blueTotal-redTotal)*(warlord_level-9)+gameObjects.blueWarlord.besiegers;
			new_cast=new_cast<1?1:new_cast;
			addToPossibleMagicStrategies(new_cast, Spell.BLIND_RAGE/*SPELL CODE*/);
		}		
		
		//spell 15 if blue has more units
		//********************************************************************************
		if(isAvailableSpellType(Spell.CALL_HEROES/*SPELL CODE*/)	//can cast this spell
		&& redTotal+2<blueTotal
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.ARMORER) && warlord_level>9)
		){
			new_cast=(blueTotal-redTotal)*(warlord_level-9)+gameObjects.blueWarlord.besiegers;
			new_cast=new_cast<1?1:new_cast;
			addToPossibleMagicStrategies(new_cast, Spell.CALL_HEROES/*SPELL CODE*/);
		}

		//spell 16 if blue has more units
		//********************************************************************************
		if(isAvailableSpellType(Spell.CALL_MERCENARIES/*SPELL CODE*/)	//can cast this spell
		&& redTotal+2<blueTotal
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.ARMORER) && warlord_level>4)		
		){
			new_cast=(blueTotal-redTotal)*(warlord_level-4)+gameObjects.blueWarlord.besiegers;
			new_cast=new_cast<1?1:new_cast;
			addToPossibleMagicStrategies(new_cast, Spell.CALL_MERCENARIES/*SPELL CODE*/);
		}		

		//spell 17
		//********************************************************************************
		//red has walkers and blue has walls or besieges red
		if(isAvailableSpellType(Spell.DYNAMITE/*SPELL CODE*/) //you can cast this spell
		&& redTotalWalkers>0
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.DYNAMITE/*SPELL CODE*/)
		&& (gameObjects.blueWarlord.unitsCounts[5]>0
		|| gameObjects.redWarlord.besiegers>0)
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.MIXED1)
		|| gameObjects.redWarlord.hasMagicPerson(Warlord.MIXED2)
		|| gameObjects.redWarlord.hasMagicPerson(Warlord.MIXED3)
		|| gameObjects.redWarlord.hasMagicPerson(Warlord.CHIEFTAIN)
		|| gameObjects.redWarlord.hasMagicPerson(Warlord.BALANCED)
		)
		){
			// The weight equals red's besiegers, with at least 1 when blue only has walls.
			new_cast=gameObjects.redWarlord.besiegers;
			new_cast=new_cast<1?1:new_cast;
			addToPossibleMagicStrategies(new_cast, Spell.DYNAMITE/*SPELL CODE*/);
		}	

		//spell 18
		//********************************************************************************
		//blue has at least two more walkers
		if(isAvailableSpellType(Spell.MORPH_ABILITIES/*SPELL CODE*/)	//can cast this spell
		&& redTotalWalkers+2<=blueTotalWalkers //blue has walkers
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES/*SPELL CODE*/)
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.BALANCED)
		) && warlord_level>9
		){
			new_cast=(blueTotal-redTotal)*(warlord_level-9);
			new_cast=new_cast<1?1:new_cast;
			addToPossibleMagicStrategies(new_cast, Spell.MORPH_ABILITIES/*SPELL CODE*/);
		}

		//spell 19
		//********************************************************************************
		//blue has at least two more walkers
		if(isAvailableSpellType(Spell.MORPH_ARMOR/*SPELL CODE*/)	//can cast this spell
		&& redTotalWalkers+2<=blueTotalWalkers //blue has walkers
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.MORPH_ARMOR/*SPELL CODE*/)
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.ARMORER)
		) && warlord_level>4
		){
			new_cast=(blueTotal-redTotal)*(warlord_level-4);
			new_cast=new_cast<1?1:new_cast;
			addToPossibleMagicStrategies(new_cast, Spell.MORPH_ARMOR/*SPELL CODE*/);
		}

		//spell 20
		//********************************************************************************
		//red has archers
		if(isAvailableSpellType(Spell.MORPH_ARROWS/*SPELL CODE*/)	//can cast this spell
		&& gameObjects.redWarlord.unitsCounts[2]>0
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.MORPH_ARROWS/*SPELL CODE*/)
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.CHIEFTAIN) //and you have mage to cast spell
		|| gameObjects.redWarlord.hasMagicPerson(Warlord.BERSERK)) && warlord_level>4
		){
			new_cast=(blueTotal-redTotal)*(warlord_level-4);
			new_cast=new_cast<1?1:new_cast;			
			addToPossibleMagicStrategies(new_cast, Spell.MORPH_ARROWS/*SPELL CODE*/);
		}

		//spell 21
		//********************************************************************************
		//blue has at least two more walkers
		if(isAvailableSpellType(Spell.MORPH_COMBAT/*SPELL CODE*/)	//can cast this spell
		&& redTotalWalkers+2<=blueTotalWalkers
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.MORPH_COMBAT/*SPELL CODE*/)
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.CHIEFTAIN) //and you have mage to cast spell
		) && warlord_level>4
		){
			new_cast=(blueTotal-redTotal)*(warlord_level-4);
			new_cast=new_cast<1?1:new_cast;			
			addToPossibleMagicStrategies(new_cast, Spell.MORPH_COMBAT/*SPELL CODE*/);
		}
	
		//spell 22
		//********************************************************************************
		//blue has at least two more units
		if(isAvailableSpellType(Spell.MORPH_EXPERIENCE/*SPELL CODE*/)	//can cast this spell
		&& redTotal+2<=blueTotal
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.MORPH_EXPERIENCE/*SPELL CODE*/)
		&& (gameObjects.redWarlord.hasMagicPerson(Warlord.BALANCED) //and you have mage to cast spell
		) && warlord_level>9
		){
			new_cast=(blueTotal-redTotal)*(warlord_level-9);
			new_cast=new_cast<1?1:new_cast;
			addToPossibleMagicStrategies(new_cast, Spell.MORPH_EXPERIENCE/*SPELL CODE*/);
		}

		//spell 23
		//********************************************************************************
		//blue has at least two more walkers
		if(isAvailableSpellType(Spell.MORPH_HEALTH/*SPELL CODE*/)	//can cast this spell
		&& redTotalWalkers+2<=blueTotalWalkers
		&& !gameObjects.redWarlord.hasEnchantmentType(Spell.MORPH_HEALTH/*SPELL CODE*/)
		&& (
			gameObjects.redWarlord.hasMagicPerson(Warlord.BALANCED)
			|| gameObjects.redWarlord.hasMagicPerson(Warlord.CHIEFTAIN)
			|| gameObjects.redWarlord.hasMagicPerson(Warlord.ARMORER)
			//and you have mage to cast spell
		) && warlord_level>9
		){
			new_cast=(blueTotal-redTotal)*(warlord_level-9);
			new_cast=new_cast<1?1:new_cast;
			addToPossibleMagicStrategies(new_cast, Spell.MORPH_HEALTH/*SPELL CODE*/);
		}
		
		//choose the right strategy option if none is chosen. This chooses randomly from the ones defined above
		if(actualMagicStrategy==0 && magicPossibleStrategies.size()>0){ actualMagicStrategy = this.getActualStrategy(magicPossibleStrategies); }

	} //chooseMagicStrategy

	/** sets standard weights for builds */
	public int setStandardWeightsForEconomy(int poi, int last_offset){
		int weight=0;
		
		//add wall - in case of blues are stronger
		if(gameObjects.redWarlord.canBuildWall
		&& redTotalWalkers+1<blueTotalWalkers
		&& gameObjects.redWarlord.unitsCounts[5]<1
		&& gameObjects.redWarlord.tt_buildings[5]
		&& !gameObjects.redWarlord.isInProduction(Warlord.PT_BUILDING, (byte)5)){
			weight=gameObjects.ALL_BATTLE_PERSON_WEIGHT[poi][gameObjects.ADD_WALL_POINTER];
			// Only reached from chooseBuildStrategy's branch where red leads in units. The wall needs
			// blue ahead by at least two walkers.
			last_offset+=weight;
			buildPossibleStrategies.put(new Integer(last_offset), new Integer(CommandProcessor.COMMAND_CREATE_WALL));
		}

		//add castle defence while under siege and nothing else is in production
		if(gameObjects.redWarlord.underSiege
		&& gameObjects.redWarlord.tt_buildings[4]
		&& !gameObjects.redWarlord.isInProduction(Warlord.PT_BUILDING, (byte)4)
		&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)0)
		&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)1)
		&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)3)){
			weight=gameObjects.ALL_BATTLE_PERSON_WEIGHT[poi][gameObjects.CASTLE_DEFENCE_POINTER];
			last_offset+=weight;
			buildPossibleStrategies.put(new Integer(last_offset), new Integer(CommandProcessor.COMMAND_CASTLE_DEFENCE));
		}

		//add village, always
		if(gameObjects.redWarlord.tt_buildings[0]){ 
			// Villages and mines get a fixed weight of 1 per battle person, whatever the person's
			// table says.
			last_offset+=1;
			buildPossibleStrategies.put(new Integer(last_offset), new Integer(CommandProcessor.COMMAND_BUY_VILLAGE));
		}
		//add mine, always
		if(gameObjects.redWarlord.tt_buildings[1]){	
			last_offset+=1;
			buildPossibleStrategies.put(new Integer(last_offset), new Integer(CommandProcessor.COMMAND_BUY_MINE));
		}

		//castle repair and needs repair
		if(gameObjects.redWarlord.castlePower<MINIMUM_CASTLE_POWER
		&& !gameObjects.redWarlord.underSiege
		&& gameObjects.redWarlord.tt_buildings[3]
		&& redTotal>blueTotal+1){
			// Repair is offered when castle power is below MINIMUM_CASTLE_POWER, red is not
			// besieged, and red leads by at least two units.
			weight=gameObjects.ALL_BATTLE_PERSON_WEIGHT[poi][gameObjects.CASTLE_REPAIR_POINTER];
			last_offset+=weight;
			buildPossibleStrategies.put(new Integer(last_offset), new Integer(CommandProcessor.COMMAND_REPAIR_CASTLE));

		}


		// The caller must store this value and pass it back in, so the next person's entries
		// continue the same running sum.
		return last_offset;			

	}

	/** chooses the right build strategy */
	public void chooseBuildStrategy(){

		// The build table keeps its running sum locally. It is threaded through
		// setStandardWeightsForEconomy and returned back, unlike the unit and magic offsets, which
		// are fields.
		int last_offset = 0;						//last offset from weight to be added on the possible strategies hash table
		
		//reset possible builds if bought one
		if(buildPossibleStrategies.size()>0 && actualBuildStrategy==0){ buildPossibleStrategies.clear(); }

		//********************************************************
		//BUILDINGS
		//********************************************************
		
		//raze wall if red has clearly more walkers and there are walls about
		//********************************************************************************
		if(redTotalWalkers > blueTotalWalkers+1
		&& (gameObjects.redWarlord.unitsCounts[5]+gameObjects.blueWarlord.unitsCounts[5])>1){
			// Red must lead blue by at least two walkers, with at least two walls on the field
			// between both sides. This is chosen directly, without a weighted draw.
			actualBuildStrategy=CommandProcessor.COMMAND_RAZE_WALL;
		} else if(redTotal<=blueTotal){
				// In this branch red is not ahead. Only catch-up mines or villages are chosen,
				// directly. If neither lags, the table stays empty and no build is picked.
				if(gameObjects.redWarlord.mines<gameObjects.blueWarlord.mines
			&& gameObjects.redWarlord.tt_buildings[1]){
				actualBuildStrategy=CommandProcessor.COMMAND_BUY_MINE;
			}
			if(gameObjects.redWarlord.villages<gameObjects.blueWarlord.villages
			&& gameObjects.redWarlord.tt_buildings[0]){
				// The village check runs after the mine check, so when red lags blue in both, the
				// village wins.
				actualBuildStrategy=CommandProcessor.COMMAND_BUY_VILLAGE;
			}
		} else {
			if(gameObjects.redWarlord.hasBattlePerson(Warlord.SPAMMER1)){
				last_offset=setStandardWeightsForEconomy(gameObjects.SPAMMER1_POINTER, last_offset);
	 		}

			if(gameObjects.redWarlord.hasBattlePerson(Warlord.SPAMMER2)){
				last_offset=setStandardWeightsForEconomy(gameObjects.SPAMMER2_POINTER, last_offset);			
			}
			
			if(gameObjects.redWarlord.hasBattlePerson(Warlord.SPAMMER3)){
				last_offset=setStandardWeightsForEconomy(gameObjects.SPAMMER3_POINTER, last_offset);			
			}
			
			if(gameObjects.redWarlord.hasBattlePerson(Warlord.SPAMMER4)){
				last_offset=setStandardWeightsForEconomy(gameObjects.SPAMMER4_POINTER, last_offset);			
			}
			
			if(gameObjects.redWarlord.hasBattlePerson(Warlord.TITAN1)){
				last_offset=setStandardWeightsForEconomy(gameObjects.TITAN1_POINTER, last_offset);
				
				//while under siege, weight castle defence by the number of besiegers
				if(gameObjects.redWarlord.underSiege
				&& gameObjects.redWarlord.tt_buildings[4]
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_BUILDING, (byte)4)
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)0)
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)1)
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)3)){
					// This adds a second castle defence entry, weighted by the besieger count, on
					// top of the one from setStandardWeightsForEconomy.
					last_offset+=gameObjects.blueWarlord.besiegers;
					buildPossibleStrategies.put(new Integer(last_offset), new Integer(CommandProcessor.COMMAND_CASTLE_DEFENCE));
				}				
			}
			
			if(gameObjects.redWarlord.hasBattlePerson(Warlord.TITAN2)){
				last_offset=setStandardWeightsForEconomy(gameObjects.TITAN2_POINTER, last_offset);
				
				//while under siege, weight castle defence by the number of besiegers
				if(gameObjects.redWarlord.underSiege
				&& gameObjects.redWarlord.tt_buildings[4]
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_BUILDING, (byte)4)
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)0)
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)1)
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)3)){
					last_offset+=gameObjects.blueWarlord.besiegers;
					buildPossibleStrategies.put(new Integer(last_offset), new Integer(CommandProcessor.COMMAND_CASTLE_DEFENCE));
				}				
			}
			
			if(gameObjects.redWarlord.hasBattlePerson(Warlord.TITAN3)){
				last_offset=setStandardWeightsForEconomy(gameObjects.TITAN3_POINTER, last_offset);
				
				//while under siege, weight castle defence by the number of besiegers
				if(gameObjects.redWarlord.underSiege
				&& gameObjects.redWarlord.tt_buildings[4]
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_BUILDING, (byte)4)
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)0)
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)1)
				&& !gameObjects.redWarlord.isInProduction(Warlord.PT_UNIT, (byte)3)){
					last_offset+=gameObjects.blueWarlord.besiegers;
					buildPossibleStrategies.put(new Integer(last_offset), new Integer(CommandProcessor.COMMAND_CASTLE_DEFENCE));
				}				
			}
			
			if(gameObjects.redWarlord.hasBattlePerson(Warlord.VALIANT1)){
				last_offset=setStandardWeightsForEconomy(gameObjects.VALIANT1_POINTER, last_offset);
			}
			
			if(gameObjects.redWarlord.hasBattlePerson(Warlord.VALIANT2)){
				last_offset=setStandardWeightsForEconomy(gameObjects.VALIANT2_POINTER, last_offset);
			}
				 		
			if(gameObjects.redWarlord.hasBattlePerson(Warlord.VALIANT3)){
				last_offset=setStandardWeightsForEconomy(gameObjects.VALIANT3_POINTER, last_offset);
			}

			if(gameObjects.redWarlord.hasBattlePerson(Warlord.DEFENDER)){
				last_offset=setStandardWeightsForEconomy(gameObjects.DEFENDER_POINTER, last_offset);
			}
			
			if(gameObjects.redWarlord.hasBattlePerson(Warlord.AVERAGEJOE)){
				last_offset=setStandardWeightsForEconomy(gameObjects.AVERAGEJOE_POINTER, last_offset);
			}
		}

		//choose the right strategy option if none is chosen. This chooses randomly from the ones defined above
		if(actualBuildStrategy==0 && buildPossibleStrategies.size()>0){ 
			// Unlike the unit and magic tables, no do-nothing entry under key 0 is put in the
			// build table.
			actualBuildStrategy = getActualStrategy(buildPossibleStrategies);
		}

	} //chooseBuildStrategy
	
	/**
	 * This takes a parameter and returns void, so it overloads, not overrides, Object.toString. It
	 * prints each key and its strategy code to standard output.
	 */
	public void toString(Hashtable ht){
	
	 Enumeration e = ht.keys();
	 System.out.println("KEY : VALUE");
	 System.out.println("===========");
	 while(e.hasMoreElements()){
	      Integer key = (Integer)e.nextElement();
	      Integer value = (Integer)ht.get(key);
	      System.out.println(key.intValue()+" : "+value.intValue());
		  System.out.println("-----------");
	 }
	 System.out.println("-----------");
	
	}

	
}
