/*
 * Frames outgoing data with a two-byte big-endian length, splits it into transmit-MTU chunks, and
 * on a background thread polls the connection, reassembling incoming chunks into packets for the
 * listener. Callers write into dout, then call sendData to frame and send what was written. The
 * polling thread sends a two-byte zero heartbeat after about TIME_OUT ms without traffic. It stops
 * when close clears thread, whether called directly, after an IOException, or when a scheduled
 * close counts down; it then waits a second and closes the connection.
 */
package com.quabenor.bluetooth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.bluetooth.L2CAPConnection;

//wraps l2cap communication: length prefixed packets split over MTU sized chunks, with heart beats
class L2CAP_util implements Runnable{

	/**
	 * timeout counts down the ms left until a heartbeat; recv and transf are the MTUs; len is the
	 * number of bytes still missing from the incoming packet.
	 */
	int timeout,recv,transf,len;

	L2CAP_GET_DATA listener;

	Thread thread;

	ByteArrayOutputStream bout;
	public DataOutputStream dout;

	L2CAPConnection conn;

	public L2CAP_util(L2CAP_GET_DATA listener,L2CAPConnection conn){
		this.conn = conn;
		try{
			recv = conn.getReceiveMTU();
			transf = conn.getTransmitMTU();
		}catch(Exception e){
			e.printStackTrace();
			transf = 48; // the smallest MTU, so that sendData still gets through its data
		}
		System.out.println("Transmit: "+transf+"; Receive: "+recv);
		this.listener = listener;
		transmission_ended = true;
		initSend();

		timeout = TIME_OUT;

		closeSchedule = -1; // not scheduled to close

		thread = new Thread(this);
		thread.start();
	}

	final static int TIME_OUT = 2000,
			   DT = 10;
	public void run(){
		long time;
		// close only clears thread, so the loop ends here and the connection is closed below, on
		// this thread.
		while(thread!=null){ // while closed, thread stops
			time = System.currentTimeMillis();
			try{
				if (conn.ready()){
					byte[] buf = new byte[recv];
					int n = conn.receive(buf);
					// A receive can fill fewer than recv bytes; trimming stops receive from taking
					// the unused tail as packet data.
					if (n >= 0 && n < buf.length){
						byte[] part = new byte[n];
						System.arraycopy(buf,0,part,0,n);
						buf = part;
					}
					receive(buf);
					timeout = TIME_OUT;
				}
				Thread.sleep(DT); // to ensure that always atleast one DT passes,
				//			  otherwise thread would make everything slow
			
				long dt = System.currentTimeMillis() - time;
				// dt includes the receive and the sleep, so both timeout and closeSchedule count
				// elapsed wall time.
				timeout -= dt;
				if (timeout <= 0){
					timeout = TIME_OUT;
					byte[] data = new byte[2];
					// A length of 0 marks an empty heartbeat, which the receiving side discards.
					data[0] = data[1] = 0;
					conn.send(data);
				}
				if (closeSchedule != -1){
					closeSchedule -= dt;
					if (closeSchedule <= 0) {
						this.close();
				}
			}
			}catch(IOException ie){
				System.out.println("Connection is probably closed, halt Util");
				this.close();
			}catch(Exception e){
				e.printStackTrace();
			}

		}
		try{
		    Thread.sleep(1000);
		}catch(Exception e){
		}
		try{
		    conn.close();
		}catch(Exception e){
		    System.out.println("Exception while trying to close the connection: ");
		    e.printStackTrace();
		}
	}

	int closeSchedule;

	/**
	 * time is in ms, counted down by the run loop; -1 means no close is scheduled.
	 */
	public void scheduleClosing(int time){
		closeSchedule = time;
	}

	/////
	
	boolean transmission_ended;
	int data_pos;
	byte[] packet_data;

	void receive(byte[] buf){
		int size;
		if (transmission_ended){
			// A one-byte chunk at the start of a packet is dropped.
			if (buf.length < 2) return; // too short to carry the length
			transmission_ended = false;

			// first 2 bytes make up length (unsigned)
			len = (((buf[0] & 0xff) << 8) + (buf[1] & 0xff));
			if (len == 0) { // empty heart beat packet
				transmission_ended = true;
			}else {
				System.out.println("------- New packet, ln:"+len);
				// make array for packet data
				packet_data = new byte[len];
				data_pos = 0;
				// With a 48-byte chunk and len 258, 46 bytes are copied and 212 remain for later
				// chunks; the min keeps surplus bytes out of packet_data.
				size = Math.min(buf.length-2,len);
				System.arraycopy(buf,2,packet_data,data_pos,size);
				len -= size;
				data_pos += size;


				if (len <= 0){
					transmission_ended = true;
					listener.getData(new DataInputStream(
						   new ByteArrayInputStream(packet_data)));
				}
			}
		}else {
			size = Math.min(buf.length,len);
			System.arraycopy(buf,0,packet_data,data_pos,size);
			len -= size;
			data_pos += size;


			if (len <= 0){
				transmission_ended = true;
				listener.getData(new DataInputStream(
					   new ByteArrayInputStream(packet_data)));
			}
		}
	}

	public void initSend(){
		bout = new ByteArrayOutputStream();
		dout = new DataOutputStream(bout);
	}

	public void sendData(){
		timeout = TIME_OUT;

		try{	
			dout.flush();
		}catch(Exception e){
		}

		byte[] data,d;
		d = bout.toByteArray();
		data = new byte[d.length + 2];
		// For example, a 300-byte payload gets header bytes 0x01,0x2C.
		data[0] = (byte)(d.length >> 8);
		data[1] = (byte)(d.length & 255);
		System.arraycopy(d,0,data,2,d.length);
		d = null;
		
		// A fresh buffer makes the next writes start a new packet.
		initSend();

		int ln,pos,size,count;
		ln = data.length;
		pos = count = 0;
		// For example, 302 framed bytes with transf 48 go out as six 48-byte chunks and one
		// 14-byte chunk.
		while(ln > 0){
			size = Math.min(ln,transf);
			byte[] buf = new byte[size];
			System.arraycopy(data,pos,buf,0,size);
			pos += size;
			ln -= size;
			try{
			    conn.send(buf);
			}catch(Exception e){
			    System.out.println("Exception while sending data over l2cap");
			}
			count++;
		}
	}

	public void close(){
		thread = null;
		
	}
}
