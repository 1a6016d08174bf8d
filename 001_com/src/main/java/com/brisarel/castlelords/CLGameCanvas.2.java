package com.brisarel.castlelords;

import com.quabenor.util.ByteStringBuffer;
import com.quabenor.util.ImLoader;
import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;
import java.util.Vector;

public class CLGameCanvas extends XClass {
    public static GameObjects gameObjects;
    public static int viewport = 0;
    private int viewportSpeed = 10;
    private CLImageTracker imageTracker;
    // Represents blue and red stronghold images
    static ImLoader blueStronghold, redStronghold;
    // Indexes current frame of an animated stonghold
    static int strongholdFrames[] = new int[2];
    public static int gameMode = 0;
    private static int result = 0;
    public static final int BACKGROUND_SEQ[] = { 0, 1, 2 };

    IngameMenu left_menu;
    IngameMenu right_menu;
    /**
     * The array index is the objective id. Entries 7–9 hold their places so later objectives keep
     * ids 10 onward.
     */
    public static String[] objectives_l = {
    		"Gather X gold", "Gather X stone", "Gather X mana","Build X hamlets",
            "Build X mines", "Build X shrines", "Build castle defence",
            "7","8","9",
            // 10
            "Defend for X seconds", "Defeat the enemy!", "Train level X Y1", "Train level X Y2", "Train level X Y3",
            // 15
            "Train level X Y4", "Train level X Y5", "Recruit X Y1", "Recruit X Y2", "Recruit X Y3",
            // 20
            "Recruit X Y4", "Recruit X Y5", "Weaken the enemy", "Survive all attacks"
    };

    Boss boss = null;
    Boss blueBoss = null;

    static int MAKE_STEP_WHILE_IN_MENU = 5;

    byte victory_state;

    /**
     * Index 0 is victory and index 1 is defeat, chosen by result == 1.
     */
    static byte[][] TXT_ENDING = {
            GameObjects.convertToByteString("Victory", false),
            GameObjects.convertToByteString("Defeat", false) };
    static byte[][] SUBTITLE_ENDING = {
            GameObjects.convertToByteString("You have vanquished the enemy", false),
            GameObjects.convertToByteString("You were vanquished", false) };

    byte[] txt_ending;
    byte[][] subtitle_ending;
    byte castleToDestroy;
    byte castleToDestroyLevel;

    /**
     * Rows are indexed by castle level. The first value offsets the first explosion down from the
     * castle top, and each later value is the gap to the next explosion. The row length is the
     * number of explosions.
     */
    static final int destroySteps[][] = {
        { 84, 35, 76, 14 },
        { 35, 30, 30, 30 },
        { 25, 30, 30, 30, 30 },
    };

    byte destroyPosition;
    short destroyClipY;

    // Animated Explosion for the ending
    ImLoader explosionAnimation;
    byte explosionAnimationFrameCount;
    // index for first explosetion second explosion
    byte explosionFrameIdxS[];
    // position Y for first explosetion second explosion
    short explosionYs[];
    // Ether Lord death explosions: positions, order and animation state
    short explosionXs[];
    short explosionOrder[];
    short explosion;
    short expl1Idx;
    short expl2Idx;

    public void drawEnchants() {
        int num_enchants = gameObjects.playerW.getNumberOfActiveEnchantments();
        if (num_enchants > 0) {
            // gap between the icons
            int koz = CLImageTracker.spell_icons.getWidth() >> 2;
            // koz is a quarter of the icon width. Example: 16 px icons give a gap of 4.
            int x = (XCanvas.WIDTH - num_enchants
                    * (CLImageTracker.spell_icons.getWidth() + koz) - koz) >> 1;
            int y = getMenuY() + 2;
            Spell[] enchants = new Spell[num_enchants];
            // Only enchantment1 and enchantment2 are read, so the count is expected to be 1 or 2.
            enchants[0] = gameObjects.playerW.enchantment1;
            if (num_enchants > 1)
                enchants[1] = gameObjects.playerW.enchantment2;
            for (int i = 0; i < num_enchants; ++i) {
                int idx = Spell.getIconIdx(enchants[i].type);
                // Icon index is split by 11 into the two sub-image coordinates.
                CLImageTracker.spell_icons.drawSubImage(g, x, y, idx / 11,
                        idx % 11);
                // remaining duration bar under the icon
                int lenght = CLImageTracker.spell_icons.getWidth()
                        * enchants[i].duration
                        / Spell.getDurationByType(enchants[i].type,
                                gameObjects.playerW.intelligence - 1);
                g.setColor(16122368);
                g.fillRect(x, y + CLImageTracker.spell_icons.getHeight(),
                        lenght, 4);
                g.setColor(9767430);
                g.drawRect(x, y + CLImageTracker.spell_icons.getHeight(),
                        CLImageTracker.spell_icons.getWidth(), 4);
                // two icons per row
                if ((i + 1) % 2 == 0) {
                    y += CLImageTracker.spell_icons.getHeight() + koz;
                    x = (XCanvas.WIDTH - num_enchants
                            * (CLImageTracker.spell_icons.getWidth() + koz) - koz) >> 1;
                }
                x += CLImageTracker.spell_icons.getWidth() + koz;
            }
        }
    }

