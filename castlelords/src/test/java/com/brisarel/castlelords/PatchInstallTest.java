/*
 * Checks how Patch downloads and installs a balance patch through a local HTTP proxy, and how it
 * reports to a small XClass subclass whose awaitDone blocks until pos equals max. Before each test
 * the emulator is initialised and any patch store is deleted. The default tables are then read
 * from entry 0 of the /t resource, so every test starts at a unit price of 40. After each test the
 * proxy properties are cleared and the defaults reloaded. One test runs the patch server script as
 * the proxy, one feeds tables straight into PatchArrayReadIn, and one uses a closed port and then
 * a server that answers 500.
 */
package com.brisarel.castlelords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quabenor.util.Emulator;
import com.quabenor.util.XClass;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Settings > Install patch (Patch.startGetPatch) against stubs/patch_server.py, the stand-in for
 * the game's balance-patch server, reached as the HTTP proxy for http://play.example/.
 */
public class PatchInstallTest {

    /** The XClass side of Patch: records loadProgress as LogoCanvas does (pos == max unlocks). */
    static class Progress extends XClass {
        /**
         * Starts unequal (-1 against -2) so awaitDone keeps waiting until a loadProgress call
         * arrives; volatile so writes from another thread reach the polling loop.
         */
        volatile int max = -1, pos = -2;

        Progress() {
            super(null);
        }

        public void loadProgress(int max, int pos) {
            this.max = max;
            this.pos = pos;
        }

        /**
         * Polls every 20 ms for up to 30 seconds and returns on any report where pos equals max,
         * such as loadProgress(5, 5).
         */
        void awaitDone() throws InterruptedException {
            for (long end = System.currentTimeMillis() + 30000; pos != max; Thread.sleep(20))
                if (System.currentTimeMillis() > end) throw new AssertionError("menu stays locked");
        }
    }

    @Before
    public void defaults() throws Exception {
        Emulator.init();
        try {
            // Deleting throws when no store exists yet, and that case is ignored because the only
            // aim is that none remains.
            RecordStore.deleteRecordStore("patch");
        } catch (Exception none) {
        }
        // the packed default patch, /t entry 0, as live tables
        DataInputStream t = new DataInputStream(getClass().getResourceAsStream("/t"));
        // Reads the int length prefix, then exactly that many bytes of entry 0, and parses them
        // into the live tables; the check after it pins getUnitPrice(0, 0) at the default 40.
        byte[] entry = new byte[t.readInt()];
        t.readFully(entry);
        t.close();
        new Patch().readInPatch(new DataInputStream(new ByteArrayInputStream(entry)), false);
        assertEquals(40, new Warlord(null, false).getUnitPrice((byte) 0, (byte) 0));
    }

    /** Leaves the default tables, no stored patch and no proxy for the tests after this one. */
    @After
    public void restore() throws Exception {
        // Proxy properties are process-wide, so left set they would route later HTTP use in this
        // JVM through a dead port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        defaults();
    }

    @Test
    public void installsThePatchFromTheServer() throws Exception {
        File root = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (!new File(root, "stubs/patch_server.py").exists()) root = root.getParentFile();
        Process server = new ProcessBuilder("python3", "stubs/patch_server.py", "--port", "0",
                "--id", "7", "--name", "test patch").directory(root)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            String first = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            // String.valueOf turns a null first line into "null", so a server that exits early
            // fails this assertion with its message.
            Matcher m = Pattern.compile("127\\.0\\.0\\.1:(\\d+)").matcher(String.valueOf(first));
            assertTrue("stand-in did not start: " + first, m.find());
            // The server acts as the HTTP proxy, so the game's requests reach it whatever host
            // they name.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", m.group(1));

            Patch patch = new Patch();
            Progress progress = new Progress();
            // awaitDone holds the test until Patch reports pos equal to max, the point where the
            // menu unlocks.
            patch.startGetPatch(progress);
            progress.awaitDone();

            // The id and name given on the server's command line must come back through the
            // downloaded patch.
            assertEquals(7, patch.patch_id);
            assertEquals("test patch", patch.patch_name);
            // live at once: the recruit menu's price (IngameMenu -> Warlord.getUnitPrice)
            assertEquals(25, new Warlord(null, false).getUnitPrice((byte) 0, (byte) 0));
            assertEquals(80, GameObjects.BUILDINGS_PRICES[0][0]);
        } finally {
            server.destroy();
        }
        // after a restart the stored patch is read (WarlordsCastles / CLLocales)
        GameObjects.unitsPrice = null;
        assertTrue(CLLocales.isStoredPatch());
        new Patch().loadPatchFromRS();
        assertEquals(25, GameObjects.unitsPrice[0][0]);
        assertEquals(70, GameObjects.unitsPrice[3][1]);
    }

    @Test
    public void eachTableGoesToItsOwnSetting() {
        // Keeps the array reference to prove that loading another table leaves MULTITARGET_CHANCES
        // untouched. CATAPULT_HIT_PERCENTAGE is a single value, taken from a 1x1 array.
        int[] multitarget = GameObjects.MULTITARGET_CHANCES;
        Patch patch = new Patch();
        patch.PatchArrayReadIn("CATAPULT_HIT_PERCENTAGE", new int[][] {{20}}, false);
        patch.PatchArrayReadIn("PIERCING_CHANCES", new int[][] {{1, 2, 3, 4, 5}}, false);
        assertSame(multitarget, GameObjects.MULTITARGET_CHANCES);
        assertEquals(20, GameObjects.CATAPULT_HIT_PERCENTAGE);
        // Reset so the 20 does not carry over into later tests through the static field.
        GameObjects.CATAPULT_HIT_PERCENTAGE = 0;
    }

    @Test
    public void noServerOrAnErrorAnswerUnlocksTheMenuAndKeepsTheTables() throws Exception {
        // Binding port 0 and closing it leaves a port with nothing listening, for the no-server
        // case.
        ServerSocket s = new ServerSocket(0);
        int closed = s.getLocalPort();
        s.close();
        // a proxy that answers 500 to both requests
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                // A length of -1 sends the 500 with no response body.
                x.sendResponseHeaders(500, -1);
                x.close();
            }
        });
        failing.start();
        try {
            // Both proxies go through the same checks: the menu unlocks, the price array is the
            // same object, the price stays 40 and no patch is stored.
            int[] proxies = {closed, failing.getAddress().getPort()};
            for (int i = 0; i < proxies.length; i++) {
                System.setProperty("http.proxyHost", "127.0.0.1");
                System.setProperty("http.proxyPort", String.valueOf(proxies[i]));
                int[][] prices = GameObjects.unitsPrice;

                Progress progress = new Progress();
                new Patch().startGetPatch(progress);
                progress.awaitDone();

                assertSame(prices, GameObjects.unitsPrice);
                assertEquals(40, new Warlord(null, false).getUnitPrice((byte) 0, (byte) 0));
                assertFalse(CLLocales.isStoredPatch());
            }
        } finally {
            failing.stop(0);
        }
    }
}
