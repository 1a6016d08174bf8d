/*
 * Holds the balance tables used across the game as static arrays and, per instance, the running
 * match: two Warlord sides, the Vectors of live objects, spells and texts, and the rules that
 * resolve combat. initGameObjects sets both sides up, either from the campaign tables or from a
 * skirmish difficulty. doTurn then runs once per game turn: it pays taxes on a countdown, recounts
 * units, updates the wall, siege and fear flags, and finally lets each Warlord produce. The
 * combatTurn and combatCastleTurn overloads roll one hit and return its damage, while
 * computeAbilities and the shot path apply unit abilities straight to hit points and resources as
 * side effects. Every ability or bonus that fires also queues a FlyingText or CenterText, which
 * moveFlyingTexts ages and lifts each frame.
 */
package com.brisarel.castlelords;

import java.util.Vector;
import com.quabenor.util.XCanvas;

/**
 * Game constants, static balance tables and the state of the running game.
 */
public class GameObjects {

// <editor-fold defaultstate="collapsed" desc=" Constants ">
    public static final int MAX_UNIT_LEVEL = 5;
    public static final int MAX_UNITS_IN_BATCH = 3;
    /**
     * Reload value for taxTicker. doTurn counts the ticker down by one per turn and pays resources
     * on the turn that finds it at 0, then reloads it. With 5 that makes five counting turns and
     * one payout, so taxes arrive every sixth turn.
     */
    public static final int TAX_PAUSE = 5;
    /**
     * Vertical step in pixels between stacked flying texts over one unit in computeAbilities.
     * Offsets start at 20, so successive texts sit 20, 30 and 40 pixels above the unit's position.
     */
    public static final int TEXT_OFFSET_DIFF = 10;
    public static final int MAX_BESIEGERS_NUM = 3;
    /**
     * Quest type codes. MISSION_TYPES holds these values, and initGameObjects copies one into
     * questType for a campaign mission.
     */
    public static final int QUEST_NORMAL     = 0;
    public static final int QUEST_DEFENSE    = 1;
    public static final int QUEST_ATTACK     = 2;
    public static final int QUEST_RESOURCES  = 3;
    public static final int QUEST_KILL_BOSS  = 4;
    /**
     * Flying and center text types. The combat code passes 2 for ability names and 5 for '+N' heal
     * numbers, and performStackBonuses passes 3 for blue and 4 for red. FlyingText chooses its
     * glyph mapping from this value.
     */
    public static final int TEXT_TYPE_UNKNOWN = 0;
    public static final int TEXT_TYPE_DAMAGE = 1;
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
     * BOSS is 6 and WALL is 5, out of source order. computeAbilities often tests BOSS, WALL and
     * CANNON together as targets that an ability cannot affect.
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
    /**
     * RESOURCE_CAPS holds three entries, matching the three codes here.
     */
    public static final int STONES=1;
    public static final int MANA=2;
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc=" Races ">
    public static final int BARBARIANS_SIDE=0;
    /**
     * Race codes. MISSION_AI_RACES holds these values, addSpell subtracts one from a non-barbarian
     * race to get a Rain type, and burning shots never affect units whose race is DEMONS_SIDE.
     */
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
     * The ability flags are single bits from bit 0 to bit 24, which gives the 25 counted by
     * NUM_ABILITIES. Combining them with | lets one int hold a unit's whole ability set.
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
     * Stack bonus flags use a separate bit space from the ability flags: FEAR_BONUS is 8, while
     * FEAR_ABILITY is 0x10. performStackBonuses tests a unit's bonuses with these values and then
     * grants the matching ability flags, so the two sets must not be mixed.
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
 * Chance arrays declared without an initializer stay null until they are assigned elsewhere, and
 * indexing one before that throws NullPointerException. Each is indexed by level - 1, so an
 * assigned array needs at least MAX_UNIT_LEVEL entries.
 */
public static int[] WARDING_CHANCES;
public static int[] VAMPIRISM_CHANCES;
public static int[] DEATHGAZE_CHANCES;
/**
 * Five entries, one for each unit level from 1 to 5. computeAbilities reads slot
 * attackerActualLevel - 1, so a level-3 attacker raised one level by morale rolls getChance(15 +
 * bonus).
 */
public static int[] SLAYER_CHANCES={5,7,10,15,20};
public static int[] DOUBLESHOT_CHANCES;
public static int[] SNIPING_CHANCES;
public static int[] BURNING_CHANCES;
public static int[] MULTITARGET_CHANCES;
public static int[] PIERCING_CHANCES;
public static int[] BURNING_PARAMS;
public static int[] DISEASE_CHANCES;
public static int[] BLOODLUST_CHANCES;
public static int[] CRUSHINGBLOW_CHANCES;
public static int[] CLEAVE_CHANCES;
public static int[] DEMOLITION_CHANCES;
public static int[] MORALE_CHANCES;
/**
 * Indexed first by the attacker's unit type and then by level - 1. computeAbilities uses the value
 * as the upper bound passed to CLGameCanvas.random for fire damage, not as a chance.
 */
public static int[][] FIRE_CHANCES;
/**
 * combatTurn reads this table at the attacker's base level, not its morale-raised level, as a
 * second way to trigger a critical hit.
 */
public static int[] BERSERK_CHANCES={2,4,6,8,10};
public static int[] ENDURE_CHANCES={100,100,100,100,100};
public static int[] ENDURE_POINTS={1,2,3,4,5};
/**
 * Loot and soul feast chances rise by 12 per level, from 50 at level 1 to 100 at level 5.
 */
public static int[] LOOT_CHANCES={50,62,74,86,100};
public static int[] BATTLECRY_CHANCES={100,100,100,100,100};
/**
 * Power points added to each ally when a battle cry is performed; a level-2 unit grants +2.
 */
public static int[] BATTLECRY_POINTS={1,2,3,4,5};
public static int[] SCAVENGING_CHANCES={100,100,100,100,100};
/**
 * Gold, or stone when the target is a wall or cannon, gained each time scavenging fires. It is
 * indexed by the attacker's base level, so morale does not raise it: level 3 gives 6.
 */
public static int[] SCAVENGING_POINTS={2,4,6,8,10};
public static int[] SOULFEAST_CHANCES={50,62,74,86,100};
public static int[] FEAR_CHANCES={100,100,100,100,100};
/**
 * Passed together with FEAR_COMBAT_POINTS to makeFear on each enemy unit when fear is performed,
 * both read at the fearing unit's level - 1.
 */
public static int[] FEAR_HP_POINTS={1,2,3,4,5};
public static int[] FEAR_COMBAT_POINTS={1,2,3,4,5};
public static int[] MORALE_SB_HP_POINTS={1,2,3,4,5};
public static int[] MORALE_SB_COMBAT_POINTS={1,2,3,4,5};

//Stats
public static int[] CASTLE_LEVEL_PP;
/**
 * The castle tables are indexed by Warlord.castleLevel, which is 0-based. initGameObjects
 * subtracts 1 from the 1-based campaign values, and the castle combat methods read CASTLE_LEVEL_PP
 * with the same index. CASTLE_LEVEL_HP gives the starting castlePower.
 */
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
/**
 * performStackBonuses adds ENDURE_POINTS[level - 1] * ENDURE_RATE hit points to each ally, so a
 * level-4 endure unit gives 4 * 2 = 8.
 */
public static int ENDURE_RATE=2;
public static int[][] archerFractions={
    {30,27,24,20,15},
    {30,27,24,20,15},
    {30,27,24,20,15},
    {30,27,24,20,15},
                };

public static int CATAPULT_HIT_PERCENTAGE;
/**
 * Row 0 is a damage multiplier, row 1 the minimum base damage and row 2 the maximum, each indexed
 * by shot level - 1. combatCastleTurn(Shot) rolls random(max - min) + min on a hit and then
 * multiplies. A level-1 hit where the random call returns 1 gives (1 + 5) * 10 = 60, and even a
 * miss deals 1 * 10 = 10.
 */
public static int[][] CATAPULT_PROPERTIES={{10,11,12,14,16},{5,5,5,5,5},{8,8,8,8,8}};

public static int[][] shotTurnDelay={{2000,15000},{3000,15000},{3000,15000},{3000,15000}};
public static int[][] upgradeShotTurnDelay={{200,1800},{350,1800},{400,1800},{300,1800}};

//</editor-fold>

//<editor-fold defaultstate="collapsed" desc="TABLES">
public static short[][] DYING_WIDTHS={{56,56,56,56,56,56,56,56},{48,48,48,48,48,48,48,48,48,48}};
public static short[][] DYING_OFFSETS={{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0,0,0}};
public static short[][] UNIT_BATTLE_OFFSETS={{47,48,0,39,4,0,0},{33,24,0,67,4,0,0},{51,68,0,40,4,0,55},{55,71,0,45,4,0,62}};

public static int[][] DYING_SIZE={{48,56,48,56,48,48,48},{48,48,48,48,48,48,48}};

/**
 * Column indexes into each ALL_SPELLS_CHAR row; the combat code reads the PERCENTAGE_POINTER
 * column. These are plain static ints, so they are 0 until assigned, and using one earlier reads
 * column 0.
 */
public static int DURATION_POINTER,COOLDOWN_POINTER,DAMAGE_POINTER,PERCENTAGE_POINTER,
                 TARGETS_POINTER,LEVEL_POINTER,BUILDTIME_POINTER,GROUP_POINTER;
/**
 * Rows are spell entries. combatTurn and computeAbilities read row Spell.MORPH_ABILITIES directly.
 * combatCastleTurn(Person) instead picks row intelligence * Spell.SPELL_COUNT +
 * Spell.MORPH_ABILITIES, treating the table as blocks of SPELL_COUNT rows, one block per
 * intelligence tier.
 */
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
/**
 * Every row holds a single weight of 5.
 */
public static int[][] ALL_MAGIC_PERSON_WEIGHT={{5},{5},{5},{5},{5},{5},{5},{5},{5},{5},{5},{5},{5},{5},{5},{5},{5},{5},{5},{5},{5},{5}};

public static int[][] unitsHP;
public static int[][] unitsPP;
public static int[] unitsBuildTime;
public static int[][] upgradeUnitsHP;
/**
 * upgradeUnitsPP is read as [race][level]. combatTurn adds upgradeUnitsPP[race][level] to a morale
 * roll, while performStackBonuses adds upgradeUnitsPP[race][level - 1] after raising the level.
 */
public static int[][] upgradeUnitsPP;
public static int[][] upgradeUnitsPriceGLD;
public static int[][] upgradeUnitsPriceSTN;
public static int[][] upgradeUnitsPriceMNA;
public static int[][] upgradeBuildTime;
public static int[] buildingsBuildTime;
public static int[][] unitsPrice;
public static int[][] BUILDINGS_PRICES;
/**
 * Three caps of 9999, one for each resource code.
 */
public static int[] RESOURCE_CAPS={9999,9999,9999};
public static int[][] SKILL_COSTS;

/**
 * One entry per race, each with two frame sequences. Every frame number repeats four times in a
 * row, so stepping one slot at a time shows each frame for four steps.
 */
public static int[][][] BOSS_ANIM_SEQ={
    {{0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3},{4,4,4,4,5,5,5,5,6,6,6,6}},
    {{0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3},{4,4,4,4,5,5,5,5,6,6,6,6}},
    {{0,0,0,0,1,1,1,1},{2,2,2,2,3,3,3,3}},
    {{0,0,0,0,1,1,1,1,2,2,2,2},{3,3,3,3,4,4,4,4,5,5,5,5}}};
/**
 * The first sequence has 32 slots for the first three races and 24 for the fourth. The
 * KNIGHT_PX_DIFF rows have the same lengths: 32, 32, 32 and 24.
 */
public static int[][][] KNIGHT_ANIM_SEQ={
    {{0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5,6,6,6,6,7,7,7,7},{8,8,8,8,9,9,9,9,10,10,10,10}},
    {{0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5,6,6,6,6,7,7,7,7},{8,8,8,8,9,9,9,9,10,10,10,10}},
    {{0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5,6,6,6,6,7,7,7,7},{8,8,8,8,9,9,9,9,10,10,10,10}},
    {{0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5},{6,6,6,6,7,7,7,7,8,8,8,8}}};
/**
 * The first sequences here are 16, 32, 32 and 16 slots long, the same lengths as the RIDER_PX_DIFF
 * rows.
 */
public static int[][][] RIDER_ANIM_SEQ={
    {{0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3},{4,4,4,4,5,5,5,5,6,6,6,6}},
    {{0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5,6,6,6,6,7,7,7,7},{8,8,8,8,9,9,9,9,10,10,10,10}},
    {{0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3,4,4,4,4,5,5,5,5,6,6,6,6,7,7,7,7},{8,8,8,8,9,9,9,9,10,10,10,10}},
    {{0,0,0,0,1,1,1,1,2,2,2,2,3,3,3,3},{4,4,4,4,5,5,5,5,6,6,6,6}}};

public static int CATAPULT_PX_DIFF;
public static int[][] KNIGHT_PX_DIFF={
    {6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6},
    {6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6},
    {6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6},
    {6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6,6}};
public static int[][] RIDER_PX_DIFF={
    {8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8},
    {8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8},
    {8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8},
    {8,8,8,8,8,8,8,8,8,8,8,8,8,8,8,8}};
//</editor-fold>

//====================================================================================================================
//============================== Game Objects Class Area ========================================
//====================================================================================================================

