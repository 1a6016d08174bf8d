package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;

import javax.microedition.lcdui.Image;

/**
 * A ball on a parabola from the cannon to the opposite castle edge. It comes back to its start
 * height after TIME.
 */
public class CannonBall  extends Shot {
	public static final int WIDTH = 12;
	public static final int HEIGHT = 12;
	public static final int TIME = 2500;
	long g;
	long vx;
	long vy;
	long xx;
	long yy;
	public CannonBall(int x, int y, int pp, boolean blue,
			GameObjects pGameObjects, CLImageTracker pTracker, int level) {
		super(x, y, pp, blue, pGameObjects, pTracker);
		
		super.image = pTracker.getImageForMunitions(0);
		
		xOffs = -image.getWidth()/2;
		yOffs = -image.getHeight()/2;
				
		super.level = level;
		setRefPixelPosition(positionX, getPositionY());
		super.type = GameObjects.CANNONBALL;
		
		// Positions and velocities are fixed point values with 10 fractional bits
		xx = x<<10;
		yy = y<< 10;
		long dist = isOwnedByBlue() ? 708 - x
						: 12 - x;
		// The x speed per step covers the distance in TIME/DT steps. For example, 608 px with DT
		// 50 is 50 steps of about 12.2 px.
		vx = (dist*XCanvas.DT<<10) / TIME;
		dist = y - CLGameCanvas.getMenuY();
		long t = TIME / (2*XCanvas.DT);
		// g is set so the apex rises dist pixels, up to the menu line. With T = TIME/DT steps, vy
		// = -g*T/2 and the peak height is g*T*T/8 = dist.
		g = (2*dist*4*XCanvas.DT*XCanvas.DT<<10)/(TIME*TIME);
		vy = -(TIME*g)/(2*XCanvas.DT);
	}


	public Image getImage() {
		return null;
	}

	public void doStep() {
		super.saveOldPositionXY();
		if (!isAttackOver()) {
			if (isOwnedByBlue()) {
				// Red's castle is hit once the ball's right side passes 702.
				if (getPositionX() + WIDTH > 702) {
					// Cannon bulls do castle damage to red player:
					int damage = gameObjects.combatCastleTurn(this);
					getPowerPoints();
					gameObjects.redWarlord.castlePower -= damage;
					gameObjects
							.addFlyingText("-" + damage, 10, getPositionX(),
									getPositionY() - 5,
									GameObjects.TEXT_TYPE_DAMAGE);
					// Info the redWarlord's archer that the castle was hit
					// and therefore own units have been slightly damaged:
					if (gameObjects.redWarlord.archer != null) {
						// The archer gets a share of the damage. A percentage of 20 turns 55
						// damage into 11, since integer division rounds down.
						gameObjects.redWarlord.archer
								.addProportionalCastleHit(damage * GameObjects.CATAPULT_HIT_PERCENTAGE
										/ 100);
					}

					setAttackOver(true);
					// At castle level 0 the stronghold frame advances instead of a hit animation.
					if (gameObjects.redWarlord.castleLevel == 0) {
						CLGameCanvas.nextStrongHoldFrame(1);
					} else {
						CLGameCanvas.addHitAnim(positionX, positionY,
								CLGameCanvas.HIT_ANIM_STONE);
					}
				}
			} else {
				// Blue's castle is hit once the ball passes left of 18.
				if (getPositionX() < 18) {

					// Cannon bulls do castle damage to blue player:
					int damage = gameObjects.combatCastleTurn(this);
					gameObjects.blueWarlord.castlePower -= damage;
					getPowerPoints();
					// Add float number showing the damage:
					gameObjects
							.addFlyingText("-" + damage, 10, getPositionX(),
									getPositionY() - 5,
									GameObjects.TEXT_TYPE_DAMAGE);
					setAttackOver(true);
					// Info the blueWarlord's archer that the castle was hit
					// and therefore own units have been slightly damaged:
					if (gameObjects.blueWarlord.archer != null) {
						gameObjects.blueWarlord.archer
								.addProportionalCastleHit(damage * GameObjects.CATAPULT_HIT_PERCENTAGE
										/ 100);
					}
					if (gameObjects.blueWarlord.castleLevel == 0) {
						CLGameCanvas.nextStrongHoldFrame(0);
					} else {
						CLGameCanvas.addHitAnim(positionX, positionY, CLGameCanvas.HIT_ANIM_STONE);
					}
				}
			}
		}
		
		if (!isAttackOver()  ) {
			// Move along the ballistic curve
			xx +=vx;
			// Averaging the old and new vy keeps the path exact for constant acceleration, apart
			// from rounding.
			yy +=(vy+vy+g)/2;
			vy+=g;
			positionX = (int)( xx >>10);
			positionY = (int)( yy >>10);
		}
		setRefPixelPosition(positionX, getPositionY());
	}

	public int getPositionY() {
		return positionY;		
	}
	
	
	
	 
}
