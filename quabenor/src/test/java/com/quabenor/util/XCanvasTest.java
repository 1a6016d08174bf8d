/*
 * Checks that XCanvas loses no key when one thread queues keys while another drains the buffer,
 * and that splitString drops a second space at a line break.
 */
package com.quabenor.util;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class XCanvasTest {

    /**
     * The field is volatile, so the UI thread's spin-wait sees each increment that the draining
     * thread makes.
     */
    static volatile int handled;

    @Test(timeout = 60000)
    public void keysFromTheUIThreadAreNotLostWhileTheBufferIsDrained() throws Exception {
        Emulator.init();
        final XCanvas canvas = new XCanvas();
        canvas.setActualClass(new XClass(canvas) {
            protected void keyPressed(int keyCode, int gameAction) {
                handled++;
            }
        });
        handled = 0;
        // The UI thread sends each key once the last one is handled, so the buffer never fills.
        Thread ui = new Thread() {
            public void run() {
                for (int k = 1; k <= 50000; k++) {
                    canvas.keyPressed('0');
                    for (long end = System.currentTimeMillis() + 500; handled < k && System.currentTimeMillis() < end; ) {
                    }
                    // If a key goes unhandled for 500 ms, the thread stops sending, and the count
                    // assertion then fails instead of the test hanging.
                    if (handled < k) return;
                }
            }
        };
        ui.start();
        while (ui.isAlive()) canvas.processBuffer();
        // A final drain handles a key queued after the loop last saw the thread alive.
        canvas.processBuffer();
        assertEquals(50000, handled);
    }

    @Test
    public void aSecondSpaceThatEndsTheLineIsDropped() {
        Emulator.init();
        Font f = Font.getDefaultFont();
        // The line width equals the width of "m", so each line holds one letter and the break
        // falls between the two spaces.
        String[] lines = XCanvas.splitString("m  i", f, f.stringWidth("m"));
        assertEquals(2, lines.length);
        assertEquals("m", lines[0]);
        assertEquals("i", lines[1].trim());
    }
}
