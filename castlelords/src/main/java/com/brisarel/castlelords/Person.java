/*
 * Holds the combat state shared by every unit type: base hit and power points, magic bonuses
 * layered on top, and three ability bitmasks (basic, magic, stack) that hasAbility checks
 * together. Damage enters through subHitPoints, which drains magic hit points before base ones,
 * and the getters add the layers back together. isBattleWith and collideWith2 compare horizontal
 * boxes trimmed by a per race and type offset, mirrored for the two sides. doStep advances the
 * upgrade animation counter and deals periodic burn damage, which addBurning starts by setting the
 * burning timer.
 */
package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Person extends GameObject {

	// ---- Fields ----------------------------------------------------------

	public int hitPoints;
	public int maxHitPoints;
	public int magicHitPoints;
	public int maxMagicHitPoints;
	
	public int powerPoints;
	public int magicPowerPoints;
	
	public int abilities;
	
	public int magicAbilities = 0;
	
	public int stackAbility = 0;
	
	public int stackBonus = 0;

	/**
	 * Stored as a positive amount; getLastDamage returns it negated.
	 */
	public int lastDamage;
	
	public boolean isMortal = true;
	
	public boolean besieger = false;
	
	public int bloodtime = 0;
	public int bloodpoints = 0;
	
	public int diseasetime = 0;
	
	public int lastBurningTime;
	public int burningTime;
	
	/**
	 * Amounts taken away by makeFear, kept so removeFear can give them back.
	 */
	public int fearHP=0;
	public int fearPP=0;
	public int fearLevel=0;
	
	protected int actualTurnDelay = 0;
	protected int actualBattleDelay = 0;
	
	public static final int PERSON_WALK_SPEED_COEF = 2;
	public static final int PERSON_BATTLE_SPEED_COEF = 1;
	
	public static final int PERSON_WIDTH = 90;
	public static final int PERSON_HEIGHT = 70;

	public static int NORMAL = 0;
	public static int BATTLE = 1;

	private int color;

	public Person() {

		super(0, 0, true, null, null); // x, y, isOwnedByBlue, gameObjects, imageTracker
		hitPoints = 0;
		powerPoints = 0;
		level=1;
	}

	public Person(int x, int y, int hitPoints, int powerPoints,
			boolean isOwnedByBlue, GameObjects gameObjects,
			CLImageTracker imageTracker) {
		super(x, y, isOwnedByBlue, gameObjects, imageTracker);
		this.hitPoints = hitPoints;
		this.maxHitPoints = hitPoints;
		this.powerPoints = powerPoints;
		level=1;
		if (isOwnedByBlue){
			// The race is copied from the owning side's warlord, so this constructor needs a
			// non-null gameObjects.
			race=gameObjects.blueWarlord.race;
		}	else {
			race=gameObjects.redWarlord.race;
		}	
	}
	
	abstract public Image getImage();

	public void setHitPoints(int hitPoints) {
		this.hitPoints = hitPoints;
	}

	public void setPowerPoints(int strength) {
		this.powerPoints = strength;
	}


	public void setAbilities(int abilities) {
		this.abilities = abilities;
	}

	public void setMagicAbilities(int abilities) {
		this.magicAbilities = abilities;
	}
	
	public void addAbility(int ability) {
		// OR only sets bits, so adding an ability that is already present changes nothing.
		this.abilities |= ability;
	}

	public void removeAbility(int ability) {
		// XOR flips each given bit: set bits are cleared and unset bits become set.
		this.abilities ^= ability;
	}

	public void addMagicAbility(int ability) {
		this.magicAbilities |= ability;
	}

	public void removeMagicAbility(int ability) {
		this.magicAbilities ^= ability;
	}
	
	public boolean hasAbility(int ability) {
		// Every bit of the mask must appear in the union of the three masks; for example, mask 5
		// passes with abilities 1 and magicAbilities 4.
		if (((this.abilities | this.magicAbilities | this.stackAbility) & ability) == ability)
			return true;
		else
			return false;
	}
	
	public boolean hasBasicAbility(int ability) {
		if ((this.abilities & ability) == ability)
			return true;
		else
			return false;
	}
	
	public boolean hasMagicAbility(int ability) {
		if ((this.magicAbilities & ability) == ability)
			return true;
		else
			return false;
	}
	
	public void addStackBonus(int bonus) {
		this.stackBonus |= bonus;
	}

	public boolean hasStackBonus(int bonus) {
		if ((this.stackBonus & bonus) == bonus)
			return true;
		else
			return false;
	}

	
	public void addStackAbility(int ability) {
		this.stackAbility |= ability;
	}

	public boolean hasStackAbility(int ability) {
		if ((this.stackAbility & ability) == ability)
			return true;
		else
			return false;
	}
	
	public void removeStackAbility(int ability) {
		this.stackAbility ^= ability;
	}

	public void removeStackBonus(int bonus) {
		this.stackBonus ^= bonus;
	}
		
	public void setLastDamage(int lastDamage) {
		this.lastDamage = lastDamage;
	}

	public void addLastDamage(int lastDamage) {
		this.lastDamage += lastDamage;
	}

	public void setLastAbility(String lastAbility) {
		this.lastAbility = lastAbility;
	}

	public int getHitPoints() {
		// Magic hit points count toward health but are held apart so they can be drained first and
		// reset without touching base health.
		return this.hitPoints + this.magicHitPoints;
	}

	public int getHitPointsNoMagic() {
		return this.hitPoints;
	}
	
	public void addHitPoints(int hitPoints) {
		this.hitPoints += hitPoints;
		// Only the base value is capped; magic hit points are not included in this limit.
		if (this.hitPoints > this.maxHitPoints)
			this.hitPoints = this.maxHitPoints;
	}

	public void subHitPoints(int hitPoints) {
		// Immortal persons ignore all damage.
		if (!this.isMortal) return;
		
		// Magic points absorb damage first; with 3 magic points and 5 damage, newValue is -2, so
		// base hit points drop by 2 and magic ends at 0.
		int newValue = magicHitPoints - hitPoints;

		if (newValue < 0) {
			this.hitPoints += newValue;
			magicHitPoints = 0;
		} else {
			magicHitPoints = newValue;
		}
	}

	public int getPowerPoints() {
		// Bloodlust points are added on top of base and magic power.
		return this.powerPoints + this.magicPowerPoints + this.bloodpoints;
	}

	public void addPowerPoints(int powerPoints) {
		this.powerPoints += powerPoints;
	}

	
	public void subPowerPoints(int powerPoints) {
		this.powerPoints -= powerPoints;
	}

	public int getLastDamage() {
		return (-1) * this.lastDamage;
	}

	public String getLastAbility() {
		return this.lastAbility;
	}

	public void addMagicHitPoints(int magicHitPoints) {
		this.magicHitPoints += magicHitPoints;
		// The maximum grows with the current value.
		this.maxMagicHitPoints += magicHitPoints;
	}

	public void resetMagicHitPoints(int magicHitPoints) {
		this.magicHitPoints = 0;
		this.maxMagicHitPoints = 0;
	}

	
	public void addMagicPowerPoints(int magicPowerPoints) {
		this.magicPowerPoints += magicPowerPoints;
	}

	public void resetMagicPowerPoints(int magicPowerPoints) {
		this.magicPowerPoints = 0;
	}

	public void modifyActualTurnDelay(int diff) {
		actualTurnDelay += diff;
	}
	
	public void setBloodlust() {
		// Bloodlust gives 3 extra power points for a duration counter of 3; resetBloodlust clears
		// only the points.
		this.bloodpoints = 3;
		this.bloodtime = 3;
	}
	
	public void setDisease() {
		this.diseasetime = 3;
	}

	public void resetBloodlust() {
		this.bloodpoints = 0;
	}	
	
	public void resetDisease() {
		this.diseasetime = 0;
	}

	public void makeFear(int hp, int pp) {
		fearHP = hp;
		fearPP = pp;
		// Both stats are floored at 1, so fear can weaken a unit but never drop it to zero.
		hitPoints -= fearHP;
		powerPoints -= fearPP;		
		if (powerPoints<1) powerPoints = 1;		
		if (hitPoints<1) hitPoints = 1;			
		// A level is taken only above level 1, and fearLevel records whether removeFear must
		// restore it.
		if (level > 1) {
			level--;
			fearLevel = 1;
		}		
	}
	
	public void removeFear() {
		// Adds back the recorded amounts and level, then clears the record and the fear stack
		// ability.
		hitPoints += fearHP;
		powerPoints += fearPP;
		level += fearLevel;
		fearHP = 0;
		fearPP = 0;
		fearLevel = 0;
		removeStackAbility(GameObjects.FEAR_ABILITY);
	}	
	
	
	
	public void applyEnchantments() {
		Warlord war;	
		// Enchantments come from the warlord of this person's own side.
		if (isOwnedByBlue())
			war = gameObjects.blueWarlord;
		else
			war = gameObjects.redWarlord;	
			
		if (war.hasEnchantmentType(Spell.VAMPIRISM))
			addMagicAbility(GameObjects.VAMPIRISM_ABILITY);
		if (war.hasEnchantmentType(Spell.DYNAMITE))
			addMagicAbility(GameObjects.DEMOLITION_ABILITY);
		if (war.hasEnchantmentType(Spell.FIREBREATHING))
			addMagicAbility(GameObjects.FIRE_ABILITY);	
		if (war.hasEnchantmentType(Spell.MORPH_COMBAT))
			addMagicPowerPoints(CLGameCanvas.random(6));
		if (war.hasEnchantmentType(Spell.MORPH_HEALTH))
			addMagicPowerPoints(CLGameCanvas.random(15)-2);	
		if (war.hasEnchantmentType(Spell.MORPH_EXPERIENCE))
			addMagicLevel(CLGameCanvas.random(5));

		// This morph raises the level only for archers.
		if (war.hasEnchantmentType(Spell.MORPH_ARROWS))
			if (type == GameObjects.ARCHER)
				addMagicLevel(CLGameCanvas.random(5));
	}
	

	/*
	Returns true if this Person is in battle with its enemy
	*/
	public final boolean isBattleWith(Person person) {
		int x1 = getPositionX() - width() / 2;		// own left edge
		int y1 = getPositionY();					// own top edge
		int w1 = width();							// own width
		int h1 = height();							// own height
		// Per race and type inset that trims the box edge facing the enemy.
		int xoff1 = GameObjects.UNIT_BATTLE_OFFSETS[race][type];
		int x2 = person.getPositionX() - person.width() / 2;	// other person's left edge
		int y2 = person.getPositionY();							// other person's top edge
		int w2 = person.width();								// other person's width
		int h2 = person.height();								// other person's height
		int xoff2 = GameObjects.UNIT_BATTLE_OFFSETS[person.race][person.type];


		if (ownedByBlue) {
			// Blue faces right, so its right edge is pulled in by its own offset and the enemy's
			// left edge pushed in by the enemy's; red uses the mirror of that test.
			if (x1 > x2 + w2
					|| x1 + w1 - xoff1 < x2 + xoff2
					|| y1 > y2 + h2
					|| y1 + h1 < y2)
				return false;
		} else {
			if (x2 > x1 + w1
					||  x2 + w2 - xoff2 < x1 + xoff1
					||  y2 > y1 + h1
					||  y2 + h2 < y1)
				return false;
		}
		return true;
	}

	/**
	* Collides this person and another sprite/layer.
	*
	* @param person - person to collide with
	* @return true if this sprite and another Person collide;
	*            false otherwise
	*/

	public final boolean collideWith2(Person person) {
		if (person == this)
			return false;

		// Each box loses its offset on the side facing the enemy: on the right for blue, on the
		// left for red, where x is moved right by the offset.
		int x1 = getPositionX() - width() / 2;
		int xoff1 = GameObjects.UNIT_BATTLE_OFFSETS[race][type];
		int w1 = width() - xoff1;							
		if (!ownedByBlue)
			x1 += xoff1;
			

		int x2 = person.getPositionX() - person.width() / 2;
		int xoff2 = GameObjects.UNIT_BATTLE_OFFSETS[person.race][person.type];
		int w2 = person.width() - xoff2;
		if (!person.ownedByBlue) 
			x2 += xoff2;	

		// For two allies, a blue unit reports no collision when its left edge is at or right of
		// the other's, and a red unit when its right edge is left of the other's.
		if ((this.ownedByBlue == person.ownedByBlue) 
		&&
		 ((this.ownedByBlue && (x1 >= x2)) || (!this.ownedByBlue && (x1 + w1 < x2 + w2))))
			return false;
	
		// Plain interval overlap on the trimmed boxes; touching edges do not count.
		if (x1 + w1 <= x2 || x2 + w2 <= x1) {		
			return false;
		}
	
		return true;
	}

	/** Checks the ability at the given bit index **/
	public boolean abil(int a)
	{
		// The index becomes a one-bit mask, so abil(3) checks mask 8.
		return hasAbility(1<<a); 
	}
	
	public boolean isMagicAbility(int a)
	{
		return hasMagicAbility(1<<a); 
	}
	
	public void paintSprite( Graphics g, boolean add_damage )
	{
		super.paintSprite(g, add_damage);
	}
	
	public void doStep()
	{
		// A non-negative index plays the upgrade animation, counting 0 to 10 before returning to
		// -1 (idle).
		if (upgradeFrameIdx>=0) {
			upgradeFrameIdx++; 
			if (upgradeFrameIdx == 11 ) upgradeFrameIdx = -1;
		}
				
		if (burningTime>0)	{

			// Burn damage is dealt each time at least BURNING_PARAMS[1] has passed since the last
			// tick; lastBurningTime records the timer value at that tick.
			if ((lastBurningTime-burningTime)>= GameObjects.BURNING_PARAMS[1]) {
				lastBurningTime = burningTime;
				// Damage is a random value from XCanvas.next_random with one added.
				int b = XCanvas.next_random(GameObjects.BURNING_PARAMS[2])+1;
				subHitPoints(b);
				setLastDamage(b);			
				gameObjects.addFlyingText("-"+lastDamage, 10, getPositionX(), getPositionY()-5,
				GameObjects.TEXT_TYPE_DAMAGE);				
				gameObjects.addFlyingText("Burn", 10, getPositionX(), getPositionY()-20,GameObjects.TEXT_TYPE_ABILITY);	
			}
			
			// The timer falls by one frame step; when it reaches zero the burning ability is
			// removed.
			burningTime -= XCanvas.DT;
			if (burningTime<=0) {	
				removeMagicAbility(GameObjects.BURNING_ABILITY);							
			}
			
		}
		
	}
	
	/**
	 * -1 means no upgrade animation is running; upgrade sets it to 0.
	 */
	int upgradeFrameIdx = -1;
	
	public void addBurning() {
		// Both start equal, so the first burn tick comes after BURNING_PARAMS[1] of time has
		// passed.
		burningTime = lastBurningTime = GameObjects.BURNING_PARAMS[0];
		addMagicAbility(GameObjects.BURNING_ABILITY); 		
	}
	
	public void upgrade(Warlord w) {
		upgradeFrameIdx = 0;
		// Keeps the same health ratio under the new maximum: 5 of 10 becomes 10 of 20.
		// maxHitPoints must not be zero here.
		hitPoints = w.getUnitHP(type)*hitPoints / maxHitPoints;
		maxHitPoints =  w.getUnitHP(type);
		powerPoints =  w.getUnitPP(type);		
		level = w.unitsLevel[type];
		// When the upgrade heal flag is set, the scaled value is replaced by full health.
		if (Warlord.UPGRADE_HEAL)
			hitPoints = maxHitPoints;
		
	
	}
	
}
