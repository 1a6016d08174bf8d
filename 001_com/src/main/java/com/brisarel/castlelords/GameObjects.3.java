package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;

import java.util.Vector;

/**
 * Holds both warlords, the active spells and the floating texts, and rolls the damage for unit,
 * shot and castle combat.
 */
public class GameObjects

{
    /**
     * These chance tables are read at index level - 1, so each needs an entry for every unit level
     * in play, and level 0 would be out of range.
     */
    public static int WARDING_CHANCES[];
    public static int SNIPING_CHANCES[];
    public static int BURNING_CHANCES[];
    public static int DEMOLITION_CHANCES[];
    public static int MORALE_CHANCES[];
    /**
     * Five entries, so the berserk roll only works for attacker levels 1 to 5.
     */
    public static int BERSERK_CHANCES[] =

            {2, 4,
                    6, 8, 10
            };

    public static int CASTLE_LEVEL_PP[];
    public static int CRITICAL_HIT_DPOINTS = 12;

    /**
     * Rows are read at index level - 1. A level 3 hit rolls random(8 - 5) + 5 and multiplies the
     * result by 12.
     */
    public static int CATAPULT_PROPERTIES[][] =

            {
                    {10, 11, 12, 14, 16}, // Damage multiplier
                    {5, 5, 5, 5, 5}, // Min power
                    {8, 8, 8, 8, 8}, // Max power
            };

    public static int upgradeUnitsPP[][];
    public static int PERCENTAGE_POINTER;
    public static int ALL_SPELLS_CHAR[][];

    public Warlord blueWarlord = new Warlord(this, false);
    public Warlord redWarlord = new Warlord(this, false);

    public Vector spells = new Vector();

    public Vector flyingTexts = new Vector();
    public Vector centerTexts = new Vector();

    class FlyingText {
        public String text;
        public int showTime;
        public int x;
        public int y;
        public int type;

        public FlyingText(String text, int showTime, int x, int y, int type) {
            this.text = text;
            this.showTime = showTime;
            this.x = x;
            this.y = y;
            this.type = type;
            // Type 2 texts are converted with the flag off, the same way CenterText converts its
            // text.
            byte_text = GameObjects.convertToByteString(text, (type != 2));
        }

        byte[] byte_text;
    }

    class CenterText {
        public String text;
        public int showTime;
        public int x;
        public int y;
        public int type;

        public CenterText(String text, int showTime, int type) {
            this.text = text;
            this.showTime = showTime;
            // Center texts always start at this fixed point, and their text is wrapped to the
            // canvas width.
            this.x = 120;
            this.y = 73;
            this.type = type;
            byte_text = CLImageTracker.font_anouncements.splitText(GameObjects.convertToByteString(text, false),
                    XCanvas.WIDTH);
        }

        byte[][] byte_text;
    }

    public void removeSpell(Spell spell) {
        spells.removeElement(spell);
    }

    public Vector getSpells() {
        return spells;
    }

    public void addFlyingText(FlyingText text) {
        flyingTexts.addElement(text);
    }

    public void addFlyingText(String text, int showTime, int x, int y, int type) {
        flyingTexts.addElement(new FlyingText(text, showTime, x, y, type));
    }

    public void addCenterText(CenterText text) {
        centerTexts.addElement(text);
    }

    public void addCenterText(String text, int showTime, int type) {
        centerTexts.addElement(new CenterText(text, showTime, type));
    }

    /**
     * Each call lifts every live text by 3 pixels and counts down its showTime. An entry is
     * dropped on the first call that finds showTime below zero.
     */
    public void moveFlyingTexts() {
        int moveX = 0;
        int moveY = 3;

        for (int i = 0; i < flyingTexts.size(); i++) {
            FlyingText damage = (FlyingText) flyingTexts.elementAt(i);

            if (damage.showTime < 0) {
                flyingTexts.removeElementAt(i);
            } else {
                damage.showTime--;
                damage.x -= moveX;
                damage.y -= moveY;
            }
        }
    }

