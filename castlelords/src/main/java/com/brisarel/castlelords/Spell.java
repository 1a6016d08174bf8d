/*
 * Models one cast spell of a given type and level, belonging to the blue or red side, with all its
 * numbers read from GameObjects.ALL_SPELLS_CHAR at row level*SPELL_COUNT+type. createSpell runs
 * performSpell, which either applies an instant effect to live objects and castle power, or grants
 * unit abilities and registers the spell with the caster's Warlord. Each doStep call runs tickAway
 * to drain duration and, once per 1000 of accumulated DT, deals CASTLE_DEFENCE damage.
 * finalizeSpell removes the spell from its warlord and, when no other copy of that type remains,
 * takes back the abilities or bonuses it gave. Static helpers return table durations, cooldowns,
 * localized names and icon indices.
 */
package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;

import javax.microedition.lcdui.Image;

public class Spell extends GameObject {
	/**
	 * Each type constant is both the index into SPELL_NAME_KEYS and the row offset within one
	 * level's block of GameObjects.ALL_SPELLS_CHAR, so the values must stay consecutive from 0 and
	 * in the same order as the keys below.
	 */
	public static final int NONE = 0;
	public static final int CASTLE_DEFENCE = 1;
	public static final int ARMAGEDDON = 2;
	public static final int DISENCHANT = 3;
	public static final int EARTHQUAKE = 4;
	public static final int ENERGY = 5;
	public static final int FIREBREATHING = 6;
	public static final int HAND_OF_FIRE = 7;
	public static final int HAND_OF_ICE = 8;
	public static final int HASTE = 9;
	public static final int SANCTUARY = 10;
	public static final int SLAYER = 11;
	public static final int VAMPIRISM = 12;
	public static final int BLIND = 13;
	public static final int BLIND_RAGE = 14;
	public static final int CALL_HEROES = 15;
	public static final int CALL_MERCENARIES = 16;
	public static final int DYNAMITE = 17;
	public static final int MORPH_ABILITIES = 18;
	public static final int MORPH_ARMOR = 19;
	public static final int MORPH_ARROWS = 20;
	public static final int MORPH_COMBAT = 21;
	public static final int MORPH_EXPERIENCE = 22;
	public static final int MORPH_HEALTH = 23;
	
	/**
	 * Rows per level in ALL_SPELLS_CHAR: level L of type T is row L*SPELL_COUNT+T, so level 2 of
	 * HASTE is row 2*24+9 = 57. Adding a type means raising this count and extending the key array
	 * together.
	 */
	public static final int SPELL_COUNT = 24;
	
	/**
	 * Localization keys in type order, 24 entries to match SPELL_COUNT. getNameOfType,
	 * getByteNameOfType and createSpell index this array directly by type, so a type outside 0 to
	 * 23 throws ArrayIndexOutOfBoundsException.
	 */
	final static String[] SPELL_NAME_KEYS = {
		"NONE",
		"CASTLE_DEFENCE",
		"ARMAGEDDON",
		"DISENCHANT",
		"EARTHQUAKE",
		"ENERGY",
		"FIREBREATHING",
		"HAND_OF_FIRE",
		"HAND_OF_ICE",
		"HASTE",
		"SANCTUARY",
		"SLAYER",
		"VAMPIRISM",
		"BLIND",
		"BLIND_RAGE",
		"CALL_HEROES",
		"CALL_MERCENARIES",
		"DYNAMITE",
		"MORPH_ABILITIES",
		"MORPH_ARMOR",
		"MORPH_ARROWS",
		"MORPH_COMBAT",
		"MORPH_EXPERIENCE",
		"MORPH_HEALTH",
	};
	public static String[] DESCRIPTIONS;
	public int type;
	/**
	 * Remaining time, lowered by XCanvas.DT on every tickAway call; nothing in this class stops it
	 * from going below zero.
	 */
	public int duration;
	public int level;
	/**
	 * Stamped at construction with CLGameCanvas.checkoutTime(); nothing in this class reads it
	 * afterwards.
	 */
	public long lastCheckTime;

