/*
 * Runs an archer unit that stays in one place, waits out a reload, picks an enemy inside its field
 * of fire and builds an ArcherShot aimed at it. doStep switches between two modes. The waiting
 * mode counts down actualTurnDelay, then calls choosePersonsToShootAt and shotAtPerson or
 * shotAtPersonTroll. The shooting mode plays the animation and hands the prepared shot to
 * gameObjects at frame precalc_frames. initArcher sets per-race speed, field of fire and reload
 * for the aiming math, which uses fixed point with 8 fractional bits. Hit points are also kept in
 * a 10-bit fixed-point copy so that fractional castle damage can build up.
 */
package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public class Archer extends Person {
	/**
	 * Per-race offsets of the arrow's launch point from the sprite position, indexed by race 0 to
	 * 3.
	 */
	private static final int[] OFFS_X = {52, 45, 89, 75};
	private static final int[] OFFS_Y = {44, 38, 36, 43};
	private int ARCHER_TURN_DELAY = 60;
	private int ARCHER_DOUBLESHOT_DELAY  = ARCHER_TURN_DELAY/2;
	private int ARCHER_LIFE_TIME = 25*17; 
	private int WIDTH = 35;
	private int HEIGHT = 36;

	private boolean doubleshot = false;
	private int multiShot = 0;

	public int number; // number of archers in stack
	public int lifeTime;
	/**
	 * Full arrow speed in fixed point with 8 fractional bits, scaled from the height of stronghold
	 * image 2.
	 */
	int shotVelocity;

	/**
	 * Field of fire as a screen x range: a target qualifies when its x is at least min_lof and its
	 * start x is at most max_lof.
	 */
	int min_lof;
	int max_lof;

	static final byte MOD_WAITING = 0;
	static final byte MOD_SHOOTING = 1;
	byte mode = MOD_WAITING;

	/**
	 * Each of the three images is held for two steps, giving six sequence indices.
	 */
	static final int frame_seq[] = {0, 0, 1, 1, 2, 2};
	static final int precalc_frames = 4; // num of frames aferer which  we create shot

	public int healthY;
	public int healthX;
	// hit points in fixed point with 10 fractional bits
	int hpFixedPoint;

	/**
	 * Shot prepared while waiting; it joins the live objects only when the animation reaches
	 * precalc_frames.
	 */
	ArcherShot shot;

	public Archer(int px, int py, int hp, int pp, boolean owned_by_blue, GameObjects gameObjects, CLImageTracker tracker) {
		super(px, py, hp, pp, owned_by_blue, gameObjects, tracker);
		setTurnDelay(super.actualTurnDelay);
		
		frames = (owned_by_blue) ? CLImageTracker.archerBlue : CLImageTracker.archerRed;
		
		if (owned_by_blue) {
			// Shift the anchor by half the sprite width, to the right for blue and to the left for
			// red.
			positionX += frames.getWidth() >> 1;
		} else {
			positionX -= frames.getWidth() >> 1;
		}

		width = frames.getWidth(); 
		height = frames.getHeight();
		// Lift the sprite by its height so that py marks its bottom edge.
		positionY -= height;

		setRelatedAbilities();

		number = 1; // 1 archer in stack by default
		lifeTime = ARCHER_LIFE_TIME;

		super.actualTurnDelay = ARCHER_TURN_DELAY / number;

		type = GameObjects.ARCHER;

		if (owned_by_blue) {
			level = gameObjects.blueWarlord.unitsLevel[GameObjects.ARCHER];
			race = gameObjects.blueWarlord.race;
			CLGameCanvas.playerGameEvent = CommandProcessor.EVENT_BUILT_ARCHER;
			healthX = positionX;
			healthY = positionY + height + 1;
		} else {
			level = gameObjects.redWarlord.unitsLevel[GameObjects.ARCHER];
			race = gameObjects.redWarlord.race;
			healthX = positionX;
			healthY = positionY + height + 1;
		}
		// Fixed-point copy of hp, e.g. 50 becomes 51200.
		hpFixedPoint = hp << 10;
		
		initArcher();
		
		setFrameSequence(frame_seq);
		sequence[0] = frame_seq;
		// This delay of 1 replaces the reload set above, so the first waiting step can look for
		// targets almost at once.
		super.actualTurnDelay = 1;
	}
	
	void initArcher() {
		switch (race) {
			case 0:
				// A smaller divisor gives a faster arrow: race 3 divides by 400 and race 1 by
				// 1000.
				shotVelocity = ((tracker.getImageForStronghold(2).getHeight() * XCanvas.DT) << 8) / 700;
				min_lof = 180;
				max_lof = 450;
				ARCHER_TURN_DELAY = 1800/XCanvas.DT;
				break;
			case 1:
				shotVelocity = ((tracker.getImageForStronghold(2).getHeight() * XCanvas.DT) << 8) / 1000;
				min_lof = 0;
				max_lof = 180;
				ARCHER_TURN_DELAY = 2500/XCanvas.DT;
				break;
			case 2:
				shotVelocity = ((tracker.getImageForStronghold(2).getHeight() * XCanvas.DT) << 8) / 600;
				System.out.println("StrongHood height: "+tracker.getImageForStronghold(2).getHeight()+" v="+shotVelocity);
				min_lof = 180;
				max_lof = 540;
				ARCHER_TURN_DELAY = 3000/XCanvas.DT;
				break;
			case 3:
				shotVelocity = ((tracker.getImageForStronghold(2).getHeight() * XCanvas.DT) << 8) / 400;
				min_lof = 270;
				max_lof = 720;
				ARCHER_TURN_DELAY = 3500/XCanvas.DT;
				break;
		}
		ARCHER_DOUBLESHOT_DELAY = ARCHER_TURN_DELAY/2;
		
		// turn min & max LOF if they owned by Red
		if (!ownedByBlue) {
			// Mirror the range around x = 720 for red, e.g. race 0's 180..450 becomes 270..540.
			int min = min_lof;
			min_lof = 720 - max_lof;
			max_lof = 720 - min;
		}
	}

	public Image getImage() {
	return null;
	}
	
	public void increaseNumber() {
		number++;
	}
	
	void startWaiting() {
		Warlord w = (isOwnedByBlue()) ? gameObjects.blueWarlord : gameObjects.redWarlord; 
		
		// The reload after each volley comes from the owning warlord's shotTurnDelay, not from
		// ARCHER_TURN_DELAY.
		super.actualTurnDelay = w.shotTurnDelay[0];
		mode = MOD_WAITING;
	}

	public void doStep() {
		super.doStep();
		switch (mode) {
			case MOD_WAITING:
				// Rewind the animation to frame 0; targeting waits until it is there.
				if (getFrameIdx() != 0) {
					nextFrame();
				}
				super.actualTurnDelay -= XCanvas.DT;
				// Targeting starts only when the reload has run out and the sprite is back at
				// frame 0.
				if (super.actualTurnDelay <= 0 && getFrameIdx() == 0) {
					Person[] aimed_ps = choosePersonsToShootAt();
					shot = null;
					if (aimed_ps != null) {
						System.out.println("Persons in range: " + aimed_ps.length);
						// trying 3 times to shot randomly
						for (int i = 0; i < 3 && shot == null; i++) {
							int idx = XCanvas.next_random(aimed_ps.length);
							if (race != 1) {
								shot = shotAtPerson(aimed_ps[idx]);
							} else {
								shot = shotAtPersonTroll(aimed_ps[idx]);
							}
						}
						// trying each one
						for (int i = 0; i < aimed_ps.length && shot == null; i++) {
							if (race != 1) {
								shot = shotAtPerson(aimed_ps[i]);
							} else {
								shot = shotAtPersonTroll(aimed_ps[i]);
							}
						}
					} // if there are no persons witch fall in the archers field of fire then waiting more
					  // else start shooting procedure
					if (shot != null) {
						mode = MOD_SHOOTING;
					} else {
						startWaiting();
					}
				}
				break;
			case MOD_SHOOTING:
				nextFrame();
				// The arrow is released on this animation frame, so its aim was computed
				// precalc_frames steps earlier.
				if (getFrameIdx() == precalc_frames) {
					gameObjects.addLiveObject(shot);
					
					boolean willStartWaiting = true;					
					Warlord w = (ownedByBlue) ? gameObjects.blueWarlord : gameObjects.redWarlord;
					int attackerAbilityBonus = (w.hasEnchantmentType(Spell.MORPH_ABILITIES)) ? 10 : 0; 
					
					// The doubleshot flag keeps a second extra arrow from chaining. The copy keeps
					// the same start point and velocity and is released the next time the frame
					// index reaches precalc_frames.
					if (!doubleshot && hasAbility(GameObjects.DOUBLESHOT_ABILITY) && GameObject.getChance(GameObjects.DOUBLESHOT_CHANCES[level - 1] + attackerAbilityBonus)) {
						mode = MOD_SHOOTING;
						shot = new ArcherShot(shot.x, shot.y, shot.powerPoints, shot.level, shot.ownedByBlue, gameObjects, tracker, shot.vx, shot.vy, abilities);
						doubleshot =  true;
						willStartWaiting = false;
						lastAbility = "DoubleShot";
						gameObjects.addFlyingText(lastAbility, 10, getPositionX(), healthY, GameObjects.TEXT_TYPE_ABILITY);
					}
					
					if (multiShot == 0 && hasAbility(GameObjects.MULTITARGET_ABILITY) && GameObject.getChance(GameObjects.MULTITARGET_CHANCES[level - 1] + attackerAbilityBonus)) {
						// Each extra arrow returns to waiting with the reload already used up, so
						// a new target is chosen at once. With multiShot = 3 the values go 3→2,
						// 2→1, 1→0, and the last of these calls startWaiting, so there are three
						// arrows in all.
						multiShot = XCanvas.next_random(2) + 2;
						lastAbility = "MultiTarget";
						gameObjects.addFlyingText(lastAbility, 10, getPositionX(), healthY, GameObjects.TEXT_TYPE_ABILITY);
					} 
					
					if (multiShot > 1) {
						mode = MOD_WAITING;
						willStartWaiting = false;
					}
					if (multiShot > 0) multiShot--;
					
					// Reset both ability flags only when the volley ends.
					if (willStartWaiting) {
						startWaiting();
						doubleshot = false;
						multiShot = 0;
					}
				}
				break;
		}
	}

	public void refreshLifeTime() {
		lifeTime = ARCHER_LIFE_TIME;
	}
	public void setRelatedAbilities() {
		switch (race) {
			case 0:
				addAbility(GameObjects.DOUBLESHOT_ABILITY);
				break;
			case 1:
				addAbility(GameObjects.SNIPING_ABILITY);
				break;
			case 2:
				addAbility(GameObjects.BURNING_ABILITY);
				break;
			case 3:
				addAbility(GameObjects.MULTITARGET_ABILITY);
				addAbility(GameObjects.FIRE_ABILITY);
				break;
		}
	}
	
	/**
	 * Collects enemy Persons, leaving out Archers and Walls, that lie in min_lof..max_lof.
	 */
	Person[] choosePersonsToShootAt() {
		Person[] result = null;
		Vector persons = new Vector();
		for (int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
			GameObject temp = (GameObject)gameObjects.getLiveObjects().elementAt(i);
			if (isOwnedByBlue() == !(temp.isOwnedByBlue())) {
				if (temp instanceof Person && !(temp instanceof Archer) && !(temp instanceof Wall)) {
					if (temp.getPositionX() >= min_lof && temp.getStartPositionX() <= max_lof) {
						persons.addElement(temp);
					}
				}
			}
		}
		
		// Returns null rather than an empty array when nothing is in range; doStep relies on this.
		if (persons.size() > 0) {
			result = new Person[persons.size()];
			persons.copyInto(result);
		}
		
		return result;
	}
	
	/**
	 * Aims a flat shot with vy = 0 that reaches the target by falling. The fall time t comes from
	 * the drop h and gravity g, and vx is distance over that time.
	 */
	ArcherShot shotAtPersonTroll(Person p) {
		long vx;
		
		if (ownedByBlue) System.out.println("Troll Trying to shot at person at: ("+p.getPositionX()+", "+p.getPositionY()+")");
		int y = getPositionY() + OFFS_Y[race];
		long h = p.getPositionY () + (p.height() >> 1) - y;
		
		int x;
		long d; 
		if (isOwnedByBlue()) {
			x = getPositionX() + OFFS_X[race] - frames.getWidth() / 2;
			d = p.getPositionX() - x;
		} else {
			x = getPositionX() - OFFS_X[race] + frames.getWidth() / 2;
			d = x - p.getPositionX();
		}

		if (ownedByBlue) System.out.println("H&d&v: "+h+", "+d+", "+shotVelocity);
		
		long g = ArcherShot.getG();

		// t = sqrt(2h/g). The shifts keep the fixed-point scales of h and g consistent.
		long t = XCanvas.sqrt(((2 * h) << 24) / g);
		if (ownedByBlue) System.out.println("t&g: "+t+", "+g);

		vx = (d << 16) / t;
		
		if (!isOwnedByBlue()) vx = -vx;
		ArcherShot shot = null;
		shot = new ArcherShot(x << 8, y << 8, powerPoints, level, ownedByBlue, gameObjects, tracker, (int)vx, 0, abilities);
		if (ownedByBlue) System.out.println("Added new shot: ("+x+", "+y+"); ("+(vx >> 8)+", 0); "+ownedByBlue+"; v="+shotVelocity);
		return shot;
	}	
	
	/**
	 * Searches flight times t for a velocity of total magnitude shotVelocity that brings the shot
	 * to the target. For a moving Walker it allows for the target's speed ve.
	 */
	ArcherShot shotAtPerson(Person p) {
		long vx = 0;
		long vy = 0;
		
		long ve = 0;

		if (ownedByBlue) System.out.println("Trying to shot at person at: ("+p.getPositionX()+", "+p.getPositionY()+")");
		if (p instanceof Walker) {
			for (int i = 0; i < ((Walker)p).pixelDiff.length; i++) {
				ve += ((Walker)p).pixelDiff[i];
			}
			// Average speed in fixed point, e.g. pixelDiff {2,2,3,1} with actualTurnDelay 2 gives
			// (8<<8)/8 = 256, one pixel per tick.
			ve = (ve << 8)/(((Walker)p).pixelDiff.length * p.actualTurnDelay);
		}

		int y = getPositionY() + OFFS_Y[race];
		long h = p.getPositionY () + (p.height() >> 1) - y;
		
		long d,
		min_d;
		int x;
		if (isOwnedByBlue()) {
			x = getPositionX() + OFFS_X[race] - (frames.getWidth() >> 1);
			d = p.getPositionX() - x;
			// Distance from the launch x to the near edge of the field of fire, used to reject
			// intercepts outside it.
			min_d = min_lof - x;
		} else {
			x = getPositionX() - OFFS_X[race] + (frames.getWidth() >> 1);
			d = x - p.getPositionX();
			min_d = x - max_lof;
		}
		
		// predict the target's movement over the frames before the shot is released
		if (!(ve <= 0 || p.isAttackOver())) {
			Walker w = (Walker)p;
			int delay = p.getTurnDelay();
			for (int i = 0; i < precalc_frames; i++) {
				// Replays the target's own delay counter for precalc_frames ticks, taking one
				// pixelDiff step off d each time the counter hits zero.
				if (delay == 0) {
					int idx = w.getFrameIdx() + i;
					if (idx >= w.pixelDiff.length) idx -= w.pixelDiff.length;
					d -= w.pixelDiff[idx];
					delay = p.actualTurnDelay;
				} else {
					delay--;
				}
			}
		} else {
			ve = 0;
		}
		
		if (ownedByBlue)
			System.out.println("Ve: "+ve);
		
		if (ownedByBlue)
			System.out.println("H&d&v: "+h+", "+d+", "+shotVelocity);
		boolean canShoot = false;
		boolean possible = true;
		long te;
		long start_t; 
		// For a moving target, times run up to when it would cover d alone. For a still one, they
		// run from the fastest possible flight, d/shotVelocity, to eight times that.
		if (ve > 0) {
			te = (d << 8) / ve;
			start_t = 1;
		} else {
			start_t = (d << 8) / shotVelocity;
			te = start_t * 8;
		}
		for (long t = start_t; t < te && !canShoot && possible; t++) {
			// Horizontal speed needed so that the shot and the closing target cover d together in
			// t.
			vx = (d << 8)/t - ve;
			if (ownedByBlue)
				System.out.println("------- vx="+vx);
			
			if (vx < shotVelocity) {
				// vy takes up the rest of the speed so that the total magnitude stays
				// shotVelocity. Trace: d = 100 and shotVelocity = 512 give t = 51, vx = 501 and vy
				// ≈ 105, so hh = 20.
				vy = XCanvas.sqrt(shotVelocity * shotVelocity - vx * vx);
				long hh = t * vy >> 8;
				long yy = y + hh;
				if (ownedByBlue) System.out.println("t="+t+" ------- vy="+vy+"; yy="+yy);
				// Accept when the vertical travel reaches the target's drop h and the end point
				// stays above y 213.
				if (!(hh < h || yy >= 213)) {
					canShoot = true;
				}
				if (ve == 0) if (yy > 213) possible = false;
				// For a moving target, the intercept must still be at least min_d away.
				if (!(ve == 0)) possible = ((vx * t >> 8) >= min_d);
			}
		}
		// A solution found in the last iteration is dropped if the same iteration marked it
		// impossible.
		canShoot &= possible; 
		if (canShoot && !isOwnedByBlue()) vx = -vx;
		
		ArcherShot shot = null;
		if (canShoot) {
			shot = new ArcherShot(x << 8, y << 8, powerPoints, level, ownedByBlue, gameObjects, tracker, (int)vx, (int)vy, abilities);
			if (ownedByBlue) System.out.println("Added new shot: ("+x+", "+y+"); ("+(vx >> 8)+", "+(vy >> 8)+"); "+ownedByBlue+"; v="+shotVelocity);
			
		} else if (ownedByBlue)
			System.out.println("Can't shot... :(");
		
		return shot;
	}
	
	/**
	 * Zero counts as positive.
	 */
	public int sgn(long num) {
		if (num >= 0) return 1;
		return -1;
	}

	public void upgrade(Warlord w) {
		super.upgrade(w);
		// Resynchronises the fixed-point copy after super.upgrade may change hitPoints.
		hpFixedPoint = super.hitPoints << 10;
	}
	
	public void addProportionalCastleHit(int damage) {
		// Takes a per-race, per-level percentage of the damage, e.g. 10 at 15% removes 1536, which
		// is 1.5 points.
		hpFixedPoint -= (damage*GameObjects.archerFractions[race][level - 1]<<10)/100;
		int integralDamage = super.hitPoints - (hpFixedPoint >> 10);
		// Rounds the fractional remainder. From 50 points, 48.5 remain, so 2 is reduced to 1 and
		// the extra half stays in hpFixedPoint for the next hit.
		if ((hpFixedPoint & 0x000003FF) >= 512) {
			integralDamage--; 
		}
		if (integralDamage > 0) {
			subHitPoints(integralDamage);
			gameObjects.addFlyingText("-"+integralDamage, 10, healthX, healthY - height()/2, GameObjects.TEXT_TYPE_DAMAGE);
		}
		
	}

}
