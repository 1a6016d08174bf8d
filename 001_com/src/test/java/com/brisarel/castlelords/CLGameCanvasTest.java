package com.brisarel.castlelords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/** The members CLGameCanvas's battles rest on, on the canvas the MIDlet builds at its start. */
public class CLGameCanvasTest {

    static CLGameCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        Game.startToMenu();
        canvas = WarlordsCastles.canvas;
    }

    @Test
    public void generalInitGivesThePlayerTheChosenSide() {
        GameObjects g = CLGameCanvas.gameObjects;
        canvas.generalInit(false);
        assertSame(g.redWarlord, g.playerW);
        assertSame(g.blueWarlord, g.enemyW);
        canvas.generalInit(true);
        assertSame(g.blueWarlord, g.playerW);
        assertSame(g.redWarlord, g.enemyW);
    }

    @Test
    public void addObjectiveSetsWhatItsPieceNames() {
        canvas.clearObjectives();
        canvas.addObjective("3:2");
        canvas.addObjective("n");
        canvas.addObjective("");
        canvas.addObjective("x:y");
        canvas.addObjective("99:1");
        int[] expected = new int[25];
        expected[3] = 2;
        expected[11] = 1;
        for (int i = 0; i < expected.length; i++) {
            assertEquals("objective " + i, expected[i], canvas.objectives[i]);
        }
    }

    @Test
    public void randomStaysInRangeAndTakesZero() {
        assertEquals(0, CLGameCanvas.random(0));
        for (int i = 0; i < 200; i++) {
            int r = CLGameCanvas.random(3);
            org.junit.Assert.assertTrue(r >= 0 && r < 3);
        }
    }
}
