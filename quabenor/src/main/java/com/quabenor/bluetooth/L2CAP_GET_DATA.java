/*
 * Receives each reassembled packet payload from L2CAP_util as a readable stream.
 */
package com.quabenor.bluetooth;

import java.io.DataInputStream;

interface L2CAP_GET_DATA{
	public void getData(DataInputStream  din);
}
