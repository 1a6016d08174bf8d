/*
 * Base for a multiplayer transport: subclasses implement connecting, game management and packet
 * sending, and report back to the MPGame given at construction or through setMPGame. Incoming
 * packets pass through getPacket, which forwards them straight to the game. While
 * setRecivePackets(false) is in force, getPacket queues them instead; switching it back on
 * delivers the queue in arrival order. The public fields hold results such as the game list and
 * game setup for the game to read.
 */
package com.quabenor.common;

import java.util.Vector;

public abstract class Communicator{

	public Communicator(MPGame new_game){
		game = new_game;
	}

	public void init(Vector args){
	}
	public abstract void dispose();

	public void setMPGame(MPGame new_game){
		// A null argument keeps the current game.
		if (new_game != null) game = new_game;
	}

	public abstract void connect(String address);
    public abstract void disConnect();

	public abstract void leaveGame();
	public abstract void createGame(int numPlayers, Packet setup);
	public abstract void startGame();
	public abstract void deleteGame();

	public abstract void getGameSetup(int gameNumber);

	public abstract void joinGame(int gameNumber,Packet player);

	public abstract void sendPacket(Packet p);
	public void sendGameOver(){}
	public abstract void sendPackets(Packet ps[]);
	public abstract void getGameStatus();
	public abstract void listGames();

	/**
	 * By default this only reports the end of turn as finished with STAT_OK, without sending
	 * anything.
	 */
	public void sendEndTurn(){
		game.communicationEnded(Messages.MT_END_TURN,Messages.STAT_OK);
	}
	public void leaveGameOverGame(){ }
	public void getPackets(){ }

	public String pname=null;
	public byte join_order;
// fields that are used to store myplayer values
	public String[] gameList=null;
	public byte[] gameList_pnum=null;
	public byte[] gameList_pJoined=null;

	public byte gs_numPlayers;
	public byte gs_numJoined;
	public boolean gs_started;
	public String[] gs_Players;

	public Packet[] gs_Packets;

	public Packet setup_data;

    public static final byte  PT_GAME_STATUS = 0,
					PT_PCKT_RCV = 1,
					PT_GAME_LIST = 2;

	protected int poll_count;
    protected byte poll_type;
	protected int poll_interval;
	protected boolean polling = false;

    public void startPolling(byte pollingType,int interval){ ; }
	public void stopPolling(){ ; }
	///////////////////// packets addon

	private boolean recivePackets = true;
	private Vector packetStack = new Vector();

	/**
	 * Both methods lock this object, so no packet can be queued while the queue is being drained.
	 */
	protected synchronized void getPacket(Packet p){
		if (recivePackets) game.getPacket(p);
		else packetStack.addElement(p);
	}

	public synchronized void setRecivePackets(boolean canRP){
		recivePackets = canRP;
		if (recivePackets){ // pass on the packets held back meanwhile
			for (int i=0;i<packetStack.size();i++){
				game.getPacket((Packet)packetStack.elementAt(i));
			}
			packetStack.removeAllElements();
		}
	}

	protected MPGame game;
}
