/*
 * Base screen for XCanvas, which calls these empty hooks each loop pass, during paint and on key
 * and visibility events; the static canvas is set by each construction.
 */
package com.quabenor.util;

import javax.microedition.lcdui.Graphics;

public class XClass {

	protected static XCanvas canvas;
	public static Graphics g;
	
	public XClass(XCanvas xc){
		System.out.println("Xclass konstruktor: "+(Runtime.getRuntime().freeMemory()));
		canvas = xc;
	}

	public void tick(){		
	}

	public void tickAfter(){		
	}
	
	public void paint(){}
	
	protected void keyPressed(int keyCode, int gameAction){
	}

	protected void keyReleased(int keyCode, int gameAction){
	}

	protected void keyRepeated(int gameAction){
	}
	
	protected void show(){}
	
	protected void hide(){}
	
	public void loadProgress(int max,int pos){}
	
	
}
