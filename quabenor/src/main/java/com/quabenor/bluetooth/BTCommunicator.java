/*
 * Bluetooth L2CAP transport for an MPGame: one device hosts a game and accepts clients, and other
 * devices find hosts, read each host's game info and join one. On the host, createGame starts a
 * worker thread that accepts connections. Each connection gets a ServerHandler whose getData
 * answers requests and calls addClient and removeClient, and broadCastMessage then sends whatever
 * bctSendData writes for the current broadCastType to the joined clients. On a client, listGames
 * runs device inquiry, service search and one info query per service on a worker thread, which
 * waits between steps until a listener callback or getData calls wakeUP. Each client request is
 * queued in messageTypes so the next STAT_OK can be matched to it, and every outcome goes back to
 * the game through communicationEnded. connect must succeed first, since createGame and listGames
 * use the localDevice it sets.
 */
package com.quabenor.bluetooth;

import com.quabenor.common.Communicator;
import com.quabenor.common.MPGame;
import com.quabenor.common.Messages;
import com.quabenor.common.Packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

/**
 * One instance serves several roles: discovery listener, data sink for the client's own
 * connection, and Runnable for every worker thread. Each thread runs the job named by runAction at
 * the moment run starts.
 */
public class BTCommunicator extends Communicator implements Runnable, DiscoveryListener, L2CAP_GET_DATA {

    Thread thread;
    boolean over = false;

    //GAME SPESIFIC
    boolean server;
    /**
     * GST_SETUP means players may still join, GST_STARTED is set by startGame, and GST_OVER is set
     * by sendGameOver or by a client's game-over message. deleteGame, leaveGame and a client's
     * leave request each branch on this state.
     */
    static final byte GST_SETUP = 0;
    static final byte GST_STARTED = 1;
    static final byte GST_OVER = 2;
    byte gameState;

    static final String UUID = "";
    private LocalDevice localDevice;
    private DiscoveryAgent discoveryAgent;
    /**
     * Registered as the service name in the host's L2CAP URL.
     */
    private static final String myServiceName = "IMP_BT_MP";
    /**
     * Built as a long 128-bit UUID from the hex string given to init or the constructor. The host
     * registers its service under it and clients search for it, so both sides need the same
     * string.
     */
    private UUID MYSERVICEUUID_UUID;
    /**
     * Keyed by Bluetooth address, so a device that is cached, preknown and found again by inquiry
     * is searched only once.
     */
    protected Hashtable remoteDevices;
    /**
     * A position in this vector is a game index. gameList, setups and joinGame all use the same
     * numbering.
     */
    protected Vector discoveredServices;
    /**
     * Slot i holds the handler of the player at gs_Players[i + 1], because the host is player 0.
     * Only the slots below gs_numJoined - 1 are filled.
     */
    ServerHandler[] clientHandlers;
    /**
     * Stays 1 when the stack does not report the property.
     */
    int max_connectable_devices = 1;

    /*
     * Bluetooth initialization method
     */
    public void btInit() throws BluetoothStateException {
        localDevice = null;
        discoveryAgent = null;
        // Throws BluetoothStateException when the stack is unavailable. connect catches it and
        // reports ERR_BT_CONN.
        localDevice = LocalDevice.getLocalDevice();
        // The device stays hidden until createGame makes it discoverable to general inquiry.
        localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
        String max_devices = LocalDevice.getProperty("bluetooth.connected.devices.max");
        if (max_devices != null) {
            // The property arrives as a string. A non-numeric value throws here and is also caught
            // in connect.
            max_connectable_devices = Integer.parseInt(max_devices);
        }
        System.out.println("Maximum connectable devices: " + max_connectable_devices);
    }

    /**
     * With no game, init must be called with a game and a UUID string before any other method.
     */
    public BTCommunicator() {
        super(null);
    }

    /**
     * args must hold the MPGame at index 0 and the service UUID hex string at index 1. Any other
     * types throw ClassCastException.
     */
    public void init(Vector args) {
        game = (MPGame) args.elementAt(0);
        String uuid = (String) args.elementAt(1);
        MYSERVICEUUID_UUID = new UUID(uuid, false);

    }

    /**
     * Constructor
     *
     * @param game the game image to communicate with
     */
    public BTCommunicator(MPGame game, String uuid) {
        super(game);
        this.game = game;
        MYSERVICEUUID_UUID = new UUID(uuid, false);
    }

    /*
     * Connect
     */
    public void connect(String pname) {
        // pname is the host's own player-0 name and the game name shown to searching clients. On a
        // client it is the name sent when joining.
        this.pname = pname;
        try {
            // Success or failure is reported synchronously, before connect returns.
            btInit();
            game.communicationEnded(Messages.MT_CONNECT, Messages.STAT_OK);
        } catch (Exception e) {
            System.out.println("BT init excp. ");
            e.printStackTrace();
            game.communicationEnded(Messages.MT_CONNECT, Messages.ERR_BT_CONN);
        }
    }

