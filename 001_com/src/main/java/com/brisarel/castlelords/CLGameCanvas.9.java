package com.brisarel.castlelords;

import com.quabenor.util.Im;
import com.quabenor.util.ImLoader;
import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * Most effect state is static, so only one instance of each effect runs at a time.
 */
public class CLGameCanvas extends XClass {
	/** Objects that appears in game */
	public static GameObjects gameObjects;

	/**
	 * A viewport that shows a part of the all world panorama.
	 */
	public static int viewport = 0;
	private int viewportSpeed = 10;

	private CLImageTracker imageTracker;
	public static int gameMode = 0;

	Boss boss = null;

	static int ticks_till_step;
	byte victory_state;
	static Vector hitAnims;

	static int[] spike_start_x;
	static int spikes_width;
	static short spike_x[][]; // spike_x[row][index]
	static short spike_y[][]; // spike_y[row][index]
	static short spike_height[][]; // spike_height[row][index]
	static short spike_time[][]; // spike_time[row][index]
	static boolean spike_dir_up[][]; // spike_dir_up[row][index]
	static int spike_speed;
	static int[] spike_runTime;

	static int rainTime;
	static int curpos;
	static boolean dir;
	static boolean hand_type; // if true then ice if false then fire
	static int blueHandTime;
	static int redHandTime;
	static int redHandType; // 1 - fire, otherwise ice
	static int blueHandType; // 1 - fire, otherwise ice

	static int quakeTime;
	static int lastQuakeX;
	static int quakeDifferenceX;
	static boolean quakeLeft;
	static int quakeSpeed;
	static int quakeAcc, quakeDecc, qTime, time34;

	static void addHitAnim(Walker w, Person p, boolean blueHits) {
		int x;
		// The hit mark goes on the target's edge facing the attacker, moved inward by the
		// per-race, per-type offset.
		if (blueHits)
			x = p.positionX + (p.width >> 1)
					- CLImageTracker.hitOffsets[p.race][p.type];
		else
			x = p.positionX - (p.width >> 1)
					+ CLImageTracker.hitOffsets[p.race][p.type];
		byte type;
		// The types match the loaders in drawHitAnims: 0 blood, 1 stone, 2 bone, 3 wood.
		if (p instanceof Wall)
			type = 1;
		else if (p instanceof Cannon)
			type = 3;
		else
			type = (byte) (p.race == 2 ? 2 : 0);
		// Heights are measured up from the ground line at y = 213.
		addHitAnim(x, 213
				- CLImageTracker.hitHeights[w.race][w.type], type);
	}

	static void addHitAnim(int x, int y, byte type) {
		HitAnim ha = new HitAnim();
		ha.x = x;
		ha.y = y;
		ha.frame_idx = 0;
		ha.type = type;
		hitAnims.addElement(ha);
	}

	static void runHitAnims() {
		// The loop runs backwards so that removing an element does not skip the next one.
		for (int i = hitAnims.size() - 1; i >= 0; i--) {
			HitAnim hitanim = (HitAnim) hitAnims.elementAt(i);
			if (ticks_till_step == 0)
				hitanim.frame_idx++;
			// Blood plays frames 0 to 4. Stone, bone and wood play frames 0 to 2.
			int max_frame_idx = 0;
			switch (hitanim.type) {
			case 0:
				max_frame_idx = 4;
				break;
			default:
				max_frame_idx = 2;
				break;
			}
			if (hitanim.frame_idx > max_frame_idx) {
				hitAnims.removeElementAt(i);
			}
		}
	}

	static void drawHitAnims() {
		for (int i = 0; i < hitAnims.size(); i++) {
			HitAnim hitanim = (HitAnim) hitAnims.elementAt(i);
			ImLoader animLoader = null;
			switch (hitanim.type) {
			case 0:
				animLoader = CLImageTracker.hitAnimBlood;
				break;

			case 1:
				animLoader = CLImageTracker.hitAnimStone;
				break;

			case 2:
				animLoader = CLImageTracker.hitAnimBone;
				break;

			case 3:
				animLoader = CLImageTracker.hitAnimWood;
				break;
			}
			if (animLoader != null)
				animLoader
						.drawSubImage(
								g,
								hitanim.x - (animLoader.getWidth() >> 1)
										- viewport,
								hitanim.y - (animLoader.getHeight() >> 1), 0,
								hitanim.frame_idx);
		}
	}

