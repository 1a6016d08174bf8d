/*
 * Builds a pike unit whose delays, size, animation and frames are picked by race and owning side,
 * after the Person constructor has set the race. It then adds race-specific abilities and stack
 * bonuses and takes its level from the owning warlord. getImage returns null; drawing uses the
 * frames and sequences set here.
 */
package com.brisarel.castlelords;

import javax.microedition.lcdui.Image;

public class Piker extends Walker {

	/**
	 * Indexed by race, so races run from 0 to 3.
	 */
	public static final int[] PIKER_TURN_DELAY = { 2, 2, 2, 2 };
	public static final int[] PIKER_BATTLE_DELAY = { 12, 12, 16, 12 };
	
	public static final byte PIKER_START_HIT = 4;
	
	public static final int[] WIDTH = {90, 70, 85, 85}; 
	public static final int[] HEIGHT = {70, 70, 80, 70};

	// ---- Constructors ----------------------------------------------------
	public Piker(int x, int y, int hitPoints, int powerPoints,
			boolean isOwnedByBlue, GameObjects gameObjects,
			CLImageTracker imageTracker) {
		super(x, y, hitPoints, powerPoints, isOwnedByBlue, gameObjects,
				imageTracker);
					
		setAttackOver(false);

		// The delays are kept in fields so they can be changed later, for example by
		// modifyActualTurnDelay.
		actualTurnDelay = PIKER_TURN_DELAY[race];
		actualBattleDelay = PIKER_BATTLE_DELAY[race];

		this.type = GameObjects.PIKER;
		setTurnDelay (actualTurnDelay);
		if (isOwnedByBlue) {
			this.sequence = CLImageTracker.PIKER_ANIM_SEQ[gameObjects.blueWarlord.race];	
			this.pixelDiff = CLImageTracker.PIKER_PX_DIFF[gameObjects.blueWarlord.race];
			this.frames = CLImageTracker.pkr_blue[0];
			this.width = WIDTH[gameObjects.blueWarlord.race];
			this.height = HEIGHT[gameObjects.blueWarlord.race];
			// Only the blue side raises the built-piker game event.
			CLGameCanvas.playerGameEvent = CommandProcessor.EVENT_BUILT_PIKER;
			// The hit animation starts at the first frame of sequence 2 for this race.
			start_hit_anim_idx = (byte)CLImageTracker.PIKER_ANIM_SEQ[gameObjects.blueWarlord.race][2][0];
		} else {
			this.sequence = CLImageTracker.PIKER_ANIM_SEQ[gameObjects.redWarlord.race];
			this.pixelDiff = CLImageTracker.PIKER_PX_DIFF[gameObjects.redWarlord.race];
			this.frames = CLImageTracker.pkr_red[0];
			this.width = WIDTH[gameObjects.redWarlord.race];
			this.height = HEIGHT[gameObjects.redWarlord.race];
			start_hit_anim_idx = (byte)CLImageTracker.PIKER_ANIM_SEQ[gameObjects.redWarlord.race][2][0];
		}
			this.setFrameSequence(this.sequence[NORMAL]);
		    actualSequence = NORMAL;
		
		setRelatedAbilities();
		setRelatedBonuses();
		// Anchors the sprite at its top centre, matching the x minus half-width maths in Person.
		this.defineReferencePixel(this.getWidth()/2,0);
		if (isOwnedByBlue) {
			// Level comes from the side's current unit level, overriding the level of 1 set by
			// Person.
			this.level = gameObjects.blueWarlord.unitsLevel[GameObjects.PIKER];
		} else {
			this.level = gameObjects.redWarlord.unitsLevel[GameObjects.PIKER];						
		}	
	
	}
	
	public Image getImage () {

		return null;
	}

	public void setRelatedAbilities() {
		// Race 0 gets no ability here; it gets its battle-cry bonus from setRelatedBonuses.
		switch (race) {
			case 1:
		    	this.addAbility(GameObjects.SCAVENGING_ABILITY);
		    	break;			
			case 2:
				this.addAbility(GameObjects.WARDING_ABILITY);
			    break;
			case 3:
				this.addAbility(GameObjects.VAMPIRISM_ABILITY);
				this.addAbility(GameObjects.FIRE_ABILITY);				    
		}
	}
	
	public void setRelatedBonuses() {
		switch (race) {
			case 0:
				this.addStackBonus(GameObjects.BATTLECRY_BONUS);
		    	break;
		}
	
	}
	
	



}
