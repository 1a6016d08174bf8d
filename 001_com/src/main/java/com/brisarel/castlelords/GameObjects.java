package com.brisarel.castlelords;

import java.util.Vector;

/**
 * Game constants, static balance tables and the state of the running game.
 */
public class GameObjects {

// <editor-fold defaultstate="collapsed" desc=" Constants ">
    public static final int MAX_UNIT_LEVEL = 5;
    public static final int MAX_UNITS_IN_BATCH = 3;
    public static final int TAX_PAUSE = 5;
    public static final int TEXT_OFFSET_DIFF = 10;
    public static final int MAX_BESIEGERS_NUM = 3;
    public static final int QUEST_NORMAL     = 0;
    public static final int QUEST_DEFENSE    = 1;
    public static final int QUEST_ATTACK     = 2;
    public static final int QUEST_RESOURCES  = 3;
    public static final int QUEST_KILL_BOSS  = 4;
    public static final int TEXT_TYPE_UNKNOWN = 0;
    public static final int TEXT_TYPE_DAMMAGE = 1;
    public static final int TEXT_TYPE_ABILITY = 2;
    public static final int TEXT_TYPE_SPELL_PLAYER = 3;
    public static final int TEXT_TYPE_SPELL_AI = 4;
    public static final int TEXT_TYPE_HEALTH = 5;
    public static final int TEXT_TYPE_SPECIAL = 6;
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc=" Units ">
    public static final int PIKER=0;
    public static final int KNIGHT=1;
    public static final int ARCHER=2;
    public static final int RIDER=3;
    public static final int CANNON=4;
    /**
     * WALL is 5 and BOSS is 6, so the ids do not follow declaration order.
     */
    public static final int BOSS=6;
    public static final int WALL=5;
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc=" Attack types ">
    public static final int ARROW=0;
    public static final int CANNONBALL=1;
    public static final int STONE=2;
    public static final int FIREBALL=3;
    public static final int DEMON_BALL=4;
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc=" Resources ">
    public static final int GOLD=0;
    public static final int STONES=1;
    public static final int MANA=2;
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc=" Races ">
    public static final int BARBARIANS_SIDE=0;
    public static final int ORCS_SIDE=1;
    public static final int UNDEAD_SIDE=2;
    public static final int DEMONS_SIDE=3;
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc=" Magic circles ">
    public static final int ARCHMAGE = 0;
    public static final int SHAMAN   = 1;
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc=" Skills ">
    public static final int NUM_ABILITIES=25;
    //Abilities are bit flags, so a unit can hold several at once
    public static final int NO_ABILITY=0;
    /**
     * Each ability is one bit. MULTITARGET_ABILITY at 0x1000000 is bit 24, the 25th flag, which
     * matches NUM_ABILITIES. An int holds new flags up to bit 30 before reaching the sign bit.
     */
    public static final int BATTLECRY_ABILITY=0x1;
    public static final int MORALE_ABILITY=0x2;
    public static final int BLOODLUST_ABILITY=0x4;
    public static final int LOOT_ABILITY=0x8;
    public static final int FEAR_ABILITY=0x10;
    public static final int NEGATE_ABILITY=0x20;
    public static final int ENDURE_ABILITY=0x40;
    public static final int SOULFEAST_ABILITY=0x80;
    public static final int CLEAVE_ABILITY=0x100;
    public static final int SCAVENGING_ABILITY=0x200;
    public static final int FIRE_ABILITY=0x400;
    public static final int VAMPIRISM_ABILITY=0x800;
    public static final int WARDING_ABILITY=0x1000;
    public static final int DEATHGAZE_ABILITY=0x2000;
    public static final int BLIND_ABILITY=0x4000;
    public static final int DEMOLITION_ABILITY=0x8000;
    public static final int ARMOR_ABILITY=0x10000;
    public static final int DISEASE_ABILITY=0x20000;
    public static final int SNIPING_ABILITY=0x40000;
    public static final int DOUBLESHOT_ABILITY=0x80000;
    public static final int BERSERK_ABILITY=0x100000;
    public static final int CRUSHINGBLOW_ABILITY=0x200000;
    public static final int SLAYER_ABILITY=0x400000;
    public static final int BURNING_ABILITY=0x800000;
    public static final int MULTITARGET_ABILITY=0x1000000;