    ImLoader setupStronghold(int level) {
        ImLoader strongHImage = imageTracker.getImageForStronghold(level);
        return strongHImage;
    }

    short explosionX = 25;
    short encampExplosionXs[];
    short blinkTime;
    boolean blink;
    // 2D arrays for positioning flame images
    byte burnDisplayOrder[][];
    short burnDisplayX[][];
    short burnDisplayY[][];
    byte burnFrameIdx[];
    // boss
    Boss bossToKill;
    // color palette for result screen
    static final int PAL_VICTORY[] =
        { 16777215, -84952, -347865, -544985, -939226, -1465051,
            -2122205, -3042271, -4159458, -5473765, -7116777, -8956909,
            -11257075, -13819897, -16777216
        };

    static final int PAL_DEFEAT[] =
        { 16777215, -709888, -841216, -1037824, -1431296, -1890560,
            -2546176, -3464448, -4513536, -5759744, -7399168, -9235456,
            -11465216, -13891584, -16777216
        };

    int flame_idx;
    int timInd;
    int offs;
    int pal_blue_dark[];
    int pal_blue_light[];
    int pal_red_dark[];
    int pal_red_light[];
    int pal_red[];
    int pal_blue[];

    static final int power_cols[][] =
        { { 2132735, 27876 }, { 16122368, 11341064 } };

    static final int COL_SPLITTER = 13737334;

    public static int buildings_stats_time = 0;

    static final int BUILD_STAT_TIME = 3000;

    ByteStringBuffer gold;
    ByteStringBuffer stone;
    ByteStringBuffer mana;
    ByteStringBuffer villages;
    ByteStringBuffer mines;

    static final int COL_VICTORY = 16692264;

    static final int COL_DEFEAT = 14101248;

    static final int COL_VICT_SCROLL = 12026397;

    static final int COL_DEF_SCROLL = 10627596;

    static final int COL_RES_STROKE = 11781578;

    static final int COL_RES_WRITE = 13359066;

    static final int COL_RES_WRITE2 = -2768506;

    static final int COL_RES_WRITE3 = -331056;

    int result_offset;
    int result_padding;
    int result_offset_min;

    private int openY;

    private boolean castleImmortal;
    private int rpgCharacter;
    public static int load_max;
    public static int load_pos;
    static final int LOAD_STROKE_COLORS[] = {
			7625778,
			10585939,
			15257718,
			12686,
		};
	
    static final int LOAD_FILL_TOPS[] = {44,110,188};
    static final int LOAD_FILL_LENGTHS[] = {44-88,226-130, 254-188};

    static byte[][] TIP_TEXT;

    static int blinkText;
    static final byte HIT_ANIM_BLOOD = 0;
    static final byte HIT_ANIM_STONE = 1;
    static final byte HIT_ANIM_BONE = 2;
    static final byte HIT_ANIM_WOOD = 3;
    static Vector hitAnims;
    public static final byte RAIN_STONE = 0;
    public static final byte RAIN_BLOOD = 1;
    public static final byte RAIN_FIRE = 2;
    public static int DROP_MAX_SPEED;
    public static int DROP_MIN_SPEED;
    public static Rain blueRain = null;
    public static Rain redRain = null;

    static int spike_start_x[] = new int[2];
    static int spikes_width = 150;

    static short spike_x[][];
    static short spike_y[][];
    static short spike_height[][];
    static short spike_time[][];
    static boolean spike_dir_up[][];
    static final int spike_dx = 28;
    static final int spike_dy = 26;
    static final int spike_wait_time = 300;

    static int spike_speed;
    static int spike_runTime[] = new int[2];
    static int armaggedonTime = 0;
    static int disenchantTime = 0;
    static int disenchantInd = 0;
    static int rainTime = 0;

