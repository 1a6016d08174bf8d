/*
 * Moves a cannon unit along x to a fixed firing spot on its owner's side, picking up resources on
 * the way, then fires CannonBall objects on a countdown. Each doStep first scans the live objects:
 * any resource it touches is credited to the owner's warlord, and touching another non-archer
 * Person stops the cannon. It then runs the MOVING or AT_POSITION state and syncs the reference
 * pixel. The inherited turn delay serves as the firing countdown.
 */
package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;

import javax.microedition.lcdui.Image;

public class Cannon extends Person {
	
	private int CANNON_TURN_DELAY = 350;
	
	public static final int WIDTH = 90;
	public static final int HEIGHT = 100;
	public int number;

	public final static byte STATE_MOVING = 0;
	public final static byte STATE_AT_POSITION = 1;
	public byte state = STATE_AT_POSITION;
	int targetX;

	public Image getImage() {
		return null;
	}

	public void increaseNumber() {
		number++;
	}	

	public Cannon(int xpos, int ypos, int pHP, int pPP, boolean ownedByBlue,
			GameObjects pGameObjects, CLImageTracker pTracker) {
		super(xpos, ypos, pHP, pPP, ownedByBlue, pGameObjects, pTracker);
		
		setTurnDelay(super.actualTurnDelay);
		frames = tracker.catapult;
		width = frames.getWidth();
		height = frames.getHeight();
		
		number = 1;
		this.type = GameObjects.CANNON;
		// With number at 1 this is 350; increaseNumber does not recompute it.
		super.actualTurnDelay = CANNON_TURN_DELAY / number;

		sequence = new int[][] { { 0, 0, 1, 1 },
				{ 2, 2, 2, 2, 2, 3, 3, 3, 3, 3 } };
		setFrameSequence(sequence[Person.NORMAL]);
		defineReferencePixel(getWidth()/2,0);
		if (ownedByBlue) {
			level = gameObjects.blueWarlord.unitsLevel[GameObjects.CANNON];
			CLGameCanvas.playerGameEvent = CommandProcessor.EVENT_BUILT_CANNON;
			// Blue stops at x = 12 plus half the sprite width, red at 708 minus it. The reference
			// pixel is horizontally centred, so positionX is the sprite's middle.
			targetX = 12 + frames.getWidth()/2;
		} else {
			level = gameObjects.redWarlord.unitsLevel[GameObjects.CANNON];
			targetX = 708 - frames.getWidth()/2;
		}
		state = STATE_MOVING;
		
		setTurnDelay(10);
	}