    public Warlord blueWarlord = new Warlord(this, false);
    /**
     * Both warlords are created here and then replaced by initGameObjects, which the constructor
     * calls. Red is rebuilt every time; blue is rebuilt only outside a campaign.
     */
    public Warlord redWarlord = new Warlord(this, false);
    public Warlord playerW;
    public Warlord enemyW;
    /**
     * Set to the mission argument by initGameObjects. The initial value of 1 is overwritten by the
     * constructor's call with 0.
     */
    public int level = 1;
    public int flag;
    public int score, lordLevel;
    /**
     * Holds one of the QUEST_ codes for a campaign mission. Skirmish sets GOAL_TOTAL_ELIMINATION,
     * which shares the value 0 with QUEST_NORMAL.
     */
    public int questType;
    //Buying params
    public int requiredGold = 0;
    public int requiredStones = 0;
    public int requiredMana = 0;
    public boolean[] isBossAlive = new boolean[]{true, true};
    public static int[] SPELLS_PRICES;
    public static final int VILLAGE = 0;
    public static final int MINE = 1;
    public static final int SHRINE = 2;
    public static final int REPAIR = 3;
    public static final int DEFENCE = 4;
    public static final int UPGRADE = 6;
    /**
     * Indexed by campaign mission - 1, so missions 1 to 17 are valid. Mission 8, for example,
     * reads index 7 and gets 4, QUEST_KILL_BOSS.
     */
    public static int[] MISSION_TYPES = {0,0,0,1,0,2,0,4,0,3,0,4,1,0,2,0,4};
    /**
     * Race code of the red side for each mission; mission 11 reads index 10 and gets 3,
     * DEMONS_SIDE.
     */
    public static int[] MISSION_AI_RACES = {1,1,1,2,0,1,2,0,2,1,3,2,3,1,2,3,3};
    public static int[] MISSION_PLAYER_RACES = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    /**
     * Copied into redWarlord.wizardry for each campaign mission.
     */
    public static int[] MISSION_AI_WIZARDRY = {0,1,0,1,0,1,1,0,1,0,0,1,0,1,1,0,0};
    /**
     * Seventeen rows, one per mission, each with twelve columns named by the START_ constants
     * below. The columns hold the 1-based castle level, villages and mines for blue then red,
     * followed by gold, stones and mana pairs. Mission 4's row gives blue castle index 0 and red
     * castle index 1, two villages and one mine for each side, 500 gold and 300 stones each, and
     * 300 mana for blue against 200 for red.
     */
    public static int[][] MISSION_START_COND = {
    {1,1,1,1,1,1, 1500,300, 400,200, 300,100}, {1,1,1,1,1,1, 500,300, 300,200, 200,100},
    {1,1,1,1,0,1, 400,300, 200,200, 200,150}, {1,2,2,2,1,1, 500,500, 300,300, 300,200},
    {1,1,1,2,1,1, 400,400, 300,300, 300,200}, {2,1,2,1,1,1, 600,400, 400,300, 300,200},
    {2,2,2,2,1,1, 600,600, 400,400, 300,300}, {2,2,2,2,2,1, 700,700, 400,400, 400,300},
    {2,2,2,2,2,2, 700,700, 400,400, 400,300}, {2,2,2,2,2,2, 600,600, 400,400, 300,300},
    {2,2,3,3,2,2, 800,800, 500,500, 400,400}, {2,3,3,3,2,2, 900,900, 500,500, 500,400},
    {2,3,3,3,2,2, 900,1000, 500,600, 500,500}, {3,3,3,3,2,2, 1000,1000, 600,600, 500,500},
    {3,2,3,3,3,3, 1000,1000, 600,600, 600,600}, {3,3,3,4,3,3, 1200,1200, 700,700, 700,700},
    {3,3,4,4,3,3, 1500,1500, 800,800, 800,800}};
    /**
     * Turns left before the next tax payout; see TAX_PAUSE.
     */
    public int taxTicker = 0;
    /**
     * Raw Vectors, so every read casts. The loops here walk them by index, and the removal loops
     * step the index back after removeElementAt so the element that shifts down is not skipped.
     */
    public Vector liveObjects = new Vector();
    public Vector spells = new Vector();
    public Vector flyingTexts = new Vector();
    public Vector centerTexts = new Vector();
    public Vector dyingAnims = new Vector();


    /**
     * Spell type codes handled by addSpell. A type with no case there is only added to the spells
     * Vector, with no start-up effect.
     */
    public static final byte SPELL_RAIN = 1;
    public static final byte SPELL_ARMAGEDDON = 2;
    public static final byte SPELL_DISENCHANT = 3;
    public static final byte SPELL_EARTHQUAKE = 4;
    public static final byte SPELL_HAND_OF_ARCHER = 7;
    public static final byte SPELL_HAND_OF_WRAITH = 8;




    public static final int GOAL_TOTAL_ELIMINATION = 0;

    // column indexes into MISSION_START_COND rows
    public static final int START_CASTLE_LEVEL_BLUE = 0;
    public static final int START_CASTLE_LEVEL_RED = 1;
    public static final int START_VILLAGES_BLUE = 2;
    public static final int START_VILLAGES_RED = 3;
    public static final int START_MINES_BLUE = 4;
    public static final int START_MINES_RED = 5;
    public static final int START_GOLD_BLUE = 6;
    public static final int START_GOLD_RED = 7;
    public static final int START_STONES_BLUE = 8;
    public static final int START_STONES_RED = 9;
    public static final int START_MANA_BLUE = 10;
    public static final int START_MANA_RED = 11;








    /**
     * Starts as a skirmish at difficulty 0, so a new instance has both warlords freshly built and
     * given resources without any campaign data.
     */
    public GameObjects()
    {
        initGameObjects(0, false);
    }

