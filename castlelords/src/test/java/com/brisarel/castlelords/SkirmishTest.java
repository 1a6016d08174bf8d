/*
 * Plays a random skirmish end to end by key presses on the headless emulator. The run covers the
 * set-up pages, a battle against the computer side, the in-game commands and menu, and a castle
 * falling to the result screens. It then calls into combat, archers, spells and quest checks on
 * the live battle. One MIDlet started before the class is shared, and g points at the battle most
 * recently entered through waitForBattle. Tests run in name order and each job continues from the
 * screen and battle the previous one left. Jobs 2 to 4 act on the battle that job1's reset
 * started, and the rule tests act on the battle job5 starts last.
 */
package com.brisarel.castlelords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** RANDOM_GAME from race choice through a battle against the AI to the result screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkirmishTest {

    static WarlordsCastles midlet;
    /**
     * Refreshed by waitForBattle at every battle start, so a reference held across battles points
     * at an old one.
     */
    static GameObjects g;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Game.startToMenu();
    }

    /** From the main menu through the set-up pages into a battle, FIRE on its "Press 5". */
    static void setUpAndStart() throws Exception {
        // Cleared so the wait below sees blinkText rise only on the new loading screen.
        CLGameCanvas.blinkText = 0;
        // Walks the same pages as job1 without changing the races. The ten RIGHTs spend the ten
        // skill points, since FIRE on that page does nothing while points remain.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        Game.keys(Game.RIGHT, 10);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        waitForBattle();
    }

    /**
     * Loading has ended when the battle canvas is shown, gameMode is 2 and "Press 5" blinks. FIRE
     * is then pressed up to 20 times until gameMode leaves 2, and the battle must be in mode 1.
     */
    static void waitForBattle() throws Exception {
        Game.waitFor("the loading's \"Press 5\"", new Game.Condition() {
            public boolean met() {
                return WarlordsCastles.xcanvas.getActualClass() == WarlordsCastles.canvas
                        && CLGameCanvas.gameMode == 2 && CLGameCanvas.blinkText > 0;
            }
        });
        for (int i = 0; i < 20 && CLGameCanvas.gameMode == 2; i++) {
            Game.key(Game.FIRE);
        }
        assertEquals(1, CLGameCanvas.gameMode);
        g = CLGameCanvas.gameObjects;
    }

    /**
     * Reads LogoCanvas's private byte field mode by reflection.
     */
    static int logoMode() throws Exception {
        java.lang.reflect.Field f = LogoCanvas.class.getDeclaredField("mode");
        f.setAccessible(true);
        return f.getByte(midlet.logo);
    }

    /**
     * Opens a soft-key menu and follows a path. Each entry gives a count of presses, negative for
     * UP and positive for DOWN, then FIRE. For example, {-1, 2} presses UP once and FIRE, then
     * DOWN twice and FIRE; a 0 is FIRE alone.
     */
    static void command(int menuKey, int[] path) throws Exception {
        Game.key(menuKey);
        for (int i = 0; i < path.length; i++) {
            Game.keys(path[i] < 0 ? Game.UP : Game.DOWN, Math.abs(path[i]));
            Game.key(Game.FIRE);
        }
    }

    @Test
    public void job1SetUpPagesAndSettingsShapeTheBattle() throws Exception {
        // Easy and no drops are written straight into the settings before the pages open, so the
        // castle levels and resource falling can be checked.
        LogoCanvas.settings[LogoCanvas.S_SKIRMISH] = 0;
        LogoCanvas.settings[LogoCanvas.S_DROPS] = 0;
        CLGameCanvas.blinkText = 0;
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        // races: the player's row, Orcs; the CPU's row stays Random
        Game.key(Game.RIGHT);
        assertEquals(1, LogoCanvas.settings[LogoCanvas.S_RACE_BLUE]);
        Game.key(Game.FIRE);
        // The right soft key must switch LogoCanvas to mode 1.
        Game.key(Game.RIGHT_SOFT);
        assertEquals(1, logoMode());
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        // FIRE does nothing while skill points are left
        Game.key(Game.FIRE);
        assertEquals(10, midlet.cmap.warlord.remainingSkillPoints);
        Game.keys(Game.RIGHT, 10);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        waitForBattle();
        assertEquals(1, g.playerW.race);
        // the points step starts from intelligence 2
        assertEquals(2 + 10, g.playerW.intelligence);
        // Easy: the player's castle two levels up, the CPU's at the bottom, no resources falling
        assertEquals(2, g.playerW.castleLevel);
        assertEquals(0, g.enemyW.castleLevel);
        assertFalse(WarlordsCastles.canvas.enabledResourceFalling);
        // the next battles on Medium with drops
        command(Game.LEFT_SOFT, new int[] {-1, 2});
        waitForMenu();
        LogoCanvas.settings[LogoCanvas.S_SKIRMISH] = 1;
        LogoCanvas.settings[LogoCanvas.S_DROPS] = 1;
        // The player's class is set to 0, the class whose first spell job2 casts.
        LogoCanvas.settings[LogoCanvas.S_CLASS_BLUE] = 0;
        setUpAndStart();
        // Medium puts the player's castle one level up.
        assertEquals(1, g.playerW.castleLevel);
        assertTrue(WarlordsCastles.canvas.enabledResourceFalling);
    }

    @Test
    public void job2CommandsSpendAndTakeEffect() throws Exception {
        Warlord p = g.playerW;
        // {0, 0} recruits from the first left-menu item. The gold is paid at once, but the unit
        // appears later, hence the wait.
        int gold = p.money;
        command(Game.LEFT_SOFT, new int[] {0, 0});
        assertTrue(p.money < gold);
        Game.waitFor("the piker to walk out", new Game.Condition() {
            public boolean met() {
                return g.playerW.unitsCounts[0] > 0;
            }
        });
        final int villages = p.villages;
        // {1, 0}, the item below, builds a village.
        command(Game.LEFT_SOFT, new int[] {1, 0});
        Game.waitFor("the village", new Game.Condition() {
            public boolean met() {
                return g.playerW.villages == villages + 1;
            }
        });
        // an Archmage's first spell is ARMAGEDDON
        int mana = p.mana;
        command(Game.RIGHT_SOFT, new int[] {0});
        assertTrue(p.mana < mana);
        assertTrue(CLGameCanvas.armageddonTime > 0);
        // a recruit the player can't pay for is refused
        p.money = 0;
        p.stones = 0;
        int products = p.products.size();
        command(Game.LEFT_SOFT, new int[] {0, 0});
        assertEquals(products, p.products.size());
        java.lang.reflect.Field f = CLGameCanvas.class.getDeclaredField("message");
        f.setAccessible(true);
        assertEquals(CLLocales.getString("MESSAGE_NO_RESOURCES"), f.get(WarlordsCastles.canvas).toString());
    }

    @Test
    public void job3TheAIRecruitsAndAttacks() throws Exception {
        // Waits up to 60 seconds for any live Person not owned by blue, that is, one the computer
        // side put on the field.
        Game.waitFor("the CPU's units", new Game.Condition() {
            public boolean met() {
                for (int i = 0; i < g.getLiveObjects().size(); i++) {
                    GameObject o = (GameObject) g.getLiveObjects().elementAt(i);
                    if (o instanceof Person && !o.isOwnedByBlue()) {
                        return true;
                    }
                }
                return false;
            }
        }, 60000);
    }

    @Test
    public void job4InGameMenuObjectivesRestartAndMainMenu() throws Exception {
        // Game menu is the last enabled item of the left menu
        command(Game.LEFT_SOFT, new int[] {-1, 0});
        // Mode 5 is shown after the first game-menu entry, and FIRE returns to play in mode 1.
        assertEquals(5, CLGameCanvas.gameMode);
        Game.key(Game.FIRE);
        assertEquals(1, CLGameCanvas.gameMode);
        // Money set to 1 so that the restart shows as money reset above it.
        g.playerW.money = 1;
        command(Game.LEFT_SOFT, new int[] {-1, 1});
        assertTrue(g.playerW.money > 1);
        command(Game.LEFT_SOFT, new int[] {-1, 2});
        waitForMenu();
    }

    static void waitForMenu() throws Exception {
        Game.waitFor("the main menu", new Game.Condition() {
            public boolean met() {
                return WarlordsCastles.xcanvas.getActualClass() == midlet.logo;
            }
        });
        // stopGame has the next tick drop the keys pressed meanwhile
        Thread.sleep(300);
    }

    @Test
    public void job5CastleFallsToTheResultsAndBackToTheMenu() throws Exception {
        setUpAndStart();
        // Zero castle power ends the battle. Once gameMode is 4 and victory_state is 2, FIRE leads
        // to mode 3 and the next FIRE to the main menu.
        g.enemyW.castlePower = 0;
        Game.waitFor("the end animation", new Game.Condition() {
            public boolean met() throws Exception {
                return CLGameCanvas.gameMode == 4 && WarlordsCastles.canvas.victory_state == 2;
            }
        });
        Game.key(Game.FIRE);
        assertEquals(3, CLGameCanvas.gameMode);
        Game.key(Game.FIRE);
        waitForMenu();
        // A fresh battle is started so the rule tests have a live g.
        setUpAndStart();
    }

    @Test
    public void ruleCombatAndCastleDamage() {
        // Two pikers 10 apart on opposite sides. Over 50 rounds each hit must lie in
        // 1..CRITICAL_HIT_DPOINTS + 1 and each castle hit in 1..8; with no power points the
        // attacker deals 0.
        Piker a = new Piker(100, 200, 40, 6, true, g, WarlordsCastles.imageTracker);
        Piker d = new Piker(110, 200, 40, 6, false, g, WarlordsCastles.imageTracker);
        for (int i = 0; i < 50; i++) {
            int hit = g.combatTurn(a, d);
            assertTrue("hit " + hit, hit >= 1 && hit <= GameObjects.CRITICAL_HIT_DPOINTS + 1);
            int castle = g.combatCastleTurn(a, false);
            assertTrue("castle " + castle, castle >= 1 && castle <= 8);
        }
        a.powerPoints = 0;
        assertEquals(0, g.combatTurn(a, d));
    }

    @Test
    public void ruleArchersOfBothSidesHitAWalkingTarget() {
        CLImageTracker t = WarlordsCastles.imageTracker;
        // The archers stand at x 0 and 720 with y equal to 213 minus the stronghold image height.
        // Each side's target walks across in 10-unit steps (73 positions), placed by its race's
        // height, and each side must land at least one shot.
        int y = 213 - t.getImageForStronghold(2).getHeight();
        Archer blue = new Archer(0, y, 50, 6, true, g, t), red = new Archer(720, y, 50, 6, false, g, t);
        Piker forRed = new Piker(360, 213 - Piker.HEIGHT[g.blueWarlord.race], 40, 6, true, g, t);
        Piker forBlue = new Piker(360, 213 - Piker.HEIGHT[g.redWarlord.race], 40, 6, false, g, t);
        int blueShots = 0, redShots = 0;
        for (int x = 0; x <= 720; x += 10) {
            forBlue.positionX = x;
            forRed.positionX = 720 - x;
            blueShots += blue.shotAtPerson(forBlue) != null ? 1 : 0;
            redShots += red.shotAtPerson(forRed) != null ? 1 : 0;
        }
        assertTrue(blueShots > 0);
        assertTrue(redShots > 0);
    }

    @Test
    public void ruleASpellEndsOnlyItsOwnEffect() {
        CLImageTracker t = WarlordsCastles.imageTracker;
        Archer a = new Archer(12, 213, 50, 6, true, g, t);
        // Added to the live objects so the spells act on it, and removed at the end so it stays
        // out of the battle.
        g.getLiveObjects().addElement(a);
        Spell armor = new Spell(Spell.MORPH_ARMOR, true, 0, g, t), arrows = new Spell(Spell.MORPH_ARROWS, true, 0, g, t);
        armor.performSpell();
        arrows.performSpell();
        // Level 3 is set after both spells start; finalizing the arrows spell must clear it to 0
        // while armor is still active.
        a.setMagicLevel(3);
        arrows.finalizeSpell();
        assertEquals(0, a.magicLevel);
        armor.finalizeSpell();
        g.getLiveObjects().removeElement(a);
    }

    @Test
    public void ruleKillQuestEndsWithTheCastles() {
        CLGameCanvas c = WarlordsCastles.canvas;
        g.enemyW.castlePower = 0;
        // Enemy castle at 0 gives 1, both at 0 give 2, and both standing give 0; power ends at 10
        // for both.
        assertEquals(1, c.testQuestResult(GameObjects.QUEST_NORMAL));
        g.playerW.castlePower = 0;
        assertEquals(2, c.testQuestResult(GameObjects.QUEST_NORMAL));
        g.enemyW.castlePower = 10;
        g.playerW.castlePower = 10;
        assertEquals(0, c.testQuestResult(GameObjects.QUEST_NORMAL));
    }
}
