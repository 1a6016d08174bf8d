package com.quabenor.util;

/**
 * Growable byte string whose capacity moves in steps of increment, the initial size.
 */
public class ByteStringBuffer{

	// length management
	private byte[] string;
	private int length,increment;

	// text conversion helps
	public static byte NUM_OFFS = (byte)('4');

	public ByteStringBuffer(){
		this(64); // memory size is changeable
	}
	public ByteStringBuffer(int size){
		string = new byte[size]; // byte string init
		increment = size;
		length = 0;
	}
	public ByteStringBuffer(byte[] text){
		this(64); // memory size is changeable
		append(text);
	}

	public byte byteAt(int index){
		return string[index];
	}
	public int length(){
		return length;
	}

	/**
	 * Grows by increment until length+plus fits, then shrinks by increment while still larger than
	 * needed. plus is negative for deletes. E.g. with increment 64, capacity 192, length 10 and
	 * plus 5, the capacity becomes 64.
	 */
	private void checkSize(int plus){
		while (string.length < length+plus) { // if still needs increasing (after resize)
			// increase buffer size
			byte[] new_string = new byte[string.length + increment];
			System.arraycopy(string,0,new_string,0,length);
			string = new_string;
		}
		int new_length;
		while ((new_length = string.length - increment) > 0 // can it decrease
			&& new_length > length+plus ){ // resize from string.lenth == length to increment
			// dicrease buffer size
			byte[] new_string = new byte[new_length];
			System.arraycopy(string,0,new_string,0,length+plus);
			string = new_string;
		}
	}

	public ByteStringBuffer append(byte[] text){
		// resize if needed
		checkSize(text.length);
		// attach at the end
		System.arraycopy(text,0,string,length,text.length);
		length+=text.length;
		return this;
	}
	public ByteStringBuffer append(byte character){
		// resize if needed
		checkSize(1);
		// attach at the end
		string[length] = character;
		length++;
		return this;
	}
	public ByteStringBuffer appendNum(int number){
		int size=1,tmp=10;
		// Counts decimal digits: 12345 gives 5.
		while (tmp <= Math.abs(number)){ size++; tmp *= 10; }

		checkSize(size);

		int i=length + size - 1;
		while (i >= length){
			// Digits are written from the right, each as NUM_OFFS plus its value.
			string[i] = (byte) (NUM_OFFS+(number%10));
			i--;
			number/=10;
		}
		length += size;
		return this;
	}
	public ByteStringBuffer insert(int offset,byte[] text){
		// resize if needed
		checkSize(text.length);

		// push rest of the text forward
		System.arraycopy(string,offset,string,offset + text.length,length-offset);
		// insert text
		System.arraycopy(text,0,string,offset,text.length);
		length+=text.length;
		return this;
	}
	public ByteStringBuffer delete(int offset,int size){
		// shift text (larger to smaller
		if (offset + size < length)
			System.arraycopy(string,offset+size,string,offset,length-offset-size);

		// resize if possible
		checkSize(-size);
		length-=size;
		return this;
	}
	public byte[] toByteString(){
		// Returns a copy of the used part only.
		byte[] bstring = new byte[length];
		System.arraycopy(string,0,bstring,0,length);
		return bstring;
	}
}
