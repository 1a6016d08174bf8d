/*
 * Loads game text from the packed resource "/t", whose chunks are read in a fixed order: balance
 * patch, key=value messages, spell descriptions, then tips. The constructor fills static tables,
 * and the static getters and the spell and tip arrays expose them. None of these can be used until
 * getInstance has run once. Messages are kept both as Strings and as byte strings, and spell texts
 * are re-rendered for each spell group by updateSpellDescriptions.
 */
package com.brisarel.castlelords;

import com.quabenor.util.ByteStringBuffer;
import com.quabenor.util.ImLoader;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class CLLocales {

	private static Hashtable messages;
	
	private static Hashtable messages_byte;
	
	private static CLLocales instance = null;
	
	/**
	 * The name matters only on the first call; after that the cached instance is returned,
	 * whatever name is passed.
	 */
	public static CLLocales getInstance(String name) {		
		if (instance == null) {
			instance = new CLLocales(name);
		}
		return instance;
	}
    public CLLocales(String name) {
    	ImLoader.jpackOpen("/t");
    	
    	//Reads the patch from the record store if one is stored, otherwise from the resource file
    	
        Patch patcher = new Patch();
        // The patch chunk is read even when the record store copy is used, so that the later
        // jpackRead calls land on the message, spell and tip chunks.
        byte[] patchBytes = ImLoader.jpackRead();
        try {
	        DataInputStream patchDIS = new DataInputStream(
	                new ByteArrayInputStream(patchBytes));
	        // A record store named "patch" takes precedence over the packaged patch data.
	        if(isStoredPatch()) {
	        	System.out.println("-Read from RS-");
	        	patcher.loadPatchFromRS(); 
	        } else {
	        	System.out.println("-Read from DataFile-");
	        	patcher.readInPatch(patchDIS, true);
	        }
	        
	        System.out.println("Debug value from patch (load RMS) " 
	        		+GameObjects.BUILDINGS_PRICES[0][0]);
	        
			patchDIS.close();
        } catch(Exception e) {
        	e.printStackTrace();
        }
        patcher = null;
        patchBytes = null;
        patcher = null;
        
        
    	byte[] b = ImLoader.jpackRead();
    	
    	
		messages = new Hashtable();
		messages_byte = new Hashtable();
		ByteArrayInputStream is = null;
		try {
			is = new ByteArrayInputStream(b);
			StringBuffer sb = new StringBuffer();
			int i;
			boolean stop = false;
			byte[] character = new byte[1];
			while (!stop) {
				i = is.read(character);
				if (i == -1) {
					stop = true;
				} else {
					// Only lines ended by '\n' are stored, so text after the last newline is
					// dropped. Each byte becomes one char.
					if (character[0] == '\n') { 
						String m = sb.toString().trim();
						// Lines starting with '#' are skipped. A usable line needs an '=' and more
						// than two characters, so "ok=Yes" stores key "ok" with value "Yes". Keys
						// are lowercased so lookups ignore case, and a repeated key replaces the
						// earlier value.
						if (!m.startsWith("#") && m.length() > 2
								&& m.indexOf("=") != -1) {
							String key = m.substring(0, m.indexOf("=")).trim().toLowerCase();
							String value = m.substring(m.indexOf("=") + 1)
									.trim();
							messages.put(key, value);
							messages_byte.put(key, GameObjects.convertToByteString(value,false));
						}
						sb.setLength(0);
		
					} else {
						sb.append((char) character[0]);
					}
				}
			}
		
			b = ImLoader.jpackRead();
			is = new ByteArrayInputStream(b);
			readSpellDescriptions(is);
			
			b = ImLoader.jpackRead();
			is = new ByteArrayInputStream(b);
			
			readTips(is);
		} catch (IOException ex) {
			System.out.println("Error loading resources: " + ex);
	
		} finally {
			try {
				is.close();
			} catch (IOException ex) {
			}
			ImLoader.jpackClose();
		}
    }
    
    /**
     * Compares every record store name with "patch". A null list from listRecordStores counts as
     * no patch.
     */
    public static boolean isStoredPatch(){
		String[] recordStores = RecordStore.listRecordStores();
        boolean patchExists = false;
        if(recordStores != null) {
            for(int i = 0; i<recordStores.length && !patchExists; i++) {
                patchExists = recordStores[i].equals("patch");
            }
        }
        return (patchExists);
	}
	
	public static String[] SPELL_DESCRIPTIONS = null;
	
	public static byte[][] SPELL_DESCRIPTIONS_BYTE = null;
	
	public static byte[][] TIPS = null;
	
	/**
	 * Keeps every second line, starting from the second, so "Fire\nBurns \1\nIce\nFreezes" yields
	 * "Burns \1" and "Freezes". '\r' is dropped, so CRLF files parse the same way. The byte array
	 * is then filled for group 0.
	 */
	public static final void readSpellDescriptions(InputStream is) {
		Vector v = new Vector();
		InputStreamReader reader = null;
		try {

			reader = new InputStreamReader(is);
			StringBuffer sb = new StringBuffer();
			int c;
			boolean isTitle = true;

			// Lines alternate between title and description; only descriptions are kept
			while ((c = reader.read()) != -1) {
				switch (c) {
				case '\r':
					break;
				case '\n':
					if (!isTitle) {
						v.addElement(sb.toString());
					}
					isTitle = !isTitle;
					sb = new StringBuffer();
					break;
				default:
					sb.append((char) c);
				}
			}

			if (!isTitle && sb.length() > 0) {
				v.addElement(sb.toString());
			}

			SPELL_DESCRIPTIONS = new String[v.size()];
			v.copyInto(SPELL_DESCRIPTIONS);
			
			SPELL_DESCRIPTIONS_BYTE = new byte[SPELL_DESCRIPTIONS.length][];
			// Fill the byte descriptions with the level 0 spell values
			updateSpellDescriptions(0);

		

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (Exception ee) {
			}
		}
	}

	
	/**
	 * Each line, empty ones included, becomes one tip. A last line without a newline is kept only
	 * when it is non-empty.
	 */
	public static  void readTips(InputStream is) {
		Vector v = new Vector();
		InputStreamReader reader = null;
		try {

			reader = new InputStreamReader(is);
			StringBuffer sb = new StringBuffer();
			int c;
			while ((c = reader.read()) != -1) {
				switch (c) {
				case '\r':
					break;
				case '\n':
					v.addElement(sb.toString());
					sb = new StringBuffer();
					
					break;
				default:
					sb.append((char) c);
				}
			}

			if(sb.length() > 0) {
				v.addElement(sb.toString());
			}
			TIPS = new byte[v.size()][];
			for(int i = 0; i < TIPS.length; i++) {
				TIPS[i] = GameObjects.convertToByteString((String)v.elementAt(i),false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
    /**
     * On a miss, returns the key in its original case, so a missing entry shows up as its key.
     */
    public static String getString (String pMsg)  {
		String s = (String)messages.get(pMsg.toLowerCase());
		if (s != null) return s;
		return pMsg;		
	}
    
    public static byte[] getByteString (String pMsg)  {
		byte[] s = (byte[])messages_byte.get(pMsg.toLowerCase());
		if (s != null) return s;
		return GameObjects.convertToByteString(pMsg,false);		
	}
    
    /**
     * Rebuilds SPELL_DESCRIPTIONS_BYTE for one group: spell i of group g takes its numbers from
     * row g * Spell.SPELL_COUNT + i of ALL_SPELLS_CHAR. This needs at least SPELL_COUNT
     * descriptions to have been read.
     */
    public static void updateSpellDescriptions(int group) {
		ByteStringBuffer sb = new ByteStringBuffer();
		for(int i=0;i<Spell.SPELL_COUNT;i++) {
			sb.delete(0,sb.length());
			char c;
			String s = SPELL_DESCRIPTIONS[i];
			for (int j = 0; j < s.length(); j++) {
				c = s.charAt(j);
				// A backslash followed by a digit is replaced by the matching spell value
				if (c == '\\') {
					// Only one digit is read after the backslash, so "\3" in spell 2 of group 1
					// prints ALL_SPELLS_CHAR[SPELL_COUNT + 2][3]. The j++ below skips that digit.
					int num = Integer.parseInt(s.substring(j + 1,j + 2));
					sb.appendNum(GameObjects.ALL_SPELLS_CHAR[group * Spell.SPELL_COUNT + i][num]);
					j++;
				} else {
					sb.append(GameObjects.convertCharToByte(c));
				}
			}
			SPELL_DESCRIPTIONS_BYTE[i] = sb.toByteString();
			
		}
    }
 
}