    /**
     * Sets up both sides for a match. With campaign true, mission is 1-based and selects a row of
     * every MISSION_ table; the blue warlord object is kept, but its castle, buildings and
     * resources are overwritten. With campaign false, mission is a skirmish difficulty that shifts
     * starting strength from blue to red. Campaign callers must pass 1 to 17, because the tables
     * have seventeen rows.
     */
    public void initGameObjects(int mission, boolean campaign) {
        level = mission;

        if (!campaign) {
            blueWarlord = new Warlord(this, false);
        }

        // Red is always rebuilt, so its battle and magic persons are set fresh for each mission
        // below.
        redWarlord = new Warlord(this, false);

        // In a campaign both sides are reset with 0; in a skirmish the difficulty is passed to the
        // red side.
        blueWarlord.resetBattleSettings(0);
        redWarlord.resetBattleSettings(campaign ? 0 : mission);
        // Reloading the tax ticker and clearing queued texts keeps a new match from paying out at
        // once or showing texts left from the last one.
        taxTicker = TAX_PAUSE;
        centerTexts.removeAllElements();
        flyingTexts.removeAllElements();

        if (campaign) {
            // Campaign missions are 1-based, so every table lookup below uses mission - 1.
            questType = MISSION_TYPES[mission - 1];

            // The table holds 1-based castle levels, and subtracting 1 turns them into indexes
            // into CASTLE_LEVEL_HP. Mission 1 therefore starts blue at castle index 0 with
            // castlePower CASTLE_LEVEL_HP[0].
            blueWarlord.castleLevel = MISSION_START_COND[mission - 1][START_CASTLE_LEVEL_BLUE] - 1;
            blueWarlord.castlePower = CASTLE_LEVEL_HP[blueWarlord.castleLevel];
            blueWarlord.villages = MISSION_START_COND[mission - 1][START_VILLAGES_BLUE];
            blueWarlord.mines = MISSION_START_COND[mission - 1][START_MINES_BLUE];
            // Shrines are not in the start table, so both sides start a campaign mission with
            // none.
            blueWarlord.shrines = 0;

            blueWarlord.money = MISSION_START_COND[mission - 1][START_GOLD_BLUE];
            blueWarlord.stones = MISSION_START_COND[mission - 1][START_STONES_BLUE];
            blueWarlord.mana = MISSION_START_COND[mission - 1][START_MANA_BLUE];

            redWarlord.castleLevel = MISSION_START_COND[mission - 1][START_CASTLE_LEVEL_RED] - 1;
            redWarlord.castlePower = CASTLE_LEVEL_HP[redWarlord.castleLevel];
            redWarlord.villages = MISSION_START_COND[mission - 1][START_VILLAGES_RED];
            redWarlord.mines = MISSION_START_COND[mission - 1][START_MINES_RED];
            redWarlord.shrines = 0;

            redWarlord.money = MISSION_START_COND[mission - 1][START_GOLD_RED];
            redWarlord.stones = MISSION_START_COND[mission - 1][START_STONES_RED];
            redWarlord.mana = MISSION_START_COND[mission - 1][START_MANA_RED];

            // Only the red side takes a race and wizardry from the tables; blue keeps its own.
            redWarlord.race = MISSION_AI_RACES[mission - 1];
            redWarlord.wizardry = MISSION_AI_WIZARDRY[mission - 1];

            // Each mission gives the red side a fixed set of battle and magic persons. Missions 1
            // to 4 share one set, and missions 12 and 15 to 17 add battle persons only.
            switch (mission) {
                case 1:
                case 2:
                case 3:
                case 4:
                    redWarlord.addBattlePerson(Warlord.SPAMMER1);
                    redWarlord.addBattlePerson(Warlord.TITAN1);
                    redWarlord.addMagicPerson(Warlord.MSPAMMERDD1);
                    redWarlord.addMagicPerson(Warlord.ENCHANTER);
                    break;
                case 5:
                    redWarlord.addBattlePerson(Warlord.SPAMMER1);
                    redWarlord.addBattlePerson(Warlord.VALIANT3);
                    redWarlord.addBattlePerson(Warlord.SPAMMER3);
                    redWarlord.addMagicPerson(Warlord.CHIEFTAIN);
                    break;
                case 6:
                    redWarlord.addBattlePerson(Warlord.SPAMMER3);
                    redWarlord.addBattlePerson(Warlord.VALIANT1);
                    redWarlord.addMagicPerson(Warlord.ENCHANTER);
                    redWarlord.addMagicPerson(Warlord.ARMORER);
                    redWarlord.addMagicPerson(Warlord.BALANCED);
                    redWarlord.addMagicPerson(Warlord.BERSERK);
                    break;
                case 7:
                    redWarlord.addBattlePerson(Warlord.SPAMMER2);
                    redWarlord.addBattlePerson(Warlord.VALIANT2);
                    redWarlord.addBattlePerson(Warlord.TITAN2);
                    redWarlord.addMagicPerson(Warlord.MSPAMMERDD1);
                    redWarlord.addMagicPerson(Warlord.ENGINEER);
                    redWarlord.addMagicPerson(Warlord.BALANCED);
                    redWarlord.addMagicPerson(Warlord.ENCHANTER);
                    break;
                case 8:
                    redWarlord.addBattlePerson(Warlord.DEFENDER);
                    redWarlord.addBattlePerson(Warlord.TITAN3);
                    redWarlord.addMagicPerson(Warlord.MSPAMMERDD1);
                    redWarlord.addMagicPerson(Warlord.ENGINEER);
                    redWarlord.addMagicPerson(Warlord.BALANCED);
                    redWarlord.addMagicPerson(Warlord.ENCHANTER);
                    break;
                case 9:
                    redWarlord.addBattlePerson(Warlord.TITAN3);
                    redWarlord.addBattlePerson(Warlord.VALIANT3);
                    redWarlord.addMagicPerson(Warlord.ENCHANTER);
                    redWarlord.addMagicPerson(Warlord.ARMORER);
                    redWarlord.addMagicPerson(Warlord.BALANCED);
                    redWarlord.addMagicPerson(Warlord.BERSERK);
                    break;
                case 10:
                    redWarlord.addBattlePerson(Warlord.AVERAGEJOE);
                    redWarlord.addBattlePerson(Warlord.SPAMMER2);
                    redWarlord.addBattlePerson(Warlord.VALIANT1);
                    redWarlord.addMagicPerson(Warlord.MSPAMMERDD1);
                    redWarlord.addMagicPerson(Warlord.ENGINEER);
                    redWarlord.addMagicPerson(Warlord.BALANCED);
                    redWarlord.addMagicPerson(Warlord.ENCHANTER);
                    break;
                case 11:
                    redWarlord.addBattlePerson(Warlord.SPAMMER1);
                    redWarlord.addBattlePerson(Warlord.SPAMMER2);
                    redWarlord.addBattlePerson(Warlord.VALIANT1);
                    redWarlord.addMagicPerson(Warlord.MIXED1);
                    redWarlord.addMagicPerson(Warlord.ARMORER);
                    redWarlord.addMagicPerson(Warlord.BALANCED);
                    redWarlord.addMagicPerson(Warlord.BERSERK);
                    break;
                case 12:
                    redWarlord.addBattlePerson(Warlord.SPAMMER2);
                    redWarlord.addBattlePerson(Warlord.SPAMMER3);
                    redWarlord.addBattlePerson(Warlord.VALIANT2);
                    break;
                case 13:
                    redWarlord.addBattlePerson(Warlord.DEFENDER);
                    redWarlord.addBattlePerson(Warlord.TITAN2);
                    redWarlord.addBattlePerson(Warlord.VALIANT2);
                    redWarlord.addMagicPerson(Warlord.MIXED2);
                    redWarlord.addMagicPerson(Warlord.MSPAMMERDD2);
                    redWarlord.addMagicPerson(Warlord.ENCHANTER);
                    redWarlord.addMagicPerson(Warlord.ENGINEER);
                    break;
                case 14:
                    redWarlord.addBattlePerson(Warlord.DEFENDER);
                    redWarlord.addBattlePerson(Warlord.TITAN3);
                    redWarlord.addBattlePerson(Warlord.VALIANT3);
                    redWarlord.addMagicPerson(Warlord.ENCHANTER);
                    redWarlord.addMagicPerson(Warlord.ARMORER);
                    redWarlord.addMagicPerson(Warlord.BALANCED);
                    redWarlord.addMagicPerson(Warlord.BERSERK);
                    break;
                case 15:
                    redWarlord.addBattlePerson(Warlord.VALIANT2);
                    redWarlord.addBattlePerson(Warlord.TITAN2);
                    redWarlord.addBattlePerson(Warlord.TITAN3);
                    break;
                case 16:
                    redWarlord.addBattlePerson(Warlord.VALIANT2);
                    redWarlord.addBattlePerson(Warlord.TITAN2);
                    redWarlord.addBattlePerson(Warlord.SPAMMER2);
                    break;
                case 17:
                    redWarlord.addBattlePerson(Warlord.SPAMMER3);
                    redWarlord.addBattlePerson(Warlord.TITAN3);
                    redWarlord.addBattlePerson(Warlord.DEFENDER);
                    break;
                default:
                    redWarlord.addBattlePerson(Warlord.SPAMMER1);
            }

        } else {
            // In a skirmish, each step of mission moves one castle level, 500 of each resource and
            // one of each building from blue to red. At 0, blue has castle index 2, 1500 of each
            // resource and three villages, mines and shrines, while red has castle index 0, 1000
            // of each, one of each building and level 3. At 2, blue has castle index 0, 500 of
            // each and one of each building, while red has castle index 2, 2000 of each, three of
            // each and level 9.
            questType = GOAL_TOTAL_ELIMINATION;

            blueWarlord.castleLevel = 2 - mission;
            blueWarlord.castlePower = CASTLE_LEVEL_HP[blueWarlord.castleLevel];

            blueWarlord.money = 1500 - 500 * mission;
            blueWarlord.stones = 1500 - 500 * mission;
            blueWarlord.mana = 1500 - 500 * mission;

            blueWarlord.villages = 3 - mission;
            blueWarlord.mines = 3 - mission;
            blueWarlord.shrines = 3 - mission;

            redWarlord.castleLevel = mission;
            redWarlord.castlePower = CASTLE_LEVEL_HP[redWarlord.castleLevel];
            redWarlord.money = 1000 + 500 * mission;
            redWarlord.stones = 1000 + 500 * mission;
            redWarlord.mana = 1000 + 500 * mission;

            redWarlord.villages = 1 + mission;
            redWarlord.mines = 1 + mission;
            redWarlord.shrines = 1 + mission;
            redWarlord.level = (mission + 1) * 3;

            if (mission == -1) {
                blueWarlord.money = redWarlord.money = 1000;
                blueWarlord.stones = redWarlord.stones = 1000;
                blueWarlord.mana = redWarlord.mana = 1000;

                blueWarlord.villages = redWarlord.villages = 1;
                blueWarlord.mines = redWarlord.mines = 1;
            }
        }
    }