    /**
     * Creates a new Game as server for others to join
     *
     * @param numPlayers the number of players
     * @param setup the game setup data
     */
    public void createGame(int numPlayers, Packet setup) {
        //server mode
        try {
            // General-inquiry discoverability lets clients running listGames find this host. On
            // failure nothing is set up and the method returns.
            localDevice.setDiscoverable(DiscoveryAgent.GIAC);
        } catch (Exception e) {
            System.out.println("SetDiscoverable error");
            e.printStackTrace();
            game.communicationEnded(Messages.MT_CREATE_GAME, Messages.ERR_BT_CONN);
            return;
        }
        // The host is a player itself, so it needs one link per other player. With numPlayers 4, a
        // maximum of 3 passes and a maximum of 2 fails.
        if (max_connectable_devices < numPlayers - 1) {
            game.communicationEnded(Messages.MT_CREATE_GAME, Messages.ERR_BT_DEVICE_NUM_NOT_SUPPORTED);
            return;
        }
        System.out.println("Listening as server...");
        //GAME SPESIFIC
        gs_numPlayers = (byte) numPlayers;
        setup_data = setup;
        // Starts at 1 because the host is already counted as player 0.
        gs_numJoined = 1;
        gs_started = false;
        gs_Players = new String[gs_numPlayers];
        gs_Players[0] = pname;
        gs_Packets = new Packet[gs_numPlayers];
        gs_Packets[0] = setup;
        // Sized by numPlayers, although at most numPlayers - 1 slots are filled.
        clientHandlers = new ServerHandler[numPlayers];
        server = true;
        gameState = GST_SETUP;
        // run reads runAction when the thread begins, so it must be set before start.
        runAction = RA_SERVER_ACCEPT_AND_WAIT;
        new Thread(this).start();
        // Success is reported at once. Clients join later, as the accept loop hands connections to
        // ServerHandlers.
        game.communicationEnded(Messages.MT_CREATE_GAME, Messages.STAT_OK);
        game.communicationEnded(Messages.MT_GET_GAME_STATE, Messages.STAT_OK);
    }

    /**
     * Search available running games
     */
    public void listGames() {
        // The agent is only obtained here, and the inquiry job in run uses it.
        discoveryAgent = localDevice.getDiscoveryAgent();
        server = false;
        runAction = RA_INQUIRY_DEVICES_AND_GAMES;
        new Thread(this).start();
    }

    /**
     * Send packet p to the activeConnection
     */
    public void sendPacket(Packet p) {
        System.out.println("Sendpacket " + server);
        // The host sends to every client, since -1 matches no client slot. A client writes to its
        // single server connection instead.
        if (server) {
            bctPacket = p;
            broadCastType = BCT_SEND_PACKET;
            broadCastMessage(-1);
        } else {
            try {
                //send packet; not queued by sendMessage, as the server does not answer 18
                util.dout.writeByte(Messages.MTBT_SEND_PACKET);
                util.dout.writeByte(p.getId());
                p.writeOut(util.dout);
                util.sendData();
                // Only the client branch notifies the game. The host's broadcast reports nothing.
                game.communicationEnded(Messages.MT_SEND_PACKETS, Messages.STAT_OK);
            } catch (Exception e) {
                System.out.println("Exception at packet send");
                e.printStackTrace();
                game.communicationEnded(Messages.MT_SEND_PACKETS, Messages.ERR_BT_CONN);
            }
        }
    }

    /**
     * The worker thread sends each packet through sendPacket, one message per packet, rather than
     * as one MT_SEND_PACKETS message.
     */
    public void sendPackets(Packet[] p) {
        System.out.println("Sendpackets " + server);
        packets = p;
        Thread thread = new Thread(this);
        runAction = RA_SEND_PACKETS;
        thread.start();
    }//SENDPACKETS

    Packet[] packets;
    /**
     * A shared job selector read at the top of run. createGame, listGames and sendPackets set it
     * right before starting a thread.
     */
    byte runAction;
    static final byte RA_SERVER_ACCEPT_AND_WAIT = 0;
    static final byte RA_INQUIRY_DEVICES_AND_GAMES = 1;
    static final byte RA_SEND_PACKETS = 2;
    /**
     * The host's service notifier. startGame and deleteGame close it, which ends the accept loop
     * in run.
     */
    L2CAPConnectionNotifier l2n;
    /**
     * Filled per game while listing and copied to gameList and its companions only after every
     * query ends, so the game keeps seeing the previous list meanwhile.
     */
    String[] gameListCP;
    byte[] gameList_pJoinedCP;
    byte[] gameList_pnumCP;

