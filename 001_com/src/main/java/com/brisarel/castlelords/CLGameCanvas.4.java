package com.brisarel.castlelords;

import com.quabenor.util.BCFont;
import com.quabenor.util.ByteStringBuffer;
import com.quabenor.util.ImLoader;
import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;
import javax.microedition.lcdui.Graphics;

public class CLGameCanvas extends XClass {

    public static GameObjects gameObjects;
    private static WarlordsCastles main;
    Boss boss = null;
    Boss blueBoss = null;
    public static int viewport = 0;
    private CLImageTracker imageTracker;
    private int[] blueVictims = new int[7];
    private int[] redVictims = new int[7];
    private byte[][] message_bytes;
    private int messageDelay;
    private boolean isActiveKeyboard = true;
    private boolean isObjectsActive = false;
    public int status = 0;
    public static int gameMode = 0;

    ImLoader explosionAnimation;
    short[] explosionYs;
    short[] explosionXs;
    short[] explosionOrder;
    short explosion;
    short expl1Idx, expl2Idx;

    // quest stuff
    private int playTime = 0;
    Boss bossToKill;
    byte victory_state;
    int[] pal_red;
    int[] pal_blue;
    static final int[][] power_cols;
    public static int buildings_stats_time;

    ByteStringBuffer gold, stone, mana, villages, mines;

    public static Rain blueRain, redRain;

