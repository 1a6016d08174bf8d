/*
 * Callbacks a Communicator uses to deliver packets and report finished requests to the game.
 */
package com.quabenor.common;

public interface MPGame{
	public void getPacket(Packet packet);
	public void communicationEnded(byte connectionEnded,byte status);

	public void pollingStarted();
    public Packet makePacket(short packetId);
}
