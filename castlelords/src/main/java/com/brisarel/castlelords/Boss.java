/*
 * Drives a large fighter placed at one castle, with size, hit points and power taken from tables
 * indexed by boss type. Each doStep runs doStep2 and then the red flash effect. doStep2 counts a
 * turn delay down and, when it expires, collects touched resources for its warlord and fights any
 * touching enemy, switching between the normal and battle animations. The Etherlord type also
 * triggers a lightning bolt and an Armageddon spell from its battle countdown. The bolt is held in
 * static node arrays shared by every Boss, built by recursive branch generation with marker nodes,
 * and painted by walking those nodes with a small stack.
 */
package com.brisarel.castlelords;

import com.quabenor.util.PalettedSprite;
import com.quabenor.util.XCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Boss extends Person {

    /**
     * Per-boss-type tables, indexed by the BOSS_ constants.
     */
    public static final int[]
            WIDTH = {90, 115, 200, 90},
            HEIGHT = {95, 95, 160, 95},
            HP =   {580, 590, 5150, 5300},
            PP = {5, 10, 10, 15};

    public static final boolean[]
            owner = {false, false, false, true};

    public static final int
            BOSS_WARLORD = 0,
            BOSS_LORDBANE = 1,
            BOSS_ETHERLORD = 2,
            BOSS_PLAYERHERO = 3;

    public static int lastHP = 0;

    public int[] pixelDiff = new int[ 1];

    public int race;

    public int bossType;

    public Boss(int bossType, boolean owner, GameObjects gameObjects, CLImageTracker imageTracker) {
        // Both sides start at the red-side x, and the check below moves a blue boss to the other
        // end; y puts the boss's top HEIGHT above ground row 213.
        super(708 - (WIDTH[bossType] >> 1), 213 - HEIGHT[bossType],
                HP[bossType], PP[bossType],
                owner, gameObjects, imageTracker);
        if (!owner) {
            positionX = 708 - (WIDTH[bossType] >> 1);
        } else {
            positionX = 12 + (WIDTH[bossType] >> 1);
        }
        this.bossType = bossType;

        type = GameObjects.BOSS;

        addAbility(GameObjects.NEGATE_ABILITY);

        // Each type picks its race, which indexes the animation and pixel-offset tables, and its
        // sprite frames. type is set to BOSS above, but the Warlord case overwrites it with RIDER.
        switch (bossType) {
            case BOSS_WARLORD:
                type = GameObjects.RIDER;

                race = 0;
                sequence = GameObjects.BOSS_ANIM_SEQ[ race];

                pixelDiff = GameObjects.RIDER_PX_DIFF[ race];

                frames = CLImageTracker.pkr_red[ 2];
                width = WIDTH[bossType];
                height = HEIGHT[bossType];

                // Warlord takes the rider battle delay; Lordbane and Etherlord use the length of
                // their battle animation, so one strike lands per animation cycle.
                actualBattleDelay = Rider.RIDER_BATTLE_DELAY[ race];
                break;

            case BOSS_LORDBANE:
                race = 2;
                sequence = GameObjects.BOSS_ANIM_SEQ[ race];

                pixelDiff = GameObjects.RIDER_PX_DIFF[ race];

                frames = owner ? CLImageTracker.pkr_blue[ 3] : CLImageTracker.pkr_red[ 3];
                width = WIDTH[bossType];
                height = HEIGHT[bossType];

                actualBattleDelay = sequence[ BATTLE].length;
                break;

            case BOSS_ETHERLORD:
                race = 3;
                sequence = GameObjects.BOSS_ANIM_SEQ[ race];

                pixelDiff = GameObjects.RIDER_PX_DIFF[ race];

                frames = CLImageTracker.pkr_red[ 3];
                width = WIDTH[bossType];
                height = HEIGHT[bossType];

                actualBattleDelay = sequence[ BATTLE].length;
                // Only the Etherlord allocates the shared lightning arrays, which both bolt
                // generation and painting need.
                initLightning();
                break;

            case BOSS_PLAYERHERO: // Player's hero
                race = 0;
                sequence = GameObjects.RIDER_ANIM_SEQ[ race];

                pixelDiff = GameObjects.RIDER_PX_DIFF[ race];

                frames = CLImageTracker.pkr_red[ 1];
                width = WIDTH[bossType];
                height = HEIGHT[bossType];
                break;
        }
    }

    public Image getImage() {
        return null;
    }

    /**
     * Only the player's hero passes moving = true, which keeps it from being put back when it
     * touches an enemy.
     */
    public void doStep() {
        switch (bossType) {
            case Boss.BOSS_PLAYERHERO:
                doStep2(true);
                break;

            default:
                doStep2(false);
                break;
        }
        runRedEffect();
    }

    public void doStep2(boolean moving) {
        // The Etherlord acts off its battle countdown: at 10 it starts an 11-step bolt, and at 5
        // it adds an Armageddon spell. Each fires only if the countdown passes through that exact
        // value.
        if (bossType == Boss.BOSS_ETHERLORD) {
            if (actualSequence == Person.BATTLE) {
                if (turnDelay == 10) {
                    lightning_time = LIGHTNING_TIME;
                } else if (turnDelay == 5) {
                    gameObjects.addSpell(new Spell(Spell.ARMAGEDDON, false, 5, gameObjects, tracker));
                }
            }

            if (isLightningEnabled()) {
                runLightning();
            }

        }

        // When the turn delay has run out the boss scans all live objects; otherwise it only
        // counts down.
        if (getTurnDelay() < 1) {
            // Saved before the scan so that a non-moving boss that meets an enemy can be put back.
            saveOldPositionXY();

            setAttackOver(false);
            moved = true;

            for (int i = 0; i < gameObjects.getLiveObjects().size(); ++i) {
                GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);

                if (temp instanceof Resource) {
                    Resource res = (Resource) temp;
                    Warlord w = (isOwnedByBlue() ? gameObjects.blueWarlord : gameObjects.redWarlord);
                    // Centre text type 3 for blue, 4 for red.
                    int textType = isOwnedByBlue() ? 3 : 4;

                    // Setting the resource's hit points to 0 means it is collected only once;
                    // unknown resource types count as gold.
                    if (res.hitPoints > 0 && collideWith(temp)) {
                        res.setHitPoints(0);

                        switch (res.type) {
                            case GameObjects.GOLD:
                                w.addGold(res.powerPoints);
                                gameObjects.addCenterText(CLLocales.getString("GOLD") + "+" + res.powerPoints, 10, textType);
                                break;

                            case GameObjects.STONES:
                                w.addStone(res.powerPoints);
                                gameObjects.addCenterText(CLLocales.getString("STONES") + "+" + res.powerPoints, 10, textType);
                                break;

                            case GameObjects.MANA:
                                w.addMana(res.powerPoints);
                                gameObjects.addCenterText(CLLocales.getString("MANA") + "+" + res.powerPoints, 10, textType);
                                break;

                            default:
                                w.addGold(res.powerPoints);
                                gameObjects.addCenterText(CLLocales.getString("GOLD") + "+" + res.powerPoints, 10, textType);
                                break;
                        }
                    }
                }

                // Any touching enemy unit puts the boss into battle.
                if (temp instanceof Person) {
                    if ((temp.isOwnedByBlue() != isOwnedByBlue()) &&
                            (collideWith(temp))) {
                        if (!moving) {
                            restorePositionXY();
                        }

                        // Already fighting: when the delay has run out, Warlord and Lordbane deal
                        // a combat turn of damage and show it, while other types only restart the
                        // delay. Either way the delay is reset to actualBattleDelay.
                        if (actualSequence == Person.BATTLE) {
                            if (turnDelay < 1) {
                                switch (bossType) {
                                    case BOSS_WARLORD:
                                    case BOSS_LORDBANE:
                                        int damage = gameObjects.combatTurn(this, (Person) temp);
                                        System.out.println("Damage: " + damage);
                                        ((Person) temp).subHitPoints(damage);
                                        ((Person) temp).addLastDamage(damage);
                                        gameObjects.addFlyingText("-" + ((Person) temp).lastDamage, 10, ((Person) temp).getPositionX(), ((Person) temp).getPositionY() - 5, GameObjects.TEXT_TYPE_DAMAGE);
                                        ((Person) temp).setLastDamage(0);
                                        turnDelay = actualBattleDelay;
                                        break;
                                    default:
                                        turnDelay = actualBattleDelay;
                                        break;
                                }
                            } else {
                                turnDelay--;
                            }
                        } else {
                            setFrameSequence(sequence[ BATTLE]);
                            actualSequence = Person.BATTLE;
                            turnDelay = actualBattleDelay;
                        }

                        // Marks the boss as engaged so the normal-animation reset below is
                        // skipped.
                        setAttackOver(true);
                    }
                }
            }

            // No enemy was touched this turn: clear the damage and ability text, return to the
            // normal animation, and wait the movement delay.
            if (!isAttackOver()) {
                setLastDamage(0);
                lastAbility = "";

                if (actualSequence != Person.NORMAL) {
                    setFrameSequence(sequence[ NORMAL]);
                    actualSequence = Person.NORMAL;
                    lastAbility = "";
                }
                setTurnDelay(actualTurnDelay);
            }
        } else {
            setTurnDelay(getTurnDelay() - 1);
        }

        setRefPixelPosition(positionX, positionY);
    }

    /**
     * Starts a red flash in which alpha climbs from 0 by alphaStep in runRedEffect. redTime works
     * only as an on flag; it is cleared but never counted down.
     */
    public void setRedEffect() {
        redTime = 250;

        int new_col = 0xFF0000;

        alphaStep = 36;
        redAlpha = 0;
    }

    int redTime, redAlpha, alphaStep;

    /**
     * Trace with step 36: alpha goes 36, 72, 108, then reaches 144, which equals 4 × 36, so it is
     * set back to 72 and the step turns negative. It then goes to 36 and then 0, which restores
     * the original colours and ends the effect. The equality check relies on alpha starting at 0.
     */
    public void runRedEffect() {
        if (redTime > 0) {
            redAlpha += alphaStep;

            if (alphaStep > 0) {
                if (redAlpha == 4 * alphaStep) {
                    redAlpha = redAlpha - (2 * alphaStep);
                    alphaStep = -alphaStep;
                }
            }

            setRed(redAlpha);

            if (redAlpha <= 0) {
                redTime = 0;
            }
        }
    }
    /*
    alpha     0   255
    
    r         0   255
    
    255 * a               i * (255 - a)
    r = -----------   +    ---------------
    255                    255
     */

    void setRed(int alpha) {
        // Blends each original palette colour toward pure red by alpha / 256, keeping the top
        // byte; frames must be a PalettedSprite. With alpha 72, colour 0x408060 becomes r (64·184
        // + 255·72) >> 8 = 117, g 128·184 >> 8 = 92 and b 96·184 >> 8 = 69. Alpha 0 gives the
        // original colour back.
        PalettedSprite sprite = (PalettedSprite) frames;
        int[] palette = sprite.getWorkingPalette();

        for (int i = 0; i < palette.length; ++i) {
            int r = (sprite.getOriginalPaletteColor(i) >> 16) & 0xFF;
            int g = (sprite.getOriginalPaletteColor(i) >> 8) & 0xFF;
            int b = (sprite.getOriginalPaletteColor(i)) & 0xFF;

            palette[i] = (sprite.getOriginalPaletteColor(i)
                    & 0xFF000000)
                    + (((r * (256 - alpha) + 255 * alpha) >> 8) << 16)
                    + (((g * (256 - alpha) + 0) >> 8) << 8)
                    + (((b * (256 - alpha) + 0) >> 8));
        }
    }
    /*
     * Lightning effect
     */
    static final int LIGHTNING_TIME = 1 + 10;
    /**
     * Bolt state is static, so all bosses share one bolt; ln counts the used nodes.
     */
    static int lightning_time = 0;
    static short lx[], ly[];
    static int ln;

    /**
     * Must run before any bolt is generated or painted.
     */
    public static void initLightning() {
        lx = new short[200];
        ly = new short[200];
        ln = 0;
    }

    /**
     * Marker values stored in both node arrays: NEW opens a sub-branch from the current point, and
     * END closes it.
     */
    static final short L_NEW_BRANCH = -50;
    static final short L_END_BRANCH = -100;
    static short BRANCH_DISTANCE;
    static final short L_NODES_STEP = 200;
    /**
     * Per branch level: total length, longest and shortest step, largest sideways drift from the
     * branch start, and spacing between sub-branches. Row 0's total is overwritten for each bolt.
     */
    static short L_BLENGTHS[][] = {
        {720, 17, 3, 50, 70},
        {82, 14, 3, 30, 30},
        {30, 7, 3, 15, 18}
    };
    static final short L_MAX_LEVEL = 2;
    static final int L_OFFSX = 162;
    static final int L_OFFSY = 110 - 7;

    /**
     * Appends one branch starting at the last node. Whenever the spacing counter runs out, it
     * recurses one level deeper with the opposite orientation and a random direction. Levels above
     * L_MAX_LEVEL return at once, so at most three nested levels exist.
     */
    public static void generateLightningBranch(int level, boolean horizontal, int dir) {
        short x, y, max_len, max_step_len, min_step_len,
                distance, max_exceed, sx, sy, nx, ny;

        if (level > L_MAX_LEVEL) {
            return;
        }

        max_len = L_BLENGTHS[level][0];
        max_step_len = L_BLENGTHS[level][1];
        min_step_len = L_BLENGTHS[level][2];
        max_exceed = L_BLENGTHS[level][3];

        sx = x = (lx[ln - 1]);
        sy = y = (ly[ln - 1]);

        if (level > 0) {
            // Sub-branches get a random total length of at least half the table value and are
            // wrapped in NEW and END markers.
            max_len = (short) (XCanvas.next_random(max_len >> 1) + (max_len >> 1));
            addLightningNode(L_NEW_BRANCH, L_NEW_BRANCH);
        }

        distance = (short) (XCanvas.next_random((L_BLENGTHS[level][4]) >> 1) + ((L_BLENGTHS[level][4]) >> 1));

        while (max_len > 0) {
            short len, dx = 50, dy = 50;

            len = (short) (XCanvas.next_random(max_step_len - min_step_len) + min_step_len);

            if (len > max_len) {
                len = max_len;
            }

            // A horizontal step moves dir·len along x and a slope of dy / 50 along y, with dy from
            // next_random(100) - 50. If that would carry y max_exceed or more from the branch
            // start, the y move is reversed. Vertical steps swap the roles of x and y.
            if (horizontal) {
                dy = (short) (XCanvas.next_random(100) - 50);
                nx = (short) (dir * len);
                ny = (short) (nx * dy / dx);

                if (Math.abs(y + ny - sy) >= max_exceed) {
                    ny = (short) -ny;
                }
            } else {
                dx = (short) (XCanvas.next_random(100) - 50);
                ny = (short) (dir * len);
                nx = (short) (ny * dx / dy);

                if (Math.abs(x + nx - sx) >= max_exceed) {
                    nx = (short) -nx;
                }
            }

            x += nx;
            y += ny;

            addLightningNode(x, y);

            // Both the spacing counter and the remaining length shrink by the step, and the loop
            // ends when the length is used up.
            distance -= len;
            max_len -= len;

            if (distance <= 0) {
                // With spacing 70 and a random 20, the next gap is (20 + 70) >> 1 = 45.
                distance += (XCanvas.next_random((L_BLENGTHS[level][4]) >> 1) + L_BLENGTHS[level][4]) >> 1;
                generateLightningBranch(level + 1, !horizontal, XCanvas.next_random(2) == 0 ? -1 : 1);
            }
        }

        if (level > 0) {
            addLightningNode(L_END_BRANCH, L_END_BRANCH);
        }
    }

    static void addLightningNode(int nx, int ny) {
        short _lx[], _ly[];

        // Full arrays grow by L_NODES_STEP, copying only the ln used entries.
        if (ln >= lx.length) {
            _lx = new short[lx.length + L_NODES_STEP];
            _ly = new short[ly.length + L_NODES_STEP];

            System.arraycopy(lx, 0, _lx, 0, ln);
            System.arraycopy(ly, 0, _ly, 0, ln);

            lx = _lx;
            ly = _ly;
        }

        lx[ln] = (short) nx;
        ly[ln] = (short) ny;

        ++ln;
    }

    /**
     * Rebuilds the bolt from scratch: the trunk starts at sx, sy and runs left with length sx -
     * 10, so it ends near x 10 whatever sx is.
     */
    static void generateNewLightning(int sx, int sy) {
        short i;
        ln = 0;

        addLightningNode(sx, sy);
        L_BLENGTHS[0][0] = (short) (sx - 10);
        generateLightningBranch(0, true, -1);

        int new_branch_count = 0, end_branch_count = 0;

        System.out.println();

        int level = 1;

        for (i = 0; i < ln; i++) {
            if (lx[i] == L_NEW_BRANCH) {
                new_branch_count++;
                level++;
            } else if (lx[i] == L_END_BRANCH) {
                end_branch_count++;
                level--;
            }
        }
    }

    /**
     * One saved point per open branch level, so three levels of NEW markers fit.
     */
    static int stack_x[] = new int[3],
            stack_y[] = new int[3];
    static final int COL_L_SIMPLE = 0x35E8F8;
    static final int COL_L_MIDDLE = 0xFFFFFF;

    /**
     * Walks the nodes from node 0, drawing a segment from the previous point to each real node. A
     * NEW marker saves the current point, and an END marker restores it without drawing, so the
     * parent branch continues from where the sub-branch began. The trunk at level 0 is three lines
     * thick, white between two cyan lines; sub-branches are one cyan line.
     */
    static void paintLightning(Graphics g) {
        int x, y, level, i, ox, oy;

        ox = lx[0];
        oy = ly[0];

        for (i = 1, level = 0; i < ln; ++i) {
            x = lx[i];
            y = ly[i];

            switch (x) {
                case L_NEW_BRANCH:
                    stack_x[level] = ox;
                    stack_y[level] = oy;
                    ++level;
                    break;

                case L_END_BRANCH:
                    --level;
                    ox = stack_x[level];
                    oy = stack_y[level];

                    continue;

                default:
                    if (level == 0) {
                        g.setColor(COL_L_SIMPLE);
                        g.drawLine(ox - CLGameCanvas.viewport, oy - 1,
                                x - CLGameCanvas.viewport, y - 1);

                        g.drawLine(ox - CLGameCanvas.viewport, oy + 1,
                                x - CLGameCanvas.viewport, y + 1);

                        g.setColor(COL_L_MIDDLE);

                        g.drawLine(ox - CLGameCanvas.viewport, oy,
                                x - CLGameCanvas.viewport, y);
                    } else {
                        g.setColor(COL_L_SIMPLE);
                        g.drawLine(ox - CLGameCanvas.viewport, oy,
                                x - CLGameCanvas.viewport, y);
                    }
                    ox = x;
                    oy = y;
            }
        }
    }

    public static void disposeLightning() {
    }

    public boolean isLightningEnabled() {
        if (lightning_time > 0) {
            return true;
        }

        return false;
    }

    /**
     * Counts the bolt timer down and regenerates the bolt on even values, so its shape changes
     * every other step; from 11 it is rebuilt at 10, 8, 6, 4, 2 and 0. The start x is the boss's
     * centre minus L_OFFSX, and y is fixed at 110.
     */
    void runLightning() {
        --lightning_time;

        if ((lightning_time & 1) == 0) {
            generateNewLightning(positionX + (width >> 1) - L_OFFSX, 110);
        }
    }
}
