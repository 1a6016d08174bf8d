/*
 * Builds a rider unit for the blue or red side: its turn and battle delays, hit animation start,
 * animation sequence, pixel offsets, frame set and size all come from four-entry tables indexed by
 * race. Race-dependent abilities and stack bonuses are then added through the Walker helpers.
 * Building a blue rider also records a build event for the player.
 */
package com.brisarel.castlelords;

import javax.microedition.lcdui.Image;

public class Rider extends Walker {

	public static final int[] RIDER_TURN_DELAY={2,2,2,2};
	public static final int[] RIDER_BATTLE_DELAY={12,12,12,12};
	
	public static final byte RIDER_START_HIT=8;
	
	/**
	 * Sign values for direction; a new rider always starts at DIRECTION_ATTACK (1).
	 */
	private int DIRECTION_ATTACK=1;
	private int DIRECTION_RETURN=-1;
	
	public int direction=DIRECTION_ATTACK;
	
	public static final int[] WIDTH={90,118,95,95};
	public static final int[] HEIGHT={95,95,90,90};
	
	public Rider(int x,int y,int hitPoints,int powerPoints,boolean blue,GameObjects gameObjects,CLImageTracker imageTracker)
	{	
		super(x,y,hitPoints,powerPoints,blue,gameObjects,imageTracker);
		super.setAttackOver(false);
		// The delays are indexed by super.race, which the Walker constructor must already have
		// set; the four-entry tables allow only races 0 to 3.
		super.actualTurnDelay=RIDER_TURN_DELAY[super.race];
		super.actualBattleDelay=RIDER_BATTLE_DELAY[super.race];

		super.start_hit_anim_idx=RIDER_START_HIT;
		
		// actualTurnDelay has to be assigned first, because its value is what gets passed here.
		super.setTurnDelay(super.actualTurnDelay);
		super.type=GameObjects.RIDER;
		
		if(blue)
		{		
			// Blue riders index by the blue warlord's race rather than super.race, so look and
			// size follow the owner.
			super.sequence=GameObjects.RIDER_ANIM_SEQ[gameObjects.blueWarlord.race];
			super.pixelDiff=GameObjects.RIDER_PX_DIFF[gameObjects.blueWarlord.race];
			super.frames=CLImageTracker.pkr_blue[2];
			
			super.width=WIDTH[gameObjects.blueWarlord.race];
			super.height=HEIGHT[gameObjects.blueWarlord.race];
			
			// Only blue builds raise this event; red riders are built without one.
			CLGameCanvas.playerGameEvent=CommandProcessor.EVENT_BUILT_RIDER;//new ally unit
			System.out.println("Built rider!");
		}
		else
		{
			super.sequence=GameObjects.RIDER_ANIM_SEQ[gameObjects.redWarlord.race];
			super.pixelDiff=GameObjects.RIDER_PX_DIFF[gameObjects.redWarlord.race];
			super.frames=CLImageTracker.pkr_red[2];

			super.width=WIDTH[gameObjects.redWarlord.race];
			super.height=HEIGHT[gameObjects.redWarlord.race];
		}
		
		super.actualSequence=NORMAL;
		// This must run after the branch above, because sequence is null until one of the two
		// sides assigns it.
		super.setFrameSequence(super.sequence[NORMAL]);
		
		this.setRelatedAbilities();
		this.setRelatedBonuses();
		
		// Reference pixel at the top centre, so a 90-pixel-wide sprite is anchored at (45,0).
		defineReferencePixel(this.getWidth()/2,0);
	
		// Overrides the level with the owner's level for unit type 3.
		if(blue == true)//true if this belongs to the blue player
			super.level=gameObjects.blueWarlord.unitsLevel[GameObjects.RIDER];
		else
			super.level=gameObjects.redWarlord.unitsLevel[GameObjects.RIDER];
	}
	public Image getImage()
	{
		return null;
	}

	public void setRelatedAbilities()
	{
		switch(super.race)
		{
			case 1:
				super.addAbility(GameObjects.DISEASE_ABILITY);break;
			case 3:
				super.addAbility(GameObjects.DEMOLITION_ABILITY);
				super.addAbility(GameObjects.FIRE_ABILITY);break;
			default:break;
		};
	}
	
	public void setRelatedBonuses()
	{
		// Each of races 0 to 3 gets exactly one stack bonus; any other race gets none.
		switch(super.race)
		{
			case 0:
				super.addStackBonus(GameObjects.MORALE_BONUS);break;
			case 1:
				super.addStackBonus(GameObjects.LOOT_BONUS);break;
			case 2:
				super.addStackBonus(GameObjects.NEGATE_BONUS);break;
			case 3:
				super.addStackBonus(GameObjects.SOULFEAST_BONUS);break;
			default:break;
		};
	}
}