    /**
     * Worker thread for connecting etc!
     */
    public void run() {
        //JAVA
        switch (runAction) {
            case RA_SERVER_ACCEPT_AND_WAIT: {
                // A localhost URL with the service UUID makes Connector.open return a notifier and
                // register the service under myServiceName. Both MTUs are 48, the same values
                // clients append.
                String connURL = "btl2cap://localhost:"
                        + MYSERVICEUUID_UUID.toString()
                        + ";ReceiveMTU=48;TransmitMTU=48" // 48 is min!!
                        + ";authenticate=false;encrypt=false;"
                        + "name=" + myServiceName;

                try {
                    L2CAPConnection conn;
                    l2n = (L2CAPConnectionNotifier) Connector.open(connURL);

                    // The loop ends only when acceptAndOpen throws, for example after the notifier
                    // is closed. The exception then silently ends the thread.
                    while (true) {
                        conn = l2n.acceptAndOpen();
                        // The handler is not stored here. It enters clientHandlers only when
                        // addClient accepts its join request.
                        new ServerHandler(conn);
                    }
                } catch (Exception ex) {
                }
            }
            break;
            case RA_INQUIRY_DEVICES_AND_GAMES: {
                System.out.println("Starting device search");
                try {
                    int ln;

                    remoteDevices = new Hashtable(8);
                    remoteDevices.clear();
                    // Cached and preknown devices are added first, so hosts seen or paired before
                    // are still searched if inquiry misses them.
                    RemoteDevice[] cachedDevices = discoveryAgent.retrieveDevices(DiscoveryAgent.CACHED);
                    if (cachedDevices != null) {
                        // Store these devices to our Hashtable
                        // The key is device's MAC address.
                        ln = cachedDevices.length;
                        for (int j = 0; j < ln; j++) {
                            remoteDevices.put(cachedDevices[j].getBluetoothAddress(),
                                    cachedDevices[j]);
                        }
                    }
                    RemoteDevice[] preknownDevices = discoveryAgent.retrieveDevices(DiscoveryAgent.PREKNOWN);
                    if (preknownDevices != null) {
                        ln = preknownDevices.length;
                        for (int j = 0; j < ln; j++) {
                            remoteDevices.put(preknownDevices[j].getBluetoothAddress(),
                                    preknownDevices[j]);
                        }
                    }

                    boolean inquiryStarted = false;
                    try {
                        // This instance is the listener: deviceDiscovered adds devices and
                        // inquiryCompleted calls wakeUP.
                        inquiryStarted = discoveryAgent.startInquiry(DiscoveryAgent.GIAC, this);
                    } catch (BluetoothStateException bse) {
                        System.out.println("Inquiry Failed");
                        game.communicationEnded(Messages.MT_GET_GAMES, Messages.ERR_BT_CONN);
                        // When the inquiry cannot start, the listing stops here with ERR_BT_CONN
                        // and no game list.
                        return;
                    }

                    // When started, the thread blocks until inquiryCompleted sets woken. Resetting
                    // woken makes the next wait block again.
                    if (inquiryStarted) {
                        System.out.println("Inquiry in Progress...");
                        synchronized (this) {
                            try {
                                while (!woken) this.wait();
                                woken = false;
                            } catch (InterruptedException ie) {
                            }
                        }
                    } else {
                        // If startInquiry returns false, the search continues with only the cached
                        // and preknown devices.
                        System.out.println("Inquiry Failed");
                    }

                    // Done discovering devices...

                    // Start searching services

                    System.out.println("InitiateServiceSearch");

                    discoveredServices = new Vector();

                    ln = remoteDevices.size();
                    if (ln != 0) {
                        Enumeration devices = remoteDevices.elements();
                        int transID;

                        UUID[] uuids;
                        // Only this game's service UUID is searched, and passing null for
                        // attributes requests only the default ones.
                        uuids = new UUID[1];
                        uuids[0] = MYSERVICEUUID_UUID;

                        RemoteDevice rd;

                        while (devices.hasMoreElements()) {
                            rd = (RemoteDevice) devices.nextElement();

                            try {
                                // Asking the device for its name can throw. Like any search error,
                                // that aborts the whole listing with ERR_BT_CONN.
                                System.out.println("Friendly name: " + rd.getFriendlyName(true));
                                transID = discoveryAgent.searchServices(null, uuids, rd, this);
                                System.out.println("Service Search in Progress (" + transID + ")");
                                // Devices are searched one at a time: serviceSearchCompleted wakes
                                // the thread before the next search starts.
                                synchronized (this) {
                                    while (!woken) this.wait();
                                    woken = false;
                                }
                            } catch (InterruptedException ie) {
                            } catch (Exception ble) {
                                System.out.println("Service Search Failed");
                                ble.printStackTrace();
                                game.communicationEnded(Messages.MT_GET_GAMES, Messages.ERR_BT_CONN);
                                return;
                            }
                        }
                    } else {
                        System.out.println("No devices to search...");
                    }
                    System.out.println("---------------------------------");
                    System.out.println("Starting connection to server devices...");

                    // One game per stored service record. With no devices or no matches this is 0,
                    // and an empty list is reported as STAT_OK.
                    int num_games = discoveredServices.size();

                    gameListCP = new String[num_games];
                    gameList_pnumCP = new byte[num_games];
                    gameList_pJoinedCP = new byte[num_games];
                    setups = new Packet[num_games];
                    game_idx = 0;
                    // While false, getData does not notify the game of each reply, so the game
                    // sees only the final MT_GET_GAMES result.
                    sendCommunicationEnded = false;
                    for (int i = 0; i < discoveredServices.size(); i++) {
                        getGameInfo((ServiceRecord) discoveredServices.elementAt(i));
                        // wait until reply is reseived
                        synchronized (this) {
                            // Released by wakeUP() when the OK reply to the disconnect request
                            // (type 7) arrives in getData, or when getGameInfo fails. Games are
                            // therefore queried one at a time, and game_idx still points at this
                            // game while its reply is read.
                            while (!woken) this.wait();
                            woken = false;
                        }
                        // Advanced only after the wake-up, so getData writes each reply into the
                        // right slot.
                        game_idx++;
                    }
                    gameList = gameListCP;
                    gameList_pJoined = gameList_pJoinedCP;
                    gameList_pnum = gameList_pnumCP;
                    // Replies arriving from now on, such as those to joinGame, are passed to the
                    // game again.
                    sendCommunicationEnded = true;
                    game.communicationEnded(Messages.MT_GET_GAMES, Messages.STAT_OK);   //NOTIFY
                } catch (Exception ex) {
                    System.out.println("Client exception");
                    ex.printStackTrace();
                    game.communicationEnded(Messages.MT_GET_GAMES, Messages.ERR_BT_CONN);
                }
            }
            break;
            case RA_SEND_PACKETS: {
                // Runs on the worker thread, so the caller of sendPackets is not blocked by the
                // sends.
                for (int i = 0; i < packets.length; i++) {
                    sendPacket(packets[i]);
                }
            }
            break;
        }//SWITCH
    }//RUN

    L2CAP_util util;

