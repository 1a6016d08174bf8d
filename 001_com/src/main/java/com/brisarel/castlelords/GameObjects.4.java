package com.brisarel.castlelords;

public class GameObjects {

	/**
	 * Each chance table holds one entry per level 1 to 5, read at index level - 1. Tables without
	 * an initializer must be assigned before computeAbilities runs.
	 */
	public static int NEGATE_CHANCES[];

	public static int VAMPIRISM_CHANCES[];

	public static int DEATHGAZE_CHANCES[];

	public static int SLAYER_CHANCES[] = { 5, 7, 10, 15, 20 };

	public static int DISEASE_CHANCES[];

	public static int BLOODLUST_CHANCES[];

	public static int CRUSHINGBLOW_CHANCES[];

	public static int CLEAVE_CHANCES[];

	public static int DEMOLITION_CHANCES[];

	public static int FIRE_CHANCES[][];

	public static int LOOT_CHANCES[] = { 50, 62, 74, 86, 100 };

	public static int SCAVENGING_CHANCES[] = { 100, 100, 100, 100, 100 };

	public static int SCAVENGING_POINTS[] = { 2, 4, 6, 8, 10 };

	public static int SOULFEAST_CHANCES[] = { 50, 62, 74, 86, 100 };

	public static int PERCENTAGE_POINTER;

	public static int ALL_SPELLS_CHAR[][];

	public Warlord blueWarlord = new Warlord(this, false);

	public Warlord redWarlord = new Warlord(this, false);

	class FlyingText {
		public String text;
		public int showTime;
		public int x;
		public int y;
		public int type;
		byte byte_text[];

		public FlyingText(String text, int showTime, int x, int y, int type) {
			this.text = text;
			this.showTime = showTime;
			this.x = x;
			this.y = y;
			this.type = type;
			// type 2 is plain text, every other type shows numbers only
			byte_text = GameObjects.convertToByteString(text, type != 2);
		}
	}