    //Active bonus bit flags
    public static final int NO_BONUS = 0;
    /**
     * These bonus bits are a separate set from the ability bits. Only BATTLECRY shares its value
     * of 1; MORALE_BONUS is 32 while MORALE_ABILITY is 0x2. A mask from one set does not test the
     * other.
     */
    public static final int BATTLECRY_BONUS = 1;
    public static final int BERSERK_BONUS = 2;
    public static final int ENDURE_BONUS = 4;
    public static final int FEAR_BONUS = 8;
    public static final int LOOT_BONUS = 16;
    public static final int MORALE_BONUS = 32;
    public static final int SOULFEAST_BONUS = 64;
    public static final int NEGATE_BONUS = 128;
// </editor-fold>

//<editor-fold defaultstate="collapsed" desc="MetaDataEnumeration">
//Ability chances and points, indexed by ability level
public static int[] NEGATE_CHANCES;
/**
 * Tables with no initializer stay null until assigned elsewhere, and reading one earlier throws
 * NullPointerException.
 */
public static int[] WARDING_CHANCES;
public static int[] VAMPIRISM_CHANCES;
public static int[] DEATHGAZE_CHANCES;
/**
 * Each table has five entries, indexes 0 to 4, the same count as MAX_UNIT_LEVEL. Index 2 here
 * gives 10.
 */
public static int[] SLAYER_CHANCES={5,7,10,15,20};
public static int[] DOUBLESHOT_CHANCES;
public static int[] SNIPING_CHANCES;
public static int[] BURNING_CHANCES;
public static int[] MULTITARGET_CHANCES;
public static int[] BURNING_PARAMS;
public static int[] DISEASE_CHANCES;
public static int[] BLOODLUST_CHANCES;
public static int[] CRUSHINGBLOW_CHANCES;
public static int[] CLEAVE_CHANCES;
public static int[] DEMOLITION_CHANCES;
public static int[] MORALE_CHANCES;
public static int[][] FIRE_CHANCES;
public static int[] BERSERK_CHANCES={2,4,6,8,10};
/**
 * Endure fires at every index; only ENDURE_POINTS grows with level.
 */
public static int[] ENDURE_CHANCES={100,100,100,100,100};
public static int[] ENDURE_POINTS={1,2,3,4,5};
/**
 * Chances rise by 12 per index except for a last step of 14, so the top index reaches 100: 50, 62,
 * 74, 86, 100.
 */
public static int[] LOOT_CHANCES={50,62,74,86,100};
public static int[] BATTLECRY_CHANCES={100,100,100,100,100};
public static int[] BATTLECRY_POINTS={1,2,3,4,5};
public static int[] SCAVENGING_CHANCES={100,100,100,100,100};
public static int[] SCAVENGING_POINTS={2,4,6,8,10};
public static int[] SOULFEAST_CHANCES={50,62,74,86,100};
public static int[] FEAR_CHANCES={100,100,100,100,100};
public static int[] FEAR_HP_POINTS={1,2,3,4,5};
public static int[] FEAR_COMBAT_POINTS={1,2,3,4,5};
public static int[] MORALE_SB_HP_POINTS={1,2,3,4,5};
public static int[] MORALE_SB_COMBAT_POINTS={1,2,3,4,5};

//Stats
public static int[] CASTLE_LEVEL_PP;
public static int[] CASTLE_LEVEL_HP;
public static int[] CASTLE_LEVEL_REPAIR;

public static int[] CHARACTERISTIC_PROPERTIES;

//Misc
public static int[] MISSION_LEVEL_PROGRESS={1,1,2,2,3,3,4,4,5,5,6,6,7,7,8,8,9,9};
public static int[] MISSION_IQ_PROGRESS={2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19};
public static int[] MISSION_MORALE_PROGRESS={1,1,1,2,2,3,3,3,4,5,6,7,7,7,7,8,8,9};
public static int[] MISSION_CHARISMA_PROGRESS={1,1,1,2,2,2,3,4,4,5,5,5,6,7,7,7,8,9};
public static int SKIRMISH_TOTAL_WPOINTS=10;

//COMBAT CHARACTERISTICS
public static int CRITICAL_HIT_DPOINTS=12;
public static int ENDURE_RATE=2;
/**
 * The table has four rows of five. Every row holds the same values, so the row chosen makes no
 * difference until the rows diverge.
 */
public static int[][] archerFractions={
    {30,27,24,20,15},
    {30,27,24,20,15},
    {30,27,24,20,15},
    {30,27,24,20,15},
                };

public static int CATAPULT_HIT_PERCENTAGE;
/**
 * There are three rows of five, and only the first row changes across columns.
 */
public static int[][] CATAPULT_PROPERTIES={{10,11,12,14,16},{5,5,5,5,5},{8,8,8,8,8}};

/**
 * Each row is a pair whose first value is smaller than its second. upgradeShotTurnDelay has the
 * same four-by-two shape.
 */
public static int[][] shotTurnDelay={{2000,15000},{3000,15000},{3000,15000},{3000,15000}};
public static int[][] upgradeShotTurnDelay={{200,1800},{350,1800},{400,1800},{300,1800}};

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="TABLES">
public static short[][] DYING_WIDTHS;
public static short[][] DYING_OFFSETS;
public static short[][] UNIT_BATTLE_OFFSETS;

public static int[][] DYING_SIZE;

/**
 * These offsets default to 0 until assigned, so an unset pointer silently selects the first row.
 */
public static int DURATION_POINTER,COOLDOWN_POINTER,DAMAGE_POINTER,PERCENTAGE_POINTER,
                 TARGETS_POINTER,LEVEL_POINTER,BUILDTIME_POINTER,GROUP_POINTER;
public static int[][] ALL_SPELLS_CHAR;
public static int SPAMMER1_POINTER,SPAMMER2_POINTER,SPAMMER3_POINTER,SPAMMER4_POINTER,
                 TITAN1_POINTER,TITAN2_POINTER,TITAN3_POINTER,
                 VALIANT1_POINTER,VALIANT2_POINTER,VALIANT3_POINTER,
                 DEFENDER_POINTER,AVERAGEJOE_POINTER,
                 ADD_PIKER_POINTER,ADD_KNIGHT_POINTER,ADD_RIDER_POINTER,ADD_ARCHER_POINTER,
                 ADD_CANNON_POINTER,ADD_WALL_POINTER,CASTLE_DEFENCE_POINTER,
                 UPG_PIKER_POINTER,UPG_KNIGHT_POINTER,UPG_RIDER_POINTER,UPG_ARCHER_POINTER,
                 UPG_CANNON_POINTER,CASTLE_REPAIR_POINTER;

public static int[][] ALL_BATTLE_PERSON_WEIGHT;
public static int MSPAMMERDD1_POINTER,MSPAMMERDD2_POINTER,ENGINEER_POINTER,ENCHANTER_POINTER,
                 ENCHANTER2_POINTER,MIXED1_POINTER,MIXED2_POINTER,MIXED3_POINTER,
                 CHIEFTAIN_POINTER,ARMORER_POINTER,BERSERK_POINTER,BALANCED_POINTER;
public static int[][] ALL_MAGIC_PERSON_WEIGHT;

public static int[][] unitsHP;
public static int[][] unitsPP;
public static int[] unitsBuildTime;
public static int[][] upgradeUnitsHP;
public static int[][] upgradeUnitsPP;
public static int[][] upgradeUnitsPriceGLD;
public static int[][] upgradeUnitsPriceSTN;
public static int[][] upgradeUnitsPriceMNA;
public static int[][] upgradeBuildTime;
public static int[] buildingsBuildTime;
public static int[][] unitsPrice;
public static int[][] BUILDINGS_PRICES;
public static int[] RESOURCE_CAPS;
public static int[][] SKILL_COSTS;

public static int[][][] BOSS_ANIM_SEQ;
public static int[][][] KNIGHT_ANIM_SEQ;
public static int[][][] RIDER_ANIM_SEQ;

public static int CATAPULT_PX_DIFF;
public static int[][] KNIGHT_PX_DIFF;
public static int[][] RIDER_PX_DIFF;
//</editor-fold>

//====================================================================================================================
//============================== Game Objects Class Area ========================================
//====================================================================================================================

