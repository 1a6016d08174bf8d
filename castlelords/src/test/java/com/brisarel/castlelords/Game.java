package com.brisarel.castlelords;

import javax.microedition.lcdui.Canvas;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet on MicroEmulator's headless device in this JVM, as the README's headless
 * start does (record stores in memory), and plays it through its own key handling.
 */
final class Game {

    static final int FIRE = Canvas.KEY_NUM5, UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8,
            LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean met() throws Exception;
    }

    private Game() {
    }

    /** Starts the MIDlet, waits for the loading to end and answers "Press 5". */
    static WarlordsCastles startToMenu() throws Exception {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
                "--appclassloader", "system", WarlordsCastles.class.getName()});
        long end = System.currentTimeMillis() + 60000;
        while (WarlordsCastles.canvas == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the main menu did not open");
            }
            key(FIRE);
        }
        return (WarlordsCastles) MIDletBridge.getCurrentMIDlet();
    }

    static void key(int code) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(code);
        Thread.sleep(150);
        display.keyReleased(code);
        Thread.sleep(150);
    }

    static void keys(int code, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            key(code);
        }
    }

    static void waitFor(String what, Condition c) throws Exception {
        waitFor(what, c, 30000);
    }

    static void waitFor(String what, Condition c, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }
}