	/* --------------------SPIKES ANIMATION-------------------------------- */

	public static void initSpikes(boolean playerSide, int time) {
		System.out.println("INITSPIKES !!!");
		if (playerSide) {
			spike_runTime[0] = time;
		} else {
			spike_runTime[1] = time;
		}
		// The right-side spikes mirror the left ones: world width 720, minus the stronghold, minus
		// the spike field.
		spike_start_x[1] = 720
				- WarlordsCastles.imageTracker.getImageForStronghold(2)
						.getWidth() - spikes_width;
		spike_start_x[0] = WarlordsCastles.imageTracker
				.getImageForStronghold(2).getWidth();

		int spikes_height = CLImageTracker.spike.getHeight() * 3;

		int spike_lines = 6;
		// One spike is placed every four spike widths.
		int spikes_per_line = spikes_width
				/ (CLImageTracker.spike.getWidth() << 2);

		// The arrays are reallocated on every call, which restarts the pattern for both sides.
		spike_x = new short[spike_lines][spikes_per_line];
		spike_y = new short[spike_lines][spikes_per_line];
		spike_height = new short[spike_lines][spikes_per_line];
		spike_time = new short[spike_lines][spikes_per_line];
		spike_dir_up = new boolean[spike_lines][spikes_per_line];

		int start_x = 0, x, y;
		// The rise speed covers one full spike height in 500 ms, in 8.8 fixed point. For example,
		// height 16 and DT 50 give 16*50*256/500 = 409 per tick, so about ten ticks to reach 4096.
		spike_speed = (CLImageTracker.spike.getHeight() * XCanvas.DT << 8) / 500;
		y = 213;
		for (int i = 0; i < spike_lines; i++) {
			x = start_x;
			for (int j = 0; j < spikes_per_line; j++) {
				spike_x[i][j] = (short) x;
				spike_y[i][j] = (short) y;
				// Heights are stored in shorts as pixels << 8, so the spike image must stay under
				// 128 pixels tall or the value overflows.
				spike_height[i][j] = (short) (XCanvas
						.next_random(CLImageTracker.spike.getHeight()) << 8);
				spike_dir_up[i][j] = XCanvas.next_random(2) == 0 ? true : false;
				spike_time[i][j] = (short) 300;
				x += CLImageTracker.spike.getWidth() << 2;
			}
			// Each row sits half a spike higher. For example, a spike height of 16 gives row 1 at
			// y = 205 and start_x = 8*28/26 = 8.
			y -= CLImageTracker.spike.getHeight() >> 1;
			// each further line is shifted right for perspective
			start_x = (213 - y) * 28 / 26;
		}

	}

	public static void runSpikes() {
		if (spike_runTime[0] > 0)
			spike_runTime[0] -= XCanvas.DT;
		if (spike_runTime[1] > 0)
			spike_runTime[1] -= XCanvas.DT;
		// Both sides share the same spike arrays, so they animate until both timers run out.
		if (spike_runTime[0] <= 0 && spike_runTime[1] <= 0)
			return;
		int i, j;
		for (i = 0; i < spike_x.length; i++) {
			for (j = 0; j < spike_x[i].length; j++) {
				// A spike rests only at exactly 0 or full height. Heights are 8.8 fixed point, so
				// (h << 8) - 1 shifts back to h - 1 and counts as moving.
				if (spike_height[i][j] == 0
						|| spike_height[i][j] >> 8 == CLImageTracker.spike
								.getHeight()) {
					spike_time[i][j] -= XCanvas.DT;
					if (spike_time[i][j] <= 0) {
						spike_time[i][j] = (short) 300;
						spike_dir_up[i][j] = ((spike_height[i][j] == 0) ? true
								: false);
						// Nudging to 1 or to full height minus one moves the spike out of the
						// resting state. Otherwise it would stay at 0 or full height and wait
						// again forever.
						spike_height[i][j] = (spike_height[i][j] == 0) ? 1
								: (short) ((CLImageTracker.spike.getHeight() << 8) - 1);
					}
				} else {
					if (spike_dir_up[i][j])
						spike_height[i][j] += spike_speed;
					else
						spike_height[i][j] -= spike_speed;
					if (spike_height[i][j] < 0) {
						spike_height[i][j] = 0;
					} else if (spike_height[i][j] > CLImageTracker.spike
							.getHeight() << 8) {
						spike_height[i][j] = (short) (CLImageTracker.spike
								.getHeight() << 8);
					}
				}
			}
		}
	}