	boolean canMove = true;
	public void doStep() {
		super.doStep();
		// Recomputed every step; once one blocking Person is found, later ones are not tested.
		canMove = true;
		for(int i = 0; i < gameObjects.getLiveObjects().size(); i++ ) {
			GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);
			if(temp instanceof Resource) {
				Resource res = (Resource) temp;
				if(res.hitPoints > 0) {
			
				// Collect resources the cannon runs over
				if(ownedByBlue) {
					if(collideWith(temp)) {
							res.setHitPoints(0);
							// The resource is zeroed so it is collected only once. Unknown types
							// count as gold, and the amount is its powerPoints.
							switch(res.type) {
								case GameObjects.GOLD:
									gameObjects.blueWarlord.addGold(res.powerPoints);
									gameObjects.addCenterText(CLLocales.getString("GOLD")+"+"+res.powerPoints,
											10,3);
									break;
								case GameObjects.MANA:
									gameObjects.blueWarlord.addMana(res.powerPoints);
									gameObjects.addCenterText(CLLocales.getString("MANA")+"+"+res.powerPoints,
											10,3);
									break;
								case GameObjects.STONES:
									gameObjects.blueWarlord.addStone(res.powerPoints);
									gameObjects.addCenterText(CLLocales.getString("STONES")+"+"+res.powerPoints,
											10,3);
									break;
								default:
									gameObjects.blueWarlord.addGold(res.powerPoints);
									gameObjects.addCenterText(CLLocales.getString("GOLD")+"+"+res.powerPoints,
											10,3);
							}
						
					}
				} else {
					if(collideWith(temp)) {
							res.setHitPoints(0);
							switch(res.type) {
								case GameObjects.GOLD:
									gameObjects.redWarlord.addGold(res.powerPoints);
									gameObjects.addCenterText(CLLocales.getString("GOLD")+"+"+res.powerPoints,
											10,4);
									break;
								case GameObjects.MANA:
									gameObjects.redWarlord.addMana(res.powerPoints);
									gameObjects.addCenterText(CLLocales.getString("MANA")+"+"+res.powerPoints,
											10,4);
									break;
								case GameObjects.STONES:
									gameObjects.redWarlord.addStone(res.powerPoints);
									gameObjects.addCenterText(CLLocales.getString("STONES")+"+"+res.powerPoints,
											10,4);
									break;
									
									default:
										gameObjects.redWarlord.addGold(res.powerPoints);
										gameObjects.addCenterText(CLLocales.getString("GOLD")+"+"+res.powerPoints,
												10,4);
							}
						
					}
				}
				}
			}
			// Archers never block the cannon.
			if(temp instanceof Person && !(temp instanceof Archer)) {
				if(canMove) {
					canMove = !collideWith2((Person)temp);
				}
			}
		}
		
		
		switch (state) {
		case STATE_MOVING:
			boolean reachedTarget = false;
			moved = canMove;
			if(canMove) {
				if(isOwnedByBlue()) {
					positionX+=GameObjects.CATAPULT_PX_DIFF;
					// An overshoot is clamped to targetX, which ends the MOVING state.
					if(positionX >= targetX) {
						positionX = targetX;
						reachedTarget = true;
					}
				} else {
					positionX-=GameObjects.CATAPULT_PX_DIFF;
					if(positionX <= targetX) {
						positionX = targetX;
						reachedTarget = true;
					}
				}
			}
			if (reachedTarget) {
				// Start shooting almost immediately
				state = STATE_AT_POSITION;
				setTurnDelay(10);
			}
			break;

		case STATE_AT_POSITION:
			canMove = false;
			boolean canShoot = true;
			// Arrival sets the delay to 10, so the first step shows NORMAL frames and drops it to
			// 9. Steps at 9 down to 1 show BATTLE frames, and at 1 a ball is spawned. At 0 the
			// delay is reset, for example 2000 / 100 = 20 steps, which starts again in NORMAL
			// frames.
			if (getTurnDelay() < 10) {
				if (actualSequence != BATTLE) {
					actualSequence = BATTLE;
					setFrameSequence(sequence[BATTLE]);
				}
				moved = true;
			} else {
				actualSequence = NORMAL;
				setFrameSequence(sequence[NORMAL]);
				moved = false;
			}

			if (getTurnDelay() == 1) {
				if (canShoot) {
					if(isOwnedByBlue()) {
						// The ball starts 20 px ahead of the cannon in its firing direction and 5
						// px below its y.
						gameObjects.addLiveObject(new CannonBall(getPositionX() - 45 + 65,
								positionY + 5, super.powerPoints,
								isOwnedByBlue(), gameObjects, tracker,level));
					} else {
						gameObjects.addLiveObject(new CannonBall(getPositionX() + 45 - 65,
								positionY + 5, super.powerPoints,
								isOwnedByBlue(), gameObjects, tracker,level));
					}
				}
				
				setTurnDelay(getTurnDelay()-1);
			} else if (getTurnDelay() < 1) {
				// Reset the turn delay to the warlord's shot delay
				Warlord w = isOwnedByBlue()?gameObjects.blueWarlord:gameObjects.redWarlord;
				// Dividing by XCanvas.DT turns the warlord's shot delay into a count of steps.
				setTurnDelay(w.shotTurnDelay[1]/XCanvas.DT);
				System.out.println("Cannon set turndelay to: "+w.shotTurnDelay[1]+", "+w.shotTurnDelay[1]/XCanvas.DT);
			} else {
				setTurnDelay(getTurnDelay()-1);
			}
			
			break;
		}
		// Keeps the sprite aligned with positionX and positionY after any move.
		setRefPixelPosition(positionX,positionY);
	}
}