    /**
     * Returns 0 when the attacker has no power points, has ability 16384, or the defending warlord
     * has enchantment 13. Every other path returns at least 1.
     */
    public int combatTurn(Person attacker, Person defender) {

        if (defender instanceof Boss) {
            Boss boss = (Boss) defender;
            System.out.println("Attacker hits boss !! " + boss.bossType);

            // Only boss type 2 gets the red effect; other bosses just log the hit.
            if (boss.bossType == 2) {
                boss.setRedEffect();
            }
        }
        int damageValue = 0;
        int aBonus = 0; // AttackChance bonus
        int dBonus = 0; // DefendChance bonus
        int attackerMoraleBonus = 0;
        int actualAttackerLevelMorale = 0;
        int defenderMoraleBonus = 0;
        int actualDefenderLevelMorale = 0;
        if (attacker.powerPoints == 0)
            return 0;

        if (((GameObject) attacker).ownedByBlue) {
            // Attacker enchantment 18 bonus
            aBonus = blueWarlord.hasEnchantmentType(18)
                    ? ALL_SPELLS_CHAR[18][PERCENTAGE_POINTER]
                    : 0;

            // Defender enchantment 18 bonus
            dBonus = redWarlord.hasEnchantmentType(18)
                    ? ALL_SPELLS_CHAR[18][PERCENTAGE_POINTER]
                    : 0;
        } else {
            // Attacker enchantment 18 bonus
            aBonus = redWarlord.hasEnchantmentType(18)
                    ? ALL_SPELLS_CHAR[18][PERCENTAGE_POINTER]
                    : 0;

            // Defender enchantment 18 bonus
            dBonus = blueWarlord.hasEnchantmentType(18)
                    ? ALL_SPELLS_CHAR[18][PERCENTAGE_POINTER]
                    : 0;
        }

        if (attacker.hasAbility(16384)) {
            // No units are killed.
            return 0;
        }

        // Morale of attacker
        if (attacker.hasBasicAbility(2)
                && GameObject
                .getChance(
                        MORALE_CHANCES[((GameObject) attacker).getActualLevel() - 1]
                                + aBonus)) {
            // The morale bonus is looked up by race and raw level, while the roll above uses
            // getActualLevel().
            attackerMoraleBonus = upgradeUnitsPP[((GameObject) attacker).race][((GameObject) attacker).level];
            // Only units below level 5 report a morale level change to computeAbilities.
            if (((GameObject) attacker).level < 5)
                actualAttackerLevelMorale = 1;
            ((GameObject) attacker).lastAbility = CLLocales.getString("MORALE");
            addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10, ((GameObject) attacker).getPositionX(),
                    ((GameObject) attacker).getPositionY() - 20, 2));
        }

        // Morale of defender
        if (defender.hasBasicAbility(2)
                && GameObject
                .getChance(
                        MORALE_CHANCES[((GameObject) defender).getActualLevel() - 1]
                                + dBonus)) {
            defenderMoraleBonus = upgradeUnitsPP[((GameObject) defender).race][((GameObject) defender).level];
            if (((GameObject) defender).level < 5)
                actualDefenderLevelMorale = 1;
            ((GameObject) defender).lastAbility = CLLocales.getString("MORALE");
            addFlyingText(new FlyingText(((GameObject) defender).lastAbility, 10, ((GameObject) defender).getPositionX(),
                    ((GameObject) defender).getPositionY() - 20, 2));
        }

        // Morale only raises the upper bound of the roll, so it improves the odds without deciding
        // the outcome.
        int attack = CLGameCanvas.random(
                attacker.getPowerPoints()
                        + 5 + attackerMoraleBonus);
        int defend = CLGameCanvas.random(
                defender.getPowerPoints()
                        + 5 + defenderMoraleBonus);

        damageValue = 1;

        if (attack >= defend)
            damageValue = CLGameCanvas.random(4) + 5;

        // Critical hits need a won roll and a defender whose type is not 5. The base chance grows
        // with the margin: attack 20 against defend 8 gives 5 + 12 / 4 = 8 percent.
        if (damageValue > 1 && ((GameObject) defender).type != 5)
            if ((CLGameCanvas.random(100) < 5 + (attack - defend) / 4)
                    || ((attacker.hasAbility(1048576))
                    && (GameObject.getChance(BERSERK_CHANCES[((GameObject) attacker).level - 1]))))
                damageValue = CRITICAL_HIT_DPOINTS;

        // The block is checked only after the rolls, so the random sequence is consumed even when
        // no damage is dealt.
        Warlord dw = (((GameObject) defender).ownedByBlue) ? blueWarlord : redWarlord;

        // Enchantment 13 on the defending warlord blocks all damage
        if (dw.hasEnchantmentType(13)) {
            return 0;
        }

        // Defender warlord ability 1
        if (((GameObject) defender).ownedByBlue) {
            if ((blueWarlord.hasAbility(1))
                    && GameObject.getChance(Warlord.getProtectorChance(blueWarlord.level) + aBonus)) {
                // The protector roll lowers damage by one but never takes it below 1.
                if (damageValue > 1)
                    damageValue--;
            }
        } else if ((redWarlord.hasAbility(1))
                && GameObject.getChance(Warlord.getProtectorChance(redWarlord.level) + aBonus)) {
            if (damageValue > 1)
                damageValue--;
        }

        // Attacker warlord ability 2
        if (((GameObject) attacker).ownedByBlue) {
            if (blueWarlord.hasAbility(2)
                    && GameObject.getChance(Warlord.getBerserkChance(blueWarlord.level) + aBonus))
                damageValue++;
        } else if (redWarlord.hasAbility(2)
                && GameObject.getChance(Warlord.getBerserkChance(redWarlord.level) + aBonus))
            damageValue++;

        // Disease halves only hits above 4 and spends one disease turn each time, so 12 becomes 6.
        if (attacker.diseasetime > 0 && damageValue > 4) {
            damageValue = damageValue / 2;
            attacker.diseasetime--;
        }

        // Abilities see the damage before the armor roll and the final clamp.
        computeAbilities(attacker, defender, actualAttackerLevelMorale, actualDefenderLevelMorale, damageValue);

        // Armor of defender
        if (defender.hasAbility(65536)) {
            // A positive dice value lowers the damage and a negative one raises it. A zero roll
            // changes nothing and shows no text.
            int dice = CLGameCanvas.random(6) - 1;

            if (dice != 0) {
                String armorString = "";

                if (dice > 0) {
                    armorString = " +" + dice;
                } else {
                    armorString = " " + dice;
                }
                addFlyingText(new FlyingText(CLLocales.getString("ARMOR") + armorString, 10,
                        ((GameObject) defender).getPositionX(), ((GameObject) defender).getPositionY() - 10,
                        2));
                damageValue = damageValue - dice;
            }
        }

        if (damageValue < 1)
            damageValue = 1;

        return damageValue;
    }

    public int combatCastleTurn(Person attacker, boolean castleOwnedByPlayer) {
        if (attacker.hasAbility(16384)) {
            // No castle damage
            return 0;
        }

        int damageValue = 1;
        int attack = CLGameCanvas.random(attacker.getPowerPoints() + 5);
        // The castle level indexes CASTLE_LEVEL_PP directly, without subtracting 1.
        int defend = CLGameCanvas.random(castleOwnedByPlayer ? CASTLE_LEVEL_PP[blueWarlord.castleLevel] : CASTLE_LEVEL_PP[redWarlord.castleLevel]);
        int castle_bonus = 0;
        int unit_bonus = 0;

        Warlord dw = castleOwnedByPlayer ? blueWarlord : redWarlord;

        // Enchantment 13 on the defending warlord blocks all damage
        if (dw.hasEnchantmentType(13)) {
            return 0;
        }

        if (((GameObject) attacker).ownedByBlue) {
            // Attacker enchantment 18 bonus
            castle_bonus = blueWarlord.hasEnchantmentType(18)
                    ? ALL_SPELLS_CHAR[blueWarlord.intelligence * 24
                    + 18][PERCENTAGE_POINTER]
                    : 0;

            // Defender enchantment 18 bonus
            unit_bonus = redWarlord.hasEnchantmentType(18)
                    ? ALL_SPELLS_CHAR[redWarlord.intelligence * 24
                    + 18][PERCENTAGE_POINTER]
                    : 0;
        } else {
            // Attacker enchantment 18 bonus
            castle_bonus = redWarlord.hasEnchantmentType(18)
                    ? ALL_SPELLS_CHAR[redWarlord.intelligence * 24
                    + 18][PERCENTAGE_POINTER]
                    : 0;

            // Defender enchantment 18 bonus
            unit_bonus = blueWarlord.hasEnchantmentType(18)
                    ? ALL_SPELLS_CHAR[blueWarlord.intelligence * 24
                    + 18][PERCENTAGE_POINTER]
                    : 0;
        }

        if (attack >= defend) {
            damageValue = CLGameCanvas.random(4) + 5;
        }

        if (attacker.hasAbility(32768)) {
            // Demolition multiplies the damage and then adds 1. Damage 6 with a roll of 3 gives
            // 19.
            damageValue = damageValue
                    * CLGameCanvas.random(DEMOLITION_CHANCES[((GameObject) attacker).level - 1] + castle_bonus)
                    + 1;
            ((GameObject) attacker).lastAbility = CLLocales.getString("DEMOL");
            addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10, ((GameObject) attacker).getPositionX(),
                    ((GameObject) attacker).getPositionY() - 20, 2));
        }

        if (damageValue < 1)
            damageValue = 1;

        return damageValue;
    }

    /**
     * Fire and crushing shot take hit points from the defender directly. The returned value is the
     * main shot damage only.
     */
    public int combatTurn(Shot attacker, Person defender) {
        int damageValue = 1;

        Warlord attw; // Attacker
        Warlord defw; // Defender

        if (((GameObject) attacker).ownedByBlue) {
            attw = blueWarlord;
            defw = redWarlord;
        } else {
            attw = redWarlord;
            defw = blueWarlord;
        }

        int defenderBonus = 0;
        int attackerBonus = 0;

        // Attacker enchantment 18 bonus
        attackerBonus = attw.hasEnchantmentType(18) ? 10 : 0;

        // Defender enchantment 18 bonus
        defenderBonus = defw.hasEnchantmentType(18) ? 10 : 0;

        // The power roll is shifted up by one, so a shot never starts at 0 damage.
        damageValue = CLGameCanvas.random(attacker.getPowerPoints()) + 1;
        // Last damage is reset first so the extra effects below add up for this shot only.
        defender.setLastDamage(0);

        // Fire triggers when the roll exceeds half the power. With power 8, a roll of 5 or more
        // adds 1 extra damage.
        if (attacker.hasAbility(1024) && damageValue > attacker.getPowerPoints() / 2) {
            defender.subHitPoints(1);
            defender.addLastDamage(1);
            ((GameObject) attacker).lastAbility = CLLocales.getString("FIRE");
            addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10, ((GameObject) attacker).getPositionX(),
                    ((GameObject) attacker).getPositionY() - 20, 2));
        }

        if (attacker.hasAbility(262144)
                && GameObject.getChance(SNIPING_CHANCES[((GameObject) attacker).level - 1] + attackerBonus)) {
            // Half of the current hit points, rounded down: 15 hit points lose 7.
            int crushDamage = defender.getHitPoints() / 2;
            defender.subHitPoints(crushDamage);
            defender.addLastDamage(crushDamage);
            ((GameObject) attacker).lastAbility = CLLocales.getString("CRUSHINGSHOT");
            addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10, ((GameObject) attacker).getPositionX(),
                    ((GameObject) attacker).getPositionY() - 20, 2));
        }

        // Units of race 3 cannot be set burning.
        if (attacker.hasAbility(8388608)
                && GameObject.getChance(BURNING_CHANCES[((GameObject) attacker).level - 1] + attackerBonus)
                && ((GameObject) defender).race != 3) {
            defender.addBurning();
            ((GameObject) attacker).lastAbility = CLLocales.getString("BURNING");
            addFlyingText(new FlyingText(((GameObject) attacker).lastAbility, 10, ((GameObject) attacker).getPositionX(),
                    ((GameObject) attacker).getPositionY() - 20, 2));
        }

        // Warding cuts the main damage to 1, but the armor roll below can still change it before
        // the clamp.
        if (defender.hasAbility(4096) && GameObject.getChance(WARDING_CHANCES[((GameObject) defender).level - 1] + defenderBonus)) {

            damageValue = 1;
            ((GameObject) defender).lastAbility = CLLocales.getString("WARD");

            addFlyingText(new FlyingText(((GameObject) defender).lastAbility, 10, ((GameObject) defender).getPositionX(),
                    ((GameObject) defender).getPositionY() - 20, 2));
        }
        if (defender.hasAbility(65536)) {
            int dice = CLGameCanvas.random(6) - 1;
            if (dice != 0) {
                String armorString = "";
                if (dice > 0) {
                    armorString = " +" + dice;
                } else {
                    armorString = " " + dice;
                }
                addFlyingText(new FlyingText(CLLocales.getString("ARMOR") + armorString, 10,
                        ((GameObject) defender).getPositionX(), ((GameObject) defender).getPositionY() - 10,
                        2));
                damageValue = damageValue - dice;
            }
        }

        if (damageValue < 1)
            damageValue = 1;

        return damageValue;
    }

    public int combatCastleTurn(Shot attacker) {
        // Level 0 shots deal no castle damage, which also keeps the level - 1 lookups below in
        // range.
        if (((GameObject) attacker).level == 0)
            return 0;
        if (attacker.hasAbility(16384)) {
            // No castle damage
            return 0;
        }

        int damageValue = 1;
        int attack = CLGameCanvas.random(attacker.getPowerPoints());

        // The castle attacked belongs to the side opposite the shot's owner.
        Warlord dw = ((GameObject) attacker).ownedByBlue ? redWarlord : blueWarlord;

        int defend = CLGameCanvas.random(CASTLE_LEVEL_PP[dw.castleLevel]);

        // Enchantment 13 on the defending warlord blocks all damage
        if (dw.hasEnchantmentType(13)) {
            return 0;
        }

        if (attack >= defend)
            damageValue = CLGameCanvas.random(
                    CATAPULT_PROPERTIES[2][((GameObject) attacker).level - 1]
                            - CATAPULT_PROPERTIES[1][((GameObject) attacker).level - 1])
                    + CATAPULT_PROPERTIES[1][((GameObject) attacker).level - 1];
        else
            damageValue = 1;
        // The multiplier also applies after a lost roll, so a miss still deals the full
        // multiplier, for example 12 at level 3.
        damageValue = damageValue * CATAPULT_PROPERTIES[0][((GameObject) attacker).level - 1];

        if (damageValue < 1)
            damageValue = 1;

        return damageValue;
    }
}