    public void testObjectsForLife() {

        gameObjects.blueWarlord.personOnSpike = null;
        gameObjects.redWarlord.personOnSpike = null;
        // Blue starts at 708 and keeps the smallest walker x, red starts at 12 and keeps the
        // largest. After the clamps at the end, blue ends as min(minX, 12) and red as max(maxX,
        // 708). Blue walkers at 300 and 5 give 5, and no blue walker gives 12.
        gameObjects.blueWarlord.lastWalkerXPosition = 708;
        gameObjects.redWarlord.lastWalkerXPosition = 12;


        for (int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
            GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);
            if (temp instanceof Person) {
                if (((Person) temp).getHitPoints() < 1) {
                    if (temp.ownedByBlue) {
                        gameObjects.redWarlord.kills++;
                        gameObjects.blueWarlord.kills = 0;
                        // The streak counts only up to 10; from 11 on no text is shown. A blue
                        // unit dying credits red and resets blue's streak, so its banner uses type
                        // 4, which draws with pal_red.
                        switch (gameObjects.redWarlord.kills) {
                            case 2:
                                gameObjects.addCenterText(CLLocales.getString("DOUBLE"), 10, 4);
                                break;
                            case 3:
                                gameObjects.addCenterText(CLLocales.getString("TRIPLE"), 10, 4);
                                break;
                            case 4:
                                gameObjects.addCenterText(CLLocales.getString("BLOODBATH"), 10, 4);
                                break;
                            case 5:
                                gameObjects.addCenterText(CLLocales.getString("RAMPAGE"), 10, 4);
                                break;
                            case 6:
                                gameObjects.addCenterText(CLLocales.getString("HEROIC"), 10, 4);
                                break;
                            case 7:
                                gameObjects.addCenterText(CLLocales.getString("IMMORTAL"), 10, 4);
                                break;
                            case 8:
                                gameObjects.addCenterText(CLLocales.getString("TITANIC"), 10, 4);
                                break;
                            case 9:
                                gameObjects.addCenterText(CLLocales.getString("GODLIKE"), 10, 4);
                                break;
                            case 10:
                                gameObjects.addCenterText(CLLocales.getString("GODMAN"), 10, 4);
                                break;
                        }
                        // A dead Boss is never removed and gets no dying animation; only its
                        // isBossAlive slot (0 blue, 1 red) is cleared, and testQuestResult case 4
                        // reads it.
                        if (temp instanceof Boss) {
                            gameObjects.isBossAlive[0] = false;
                        } else {
                            // The victim arrays hold 7 entries, so type must stay within 0..6.
                            blueVictims[((Person) temp).type] += 1;
                        }
                    } else {
                        gameObjects.redWarlord.kills = 0;
                        gameObjects.blueWarlord.kills++;
                        switch (gameObjects.blueWarlord.kills) {
                            case 2:
                                gameObjects.addCenterText(CLLocales.getString("DOUBLE"), 10, 3);
                                break;
                            case 3:
                                gameObjects.addCenterText(CLLocales.getString("TRIPLE"), 10, 3);
                                break;
                            case 4:
                                gameObjects.addCenterText(CLLocales.getString("BLOODBATH"), 10, 3);
                                break;
                            case 5:
                                gameObjects.addCenterText(CLLocales.getString("RAMPAGE"), 10, 3);
                                break;
                            case 6:
                                gameObjects.addCenterText(CLLocales.getString("HEROIC"), 10, 3);
                                break;
                            case 7:
                                gameObjects.addCenterText(CLLocales.getString("IMMORTAL"), 10, 3);
                                break;
                            case 8:
                                gameObjects.addCenterText(CLLocales.getString("TITANIC"), 10, 3);
                                break;
                            case 9:
                                gameObjects.addCenterText(CLLocales.getString("GODLIKE"), 10, 3);
                                break;
                            case 10:
                                gameObjects.addCenterText(CLLocales.getString("GODMAN"), 10, 3);
                                break;
                        }
                        if (temp instanceof Boss) {
                            gameObjects.isBossAlive[1] = false;
                        } else {
                            redVictims[((Person) temp).type] += 1;
                        }
                    }

                    // These checks run only for a Person whose hit points reached zero, after the
                    // streak update above.
                    if (temp instanceof Wall) {
                        if (temp.ownedByBlue) {
                            gameObjects.blueWarlord.wall_state = 0;
                        } else {
                            gameObjects.redWarlord.wall_state = 0;
                        }
                    }
                    if (temp instanceof Archer) {
                        if (temp.isOwnedByBlue()) {
                            gameObjects.blueWarlord.has_archer = false;   // reset stats
                            gameObjects.blueWarlord.archer = null;        //not very OO but it works
                        } else {
                            gameObjects.redWarlord.has_archer = false;
                            gameObjects.redWarlord.archer = null;
                        }
                    }

                    if (temp instanceof Cannon) {
                        if (temp.isOwnedByBlue()) {
                            gameObjects.blueWarlord.has_cannon = false;
                            System.out.println("HASCANNON false (blue)...........");
                        } else {
                            gameObjects.redWarlord.has_cannon = false;
                            System.out.println("HASCANNON false (red)...........");
                        }
                    }



                    if (!(temp instanceof Boss)) {
                        gameObjects.getLiveObjects().removeElementAt(i);

                        int x, y;
                        if (temp instanceof Archer) {
                            x = ((Archer) temp).healthX;
                            y = ((Archer) temp).healthY;
                        } else {
                            x = ((Person) temp).positionX;
                            y = 213;
                        }
                        // Archers die at their health-bar point; everything else dies on the
                        // ground line y 213. The sprite is lifted by DYING_SIZE[1][type] so it
                        // ends on that line.
                        gameObjects.dyingAnims.addElement(new DyingAnim(
                                imageTracker.getImageForDying(((Person) temp).type),
                                x, y - GameObjects.DYING_SIZE[1][((Person) temp).type],
                                ((Person) temp).type));
                    }

                } else if ((temp instanceof Archer) || (temp instanceof Wall)) {
                    // Do nothing
                } else if (temp.ownedByBlue) {
                    // Blue keeps the living unit with the largest x and red the one with the
                    // smallest x. Archers and walls never take part.
                    if (gameObjects.blueWarlord.personOnSpike == null) {
                        gameObjects.blueWarlord.personOnSpike = (Person) temp;
                    } else if (temp.positionX > ((GameObject) gameObjects.blueWarlord.personOnSpike).positionX) {
                        gameObjects.blueWarlord.personOnSpike = (Person) temp;

                    }
                    if (temp.positionX < gameObjects.blueWarlord.lastWalkerXPosition) {
                        gameObjects.blueWarlord.lastWalkerXPosition = temp.positionX;
                    }
                } else {
                    if (gameObjects.redWarlord.personOnSpike
                            == null) {
                        gameObjects.redWarlord.personOnSpike = (Person) temp;
                    } else if (temp.positionX < ((GameObject) gameObjects.redWarlord.personOnSpike).positionX) {
                        gameObjects.redWarlord.personOnSpike = (Person) temp;
                    }
                    if (temp.positionX > gameObjects.redWarlord.lastWalkerXPosition) {
                        gameObjects.redWarlord.lastWalkerXPosition = temp.positionX;
                    }
                }
            } else if (temp instanceof Shot) {
                if (((Shot) temp).isAttackOver()) {
                    gameObjects.getLiveObjects().removeElementAt(i);
                }

            } else if (temp instanceof Resource) {

                if (((Resource) temp).hitPoints < 1) {
                    gameObjects.getLiveObjects().removeElementAt(i);
                }

            }
        }
        // the last walker positions never lie behind the towers
        if (gameObjects.blueWarlord.lastWalkerXPosition > 12) {
            gameObjects.blueWarlord.lastWalkerXPosition = 12;
        }
        if (gameObjects.redWarlord.lastWalkerXPosition < 708) {
            gameObjects.redWarlord.lastWalkerXPosition = 708;
        }
    }

    public void performSpells() {
        for (int i = 0; i < gameObjects.getSpells().size(); i++) {
            Spell temp = (Spell) gameObjects.getSpells().elementAt(i);

            // isAttackOver here marks that createSpell already ran, so each spell is created
            // exactly once before stepping.
            if (!temp.isAttackOver()) {
                temp.createSpell();
                temp.setAttackOver(true);
            }

            // finalizeSpell runs once, on the first pass where duration is no longer positive, and
            // the spell is then dropped.
            if (temp.duration > 0) {
                temp.doStep();
            } else {
                temp.finalizeSpell();
                gameObjects.getSpells().removeElementAt(i);
            }
        }
    }

    public void doStepOverObjects() {
        for (int i = 0; i < gameObjects.getLiveObjects().size(); i++) {
            GameObject temp = (GameObject) gameObjects.getLiveObjects().elementAt(i);
            // In mode 4 all units freeze; only shots and resources keep moving.
            if (gameMode != 4 || temp instanceof Shot || temp instanceof Resource) {
                temp.doStep();
            }
        }
    }

    public void drawDyingAnimations(Graphics g) {

        for (int i = 0; i < gameObjects.dyingAnims.size(); i++) {
            DyingAnim temp = (DyingAnim) gameObjects.dyingAnims.elementAt(i);
            temp.paint(g, temp.x - viewport, temp.y);
        }
        // The explosion plays only after a type 2 boss is beaten in mode 4. The second blast reads
        // explosion - 1, so expl2Idx must be negative while explosion is 0.
        if (gameMode == 4 && victory_state == 1 && bossToKill != null && bossToKill.bossType == 2) {
            // draw explosion
            int expl_idx = explosionOrder[explosion];
            explosionAnimation.drawSubImage(g,
                    explosionXs[expl_idx] - viewport,
                    explosionYs[expl_idx], 0,
                    expl1Idx);
            if (expl2Idx >= 0) {
                expl_idx = explosionOrder[explosion - 1];
                explosionAnimation.drawSubImage(g,
                        explosionXs[expl_idx] - viewport,
                        explosionYs[expl_idx], 0,
                        expl2Idx);
            }
        }
    }

    public void drawFlyingAndCenterTexts(Graphics g) {
        int base_r = 0;
        int base_g = 0;
        int base_b = 0;

        for (int i = 0; i < gameObjects.flyingTexts.size(); i++) {
            GameObjects.FlyingText text = (GameObjects.FlyingText) gameObjects.flyingTexts.elementAt(i);
            switch (text.type) {
                case 0:
                    // Type 0 sets no color and keeps whatever color the Graphics already holds.
                    base_r = base_g = base_b = 200;
                    break;
                case 1:
                    base_r = 200;
                    base_g = 10;
                    base_b = 10;
                    g.setColor(14754304);
                    break;
                case 5:
                    base_r = 10;
                    base_g = 200;
                    base_b = 10;
                    g.setColor(52224);
                    break;
                case 2:
                    base_r = 50;
                    base_g = 150;
                    base_b = 200;
                    // Every channel of setColor must stay within 0..255. Blue is 200 + 5 *
                    // showTime, so showTime may not exceed 11; showTime 10 gives (100, 200, 250).
                    g.setColor(base_r + text.showTime * 5,
                            base_g + text.showTime * 5,
                            base_b + text.showTime * 5);
                    break;
            }
            // getColor returns 0x00RRGGBB; adding 0xFF000000 makes it opaque. The font palettes
            // are shared statics, so this recolors later text in these fonts until something
            // resets them.
            CLImageTracker.font_numbers.palette[1] = 0xFF000000 + g.getColor();
            CLImageTracker.font_small.palette[1] = 0xFF000000 + g.getColor();
            if (text.type == 1 || text.type == 5) {
                CLImageTracker.font_numbers.textOutCenter(g, text.x - viewport, text.y, text.byte_text);
            } else {
                CLImageTracker.font_small.textOutCenter(g, text.x - viewport, text.y, text.byte_text);
            }


        }

        // Only the head of the queue is shown. In mode 4 it is neither drawn nor counted down, so
        // queued texts wait.
        if (gameObjects.centerTexts.size() > 0 && gameMode != 4) {
            GameObjects.CenterText text = (GameObjects.CenterText) gameObjects.centerTexts.elementAt(0);
            // Types 0 and 6 leave the announcement palette as the previous text set it.
            switch (text.type) {
                case 0:
                    base_r = base_g = base_b = 200;
                    break;
                case 3:
                    base_r = 10;
                    base_g = 200;
                    base_b = 10;
                    CLImageTracker.font_anouncements.palette = pal_blue;
                    break;
                case 4:
                    base_r = 200;
                    base_g = 10;
                    base_b = 10;
                    CLImageTracker.font_anouncements.palette = pal_red;
                    break;
                case 6:
                    base_r = base_g = base_b = 200;
                    break;
            }
            // As above, 200 + 5 * showTime must stay at or below 255, which caps showTime at 11.
            g.setColor(base_r + text.showTime * 5, base_g + text.showTime * 5, base_b + text.showTime * 5);

            int h = 0;
            int y = text.y;
            while (h < text.byte_text.length) {
                CLImageTracker.font_anouncements.textOutCenter(g, text.x, y, text.byte_text[h]);
                h++;
                y += CLImageTracker.font_anouncements.char_height;
            }
            // The text is still drawn at showTime 0 and removed once the count drops to -1.
            text.showTime--;
            if (text.showTime < 0) {
                gameObjects.centerTexts.removeElementAt(0);
            }
        }
    }

    public void drawActualGameStats(Graphics g) {
        BCFont fSmall = CLImageTracker.font_small;
        int boxH = Math.max(fSmall.char_height, CLImageTracker.small_icons.getHeight());
        int y = boxH + CLImageTracker.box[0].getHeight() - 4;
        int x = 0;
        // The bar width is 5/16 of the screen; a width of 240 gives 75.
        int w = (XCanvas.WIDTH * 5) >> 4;

        // PAINT CASTLE POWERS

        // draw blue castle power
        IngameMenu.drawBox(g, x, y, w, 4 + 2);
        x += CLImageTracker.box[0].getWidth();

        int yy = y + CLImageTracker.box[0].getHeight() - 4;


        int power_length;
        g.setColor(0x00D19D76);
        g.fillRect(x - 4, yy, w + 8, 1);

        if (blueBoss == null) {
            // The bar is scaled to the level's maximum: castlePower 500 of 1000 with w 75 gives 37
            // pixels. A boss replaces the castle, and the red boss is measured without magic.
            power_length = (gameObjects.blueWarlord.castlePower * w) / GameObjects.CASTLE_LEVEL_HP[gameObjects.blueWarlord.castleLevel];
        } else {
            power_length = (((Boss) blueBoss).getHitPoints() * w) / Boss.HP[blueBoss.bossType];
        }
        for (int i = 0; i < 2; i++) {
            g.setColor(power_cols[0][i]);
            g.fillRect(x, yy + 3 + i, power_length, 1);
        }

        g.setColor(0x00CCC096);
        x += w / 2;

        // draw red castle power
        x = XCanvas.WIDTH - w - (CLImageTracker.box[0].getWidth() * 2);
        IngameMenu.drawBox(g, x, y, w, 4 + 2);
        x += CLImageTracker.box[0].getWidth();

        g.setColor(0x00D19D76);
        g.fillRect(x - 4, yy, w + 8, 1);

        if (boss == null) {
            power_length = (gameObjects.redWarlord.castlePower * w) / GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel];
        } else {
            power_length = (((Boss) boss).getHitPointsNoMagic() * w) / Boss.HP[boss.bossType];
        }
        for (int i = 0; i < 2; i++) {
            g.setColor(power_cols[1][i]);
            g.fillRect(x, yy + 3 + i, power_length, 1);
        }

        g.setColor(0x00CCC096);
        x += w / 2;


        //BOTTOM
        w = XCanvas.WIDTH - (CLImageTracker.box[0].getWidth() * 2);
        x = CLImageTracker.box[0].getWidth();
        y = CLImageTracker.box[0].getHeight() - 4;
        // This resets the white text and black outline after the flying texts recolored the shared
        // font.
        fSmall.palette[1] = 0xFFFFFFFF;
        fSmall.palette[2] = 0;

        IngameMenu.drawBox(g, 0, 0, w, boxH);
        g.setColor(0x00FFFFFF);

        yy = y + CLImageTracker.small_icons.getHeight() - fSmall.char_height;
        // A nonzero buildings_stats_time swaps gold, stone and mana (thirds of w) for villages and
        // mines (halves of w).
        if (buildings_stats_time == 0) {
            // draw gold
            CLImageTracker.small_icons.drawSubImage(g, x, y, 0, 0);
            // The buffers are emptied and refilled each frame instead of being created anew.
            gold.delete(0, gold.length());
            gold.appendNum(gameObjects.playerW.money);
            fSmall.textOut(g, x + CLImageTracker.small_icons.getWidth() + 2, yy, gold);

            // draw stone
            x += w / 3;
            CLImageTracker.small_icons.drawSubImage(g, x, y, 0, 1);
            stone.delete(0, stone.length());
            stone.appendNum(gameObjects.playerW.stones);
            fSmall.textOut(g, x + CLImageTracker.small_icons.getWidth() + 2, yy, stone);

            // draw mana
            x += w / 3;
            mana.delete(0, mana.length());
            mana.appendNum(gameObjects.playerW.mana);
            CLImageTracker.small_icons.drawSubImage(g, x, y, 0, 2);

            fSmall.textOut(g, x + CLImageTracker.small_icons.getWidth() + 2, yy, mana);
        } else {
            // draw villages as resource / max resources
            CLImageTracker.small_icons.drawSubImage(g, x, y, 0, 7);
            villages.delete(0, villages.length());
            villages.appendNum(gameObjects.playerW.villages).append((byte) 'G');
            villages.appendNum(gameObjects.playerW.max_villages);
            fSmall.textOut(g, x + CLImageTracker.small_icons.getWidth() + 2, yy, villages);

            // draw mines
            x += (w >> 1);
            CLImageTracker.small_icons.drawSubImage(g, x, y, 0, 8);
            mines.delete(0, mines.length());
            mines.appendNum(gameObjects.playerW.mines).append((byte) 'G');
            mines.appendNum(gameObjects.playerW.max_mines);
            fSmall.textOut(g, x + CLImageTracker.small_icons.getWidth() + 2, yy, mines);
        }
    }

    protected int redrawInfo(Graphics g, int currCharacter, int txtIndex) {

        // Only status 0 does anything; the call always returns 0.
        if (status == 0) {

            // turn keyboard off
            isActiveKeyboard = false;

            isObjectsActive = false;

            main.cmap.paint();
        }

        return 0;
    }

    // test if viewport is within borders
    // correct if necessary
    public void testViewport() {
        // The viewport range is 0..480.
        if (viewport < 0) {
            viewport = 0;
        } else if (viewport > 480) {
            viewport = 480;
        }
    }

    /**
     * Moves at most step pixels toward posX and returns true on arrival. Viewport 100, posX 130
     * and step 20 give 120 (false), then 130 (true). The clamp applies only on arrival.
     */
    public boolean moveViewport(int posX, int step) {
        // if we are not there yet, move viewport
        if (viewport != posX) {
            if (viewport < posX) {
                if ((viewport + step) > posX) {
                    viewport = posX;
                    testViewport();
                    return true;
                }
                viewport += step;
                return false;
            }

            if ((viewport - step) < posX) {
                viewport = posX;
                testViewport();
                return true;
            }
            viewport -= step;
            return false;
        }

        testViewport();
        return true;
    }

    // 0 - no result
    // 1 - player wins
    // 2 - computer wins
    public int testQuestResult(int questType) {
        // Loss checks come after win checks, so a loss wins out when both hold in the same call.
        int result = 0;
        switch (questType) {
            // QUEST_KILL
            case 0:
                if (gameObjects.enemyW.castlePower < 1) {
                    result = 1;
                }
                if (gameObjects.playerW.castlePower < 1) {
                    result = 2;
                }

                break;

            // QUEST_SURVIVE:
            case 1:


                // In a survive quest, running out of time is a win.
                if ((gameObjects.enemyW.castlePower < 1) || (playTime < 1)) {
                    result = 1;
                }
                if (gameObjects.playerW.castlePower < 1) {
                    result = 2;
                }
                break;
            // QUEST_PROTECT
            case 2:
                // In a protect quest, the enemy's fall counts only while time remains; running out
                // is a loss.
                if ((gameObjects.enemyW.castlePower < 1) && (playTime > 0)) {
                    result = 1;
                }
                if ((gameObjects.playerW.castlePower < 1) || (playTime < 1)) {
                    result = 2;
                }
                break;

            // QUEST_LIMIT
            case 3:
                // Red must strictly exceed all three targets, and the quest fails if either castle
                // falls.
                if (gameObjects.redWarlord.money > gameObjects.requiredGold && gameObjects.redWarlord.stones > gameObjects.requiredStones && gameObjects.redWarlord.mana > gameObjects.requiredMana) {
                    result = 1;
                }
                if (gameObjects.blueWarlord.castlePower < 1 || gameObjects.redWarlord.castlePower < 1) {
                    result = 2;
                }
                break;
            // QUEST_BOSS
            case 4:
                // Win when the red boss dies; lose when the blue castle or the blue boss falls.
                if (!gameObjects.isBossAlive[1]) {
                    result = 1;
                }
                if ((gameObjects.blueWarlord.castlePower < 1) || !gameObjects.isBossAlive[0]) {
                    result = 2;
                }
                break;

        }
        return result;
    }

    protected void redrawScene(Graphics g) {
        // fill background
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, XClass.canvas.WIDTH, XClass.canvas.HEIGHT);

        //draw sky etc
        drawBackgrounds(g);
        drawStrongholds(g);

        // Spikes are drawn twice, once with false before the objects and once with true after
        // them.
        if (!isSpikeOver(0) && gameMode != 4) {
            drawSpikes(false, 0);
        }
        if (!isSpikeOver(1) && gameMode != 4) {
            drawSpikes(false, 1);

        }

        // draw objects into it
        drawAllVisibleObjects(g);
        drawDyingAnimations(g);
        drawHitAnims();
        if (gameMode != 4) {
            if (boss != null && ((Boss) boss).isLightningEnabled() == true) {
                Boss.paintLightning(g);
            }
            if (!isSpikeOver(0)) {
                drawSpikes(true, 0);
            }
            if (!isSpikeOver(1)) {
                drawSpikes(true, 1);
            }
            if (blueRain != null) {
                blueRain.drawRain(g);
            }
            if (redRain != null) {
                redRain.drawRain(g);
            }
        }

        redrawMissionBG_text();

        drawFlyingAndCenterTexts(g);

        if (messageDelay > 0) {
            BCFont fSmall = CLImageTracker.font_small;
            fSmall.palette[1] = 0xFFE2E2E2;
            fSmall.palette[2] = 0xFF000000;

            // The message box is line count × char_height + 3 pixels tall and sits 5 pixels above
            // the bottom edge. messageDelay counts the frames it stays on screen.
            int h = (message_bytes.length * fSmall.char_height) + 3;
            int y = XCanvas.HEIGHT - h - 5;

            g.setColor(0x00293E47);
            g.fillRect(0, y, XCanvas.WIDTH, h);
            g.setColor(0);
            g.drawRect(0, y, XCanvas.WIDTH - 1, h - 1);
            y += 2;
            for (int i = 0; i < message_bytes.length; i++) {
                fSmall.textOutCenter(g, XClass.canvas.WIDTH >> 1, y, message_bytes[i]);
                y += fSmall.char_height;
            }
            messageDelay--;
        }

        drawActualGameStats(g);

        // Mode 4 skips enchants and the menu and draws the victory overlay instead.
        if (gameMode != 4) {
            drawEnchants();
            drawActualMenu(g);
        }

        if (gameMode == 4) {
            drawAdditionalVictoryStuff();
        }

        // special script stuff
        if (gameMode == 8) {
            scriptEatherLordDeath();
        }

    }
}
