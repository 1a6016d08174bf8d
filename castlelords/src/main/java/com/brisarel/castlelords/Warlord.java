/*
 * Keeps one side's commander in a battle: character stats, resource stock and income, per-type
 * unit stats and levels, two enchantment slots, a production queue, tech-tree limits and the
 * campaign save record. Income arrives through increaseResources. A purchase goes through
 * addProduct: a Product prices itself, productApproved checks and deducts the cost, and the item
 * joins products. Each produce call advances running items, and productComplete then spawns units
 * through createUnit, applies upgrades or raises buildings in the shared GameObjects. The side is
 * decided by comparing this with gameObjects.blueWarlord, and characteristicsCoefficient scales
 * many prices and stats.
 */
package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Warlord {
    
    /**
     * Ability values are separate bits held in the ability field; hasAbility reports whether every
     * bit of its argument is set there.
     */
    public static final int NO_ABILITY = 0;
    public static final int PROTECTOR_ABILITY = 1;
    public static final int BERSERK_ABILITY = 1<<1;
    public static final int VANQUISH_ABILITY = 1<<2;
    public static final int ELEMENTAL_ABILITY = 1<<3;
    public static final int SPELLSWORD_ABILITY = 1<<4;
    public static final int POWERMAGE_ABILITY = 1<<5;
    /**
     * Per-level chance tables: getProtectorChance and getBerserkChance read index level - 1 and
     * getPowermageChance reads index level, and those getters accept levels 1 to 19 only.
     */
    public static int PROTECTOR_CHANCES[] = {20,40,60,62,64,66,68,69,70,71,72,73,74,75,76,77,78,79,80,81};
    public static int BERSERK_CHANCES[] = {20,40,60,62,64,66,68,69,70,71,72,73,74,75,76,77,78,79,80,81};
    public static int POWERMAGE_CHANCES[] = {50,50,50,50,50,50,50,50,50,50,50,50,50,50,50,50,50,50,50,50};
    static public final int ELEMENTAL_STONES = 100;
    static public final int ELEMENTAL_GOLD = 100;
    static public final int ELEMENTAL_RATE = 6;
    
    //POWERMAGE
    public static int POWERMAGE_ARM_PERCENTAGE = 50;
    
    // Magic person flags
    public static int MSPAMMERDD1 = 1;
    /**
     * Magic person flags are distinct bits that setWarlord and generateWarlord OR into
     * magicPerson, so several can be set at once, and hasMagicPerson tests them as a subset.
     */
    public static int MSPAMMERDD2 = 1<<1;
    public static int ENGINEER = 1<<2;
    public static int ENCHANTER = 1<<3;
    public static int ENCHANTER2 = 1<<4;
    public static int MIXED1 = 1<<5;
    public static int MIXED2 = 1<<6;
    public static int MIXED3 = 1<<7;
    public static int CHIEFTAIN = 1<<8;
    public static int ARMORER = 1<<9;
    public static int BERSERK = 1<<10;
    public static int BALANCED = 1<<11;
    
    // Battle person flags
    public static int SPAMMER1 = 1;
    /**
     * Battle person flags work the same way in battlePerson, with two of them set for each wizard
     * type by setWarlord and generateWarlord.
     */
    public static int SPAMMER2 = 1<<1;
    public static int SPAMMER3 = 1<<2;
    public static int SPAMMER4 = 1<<3;
    public static int MEGASPAMMER1 = 1<<4;
    public static int TITAN1 = 1<<5;
    public static int TITAN2 = 1<<6;
    public static int TITAN3 = 1<<7;
    public static int DI1 = 1<<8;
    public static int DI2 = 1<<9;
    public static int VALIANT1 = 1<<10;
    public static int VALIANT2 = 1<<11;
    public static int VALIANT3 = 1<<12;
    public static int DEFENDER = 1<<13;
    public static int AVERAGEJOE = 1<<14;
    
    /**
     * Set by generateWarlordCharacteristics to the points left after intelligence and charisma are
     * drawn, and kept in the save record.
     */
    public int level;
    public int experience;
    public int wizardry;
    public int race;
    
    /**
     * Scales the random bonus that generateUnitPP adds to a new unit's power points.
     */
    public int morality;
    /**
     * Scales the fractional income bonus that increaseResources adds per village and per mine.
     */
    public int charisma;
    /**
     * Added to mana on each increaseResources call; a finished Defence building also casts its
     * spell at intelligence - 1.
     */
    public int intelligence;
    
    /**
     * Input to setWarlord, where values 0 to 7 pick wizardry, the ability bit and four personality
     * flags; any other value gets the type 0 set.
     */
    public int wizardType;
    public int charIdx = 0;
    public String name = "";
    public int remainingSkillPoints;
    
    // variations of wizardType (individual abilities of warlord)
    public int ability = NO_ABILITY;
    
    
    
    // Magic subtypes
    public int magicPerson;
    
    // Battlefield subtypes
    public int battlePerson;
    /**
     * Castle hit points; a finished repair raises this value and clamps it to
     * CASTLE_LEVEL_HP[castleLevel].
     */
    public int castlePower;
    public int castleLevel;
    /**
     * These three stocks pay for products, and each is capped from above by RESOURCE_CAPS: index 2
     * for mana, 1 for stones and 0 for gold.
     */
    public int mana;
    public int stones;
    public int money;
    
    /**
     * Finished villages; each one yields one gold per increaseResources call plus its share of the
     * charisma bonus.
     */
    public int villages;
    /**
     * When planned_villages reaches this cap, productApproved switches off the village entry in
     * tt_buildings so no more can be bought.
     */
    public int max_villages = 8;
    /**
     * Villages bought so far, counting those still queued. 0 means none bought since the last
     * reset, so the first purchase starts the count from villages + 1.
     */
    public int planned_villages = 0;
    /**
     * Finished mines pay stones in increaseResources the way villages pay gold; max_mines and
     * planned_mines follow the village rules.
     */
    public int mines;
    public int max_mines = 8;
    public int planned_mines = 0;
    public int shrines;
    public int kills;
    public Person personOnSpike = null;
    /**
     * Two enchantment slots with enchantment1 the older. addEnchantment fills them in order, and
     * the remove methods shift the second into the first, so a lone enchantment sits in slot 1.
     */
    public Spell enchantment1 = null;
    public Spell enchantment2 = null;
    public boolean isPowerMage = false;

    /**
     * Both are cleared by resetUnitCounters, which resetBattleSettings calls.
     */
    public boolean underSiege = false;
    public boolean canBuildWall = false;
    public int besiegers = 0;
    /**
     * Blue subtracts and red adds half a unit's width per walker: for a width of 30, a blue walker
     * appears 15 left of the mark and the mark then moves 15 left, so the next one lands 30 left
     * of the start.
     */
    public int lastWalkerXPosition = 0; // used when placing walker units so they dont stay iddle ontop of each other
                                 // this increases or decreases depending on team
    
    
    static public final byte WS_NOT_BUILT = 0;
    /**
     * Wall progress: productApproved sets WS_BUILDING when building 5 is bought, and
     * productComplete sets WS_BUILT once the wall stands.
     */
    static public final byte WS_BUILDING = 1;
    static public final byte WS_BUILT = 2;
    public byte wall_state;                // must be not built at start of every battle
    public boolean has_archer;             // must be false at start of every battle
    /**
     * productApproved refuses a cannon purchase while this is true.
     */
    public boolean has_cannon;             // must be false at start of every battle
    /**
     * Latest archer produced by productComplete; it is not updated when a purchase only refreshes
     * archers already on the field.
     */
    public Archer archer;
    
    /**
     * Per-type current stats, copied from the race tables by initUnitsCharacteristics and raised
     * by upgradeUnit; a 0 entry makes generateUnitHP and generateUnitPP fall back to the race base
     * value.
     */
    public int[] unitsHP = new int[7];
    public int[] unitsPP = new int[6];
    public int[] shotsPP = new int[5];
    /**
     * Slot 0 holds the archer shot delay and slot 1 the cannon one; upgradeUnit lowers each on
     * completion.
     */
    public int[] shotTurnDelay = new int[2];
    /**
     * Zeroed by resetUnitCounters; a positive archer count makes createUnit refresh the existing
     * archers instead of spawning a new one.
     */
    public int[] unitsCounts = new int[7];
    /**
     * Finished upgrade levels per unit type. 0 marks a type not yet unlocked, and upgradeUnit
     * raises the level when an upgrade completes.
     */
    public int[] unitsLevel = new int[]{1,0,0,0,0,0};
    /**
     * Ordered upgrade levels: productApproved raises this at purchase, before the work is done, so
     * it runs ahead of unitsLevel while an upgrade is queued. It drives upgrade prices, upgrade
     * build times and the tech-tree cap.
     */
    public int[] upgradeLevel = new int[]{1,0,0,0,0,0};
    
    /**
     * Shared world holding both warlords and the live objects; side checks compare this warlord
     * with its blueWarlord.
     */
    GameObjects gameObjects;
    
    /**
     * camp selects campaign mode, where getAvailableSpellTypes returns the stored spells list.
     */
    public Warlord(GameObjects ob, boolean camp){
        gameObjects = ob;
        campaign = camp;
    }

    /**
     * Prepares the warlord for a new battle. battleType 0, 1 and 2 pick which unit types start
     * unlocked at level 1, and any other value acts as 0. Both level arrays are replaced with
     * fresh arrays. Stats in unitsHP, unitsPP and shotTurnDelay are left as they are.
     */
    public void resetBattleSettings(int battleType)
    {
	switch (battleType)
	{
	case 0:
            unitsLevel = new int[]{1,0,0,0,0,0};
            upgradeLevel = new int[]{1,0,0,0,0,0};
	    break;
	case 1:
            unitsLevel = new int[]{1,1,0,0,0,0};
            upgradeLevel = new int[]{1,1,0,0,0,0};
	    break;
	case 2:
            unitsLevel = new int[]{1,1,0,1,0,0};
            upgradeLevel = new int[]{1,1,0,1,0,0};
	    break;
	default:
            unitsLevel = new int[]{1,0,0,0,0,0};
            upgradeLevel = new int[]{1,0,0,0,0,0};
	    break;
	}

	// Per-battle counters and stocks restart from zero, and the charisma income fractions are
	// cleared too, so leftovers from a previous battle are not paid out.
	kills = 0;
	personOnSpike = null;
	castleLevel = 0;
	castlePower = 0;
	money = 0;
	stones = 0;
	mana = 0;
        charismaIncreaseSTN=0;
        charismaIncreaseGLD=0;
	shrines = 0;
	mines = 0;
	villages = 0;
        // resetEnchantments also zeroes the duration of active spells, so their effects end along
        // with the slots.
        resetEnchantments();
        resetUnitCounters();
        // A new queue drops any products still pending; their paid cost is not returned.
        products = new Vector();
	// productApproved and productComplete depend on these three flags for the wall, archer and
	// cannon. The planned counts restart, so the next village or mine purchase counts from the
	// current totals.
	wall_state = Warlord.WS_NOT_BUILT;
	has_archer = false;
	has_cannon = false;
	planned_villages = 0;
	planned_mines = 0;

    }
    /**
     * Copies race r's base rows into this warlord's arrays. The loop bounds come from the
     * GameObjects rows, so those rows must be no longer than 7 entries for HP, 6 for PP and 2 for
     * delays.
     */
    public void initUnitsCharacteristics(int r){
        for(int i=0;i<GameObjects.unitsHP[r].length;i++)
            unitsHP[i] = GameObjects.unitsHP[r][i];
        
        for(int i=0;i<GameObjects.unitsPP[r].length;i++)
            unitsPP[i] = GameObjects.unitsPP[r][i];
        
        for(int i=0;i<GameObjects.shotTurnDelay[r].length;i++)
            shotTurnDelay[i] = GameObjects.shotTurnDelay[r][i];
        }

    /**
     * Debug dump of levels and stats to standard output; every value is printed with a leading
     * comma, so each list reads as "[,a,b]".
     */
    public void unitsCharsToString(){
        System.out.print("Units Level: [");
        for(int i=0;i<unitsLevel.length;i++){
            System.out.print(","+unitsLevel[i]);
        }System.out.println("]");
        
        System.out.print("Upgrade Level: [");
        for(int i=0;i<upgradeLevel.length;i++)
            System.out.print(","+upgradeLevel[i]);
        
        System.out.println("]");
        System.out.print("Units HP: [");
        for(int i=0;i<unitsHP.length;i++)
            System.out.print(","+unitsHP[i]);
        System.out.println("]");
        
        System.out.print("Units PP: [");
        for(int i=0;i<unitsPP.length;i++)
            System.out.print(","+unitsPP[i]);
       System.out.println("]");
    }
    
    /**
     * True when the Vanquish bit is set, the same condition that makes characteristicsCoefficient
     * return 150.
     */
    public boolean hasDoubleCharacteristics()
    {
	return hasAbility(Warlord.VANQUISH_ABILITY);
    }
    
    /**
     * Percentage applied to stats and prices: 150 with Vanquish, otherwise 100. Integer division
     * truncates, so a base of 7 becomes 10 and 40 becomes 60.
     */
    public int characteristicsCoefficient()
    {
	return ((hasAbility(Warlord.VANQUISH_ABILITY)) ? 150 : 100);
    }
    
    /**
     * Compares gold with the scaled price in upgradeUnitsPriceGLD, whose rows run five per race at
     * unitsLevel[type] + race * 5, and requires the level to be below MAX_UNIT_LEVEL. Only gold is
     * compared, and this reads unitsLevel where getUpgradePrice reads upgradeLevel.
     */
    public boolean mayUpgradeUnit(int type)
    {
        
            if ( money>=(GameObjects.upgradeUnitsPriceGLD[unitsLevel[type] + race * 5][type] * characteristicsCoefficient() / 100) && unitsLevel[type] < GameObjects.MAX_UNIT_LEVEL)
            {
                    
                    return true;
            }
        
        return false;
    }
    
    /**
     * Completes one upgrade of a unit type. A type at level 0 is only unlocked to level 1.
     * Otherwise HP and PP grow by the race increments, and the shot delay for archers or cannons
     * shrinks. Every living non-boss unit of that type on this side is then upgraded as well. No
     * level cap is checked here, and the result is always true.
     */
    public boolean upgradeUnit(int type)
    {
	if (unitsLevel[type] != 0)
	{
            unitsHP[type] += GameObjects.upgradeUnitsHP[race][type];
            unitsPP[type] += GameObjects.upgradeUnitsPP[race][type];

	    switch (type){
                case GameObjects.ARCHER: // archer
                    shotTurnDelay[0] -= GameObjects.upgradeShotTurnDelay[race][0];
                    break;
                case GameObjects.CANNON: // cannon
                    shotTurnDelay[1] -= GameObjects.upgradeShotTurnDelay[race][1];
                    System.out.println("Shot turn delay: "+shotTurnDelay[1]);
                    break;
            }
            
        }
	
        unitsLevel[type]++;
        
	upgradeAllUnitsOnField(type);

	
	return true;
    }
    
    public static boolean UPGRADE_HEAL = false;

    
    /**
     * Charisma income fractions in fixed point with 10 fractional bits: 1024 stands for one whole
     * gold or stone.
     */
    int charismaIncreaseGLD,  charismaIncreaseSTN;

    /**
     * Queued and running products in the order they were added; addProduct appends to this list
     * and produce removes finished entries.
     */
    public Vector products = new Vector();
    /**
     * Products finished during the current produce call, collected so they can be removed after
     * its loop.
     */
    Vector finished_products;

    static final int DT_BATCH = 200;



    /**
     * Product kinds: unit, upgrade and building, each priced and timed by its own table.
     */
    static final byte PT_UNIT = 0;
    static final byte PT_UPGRADE = PT_UNIT+1;
    static final byte PT_BUILDING = PT_UPGRADE+1;

    /**
     * Resource kinds, used as row offsets into unitsPrice and as the first index of
     * BUILDINGS_PRICES.
     */
    static final byte PR_GOLD = 0;
    static final byte PR_STONES = PR_GOLD+1;
    static final byte PR_MANA = PR_STONES+1;

    /**
     * Colours of the frame and of the two columns of the progress bar drawn by drawProduct.
     */
    static final int COL_RECT = 0x887868;
    static final int COL_GREEN1 = 0x65a600;
    static final int COL_GREEN2 = 0x8ae200;


    boolean campaign = false;
    /**
     * Spell lists kept for the campaign and written by SaveWarlord; in campaign mode
     * getAvailableSpellTypes returns spells.
     */
    int[] spells = new int[0];
    int[] spells_to_learn = new int[0];
    /**
     * Highest upgradeLevel allowed per unit type; productConformsWithTechTree refuses an upgrade
     * once the level reaches this value.
     */
    int[] tt_unit_max_levels = new int[]{5,5,5,5,5};
    /**
     * Whether each building may be bought; productApproved clears the village and mine entries
     * once their caps are planned.
     */
    boolean[] tt_buildings = new boolean[]{true,true,true,true,true,true,true};
    boolean[] tt_actions = new boolean[]{true,true,true,true};


    /**
     * Castle level limit, stored by setTechTree.
     */
    int max_castle_level = 2;


    // upgrades all invoker's units available on battlefield
    void upgradeAllUnitsOnField(int type)
    {
	// Bosses are not upgraded
	boolean isBlue = (this == gameObjects.blueWarlord);

	// The side is matched by comparing isOwnedByBlue with whether this is the blue warlord, and
	// the list size is read again on every pass.
	for (int i = 0; i < gameObjects.getLiveObjects().size(); i++)
        {
            GameObject go = (GameObject)gameObjects.getLiveObjects().elementAt(i);
            if (go instanceof Person && go.isOwnedByBlue()==isBlue && go.type == type){
                Person p = (Person)go;
                if (!(go instanceof Boss))
                    p.upgrade(this);
                else
                    System.out.println("Bosses do not upgrade!");
            }
        }
    }
    

    
    /**
     * Spawns a unit of unitType for this warlord's side and adds it to the live objects. Pikers,
     * knights and riders stand half a width beyond lastWalkerXPosition with their bottom at y 213,
     * and the mark then moves another half width, leftward for blue and rightward for red. An
     * archer is spawned only if none are counted; otherwise existing archers on the side have
     * their lifetime refreshed and null is returned. An unknown type also returns null.
     */
    public Person createUnit(int unitType, boolean applyAbilities){
        
        GameObject unit = null;
        switch(unitType){
            case GameObjects.PIKER: // pikeman
                if(this == gameObjects.blueWarlord){
                      unit = gameObjects.addLiveObject(new Piker(gameObjects.blueWarlord.lastWalkerXPosition-Piker.WIDTH[gameObjects.blueWarlord.race]/2,213-Piker.HEIGHT[gameObjects.blueWarlord.race],gameObjects.blueWarlord.generateUnitHP(GameObjects.PIKER,applyAbilities),gameObjects.blueWarlord.generateUnitPP(GameObjects.PIKER,applyAbilities),true,gameObjects,WarlordsCastles.imageTracker));
                      gameObjects.blueWarlord.lastWalkerXPosition-=Piker.WIDTH[gameObjects.blueWarlord.race]/2;
                }else{
                     unit = gameObjects.addLiveObject(new Piker(gameObjects.redWarlord.lastWalkerXPosition+Piker.WIDTH[gameObjects.redWarlord.race]/2,213-Piker.HEIGHT[gameObjects.redWarlord.race],gameObjects.redWarlord.generateUnitHP(GameObjects.PIKER,applyAbilities),gameObjects.redWarlord.generateUnitPP(GameObjects.PIKER,applyAbilities),false,gameObjects,WarlordsCastles.imageTracker));
                     gameObjects.redWarlord.lastWalkerXPosition+=Piker.WIDTH[gameObjects.redWarlord.race]/2;
                }
                break;
            case GameObjects.KNIGHT: // knight
                if(this == gameObjects.blueWarlord){
                     unit = gameObjects.addLiveObject(new Knight(gameObjects.blueWarlord.lastWalkerXPosition-Knight.WIDTH[gameObjects.blueWarlord.race]/2,213-Knight.HEIGHT[gameObjects.blueWarlord.race],gameObjects.blueWarlord.generateUnitHP(GameObjects.KNIGHT,applyAbilities),gameObjects.blueWarlord.generateUnitPP(GameObjects.KNIGHT,applyAbilities),true,gameObjects,WarlordsCastles.imageTracker));
                     gameObjects.blueWarlord.lastWalkerXPosition-=Knight.WIDTH[gameObjects.blueWarlord.race]/2;
                }else{
                     unit = gameObjects.addLiveObject(new Knight(gameObjects.redWarlord.lastWalkerXPosition+Knight.WIDTH[gameObjects.redWarlord.race]/2,213-Knight.HEIGHT[gameObjects.redWarlord.race],gameObjects.redWarlord.generateUnitHP(GameObjects.KNIGHT,applyAbilities),gameObjects.redWarlord.generateUnitPP(GameObjects.KNIGHT,applyAbilities),false,gameObjects,WarlordsCastles.imageTracker));
                     gameObjects.redWarlord.lastWalkerXPosition+=Knight.WIDTH[gameObjects.redWarlord.race]/2;
                }
                break;
            case GameObjects.ARCHER: // archer
                if(this == gameObjects.blueWarlord){
                    if(gameObjects.blueWarlord.unitsCounts[GameObjects.ARCHER] > 0){
                        for(int i=0;i<gameObjects.getLiveObjects().size();i++){
                            GameObject temp = (GameObject)gameObjects.getLiveObjects().elementAt(i);
                            if(temp.isOwnedByBlue() && temp instanceof Archer){
                                ((Archer)temp).refreshLifeTime();
                            }
                        }
                    }else{
                        // Blue archers appear at x 0 and red ones at x 720, at y 213 less the
                        // height of the stronghold image.
                        unit = gameObjects.addLiveObject(new Archer(0,213-WarlordsCastles.imageTracker.getImageForStronghold(2).getHeight(),generateUnitHP(GameObjects.ARCHER,applyAbilities),generateUnitPP(GameObjects.ARCHER,applyAbilities),true,gameObjects,WarlordsCastles.imageTracker));
                    }
                }else{
                    if(gameObjects.redWarlord.unitsCounts[GameObjects.ARCHER] > 0){
                        for(int i=0;i<gameObjects.getLiveObjects().size();i++){
                            GameObject temp = (GameObject)gameObjects.getLiveObjects().elementAt(i);
                            if(!temp.isOwnedByBlue() && temp instanceof Archer){
                                ((Archer)temp).refreshLifeTime();
                            }
                        }
                    }else{
                        unit = gameObjects.addLiveObject(new Archer(720,213-WarlordsCastles.imageTracker.getImageForStronghold(2).getHeight(),gameObjects.redWarlord.generateUnitHP(GameObjects.ARCHER,applyAbilities),gameObjects.redWarlord.generateUnitPP(GameObjects.ARCHER,applyAbilities),false,gameObjects,WarlordsCastles.imageTracker));
                    }
                }
                break;
            case GameObjects.RIDER: // rider
                if(this == gameObjects.blueWarlord){
                     unit = gameObjects.addLiveObject(new Rider(gameObjects.blueWarlord.lastWalkerXPosition-Rider.WIDTH[gameObjects.blueWarlord.race]/2,213-Rider.HEIGHT[gameObjects.blueWarlord.race],gameObjects.blueWarlord.generateUnitHP(GameObjects.RIDER,applyAbilities),gameObjects.blueWarlord.generateUnitPP(GameObjects.RIDER,applyAbilities),true,gameObjects,WarlordsCastles.imageTracker));
                     gameObjects.blueWarlord.lastWalkerXPosition-=Rider.WIDTH[gameObjects.blueWarlord.race]/2;
                }else{
                     unit = gameObjects.addLiveObject(new Rider(gameObjects.redWarlord.lastWalkerXPosition+Rider.WIDTH[gameObjects.redWarlord.race]/2,213-Rider.HEIGHT[gameObjects.redWarlord.race],gameObjects.redWarlord.generateUnitHP(GameObjects.RIDER,applyAbilities),gameObjects.redWarlord.generateUnitPP(GameObjects.RIDER,applyAbilities),false,gameObjects,WarlordsCastles.imageTracker));
                     gameObjects.redWarlord.lastWalkerXPosition+=Rider.WIDTH[gameObjects.redWarlord.race]/2;
                }
                break;
            case GameObjects.CANNON: // cannon
                if(this == gameObjects.blueWarlord){
                     // Cannons use a fixed step of 45 and sit at y 113 instead of being placed by
                     // image size.
                     unit = gameObjects.addLiveObject(new Cannon(gameObjects.blueWarlord.lastWalkerXPosition-45,113,generateUnitHP(GameObjects.CANNON,applyAbilities),generateUnitPP(GameObjects.CANNON,applyAbilities),true,gameObjects,WarlordsCastles.imageTracker));
                     gameObjects.blueWarlord.lastWalkerXPosition-=45;
                }else{
                     unit = gameObjects.addLiveObject(new Cannon(gameObjects.redWarlord.lastWalkerXPosition+45,113,generateUnitHP(GameObjects.CANNON,applyAbilities),generateUnitPP(GameObjects.CANNON,applyAbilities),false,gameObjects,WarlordsCastles.imageTracker));
                     gameObjects.redWarlord.lastWalkerXPosition+=45;
                }
                
            default:
                break;
        }
        return (Person)unit;
    }
    
    
    /**
     * Current stat scaled by characteristicsCoefficient; a wall built in productComplete takes its
     * HP and PP from this getter and getUnitPP.
     */
    public int getUnitHP(int type)
    {
	return (unitsHP[type] * characteristicsCoefficient() / 100);
    }
    
    /**
     * The race's per-upgrade increment, scaled by the same coefficient as the current stat.
     */
    public int getUpgradeUnitHP(int type)
    {
	return (GameObjects.upgradeUnitsHP[race][type] * characteristicsCoefficient() / 100);
    }
    
    public int getUnitPP(int type)
    {
	return (unitsPP[type] * characteristicsCoefficient() / 100);
    }
    
    public int getUpgradeUnitPP(int type)
    {
	return (GameObjects.upgradeUnitsPP[race][type] * characteristicsCoefficient() / 100);
    }
    
    public int generateUnitHP(int type, boolean applyAbilities)
    {
	// When unitsHP[type] is 0 the race base value is used instead. With the ability applied and
	// Vanquish, 40 HP becomes 60.
	int hp = (unitsHP[type] == 0 ? GameObjects.unitsHP[race][type] : unitsHP[type]),
        old_hp = hp;
	if (applyAbilities)
		hp = (hp * characteristicsCoefficient() / 100);
	// enchantment 14 lowers the HP of new units
	if (hasEnchantmentType(Spell.BLIND_RAGE))
		hp = hp * (100 - GameObjects.ALL_SPELLS_CHAR[Spell.BLIND_RAGE][GameObjects.PERCENTAGE_POINTER]) / 100;
        // A zero result is only reported on the console; the value is still returned.
        if(hp == 0)
            System.out.println("Generated HP is 0 !!! "+old_hp+" "+(gameObjects.blueWarlord == this)+" "+unitsHP[0]);
        
	
	return hp;
    }
    
    /**
     * Power points for a new unit: the stored value, or the race base when it is 0. With
     * applyAbilities it is scaled by the coefficient and then raised by a percentage from
     * CLGameCanvas.random(morality * CHARACTERISTIC_PROPERTIES[0] + 1). Example: 20 PP at
     * coefficient 100 with a roll of 10 gives 20 + 2 = 22.
     */
    public int generateUnitPP(int type, boolean applyAbilities)
    {
	int pp = (unitsPP[type] == 0 ? GameObjects.unitsPP[race][type] : unitsPP[type]);
	if (applyAbilities)
	{
		pp = (pp * characteristicsCoefficient() / 100);
		pp += (pp * CLGameCanvas.random(morality * GameObjects.CHARACTERISTIC_PROPERTIES[0] + 1) / 100);
	}
	return pp;
    }

    /**
     * One income tick. Gold grows by one per village plus the whole part of the charisma
     * accumulator, stones do the same per mine, and mana grows by intelligence; each is clamped to
     * its RESOURCE_CAPS entry.
     */
    public void increaseResources()
    {
	// charisma bonus is accumulated in 1/1024 units, the whole part is paid out
        charismaIncreaseGLD += ((villages * charisma * GameObjects.CHARACTERISTIC_PROPERTIES[1]) << 10) / 100;
        // Example: when villages * charisma * CHARACTERISTIC_PROPERTIES[1] is 30, each tick adds
        // 30720 / 100 = 307 to the accumulator. The fourth tick reaches 1228, pays one extra gold,
        // and the mask keeps 204 for later ticks.
        money += villages + (charismaIncreaseGLD >> 10);
        // Masking with 0x3ff keeps only the fraction below 1024 once the whole part has been paid.
        charismaIncreaseGLD &= 0x3ff;
        if(money > GameObjects.RESOURCE_CAPS[0]) money = GameObjects.RESOURCE_CAPS[0];
        
        charismaIncreaseSTN += ((mines * charisma * GameObjects.CHARACTERISTIC_PROPERTIES[1]) << 10) / 100;
        stones += mines + (charismaIncreaseSTN >> 10);
        charismaIncreaseSTN &= 0x3ff;
        
        if(stones > GameObjects.RESOURCE_CAPS[1]) stones = GameObjects.RESOURCE_CAPS[1];

	mana += intelligence;
        if(mana > GameObjects.RESOURCE_CAPS[2]) mana = GameObjects.RESOURCE_CAPS[2];
    }
    
    /**
     * Each adder clamps only at the top cap; no lower bound is applied to a negative amount.
     */
    public void addGold(int amount){ money += amount; if (money>GameObjects.RESOURCE_CAPS[0]) money = GameObjects.RESOURCE_CAPS[0]; }
    public void addStone(int amount){ stones += amount; if (stones > GameObjects.RESOURCE_CAPS[1]) stones = GameObjects.RESOURCE_CAPS[1]; }
    public void addMana(int amount){ mana += amount; if (mana > GameObjects.RESOURCE_CAPS[2]) mana = GameObjects.RESOURCE_CAPS[2]; }
    
    /**
     * Zeroes the per-type unit counts and clears the siege state.
     */
    public void resetUnitCounters()
    {
        for(int i = 0; i<unitsCounts.length; ++i)
            unitsCounts[i]=0;
        besiegers = 0;
        underSiege = false;

    }
    
    /**
     * Sets base stats for a preset: every preset gives charisma 1, morality 1 and intelligence 2,
     * and only type 1 sets wizardry to 1. Active enchantments are cleared.
     */
    public void setWarlordByType(int type)
    {
        switch(type)
	{
            case 0:
                charisma = 1;
                morality = 1;
                intelligence = 2;
                wizardry = 0;
                break;
            case 1:
                charisma = 1;
                morality = 1;
                intelligence = 2;
                wizardry = 1;
                break;
        default:
                charisma = 1;
                morality = 1;
                intelligence = 2;
                wizardry = 0;
                break;
        }
        resetEnchantments();
    }
    
    /**
     * Stores the given stats and, for wizardType 0 to 7, sets wizardry, the ability bit, two
     * battle flags and two magic flags; other values behave as 0. Types 0 to 3 give wizardry 0 and
     * types 4 to 7 give 1, which picks the skirmish spell list. The flags are ORed into the
     * existing masks, so flags from an earlier call remain set.
     */
    public void setWarlord(int charisma,int morality, int intelligence, int wizardType)
    {
        this.charisma = charisma;
        this.morality = morality;
        this.intelligence = intelligence;
        this.wizardType = wizardType;
        

	switch (wizardType)
	{
            case 0:
                wizardry = 0;
                ability = NO_ABILITY;
        
                addBattlePerson(SPAMMER1);
                addBattlePerson(VALIANT1);
        
                addMagicPerson(ENCHANTER);
                addMagicPerson(MIXED1);
                break;
            case 1:
                wizardry = 0;
                ability = ELEMENTAL_ABILITY;
    
                    addBattlePerson(SPAMMER2);
                    addBattlePerson(TITAN2);
                    
                    addMagicPerson(ARMORER);
                    addMagicPerson(MIXED2);
                    break;
            case 2:
                wizardry = 0;
                ability = SPELLSWORD_ABILITY;
        
                addBattlePerson(TITAN1);
                addBattlePerson(VALIANT3);
                    
                addMagicPerson(MSPAMMERDD2);
                addMagicPerson(MIXED2);
                break;
            case 3:
                wizardry = 0;
                ability = POWERMAGE_ABILITY;
        
                addBattlePerson(TITAN2);
                addBattlePerson(DEFENDER);
                    
                addMagicPerson(MSPAMMERDD1);
                addMagicPerson(MIXED1);
                break;
            case 4:
                wizardry = 1;
                ability = NO_ABILITY;
        
                addBattlePerson(AVERAGEJOE);
		
				addBattlePerson(DEFENDER);
                    
				addMagicPerson(BALANCED);
				
				addMagicPerson(MIXED2);
				break;
            case 5:
                wizardry = 1;
                ability = PROTECTOR_ABILITY;
        
                addBattlePerson(VALIANT2);
				addBattlePerson(TITAN3);
				
				addMagicPerson(CHIEFTAIN);
				addMagicPerson(BALANCED);
				break;
            case 6:
                wizardry = 1;
                ability = BERSERK_ABILITY;
        
                addBattlePerson(SPAMMER3);
				addBattlePerson(VALIANT3);
				
				addMagicPerson(BERSERK);
				addMagicPerson(CHIEFTAIN);
				break;
            case 7:
                wizardry = 1;
                ability = VANQUISH_ABILITY;
        
                    addBattlePerson(TITAN3);
			
                    addBattlePerson(DEFENDER);
                    
                    addMagicPerson(BALANCED);
                    addMagicPerson(ARMORER);
                    break;
            default:
                wizardry = 0;
                ability = NO_ABILITY;
        
                addBattlePerson(SPAMMER1);
                addBattlePerson(VALIANT1);
        
                addMagicPerson(ENCHANTER);
                addMagicPerson(MIXED1);
                break;
        }

    }
    
    /**
     * Splits totalAvailablePoints among intelligence, charisma and morality so that their sum is
     * always totalAvailablePoints + 4, and sets level to morality - 1. Example: 10 points with
     * rolls of 3 and 4 give intelligence 5, charisma 5, morality 4 and level 3.
     */
    public void generateWarlordCharacteristics(int totalAvailablePoints){
        int availablePoints = totalAvailablePoints;
        
        intelligence = 2 + CLGameCanvas.random(availablePoints);
        availablePoints -= intelligence;
        
        // Adding 2 back offsets the fixed base of intelligence, so only its random part is charged
        // to the pool; the +1 below does the same for charisma.
        availablePoints += 2;
        
        charisma = 1 + CLGameCanvas.random(availablePoints);
        availablePoints -= charisma;
        
        availablePoints += 1;
        
        morality = 1 + availablePoints;
        
        level = availablePoints;
    
    }
    
    /**
     * Rolls a skirmish warlord. The stat split matches generateWarlordCharacteristics with
     * GameObjects.SKIRMISH_TOTAL_WPOINTS, but level is left unchanged. The type comes from
     * CLGameCanvas.random(7) and is mapped with the same table as setWarlord. The roll is kept in
     * a local, so the wizardType field is not updated.
     */
    public void generateWarlord(boolean hasAbility)
    {
        int availablePoints = GameObjects.SKIRMISH_TOTAL_WPOINTS;
        
        intelligence = 2 + CLGameCanvas.random(availablePoints);
        availablePoints -= intelligence;
        
        availablePoints += 2;
        
        charisma = 1 + CLGameCanvas.random(availablePoints);
        availablePoints -= charisma;
        
        availablePoints += 1;
        
        morality = 1 + availablePoints;
        
        int wizardType = CLGameCanvas.random(7);

	switch (wizardType)
	{
            case 0:
                wizardry = 0;
                ability = NO_ABILITY;
        
                addBattlePerson(SPAMMER1);
                addBattlePerson(VALIANT1);
        
                addMagicPerson(ENCHANTER);
                addMagicPerson(MIXED1);
                break;
            case 1:
                wizardry = 0;
                ability = ELEMENTAL_ABILITY;
    
                    addBattlePerson(SPAMMER2);
                    addBattlePerson(TITAN2);
                    
                    addMagicPerson(ARMORER);
                    addMagicPerson(MIXED2);
                    break;
            case 2:
                wizardry = 0;
                ability = SPELLSWORD_ABILITY;
        
                addBattlePerson(TITAN1);
                addBattlePerson(VALIANT3);
                    
                addMagicPerson(MSPAMMERDD2);
                addMagicPerson(MIXED2);
                break;
            case 3:
                wizardry = 0;
                ability = POWERMAGE_ABILITY;
        
                addBattlePerson(TITAN2);
                addBattlePerson(DEFENDER);
                    
                addMagicPerson(MSPAMMERDD1);
                addMagicPerson(MIXED1);
                break;
            case 4:
                wizardry = 1;
                ability = NO_ABILITY;
        
                addBattlePerson(AVERAGEJOE);
		
				addBattlePerson(DEFENDER);
                    
				addMagicPerson(BALANCED);
				
				addMagicPerson(MIXED2);
				break;
            case 5:
                wizardry = 1;
                ability = PROTECTOR_ABILITY;
        
                addBattlePerson(VALIANT2);
				addBattlePerson(TITAN3);
				
				addMagicPerson(CHIEFTAIN);
				addMagicPerson(BALANCED);
				break;
            case 6:
                wizardry = 1;
                ability = BERSERK_ABILITY;
        
                addBattlePerson(SPAMMER3);
				addBattlePerson(VALIANT3);
				
				addMagicPerson(BERSERK);
				addMagicPerson(CHIEFTAIN);
				break;
            case 7:
                wizardry = 1;
                ability = VANQUISH_ABILITY;
        
                    addBattlePerson(TITAN3);
			
                    addBattlePerson(DEFENDER);
                    
                    addMagicPerson(BALANCED);
                    addMagicPerson(ARMORER);
                    break;
            default:
                wizardry = 0;
                ability = NO_ABILITY;
        
                addBattlePerson(SPAMMER1);
                addBattlePerson(VALIANT1);
        
                addMagicPerson(ENCHANTER);
                addMagicPerson(MIXED1);
                break;
        }
		
		// Without hasAbility the ability bit is cleared, while wizardry and the personality flags
		// chosen above stay as set.
		if (!hasAbility)
			ability = NO_ABILITY;
    }
    
    public void setPersonOnSpike(Person person)
    {
        personOnSpike = person;
    }
    
   
    
    public void countdown()
    {
    }
    
   
   
    
    
    // UTILITIES
    
    public boolean hasAbility(int ability)
    {
        // Subset test: with ability BERSERK (2), hasAbility(2) computes 2|2 == 2 and is true,
        // while hasAbility(1) computes 3 and is false. Passing NO_ABILITY returns true for any
        // warlord.
        if ((this.ability | ability) == this.ability) return true;
        return false;
    }
     
     
    
    /**
     * Gives a newly produced unit the bonuses of this warlord's active enchantment types, then
     * lets frightening enemies weaken it; productComplete calls this after the stack bonuses.
     */
    public void performActiveEnchantments(Person unit)
    {
	// each active enchantment type adds its bonus to the new unit
	if (hasEnchantmentType(Spell.MORPH_EXPERIENCE))
		unit.addMagicLevel(CLGameCanvas.random(6));

	// Subtracting 2 lets a low roll give a negative hit point bonus.
	if (hasEnchantmentType(Spell.MORPH_HEALTH))
		unit.addMagicHitPoints(CLGameCanvas.random(15) - 2);

	if (hasEnchantmentType(Spell.MORPH_COMBAT))
		unit.addMagicPowerPoints(CLGameCanvas.random(5));

	if (hasEnchantmentType(Spell.MORPH_ARMOR))
		unit.addMagicAbility(GameObjects.ARMOR_ABILITY);

	if (hasEnchantmentType(Spell.MORPH_ARROWS) && unit.type == GameObjects.ARCHER)
		unit.addMagicLevel(CLGameCanvas.random(5));

	if (hasEnchantmentType(Spell.VAMPIRISM)) unit.addMagicAbility(GameObjects.VAMPIRISM_ABILITY);

        if (hasEnchantmentType(Spell.DYNAMITE)) unit.addMagicAbility(GameObjects.DEMOLITION_ABILITY);

        if (hasEnchantmentType(Spell.FIREBREATHING)) unit.addMagicAbility(GameObjects.FIRE_ABILITY);

	if (hasEnchantmentType(Spell.MORPH_COMBAT)) unit.addMagicPowerPoints(CLGameCanvas.random(6));
	if (hasEnchantmentType(Spell.MORPH_HEALTH)) unit.addMagicPowerPoints(CLGameCanvas.random(15) - 2);

	if (hasEnchantmentType(Spell.MORPH_EXPERIENCE)) unit.addMagicLevel(CLGameCanvas.random(5));

	if (hasEnchantmentType(Spell.MORPH_ARROWS) && unit.type == GameObjects.ARCHER)
            unit.addMagicLevel(CLGameCanvas.random(5));

        // enemy walkers and bosses with the fear bonus may frighten the new unit
        for (int i = 0; i < gameObjects.getLiveObjects().size(); i++)
	{
		GameObject temp = (GameObject)gameObjects.getLiveObjects().elementAt(i);

		// Only enemy walkers and bosses, judged by ownership against the new unit, can frighten
		// it.
		if ((temp instanceof Walker || temp instanceof Boss) && temp.ownedByBlue != unit.isOwnedByBlue())
		{
			// The chance comes from FEAR_CHANCES at the frightener's level - 1. The penalty
			// applies only while the unit lacks FEAR_ABILITY, and a success adds that ability, so
			// later frighteners in the list are passed over.
			if (((Person)temp).hasStackBonus(GameObjects.FEAR_BONUS) && GameObject.getChance(GameObjects.FEAR_CHANCES[((Person)temp).level - 1]) && !unit.hasStackAbility(GameObjects.FEAR_ABILITY))
			{
				unit.addStackAbility(GameObjects.FEAR_ABILITY);
				unit.powerPoints -= GameObjects.FEAR_COMBAT_POINTS[((Person)temp).level - 1];
		                unit.hitPoints -= GameObjects.FEAR_HP_POINTS[((Person)temp).level - 1];
				// Fear cannot drop a stat below 1: 5 power points less 8 leaves 1.
				if (unit.powerPoints < 1) unit.powerPoints = 1;
                                if (unit.hitPoints < 1) unit.hitPoints = 1;
			}
		}
	}

    }
    
    /**
     * Fills an empty slot first. With both slots full, the oldest spell's duration is zeroed to
     * end it, the second slot moves up, and the new spell takes slot 2.
     */
    public void addEnchantment(Spell enchantment)
    {
        boolean added = false;
        if(enchantment1==null)
        {
            enchantment1 = enchantment;
            added = true;
        }
        else if(enchantment2==null)
            enchantment2 = enchantment;
	else
	// last spell used will overcome the first one
	{
            enchantment1.duration = 0; // dispell oldest active effect
            enchantment1 = enchantment2;
            enchantment2 = enchantment;
	}
    }

    /**
     * Ends both active spells by zeroing their durations, then empties the slots.
     */
    public void resetEnchantments(){
        if(enchantment1!=null)
	{
            enchantment1.duration = 0;
	    enchantment1 = null;
	}
        if(enchantment2!=null)
	{
            enchantment2.duration = 0;
	    enchantment2 = null;
	}
    }
    
    /**
     * Compares by reference, so only the same Spell object matches, not another spell of the same
     * type.
     */
    public boolean hasEnchantment(Spell enchantment)
    {
        if(enchantment1 == enchantment || enchantment2 == enchantment)
		return true;
        return false;
    }
    
    /**
     * An empty slot reports type 0, so a type of 0 matches whenever a slot is free.
     */
    public boolean hasEnchantmentType(int spellType)
    {
        if(getEnchantment1Type() == spellType || getEnchantment2Type() == spellType)
		return true;
        return false;
    }
    
    public int getEnchantment1Type()
    {
        if(enchantment1==null)
            return 0;
        else
            return enchantment1.type;
    }
    
    public int getEnchantment2Type()
    {
        if(enchantment2==null)
            return 0;
        else
            return enchantment2.type;
    }
    
    public int getNumberOfActiveEnchantments()
    {
        int result = 0;
        if(enchantment1 != null)
            result++;
        if(enchantment2 != null)
            result++;
        return result;
    }
    
    /**
     * Removes a spell found by reference without touching its duration, keeping slot 1 filled
     * before slot 2; returns false when the spell is in neither slot.
     */
    public boolean removeEnchantment(Spell enchantment)
    {
        if(enchantment1==enchantment)
        {
            if(enchantment2!=null)
            {
                enchantment1 = enchantment2;
                enchantment2 = null;
                return true;
            }
            enchantment1 = null;
            return true;
        }
        if(enchantment2==enchantment)
        {
            enchantment2 = null;
            return true;        
        }
	
        return false;
    }
    /**
     * Removes the first slot holding spellType and zeroes that spell's duration. enchantment1 must
     * be set, and when it does not match enchantment2 must be set too, because both are read
     * without a null check.
     */
    public boolean removeEnchantmentType(int spellType)
    {
	if (enchantment1.type == spellType)
	{
            enchantment1.duration = 0; // remove spell effects
            if(enchantment2!=null)
            {
                enchantment1 = enchantment2;
                enchantment2 = null;
                return true;
            }
            enchantment1 = null;
            return true;
        }
        if (enchantment2.type == spellType)
        {
            enchantment2.duration = 0; // remove spell effect
            enchantment2 = null;
            return true;        
        }
	
        return false;
    }

    public void addMagicPerson(int person)
    {
        magicPerson |= person;
    }
    
    /**
     * XOR toggles the bits, so the flag is expected to be set when it is removed;
     * removeBattlePerson follows the same rule.
     */
    public void removeMagicPerson(int person)
    {
        magicPerson ^=person;
    }
    
    /**
     * True only when every bit of person is set in the mask; hasBattlePerson applies the same test
     * to battlePerson.
     */
    public boolean hasMagicPerson(int person)
    {
        if((magicPerson | person) == magicPerson)
            return true;
        return false;
    }
    
    public void addBattlePerson(int person)
    {
        battlePerson |= person;
    }
    
    public void removeBattlePerson(int person)
    {
        battlePerson ^=person;
    }
    
    public boolean hasBattlePerson(int person)
    {
        if((battlePerson | person) == battlePerson)
            return true;
        return false;
    }


    /**
     * Build time by product kind. A unit takes its table time cut by the Haste percentage and then
     * by the Blind Rage one: 1000 with cuts of 20% and 10% gives 800, then 720. An upgrade reads
     * row race * 5 + upgradeLevel, a building reads a fixed table, and any other kind gives 0.
     */
    public int getBuildTime(byte type, byte sub_type)
	{
		int result = 0;

		switch (type)
		{
		case PT_UNIT:
			if (hasEnchantmentType(Spell.HASTE))
				result = GameObjects.unitsBuildTime[sub_type] * (100 - GameObjects.ALL_SPELLS_CHAR[Spell.HASTE][GameObjects.BUILDTIME_POINTER]) / 100;
			else result = GameObjects.unitsBuildTime[sub_type];

			if (hasEnchantmentType(Spell.BLIND_RAGE))
				result = result * (100 - GameObjects.ALL_SPELLS_CHAR[Spell.BLIND_RAGE][GameObjects.BUILDTIME_POINTER]) / 100;
			break;
		case PT_UPGRADE:
			{
				// The Product constructor calls this before productApproved raises upgradeLevel,
				// so the time matches the level being bought.
				int level = upgradeLevel[sub_type];

				result = GameObjects.upgradeBuildTime[race * 5 + level][sub_type];
			}
			break;
		case PT_BUILDING:
			result = GameObjects.buildingsBuildTime[sub_type];
			break;
		}

                return result;
	}

	public int getUnitPrice(byte res_type, byte sub_type)
	{
		int result = 0;

		// Price rows go three per race, at res_type + race * 3. Enchantment 9 raises the price and
		// the coefficient applies last. Example: 100 with 20% and Vanquish gives 120, then 180.
		if (hasEnchantmentType(Spell.HASTE))
			result = GameObjects.unitsPrice[res_type + race * 3][sub_type] * (100 + GameObjects.ALL_SPELLS_CHAR[Spell.HASTE][GameObjects.PERCENTAGE_POINTER]) / 100;
		else result = GameObjects.unitsPrice[res_type + race * 3][sub_type];

                return result * characteristicsCoefficient() / 100;
	} 

	/**
	 * Upgrade cost from the gold, stone or mana table at row upgradeLevel + race * 5, scaled by
	 * the coefficient; an unknown resource gives 0. The level is read before productApproved
	 * raises it, so a second queued upgrade of the same type costs the next level.
	 */
	public int getUpgradePrice(int res_type, int sub_type)
	{
		int level = upgradeLevel[sub_type];

		{
			switch (res_type)
			{
			case PR_GOLD: return GameObjects.upgradeUnitsPriceGLD[level + race * 5][sub_type] * characteristicsCoefficient() / 100;
			case PR_STONES: return GameObjects.upgradeUnitsPriceSTN[level + race * 5][sub_type] * characteristicsCoefficient() / 100;
			case PR_MANA: return GameObjects.upgradeUnitsPriceMNA[level + race * 5][sub_type] * characteristicsCoefficient() / 100;
			}
		}

		return 0;
	}

	/**
	 * Spell cost: the Energy enchantment raises it by its percentage, and only the two calling
	 * spells are scaled by the coefficient. Example: 50 with a 20% rise gives 60, and with
	 * Vanquish a calling spell then costs 90.
	 */
	public int getSpellPriceByType(int type)
	{
		int totalPrice = GameObjects.SPELLS_PRICES[type];

		if (hasEnchantmentType(Spell.ENERGY))
			totalPrice = totalPrice * (100 + GameObjects.ALL_SPELLS_CHAR[Spell.ENERGY][GameObjects.PERCENTAGE_POINTER]) / 100;

		if (type == Spell.CALL_HEROES || type == Spell.CALL_MERCENARIES)
			totalPrice = totalPrice * characteristicsCoefficient() / 100;

		return totalPrice;
	}

	/**
	 * Same rule as getSpellPriceByType, taking the type from the given spell.
	 */
	public int getSpellPrice(Spell spell)
	{
		int totalPrice = GameObjects.SPELLS_PRICES[spell.type];

		if (hasEnchantmentType(Spell.ENERGY))
			totalPrice = totalPrice * (100 + GameObjects.ALL_SPELLS_CHAR[Spell.ENERGY][GameObjects.PERCENTAGE_POINTER]) / 100;

		if (spell.type == Spell.CALL_HEROES || spell.type == Spell.CALL_MERCENARIES)
			totalPrice = totalPrice * characteristicsCoefficient() / 100;

		return totalPrice;
	}

	/**
	 * Building cost indexed by resource first and building second, with no race or coefficient
	 * applied.
	 */
	public int getBuildingPrice(byte res_type, byte sub_type)
	{
            return GameObjects.BUILDINGS_PRICES[res_type][sub_type];
	}	


	/**
	 * Units are always allowed. An upgrade is allowed while upgradeLevel is below its cap, so a
	 * cap of 5 lets levels 0 to 4 be bought. A building follows its tt_buildings entry.
	 */
	public boolean productConformsWithTechTree(byte type, byte sub_type)
	{
		switch (type)
		{
			case PT_UPGRADE: if (upgradeLevel[sub_type] < tt_unit_max_levels[sub_type]) return true; else return false;
			case PT_BUILDING: return tt_buildings[sub_type];
		}

		return true;
	}

	/**
	 * Queues a purchase. The tech tree is checked, the Product prices itself, and productApproved
	 * checks and deducts the whole batch cost; on any failure nothing is queued. The new item
	 * starts at once only if no product of the same kind is queued, so units, upgrades and
	 * buildings each run one at a time in queue order while different kinds run side by side.
	 */
	public boolean addProduct(byte type, byte sub_type, int batch)
	{
		if (productConformsWithTechTree(type, sub_type))
		{
			Product prod = new Product(type, sub_type, batch);

			if (prod.productApproved() == false) return false; // not enough assets

			boolean found = false;
			Product p;
			int i = 0;

			// Matching is by kind only, not sub_type: a queued knight holds back a new piker.
			while (i < products.size() && !found)
			{ p = (Product)products.elementAt(i); found = (p.type == prod.type); i++; }

			if (!found) prod.startProducing();
			products.addElement(prod);
			return true;
		}

		return false;
	}

	/**
	 * Advances every started product by one tick. productDone may append to finished_products
	 * during the first loop, and removal waits until that loop ends, so the indices it walks stay
	 * valid. A product that productDone starts later in the list may also advance in the same
	 * call.
	 */
	public void produce()
	{
		Product prod;
		finished_products = new Vector();

		for (int i = 0; i < products.size(); i++)
		{ prod = (Product)products.elementAt(i); prod.produce(); }

		for (int i = 0; i < finished_products.size(); i++)
		products.removeElement(finished_products.elementAt(i));
	}

	/**
	 * True when any queued or running product matches both kind and sub_type.
	 */
	public boolean isInProduction(byte type, byte sub_type)
	{
		boolean found = false;

		for (int i = 0; i < products.size(); i++)
		{
			Product prod = (Product)products.elementAt(i);
			if (prod.type == type && prod.sub_type == sub_type)
			{ found = true; }
		}

		return found;
	}	

	/**
	 * Starts the first other product of the same kind in queue order and marks prod for removal at
	 * the end of produce. It must run only inside produce, which creates finished_products.
	 */
	void productDone(Product prod)
	{
		boolean found = false;
		Product p; 
		int i = 0;

		while (i < products.size() && !found)
		{
			p = (Product)products.elementAt(i);
	
			found = (p != prod && p.type == prod.type);
			if (found) p.startProducing();

			i++;
		}

		finished_products.addElement(prod);
	}

	/**
	 * Builds a priced Product without checking funds or queuing it.
	 */
	public Product createProduct(byte type, byte sub_type, int batch)
        {
            return new Product(type,sub_type,batch);
        }

	/**
	 * Queue entry whose methods read and change the enclosing warlord's resources and state.
	 */
	public class Product{
		byte type, sub_type;
		/**
		 * time grows by XCanvas.DT per tick once the product has started; the prices are per item
		 * and are multiplied by batch.
		 */
		int build_time, time = 0, price_gold, price_stone, price_mana;
		int batch;
		/**
		 * Batch size as ordered, used for the count icon in drawProduct.
		 */
		final int batch_num;
		boolean started = false, done = false;

		/**
		 * Prices and build time are fixed here, from the warlord's enchantments and levels at the
		 * moment of construction.
		 */
		public Product(byte type, byte sub_type, int batch)
		{
			this.type = type;
			this.sub_type = sub_type;
			this.batch_num = this.batch = batch;

			switch (type)
			{
			case PT_UNIT:
				price_gold = getUnitPrice(PR_GOLD, sub_type);
				price_stone = getUnitPrice(PR_STONES, sub_type);
				price_mana = getUnitPrice(PR_MANA, sub_type);
				build_time = getBuildTime(type, sub_type);
				break;
			case PT_UPGRADE:
				price_gold = getUpgradePrice(PR_GOLD, sub_type);
				price_stone = getUpgradePrice(PR_STONES, sub_type);
				price_mana = getUpgradePrice(PR_MANA, sub_type);
				build_time = getBuildTime(type, sub_type);
				break;
			case PT_BUILDING:
				price_gold = getBuildingPrice(PR_GOLD, sub_type);
				price_stone = getBuildingPrice(PR_STONES, sub_type);
				price_mana = getBuildingPrice(PR_MANA, sub_type);
				build_time = getBuildTime(type, sub_type);
				break;
			}
		}

		/**
		 * Checks gold, mana and stones against the whole batch cost, applies the purchase's side
		 * effects, then deducts the cost. Archers set has_archer, a cannon is refused while
		 * has_cannon is set, an upgrade raises upgradeLevel, building 5 marks the wall as
		 * building, and villages and mines raise their planned count. A failed check changes
		 * nothing. Example: villages 3 and planned 0 give planned 4, then 5, and at max_villages 8
		 * the village entry closes.
		 */
		public boolean productApproved()
		{
			if (money >= price_gold * batch)
			{
				if (mana >= price_mana * batch)
				{
					if (stones >= price_stone * batch)
					{
						switch (type)
						{
						case PT_UNIT:
							switch (sub_type)
							{
							case GameObjects.ARCHER: // archer
								has_archer = true;
								break;
							case GameObjects.CANNON: // cannon
								if (has_cannon)
								{
									return false;
								}
								else has_cannon = true;
								
								System.out.println(".............HASCANNON true...........");
								
								break;
							}
							break;
						case PT_UPGRADE:
                                                        upgradeLevel[sub_type]++;
                                                    
							break;
						case PT_BUILDING:
							switch (sub_type)
							{
							case 5: wall_state = WS_BUILDING; break;
                                                        case GameObjects.VILLAGE:
                                                            {
								if (planned_villages == 0) planned_villages = villages + 1;
								else planned_villages++;
								if (planned_villages == max_villages) tt_buildings[GameObjects.VILLAGE] = false;
								break;
                                                        }
							case GameObjects.MINE:
								if (planned_mines == 0) planned_mines = mines + 1; 
								else planned_mines++;
								if (planned_mines == max_mines) tt_buildings[GameObjects.MINE] = false;
								break;
							}
							break;
						}

						money -= price_gold * batch;
						mana -= price_mana * batch ;
						stones -= price_stone * batch;
						return true;
					}
				}
			}

			return false;
		}

		/**
		 * Only started products gain time in produce.
		 */
		public void startProducing()
		{
			started = true;
		}

		/**
		 * Each tick adds XCanvas.DT to time. Once time reaches build_time, the whole batch
		 * completes in one call and productDone hands over to the next item. Example: a build_time
		 * of 600 with a tick of 200 completes on the third tick.
		 */
		public void produce()
		{
			if (started)
			{
				time += XCanvas.DT;

				if (!done)
				{
					if (time >= build_time)
					{ done = true; } 
				}

			

				if (done)
				{ 
					for (int i = 0; i < batch; i++) productComplete();
					productDone(this); return; 
				}
			}
		}

		/**
		 * Delivers one item. Units come from createUnit, which returns null when an existing
		 * archer is only refreshed; a non-null unit gets stack bonuses if it is a walker, then the
		 * active enchantments. Upgrades run upgradeUnit and record an event code for pikers and
		 * knights.
		 */
		public void productComplete()
		{
			switch (type)				
			{
			case PT_UNIT:
                            {
                                Person unit = null;
                                unit = createUnit(sub_type,true);

				if (unit != null && sub_type == GameObjects.ARCHER){ 
                                    archer = (Archer)unit;
				}

				if(unit != null){
                                    // only walkers get stack bonuses
                                    if(unit instanceof Walker)
                                        gameObjects.performStackBonuses((Walker)unit);
                             // Enchantments
                                    performActiveEnchantments(unit);
                                }else
                                    System.out.println("ALERT: unit is null !!!!, subtype= "+sub_type);
                            }
				break;
			case PT_UPGRADE:
                            upgradeUnit(sub_type);
                            switch(sub_type){
                                case GameObjects.PIKER:
                                    CLGameCanvas.playerGameEvent = 170;
                                    break;
                                case GameObjects.KNIGHT:
                                    CLGameCanvas.playerGameEvent = 171;
                                    System.out.println("TRAIN COMPLETE "+CLGameCanvas.playerGameEvent);
                                break;
                            }  
				break;
			// Finished villages and mines raise the counts that increaseResources pays on, a
			// shrine is counted, a repair restores part of the castle HP, a defence building casts
			// a castle defence spell at the owner's intelligence - 1, and building 5 raises the
			// wall.
			case PT_BUILDING:
				switch (sub_type)
				{
                                    case GameObjects.VILLAGE:
                                        villages++;
                                        CLGameCanvas.playerGameEvent = 21;  
                                        break;
                                    case GameObjects.MINE:
                                        mines++;
                                        CLGameCanvas.playerGameEvent = 110;  
                                        break;
                                    case GameObjects.SHRINE: shrines++; break;
                                    case GameObjects.REPAIR:
                                        // Repair adds CASTLE_LEVEL_REPAIR percent of the level's
                                        // maximum: with a maximum of 1000 and 30 percent, 800
                                        // becomes 1100 and is clamped to 1000.
                                        castlePower += GameObjects.CASTLE_LEVEL_HP[castleLevel] * GameObjects.CASTLE_LEVEL_REPAIR[castleLevel] / 100;
				if (castlePower > GameObjects.CASTLE_LEVEL_HP[castleLevel]) castlePower = GameObjects.CASTLE_LEVEL_HP[castleLevel];
                                    break;
                                    case GameObjects.DEFENCE:
                                        gameObjects.addSpell(new Spell(Spell.CASTLE_DEFENCE,Warlord.this==gameObjects.blueWarlord,Warlord.this==gameObjects.blueWarlord?gameObjects.blueWarlord.intelligence-1:gameObjects.redWarlord.intelligence-1,gameObjects, WarlordsCastles.imageTracker));
                                        gameObjects.addCenterText(CLLocales.getString("DEFENCE"),10,Warlord.this==gameObjects.blueWarlord?3:4);
                                        break;
                                    case 5:
                                        GameObject wall = null;
                                        int wPosX1,wPosX2,wPosY;
                                    if (Warlord.this == gameObjects.blueWarlord)
                                    {
                                             wPosX1 = 140;
                                             wPosX2 = 102;
                                             wPosY = 213;
					     // The blue wall stands at x 140 and the red one at 580, each with stats
					     // from that side's getUnitHP and getUnitPP.
					     wall=gameObjects.addLiveObject(new Wall(140,112,getUnitHP(GameObjects.WALL),getUnitPP(GameObjects.WALL),true,gameObjects, WarlordsCastles.imageTracker));
                                    }
                                    else
                                    {
                                             wPosX1 = -116;
                                             wPosX2 = -78;
                                             wPosY = 213;
					    wall= gameObjects.addLiveObject(new Wall(580,112,gameObjects.redWarlord.getUnitHP(GameObjects.WALL),gameObjects.redWarlord.getUnitPP(GameObjects.WALL),false,gameObjects, WarlordsCastles.imageTracker));
                                    }
                                    CLGameCanvas.addHitAnim(wPosX1,wPosY,(byte)1);
                                    CLGameCanvas.addHitAnim(wPosX2,wPosY,(byte)1);
                                    // Every walker or resource that collides with the new wall has
                                    // its hit points zeroed, and walkers lose their magic hit
                                    // points as well.
                                    for(int i = 0; i < gameObjects.getLiveObjects().size(); i++){
                                        GameObject temp = (GameObject)gameObjects.getLiveObjects().elementAt(i);
                                        if((temp instanceof Walker) && temp.collideWith(wall)){
                                            ((Walker)temp).hitPoints = 0;
                                            ((Walker)temp).magicHitPoints = 0;
                                        }
                                        if(temp instanceof Resource && temp.collideWith(wall))
                                            ((Resource)temp).hitPoints=0;
                                    }
					wall_state = WS_BUILT;
                                        CLGameCanvas.playerGameEvent = 111;  
                                        break;
				}
				break;
			}
		}

		/**
		 * Draws one queue entry at y and returns the y for the next entry. Units and upgrades show
		 * the portrait frame for sub_type, units adding a batch count frame (batch_num - 1) and
		 * upgrades small icon 6; buildings show their building frame. On the right side the icon
		 * sits 4 in from the screen edge.
		 */
		public int drawProduct(Graphics g, int y, boolean left_side)
		{
			int x = 0, h = 0;

			switch (type)
			{
			case PT_UNIT:
			case PT_UPGRADE:
				if (!left_side) x = XCanvas.WIDTH - CLImageTracker.portraits.getWidth() - 4;
				h = CLImageTracker.portraits.getHeight();
				CLImageTracker.portraits.drawSubImage(g, x, y, 0, sub_type);

				g.setColor(COL_RECT);
				g.drawRect(x, y, CLImageTracker.portraits.getWidth() - 1, h - 1);

				if (type == PT_UNIT)
				CLImageTracker.numbers.drawSubImage(g, x + 1, y + h - CLImageTracker.numbers.getHeight(), 0, batch_num - 1);
				else if (type == PT_UPGRADE)
				CLImageTracker.small_icons.drawSubImage(g, x + 1, y + h - CLImageTracker.small_icons.getHeight(), 0, 6);

				x += CLImageTracker.portraits.getWidth();
				break;
			case PT_BUILDING:
				h = CLImageTracker.buildings.getHeight();
				if (!left_side) x = XCanvas.WIDTH - CLImageTracker.buildings.getWidth() - 4;
				CLImageTracker.buildings.drawSubImage(g, x, y, 0, sub_type);
				g.setColor(COL_RECT);
				g.drawRect(x, y, CLImageTracker.buildings.getWidth() - 1, h - 1);
				x += CLImageTracker.buildings.getWidth();
				break;
			}

			// A frame 3 wide beside the icon holds a two-column bar that fills from the bottom in
			// proportion to time / build_time: an inner height of 18 at half the time gives 9.
			// build_time must be nonzero here.
			g.setColor(COL_RECT);
			g.drawRect(x, y, 3, h - 1);
			x++; y++; h -= 2;

			int size = h * time / build_time;

			g.setColor(COL_GREEN1);
			g.fillRect(x, y + h - size, 1, size);
			g.setColor(COL_GREEN2);
			g.fillRect(x + 1, y + h - size, 1, size);
			return y + h + 2;
		}
	}

    /**
     * Returns PROTECTOR_CHANCES[level - 1] for levels 1 to 19, so level 3 gives 60; any other
     * level is printed and gives 0.
     */
    public static int getProtectorChance(int level)
    {
        int retv = 0;
        if(level > 0 && level < PROTECTOR_CHANCES.length)
            retv = PROTECTOR_CHANCES[level - 1];
        else
            System.out.println(level);
        return retv;
    }
    
    /**
     * Same rule as getProtectorChance, reading BERSERK_CHANCES.
     */
    public static int getBerserkChance(int level)
    {
        int retv = 0;
        if(level > 0 && level < BERSERK_CHANCES.length)
            retv = BERSERK_CHANCES[level - 1];
        else
            System.out.println(level);
        return retv;
    }
    
    /**
     * Reads POWERMAGE_CHANCES[level] for levels 1 to 19; every entry is 50, so any accepted level
     * gives 50 and other levels give 0.
     */
    public static int getPowermageChance(int level)
    {
        int retv = 0;
        if(level > 0 && level < POWERMAGE_CHANCES.length)
            retv = POWERMAGE_CHANCES[level];
        else
            System.out.println(level);
        return retv;
    }

	// Spell list for campaign & skirmish
	public int[] getAvailableSpellTypes()
	{
		// In campaign mode the stored spells array itself is returned, so changes made through the
		// result reach this warlord. Skirmish warlords get one fixed list for wizardry 0 and
		// another for any other value.
		if (campaign) return spells;
		else
		if (wizardry == 0)
		{	
			return new int[]{2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
		}
		else
		{
			return new int[]{14, 15, 16, 17, 18, 19, 20, 21, 22, 23};
		}
	}
	
	/* ----- TECH TREE ----- */

	public void setTechTree(int[] unitLevels, boolean[] available_buildings, boolean[] available_actions, int castle_level_limit)
	{
		// The arrays are stored by reference, so productApproved's changes to tt_buildings also
		// show in the caller's array.
		tt_unit_max_levels = unitLevels;
		tt_buildings = available_buildings;
		tt_actions = available_actions;
		max_castle_level = castle_level_limit;
	}
        
        
                
//--------------------------------------------------------------------------------
            public void SaveWarlord(DataOutputStream dout) throws IOException
            {
                // Writes a fixed sequence of ints: seven stats, then each spell list as its length
                // followed by its entries. Resources, name, wizardType and personality flags are
                // not part of the record.
                System.out.println("Saving warlord stats");
                dout.writeInt(wizardry);
                dout.writeInt(ability);
                dout.writeInt(morality);
                dout.writeInt(intelligence);
                dout.writeInt(charisma);
                dout.writeInt(level);
                dout.writeInt(remainingSkillPoints);
                
                int i;
                
                dout.writeInt(spells.length);
                for (i = 0; i < spells.length; i++)
                    dout.writeInt(spells[i]);
                    
                dout.writeInt(spells_to_learn.length);
                for (i = 0; i < spells_to_learn.length; i++)
                    dout.writeInt(spells_to_learn[i]);
            }

            public void LoadWarlord(DataInputStream din) throws IOException
            {
                System.out.println("Loading warlord stats");
                // Fields are read in exactly the order SaveWarlord writes them; any other order
                // would assign values to the wrong fields.
                wizardry = din.readInt();
                ability = din.readInt();
                morality = din.readInt();
                intelligence = din.readInt();
                charisma = din.readInt();
                level = din.readInt();
                remainingSkillPoints = din.readInt();
                
                int i;

                // Each array is allocated from its stored length before its entries are read.
                spells = new int[din.readInt()];
                for (i = 0; i < spells.length; i++)
                    spells[i] = din.readInt();
                
                spells_to_learn = new int[din.readInt()];
                for (i = 0; i < spells_to_learn.length; i++)
                    spells_to_learn[i] = din.readInt();
            }
//--------------------------------------------------------------------------------
}