	/**
	 * Applies the attacker's abilities after a hit of actualDamage, always in this fixed order.
	 * Each unit's lastAbility ends as the last ability that set it in this call.
	 */
	public void computeAbilities(Person attacker, Person defender,
			int attackerMoraleLevel, int defenderMoraleLevel, int actualDamage) {
		int abilityDamage = 0;
		int attackerAbilityBonus = 0;
		int defenderAbilityBonus = 0;
		// Level plus morale is capped at 5 but never raised, so it must come out at least 1,
		// because every table below is read at index level - 1. Example: level 4 with morale 2
		// gives 6, capped to 5, which reads index 4.
		int attackerActualLevel = ((GameObject) attacker).getActualLevel()
				+ attackerMoraleLevel;
		if (attackerActualLevel > 5) {
			attackerActualLevel = 5;
		}
		int defenderActualLevel = ((GameObject) defender).getActualLevel()
				+ defenderMoraleLevel;
		if (defenderActualLevel > 5) {
			defenderActualLevel = 5;
		}

		//flying text offset
		//so multiple texts will not overlap
		int attackerTextOffset = 20;
		// Each label raises the next one for the same unit by 10 pixels, so labels sit 20, 30, 40
		// pixels above it.
		int defenderTextOffset = 20;

		// enchantment type 18 raises the ability chances of its owner
		if (((GameObject) attacker).ownedByBlue) {

			// Each side's bonus comes from its own warlord's enchantment 18, read from the
			// percentage column of that spell's row. It is added to every chance roll below, so a
			// roll can exceed the table value of 100.
			attackerAbilityBonus = blueWarlord.hasEnchantmentType(18) ? ALL_SPELLS_CHAR[18][PERCENTAGE_POINTER]
					: 0;
			defenderAbilityBonus = redWarlord.hasEnchantmentType(18) ? ALL_SPELLS_CHAR[18][PERCENTAGE_POINTER]
					: 0;

		} else {

			attackerAbilityBonus = redWarlord.hasEnchantmentType(18) ? ALL_SPELLS_CHAR[18][PERCENTAGE_POINTER]
					: 0;
			defenderAbilityBonus = blueWarlord.hasEnchantmentType(18) ? ALL_SPELLS_CHAR[18][PERCENTAGE_POINTER]
					: 0;
		}

		//vampirism
		// defender types 4, 5 and 6 are not affected
		if (attacker.hasAbility(2048)
				&& ((GameObject) defender).type != 6
				&& ((GameObject) defender).type != 5
				&& ((GameObject) defender).type != 4) {
			if (GameObject
					.getChance(VAMPIRISM_CHANCES[attackerActualLevel - 1]
							+ attackerAbilityBonus)) {
				// Negate is only tried against a basic ability, so an ability the attacker holds
				// only in some other way always takes effect. On negate the defender heals by the
				// damage instead of the attacker.
				if (attacker.hasBasicAbility(2048)
						&& defender.hasAbility(32)
						&& GameObject
								.getChance(NEGATE_CHANCES[defenderActualLevel - 1]
										+ defenderAbilityBonus)) {
					defender.addHitPoints(actualDamage);
					((GameObject) attacker).lastAbility = CLLocales.getString("VAMP");
					((GameObject) defender).lastAbility = CLLocales.getString("NEGATE");
					// Type 5 shows the healed amount as numbers only.
					addFlyingText(new FlyingText("+" + actualDamage, 10,
							((GameObject) defender).getPositionX(), ((GameObject) defender)
									.getPositionY()
									- defenderTextOffset,
							5));
					defenderTextOffset += 10;
					addFlyingText(new FlyingText(((GameObject) defender).lastAbility, 10,
							((GameObject) defender).getPositionX(), ((GameObject) defender)
									.getPositionY()
									- defenderTextOffset,
							2));
					defenderTextOffset += 10;
					addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10,
							((GameObject) attacker).getPositionX(), ((GameObject) attacker)
									.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += 10;
				} else {

					attacker.addHitPoints(actualDamage);
					((GameObject) attacker).lastAbility = CLLocales.getString("VAMP");
					addFlyingText(new FlyingText("+" + actualDamage, 10,
							((GameObject) attacker).getPositionX(), ((GameObject) attacker).getPositionY()
									- attackerTextOffset,
							5));
					attackerTextOffset += 10;
					addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10,
							((GameObject) attacker).getPositionX(), ((GameObject) attacker).getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += 10;
				}
			}
		}

		//fire
		if (attacker.hasAbility(1024) && actualDamage > 4) {
			// FIRE_CHANCES is indexed by attacker type first, then by level.
			int firePoints = CLGameCanvas.random(FIRE_CHANCES[((GameObject) attacker).type][attackerActualLevel - 1]
					+ attackerAbilityBonus);

			// A negated fire hits the attacker with the rolled fire points instead of the
			// defender.
			if (attacker.hasBasicAbility(1024)
					&& defender.hasAbility(32)
					&& GameObject.getChance(NEGATE_CHANCES[defenderActualLevel - 1]
							+ defenderAbilityBonus)) {
				attacker.subHitPoints(firePoints);
				attacker.addLastDamage(firePoints);
				((GameObject) attacker).lastAbility = CLLocales.getString("FIRE");
				((GameObject) defender).lastAbility = CLLocales.getString("NEGATE");
				addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10,
						((GameObject) attacker).getPositionX(), ((GameObject) attacker).getPositionY()
								- attackerTextOffset,
						2));
				attackerTextOffset += 10;
				addFlyingText(new FlyingText(((GameObject) defender).lastAbility, 10,
						((GameObject) defender).getPositionX(), ((GameObject) defender).getPositionY()
								- defenderTextOffset,
						2));
				defenderTextOffset += 10;
			} else {
				defender.subHitPoints(firePoints);
				defender.addLastDamage(firePoints);
				((GameObject) attacker).lastAbility = CLLocales.getString("FIRE");
				addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10,
						((GameObject) attacker).getPositionX(), ((GameObject) attacker).getPositionY()
								- attackerTextOffset,
						2));
				attackerTextOffset += 10;
			}
		}

		//Cleave
		// defender types 4, 5 and 6 are not affected
		if (attacker.hasAbility(256)
				&& ((GameObject) defender).type != 6
				&& ((GameObject) defender).type != 5
				&& ((GameObject) defender).type != 4) {
			if (GameObject.getChance(CLEAVE_CHANCES[attackerActualLevel - 1]
					+ attackerAbilityBonus)) {
				if (attacker.hasBasicAbility(256)
						&& defender.hasAbility(32)
						&& GameObject.getChance(NEGATE_CHANCES[defenderActualLevel - 1]
								+ defenderAbilityBonus)) {
					// make damage to self
					//=(hitPointsLeft - damageDoneToEnemy)/3
					abilityDamage = (attacker.getHitPoints() - actualDamage) / 3;
					attacker.subHitPoints(abilityDamage);
					attacker.addLastDamage(abilityDamage);
					((GameObject) attacker).lastAbility = CLLocales.getString("CLEAVE");
					((GameObject) defender).lastAbility = CLLocales.getString("NEGATE");
					addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10,
							((GameObject) attacker).getPositionX(), ((GameObject) attacker)
									.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += 10;
					addFlyingText(new FlyingText(((GameObject) defender).lastAbility, 10,
							((GameObject) defender).getPositionX(), ((GameObject) defender)
									.getPositionY()
									- defenderTextOffset,
							2));
					defenderTextOffset += 10;
				} else {
					abilityDamage = (defender.getHitPoints() - actualDamage) / 3;
					defender.subHitPoints(abilityDamage);
					defender.addLastDamage(abilityDamage);
					((GameObject) attacker).lastAbility = CLLocales.getString("CLEAVE");

					addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10,
							((GameObject) attacker).getPositionX(), ((GameObject) attacker)
									.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += 10;
				}
			}
		}

		//CrushingBlow
		// defender types 4, 5 and 6 are not affected
		if (attacker.hasAbility(2097152)
				&& ((GameObject) defender).type != 6
				&& ((GameObject) defender).type != 5
				&& ((GameObject) defender).type != 4) {
			if (GameObject
					.getChance(CRUSHINGBLOW_CHANCES[attackerActualLevel - 1]
							+ attackerAbilityBonus)) {
				if (attacker.hasBasicAbility(2097152)
						&& defender.hasAbility(32)
						&& GameObject
								.getChance(NEGATE_CHANCES[defenderActualLevel - 1]
										+ defenderAbilityBonus)) {
					// make damage to self
					//=(hitPointsLeft - damageDoneToEnemy)/2
					abilityDamage = (attacker.getHitPoints() - actualDamage) / 2;
					attacker.subHitPoints(abilityDamage);
					attacker.addLastDamage(abilityDamage);
					((GameObject) attacker).lastAbility = CLLocales
							.getString("CRUSHINGBLOW");
					((GameObject) defender).lastAbility = CLLocales.getString("NEGATE");
					addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10,
							((GameObject) attacker).getPositionX(), ((GameObject) attacker)
									.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += 10;
					addFlyingText(new FlyingText(((GameObject) defender).lastAbility, 10,
							((GameObject) defender).getPositionX(), ((GameObject) defender)
									.getPositionY()
									- defenderTextOffset,
							2));
					defenderTextOffset += 10;
				} else {
					abilityDamage = (defender.getHitPoints() - actualDamage) / 2;
					defender.subHitPoints(abilityDamage);
					defender.addLastDamage(abilityDamage);
					((GameObject) attacker).lastAbility = CLLocales
							.getString("CRUSHINGBLOW");

					addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10,
							((GameObject) attacker).getPositionX(), ((GameObject) attacker)
									.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += 10;
				}
			}
		}

		//demolition
		if (attacker.hasAbility(32768)
				&& (((GameObject) defender).type == 5 || ((GameObject) defender).type == 4)) {
			// Demolition has no negate check. The normal damage is multiplied by
			// CLGameCanvas.random of the level's table value plus bonus.
			abilityDamage = actualDamage
					* CLGameCanvas
							.random(DEMOLITION_CHANCES[attackerActualLevel - 1]
									+ attackerAbilityBonus);
			defender.subHitPoints(abilityDamage);
			defender.addLastDamage(abilityDamage);
			((GameObject) attacker).lastAbility = CLLocales.getString("DEMOL");
			addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10, ((GameObject) attacker)
					.getPositionX(), ((GameObject) attacker).getPositionY()
					- attackerTextOffset, 2));
			attackerTextOffset += 10;
		}

		//scavenging
		if (attacker.hasAbility(512)
				&& actualDamage > 4
				&& GameObject
						.getChance(SCAVENGING_CHANCES[attackerActualLevel - 1]
								+ attackerAbilityBonus)) {
			Warlord actualWarlord;
			if (attacker.hasBasicAbility(512)
					&& defender.hasAbility(32)
					&& GameObject.getChance(NEGATE_CHANCES[defenderActualLevel - 1]
							+ defenderAbilityBonus)) {
				// When negated, the scavenged resources go to the defender's warlord instead of
				// the attacker's.
				actualWarlord = ((GameObject) attacker).isOwnedByBlue() ? redWarlord
						: blueWarlord;
				((GameObject) attacker).lastAbility = CLLocales.getString("SCAV");
				((GameObject) defender).lastAbility = CLLocales.getString("NEGATE");
				addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10, ((GameObject) attacker)
						.getPositionX(),
						((GameObject) attacker).getPositionY() - attackerTextOffset,
						2));
				attackerTextOffset += 10;
				addFlyingText(new FlyingText(((GameObject) defender).lastAbility, 10, ((GameObject) defender)
						.getPositionX(),
						((GameObject) defender).getPositionY() - defenderTextOffset,
						2));
				defenderTextOffset += 10;
			} else {
				actualWarlord = ((GameObject) attacker).isOwnedByBlue() ? blueWarlord
						: redWarlord;
				((GameObject) attacker).lastAbility = CLLocales.getString("SCAV");
				addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10, ((GameObject) attacker)
						.getPositionX(),
						((GameObject) attacker).getPositionY() - attackerTextOffset,
						2));
				attackerTextOffset += 10;

			}
			if (((GameObject) defender).type == 5
					|| ((GameObject) defender).type == 4) {
				// Scavenging points use the base level, not the morale-adjusted one. Level 3
				// always yields SCAVENGING_POINTS[2] = 6, whatever the morale.
				actualWarlord
						.addStone(SCAVENGING_POINTS[((GameObject) attacker).level - 1]);
			} else {
				actualWarlord.addGold(SCAVENGING_POINTS[((GameObject) attacker).level - 1]);
			}
		}

		//loot
		if (attacker.hasAbility(8)) {
			if (GameObject.getChance(LOOT_CHANCES[attackerActualLevel - 1]
					+ attackerAbilityBonus)) {
				// Defender types 4 and 5 yield stone equal to the damage. Every other target
				// yields gold.
				if (((GameObject) defender).type == 5
						|| ((GameObject) defender).type == 4) {

					if (((GameObject) attacker).isOwnedByBlue()) {
						blueWarlord.addStone(actualDamage);
					} else {
						redWarlord.addStone(actualDamage);
					}

				} else {
					if (((GameObject) attacker).isOwnedByBlue()) {
						blueWarlord.addGold(actualDamage);
					} else {
						redWarlord.addGold(actualDamage);
					}
				}
				((GameObject) attacker).lastAbility = CLLocales.getString("LOOT");

				addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10, ((GameObject) attacker)
						.getPositionX(),
						((GameObject) attacker).getPositionY() - attackerTextOffset,
						2));
				attackerTextOffset += 10;
			}
		}
		//soul feast
		if (attacker.hasAbility(128)) {
			if (GameObject
					.getChance(SOULFEAST_CHANCES[attackerActualLevel - 1]
							+ attackerAbilityBonus)) {
				// Types 4 and 5 yield stone, and every other target yields mana, each equal to the
				// damage.
				if (((GameObject) defender).type == 5
						|| ((GameObject) defender).type == 4) {
					if (((GameObject) attacker).isOwnedByBlue()) {
						blueWarlord.addStone(actualDamage);
					} else {
						redWarlord.addStone(actualDamage);
					}
				} else {
					if (((GameObject) attacker).isOwnedByBlue()) {
						blueWarlord.addMana(actualDamage);
					} else {
						redWarlord.addMana(actualDamage);
					}
				}
				((GameObject) attacker).lastAbility = CLLocales.getString("SOUL");
				addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10, ((GameObject) attacker)
						.getPositionX(),
						((GameObject) attacker).getPositionY() - attackerTextOffset,
						2));
				attackerTextOffset += 10;
			}
		}
		//BLOODLUST ABILITY
		if (attacker.hasAbility(4) && actualDamage > 5) {
			if (GameObject
					.getChance(BLOODLUST_CHANCES[attackerActualLevel - 1]
							+ attackerAbilityBonus)) {
				// Unlike the other negates, this one does not need a basic ability. On success the
				// defender gains bloodlust instead of the attacker.
				if (defender.hasAbility(32)
						&& GameObject
								.getChance(NEGATE_CHANCES[defenderActualLevel - 1]
										+ defenderAbilityBonus)) {
					defender.setBloodlust();
					((GameObject) defender).lastAbility = CLLocales.getString("NEGATE");
					((GameObject) attacker).lastAbility = CLLocales.getString("BLOOD");
					addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10,
							((GameObject) attacker).getPositionX(), ((GameObject) attacker).getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += 10;
					addFlyingText(new FlyingText(((GameObject) defender).lastAbility, 10,
							((GameObject) defender).getPositionX(), ((GameObject) defender).getPositionY()
									- defenderTextOffset,
							2));
					defenderTextOffset += 10;

				} else {
					attacker.setBloodlust();
					((GameObject) attacker).lastAbility = CLLocales.getString("BLOOD");
					addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10,
							((GameObject) attacker).getPositionX(), ((GameObject) attacker).getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += 10;
				}
			}
		}

		//DISEASE ABILITY
		if (attacker.hasAbility(131072) && actualDamage > 5) {
			if (((GameObject) defender).type != 5
					&& ((GameObject) defender).type != 4) {
				if (GameObject
						.getChance(DISEASE_CHANCES[attackerActualLevel - 1]
								+ attackerAbilityBonus)) {
					defender.setDisease();
					((GameObject) attacker).lastAbility = CLLocales.getString("DISE");
					// The label is drawn above the defender but uses the attacker's offset. Gaze
					// and slayer do the same.
					addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10,
							((GameObject) defender).getPositionX(), ((GameObject) defender).getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += 10;
				}
			}
		}
		//DEATHGAZE
		if (attacker.hasAbility(8192) && actualDamage > 5) {
			if (((GameObject) defender).type != 5
					&& ((GameObject) defender).type != 6
					&& ((GameObject) defender).type != 4) {
				if (GameObject
						.getChance(DEATHGAZE_CHANCES[attackerActualLevel - 1]
								+ attackerAbilityBonus)) {
					// The damage is recorded before the hit points are removed, so it holds the
					// full amount taken by the kill.
					defender.addLastDamage(defender.getHitPoints());
					defender.subHitPoints(defender.getHitPoints());
					((GameObject) attacker).lastAbility = CLLocales.getString("GAZE");
					addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10,
							((GameObject) defender).getPositionX(), ((GameObject) defender).getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += 10;
				}
			}
		}

		//Slayer
		// defender types 4, 5 and 6 are not affected
		if (attacker.hasAbility(4194304)
				&& ((GameObject) defender).type != 5
				&& ((GameObject) defender).type != 6
				&& ((GameObject) defender).type != 4) {
			if (GameObject.getChance(SLAYER_CHANCES[(attackerActualLevel - 1)]
					+ attackerAbilityBonus)) {
				// Deathgaze runs before this, so if it already fired, this records and subtracts
				// only the hit points left after it.
				defender.addLastDamage(defender.getHitPoints());
				defender.subHitPoints(defender.getHitPoints());
				((GameObject) attacker).lastAbility = CLLocales.getString("SLAYER");

				addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10, ((GameObject) defender)
						.getPositionX(),
						((GameObject) defender).getPositionY() - attackerTextOffset,
						2));
				attackerTextOffset += 10;
			}
		}
	}

}