    /**
     * Gets game info for game setup
     */
    protected void getGameInfo(ServiceRecord sr) {
        RemoteDevice rd = sr.getHostDevice();
        // No authentication or encryption, and no master role is required, matching the host's
        // authenticate=false;encrypt=false URL.
        String connectionURL = sr.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);

        // MTUs are appended only when the record's URL lacks them, so both ends use 48.
        if (connectionURL.indexOf("ReceiveMTU") == -1) {
            connectionURL = connectionURL + ";ReceiveMTU=48";	// default 672
        }

        if (connectionURL.indexOf("TransmitMTU") == -1) {
            connectionURL = connectionURL + ";TransmitMTU=48";	// default 672
        }
        try {
            System.out.println("Connecting to " + rd.getFriendlyName(true) + ", " + connectionURL);
            L2CAPConnection conn = (L2CAPConnection) Connector.open(connectionURL);
            // The reply to this query is delivered to this instance's getData.
            util = new L2CAP_util(this, conn);
            // Queued so that the STAT_OK reply lands in the MTBT_GET_GAME_INFO case of getData.
            sendMessage(Messages.MTBT_GET_GAME_INFO);
            System.out.println("Asking for game setup...");
            util.sendData();
        } catch (Exception ioe) {
            System.out.println("Connect exception in getGamesetup");
            ioe.printStackTrace();
            // No reply will come: the game keeps a null name and setup, and run() goes on.
            wakeUP();
        }

    }//getGameInfo

    /**
     * Selects the setup for game specified by game_idx
     */
    public void getGameSetup(int game_idx) {
        // game_idx comes from the last listGames. The entry is null when the host had no setup or
        // its query failed.
        setup_data = setups[game_idx];
        game.communicationEnded(Messages.MT_GET_GAME_SETUP, Messages.STAT_OK);
    }

    /**
     * Join a running game
     *
     * @param game_idx the game in gamelist (listGames)
     * @param p extra packet to deliver
     */
    public void joinGame(int game_idx, Packet p) {
        // A client starts each join in setup state.
        gameState = GST_SETUP;
        // The index must come from the list published by the last listGames, since
        // discoveredServices uses the same order.
        ServiceRecord sr = (ServiceRecord) discoveredServices.elementAt(game_idx);

        try {
            String connectionURL = sr.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);

            if (connectionURL.indexOf("ReceiveMTU") == -1) {
                connectionURL = connectionURL + ";ReceiveMTU=48";	// default 672
            }

            if (connectionURL.indexOf("TransmitMTU") == -1) {
                connectionURL = connectionURL + ";TransmitMTU=48";	// default 672
            }

            L2CAPConnection conn = (L2CAPConnection) Connector.open(connectionURL);
            util = new L2CAP_util(this, conn);
            // Request layout: type, UTF name, then packet id and body, or -1 when there is no
            // packet. ServerHandler's MT_JOIN_GAME case reads it in that order.
            sendMessage(Messages.MT_JOIN_GAME);
            //join info
            util.dout.writeUTF(pname);
            if (p != null) {
                util.dout.writeByte(p.getId());
                p.writeOut(util.dout);
            } else {
                util.dout.writeByte((byte) -1);
            }
            // Success is not reported here. The STAT_OK reply carries the join order, which
            // getData stores before it notifies the game with MT_JOIN_GAME.
            util.sendData();
        } catch (Exception e) {
            // Any failure to open or write is reported as ERR_BT_CONN.
            game.communicationEnded(Messages.MT_JOIN_GAME, Messages.ERR_BT_CONN);
        }
    }

    /**
     * Close this Communicator
     */
    public void dispose() {
    }

    /**
     * Disconnect
     */
    public void disConnect() {
        // The host closes every client link, and a client closes its one server link.
        if (server) {
            //close clients
            if (clientHandlers != null) {
                for (int i = 0; i < clientHandlers.length; i++) {
                    if (clientHandlers[i] != null) {
                        clientHandlers[i].dispose();
                        clientHandlers[i] = null;
                    }
                }
                clientHandlers = null;
            }
        } else {
            //close server communication if it exists
            if (util != null) {
                util.close();
                util = null;
            }
        }
        // Reports STAT_OK whichever branch ran, including when nothing was open.
        game.communicationEnded(Messages.MT_DISCONNECT, Messages.STAT_OK);
    }

    /**
     * Start current game (SERVER ONLY)
     */
    public void startGame() {
        // Has no effect on a client.
        if (server) {
            //stop accepting connections
            gs_started = true;
            // Clients leaving from now on trigger the started-game branch in ServerHandler, which
            // ends the whole session.
            gameState = GST_STARTED;
            try {
                // Closing the notifier makes acceptAndOpen throw, which ends the accept thread.
                l2n.close();
            } catch (Exception e) {
            }
            try {
                localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
            } catch (Exception e) {
            }
            //boradcast startgame
            broadCastType = BCT_SEND_STATE;
            // Clients learn of the start from the state message with gs_started set. They receive
            // the state broadcast, not an MT_START_GAME message.
            broadCastMessage(-1);
            //notify itself
            game.communicationEnded(Messages.MT_START_GAME, Messages.STAT_OK);
        }
    }

    /**
     * Leave a game (CLIENT ONLY MUST REMOVE FROM THE SERVERS GAMELIST)
     */
    public void leaveGame() {
        // Once the game is over, leaving goes through the game-over path on both host and client.
        if (gameState == GST_OVER) {
            leaveGameOverGame();
            return;
        }
        // getData closes the client's link when the STAT_OK for this request arrives.
        // scheduleClosing is also given 1000.
        if (!server) {
            //send request to leave
            sendMessage(Messages.MT_LEAVE_GAME);
            util.sendData();
            util.scheduleClosing(1000);
        } else {
            //server
            deleteGame();
        }
    }

    /**
     * Leave a game that is already over
     */
    public void leaveGameOverGame() {
        //client
        if (!server) {
            // The host's STAT_OK reply reaches the MT_LEAVE_GAME_OVER_GAME case in getData, which
            // closes the link.
            sendMessage(Messages.MT_LEAVE_GAME_OVER_GAME);
            util.sendData();
        } else {
            //lv packet handled
            game.communicationEnded(Messages.MT_LEAVE_GAME_OVER_GAME, Messages.STAT_OK);
            // The host only hides itself again, because clients close their own links in this
            // mode.
            try {
                localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Delete current game and disconnect players (SERVER ONLY -> DELETE THIS
     * GAME FROM THE SERVER GAMELIST)
     */
    public void deleteGame() {
        // Does nothing on a client.
        if (server) {
            try {
                // Clients treat ERR_GAME_NOT_EXITS as being dropped and close their links in
                // getData. No message is sent after game over.
                if (gameState != GST_OVER) {
                    broadCastType = BCT_SEND_MESSAGE;
                    bctMessage = Messages.ERR_GAME_NOT_EXITS;
                    broadCastMessage(-1);
                }
                // Only during setup is the notifier still open and the host still discoverable.
                if (gameState == GST_SETUP) {//still accepting connections-->close
                    try {
                        l2n.close();
                        localDevice.setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
                    } catch (Exception e) {
                        System.out.println("L2n exception in deletGame");
                    }
                }
                // After game over, clients have already left on their own, so no handler is
                // disposed.
                if (gameState != GST_OVER) {
                    for (int i = 0; i < gs_numJoined - 1; i++) {
                        clientHandlers[i].dispose();
                    }
                }
                clientHandlers = null;
                game.communicationEnded(Messages.MT_DELETE_GAME, Messages.STAT_OK);
            } catch (Exception e) {
                System.out.println("Delete game exception");
                e.printStackTrace();
                // Any failure along the way is reported as ERR_BT_CONN, and later steps are
                // skipped.
                game.communicationEnded(Messages.MT_DELETE_GAME, Messages.ERR_BT_CONN);
            }
        }
    }

    /**
     * Get the current game status
     */
    public void getGameStatus() {
        //nothing to do here?
    }

    /**
     * Sends game over notification to sever and sets connection in
     * GAME_IN_STATE mode the sever sends game_over response to client side
     */
    public void sendGameOver() {
        if (server) {
            // The server marks its own game over directly. A client marks its own and sends 14,
            // and the server sets GST_OVER when that arrives.
            gameState = GST_OVER;
            game.communicationEnded(Messages.MT_GAME_OVER, Messages.STAT_OK);
        } else {
            // The request is queued, so the server's STAT_OK is reported to the game as the reply
            // to MT_GAME_OVER.
            gameState = GST_OVER;
            sendMessage(Messages.MT_GAME_OVER);
            util.sendData();
        }
    }
    /**
     * A first-in, first-out list of a client's pending request types. The server answers in order,
     * so each STAT_OK belongs to the oldest entry.
     */
    Vector messageTypes = new Vector();

    /**
     * In client send the message this client to server and add the message type
     * to the vector in case of errornotifications
     */
    void sendMessage(byte type) {
        // The type is queued even if the write fails, because that exception is swallowed. Callers
        // must still call util.sendData to send the buffer.
        messageTypes.addElement(new Byte(type));
        try {
            util.dout.writeByte(type);
        } catch (Exception e) {
        }
    }
    //GS
    private int game_idx;
    /**
     * One entry per listed game, holding that host's setup packet or null.
     */
    public Packet[] setups;
    /**
     * Cleared while listGames runs its queries, and set back when the list is published.
     */
    private boolean sendCommunicationEnded = false;

    /**
     * Read the input and notify the game about events
     *
     * @param din the input stream
     */
    public void getData(DataInputStream din) {
        Packet p;
        int i, np;
        // Stays MT_NOTHING unless a STAT_OK pops a pending request.
        byte last_type = Messages.MT_NOTHING;
        short type;

        try {
            //get data
            byte code = din.readByte();

            // Codes below 50 are server messages that answer no request, such as packets and
            // state. Codes from 50 up are handled as status replies.
            if (code < 50) {
                //packet code
                switch (code) {
                    case Messages.MT_SEND_PACKETS: {
                        //several packets from the server
                        np = din.readShort();
                        // Each packet is an id byte followed by its body, read by the packet the
                        // game makes for that id.
                        System.out.println(np + " PACKETS received");
                        for (i = 0; i < np; i++) {
                            type = (short) din.readByte();
                            p = game.makePacket(type);
                            p.readIn(din);
                            getPacket(p);
                        }
                        game.communicationEnded(Messages.MT_SEND_PACKETS, Messages.STAT_OK);
                    }
                    break;
                    case Messages.MTBT_SEND_PACKET: {
                        //from the server
                        System.out.println("Packet received");
                        type = (short) din.readByte();
                        p = game.makePacket(type);
                        p.readIn(din);
                        getPacket(p);
                        game.communicationEnded(Messages.MT_SEND_PACKETS, Messages.STAT_OK);
                    }
                    break;
                    // Layout matches the BCT_SEND_STATE case of bctSendData: player count, joined
                    // count, one name per joined player, started flag.
                    case Messages.MT_GET_GAME_STATE:
                        System.out.println("New game state received...");
                        byte numPlayers = din.readByte();
                        byte numJoined = din.readByte();
                        // Counts are checked before any array is built. For example, 2 players
                        // with 3 joined is rejected and logged in the catch below.
                        if (numPlayers < 0 || numJoined < 0 || numJoined > numPlayers) {
                            throw new IOException("Invalid game state");
                        }
                        gs_numPlayers = numPlayers;
                        gs_numJoined = numJoined;
                        gs_Players = new String[gs_numPlayers];
                        for (i = 0; i < gs_numJoined; i++) {
                            gs_Players[i] = din.readUTF();
                        }
                        gs_started = din.readBoolean();
                        game.communicationEnded(Messages.MT_GET_GAME_STATE, Messages.STAT_OK);
                        break;
                    case Messages.MT_START_GAME:
                        game.communicationEnded(Messages.MT_START_GAME, Messages.STAT_OK);
                        break;
                }
            } else {
                switch (code) {
                    case Messages.STAT_OK:
                        //message OK
                        if (messageTypes.size() > 0) {
                            // Pops the oldest pending request, the one this STAT_OK answers.
                            last_type = ((Byte) messageTypes.elementAt(0)).byteValue();
                            messageTypes.removeElementAt(0);
                        } else {
                            // With nothing pending, last_type stays MT_NOTHING and no case below
                            // matches.
                            System.out.println("--- ERROR: problem with message types");
                        }
                        switch (last_type) {
                            // The byte read here is the joined player's slot, idx + 1, as sent by
                            // addClient.
                            case Messages.MT_JOIN_GAME: {
                                //join ok insert to the list
                                join_order = din.readByte();
                                break;
                            }
                            // Layout matches ServerHandler's MTBT_GET_GAME_INFO reply: player
                            // count, joined count, host name, setup id or -1, then setup body.
                            case Messages.MTBT_GET_GAME_INFO: {
                                //insert gamesetup data
                                gameList_pnumCP[game_idx] = din.readByte();
                                gameList_pJoinedCP[game_idx] = din.readByte();
                                gameListCP[game_idx] = din.readUTF();
                                System.out.println(gameListCP[game_idx] + "(" + gameList_pJoinedCP[game_idx] + "/" + gameList_pnumCP[game_idx] + ")");
                                //game setup
                                type = din.readByte();
                                if (type != -1) {
                                    p = game.makePacket(type);
                                    p.readIn(din);
                                    setups[game_idx] = p;
                                } else {
                                    setups[game_idx] = null;
                                }
                                //disconnect
                                sendMessage(Messages.MT_DISCONNECT);
                                // Each query ends with a disconnect request. Its STAT_OK reaches
                                // the MT_DISCONNECT case, which releases run for the next game.
                                System.out.println("Disconnecting...");
                                util.sendData();
                                break;
                            }
                            // Closing before wakeUP ensures the next game's query replaces util
                            // only after this link is shut.
                            case Messages.MT_DISCONNECT: {
                                System.out.println("Disconnected succesfully !!!");
                                util.close();
                                wakeUP();
                                break;
                            }
                            // After either leave request is answered, the link is closed.
                            case Messages.MT_LEAVE_GAME:
                            case Messages.MT_LEAVE_GAME_OVER_GAME: {
                                System.out.println("Leave Game or leave game over game succes");
                                util.close();
                                break;
                            }
                        }
                        break;
                    // Sent by the server without a request: ERR_GAME_NOT_EXITS from deleteGame, 75
                    // when a player leaves a started game. The queue is not popped.
                    case Messages.ERR_GAME_NOT_EXITS:
                    case 75: {
                        //server has disconnected me
                        util.close();
                        break;
                    }
                }
                // Passes the request type and the code. For example, a join reply gives
                // MT_JOIN_GAME with STAT_OK, while a status with no pending request gives
                // MT_NOTHING.
                if (sendCommunicationEnded) {
                    game.communicationEnded(last_type, code);
                }

            }//if code < 50

        } catch (Exception e) {
            //error with communication
            System.out.println("Client getData exception...");
            // Read errors are only logged, and the game gets no communicationEnded for them.
            e.printStackTrace();
        }

    }

    /**
     * notify() needs the monitor, and run() holds the same lock around each wait(). woken keeps a
     * wake-up that comes before run() waits, e.g. from a search that ends at once.
     */
    protected synchronized void wakeUP() {
        woken = true;
        this.notify();
    }
    /**
     * Read and written only while holding this object's monitor.
     */
    boolean woken;

    /* Client methods */
    //JAVA
    public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {

        // Replaces any cached entry with the same address.
        remoteDevices.put(btDevice.getBluetoothAddress(), btDevice);

    }

    /**
     * Wakes run whatever discType reports, so a failed or cancelled inquiry also lets the service
     * search go on.
     */
    public void inquiryCompleted(int discType) {
        wakeUP();
    }

    public void servicesDiscovered(int transID, ServiceRecord[] servRecord) {
        // Only the first record of each batch is kept, giving at most one game per batch.
        System.out.println("Adding serviceRecord: " + servRecord[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
        discoveredServices.addElement(servRecord[0]);
    }

    /**
     * Wakes run for every response code, so a failed search moves on to the next device.
     */
    public void serviceSearchCompleted(int transID, int respCode) {
        wakeUP();
    }

    /* Server methods */
    //BROADCASTING
    static final byte BCT_SEND_STATE = 0;
    static final byte BCT_SEND_PACKET = 1;
    static final byte BCT_SEND_PACKETS = 2;
    static final byte BCT_SEND_MESSAGE = 4;
    /**
     * Shared broadcast settings. Callers set the type and its payload field just before
     * broadCastMessage, and bctSendData reads them for each client.
     */
    byte broadCastType;
    Packet bctPacket;
    Packet[] bctPackets;
    byte bctMessage;

    /**
     * Each case writes the layout that the client's getData reads for the same code.
     */
    void bctSendData(DataOutputStream dout) throws IOException {
        switch (broadCastType) {
            case BCT_SEND_STATE:
                dout.writeByte(Messages.MT_GET_GAME_STATE);
                dout.writeByte(gs_numPlayers);
                dout.writeByte(gs_numJoined);
                for (int i = 0; i < gs_numJoined; i++) {
                    dout.writeUTF(gs_Players[i]);
                }
                dout.writeBoolean(gs_started);
                break;
            case BCT_SEND_PACKET:
                dout.writeByte(Messages.MTBT_SEND_PACKET);
                dout.writeByte(bctPacket.getId());
                bctPacket.writeOut(dout);
                break;
            case BCT_SEND_PACKETS:
                dout.writeByte(Messages.MT_SEND_PACKETS);
                // The count is sent as a short, matching readShort on the client.
                short num_p = (short) bctPackets.length;
                dout.writeShort(num_p);
                for (int i = 0; i < num_p; i++) {
                    dout.writeByte(bctPackets[i].getId());
                    bctPackets[i].writeOut(dout);
                }
                break;
            case BCT_SEND_MESSAGE:
                // A bare status code with no request behind it, handled by the client's
                // ERR_GAME_NOT_EXITS and 75 cases.
                dout.writeByte(bctMessage);
                break;
        }
    }

    /**
     * Clients occupy slots 0 to gs_numJoined - 2. For example, gs_numJoined 3 sends to slots 0 and
     * 1. idxExclude is the sender's slot when relaying, so packets are not echoed back; -1 sends
     * to all.
     */
    private final void broadCastMessage(int idxExclude) {
        //broadcast to every client but the excluded one
        for (int i = 0; i < gs_numJoined - 1; i++) {
            if (i != idxExclude) {
                try {
                    // A failure for one client is logged, and the others still receive the
                    // message.
                    bctSendData(clientHandlers[i].util.dout);
                    clientHandlers[i].util.sendData();
                } catch (Exception e) {
                    System.out.println("BroadCastmessage exception");
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Add a client with name on nickname, or tell it the game is full
     *
     * @param name the client's nickname
     * @param handler the handler of the client's connection
     * @param sp extra packet delivered by the client
     */
    private final synchronized void addClient(String name, ServerHandler handler, Packet sp) {
        // Synchronized because each client handler can call it concurrently.
        int idx = -1;

        // gs_numJoined includes the host. With 3 players and 2 joined, idx becomes 1, the name
        // goes to gs_Players[2], and the count becomes 3.
        if (gs_numJoined < gs_numPlayers) {
            idx = gs_numJoined - 1;
            gs_Players[gs_numJoined] = name;
            gs_Packets[gs_numJoined] = sp;
            gs_numJoined++;

            try {
                //SEND JOIN PACKET
                handler.util.dout.writeByte(Messages.STAT_OK);
                // The client's player position in gs_Players, which the client stores as
                // join_order.
                handler.util.dout.writeByte((byte) (idx + 1));
            } catch (Exception e) {
            }
            handler.util.sendData();

            handler.client_idx = idx;
            // Registered before the broadcast below, so the new client also receives the updated
            // state.
            clientHandlers[idx] = handler;

            // The host's own game is told to refresh its player list.
            game.communicationEnded(Messages.MT_GET_GAME_STATE, Messages.STAT_OK);

            broadCastType = BCT_SEND_STATE;
            broadCastMessage(-1);
        } else {
            //too many players
            try {
                // The reply to a full game is ERR_GAME_IS_FULL, and the handler is not registered.
                handler.util.dout.writeByte(Messages.ERR_GAME_IS_FULL);
            } catch (Exception e) {
            }
            handler.util.sendData();
        }
    }

    /**
     * Remove client at a specified index
     */
    private final synchronized void removeClient(int idx) {
        int i;

        //clear nickname and join packet
        for (i = idx + 1; i < gs_numJoined - 1; i++) {
            // Client idx is player idx + 1. Later players shift down one slot, for example with 4
            // joined and idx 0, players 2 and 3 move to 1 and 2.
            gs_Players[i] = gs_Players[i + 1];
            gs_Packets[i] = gs_Packets[i + 1];
        }

        //clear clientHandler
        clientHandlers[idx] = null;
        // Handlers after idx shift down one slot. Each moved handler's client_idx is decremented
        // so it keeps matching its slot.
        for (i = idx; i < gs_numJoined - 1; i++) {
            clientHandlers[i] = clientHandlers[i + 1];
            if (clientHandlers[i] != null) {
                clientHandlers[i].client_idx--;
            }
        }

        // Entries past the new count are left as they are but never read.
        gs_numJoined--;
    }

    /**
     * A Class that takes care of a dedicated client TODO: protocol
     */
    class ServerHandler implements L2CAP_GET_DATA {

        /**
         * Each handler owns one accepted client connection. Requests from that client arrive in
         * its getData.
         */
        L2CAPConnection conn;
        L2CAP_util util;
        int transf, receive;
        /**
         * Set by addClient when the join is accepted. It is the slot broadCastMessage skips when
         * relaying this client's packets.
         */
        int client_idx;

        public ServerHandler(L2CAPConnection l2c) {
            System.out.println("New connection");
            conn = l2c;
            // Wiring util to this handler routes that client's data to the handler's getData, not
            // the outer class's getData.
            util = new L2CAP_util(this, conn);
        }

        /**
         * ServerHandler. getData
         */
        public void getData(DataInputStream din) {
            Packet p;
            try {
                // The first byte selects the request. The same variable is reused below for a
                // packet id.
                byte type = din.readByte();
                short p_type;
                int np, i;
                switch (type) {
                    case Messages.MT_JOIN_GAME:
                        String clientName = din.readUTF();
                        // A -1 id means the client sent no extra packet.
                        type = din.readByte();
                        Packet sp;
                        if (type != -1) {
                            sp = game.makePacket((short) type);
                            sp.readIn(din);
                        } else {
                            sp = null;
                        }
                        System.out.println(clientName + " wants to join the game");
                        addClient(clientName, this, sp);
                        break;
                    case Messages.MT_GAME_OVER:
                        //Client game over
                        gameState = GST_OVER;
                        util.dout.writeByte(Messages.STAT_OK);
                        util.sendData();
                        break;
                    case Messages.MT_LEAVE_GAME_OVER_GAME: {
                        System.out.println("Client wants to leave game over mode...");
                        // The reply is sent before the link is closed so the client can pair it
                        // with its request.
                        util.dout.writeByte(Messages.STAT_OK);
                        util.sendData();
                        System.out.println("Response sent");
                        dispose();
                        break;
                    }
                    case Messages.MT_LEAVE_GAME:
                        //send client leave response
                        util.dout.writeByte(Messages.STAT_OK);
                        util.sendData();
                        // The count drops by one here, so the loops below cover only the remaining
                        // clients.
                        removeClient(client_idx);

                        // During setup the others just get the new player list. Once started,
                        // every client gets 75, the host game is notified, and all links are
                        // closed.
                        switch (gameState) {
                            case GST_SETUP:
                                //notify server
                                game.communicationEnded(Messages.MT_GET_GAME_STATE, Messages.STAT_OK);
                                //if still setup phase broadcast player joined
                                broadCastType = BCT_SEND_STATE;
                                broadCastMessage(-1);
                                break;
                            case GST_STARTED:
                                //In game mode --> TELL EVERY ONE
                                broadCastType = BCT_SEND_MESSAGE;
                                // Clients close their links when this code arrives, in getData's
                                // 75 case.
                                bctMessage = 75;
                                broadCastMessage(-1);
                                //server as well
                                game.communicationEnded((byte) 4, (byte) 75);
                                //no connections for me
                                for (i = 0; i < gs_numJoined - 1; i++) {
                                    clientHandlers[i].dispose();
                                }
                                clientHandlers = null;
                                break;
                        }
                        // Closes this client's own link in either state.
                        dispose();
                        break;
                    case Messages.MTBT_GET_GAME_INFO:
                        //give data to clients
                        System.out.println("Client asks for Game setup");
                        // Layout matches getData's MTBT_GET_GAME_INFO case on the client. The
                        // host's pname is the game's name.
                        util.dout.writeByte(Messages.STAT_OK);
                        util.dout.writeByte(gs_numPlayers);
                        util.dout.writeByte(gs_numJoined);
                        //GS name
                        util.dout.writeUTF(pname);
                        //setup data
                        if (setup_data != null) {
                            util.dout.writeByte(setup_data.getId());
                            setup_data.writeOut(util.dout);
                        } else {
                            util.dout.writeByte((byte) -1);
                        }
                        util.sendData();
                        break;
                    case Messages.MT_SEND_PACKETS: {
                        //several packets: notify game and pass them on to the others
                        np = din.readShort();
                        System.out.println(np + "PACKETS received");
                        // A negative count is rejected before the array is built, and the catch
                        // below logs it.
                        if (np < 0) {
                            throw new IOException("Invalid packet count");
                        }
                        Packet[] packets = new Packet[np];
                        for (i = 0; i < np; i++) {
                            p_type = (short) din.readByte();
                            packets[i] = game.makePacket(p_type);
                            packets[i].readIn(din);
                            getPacket(packets[i]);
                        }
                        game.communicationEnded(Messages.MT_SEND_PACKETS, Messages.STAT_OK);
                        broadCastType = BCT_SEND_PACKETS;
                        bctPackets = packets;
                        // Relays the batch to every other client, but not back to the sender.
                        broadCastMessage(client_idx);
                        break;
                    }
                    case Messages.MTBT_SEND_PACKET:
                        //notify game
                        p_type = (short) din.readByte();
                        System.out.println("Packet received " + p_type);
                        p = game.makePacket(p_type);
                        p.readIn(din);
                        getPacket(p);
                        game.communicationEnded(Messages.MT_SEND_PACKETS, Messages.STAT_OK);
                        broadCastType = BCT_SEND_PACKET;
                        bctPacket = p;
                        // The single packet goes to every client except the one that sent it.
                        broadCastMessage(client_idx);
                        break;
                    case Messages.MT_DISCONNECT:
                        // Clients that only queried game info end this way. They were never added,
                        // so no slot is removed.
                        System.out.println("Client disconnected");
                        util.dout.writeByte(Messages.STAT_OK);
                        util.sendData();
                        util.close();
                        break;
                }//SWITCH
            } catch (Exception e) {
                System.out.println("Server getData excpetion");
                e.printStackTrace();
            }
        }

        /**
         * Close streams
         */
        public void dispose() {
            // Only the handler's own link is closed. Its clientHandlers slot is cleared by the
            // callers.
            util.close();
        }//DISPOSE
    }
}
