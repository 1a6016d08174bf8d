/*
 * A stationary blocking unit: it is built with one extra power point and the munitions image, and
 * each step only re-syncs its sprite and clears damage taken.
 */
package com.brisarel.castlelords;

import javax.microedition.lcdui.Image;

public class Wall extends Person{

	public static final int WIDTH = 38;
	public static final int HEIGHT = 101;
	
	public Wall(int x, int y, int hp, int pp, boolean blue, GameObjects game_objects, CLImageTracker tracker) {
		super(x,y,hp,pp+1,blue,game_objects,tracker);
		image = tracker.getImageForMunitions( 1);
		xOffs = -image.getWidth()/2;
		defineReferencePixel( getWidth()/2,0);
		type = GameObjects.WALL;
		width = WIDTH;
	}
	
	public Image getImage() {
		return null;
	}

	public void doStep() {
		setRefPixelPosition( positionX, positionY);
		super.lastDamage = 0;
	}
}
