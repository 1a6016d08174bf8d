/*
 * Models a resource item that drops down the screen and holds a type, hit points and power points,
 * with its image chosen from the type. The random constructor picks the type and the power value,
 * and doStep moves the item down 3 pixels per step until it reaches the ground line.
 */
package com.brisarel.castlelords;

import javax.microedition.lcdui.Image;

public class Resource extends GameObject {

	public int hitPoints;
	public int powerPoints;
	public int type = 0;
	protected int actualTurnDelay = 0;
	
	public static final int PERSON_SPEED_COEF = 2;
	
	public static final int WIDTH = 25;
	public static final int HEIGHT = 25;

	public static int NORMAL = 0;
	public static int BATTLE = 1;

	public int actualSequence = NORMAL;
	public int sequence[][]= { new int [1], new int[1] };

	public Resource() {

		super(0, 0, true, null, null);
		hitPoints = 0;
		powerPoints = 0;
		type = 0;
	

	}

	public Resource(int x, int y, int hitPoints, int powerPoints, int type, GameObjects gameObjects,
			CLImageTracker imageTracker) {
		super(x, y, true, gameObjects, imageTracker);
		this.hitPoints = hitPoints;
		this.powerPoints = powerPoints;
		this.type = type;
		this.image = imageTracker.getImageForResources(this.type);
	}
	
	public Resource(int x, int y, GameObjects gameObjects,
			CLImageTracker imageTracker) {
		super(x, y, true, gameObjects, imageTracker);
		this.hitPoints = 1;
		// Power is CLGameCanvas.random(10) times 20 plus 10, so it moves in steps of 20.
		this.powerPoints = CLGameCanvas.random(10) * 20 + 10;
		
		this.type = CLGameCanvas.random(3);
		this.image = imageTracker.getImageForResources(this.type);
	}

	public Image getImage() {
		return null;
	}

	public void setHitPoints(int hitPoints) {
		this.hitPoints = hitPoints;
	}

	public void setPowerPoints(int strength) {
		this.powerPoints = strength;
	}

	public int getHitPoints() {
		return this.hitPoints ;
	}
	
	public void addHitPoints(int hitPoints) {
		this.hitPoints += hitPoints;
	}

	public void subHitPoints(int hitPoints) {
		this.hitPoints -= hitPoints;
	}

	public int getPowerPoints() {
		return this.powerPoints;
	}

	public void addPowerPoints(int powerPoints) {
		this.powerPoints += powerPoints;
	}

	public void subPowerPoints(int powerPoints) {
		this.powerPoints -= powerPoints;
	}

	public void doStep()
	{
		// Remembers the previous position before moving.
		saveOldPositionXY();

		// Falls 3 pixels per step while above 183; the last step can pass it, so an item at 182
		// stops at 185.
		if (this.getPositionY() < 183) {
			this.setPositionY( this.getPositionY() + 3 );
		}

	}



}
