/*
 * Checks the canvas the menu start builds: which warlord each side gets, how objective strings
 * fill the objectives table, how the AI weighs spells and builds, and the range of the random
 * helper. Every test shares one canvas and one GameObjects, set up once before the class, so each
 * test sets the state it reads before asserting.
 */
package com.brisarel.castlelords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/** The members CLGameCanvas's battles rest on, on the canvas the MIDlet builds at its start. */
public class CLGameCanvasTest {

    /**
     * Shared by every test; it is only valid after start has run.
     */
    static CLGameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // The menu start has to run first, because the canvas is read from WarlordsCastles
        // afterwards.
        Game.startToMenu();
        canvas = WarlordsCastles.canvas;
    }

    @Test
    public void generalInitGivesThePlayerTheChosenSide() {
        GameObjects g = CLGameCanvas.gameObjects;
        // With false the player takes red and the enemy blue; with true the two are swapped.
        canvas.generalInit(false);
        assertSame(g.redWarlord, g.playerW);
        assertSame(g.blueWarlord, g.enemyW);
        canvas.generalInit(true);
        assertSame(g.blueWarlord, g.playerW);
        assertSame(g.redWarlord, g.enemyW);
    }

    @Test
    public void addObjectiveSetsWhatItsPieceNames() {
        // Cleared first so that objectives set by earlier calls do not reach the table check.
        canvas.clearObjectives();
        canvas.addObjective("3:2");
        canvas.addObjective("n");
        canvas.addObjective("");
        canvas.addObjective("x:y");
        canvas.addObjective("99:1");
        // All 25 slots must stay zero except index 3, set to 2, and index 11, set to 1.
        int[] expected = new int[25];
        expected[3] = 2;
        expected[11] = 1;
        for (int i = 0; i < expected.length; i++) {
            assertEquals("objective " + i, expected[i], canvas.objectives[i]);
        }
    }

    @Test
    public void aiWeighsSpellsAndBuildsByWhatItHasAndFaces() {
        GameObjects g = CLGameCanvas.gameObjects;
        Warlord red = g.redWarlord;
        AIComputer ai = new AIComputer(canvas, g);
        // an enchanter with plenty of mana: spell 5 gets intelligence - 3 on top of its standard
        // weights (5 a magic person in the packed patch)
        red.campaign = false;
        red.wizardry = 0;
        red.magicPerson = Warlord.ENCHANTER;
        red.intelligence = 6;
        red.mana = 10000;
        // Only spell 5 has a zero countdown, so it is the only spell left open to choose.
        for (int i = 0; i < ai.spellsCountdown.length; i++) {
            ai.spellsCountdown[i] = i == 5 ? 0 : 1000;
        }
        ai.chooseMagicStrategy();
        assertEquals(10 * 5 + 3, ai.magicWeightOffset);
        assertEquals(new Integer(5), ai.magicPossibleStrategies.get(new Integer(10 * 5 + 3)));
        // red leads in units, blue in walkers: a wall is among the builds
        red.addBattlePerson(Warlord.AVERAGEJOE);
        red.canBuildWall = true;
        red.tt_buildings[5] = true;
        ai.redTotal = 4;
        ai.blueTotal = 3;
        ai.blueTotalWalkers = 3;
        ai.chooseBuildStrategy();
        org.junit.Assert.assertTrue(ai.buildPossibleStrategies.contains(new Integer(34)));
    }

    @Test
    public void randomStaysInRangeAndTakesZero() {
        // A range of zero gives zero.
        assertEquals(0, CLGameCanvas.random(0));
        // Each of 200 draws must fall in 0 to 2.
        for (int i = 0; i < 200; i++) {
            int r = CLGameCanvas.random(3);
            org.junit.Assert.assertTrue(r >= 0 && r < 3);
        }
    }
}