    static int positions[] = { 1, 2, 3, 4, 5, 4, 3, 2, 1 };
    static int curpos = 0;
    static boolean dir = true;
    static boolean hand_type = false;

    static int blueHandTime = 0;
    static int redHandTime = 0;

    static int redHandType = 0;
    static int blueHandType = 0;
    static int quakeTime = 0;
    static int lastQuakeX = 0;
    static int quakeDifferenceX = 0;
    static boolean quakeLeft = true;

    static int quakeSpeed = 1;
    static final int MAX_QUAKE_MOVE_X = 20;
    static final int QUAKE_RADIUS_X = 1;

    static final int QUAKE_MIN_MOVE = 2;
    static final int QUAKE_MAX_MOVE = 13;
    static final int QUAKE_SPEED = 1;

    static int quakeAcc, quakeDecc;
    static int time34;
    static int qTime = 0;
    int scriptIp;
    boolean scriptLoop;
    boolean nextInstruction;
    DyingAnim lastExplosion;
    int ethExplIndex;
    static final int exX[] = { 135, 85, 112, 90, 117, 86, 105, 127, 123, 101,
            120, 140, 157, 100, 124, 150, 177 };
    static final int exY[] = { 150, 137, 130, 122, 115, 104, 105, 104, 82, 70,
            65, 62, 67, 40, 36, 42, 35 };
    int sinkClip;
    int bossY;
    boolean redEffect;

    void startVictoryDefeatState() {
        gameMode = 4;
        victory_state = 0;
        bossToKill = null;

        left_menu.active = right_menu.active = false;
        if (result == 1) {
            txt_ending = TXT_ENDING[0];
            subtitle_ending = CLImageTracker.font_small.splitText(
                    SUBTITLE_ENDING[0], XCanvas.WIDTH);
            // 1 means the red castle, on the right, is destroyed. 0 means the blue one, on the
            // left.
            castleToDestroy = (gameObjects.redWarlord == gameObjects.enemyW) ? (byte) 1
                    : (byte) 0;
            castleToDestroyLevel = (byte) gameObjects.enemyW.castleLevel;
            if (boss != null) {
                bossToKill = boss;
                // With a boss there are no destroy steps, so a single explosion plays.
                castleToDestroyLevel = 0;

				// start the death script if it is the Ether Lord
				if (bossToKill.bossType == 2)
					startScriptEtherLordDeath();
            }
        } else {
            txt_ending = TXT_ENDING[1];
            subtitle_ending = CLImageTracker.font_small.splitText(
                    SUBTITLE_ENDING[1], XCanvas.WIDTH);
            castleToDestroy = (gameObjects.redWarlord == gameObjects.playerW) ? (byte) 1
                    : (byte) 0;
            castleToDestroyLevel = (byte) gameObjects.playerW.castleLevel;
            // the boss will be killed
            if (blueBoss != null) {
                bossToKill = blueBoss;
                castleToDestroyLevel = 0;
            }
        }

        short[] explosions[] = new short[1][];
        explosions[0] = GameObjects.DYING_WIDTHS[1];
        short[] explosionos[] = new short[1][];
        explosionos[0] = GameObjects.DYING_OFFSETS[1];
       
        explosionAnimation = imageTracker.getImageForDying(5);
        // The frame count comes from DYING_WIDTHS[1]. Both explosion slots share it.
        explosionAnimationFrameCount = (byte) explosions[0].length;
        // Two slots let one explosion overlap the start of the next.
        explosionFrameIdxS = new byte[2];
        explosionYs = new short[2];
    }

