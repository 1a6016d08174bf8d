/*
 * Splits a tab-separated file into rows, adding one String array of fields to the returned Vector
 * for each newline-terminated line.
 */
package com.brisarel.castlelords;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class CLMissionFileParser {
	public static Vector parse(InputStream is){
		Vector result = new Vector();
		int p[] = new int[20];
		try {
			StringBuffer sb  = new StringBuffer();
			
			boolean stop = false;
			byte[] character = new byte[1];
			int section =0;
			int i;
			while (!stop) {
				i = is.read(character);
				if (i == -1) {
					stop = true;
				} else {
					if (character[0] == '\n') { 
						String m = sb.toString().trim();
						// Collect the tab positions of the line
						section = 0;
						// For "a\tb\tc", p becomes 0,1,3,-1 with section 3. Then p[3] is set to
						// the length 5 and p[0] to -1, so the fields "a","b","c" are the text
						// between neighbouring entries. With 20 slots, a line fits at most 18
						// tabs.
						p[section] = 0;
						while(p[section] != -1) {
							section++;
							p[section] =m.indexOf("\t",p[section-1]+1);
							System.out.println("p"+section+": "+p[section]);
						}
						String[] items = new String[section];
						p[section] = m.length();
						p[0] = -1;
						
						for(int f = 0; f < items.length; f++) {
							items[f] = m.substring(p[f]+1,p[f+1]);
						}
						
						result.addElement(items);
						
						for(int f = 0; f < items.length; f++) {
							System.out.print(items[f]+", ");
						}
						System.out.println();
						sb.setLength(0);
					} else {
						sb.append((char) character[0]);
					}
				}
			}
		
		} catch (IOException e) {
			System.out.println("Error loading resources: " + e);
		} finally {
			try {
				is.close();
			} catch (IOException ex) {
			}
		}
		
		return result;
	}
}
