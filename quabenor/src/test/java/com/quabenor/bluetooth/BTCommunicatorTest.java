/*
 * Tests BTCommunicator through BluetoothExample, the example caller, on BlueCove's emulator. The
 * first test runs the host in this JVM, which also holds the emulator's RMI registry, and starts
 * joiners as child JVMs on the same registry port. The second test feeds hand-built client
 * messages to ServerHandler objects over links that do nothing. The third test swaps in a
 * discovery agent that finds one game at once and cannot open it, then checks that listing still
 * ends with a report.
 */
package com.quabenor.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.QuickDiscoveryAgent;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;

import org.junit.BeforeClass;
import org.junit.Test;

import com.quabenor.common.Packet;
import com.quabenor.example.BluetoothExample;
import com.quabenor.example.BluetoothExample.Note;

public class BTCommunicatorTest {

    /** Runs the example's joiner in a child JVM on this JVM's emulator; its output goes to out. */
    static Process joiner(String name, File out, int port) throws Exception {
        // The child JVM uses this JVM's java binary and class path. The -D port option takes
        // precedence over useEmulator's defaults, and its "join" argument keeps it from starting a
        // registry of its own.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "-Dbluecove.emu.rmiRegistryPort=" + port,
                BluetoothExample.class.getName(), "join", name)
                .redirectErrorStream(true).redirectOutput(out).start();
    }

    static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()));
    }

    static int port;

    /** This JVM runs the emulator, on a free port. */
    @BeforeClass
    public static void useEmulator() throws Exception {
        // Binding port 0 yields a free port; the socket is closed at once so the emulator's
        // registry can take that port.
        ServerSocket free = new ServerSocket(0);
        port = free.getLocalPort();
        free.close();
        // The port is set before useEmulator so that the default 8090 is not applied;
        // useEmulator(true) makes this JVM the registry's host.
        System.setProperty("bluecove.emu.rmiRegistryPort", "" + port);
        BluetoothExample.useEmulator(true);
    }

    @Test(timeout = 180000)
    public void joinerPlaysAndLeavesWhileAFullGameRefusesAnother() throws Exception {
        BluetoothExample host = new BluetoothExample("host");
        File annaOut = File.createTempFile("anna", ".log"), bertOut = File.createTempFile("bert", ".log");
        Process anna = null, bert = null;
        try {
            host.bt.connect("host");
            // await returns the status of the report for the given op, or of the first report
            // whose status is not 50, the status the example treats as success.
            assertEquals(50, host.await("connect", 0));
            host.bt.createGame(2, new Note(0, "setup"));
            assertEquals(50, host.await("createGame", 1));
            anna = joiner("anna", annaOut, port);
            // Game-state reports (op 8) are awaited until anna brings gs_numJoined to the game's 2
            // players.
            while (host.bt.gs_numJoined < 2) {
                assertEquals(50, host.await("game state", 8));
            }
            bert = joiner("bert", bertOut, port);
            // Bert is started only after the game is full and exits after the refusal, so waitFor
            // returns. His log serves as the assertion message.
            bert.waitFor();
            assertTrue(read(bertOut), read(bertOut).contains(">> bert: joinGame -> (-1,73)"));
            host.bt.startGame();
            assertEquals(50, host.await("startGame", 12));
            // The packet received here is the one anna sends once the game has started.
            assertTrue(host.receive());
            host.bt.sendPacket(new Note(2, "hello"));
            // Anna leaves after receiving this packet, and the host sees that as op 4 with status
            // 75.
            assertEquals(75, host.await("joiner left", 4));
            host.bt.disConnect();
            // Anna's leaveGame follows her sendPacket and must still be reported as (10,50).
            assertEquals(read(annaOut), 0, anna.waitFor());
            assertTrue(read(annaOut).contains(">> anna: leaveGame -> (10,50)"));
        } finally {
            // The child JVMs are destroyed even when an assertion fails, so they do not keep
            // running.
            if (anna != null) anna.destroy();
            if (bert != null) bert.destroy();
        }
    }

    /** A link that sends nowhere and never has anything to receive. */
    static class Link implements L2CAPConnection {
        public int getReceiveMTU() { return 48; }
        public int getTransmitMTU() { return 48; }
        public boolean ready() { return false; }
        public int receive(byte[] buf) { return 0; }
        public void send(byte[] data) { }
        public void close() { }
    }

    /** A client's message: its code, then for a join request (name given) the name and a packet. */
    static DataInputStream message(int code, String name) throws Exception {
        // The layout is a code byte, then, for a join, the name in writeUTF form, a byte 1 and the
        // Note's text.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(code);
        if (name != null) {
            out.writeUTF(name);
            out.writeByte(1);
            new Note(1, name + "'s banner").writeOut(out);
        }
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void playerLeavingDuringSetupTakesItsJoinPacketAlong() throws Exception {
        BTCommunicator host = new BluetoothExample("host").bt;
        // Three slots with one player already counted leave room for both anna and bert.
        host.gs_numPlayers = 3;
        host.gs_numJoined = 1;
        host.gs_Players = new String[3];
        host.gs_Packets = new Packet[3];
        host.clientHandlers = new BTCommunicator.ServerHandler[3];
        BTCommunicator.ServerHandler anna = host.new ServerHandler(new Link());
        BTCommunicator.ServerHandler bert = host.new ServerHandler(new Link());
        // Code 5 is a join request, so anna and bert take the next two slots in that order.
        anna.getData(message(5, "anna"));
        bert.getData(message(5, "bert"));
        // Code 10 comes from anna. After it and bert's dispose, the test expects bert's name and
        // his banner together in slot 1.
        anna.getData(message(10, null));
        bert.dispose();
        assertEquals("bert", host.gs_Players[1]);
        assertEquals("bert's banner", ((Note) host.gs_Packets[1]).text);
    }

    @Test(timeout = 90000)
    public void listGamesEndsWhenTheSearchEndsAtOnceAndTheGameCannotBeOpened() throws Exception {
        final RemoteDevice device = new RemoteDevice("00000000000A") {
            public String getFriendlyName(boolean ask) {
                return "host";
            }
        };
        ServiceRecord record = (ServiceRecord) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {ServiceRecord.class},
                (proxy, method, args) -> method.getName().equals("getHostDevice") ? device : "none://host");
        BluetoothExample lister = new BluetoothExample("lister");
        // discoveryAgent is set by reflection, and the communicator then uses QuickDiscoveryAgent,
        // whose service search completes inside searchServices.
        Field agent = BTCommunicator.class.getDeclaredField("discoveryAgent");
        agent.setAccessible(true);
        agent.set(lister.bt, new QuickDiscoveryAgent(record));
        lister.bt.runAction = BTCommunicator.RA_INQUIRY_DEVICES_AND_GAMES;
        // The communicator runs the device-and-game inquiry on its own thread. listGames (op 3)
        // must then report status 50 instead of never reporting.
        new Thread(lister.bt).start();
        assertEquals(50, lister.await("listGames", 3));
    }
}