	public Spell(int type, boolean ownedByPlayer, int level, GameObjects gameObjects, CLImageTracker gc) {
		super(12, 0, ownedByPlayer, gameObjects, gc);
		this.type = type;
		this.setAttackOver(false);
		// Negative levels become 0 before the table loop runs. With a 72-row table, a request for
		// level 5 of HASTE tries rows 129, 105 and 81, then settles at level 2, row 57.
		if (level < 0) level = 0;
		// clamp the level to the highest one present in the spell table
		while (level*SPELL_COUNT + type >= GameObjects.ALL_SPELLS_CHAR.length) {
			level--;
		}
		// The duration is read with the local, already reduced level before this.level is
		// assigned, so both the duration and every later table read by this object use a row that
		// exists.
		this.setDuration(getDurationByType(type, level));
		this.setLastCheckTime(CLGameCanvas.checkoutTime());
		this.level = level;
	}

	public int getType() {
		return type;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setLastCheckTime(long time) {
		this.lastCheckTime = time;
	}

	public void decreaseDuration(int amount) {
		this.duration -= amount;
	}

	public Image getImage() {
		return null;
	}

	/**
	 * Unlike the constructor, this does no clamping: callers must pass a level whose row
	 * level*SPELL_COUNT+type exists, or the array access throws.
	 */
	public static int getDurationByType(int type, int level) {
		return GameObjects.ALL_SPELLS_CHAR[level*SPELL_COUNT + type][GameObjects.DURATION_POINTER];
	}

	/**
	 * Countdown to the next once-per-second tick of tickAway; each new spell starts at 1000.
	 */
	int second = 1000;

	/**
	 * Lowers the duration and the countdown by the same DT. When the countdown reaches zero or
	 * below, 1000 is added back instead of resetting it, so any overshoot carries over. With a DT
	 * of 300 the countdown runs 700, 400, 100, then -200 returns true and leaves 800.
	 */
	public boolean tickAway() {
		decreaseDuration(XCanvas.DT);
		second -= XCanvas.DT;
		if (second <= 0) {
			second += 1000;
			return true;
		}
		return false;
	}

	/**
	 * Only CASTLE_DEFENCE acts here; other types just lose duration through tickAway. Its damage
	 * lands once per tickAway tick, not on every call.
	 */
	public void doStep() {
		if (tickAway()) {
			switch (this.type) {
			case CASTLE_DEFENCE:
				if (this.ownedByBlue) {
					for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
						GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
						// Blue's copy hits every Walker with positionX under 252, and red's copy,
						// below, hits those over 468. Ownership is not tested, so Walkers of
						// either side are hit. The same table damage is recorded with
						// addLastDamage before subHitPoints takes it off.
						if ((temp instanceof Walker) && (temp.positionX < 252)) {
							((Person) temp).addLastDamage(GameObjects.ALL_SPELLS_CHAR[this.level*SPELL_COUNT
									+ CASTLE_DEFENCE][GameObjects.DAMAGE_POINTER]);
							((Person) temp).subHitPoints(GameObjects.ALL_SPELLS_CHAR[this.level*SPELL_COUNT
									+ CASTLE_DEFENCE][GameObjects.DAMAGE_POINTER]);
						}
					}
				} else {
					for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
						GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
						if ((temp instanceof Walker) && (temp.positionX > 468)) {
							((Person) temp).addLastDamage(GameObjects.ALL_SPELLS_CHAR[this.level*SPELL_COUNT
									+ CASTLE_DEFENCE][GameObjects.DAMAGE_POINTER]);
							((Person) temp).subHitPoints(GameObjects.ALL_SPELLS_CHAR[this.level*SPELL_COUNT
									+ CASTLE_DEFENCE][GameObjects.DAMAGE_POINTER]);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The spell is removed from its caster's warlord first, so the hasEnchantmentType check that
	 * follows concerns only other copies of the same type. Undoing clears the ability from every
	 * own Person, not only the Piker, Knight and Rider types that received it in performSpell.
	 */
	public void finalizeSpell() {
		Warlord actualWarlord = (this.ownedByBlue ? this.gameObjects.blueWarlord : this.gameObjects.redWarlord);
		actualWarlord.removeEnchantment(this);
		if (actualWarlord.hasEnchantmentType(this.type)) {
			// another copy of this spell is still active
			return;
		} else {
			switch (this.type) {
			case FIREBREATHING:
				if (!actualWarlord.hasEnchantmentType(FIREBREATHING)) {
					for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
						GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
						if ((temp.ownedByBlue == this.ownedByBlue) && (temp instanceof Person)) {
							((Person) temp).removeMagicAbility(GameObjects.FIRE_ABILITY);
						}
					}
				}
				break;
			case VAMPIRISM:
				if (!actualWarlord.hasEnchantmentType(VAMPIRISM)) {
					for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
						GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
						if ((temp.ownedByBlue == this.ownedByBlue) && (temp instanceof Person)) {
							((Person) temp).removeMagicAbility(GameObjects.VAMPIRISM_ABILITY);
						}
					}
				}
				break;
			case BLIND:
				if (!actualWarlord.hasEnchantmentType(BLIND)) {
					for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
						GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
						// BLIND was placed on the enemy's units, so here it is removed from
						// Persons of the other side.
						if ((temp.ownedByBlue != this.ownedByBlue) && (temp instanceof Person)) {
							((Person) temp).removeMagicAbility(GameObjects.BLIND_ABILITY);
						}
					}
				}
				break;
			case DYNAMITE:
				if (!actualWarlord.hasEnchantmentType(DYNAMITE)) {
					for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
						GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
						if ((temp.ownedByBlue == this.ownedByBlue) && (temp instanceof Person)) {
							((Person) temp).removeMagicAbility(GameObjects.DEMOLITION_ABILITY);
						}
					}
				}
				break;
			case MORPH_ARMOR:
				if (!actualWarlord.hasEnchantmentType(MORPH_ARMOR)) {
					for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
						GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
						if ((temp.ownedByBlue == this.ownedByBlue) && (temp instanceof Person)) {
							((Person) temp).removeMagicAbility(GameObjects.ARMOR_ABILITY);
						}
					}
				}
				break;
			case MORPH_ARROWS:
				// Archers keep their magic level while a MORPH_EXPERIENCE copy is still active on
				// the same warlord, since that spell raised their level too. Only when neither
				// spell remains are own Archers set back to level 0.
				if (!actualWarlord.hasEnchantmentType(MORPH_EXPERIENCE)
						&& !actualWarlord.hasEnchantmentType(MORPH_ARROWS)) {
					for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
						GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
						if ((temp.ownedByBlue == this.ownedByBlue) && (temp instanceof Archer)) {
							((Person) temp).setMagicLevel(0);
						}
					}
				}
				break;
			// performSpell does not keep the rolled amount it added, so the undo for this and the
			// next two morph types sets the value to 0 instead of subtracting it.
			case MORPH_COMBAT:
				if (!actualWarlord.hasEnchantmentType(MORPH_COMBAT)) {
					for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
						GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
						if ((temp.ownedByBlue == this.ownedByBlue) && (temp instanceof Person)) {
							((Person) temp).resetMagicPowerPoints(0);
						}
					}
				}
				break;
			case MORPH_EXPERIENCE:
				if (!actualWarlord.hasEnchantmentType(MORPH_EXPERIENCE)) {
					for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
						GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
						if ((temp.ownedByBlue == this.ownedByBlue) && (temp instanceof Person)) {
							((Person) temp).setMagicLevel(0);
						}
					}
				}
				break;
			case MORPH_HEALTH:
				if (!actualWarlord.hasEnchantmentType(MORPH_HEALTH)) {
					for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
						GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
						if ((temp.ownedByBlue == this.ownedByBlue) && (temp instanceof Person)) {
							((Person) temp).resetMagicHitPoints(0);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Applies the effect first, then posts the spell's localized name as centred text, with the
	 * colour chosen by which side owns the spell.
	 */
	public void createSpell() {
		int colorType;
		if (this.ownedByBlue) colorType = GameObjects.TEXT_TYPE_SPELL_PLAYER;
		else colorType = GameObjects.TEXT_TYPE_SPELL_AI;
		performSpell();
		gameObjects.addCenterText(CLLocales.getString( SPELL_NAME_KEYS[type]), 10, colorType);
	}

	/**
	 * ENERGY, BLIND_RAGE, SANCTUARY, HASTE and MORPH_ABILITIES are only registered with the
	 * caster's warlord here. Types with no case, such as CASTLE_DEFENCE, do nothing. Spells that
	 * grant abilities or morph bonuses also register, which lets finalizeSpell find them and undo
	 * their effect later.
	 */
	public void performSpell() {
		Warlord actualWarlord = (this.ownedByBlue ? this.gameObjects.blueWarlord : this.gameObjects.redWarlord);
		Warlord enemyWarlord = (this.ownedByBlue ? this.gameObjects.redWarlord : this.gameObjects.blueWarlord);

		int tempPower, tempDamage;

		int targets = 0;
		switch (this.type) {
		case Spell.ENERGY:
			actualWarlord.addEnchantment(this);
			break;

		case Spell.FIREBREATHING:
			for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
				if ((temp.ownedByBlue == this.ownedByBlue) && //
						((temp instanceof Piker) || (temp instanceof Knight) || (temp instanceof Rider))) {
					((Person) temp).addMagicAbility(GameObjects.FIRE_ABILITY);
				}
			}
			actualWarlord.addEnchantment(this);
			break;

		case Spell.HAND_OF_FIRE:
			// The TARGETS column caps how many enemies are hit. The loop walks the live list in
			// order and hits eligible non-Archer enemy Persons until the count runs out, so 2
			// targets among five eligible units hit only the first two. HAND_OF_ICE below follows
			// the same rule using its own row.
			targets = GameObjects.ALL_SPELLS_CHAR[this.level*SPELL_COUNT + HAND_OF_FIRE][GameObjects.TARGETS_POINTER];
			tempDamage = GameObjects.ALL_SPELLS_CHAR[this.level*SPELL_COUNT + HAND_OF_FIRE][GameObjects.DAMAGE_POINTER];
			for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
				if ((temp instanceof Person) && !(temp instanceof Archer)
						&& (this.ownedByBlue != temp.isOwnedByBlue()) && (targets > 0)) {
					((Person) temp).subHitPoints(tempDamage);
					gameObjects.addFlyingText("-" + tempDamage, 10, ((Person) temp).getPositionX(),
							((Person) temp).getPositionY() - 5, GameObjects.TEXT_TYPE_DAMAGE);
					targets--;
				}
			}
			break;

		case Spell.HAND_OF_ICE:
			targets = GameObjects.ALL_SPELLS_CHAR[this.level*SPELL_COUNT + HAND_OF_ICE][GameObjects.TARGETS_POINTER];
			tempDamage = GameObjects.ALL_SPELLS_CHAR[this.level*SPELL_COUNT + HAND_OF_ICE][GameObjects.DAMAGE_POINTER];
			for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
				if ((temp instanceof Person) && !(temp instanceof Archer)
						&& (this.ownedByBlue != temp.isOwnedByBlue()) && (targets > 0)) {
					((Person) temp).subHitPoints(tempDamage);
					gameObjects.addFlyingText("-" + tempDamage, 10, ((Person) temp).getPositionX(),
							((Person) temp).getPositionY() - 5, GameObjects.TEXT_TYPE_DAMAGE);
					targets--;
				}
			}
			break;

		case Spell.CALL_HEROES:
			// The GROUP column is read as a decimal number. With a value of 312, callUnit is
			// called for a Rider, then a Piker, then a Knight. Digits other than 1 to 3 create
			// nothing, and no 0 can come first, because Integer.toString writes no leading zeros.
			String unitStack = new Integer(GameObjects.ALL_SPELLS_CHAR[this.level*SPELL_COUNT + CALL_HEROES][GameObjects.GROUP_POINTER])
					.toString();
			// every digit of the group value is one unit to call
			for (int i = 0; i < unitStack.length(); i++) {
				char unitType = unitStack.charAt(i);
				callUnit(unitType);
			}
			break;

		case Spell.CALL_MERCENARIES:
				unitStack = new Integer(GameObjects.ALL_SPELLS_CHAR[this.level*SPELL_COUNT + CALL_MERCENARIES][GameObjects.GROUP_POINTER]).toString();
				for (int i = 0; i < unitStack.length(); i++) {
					char unitType = unitStack.charAt(i);
					callUnit(unitType);
				}
			break;

		case Spell.DYNAMITE:
			for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
				// Only own Pikers, Knights and Riders gain demolition; FIREBREATHING and VAMPIRISM
				// choose their units the same way.
				if ((temp.ownedByBlue == this.ownedByBlue) && (temp instanceof Person)//
						&& ((temp instanceof Piker) || (temp instanceof Knight) || (temp instanceof Rider))//
				) {
					((Person) temp).addMagicAbility(GameObjects.DEMOLITION_ABILITY);
				}
			}
			actualWarlord.addEnchantment(this);
			break;