    public Warlord blueWarlord = new Warlord(this, false);
    /**
     * Both warlords are built while field initializers still run in textual order. A Warlord
     * constructor that reads this object therefore sees level as 0 and the vectors declared below
     * as null.
     */
    public Warlord redWarlord = new Warlord(this, false);
    public Warlord playerW;
    public Warlord enemyW;
    public int level = 1;
    public int flag;
    public int score, lordLevel;
    public int questType;
    //Buying params
    public int requiredGold = 0;
    public int requiredStones = 0;
    public int requiredMana = 0;
    /**
     * There are two flags, both starting true, so valid indexes are 0 and 1.
     */
    public boolean[] isBossAlive = new boolean[]{true, true};
    /**
     * This field is static, so every GameObjects instance shares it, unlike the instance fields
     * around it.
     */
    public static int[] SPELLS_PRICES;
    public static final int VILLAGE = 0;
    public static final int MINE = 1;
    public static final int SHRINE = 2;
    public static final int REPAIR = 3;
    public static final int DEFENCE = 4;
    /**
     * DEFENCE is 4 and UPGRADE is 6, so no constant in this group takes the value 5.
     */
    public static final int UPGRADE = 6;
    public static int[] MISSION_TYPES;
    public static int[] MISSION_AI_RACES;
    public static int[] MISSION_PLAYER_RACES;
    public static int[] MISSION_AI_WIZARDRY;
    public static int[][] MISSION_START_COND;
    public int taxTicker = 0;
    /**
     * Raw Vectors hold plain Object, so each element read needs a cast to its real type.
     */
    public Vector liveObjects = new Vector();
    public Vector spells = new Vector();
    public Vector flyingTexts = new Vector();
    public Vector centerTexts = new Vector();
    public Vector dyingAnims = new Vector();

}