    void drawAdditionalVictoryStuff() {
        CLImageTracker.font_anouncements.palette = (result == 1) ? PAL_VICTORY
                : PAL_DEFEAT;
        int y = XCanvas.HEIGHT / 3;
        CLImageTracker.font_anouncements.textOutCenter(g, XCanvas.WIDTH >> 1, y,
                txt_ending);
        if (victory_state == 2) {
            y += CLImageTracker.font_anouncements.char_height;
            // The colour constants are below 0x1000000, so adding 0xFF000000 only makes them
            // opaque.
            CLImageTracker.font_small.palette[1] = 0xFF000000
                    + ((result == 1) ? COL_VICTORY : COL_DEFEAT);
            CLImageTracker.font_small.palette[2] = 0xFF000000;
            for (int i = 0; i < subtitle_ending.length; ++i) {
                CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH >> 1, y,
                        subtitle_ending[i]);
                y += CLImageTracker.font_small.char_height;
            }
            if (blink)
                CLImageTracker.font_small.textOutCenter(g, XCanvas.WIDTH >> 1, y,
                        CLLocales.getByteString("Press 5"));
        }
    }

    void runVictoryDefeat() {
        switch (victory_state) {
        // scroll viewport to castle
        case 0:
            boolean done = false;
            if (castleToDestroy == 0) {
                if (viewport > 0)
                    viewport -= viewportSpeed;
                if (viewport <= 0) {
                    done = true;
                    viewport = 0;
                }
            } else {
                // 720 is the right end of the field, so the view stops with the red castle at the
                // screen edge. Example: WIDTH 240 gives 480. The clamp below catches an overshoot
                // from the 10 px step.
                if (viewport < 720 - XCanvas.WIDTH)
                    viewport += viewportSpeed;
                if (viewport >= 720 - XCanvas.WIDTH) {
                    done = true;
                    viewport = 720 - XCanvas.WIDTH;
                }
            }
            if (done) {
                victory_state = 1;
                // set explosionRange to castle position
                if (castleToDestroy == 1) {
                    // Centres the explosion sprite (width DYING_SIZE[0][5]) 10 px in from the
                    // right edge, or at x=25 on the left.
                    explosionX = (short) (XCanvas.WIDTH - 10 - (GameObjects.DYING_SIZE[0][5] >> 1));
                } else {
                    explosionX = (short) (25 - (GameObjects.DYING_SIZE[0][5] >> 1));
                }
                // destroy archers in tower
                boolean archerOwnedByBlue = (castleToDestroy == 0);
                GameObject temp;
                // Kills the archers of the side whose castle falls, setting both hit point kinds
                // to 0.
                for (int i = 0; i < gameObjects.getLiveObjects().size(); ++i) {
                    temp = (GameObject) gameObjects.getLiveObjects()
                            .elementAt(i);
                    if (temp instanceof Archer
                            && temp.isOwnedByBlue() == archerOwnedByBlue) {
                        ((Archer) temp).setHitPoints(0);
                        ((Archer) temp).magicHitPoints = 0;
                    }
                }
                destroyPosition = 0;
				if (bossToKill == null) {
					explosionYs[0] = (short) ((castleToDestroy == 0) ? blueStronghold
							.getHeight()
							: redStronghold.getHeight());
				} else {
					explosionYs[0] = (short) ((GameObject) bossToKill).positionY;
				}

				// A level 2 castle has a tower top, so the first explosion starts higher.
				if (castleToDestroyLevel == 2) {
					explosionYs[0] += CLImageTracker.tower_top.getHeight();
				}

                // 213 is taken as the ground line, so this turns a height into the top Y of the
                // castle or boss. Example: a 100 px stronghold gives 113.
                explosionYs[0] = (short) (213 - explosionYs[0]);
                // Clipping starts at the castle top and moves down as explosions advance.
                destroyClipY = explosionYs[0];

                if (castleToDestroyLevel > 0) {
                    explosionYs[0] += destroySteps[castleToDestroyLevel][destroyPosition];
                } else {
                    explosionFrameIdxS[0] = 0;
                }
                explosionYs[1] = -100;
                // The Ether Lord (bossType 2) stays among live objects for its scripted death. Any
                // other boss is removed at once.
                if (bossToKill != null && bossToKill.bossType != 2) {
                    gameObjects.getLiveObjects().removeElement(bossToKill);
                }
				if (bossToKill != null
						&& bossToKill.bossType == 2) {
					// Eleven explosion spots relative to the boss: x from positionX-50, y from the
					// ground line minus the boss frame height, raised by half the explosion height
					// to centre it. order gives the sequence in which the spots go off.
					short ex[] = { 18, 44, 30, 18, 44, 30, 18, 44, 30, 18, 44 };
					short ey[] = { 27, 27, 46, 62, 62, 80, 97, 97, 115, 132,
							132 };
					short order[] = { 6, 1, 3, 7, 0, 9, 2, 10, 4, 8, 5, };
					for (int i = 0; i < ex.length; i++) {
						ex[i] += ((GameObject) bossToKill).positionX - 50;
						ey[i] += 213
								- ((GameObject) bossToKill).frames.getHeight(0,
										0) - (explosionAnimation.getHeight() >> 1);
					}
					explosionXs = ex;
					explosionYs = ey;
					explosionOrder = order;
					explosion = 0;
					expl1Idx = 0;
					expl2Idx = -1;
				}
            }
            break;
        // animate explosions
        case 1:
			if (bossToKill == null
					|| bossToKill.bossType != 2) {
				// Two explosion slots, with -100 meaning empty. When slot 0 finishes, slot 1 moves
				// into slot 0 and slot 1 is cleared. When slot 1 finishes, it is only cleared.
				for (int i = 0; i < 2; ++i) {
					if (explosionYs[i] != -100
							&& ++explosionFrameIdxS[i] >= explosionAnimationFrameCount) {
						int idx = i;
						if (i < 1) {
							++idx;
							explosionYs[i] = explosionYs[idx];
							explosionFrameIdxS[i] = explosionFrameIdxS[idx];
						}
						explosionYs[idx] = -100;
						explosionFrameIdxS[idx] = 0;
					}
				}
				// When the leading explosion reaches frame 6, the next one starts below it in slot
				// 1 and the clip line moves down. On the first step the clip also takes
				// destroySteps[level][0], because the first explosion was offset by it but the
				// clip was not. Example: for level 1, a clip starting at T becomes T+35+30.
				if (explosionFrameIdxS[0] == 6) {
					++destroyPosition;
					if (destroyPosition < destroySteps[castleToDestroyLevel].length
							&& castleToDestroyLevel > 0) {
						explosionYs[1] = (short) (explosionYs[0] + destroySteps[castleToDestroyLevel][destroyPosition]);
						if (castleToDestroyLevel > 0) {
							if (destroyPosition == 1) {
								destroyClipY += destroySteps[castleToDestroyLevel][0];
							}
							destroyClipY += destroySteps[castleToDestroyLevel][destroyPosition];
						}
					} else {
						victory_state = 2;
						blink = false;
						blinkTime = 400;
						// Burn frames with display order 0 are staggered 0,1,2,3,0… so
						// neighbouring flames are out of step.
						int j = 0;
						burnFrameIdx = new byte[burnDisplayOrder[castleToDestroyLevel].length];
						for (int i = 0; i < burnFrameIdx.length; ++i)
							if (burnDisplayOrder[castleToDestroyLevel][i] == 0)
								burnFrameIdx[i] = (byte) ((j++) & 3);
					}
				}
			} else {
				// Ether Lord death explosions
				boss.runRedEffect();
				// expl1Idx is the frame of the current explosion. At frame 8 the next explosion in
				// explosionOrder starts, and the old one keeps running in expl2Idx until the
				// animation ends (then -1). After the last entry, explosion is pulled back so it
				// stays a valid index.
				expl1Idx++;
				if (expl2Idx >= 0)
					expl2Idx++;
				if (expl2Idx == explosionAnimationFrameCount)
					expl2Idx = -1;
				if (expl1Idx == 3)
					boss.setRedEffect();
				if (expl1Idx == 8) {
					explosion++;
					if (explosion < explosionOrder.length) {
						expl2Idx = expl1Idx;
						expl1Idx = 0;
					} else
						explosion--;
				}
				// Ends only when the last explosion in the order has played all its frames.
				if ((expl1Idx == explosionAnimationFrameCount)
						&& (explosion == explosionOrder.length - 1)) {
					
					victory_state = 2;
					System.out.println("Explosions over !!!");
					blink = false;
					blinkTime = 400;
				}
			}

            break;
        // blink
        case 2:
            blinkTime -= XCanvas.DT;
            // The "Press 5" prompt toggles every 400 time units of XCanvas.DT.
            if (blinkTime <= 0) {
                blink = !blink;
                blinkTime = 400;
            }

            if (bossToKill != null && bossToKill.bossType == 2) {
                // The boss'allready dead.
            } else {
                // animate last explosion
                if (explosionYs[0] != -100
                        && ++explosionFrameIdxS[0] >= explosionAnimationFrameCount) {

                    explosionYs[0] = -100;
                    explosionFrameIdxS[0] = 0;
                }
                for (int i = 0; i < burnFrameIdx.length; ++i) {
                    if (burnDisplayOrder[castleToDestroyLevel][i] == 0) {

                        ++burnFrameIdx[i];
                        // Burn frames cycle through 0..3.
                        burnFrameIdx[i] &= 3;
                    }
                }
            }
            break;
        }
    }

    // advances the stronghold animation frame, wrapping after four frames
    public static void nextStrongHoldFrame(int blueOrRed) {
        // blueOrRed must be 0 or 1, because the array has two entries. Frames run 0,1,2,3,0.
        if (++strongholdFrames[blueOrRed] >= 4) {
            strongholdFrames[blueOrRed] = 0;
        }
    }
}
