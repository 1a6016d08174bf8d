/*
 * Game message that writes itself to and reads itself from data streams, identified by a short id.
 */
package com.quabenor.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Packet{
	public abstract void readIn(DataInputStream din) throws IOException;
	public abstract void writeOut(DataOutputStream dout) throws IOException;
	public abstract short getId();
}
