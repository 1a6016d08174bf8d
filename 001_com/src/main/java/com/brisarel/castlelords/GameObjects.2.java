package com.brisarel.castlelords;

import java.util.Vector;

/**
 * Holds both warlords, every live object, active spells and on-screen texts, and advances them one
 * turn at a time.
 */
public class GameObjects {
    public static final byte SPELL_RAIN = 1;
    public static final byte SPELL_ARMAGGEDON = 2;
    public static final byte SPELL_DISENCHANT = 3;
    public static final byte SPELL_EARTHQUAKE = 4;
    public static final byte SPELL_HAND_OF_ARCHER = 7;
    public static final byte SPELL_HAND_OF_WRAITH = 8;

    /**
     * Indexed by zero-based castle level. It must be filled before any GameObjects is constructed,
     * because the constructor already reads it.
     */
    public static int[] CASTLE_LEVEL_HP;

    public Warlord blueWarlord = new Warlord(this, false);
    public Warlord redWarlord = new Warlord(this, false);

    public int level = 1;

    public int questType;
    public static final int GOAL_TOTAL_ELEMINATION = 0;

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
     * The MISSION_* tables are indexed by campaign mission minus one, so mission 1 reads row 0.
     */
    public static int[] MISSION_TYPES;

    public static int[] MISSION_AI_RACES;

    public static int[] MISSION_AI_WIZARDRY;

    public static int[][] MISSION_START_COND;

    public int taxTicker = 0;

    /**
     * Order matters: doTurn counts besiegers in list order, and addLiveObject appends, so
     * insertion order decides which walkers count.
     */
    public Vector liveObjects = new Vector();
    public Vector spells = new Vector();

    public Vector flyingTexts = new Vector();
    public Vector centerTexts = new Vector();

    public GameObjects()
    {
        // Starts a skirmish at mission 0: blue gets castle level 2 and 1500 of each resource, red
        // gets castle level 0 and 1000 of each.
        initGameObjects(0, false);
    }