    /**
     * Advances the match by one turn, and the order of steps matters. Counters are reset before
     * the scan refills them, the fear and siege steps need the completed scan, and produce runs
     * last so each warlord acts on this turn's counts and its wall and siege flags.
     */
    public void doTurn() {
        if (taxTicker > 0) {
            taxTicker--;
        } else {
            blueWarlord.increaseResources();
            redWarlord.increaseResources();
            taxTicker = TAX_PAUSE;
        }
        blueWarlord.resetUnitCounters();
        redWarlord.resetUnitCounters();
        blueWarlord.countdown();
        redWarlord.countdown();
        // The stack continuum flags start true and drop to false at the first walker of a side
        // that cannot count as a besieger. No later walker of that side is counted after that, so
        // besiegers counts only an unbroken run from the front of liveObjects.
        boolean blueStackContinuum = true;
        boolean redStackContinuum = true;
        boolean blueBesieger = false;
        boolean redBesieger = false;
        boolean blueWraith = false;
        boolean redWraith = false;
        // Each side may build a wall unless the scan below finds an enemy unit past a threshold: a
        // blue unit right of x 468 blocks red, and a red unit left of x 252 blocks blue.
        blueWarlord.canBuildWall = true;
        redWarlord.canBuildWall = true;

        for (int i = 0; i < getLiveObjects().size(); i++) {
            GameObject temp = (GameObject) getLiveObjects().elementAt(i);

            if ((temp instanceof Person)) {
                if (temp.isOwnedByBlue()) {
                    blueWarlord.unitsCounts[((Person) temp).type]++;
                    if (temp.positionX > 468) {
                        redWarlord.canBuildWall = false;
                    }
                    // Any blue unit carrying the fear bonus marks blue as able to keep fear on red
                    // units; the second loop relies on this flag.
                    if (((Person) temp).hasStackBonus(FEAR_BONUS)) blueWraith=true;
                } else {
                    redWarlord.unitsCounts[((Person) temp).type]++;
                    if (temp.positionX < 252) {
                        blueWarlord.canBuildWall = false;
                    }
                    if (((Person) temp).hasStackBonus(FEAR_BONUS)) redWraith=true;
                }
            }

            // Without a person on the spike, a side's besieger flag is false, so its first walker
            // ends the run and no besieger is counted for it.
            if (blueWarlord.personOnSpike !=null) {
                blueBesieger = blueWarlord.personOnSpike.besieger;
            } else {
                blueBesieger = false;
            }
            if (redWarlord.personOnSpike !=null) {
                redBesieger = redWarlord.personOnSpike.besieger;
            } else {
                redBesieger = false;
            }

            // A walker extends its side's run when the spike person is a besieger and the walker
            // either has not moved or is a besieger itself.
            if (temp instanceof Walker) {//here stack continuum check
                if (temp.isOwnedByBlue()) {
                    if (blueBesieger && blueStackContinuum && (!temp.moved || ((Person) temp).besieger)) {
                        blueWarlord.besiegers++;
                    } else {
                        blueStackContinuum = false;
                    }
                } else {
                    if (redBesieger && redStackContinuum && (!temp.moved || ((Person) temp).besieger)) {
                        redWarlord.besiegers++;
                    } else {
                        redStackContinuum = false;
                    }
                }
            }
        }

        // Runs as a separate pass because a unit's fear is removed only when no enemy unit in the
        // whole list holds the fear bonus, which is known only after the first scan ends. For
        // example, a red unit with the fear ability loses it when blueWraith stays false.
        for (int i = 0; i < getLiveObjects().size(); i++) {
            GameObject temp = (GameObject) getLiveObjects().elementAt(i);
            if (temp instanceof Walker || temp instanceof Boss) { //here fear check
                Person temp2 = (Person) temp;
                if (temp2.ownedByBlue == true && (redWraith == false && temp2.hasStackAbility(FEAR_ABILITY)==true)) temp2.removeFear();
                if (temp2.ownedByBlue == false && (blueWraith == false && temp2.hasStackAbility(FEAR_ABILITY)==true)) temp2.removeFear();
            }
        }

        // A side is under siege whenever the other side counted at least one besieger this turn.
        if (blueWarlord.besiegers > 0) {
            redWarlord.underSiege = true;
        } else {
            redWarlord.underSiege = false;
        }
        if (redWarlord.besiegers > 0) {
            blueWarlord.underSiege = true;
        } else {
            blueWarlord.underSiege = false;
        }
        blueWarlord.produce();
        redWarlord.produce();
    }

    /**
     * Returns its argument, so a caller can add the object and keep the reference in one
     * expression.
     */
    public GameObject addLiveObject(GameObject obj) {
        liveObjects.addElement(obj);
        return obj;
    }

    public void removeLiveObject(GameObject obj) {
        liveObjects.removeElement(obj);
    }

    public Vector getLiveObjects() {
        return liveObjects;
    }

    /**
     * Removes every Archer of the given side in one pass over liveObjects; passing true targets
     * blue-owned archers.
     */
    public void removeAllArchers(boolean blue) {
        for (int i = 0; i < getLiveObjects().size(); i++) {
            GameObject temp = (GameObject) getLiveObjects().elementAt(i);
            if (temp instanceof Archer && temp.isOwnedByBlue() == blue) {
                getLiveObjects().removeElementAt(i);
                // the next element shifted into slot i
                i--;
            }
        }
    }

    /**
     * Records the spell and starts its one-off visual or game effect on the canvas. The owning
     * warlord is chosen from the spell's ownedByBlue, which also decides which side a rain or hand
     * effect belongs to.
     */
    public void addSpell(Spell spell) {
        spells.addElement(spell);
        Warlord warlord = ((GameObject) spell).ownedByBlue ? blueWarlord : redWarlord;

        switch (spell.type) {
            case SPELL_ARMAGEDDON:
                CLGameCanvas.startArmageddon();
                break;
            case SPELL_DISENCHANT:
                CLGameCanvas.startDisenchant();
                break;
            case SPELL_RAIN:
                // For a barbarian caster no Rain is built and spikes start instead, so that side's
                // rain slot on the canvas is set to null. For races 1 to 3 the Rain type is race -
                // 1, which gives 0 to 2.
                Rain rain = null;
                if (warlord.race != BARBARIANS_SIDE) {
                    rain = new Rain((byte) (warlord.race - 1), 0, 150, ((GameObject) spell).ownedByBlue, spell.duration);
                } else {
                    CLGameCanvas.initSpikes(((GameObject) spell).ownedByBlue, spell.duration);
                }
                if (((GameObject) spell).isOwnedByBlue()) {
                    CLGameCanvas.blueRain = rain;
                } else {
                    CLGameCanvas.redRain = rain;
                }
                break;
            case SPELL_EARTHQUAKE:
                CLGameCanvas.startEarthQuake(2000);
                break;
            case SPELL_HAND_OF_ARCHER:
                CLGameCanvas.startHandOf(10, 1, ((GameObject) spell).ownedByBlue);
                break;
            case SPELL_HAND_OF_WRAITH:
                CLGameCanvas.startHandOf(10, 2, ((GameObject) spell).ownedByBlue);
                break;
        }
    }








