package com.brisarel.castlelords;

import com.quabenor.util.XCanvas;
import com.quabenor.util.XClass;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/*
 * Per-mission scene drawing: each method steps through the mission's game phases,
 * moves the viewport, spawns units and ends the mission.
 */
public class CLGameCanvas extends XClass {

    public static GameObjects gameObjects;

    public static int viewport = 0;
    private CLImageTracker imageTracker;
    /**
     * Phases start at 1. The blocks below are separate ifs, not else-ifs, so a block that advances
     * gamePhase falls straight into the next phase's block in the same call.
     */
    private int gamePhase = 1;
    public static int playerGameEvent = 0;
    private static long lastCHK = 0l;
    private int bossHP = 100;
    private static WarlordsCastles main;
    private static boolean isAlive = true;
    private boolean isActiveKeyboard = true;
    private boolean isAIActive = false;
    private boolean isObjectsActive = false;
    private int automaticCycles = 0;
    private int currentCharacter = 0;
    private int nextCharacter = 0;
    public int status = 0;
    private String missionBGText = "";
    public static final Random random = new Random();
    private static int result = 0;

    protected void redrawSceneMission1(Graphics g) {
        if (gamePhase == 1) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);

            // This is reloaded on every frame while the dialog is up, so the phase 2 countdown
            // always starts from a full 30.
            automaticCycles = 30;
        }
        if (gamePhase == 2) {
            g.setColor(255, 255, 0);
            // For 30 frames a yellow frame is drawn around the 235x16 strip along the top edge.
            g.drawRect(3, 3, 235, 16);
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase++;
            }
        }
        if (gamePhase == 3) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
            // This is rearmed on every frame of the dialog, giving the player 200 frames in phase
            // 4 before the dialog is replayed.
            automaticCycles = 200;
        }
        if (gamePhase == 4) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            automaticCycles--;
            if (automaticCycles < 1) {
                // player idled too long: step back and replay the dialog
                gamePhase = 3;
                main.cmap.txtIndex -= 3;
                main.cmap.finalIndex = 0;
                main.cmap.progress_INGAME_dialog();
            }
            if (playerGameEvent == 160) {
                gamePhase++;
            }
        }
        if (gamePhase == 5) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
            automaticCycles = 200;
        }
        if (gamePhase == 6) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase = 5;
                main.cmap.txtIndex -= 3;
                main.cmap.finalIndex = 0;
                main.cmap.progress_INGAME_dialog();
            }
            if (playerGameEvent == 162) {
                gamePhase++;
            }
        }
        if (gamePhase == 7) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 8) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            // The red castle is refilled to full HP on every frame, so nothing can lower it until
            // event 16 moves the mission on.
            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel];

            if (playerGameEvent == 16) {
                gamePhase++;
                automaticCycles = 80;
            }

        }
        if (gamePhase == 9) {
            isActiveKeyboard = false;
            isObjectsActive = true;
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase++;
                isActiveKeyboard = false;
                isObjectsActive = false;
            }
        }
        if (gamePhase == 10) {
            isActiveKeyboard = false;
            isObjectsActive = false;
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }

        if (gamePhase == 11) {
            gamePhase++;
            // The red castle starts at half HP. Phase 11 advances in this same call, so phase 12
            // runs at once with these values.
            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel] / 2;
            gameObjects.blueWarlord.personOnSpike.powerPoints = 50;
        }
        if (gamePhase == 12) {
            isActiveKeyboard = false;
            isObjectsActive = true;
            if (gameObjects.blueWarlord.personOnSpike != null) {
                moveViewport(gameObjects.blueWarlord.personOnSpike.positionX - 120, 3);
            }
            testViewport();
            // The phase ends when the castle drops below a quarter of full HP. For example, full
            // HP 400 starts at 200 and ends the phase below 100. It is then pinned at 1 and the
            // blue unit is made immortal.
            if (gameObjects.redWarlord.castlePower < GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel] >> 2) {
                gamePhase++;
                isActiveKeyboard = false;
                isObjectsActive = false;
                gameObjects.redWarlord.castlePower = 1;
                gameObjects.blueWarlord.personOnSpike.isMortal = false;
            }
        }
        if (gamePhase == 13) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 14) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 15) {
            moveViewport(0, 15);
            testViewport();
            isObjectsActive = true;
            isActiveKeyboard = false;
            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel] / 2;
            // Phase 15 keeps panning until the viewport is within 5 of the left edge. All live
            // objects are then cleared.
            if (viewport < 5) {
                gamePhase++;
                gameObjects.getLiveObjects().removeAllElements();
            }
        }
        if (gamePhase == 16) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 17) {
            // The x position centres the unit on 12, and 213 minus the height puts its feet on the
            // ground line at 213. Phase 17 runs once, because it advances in the same call.
            Piker nextUnit = new Piker(12 - Piker.WIDTH[gameObjects.blueWarlord.race] / 2, 213 - Piker.HEIGHT[gameObjects.blueWarlord.race], 10, 0, true, gameObjects, imageTracker);
            gameObjects.addLiveObject(nextUnit);
            Knight knight = new Knight(12 - Piker.WIDTH[gameObjects.redWarlord.race] / 2, 213 - Piker.HEIGHT[gameObjects.redWarlord.race], 10, 0, false, gameObjects, imageTracker);
            gameObjects.addLiveObject(knight);
            isObjectsActive = true;
            isActiveKeyboard = false;
            gamePhase++;
        }
        if (gamePhase == 18) {
            if (gameObjects.blueWarlord.personOnSpike != null && gameObjects.redWarlord.personOnSpike != null) {
                // (708 - 12) / 2 = 348, so the two units are placed at 298 and 398.
                gameObjects.blueWarlord.personOnSpike.positionX = (708 - 12) / 2 - 50;
                gameObjects.redWarlord.personOnSpike.positionX = (708 - 12) / 2 + 50;
                gameObjects.blueWarlord.personOnSpike.isMortal = false;
                gameObjects.redWarlord.personOnSpike.isMortal = false;
                gamePhase++;
                automaticCycles = 80;
            }
        }
        if (gamePhase == 19) {
            isObjectsActive = true;
            isActiveKeyboard = false;
            if (gameObjects.blueWarlord.personOnSpike != null && gameObjects.redWarlord.personOnSpike != null) {
                gameObjects.blueWarlord.personOnSpike.isMortal = true;
                gameObjects.redWarlord.personOnSpike.isMortal = true;
                // These values are written again on every frame, which holds blue at 4 and red at
                // 15 hit points. The fight is only for show, while fresh random damage values are
                // set each frame.
                gameObjects.blueWarlord.personOnSpike.hitPoints = 4;
                gameObjects.redWarlord.personOnSpike.hitPoints = 15;
                gameObjects.blueWarlord.personOnSpike.setLastDamage(random(5));
                gameObjects.redWarlord.personOnSpike.setLastDamage(random(7));
                // 720 / 2 - 240 / 2 - 10 = 230.
                moveViewport(720 / 2 - 240 / 2 - 10, 10);
                testViewport();
            }
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase++;
            }
        }
        if (gamePhase == 20) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 21) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 22) {
            //extinct the red player
            gameObjects.redWarlord.personOnSpike.hitPoints = -1;
            isObjectsActive = true;
            gamePhase++;
        }
        if (gamePhase == 23) {
            isObjectsActive = true;
            moveViewport(0, 4);
            testViewport();
            if (viewport < 5) {
                gamePhase++;
                // The blue unit is taken off the live list only after the pan back to the left
                // edge has finished.
                gameObjects.getLiveObjects().removeElement(gameObjects.blueWarlord.personOnSpike);
            }
        }

        if (gamePhase == 24) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);

            // The castle is held at half HP here and again in phase 25. Phase 25 goes back to this
            // phase after 200 idle frames.
            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel] / 2;
            automaticCycles = 200;
        }


        if (gamePhase == 25) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel] / 2;
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase = 24;
                main.cmap.txtIndex -= 3;
                main.cmap.finalIndex = 0;
                main.cmap.progress_INGAME_dialog();
            }
            if (playerGameEvent == 21) {
                gamePhase++;
                automaticCycles = 80;
                // Event 21 raises unit index 0 to level 5 in both unitsLevel and upgradeLevel.
                gameObjects.blueWarlord.unitsLevel[0] = 5;
                gameObjects.blueWarlord.upgradeLevel[0] = 5;
            }

        }
        if (gamePhase == 26) {
            status = 0;
            nextCharacter = redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 27) {
            isAIActive = true;
        }

        if (gamePhase == 300) {
            gameObjects.flyingTexts.removeAllElements();
            imageTracker.getIntroImage().draw(g, 0, 0, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 0);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            g.drawString(CLLocales.getString("VICTORY"), 120, 80, Graphics.TOP | Graphics.HCENTER);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.setColor(255, 255, 0);
            // result 1 marks the mission as won.
            isAlive = false;
            result = 1;
            g.setColor(115, 135, 155);
            g.fillRoundRect(70, 203, 100, 15, 5, 5);
            g.setColor(255, 255, 0);
            draw2String(CLLocales.getString("CONTINUE"), 120, 205, Graphics.TOP | Graphics.HCENTER, g);
        }

    }

    protected void redrawSceneMission2(Graphics g) {
        if (gamePhase == 1) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
            automaticCycles = 200;
        }
        if (gamePhase == 2) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            automaticCycles--;
            if (automaticCycles < 1) {
                // Unlike mission 1, the timeout here rewinds to phase 1, which rearms the
                // 200-frame countdown.
                gamePhase = 1;
                main.cmap.txtIndex -= 3;
                main.cmap.finalIndex = 0;
                main.cmap.progress_INGAME_dialog();
            }
            if (playerGameEvent == 163) {
                gamePhase++;
            }
        }

        if (gamePhase == 3) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 4) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel];

            if (playerGameEvent == 170) {
                gamePhase++;
                System.out.println("Doneid");
                // Event 170 raises the max level of unit type index 2 to 5.
                gameObjects.blueWarlord.tt_unit_max_levels[2] = 5;
            }

        }

        if (gamePhase == 5) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);

        }

    }

    protected void redrawSceneMission9(Graphics g) {
        if (gamePhase == 1) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
            automaticCycles = 300;
        }
        if (gamePhase == 2) {
            for (int ii = 0; ii < 2 * 2; ii++) {
                // The loop runs 4 times. Pikers go at x = 408, 468, 528 and 588, and knights go 30
                // to the left of each, at 378, 438, 498 and 558.
                Piker nextUnit = new Piker(708 - (10 - ii * 2) * 30, 213 - Piker.HEIGHT[gameObjects.redWarlord.race], 10, 2, false, gameObjects, imageTracker);
                gameObjects.addLiveObject(nextUnit);
                Knight knight2 = new Knight(708 - (10 - ii * 2 + 1) * 30, 213 - Piker.HEIGHT[gameObjects.redWarlord.race], 10, 6, false, gameObjects, imageTracker);
                gameObjects.addLiveObject(knight2);
            }
            gamePhase++;
            // From here on, automaticCycles counts seconds, not frames, so 120 is a 2:00 limit.
            automaticCycles = 120;
        }
        if (gamePhase == 3) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            isAIActive = true;
            // count down once per second
            if (System.currentTimeMillis() - lastCHK > 1000) {
                lastCHK = System.currentTimeMillis();
                automaticCycles--;
            }
            // The red castle stays at full HP for as long as the timer runs.
            gameObjects.redWarlord.castlePower = GameObjects.CASTLE_LEVEL_HP[gameObjects.redWarlord.castleLevel];
            // The text is minutes, then ":", then seconds with no zero padding. For example, 75
            // shows as "1:15".
            missionBGText = new StringBuffer("Time remaining \n ").append(automaticCycles / 60).append(":").append(automaticCycles % 60).toString();
            if (automaticCycles < 1) {
                gamePhase++;
            }
        }
        if (gamePhase == 4) {
            missionBGText = "";
            isActiveKeyboard = true;
            isObjectsActive = true;
            isAIActive = true;
            gamePhase++;
        }
        if (gamePhase == 5) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
        }
        // The blue unit is killed on every frame until it is gone. The mission only moves on once
        // personOnSpike is null.
        if (gamePhase == 6) {

            isObjectsActive = true;
            if (gameObjects.blueWarlord.personOnSpike != null) {
                gameObjects.blueWarlord.personOnSpike.isMortal = true;
                gameObjects.blueWarlord.personOnSpike.hitPoints = -1;
            } else {
                gamePhase++;
            }

        }
        if (gamePhase == 7) {
            // The y position uses the red race's Rider height. The Rider is spawned once with a
            // 300-frame countdown.
            Rider knight2 = new Rider(17, 213 - Rider.HEIGHT[gameObjects.redWarlord.race], 30, 2, true, gameObjects, imageTracker);
            gameObjects.addLiveObject(knight2);
            gamePhase++;
            automaticCycles = 300;


        }
        if (gamePhase == 8) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            isAIActive = true;
            automaticCycles--;
            if (gameObjects.blueWarlord.personOnSpike != null) {
                gameObjects.blueWarlord.personOnSpike.isMortal = false;
                // On every 10th frame, blue loses 1 HP but never drops below 2, and it cannot die.
                // Red takes a random hit each 10th frame and its powerPoints are kept at 0.
                if (automaticCycles % 10 == 0) {
                    if (gameObjects.blueWarlord.personOnSpike.hitPoints > 2) {
                        gameObjects.blueWarlord.personOnSpike.hitPoints--;
                    }
                }
            }
            if (gameObjects.redWarlord.personOnSpike != null && automaticCycles % 10 == 0) {
                gameObjects.redWarlord.personOnSpike.hitPoints -= XCanvas.next_random(2);
                gameObjects.redWarlord.personOnSpike.powerPoints = 0;
            }
            if (automaticCycles < 1) {
                gamePhase++;
                // This is reset to 0 because phase 9 counts upward from it.
                automaticCycles = 0;
            }

        }
        if (gamePhase == 9) {
            //now showing the transition before leaving the mission
            isActiveKeyboard = false;
            isObjectsActive = false;
            isAIActive = false;
            // Frames 1 to 90 grow black squares on a 20-pixel grid. The half-side is
            // automaticCycles / 3, up to 30, so from frame 30 on the squares overlap and cover the
            // screen. The grid runs 40 pixels past each edge so the border is covered too.
            automaticCycles++;
            if (automaticCycles <= 90) {
                g.setColor(0);
                for (int i = 0; i < XCanvas.HEIGHT + 40; i++) {
                    for (int j = 0; j < XCanvas.WIDTH + 40; j++) {
                        if (i % 20 == 0 && j % 20 == 0) {
                            int s = (automaticCycles / 3);
                            g.fillRect(j - s, i - s, s * 2, s * 2);
                        }
                    }
                }
                // Returning here skips phase 10 until the transition has finished. On frame 91 the
                // phase advances and falls straight into phase 10.
                return;
            }
            gamePhase++;
        }
        if (gamePhase == 10) {
            removeAllLiveObjects();
            main.stopGame(1);

        }


    }

    protected void redrawSceneMission17(Graphics g) {
        if (gamePhase == 1) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 2) {
            // The mission moves on when bossHP falls below 200, and again below 20. bossHP starts
            // at 100.
            if (bossHP < 200) {
                gamePhase++;
            }
        }

        if (gamePhase == 3) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 4) {
            if (bossHP < 20) {
                gamePhase++;
            }
        }
        if (gamePhase == 5) {
            removeAllLiveObjects();
            main.stopGame(1);
        }


    }

    protected void redrawSceneMission18(Graphics g) {
        if (gamePhase == 1) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
            // A new 3-entry array is passed on each frame. Entry 0 stays 0, entry 1 is 1, and
            // phases 3 and 5 also set entry 2.
            byte pri_val[] = new byte[3];
            pri_val[1] = 1;
            IngameMenu.fixedCommands(pri_val);
        }
        if (gamePhase == 2) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            if (playerGameEvent == 21) {
                gamePhase++;
            }

        }
        if (gamePhase == 3) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
            byte pri_val[] = new byte[3];
            pri_val[1] = 1;
            pri_val[2] = 1;
            IngameMenu.fixedCommands(pri_val);
        }


        if (gamePhase == 4) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            if (playerGameEvent == 110) {
                gamePhase++;
            }

        }
        if (gamePhase == 5) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
            byte pri_val[] = new byte[3];
            pri_val[1] = 1;
            pri_val[2] = 5;
            IngameMenu.fixedCommands(pri_val);
        }

        if (gamePhase == 6) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            isAIActive = true;
            if (playerGameEvent == 111) {
                gamePhase++;
                // The knight is spawned only once, when event 111 arrives, together with a
                // 50-frame countdown for phase 8.
                Knight knight2 = new Knight(348, 213 - Piker.HEIGHT[gameObjects.redWarlord.race], 10, 6, false, gameObjects, imageTracker);
                gameObjects.addLiveObject(knight2);
                automaticCycles = 50;
            }

        }

        if (gamePhase == 7) {
            status = 0;
            redrawInfo(g, currentCharacter, 0);
        }
        if (gamePhase == 8) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            isAIActive = true;
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase++;
            }
        }

        if (gamePhase == 9) {
            status = 0;
            isAIActive = false;
            redrawInfo(g, currentCharacter, 0);
            // AI is off while the dialog is up, then runs for 560 frames in phase 10.
            automaticCycles = 560;
        }
        if (gamePhase == 10) {
            isActiveKeyboard = true;
            isObjectsActive = true;
            isAIActive = true;
            automaticCycles--;
            if (automaticCycles < 1) {
                gamePhase++;
            }

        }

        if (gamePhase == 11) {
            isAIActive = false;
            status = 0;

            redrawInfo(g, currentCharacter, 0);

            automaticCycles = 160;
        }
        if (gamePhase == 12) {
            // The red castle power and boss flag 1 are cleared on every frame of phase 12. No
            // block here moves the phase past 12.
            gameObjects.redWarlord.castlePower = 0;
            gameObjects.isBossAlive[1] = false;
        }
    }
}