    /**
     * In a campaign, mission is 1-based and must have a row in every MISSION_* table. Otherwise it
     * is a skirmish setting, and both mission and 2 - mission must be valid CASTLE_LEVEL_HP
     * indexes.
     */
    public void initGameObjects(int mission, boolean campaign) {
        level = mission;

        // A campaign keeps the existing blue warlord from mission to mission. Only red is always
        // rebuilt.
        if (!campaign) {
            blueWarlord = new Warlord(this, false);
        }

        redWarlord = new Warlord(this, false);

        blueWarlord.resetBattleSettings(0);
        redWarlord.resetBattleSettings(campaign ? 0 : mission);
        // The first tax payout comes on the sixth doTurn call.
        taxTicker = 5;
        centerTexts.removeAllElements();
        flyingTexts.removeAllElements();

        if (campaign) {
            questType = MISSION_TYPES[mission - 1];

            // Starting castle levels in the table are 1-based, so level 1 maps to
            // CASTLE_LEVEL_HP[0].
            blueWarlord.castleLevel = MISSION_START_COND[mission - 1][START_CASTLE_LEVEL_BLUE] - 1;
            blueWarlord.castlePower = CASTLE_LEVEL_HP[blueWarlord.castleLevel];
            blueWarlord.villages = MISSION_START_COND[mission - 1][START_VILLAGES_BLUE];
            blueWarlord.mines = MISSION_START_COND[mission - 1][START_MINES_BLUE];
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

            redWarlord.race = MISSION_AI_RACES[mission - 1];
            redWarlord.wizardry = MISSION_AI_WIZARDRY[mission - 1];

            // Missions 1 to 4 share one roster. Any mission above 17 gets only SPAMMER1.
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
            questType = GOAL_TOTAL_ELEMINATION;

            // The two sides mirror each other. For mission 1: blue gets castle level 1, 1000 of
            // each resource and 2 of each building; red gets level 1, 1500 of each resource, 2 of
            // each building and warlord level 6.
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

    public void doTurn() {
        // Counts down 5, 4, 3, 2, 1, 0, then pays both sides and reloads. Income therefore arrives
        // on every sixth turn.
        if (taxTicker > 0) {
            taxTicker--;
        } else {
            blueWarlord.increaseResources();
            redWarlord.increaseResources();
            taxTicker = 5;
        }
        blueWarlord.resetUnitCounters();
        redWarlord.resetUnitCounters();
        blueWarlord.countdown();
        boolean blueStackContinuum = true;
        boolean redStackContinuum = true;
        boolean blueBesieger = false;
        boolean redBesieger = false;
        boolean blueWraith = false;
        boolean redWraith = false;
        // Each flag is set first and then cleared below if an enemy person has advanced past the
        // line on that side's half.
        blueWarlord.canBuildWall = true;
        redWarlord.canBuildWall = true;

        for (int i = 0; i < getLiveObjects().size(); i++) {
            GameObject temp = (GameObject) getLiveObjects().elementAt(i);

            if ((temp instanceof Person)) {
                if (temp.isOwnedByBlue()) {
                    blueWarlord.unitsCounts[((Person) temp).type]++;
                    // A blue person beyond x 468 stops red from building a wall. Likewise, a red
                    // person below x 252 blocks blue.
                    if (temp.positionX > 468) {
                        redWarlord.canBuildWall = false;
                    }
                    // A side's wraith flag is set if any of its persons has stack bonus 8. The
                    // flag is used only in the fear pass below.
                    if (((Person) temp).hasStackBonus(8)) blueWraith=true;
                } else {
                    redWarlord.unitsCounts[((Person) temp).type]++;
                    if (temp.positionX < 252) {
                        blueWarlord.canBuildWall = false;
                    }
                    if (((Person) temp).hasStackBonus(8)) redWraith=true;
                }
            }

            // Neither personOnSpike changes inside this loop, so both besieger flags are the same
            // on every pass.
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

            // Walkers are counted in list order. The first walker of a side that fails the test
            // ends that side's count for the rest of the turn, so besiegers is the length of an
            // unbroken run. The cast to Person requires Walker to be a Person subtype.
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

        // This runs as a separate pass because the wraith flags are only complete after the whole
        // list has been scanned.
        for (int i = 0; i < getLiveObjects().size(); i++) {
            GameObject temp = (GameObject) getLiveObjects().elementAt(i);
            if (temp instanceof Walker || temp instanceof Boss) { //here fear check
                Person temp2 = (Person) temp;
                // A unit with stack ability 16 loses its fear only while the enemy side has no
                // wraith-bonus person.
                if (((GameObject) temp2).ownedByBlue == true && (redWraith == false && temp2.hasStackAbility(16)==true)) temp2.removeFear();
                if (((GameObject) temp2).ownedByBlue == false && (blueWraith == false && temp2.hasStackAbility(16)==true)) temp2.removeFear();
            }
        }

        // A side's besiegers put the opposing side under siege.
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
        // Production runs last, after unit counts, wall permission and siege state are all final
        // for this turn.
        blueWarlord.produce();
        redWarlord.produce();
    }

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
     * The blue argument picks which side's archers are removed. All other objects keep their
     * relative order.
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
     * The spell is added to the list before its effect starts, for every type. Types without a
     * case below are stored but trigger nothing here. The spell must be a GameObject, because its
     * owner is read through that cast.
     */
    public void addSpell(Spell spell) {
        spells.addElement(spell);
        Warlord warlord = ((GameObject) spell).ownedByBlue ? blueWarlord : redWarlord;

        switch (spell.type) {
            case SPELL_ARMAGGEDON:
                CLGameCanvas.startArmaggedon();
                break;
            case SPELL_DISENCHANT:
                CLGameCanvas.startDisenchant();
                break;
            case SPELL_RAIN:
                Rain rain = null;
                // Race 0 gets spikes instead of rain. In that case rain stays null, which clears
                // this side's rain slot. Any other race r uses rain variant r - 1.
                if (warlord.race != 0) {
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
                // Hand of archer and hand of wraith differ only in the second argument: 1 for
                // archer, 2 for wraith.
                CLGameCanvas.startHandOf(10, 1, ((GameObject) spell).ownedByBlue);
                break;
            case SPELL_HAND_OF_WRAITH:
                CLGameCanvas.startHandOf(10, 2, ((GameObject) spell).ownedByBlue);
                break;
        }
    }
}