    /**
     * A short text that rises from a point on the battlefield. Its glyph bytes are computed once
     * in the constructor: type 2, the ability-name type, uses the full font mapping, and every
     * other type uses the digits-and-sign mapping, so letters in a text of another type become -1
     * glyphs.
     */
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
            byte_text = GameObjects.convertToByteString(text, (type != 2));
        }

        byte[] byte_text;
    }

    /**
     * A banner drawn at the fixed point 120, 73 rather than at a unit. Its text goes through the
     * full font mapping and is then split by the announcement font into lines that fit
     * XCanvas.WIDTH, giving one byte array per line.
     */
    class CenterText {
        public String text;
        public int showTime;
        public int x;
        public int y;
        public int type;

        public CenterText(String text, int showTime, int type) {
            this.text = text;
            this.showTime = showTime;
            this.x = 120;
            this.y = 73;
            this.type = type;
            byte_text = CLImageTracker.font_announcements.splitText(GameObjects.convertToByteString(text, false),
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
     * Ages every flying text by one step and lifts it 3 pixels; moveX is 0, so texts never drift
     * sideways. A text is removed on the first call that finds showTime below 0. A text created
     * with 10 therefore moves 11 times, rising 33 pixels, and is dropped on the 12th call.
     */
    public void moveFlyingTexts() {
        int moveX = 0;
        int moveY = 3;

        for (int i = 0; i < flyingTexts.size(); i++) {
            FlyingText flyingText = (FlyingText) flyingTexts.elementAt(i);

            if (flyingText.showTime < 0) {
                flyingTexts.removeElementAt(i);
                // the next element shifted into slot i
                i--;
            } else {
                flyingText.showTime--;
                flyingText.x -= moveX;
                flyingText.y -= moveY;
            }
        }
    }

    /**
     * Resolves one melee exchange and returns the damage the defender should take. It returns 0
     * when the attacker has no power points, when it has the blind ability, or when the defending
     * warlord holds the blind enchantment; otherwise the result is at least 1. Effects from
     * computeAbilities are applied to units and warlords directly and are not part of the returned
     * value.
     */
    public int combatTurn(Person attacker, Person defender) {

        // A hit on an Etherlord boss triggers its red effect even when the hit later deals no
        // damage.
        if (defender instanceof Boss) {
            Boss boss = (Boss) defender;
            System.out.println("Attacker hits boss !! " + boss.bossType);

            if (boss.bossType == Boss.BOSS_ETHERLORD) {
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

        // aBonus and dBonus are the MORPH_ABILITIES percentage of the warlord that owns each unit,
        // or 0. They raise every chance roll the attacker or the defender makes below.
        if (attacker.ownedByBlue) {
            // Attacker enchantment 18 bonus
            aBonus = blueWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES)
                    ? ALL_SPELLS_CHAR[Spell.MORPH_ABILITIES][PERCENTAGE_POINTER]
                    : 0;

            // Defender enchantment 18 bonus
            dBonus = redWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES)
                    ? ALL_SPELLS_CHAR[Spell.MORPH_ABILITIES][PERCENTAGE_POINTER]
                    : 0;
        } else {
            // Attacker enchantment 18 bonus
            aBonus = redWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES)
                    ? ALL_SPELLS_CHAR[Spell.MORPH_ABILITIES][PERCENTAGE_POINTER]
                    : 0;

            // Defender enchantment 18 bonus
            dBonus = blueWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES)
                    ? ALL_SPELLS_CHAR[Spell.MORPH_ABILITIES][PERCENTAGE_POINTER]
                    : 0;
        }

        if (attacker.hasAbility(BLIND_ABILITY)) {
            // No units are killed.
            return 0;
        }

        // Morale of attacker
        if (attacker.hasBasicAbility(MORALE_ABILITY)
                && GameObject
                .getChance(
                        MORALE_CHANCES[attacker.getActualLevel() - 1]
                                + aBonus)) {
            // A morale proc widens the attack roll by the upgrade power for the unit's race and
            // current level. Below MAX_UNIT_LEVEL it also passes one extra level to
            // computeAbilities, so the ability tables are read one level higher.
            attackerMoraleBonus = upgradeUnitsPP[attacker.race][attacker.level];
            if (attacker.level < MAX_UNIT_LEVEL)
                actualAttackerLevelMorale = 1;
            attacker.lastAbility = CLLocales.getString("MORALE");
            addFlyingText(new FlyingText(attacker.lastAbility, 10, attacker.getPositionX(),
                    attacker.getPositionY() - 20, 2));
        }

        // Morale of defender
        if (defender.hasBasicAbility(MORALE_ABILITY)
                && GameObject
                .getChance(
                        MORALE_CHANCES[defender.getActualLevel() - 1]
                                + dBonus)) {
            defenderMoraleBonus = upgradeUnitsPP[defender.race][defender.level];
            if (defender.level < MAX_UNIT_LEVEL)
                actualDefenderLevelMorale = 1;
            defender.lastAbility = CLLocales.getString("MORALE");
            addFlyingText(new FlyingText(defender.lastAbility, 10, defender.getPositionX(),
                    defender.getPositionY() - 20, 2));
        }

        // Attack and defence are independent random rolls whose bound is power points + 5 plus any
        // morale bonus; ties go to the attacker.
        int attack = CLGameCanvas.random(
                attacker.getPowerPoints()
                        + 5 + attackerMoraleBonus);
        int defend = CLGameCanvas.random(
                defender.getPowerPoints()
                        + 5 + defenderMoraleBonus);

        // A lost roll still deals 1, and a won roll deals random(4) + 5.
        damageValue = 1;

        if (attack >= defend)
            damageValue = CLGameCanvas.random(4) + 5;

        // Walls never take critical hits. The critical chance grows with the winning margin in
        // steps of 4: attack 20 against defend 8 gives 5 + 12 / 4 = 8, so a random(100) below 8
        // crits. A berserk attacker also crits when its base-level chance succeeds. A critical
        // replaces the damage with CRITICAL_HIT_DPOINTS, which is 12.
        if (damageValue > 1 && defender.type != WALL)
            if ((CLGameCanvas.random(100) < 5 + (attack - defend) / 4)
                    || ((attacker.hasAbility(BERSERK_ABILITY))
                    && (GameObject.getChance(BERSERK_CHANCES[attacker.level - 1]))))
                damageValue = CRITICAL_HIT_DPOINTS;

        // The blind enchantment check comes after the morale texts are queued, so a blocked hit
        // can still show MORALE over either unit.
        Warlord dw = (defender.ownedByBlue) ? blueWarlord : redWarlord;

        // Enchantment 13 on the defending warlord blocks all damage
        if (dw.hasEnchantmentType(Spell.BLIND)) {
            return 0;
        }

        // Defender warlord ability 1
        if (defender.ownedByBlue) {
            // Protector on the defender's warlord removes one point only when damage is above 1,
            // so it cannot push damage under 1.
            if ((blueWarlord.hasAbility(Warlord.PROTECTOR_ABILITY))
                    && GameObject.getChance(Warlord.getProtectorChance(blueWarlord.level) + dBonus)) {
                if (damageValue > 1)
                    damageValue--;
            }
        } else if ((redWarlord.hasAbility(Warlord.PROTECTOR_ABILITY))
                && GameObject.getChance(Warlord.getProtectorChance(redWarlord.level) + dBonus)) {
            if (damageValue > 1)
                damageValue--;
        }

        // Attacker warlord ability 2
        if (attacker.ownedByBlue) {
            // Berserk on the attacker's warlord adds one point, so a critical of 12 can become 13.
            if (blueWarlord.hasAbility(Warlord.BERSERK_ABILITY)
                    && GameObject.getChance(Warlord.getBerserkChance(blueWarlord.level) + aBonus))
                damageValue++;
        } else if (redWarlord.hasAbility(Warlord.BERSERK_ABILITY)
                && GameObject.getChance(Warlord.getBerserkChance(redWarlord.level) + aBonus))
            damageValue++;

        // A diseased attacker halves any damage above 4 with integer division, so 9 becomes 4. It
        // spends one turn of disease only on such hits.
        if (attacker.diseasetime > 0 && damageValue > 4) {
            damageValue = damageValue / 2;
            attacker.diseasetime--;
        }

        // Abilities see the damage after the warlord modifiers and disease, but before the
        // defender's armor roll.
        computeAbilities(attacker, defender, actualAttackerLevelMorale, actualDefenderLevelMorale, damageValue);

        // Armor of defender
        if (defender.hasAbility(ARMOR_ABILITY)) {
            // The armor dice is subtracted from the damage. A positive dice lowers it and shows '
            // +N', a negative dice raises it and shows its minus sign, and 0 changes nothing and
            // shows no text.
            int dice = CLGameCanvas.random(6) - 1;

            if (dice != 0) {
                String armorString = "";

                if (dice > 0) {
                    armorString = " +" + dice;
                } else {
                    armorString = " " + dice;
                }
                addFlyingText(new FlyingText(CLLocales.getString("ARMOR") + armorString, 10,
                        defender.getPositionX(), defender.getPositionY() - 10,
                        2));
                damageValue = damageValue - dice;
            }
        }

        // Armor cannot reduce the result below 1.
        if (damageValue < 1)
            damageValue = 1;

        return damageValue;
    }

    /**
     * Rolls a unit's attack on a castle. castleOwnedByPlayer true means the blue castle defends,
     * and its CASTLE_LEVEL_PP at the current castle level bounds the defence roll. Returns 0 for a
     * blind attacker or when the defending warlord has the blind enchantment, and at least 1
     * otherwise.
     */
    public int combatCastleTurn(Person attacker, boolean castleOwnedByPlayer) {
        if (attacker.hasAbility(BLIND_ABILITY)) {
            // No castle damage
            return 0;
        }

        int damageValue = 1;
        int attack = CLGameCanvas.random(attacker.getPowerPoints() + 5);
        int defend = CLGameCanvas.random(castleOwnedByPlayer ? CASTLE_LEVEL_PP[blueWarlord.castleLevel] : CASTLE_LEVEL_PP[redWarlord.castleLevel]);
        int castle_bonus = 0;
        int unit_bonus = 0;

        Warlord dw = castleOwnedByPlayer ? blueWarlord : redWarlord;

        // Enchantment 13 on the defending warlord blocks all damage
        if (dw.hasEnchantmentType(Spell.BLIND)) {
            return 0;
        }

        // Here the MORPH_ABILITIES row is picked by each warlord's intelligence, as row
        // intelligence * Spell.SPELL_COUNT + MORPH_ABILITIES. castle_bonus belongs to the attacker
        // and widens the demolition multiplier below.
        if (attacker.ownedByBlue) {
            // Attacker enchantment 18 bonus
            castle_bonus = blueWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES)
                    ? ALL_SPELLS_CHAR[blueWarlord.intelligence * Spell.SPELL_COUNT
                    + Spell.MORPH_ABILITIES][PERCENTAGE_POINTER]
                    : 0;

            // Defender enchantment 18 bonus
            unit_bonus = redWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES)
                    ? ALL_SPELLS_CHAR[redWarlord.intelligence * Spell.SPELL_COUNT
                    + Spell.MORPH_ABILITIES][PERCENTAGE_POINTER]
                    : 0;
        } else {
            // Attacker enchantment 18 bonus
            castle_bonus = redWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES)
                    ? ALL_SPELLS_CHAR[redWarlord.intelligence * Spell.SPELL_COUNT
                    + Spell.MORPH_ABILITIES][PERCENTAGE_POINTER]
                    : 0;

            // Defender enchantment 18 bonus
            unit_bonus = blueWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES)
                    ? ALL_SPELLS_CHAR[blueWarlord.intelligence * Spell.SPELL_COUNT
                    + Spell.MORPH_ABILITIES][PERCENTAGE_POINTER]
                    : 0;
        }

        // Winning the roll, ties included, gives random(4) + 5; losing leaves 1.
        if (attack >= defend) {
            damageValue = CLGameCanvas.random(4) + 5;
        }

        // Demolition multiplies the damage by a random factor bounded by the base-level
        // DEMOLITION_CHANCES entry plus castle_bonus, then adds 1. Damage 7 with a factor of 3
        // becomes 22, and a factor of 0 leaves just 1.
        if (attacker.hasAbility(DEMOLITION_ABILITY)) {
            damageValue = damageValue
                    * CLGameCanvas.random(DEMOLITION_CHANCES[attacker.level - 1] + castle_bonus)
                    + 1;
            attacker.lastAbility = CLLocales.getString("DEMOL");
            addFlyingText(new FlyingText(attacker.lastAbility, 10, attacker.getPositionX(),
                    attacker.getPositionY() - 20, 2));
        }

        if (damageValue < 1)
            damageValue = 1;

        return damageValue;
    }

    /**
     * Resolves one projectile hit on a unit. Damage is random(power points) + 1; fire, sniping and
     * burning then act on the defender directly, warding can reset the damage to 1, and armor
     * adjusts it. The returned value is at least 1. Unlike melee, the MORPH_ABILITIES bonus here
     * is a flat 10.
     */
    public int combatTurn(Shot attacker, Person defender) {
        int damageValue = 1;

        Warlord attw; // Attacker
        Warlord defw; // Defender

        if (attacker.ownedByBlue) {
            attw = blueWarlord;
            defw = redWarlord;
        } else {
            attw = redWarlord;
            defw = blueWarlord;
        }

        int defenderBonus = 0;
        int attackerBonus = 0;

        // Attacker enchantment 18 bonus
        attackerBonus = attw.hasEnchantmentType(Spell.MORPH_ABILITIES) ? 10 : 0;

        // Defender enchantment 18 bonus
        defenderBonus = defw.hasEnchantmentType(Spell.MORPH_ABILITIES) ? 10 : 0;

        damageValue = CLGameCanvas.random(attacker.getPowerPoints()) + 1;
        // Clears the defender's last-damage record so that fire and sniping add onto a fresh total
        // for this shot.
        defender.setLastDamage(0);

        // Fire on a shot deals one extra hit point directly when the rolled damage is above half
        // the shot's power; with 10 power, that means rolls of 6 or more.
        if (attacker.hasAbility(FIRE_ABILITY) && damageValue > attacker.getPowerPoints() / 2) {
            defender.subHitPoints(1);
            defender.addLastDamage(1);
            attacker.lastAbility = CLLocales.getString("FIRE");
            addFlyingText(new FlyingText(attacker.lastAbility, 10, attacker.getPositionX(),
                    attacker.getPositionY() - 20, 2));
        }

        if (attacker.hasAbility(SNIPING_ABILITY)
                && GameObject.getChance(SNIPING_CHANCES[attacker.level - 1] + attackerBonus)) {
            // Sniping removes half of the defender's current hit points, rounded down, so a
            // defender at 15 loses 7. This is applied at once and is separate from the returned
            // damage.
            int crushDamage = defender.getHitPoints() / 2;
            defender.subHitPoints(crushDamage);
            defender.addLastDamage(crushDamage);
            attacker.lastAbility = CLLocales.getString("CRUSHINGSHOT");
            addFlyingText(new FlyingText(attacker.lastAbility, 10, attacker.getPositionX(),
                    attacker.getPositionY() - 20, 2));
        }

        // Units of the demon race never catch fire from burning shots.
        if (attacker.hasAbility(BURNING_ABILITY)
                && GameObject.getChance(BURNING_CHANCES[attacker.level - 1] + attackerBonus)
                && defender.race != DEMONS_SIDE) {
            defender.addBurning();
            attacker.lastAbility = CLLocales.getString("BURNING");
            addFlyingText(new FlyingText(attacker.lastAbility, 10, attacker.getPositionX(),
                    attacker.getPositionY() - 20, 2));
        }

        // Warding sets the damage to 1 before the armor roll, so a negative armor dice can still
        // raise it above 1.
        if (defender.hasAbility(WARDING_ABILITY) && GameObject.getChance(WARDING_CHANCES[defender.level - 1] + defenderBonus)) {

            damageValue = 1;
            defender.lastAbility = CLLocales.getString("WARD");

            addFlyingText(new FlyingText(defender.lastAbility, 10, defender.getPositionX(),
                    defender.getPositionY() - 20, 2));
        }
        if (defender.hasAbility(ARMOR_ABILITY)) {
            int dice = CLGameCanvas.random(6) - 1;
            if (dice != 0) {
                String armorString = "";
                if (dice > 0) {
                    armorString = " +" + dice;
                } else {
                    armorString = " " + dice;
                }
                addFlyingText(new FlyingText(CLLocales.getString("ARMOR") + armorString, 10,
                        defender.getPositionX(), defender.getPositionY() - 10,
                        2));
                damageValue = damageValue - dice;
            }
        }

        if (damageValue < 1)
            damageValue = 1;

        return damageValue;
    }

    /**
     * Rolls a shot's hit on the enemy castle, the one not owned by the shot's side. Level 0 shots
     * and blind attackers deal nothing, and neither does any shot when the defending warlord has
     * the blind enchantment. The catapult tables are read at level - 1, so levels 1 to 5 are
     * valid.
     */
    public int combatCastleTurn(Shot attacker) {
        if (attacker.level == 0)
            return 0;
        if (attacker.hasAbility(BLIND_ABILITY)) {
            // No castle damage
            return 0;
        }

        int damageValue = 1;
        int attack = CLGameCanvas.random(attacker.getPowerPoints());

        Warlord dw = attacker.ownedByBlue ? redWarlord : blueWarlord;

        int defend = CLGameCanvas.random(CASTLE_LEVEL_PP[dw.castleLevel]);

        // Enchantment 13 on the defending warlord blocks all damage
        if (dw.hasEnchantmentType(Spell.BLIND)) {
            return 0;
        }

        // A miss leaves a base damage of 1, which still goes through the multiplier below.
        if (attack >= defend)
            damageValue = CLGameCanvas.random(
                    CATAPULT_PROPERTIES[2][attacker.level - 1]
                            - CATAPULT_PROPERTIES[1][attacker.level - 1])
                    + CATAPULT_PROPERTIES[1][attacker.level - 1];
        else
            damageValue = 1;
        damageValue = damageValue * CATAPULT_PROPERTIES[0][attacker.level - 1];

        if (damageValue < 1)
            damageValue = 1;

        return damageValue;
    }





















	/**
	 * Applies the attacker's on-hit abilities one after another, each with its own chance roll,
	 * directly to hit points, last-damage records, status effects and warlord resources; it
	 * returns nothing. actualDamage is the hit being dealt and serves as the base for several
	 * effects. Negate can answer vampirism, fire, cleave, crushing blow and scavenging only when
	 * the attacker holds them as basic abilities, and bloodlust whatever its source; the other
	 * abilities cannot be negated.
	 */
	public void computeAbilities(Person attacker, Person defender,
			int attackerMoraleLevel, int defenderMoraleLevel, int actualDamage) {
		int abilityDamage = 0;
		int attackerAbilityBonus = 0;
		int defenderAbilityBonus = 0;
		// Morale can raise the level used for ability tables by one. The cap at MAX_UNIT_LEVEL
		// keeps the level - 1 index inside the five-entry tables.
		int attackerActualLevel = attacker.getActualLevel()
				+ attackerMoraleLevel;
		if (attackerActualLevel > MAX_UNIT_LEVEL) {
			attackerActualLevel = MAX_UNIT_LEVEL;
		}
		int defenderActualLevel = defender.getActualLevel()
				+ defenderMoraleLevel;
		if (defenderActualLevel > MAX_UNIT_LEVEL) {
			defenderActualLevel = MAX_UNIT_LEVEL;
		}

		//flying text offset
		//so multiple texts will not overlap
		int attackerTextOffset = 20;
		int defenderTextOffset = 20;

		// enchantment type 18 raises the ability chances of its owner
		if (attacker.ownedByBlue) {

			// These bonuses raise the chance rolls and also the random bounds used for fire and
			// demolition.
			attackerAbilityBonus = blueWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES) ? ALL_SPELLS_CHAR[Spell.MORPH_ABILITIES][PERCENTAGE_POINTER]
					: 0;
			defenderAbilityBonus = redWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES) ? ALL_SPELLS_CHAR[Spell.MORPH_ABILITIES][PERCENTAGE_POINTER]
					: 0;

		} else {

			attackerAbilityBonus = redWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES) ? ALL_SPELLS_CHAR[Spell.MORPH_ABILITIES][PERCENTAGE_POINTER]
					: 0;
			defenderAbilityBonus = blueWarlord.hasEnchantmentType(Spell.MORPH_ABILITIES) ? ALL_SPELLS_CHAR[Spell.MORPH_ABILITIES][PERCENTAGE_POINTER]
					: 0;
		}

		//vampirism
		// defender types 4, 5 and 6 are not affected
		if (attacker.hasAbility(VAMPIRISM_ABILITY)
				&& defender.type != BOSS
				&& defender.type != WALL
				&& defender.type != CANNON) {
			// Vampirism heals the attacker by actualDamage. When negated, the defender is healed
			// by that amount instead, and texts are shown over both units.
			if (GameObject
					.getChance(VAMPIRISM_CHANCES[attackerActualLevel - 1]
							+ attackerAbilityBonus)) {
				if (attacker.hasBasicAbility(VAMPIRISM_ABILITY)
						&& defender.hasAbility(NEGATE_ABILITY)
						&& GameObject
								.getChance(NEGATE_CHANCES[defenderActualLevel - 1]
										+ defenderAbilityBonus)) {
					defender.addHitPoints(actualDamage);
					attacker.lastAbility = CLLocales.getString("VAMP");
					defender.lastAbility = CLLocales.getString("NEGATE");
					addFlyingText(new FlyingText("+" + actualDamage, 10,
							defender.getPositionX(), defender
									.getPositionY()
									- defenderTextOffset,
							5));
					defenderTextOffset += TEXT_OFFSET_DIFF;
					addFlyingText(new FlyingText(defender.lastAbility, 10,
							defender.getPositionX(), defender
									.getPositionY()
									- defenderTextOffset,
							2));
					defenderTextOffset += TEXT_OFFSET_DIFF;
					addFlyingText(new FlyingText(attacker.lastAbility, 10,
							attacker.getPositionX(), attacker
									.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += TEXT_OFFSET_DIFF;
				} else {

					attacker.addHitPoints(actualDamage);
					attacker.lastAbility = CLLocales.getString("VAMP");
					addFlyingText(new FlyingText("+" + actualDamage, 10,
							attacker.getPositionX(), attacker.getPositionY()
									- attackerTextOffset,
							5));
					attackerTextOffset += TEXT_OFFSET_DIFF;
					addFlyingText(new FlyingText(attacker.lastAbility, 10,
							attacker.getPositionX(), attacker.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += TEXT_OFFSET_DIFF;
				}
			}
		}

		//fire
		if (attacker.hasAbility(FIRE_ABILITY) && actualDamage > 4) {
			// Fire damage is random, bounded by the FIRE_CHANCES entry for the attacker's unit
			// type and level plus the bonus. A negated fire burns the attacker for the same
			// amount.
			int firePoints = CLGameCanvas.random(FIRE_CHANCES[attacker.type][attackerActualLevel - 1]
					+ attackerAbilityBonus);

			if (attacker.hasBasicAbility(FIRE_ABILITY)
					&& defender.hasAbility(NEGATE_ABILITY)
					&& GameObject.getChance(NEGATE_CHANCES[defenderActualLevel - 1]
							+ defenderAbilityBonus)) {
				attacker.subHitPoints(firePoints);
				attacker.addLastDamage(firePoints);
				attacker.lastAbility = CLLocales.getString("FIRE");
				defender.lastAbility = CLLocales.getString("NEGATE");
				addFlyingText(new FlyingText(attacker.lastAbility, 10,
						attacker.getPositionX(), attacker.getPositionY()
								- attackerTextOffset,
						2));
				attackerTextOffset += TEXT_OFFSET_DIFF;
				addFlyingText(new FlyingText(defender.lastAbility, 10,
						defender.getPositionX(), defender.getPositionY()
								- defenderTextOffset,
						2));
				defenderTextOffset += TEXT_OFFSET_DIFF;
			} else {
				defender.subHitPoints(firePoints);
				defender.addLastDamage(firePoints);
				attacker.lastAbility = CLLocales.getString("FIRE");
				addFlyingText(new FlyingText(attacker.lastAbility, 10,
						attacker.getPositionX(), attacker.getPositionY()
								- attackerTextOffset,
						2));
				attackerTextOffset += TEXT_OFFSET_DIFF;
			}
		}

		//Cleave
		// defender types 4, 5 and 6 are not affected
		if (attacker.hasAbility(CLEAVE_ABILITY)
				&& defender.type != BOSS
				&& defender.type != WALL
				&& defender.type != CANNON) {
			// Cleave takes a third of what would remain after actualDamage: a defender at 40 hit
			// points hit for 7 loses (40 - 7) / 3 = 11 more. When negated, the same formula is
			// applied to the attacker's own hit points.
			if (GameObject.getChance(CLEAVE_CHANCES[attackerActualLevel - 1]
					+ attackerAbilityBonus)) {
				if (attacker.hasBasicAbility(CLEAVE_ABILITY)
						&& defender.hasAbility(NEGATE_ABILITY)
						&& GameObject.getChance(NEGATE_CHANCES[defenderActualLevel - 1]
								+ defenderAbilityBonus)) {
					// make damage to self
					//=(hitPointsLeft - damageDoneToEnemy)/3
					abilityDamage = (attacker.getHitPoints() - actualDamage) / 3;
					attacker.subHitPoints(abilityDamage);
					attacker.addLastDamage(abilityDamage);
					attacker.lastAbility = CLLocales.getString("CLEAVE");
					defender.lastAbility = CLLocales.getString("NEGATE");
					addFlyingText(new FlyingText(attacker.lastAbility, 10,
							attacker.getPositionX(), attacker
									.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += TEXT_OFFSET_DIFF;
					addFlyingText(new FlyingText(defender.lastAbility, 10,
							defender.getPositionX(), defender
									.getPositionY()
									- defenderTextOffset,
							2));
					defenderTextOffset += TEXT_OFFSET_DIFF;
				} else {
					abilityDamage = (defender.getHitPoints() - actualDamage) / 3;
					defender.subHitPoints(abilityDamage);
					defender.addLastDamage(abilityDamage);
					attacker.lastAbility = CLLocales.getString("CLEAVE");

					addFlyingText(new FlyingText(attacker.lastAbility, 10,
							attacker.getPositionX(), attacker
									.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += TEXT_OFFSET_DIFF;
				}
			}
		}

		//CrushingBlow
		// defender types 4, 5 and 6 are not affected
		if (attacker.hasAbility(CRUSHINGBLOW_ABILITY)
				&& defender.type != BOSS
				&& defender.type != WALL
				&& defender.type != CANNON) {
			// Crushing blow uses half instead of a third: 40 hit points and a hit of 7 give (40 -
			// 7) / 2 = 16, with integer division.
			if (GameObject
					.getChance(CRUSHINGBLOW_CHANCES[attackerActualLevel - 1]
							+ attackerAbilityBonus)) {
				if (attacker.hasBasicAbility(CRUSHINGBLOW_ABILITY)
						&& defender.hasAbility(NEGATE_ABILITY)
						&& GameObject
								.getChance(NEGATE_CHANCES[defenderActualLevel - 1]
										+ defenderAbilityBonus)) {
					// make damage to self
					//=(hitPointsLeft - damageDoneToEnemy)/2
					abilityDamage = (attacker.getHitPoints() - actualDamage) / 2;
					attacker.subHitPoints(abilityDamage);
					attacker.addLastDamage(abilityDamage);
					attacker.lastAbility = CLLocales
							.getString("CRUSHINGBLOW");
					defender.lastAbility = CLLocales.getString("NEGATE");
					addFlyingText(new FlyingText(attacker.lastAbility, 10,
							attacker.getPositionX(), attacker
									.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += TEXT_OFFSET_DIFF;
					addFlyingText(new FlyingText(defender.lastAbility, 10,
							defender.getPositionX(), defender
									.getPositionY()
									- defenderTextOffset,
							2));
					defenderTextOffset += TEXT_OFFSET_DIFF;
				} else {
					abilityDamage = (defender.getHitPoints() - actualDamage) / 2;
					defender.subHitPoints(abilityDamage);
					defender.addLastDamage(abilityDamage);
					attacker.lastAbility = CLLocales
							.getString("CRUSHINGBLOW");

					addFlyingText(new FlyingText(attacker.lastAbility, 10,
							attacker.getPositionX(), attacker
									.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += TEXT_OFFSET_DIFF;
				}
			}
		}

		//demolition
		if (attacker.hasAbility(DEMOLITION_ABILITY)
				&& (defender.type == WALL || defender.type == CANNON)) {
			// Demolition against a wall or cannon adds actualDamage times a random factor bounded
			// by the level's DEMOLITION_CHANCES entry plus the bonus. A factor of 0 adds nothing.
			abilityDamage = actualDamage
					* CLGameCanvas
							.random(DEMOLITION_CHANCES[attackerActualLevel - 1]
									+ attackerAbilityBonus);
			defender.subHitPoints(abilityDamage);
			defender.addLastDamage(abilityDamage);
			attacker.lastAbility = CLLocales.getString("DEMOL");
			addFlyingText(new FlyingText(attacker.lastAbility, 10, attacker
					.getPositionX(), attacker.getPositionY()
					- attackerTextOffset, 2));
			attackerTextOffset += TEXT_OFFSET_DIFF;
		}

		//scavenging
		if (attacker.hasAbility(SCAVENGING_ABILITY)
				&& actualDamage > 4
				&& GameObject
						.getChance(SCAVENGING_CHANCES[attackerActualLevel - 1]
								+ attackerAbilityBonus)) {
			// Scavenging needs a hit above 4. A negated scavenge still pays out, but to the
			// defender's side. The amount comes from SCAVENGING_POINTS at the attacker's base
			// level, paid as stone for walls and cannons and as gold for any other target.
			Warlord actualWarlord;
			if (attacker.hasBasicAbility(SCAVENGING_ABILITY)
					&& defender.hasAbility(NEGATE_ABILITY)
					&& GameObject.getChance(NEGATE_CHANCES[defenderActualLevel - 1]
							+ defenderAbilityBonus)) {
				actualWarlord = attacker.isOwnedByBlue() ? redWarlord
						: blueWarlord;
				attacker.lastAbility = CLLocales.getString("SCAV");
				defender.lastAbility = CLLocales.getString("NEGATE");
				addFlyingText(new FlyingText(attacker.lastAbility, 10, attacker
						.getPositionX(),
						attacker.getPositionY() - attackerTextOffset,
						2));
				attackerTextOffset += TEXT_OFFSET_DIFF;
				addFlyingText(new FlyingText(defender.lastAbility, 10, defender
						.getPositionX(),
						defender.getPositionY() - defenderTextOffset,
						2));
				defenderTextOffset += TEXT_OFFSET_DIFF;
			} else {
				actualWarlord = attacker.isOwnedByBlue() ? blueWarlord
						: redWarlord;
				attacker.lastAbility = CLLocales.getString("SCAV");
				addFlyingText(new FlyingText(attacker.lastAbility, 10, attacker
						.getPositionX(),
						attacker.getPositionY() - attackerTextOffset,
						2));
				attackerTextOffset += TEXT_OFFSET_DIFF;

			}
			if (defender.type == WALL
					|| defender.type == CANNON) {
				actualWarlord
						.addStone(SCAVENGING_POINTS[attacker.level - 1]);
			} else {
				actualWarlord.addGold(SCAVENGING_POINTS[attacker.level - 1]);
			}
		}

		//loot
		if (attacker.hasAbility(LOOT_ABILITY)) {
			// Loot pays the attacker's side actualDamage, as stone from walls and cannons and as
			// gold otherwise; a hit of 9 on a wall yields 9 stone.
			if (GameObject.getChance(LOOT_CHANCES[attackerActualLevel - 1]
					+ attackerAbilityBonus)) {
				if (defender.type == WALL
						|| defender.type == CANNON) {

					if (attacker.isOwnedByBlue()) {
						blueWarlord.addStone(actualDamage);
					} else {
						redWarlord.addStone(actualDamage);
					}

				} else {
					if (attacker.isOwnedByBlue()) {
						blueWarlord.addGold(actualDamage);
					} else {
						redWarlord.addGold(actualDamage);
					}
				}
				attacker.lastAbility = CLLocales.getString("LOOT");

				addFlyingText(new FlyingText(attacker.lastAbility, 10, attacker
						.getPositionX(),
						attacker.getPositionY() - attackerTextOffset,
						2));
				attackerTextOffset += TEXT_OFFSET_DIFF;
			}
		}
		//soul feast
		if (attacker.hasAbility(SOULFEAST_ABILITY)) {
			// Soul feast works like loot, but other targets give mana instead of gold. A unit with
			// both abilities can be paid twice for one hit.
			if (GameObject
					.getChance(SOULFEAST_CHANCES[attackerActualLevel - 1]
							+ attackerAbilityBonus)) {
				if (defender.type == WALL
						|| defender.type == CANNON) {
					if (attacker.isOwnedByBlue()) {
						blueWarlord.addStone(actualDamage);
					} else {
						redWarlord.addStone(actualDamage);
					}
				} else {
					if (attacker.isOwnedByBlue()) {
						blueWarlord.addMana(actualDamage);
					} else {
						redWarlord.addMana(actualDamage);
					}
				}
				attacker.lastAbility = CLLocales.getString("SOUL");
				addFlyingText(new FlyingText(attacker.lastAbility, 10, attacker
						.getPositionX(),
						attacker.getPositionY() - attackerTextOffset,
						2));
				attackerTextOffset += TEXT_OFFSET_DIFF;
			}
		}
		//BLOODLUST ABILITY
		if (attacker.hasAbility(BLOODLUST_ABILITY) && actualDamage > 5) {
			// Bloodlust needs a hit above 5. Negate here does not require a basic ability, and a
			// negated bloodlust is given to the defender instead.
			if (GameObject
					.getChance(BLOODLUST_CHANCES[attackerActualLevel - 1]
							+ attackerAbilityBonus)) {
				if (defender.hasAbility(NEGATE_ABILITY)
						&& GameObject
								.getChance(NEGATE_CHANCES[defenderActualLevel - 1]
										+ defenderAbilityBonus)) {
					defender.setBloodlust();
					defender.lastAbility = CLLocales.getString("NEGATE");
					attacker.lastAbility = CLLocales.getString("BLOOD");
					addFlyingText(new FlyingText(attacker.lastAbility, 10,
							attacker.getPositionX(), attacker.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += TEXT_OFFSET_DIFF;
					addFlyingText(new FlyingText(defender.lastAbility, 10,
							defender.getPositionX(), defender.getPositionY()
									- defenderTextOffset,
							2));
					defenderTextOffset += TEXT_OFFSET_DIFF;

				} else {
					attacker.setBloodlust();
					attacker.lastAbility = CLLocales.getString("BLOOD");
					addFlyingText(new FlyingText(attacker.lastAbility, 10,
							attacker.getPositionX(), attacker.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += TEXT_OFFSET_DIFF;
				}
			}
		}

		//DISEASE ABILITY
		if (attacker.hasAbility(DISEASE_ABILITY) && actualDamage > 5) {
			// Disease spares walls and cannons but, unlike the abilities around it, can land on a
			// boss. Its text is drawn over the defender using the attacker's offset.
			if (defender.type != WALL
					&& defender.type != CANNON) {
				if (GameObject
						.getChance(DISEASE_CHANCES[attackerActualLevel - 1]
								+ attackerAbilityBonus)) {
					defender.setDisease();
					attacker.lastAbility = CLLocales.getString("DISE");
					addFlyingText(new FlyingText(attacker.lastAbility, 10,
							defender.getPositionX(), defender.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += TEXT_OFFSET_DIFF;
				}
			}
		}
		//DEATHGAZE
		if (attacker.hasAbility(DEATHGAZE_ABILITY) && actualDamage > 5) {
			// Death gaze drains all of the defender's hit points. It records them as last damage
			// before subtracting, so the record holds the full amount.
			if (defender.type != WALL
					&& defender.type != BOSS
					&& defender.type != CANNON) {
				if (GameObject
						.getChance(DEATHGAZE_CHANCES[attackerActualLevel - 1]
								+ attackerAbilityBonus)) {
					defender.addLastDamage(defender.getHitPoints());
					defender.subHitPoints(defender.getHitPoints());
					attacker.lastAbility = CLLocales.getString("GAZE");
					addFlyingText(new FlyingText(attacker.lastAbility, 10,
							defender.getPositionX(), defender.getPositionY()
									- attackerTextOffset,
							2));
					attackerTextOffset += TEXT_OFFSET_DIFF;
				}
			}
		}

		//Slayer
		// defender types 4, 5 and 6 are not affected
		if (attacker.hasAbility(SLAYER_ABILITY)
				&& defender.type != WALL
				&& defender.type != BOSS
				&& defender.type != CANNON) {
			// Slayer kills the same way as death gaze but needs no minimum damage.
			if (GameObject.getChance(SLAYER_CHANCES[(attackerActualLevel - 1)]
					+ attackerAbilityBonus)) {
				defender.addLastDamage(defender.getHitPoints());
				defender.subHitPoints(defender.getHitPoints());
				attacker.lastAbility = CLLocales.getString("SLAYER");

				addFlyingText(new FlyingText(attacker.lastAbility, 10, defender
						.getPositionX(),
						defender.getPositionY() - attackerTextOffset,
						2));
				attackerTextOffset += TEXT_OFFSET_DIFF;
			}
		}
	}






    /**
     * Triggers one stack bonus of a walker and spreads its stack abilities. The if-chain picks a
     * single bonus to announce. BATTLECRY, ENDURE, MORALE and FEAR are granted only when the
     * announced text is theirs, while BERSERK, LOOT, SOULFEAST and NEGATE are granted to allies
     * whenever the unit holds them. hasStackAbility ensures each unit receives each ability at
     * most once.
     */
    public void performStackBonuses(Walker unit) {
        String performedBonusText = "";

        // Only the first matching bonus is performed, in this order of priority.
        if (unit.hasStackBonus(BATTLECRY_BONUS) && GameObject.getChance(BATTLECRY_CHANCES[unit.level - 1])) {
            performedBonusText = CLLocales.getString("BATTLECRY");
        } else if (unit.hasStackBonus(BERSERK_BONUS)) {
            performedBonusText = CLLocales.getString("BERSERK");
        } else if (unit.hasStackBonus(ENDURE_BONUS) &&
                GameObject.getChance(ENDURE_CHANCES[unit.level - 1])) {
            performedBonusText = CLLocales.getString("ENDURE");
        } else if (unit.hasStackBonus(LOOT_BONUS)) {
            performedBonusText = CLLocales.getString("LOOT");
        } else if ( unit.hasStackBonus(MORALE_BONUS) &&
                GameObject.getChance(MORALE_CHANCES[unit.level - 1])) {
            performedBonusText = CLLocales.getString("MORALE");
        } else if (unit.hasStackBonus(SOULFEAST_BONUS)) {
            performedBonusText = CLLocales.getString("SOULFEAST");
        } else if (unit.hasStackBonus(NEGATE_BONUS)) {
            performedBonusText = CLLocales.getString("NEGATE");
        } else if (unit.hasStackBonus(FEAR_BONUS) && GameObject.getChance(FEAR_CHANCES[unit.level - 1])) {
            performedBonusText = CLLocales.getString("FEAR");
        }

        // Only walkers and bosses are affected. Same-side units receive the ally bonuses, and
        // units of the other side can only receive fear.
        for (int i = 0; i < getLiveObjects().size(); i++) {
            GameObject temp = (GameObject) getLiveObjects().elementAt(i);
            if (temp instanceof Walker || temp instanceof Boss) {
                Person person = (Person) temp;
                if (temp.ownedByBlue == unit.isOwnedByBlue()) {
                    // The announced bonus is matched by comparing localized strings in upper case,
                    // so each check reads its name through CLLocales again.
                    if (unit.hasStackBonus(BATTLECRY_BONUS) && !((Person) temp).hasStackAbility(BATTLECRY_ABILITY) &&
                            performedBonusText.toUpperCase().equals(CLLocales.getString("BATTLECRY").toUpperCase())) {
                        person.addStackAbility(BATTLECRY_ABILITY);
                        // A level-3 battle cry adds 3 power points.
                        person.powerPoints += BATTLECRY_POINTS[unit.level - 1];
                    }
                    if (unit.hasStackBonus(BERSERK_BONUS) && !person.hasStackAbility(BERSERK_ABILITY)) {
                        person.addStackAbility(BERSERK_ABILITY);
                    }
                    if (unit.hasStackBonus(ENDURE_BONUS) && !person.hasStackAbility(ENDURE_ABILITY) &&
                            performedBonusText.toUpperCase().equals(CLLocales.getString("ENDURE").toUpperCase())) {
                        person.addStackAbility(ENDURE_ABILITY);
                        person.hitPoints += ENDURE_POINTS[unit.level - 1] * ENDURE_RATE;
                    }
                    if (unit.hasStackBonus(LOOT_BONUS) && !person.hasStackAbility(LOOT_ABILITY)) {
                        person.addStackAbility(LOOT_ABILITY);
                    }
                    if (unit.hasStackBonus(MORALE_BONUS) && !person.hasStackAbility(MORALE_ABILITY) &&
                            performedBonusText.toUpperCase().equals(CLLocales.getString("MORALE").toUpperCase())) {
                        // Morale raises the ally's level by one, up to MAX_UNIT_LEVEL, then adds
                        // the upgrade power for the new level to both power and hit points. An
                        // ally already at level 5 still gets the bonus for level 5.
                        person.addStackAbility(MORALE_ABILITY);
                        if (person.level < MAX_UNIT_LEVEL) {
                            person.level++;
                        }
                        person.powerPoints += upgradeUnitsPP[person.race][person.level - 1];
                        person.hitPoints += upgradeUnitsPP[person.race][person.level - 1];
                    }
                    if (unit.hasStackBonus(SOULFEAST_BONUS) && !person.hasStackAbility(SOULFEAST_ABILITY)) {
                        person.addStackAbility(SOULFEAST_ABILITY);
                    }
                    if (unit.hasStackBonus(NEGATE_BONUS) && !person.hasStackAbility(NEGATE_ABILITY)) {
                        person.addStackAbility(NEGATE_ABILITY);
                    }
                } else {
                    if (unit.hasStackBonus(FEAR_BONUS) && !person.hasStackAbility(FEAR_ABILITY) && performedBonusText.toUpperCase().equals(CLLocales.getString("FEAR").toUpperCase())) {
                        person.addStackAbility(FEAR_ABILITY);
                        // Fear weakens each enemy by FEAR_HP_POINTS and FEAR_COMBAT_POINTS at the
                        // fearing unit's level. doTurn later removes it once no unit on this side
                        // holds the fear bonus.
                        person.makeFear(FEAR_HP_POINTS[unit.level - 1], FEAR_COMBAT_POINTS[unit.level - 1]);
                    }
                }
            }
        }

        // The banner appears only when a bonus was chosen. It uses type 3 for blue and 4 for red,
        // the values of TEXT_TYPE_SPELL_PLAYER and TEXT_TYPE_SPELL_AI.
        if (performedBonusText.length() > 0) {
            addCenterText(performedBonusText, 10, unit.ownedByBlue ? 3 : 4);
        }
    }



    // Maps a character to its glyph index in the full font, or -1 if it has none.
    static byte convertCharToByte(char c) {
        byte value;
        // Upper case letters map to 0 to 25, lower case to 26 to 51 and digits to 52 to 61, with
        // punctuation from 62 to 72. So 'C' gives 2, 'c' gives 28 and '7' gives 59, while a space
        // or any other unlisted character gives -1.
        if (c >= 'A' && c <= 'Z') {
            value = (byte) (c - 'A');
        } else if (c >= 'a' && c <= 'z') {
            value = (byte) (c - 'a' + 26);
        } else if (c >= '0' && c <= '9') {
            value = (byte) (c - '0' + 52);
        } else
            switch (c) {
                case '!':
                    value = 67;
                    break;
                case '\'':
                    value = 72;
                    break;
                case '/':
                    value = 71;
                    break;
                case '>':
                    value = 70;
                    break;
                case '<':
                    value = 69;
                    break;
                case '?':
                    value = 68;
                    break;
                case ':':
                    value = 66;
                    break;
                case '+':
                    value = 62;
                    break;
                case '-':
                    value = 63;
                    break;
                case '.':
                    value = 64;
                    break;
                case ',':
                    value = 65;
                    break;
                default:
                    value = -1;
                    break;
            }
        return value;
    }

    // With justNumbers only digits, '+' and '-' are mapped (for the number font).
    static byte[] convertToByteString(String text, boolean justNumbers) {
        // The output has one byte per input character, so an unmappable character keeps its
        // position as -1. In number mode '+12' becomes {10, 1, 2}, and any letter becomes -1.
        byte[] byte_text = new byte[text.length()];

        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            byte value;
            if (justNumbers) {
                if (c >= '0' && c <= '9') {
                    value = (byte) (c - '0');
                } else
                    switch (c) {
                        case '+':
                            value = 10;
                            break;
                        case '-':
                            value = 11;
                            break;
                        default:
                            value = -1;
                            break;
                    }
            } else {
                value = convertCharToByte(c);
            }
            byte_text[i] = value;
        }

        return byte_text;
    }

}