		case Spell.VAMPIRISM:
			for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
				if ((temp.ownedByBlue == this.ownedByBlue) && (temp instanceof Person)//
						&& ((temp instanceof Piker) || (temp instanceof Knight) || (temp instanceof Rider))) {
					((Person) temp).addMagicAbility(GameObjects.VAMPIRISM_ABILITY);
				}
			}
			actualWarlord.addEnchantment(this);
			break;

		case Spell.BLIND:
			for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
				// nie blindnij sciany
				if ((temp.ownedByBlue != this.ownedByBlue) && (temp instanceof Person)
						&& !(temp instanceof Wall)) {
					((Person) temp).addMagicAbility(GameObjects.BLIND_ABILITY);
				}
			}
			actualWarlord.addEnchantment(this);
			break;
		case Spell.BLIND_RAGE:
			actualWarlord.addEnchantment(this);
			break;
		case Spell.SLAYER:
			// SLAYER goes to whichever unit is currently the caster warlord's personOnSpike, and
			// does nothing when that is null. It is not added as an enchantment, and finalizeSpell
			// has no case for it.
			if (actualWarlord.personOnSpike != null) {

				actualWarlord.personOnSpike.addMagicAbility(GameObjects.SLAYER_ABILITY);
			}
			break;
		case Spell.SANCTUARY:
			actualWarlord.addEnchantment(this);
			break;
		case Spell.ARMAGEDDON:
			tempPower = enemyWarlord.castlePower;
			// ARMAGEDDON takes its damage from the TARGETS column. A value of 4 takes 20 off the
			// enemy castle power and 4 hit points off each enemy Person that is not a Boss. Enemy
			// Walls lose all their current hit points, which are first recorded as last damage.
			int armDamage = GameObjects.ALL_SPELLS_CHAR[this.level*SPELL_COUNT + ARMAGEDDON][GameObjects.TARGETS_POINTER];
			enemyWarlord.castlePower -= 5 * armDamage;

			for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);

				if ((temp instanceof Person) && !(temp instanceof Boss)) {
					if (this.ownedByBlue != temp.isOwnedByBlue()) {
						((Person) temp).subHitPoints(armDamage);
						gameObjects.addFlyingText("-" + armDamage, 10, ((Person) temp).getPositionX(),
								((Person) temp).getPositionY() - 5, GameObjects.TEXT_TYPE_DAMAGE);
					}
				}

				if ((temp instanceof Wall)) {
					if (this.ownedByBlue != temp.isOwnedByBlue()) {
						((Person) temp).addLastDamage(((Person) temp).getHitPoints());
						((Person) temp).subHitPoints(((Person) temp).getHitPoints());
					}
				}
			}

			break;

		case Spell.EARTHQUAKE:
			// EARTHQUAKE takes twice its damage off enemy castle power, so a damage of 6 removes
			// 12. Enemy Walls take the plain damage and show floating text. Enemy Archers lose all
			// their hit points and have lifeTime set to 0.
			tempDamage = GameObjects.ALL_SPELLS_CHAR[this.level*SPELL_COUNT + EARTHQUAKE][GameObjects.DAMAGE_POINTER];
			enemyWarlord.castlePower -= 2 * tempDamage;
			for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);

				if ((temp instanceof Wall)) {
					if (this.ownedByBlue != temp.isOwnedByBlue()) {
						((Person) temp).subHitPoints(tempDamage);
						gameObjects.addFlyingText("-" + tempDamage, 10, ((Person) temp).getPositionX(),
								((Person) temp).getPositionY() - 5, GameObjects.TEXT_TYPE_DAMAGE);
					}
				}

				if ((temp instanceof Archer)) {
					if (this.ownedByBlue != temp.isOwnedByBlue()) {
						((Person) temp).addLastDamage(((Person) temp).getHitPoints());
						((Person) temp).subHitPoints(((Person) temp).getHitPoints());
						((Archer) temp).lifeTime = 0;
					}
				}
			}

			break;

		case Spell.DISENCHANT:
			// Only the enemy warlord's enchantments are reset, and its spike unit loses SLAYER if
			// it has it.
			enemyWarlord.resetEnchantments();
			if (enemyWarlord.personOnSpike != null) {
				if (enemyWarlord.personOnSpike.hasMagicAbility(GameObjects.SLAYER_ABILITY)) {
					enemyWarlord.personOnSpike.removeMagicAbility(GameObjects.SLAYER_ABILITY);
				}
			}
			break;
		case Spell.HASTE:
			actualWarlord.addEnchantment(this);
			break;

		case Spell.MORPH_ABILITIES:
			actualWarlord.addEnchantment(this);
			break;
		case Spell.MORPH_ARMOR:
			for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
				if ((temp instanceof Person) && !(temp instanceof Wall)
						&& (temp.ownedByBlue == this.ownedByBlue)) {
					((Person) temp).addMagicAbility(GameObjects.ARMOR_ABILITY);
				}
			}
			actualWarlord.addEnchantment(this);
			break;
		case Spell.MORPH_ARROWS:
			// One roll is shared by every own Archer, unlike MORPH_HEALTH below, which rolls again
			// for each entry.
			int mlevel = CLGameCanvas.random(5);
			for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
				if ((temp instanceof Archer) && (temp.ownedByBlue == this.ownedByBlue)) {
					((Person) temp).addMagicLevel(mlevel);
				}
			}
			actualWarlord.addEnchantment(this);
			break;
		case Spell.MORPH_COMBAT:
			int combat = CLGameCanvas.random(6);
			for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
				if ((temp instanceof Person) && !(temp instanceof Wall)
						&& (temp.ownedByBlue == this.ownedByBlue)) {
					((Person) temp).addMagicPowerPoints(combat);
				}
			}
			actualWarlord.addEnchantment(this);
			break;
		case Spell.MORPH_EXPERIENCE:
			// only walkers, not WALL!!!
			mlevel = CLGameCanvas.random(5);
			for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
				if ((temp instanceof Person) && !(temp instanceof Wall)
						&& (temp.ownedByBlue == this.ownedByBlue)) {
					((Person) temp).addMagicLevel(mlevel);
				}
			}
			actualWarlord.addEnchantment(this);
			break;
		case Spell.MORPH_HEALTH:
			int health = 0;
			for (int i = 0; i < this.gameObjects.getLiveObjects().size(); i++) {
				// Rolled again on each pass, including for entries that are then skipped, so each
				// eligible unit gets its own amount, shown as floating text.
				health = CLGameCanvas.random(15) - 2;
				GameObject temp = (GameObject) this.gameObjects.getLiveObjects().elementAt(i);
				if ((temp instanceof Person) && !(temp instanceof Wall)
						&& (temp.ownedByBlue == this.ownedByBlue)) {
					((Person) temp).addMagicHitPoints(health);
					gameObjects.addFlyingText("+" + health, 10, ((Person) temp).getPositionX(),
							((Person) temp).getPositionY() - 5, GameObjects.TEXT_TYPE_HEALTH);
				}
			}
			actualWarlord.addEnchantment(this);
			break;
		default:

			break;
		}
	}

	/**
	 * Turns a digit from the GROUP value into a unit: 1 makes a Piker, 2 a Knight, 3 a Rider, and
	 * anything else makes nothing. A new unit has its level raised from 0 to 1, then receives the
	 * stack bonuses applied through performStackBonuses.
	 */
	public void callUnit(char unitType) {
		Warlord actualWarlord = (this.ownedByBlue ? this.gameObjects.blueWarlord : this.gameObjects.redWarlord);
		Person unit = null;
		switch (unitType) {
		case '1':
			// create one sprite here
			unit = actualWarlord.createUnit(GameObjects.PIKER, true);
			// The result of createUnit is used without a null check, so createUnit must return a
			// unit for these three types.
			if (unit.level == 0) {
				unit.level = 1;
			}
			break;
		case '2':
			// create one sprite here
			unit = actualWarlord.createUnit(GameObjects.KNIGHT, true);
			if (unit.level == 0) {
				unit.level = 1;
			}
			break;
		case '3':
			// create one sprite here
			unit = actualWarlord.createUnit(GameObjects.RIDER, true);
			if (unit.level == 0) {
				unit.level = 1;
			}
			break;
		default:
			break;
		}
		if ((unit != null) && (unitType == '1' || unitType == '2' || unitType == '3')) {
			this.gameObjects.performStackBonuses((Walker) unit);
		}
	}

	/**
	 * Same row lookup as getDurationByType, but reads the COOLDOWN_POINTER column; the level is
	 * not clamped here either.
	 */
	public static int getCoolDownByType(int type, int level) {
		return GameObjects.ALL_SPELLS_CHAR[level * SPELL_COUNT + type][GameObjects.COOLDOWN_POINTER];
	}

	public static String getNameOfType(int type) {
		return CLLocales.getString(SPELL_NAME_KEYS[type]);
	}

	public static byte[] getByteNameOfType(int type) {
		return CLLocales.getByteString(SPELL_NAME_KEYS[type]);
	}

	/**
	 * Icons skip NONE and CASTLE_DEFENCE. Types 2 to 12 map to 0 to 10, and types from 13 up
	 * continue from 11, so BLIND gives 11 and MORPH_HEALTH gives 21. Types 0 and 1, and negative
	 * values, return 100.
	 */
	public static int getIconIdx(int type) {
		if(type >= 2 && type<= 12){
			return type - 2;
		} 
		else if (type >= 13){
			return (11) + type - 13;
		}
		return 100;
	}
}
