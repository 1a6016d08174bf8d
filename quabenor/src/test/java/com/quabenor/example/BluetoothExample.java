package com.quabenor.example;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import com.quabenor.bluetooth.BTCommunicator;
import com.quabenor.common.MPGame;
import com.quabenor.common.Packet;

/**
 * The caller's part of the library's Bluetooth link, on BlueCove's emulator: run "host" in one
 * JVM, then "join [name]" in another. Each step prints what the communicator reported as
 * (operation,status); the exit code is 0 when every step succeeded.
 */
public class BluetoothExample implements MPGame {

    public static final String UUID = "5AB1E0001B2C3D4E5F60718293A4B5C6";

    /** The packet of this example: an id (0 setup, 1 join, 2 game message) and a text. */
    public static class Note implements Packet {
        short id;
        public String text;

        public Note(int id, String text) {
            this.id = (short) id;
            this.text = text;
        }

        public void readIn(DataInputStream din) throws IOException {
            text = din.readUTF();
        }

        public void writeOut(DataOutputStream dout) throws IOException {
            dout.writeUTF(text);
        }

        public short getId() {
            return id;
        }
    }

    public final BTCommunicator bt;
    final String name;
    final Vector reports = new Vector();
    final Vector packets = new Vector();

    public BluetoothExample(String name) {
        this.name = name;
        bt = new BTCommunicator(this, UUID);
    }

    public synchronized void communicationEnded(byte op, byte status) {
        reports.addElement(new byte[] {op, status});
        notifyAll();
    }

    public synchronized void getPacket(Packet p) {
        packets.addElement(p);
        notifyAll();
    }

    public void pollingStarted() {
    }

    public Packet makePacket(short id) {
        return new Note(id, null);
    }

    void print(String s) {
        System.out.println(">> " + name + ": " + s);
    }

    /**
     * Prints the reports that come in until the one for op, or one with a status other than 50,
     * and returns its status; -1 if none came within 60 s.
     */
    public synchronized int await(String step, int op) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            while (reports.size() > 0) {
                byte[] r = (byte[]) reports.elementAt(0);
                reports.removeElementAt(0);
                print(step + " -> (" + r[0] + "," + r[1] + ")");
                if (r[0] == op || r[1] != 50) return r[1];
            }
            wait(100);
        }
        print(step + " -> no report");
        return -1;
    }

    /** Waits for a packet from the other side (reported as op 6) and prints it. */
    public synchronized boolean receive() throws InterruptedException {
        if (await("receive", 6) != 50 || packets.size() == 0) return false;
        Note p = (Note) packets.elementAt(0);
        packets.removeElementAt(0);
        print("received packet " + p.id + ": " + p.text);
        return true;
    }

    public boolean host() throws InterruptedException {
        bt.connect(name);
        if (await("connect", 0) != 50) return false;
        bt.createGame(2, new Note(0, "map: two hills, 3 rounds"));
        if (await("createGame", 1) != 50) return false;
        while (bt.gs_numJoined < 2) {
            if (await("game state", 8) != 50) return false;
        }
        print("players: " + bt.gs_Players[0] + ", " + bt.gs_Players[1]
                + " (" + ((Note) bt.gs_Packets[1]).text + ")");
        bt.startGame();
        if (await("startGame", 12) != 50 || !receive()) return false;
        bt.sendPacket(new Note(2, "hello from " + name));
        // A player leaving a started game ends it: (4,75).
        int left = await("joiner left", 4);
        bt.disConnect();
        return await("disConnect", 7) == 50 && left == 75;
    }

    public boolean join() throws InterruptedException {
        bt.connect(name);
        if (await("connect", 0) != 50) return false;
        bt.listGames();
        if (await("listGames", 3) != 50 || bt.gameList.length == 0) return false;
        print("game of " + bt.gameList[0] + " (" + bt.gameList_pJoined[0] + "/" + bt.gameList_pnum[0] + ")");
        // The link that listGames used closes about 1 s after it reports.
        Thread.sleep(1500);
        bt.getGameSetup(0);
        if (await("getGameSetup", 9) != 50) return false;
        print("setup: " + ((Note) bt.setup_data).text);
        bt.joinGame(0, new Note(1, name + "'s banner"));
        int status = await("joinGame", 5);
        if (status == 50) {
            while (!bt.gs_started) {
                if (await("game state", 8) != 50) return false;
            }
            bt.sendPacket(new Note(2, "hello from " + name));
            if (await("sendPacket", 6) != 50 || !receive()) return false;
            bt.leaveGame();
            status = await("leaveGame", 10);
        }
        bt.disConnect();
        return await("disConnect", 7) == 50 && status == 50;
    }

    /**
     * Selects BlueCove's emulator shared over RMI on loopback; the host's JVM runs the RMI registry.
     * A -D option given on the command line wins.
     */
    public static void useEmulator(boolean registry) {
        String[][] defaults = {
            {"bluecove.stack", "emulator"},
            {"java.rmi.server.hostname", "127.0.0.1"},
            {"bluecove.emu.rmiRegistryPort", "8090"},
            {"bluecove.emu.rmiRegistry", registry ? "true" : "false"}};
        for (int i = 0; i < defaults.length; i++) {
            if (System.getProperty(defaults[i][0]) == null) {
                System.setProperty(defaults[i][0], defaults[i][1]);
            }
        }
    }

    /** Arguments: host | join [name] */
    public static void main(String[] args) throws Exception {
        boolean host = args.length > 0 && args[0].equals("host");
        useEmulator(host);
        BluetoothExample example = new BluetoothExample(host ? "host" : args.length > 1 ? args[1] : "joiner");
        boolean ok = host ? example.host() : example.join();
        if (host) {
            Thread.sleep(3000); // this JVM runs the emulator: let the joiner read its last replies
        }
        // BlueCove's RMI threads would keep the JVM alive.
        System.exit(ok ? 0 : 1);
    }
}