	public static boolean isSpikeOver(int side) {
		if (spike_runTime[side] <= 0)
			return true;
		return false;
	}

	public static void drawSpikes(boolean first_half, int side) {
		int i, j, start_i, len, x, y, h;
		// The rows are drawn in two halves so other things can be drawn between them. With an odd
		// row count the last row is skipped.
		if (first_half)
			start_i = 0;
		else
			start_i = spike_x.length >> 1;
		len = spike_x.length >> 1;

		for (i = start_i; i < start_i + len; i++) {
			for (j = 0; j < spike_x[i].length; j++) {
				h = spike_height[i][j] >> 8;
				y = spike_y[i][j] - h;
				x = spike_start_x[side] + spike_x[i][j] - viewport;
				// The clip shows only the top h pixels of the spike, so it looks like it is rising
				// out of the ground at spike_y.
				g.setClip(x, y, CLImageTracker.spike.getWidth(), h);
				CLImageTracker.spike
						.draw(g, x, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		g.setClip(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
	}

	/* -------------------ARMAGGEDON----------- */
	static int armaggedonTime;

	static void startArmaggedon() {
		armaggedonTime = 40;
		Boss.initLightning();
	}

	static void runArmaggedon() {
		if (armaggedonTime > 0) {
			armaggedonTime--;
			Boss.lightning_time--;
			// A new bolt is made every other call across the 720-pixel world, during 40 calls.
			if ((Boss.lightning_time & 1) == 0) {
				Boss.generateNewLightning(720, 80);
			}
			Boss.paintLightning(g);
		}
	}

	/* ---------------- DISENCHANT -------------- */

	static int disenchantTime;
	static int disenchantInd;

	static void startDisenchant() {
		disenchantTime = 20;
		disenchantInd = 0;
	}

	static boolean isBetween(int subj, int min, int max) {
		boolean b = false;
		if (subj >= min && subj <= max) {
			b = true;
		}
		return b;

	}

	static void runDisenchant() {
		if (disenchantTime > 0) {
			disenchantTime--;
			// The index steps every second call, so over 20 calls the sprites rise 12 pixels per
			// step and cycle through 11 frames.
			if (disenchantTime % 2 == 0)
				disenchantInd++;
			if (isBetween(disenchantTime, 18, 20)) {
				isBetween((disenchantTime % 4), 0, 1);
			}
			if (isBetween(disenchantTime, 5, 15)) {
				isBetween((disenchantTime % 2), 0, 1);
			}
			if (isBetween(disenchantTime, 0, 5)) {
				isBetween((disenchantTime % 2), 0, 0);
			}
			for (int i = 0; i < 13; i++) {
				CLImageTracker.dying[0].drawSubImage(g, -viewport + i * 45, 120 - disenchantInd*12, 0, (disenchantInd%11));
			}
		}
	}

	/* ---------------------HAND OF FIRE---------------- */

	static void startHandOfFire(int time, boolean isIce) {
		rainTime = time;
		hand_type = isIce; // Hand type is ice if true else the fire
	}

	static void runHandOfFire() {
		// The hand shows only while the blue warlord has a person on the spike.
		if (gameObjects.blueWarlord.personOnSpike != null && rainTime > 0) {
			rainTime--;
			// The hand frame ping-pongs 0,1,2,1,0 and changes every fifth call.
			if (rainTime % 5 == 0) {
				if (dir) {
					curpos++;
				} else
					curpos--;
				if (curpos > 2) {
					curpos = 2;
					dir = false;
				}
				if (curpos < 0) {
					curpos = 0;
					dir = true;
				}
			}
			if (hand_type == false) {
				CLImageTracker.handOfFire.drawSubImage(g,
						gameObjects.blueWarlord.personOnSpike.positionX - 15
								- viewport,
						gameObjects.blueWarlord.personOnSpike.positionY - 60,
						0, curpos);
			} else {
				CLImageTracker.handOfIce.drawSubImage(g,
						gameObjects.blueWarlord.personOnSpike.positionX - 15
								- viewport,
						gameObjects.blueWarlord.personOnSpike.positionY - 60,
						0, curpos);
			}
		}
	}

	/* ---------------------HAND OF (FIRE/ICE)---------------- */
	static void startHandOf(int time, int type, boolean ownedByBlue) {
		if (ownedByBlue) {
			blueHandTime = time;
			blueHandType = type;
		} else {
			redHandTime = time;
			redHandType = type;
		}
	}

	static void runHandOf() {
		// The radius grows as the timer counts down. For example, a time of 5 gives 15 and a time
		// of 0 gives 30.
		int blueRadius = 30 - blueHandTime * 3;
		int redRadius = 30 - redHandTime * 3;
		if (blueHandTime + redHandTime > 0) {
			for (int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
				GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);
				if (temp instanceof Person) {
					// A blue hand rings only red units, and a red hand rings only blue units.
					if (blueHandTime > 0 && temp.isOwnedByBlue() == false) {
						for (int j = 0; j < 15; j++) {
							if (blueHandType == 1)
								g.setColor(255 - blueHandTime * j, 150 - blueHandTime * j, 0);
							else
								g.setColor(0, 200 - blueHandTime * j, 255 - blueHandTime * j);
							g.drawRoundRect(temp.positionX
									- (blueRadius + j) / 2 - viewport,
									temp.positionY - (blueRadius + j) / 2
											+ temp.height / 2, blueRadius
											+ j, blueRadius + j, blueRadius + j,
									blueRadius + j);
						}
					}
					if (redHandTime > 0 && temp.isOwnedByBlue() == true) {
						for (int j = 0; j < 15; j++) {
							if (redHandType == 1)
								g.setColor(255 - redHandTime * j, 150 - redHandTime * j, 0);
							else
								g.setColor(0, 200 - redHandTime * j, 255 - redHandTime * j);
							g.drawRoundRect(temp.positionX
									- (redRadius + j) / 2 - viewport, temp.positionY
									- (redRadius + j) / 2
									+ temp.height / 2, redRadius + j, redRadius
									+ j, redRadius + j, redRadius + j);
						}
					}
				}
			}
			// The timers count down once per call, after the rings are drawn.
			if (blueHandTime > 0)
				blueHandTime--;
			if (redHandTime > 0)
				redHandTime--;
		}
	}

	/* -------------------Earth quake------------------------ */

	static void startEarthQuake(int time) {
		quakeTime = time;
		qTime = 0;
		// The shake speeds up for the first three quarters of the time and slows down for the last
		// quarter. The time uses the units of XCanvas.DT and must be at least 2, or a divisor
		// becomes zero. For example, 4600 with DT 50 gives time34 3450, acc 40 and decc -122.
		time34 = (time * 3) >> 2;
		quakeAcc = (11 * XCanvas.DT << 8) / time34;
		quakeDecc = -(11 * XCanvas.DT << 8) / (time - time34);
		System.out.println("QAcc " + quakeAcc);
		System.out.println("QDecc " + quakeDecc);
		// 512 is 2 pixels in 8.8 fixed point, the starting swing.
		lastQuakeX = 512;
		quakeDifferenceX = 0;
		int new_viewport;
		// The viewport is kept 13 pixels from either world edge so the swing has room.
		// quakeDifferenceX records the shift so it can be undone when the quake ends.
		if (viewport < 13) {
			new_viewport = 13;
			quakeDifferenceX = new_viewport - viewport;
			viewport = new_viewport;
		}
		if (viewport + XCanvas.WIDTH + 13 > 720) {
			new_viewport = 720 - XCanvas.WIDTH
					- 13;
			quakeDifferenceX = new_viewport - viewport;
			viewport = new_viewport;
		}
		quakeLeft = true;
	}

	static void runEarthQuake() {
		if (qTime < quakeTime) {
			qTime += XCanvas.DT;
			if (qTime <= time34)
				lastQuakeX += quakeAcc;
			else
				lastQuakeX += quakeDecc;
			if (quakeLeft) {
				quakeDifferenceX -= (lastQuakeX >> 8);
				viewport -= (lastQuakeX >> 8);
			} else {
				quakeDifferenceX += (lastQuakeX >> 8);
				viewport += (lastQuakeX >> 8);
			}
			// The direction flips on every call, which makes the view shake.
			quakeLeft = !quakeLeft;
			quakeSpeed = 1;
			// This undoes the total shift the quake added and returns to the original viewport.
			if (qTime >= quakeTime) {
				viewport -= quakeDifferenceX;
			}
			if (viewport < 0)
				viewport = 0;
			if (viewport >= 540)
				viewport = 540;
			System.out.println(viewport);
		}
	}

	int scriptIp;
	boolean scriptLoop;
	boolean nextInstruction;
	DyingAnim lastExplosion;
	int ethExplIndex;
	final static int[] exX;
	final static int[] exY;
	int sinkClip;
	int bossY;

	public void nextInstruction() {
		scriptIp++;
		scriptLoop = false;
	}

	public void startScriptEtherLordDeath() {
		scriptIp = 0;
		scriptLoop = false;
		gameMode = 8;
		boss.positionY = 213
				- Boss.HEIGHT[boss.bossType];
		boss.actualSequence = Person.NORMAL;
		boss.setFrameSequence(boss.sequence[0]);
		boss.setRed(0);
	}

	boolean redEffect;

	public void scriptEatherLordDeath() {
		Im sink = CLImageTracker.bossSink;
		if (redEffect) {
			if (boss.redTime <= 0)
				boss.setRedEffect();
			boss.runRedEffect();
		}
		// Clipping at 216 rows hides the boss once it sinks below the ground.
		g.setClip(0, 0, XCanvas.WIDTH, 216);
		boss.paintSprite(g, false);
		switch (scriptIp) {
		case 0:
			if (!scriptLoop) {
				redEffect = false;
				boss.setRed(0);
				viewportSpeed = 30;
				// The boss is taken out of the live objects, so from here on only this script
				// draws it.
				gameObjects.getLiveObjects().removeElement(boss);
			} else {
				viewport += viewportSpeed;
				// The view scrolls 30 pixels per call until it reaches the right world edge.
				if (viewport >= 720
						- XCanvas.WIDTH - 13 - 1) {
					viewport = 720 - XCanvas.WIDTH
							- 13 - 1;
					viewportSpeed = 0;
					nextInstruction = true;
				}
			}
			break;
		case 1:
			if (!scriptLoop) {
				if (boss.actualSequence != Person.BATTLE)
					nextInstruction = true;
			} else {
				boss.nextFrame();
				// If the boss is in battle, this waits for its turn to come round before going on.
				if (boss.turnDelay == 1)
					nextInstruction = true;
				boss.doStep();
			}
			break;
		case 2:
			if (!scriptLoop) {
				boss.actualSequence = Person.BATTLE;
				boss.setFrameSequence(boss.sequence[boss.actualSequence]);
			} else {
				boss.nextFrame();
				if (boss.sequence[boss.actualSequence][boss.getFrameIdx()]==4)
					nextInstruction = true;
			}
			break;
		case 3:
			if (!scriptLoop) {
				nextInstruction = true;
			} else {
				// Each explosion starts when the previous one reaches frame 3. The step ends when
				// all of them have finished.
				if (lastExplosion == null || lastExplosion.frame == 3) {
					if (++ethExplIndex < exX.length) {
						lastExplosion = new DyingAnim(imageTracker
								.getImageForDying(5), boss.positionX
								- Boss.WIDTH[boss.bossType]/2
								+ exX[ethExplIndex], exY[ethExplIndex]
								- GameObjects.DYING_SIZE[1][5] / 2
								+ boss.positionY, 5);
						gameObjects.dyingAnims.addElement(lastExplosion);
					}
				}
				if (gameObjects.dyingAnims.size() == 0) {
					nextInstruction = true;
				}
			}
			break;
		case 4:
			if (!scriptLoop) {
				sinkClip = 0;
				startEarthQuake(4600);
				lastExplosion = null;
				ethExplIndex = 0;
				redEffect = true;
			} else {
				// The sink image is uncovered from the left over 1000 ms, in 8.8 fixed point.
				int sinkSpeed = (sink.getWidth() * XCanvas.DT << 8) / 1000;
				sinkClip += sinkSpeed;
				g.setClip(XCanvas.WIDTH - sink.getWidth(), 0,
						(sinkClip >> 8), 216);
				sink.draw(g, 720 - viewport, 220,
						Graphics.BOTTOM | Graphics.RIGHT);
				if (sinkClip >> 8 >= sink.getWidth())
					nextInstruction = true;
			}
			break;
		case 5:
			if (!scriptLoop) {
				bossY = boss.positionY << 8;
			} else {
				// The boss sinks its own height every 2500 ms until it passes y = 216.
				int sinkSpeed = (Boss.HEIGHT[boss.bossType] * XCanvas.DT << 8) / 2500;
				bossY += sinkSpeed;
				boss.positionY = bossY >> 8;
				if (boss.positionY >= 216)
					nextInstruction = true;
			}
			sink.draw(g, 720 - viewport, 220,
					Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 6:
			if (!scriptLoop) {
				sinkClip = 0;
			} else {
				int sinkSpeed = (sink.getWidth() * XCanvas.DT << 8) / 1000;
				sinkClip += sinkSpeed;
				if (sinkClip >> 8 >= sink.getWidth())
					nextInstruction = true;
			}
			// The sink image is covered again from the left over 1000 ms.
			g.setClip(XCanvas.WIDTH - sink.getWidth() + (sinkClip >> 8), 0,
					sink.getWidth() - (sinkClip >> 8), 216);
			sink.draw(g, 720 - viewport, 220,
					Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case 7:
			if (!scriptLoop) {
				gameMode = 4;
				victory_state = 2;
			}
			break;
		}
		if (redEffect) {
			if (lastExplosion != null)
				System.out.println("Last explosion frame: "
						+ lastExplosion.frame);
			// While the red effect is on, the chained explosions carry on in every step.
			if (lastExplosion == null || lastExplosion.frame == 3) {
				if (++ethExplIndex < exX.length) {
					lastExplosion = new DyingAnim(
							imageTracker.getImageForDying(5), boss.positionX
									- Boss.WIDTH[boss.bossType]
									/ 2 + exX[ethExplIndex],
							exY[ethExplIndex]
									- GameObjects.DYING_SIZE[1][5] / 2
									+ boss.positionY, 5);
					gameObjects.dyingAnims.addElement(lastExplosion);
				}
			}
			drawDyingAnimations(g);
			for (int i = 0; i < gameObjects.dyingAnims.size(); i++) {
				DyingAnim temp = (DyingAnim) gameObjects.dyingAnims
						.elementAt(i);
				if (ticks_till_step == 0) {
					temp.showTime--;
					temp.nextFrame();									
					if (temp.showTime<1) {
						gameObjects.dyingAnims.removeElementAt(i);
					}
				}
			}
		}
		g.setClip(0, 0, XCanvas.WIDTH, XCanvas.HEIGHT);
		runEarthQuake();
		// The first call of each step runs its setup branch. Every later call runs the loop
		// branch.
		if (!scriptLoop)
			scriptLoop = true;
		// The advance is deferred to the end of the call so the current step finishes its frame.
		// nextInstruction() clears scriptLoop, so the next step gets its setup call.
		if (nextInstruction) {
			nextInstruction();
			nextInstruction = false;
		}
	}

}
