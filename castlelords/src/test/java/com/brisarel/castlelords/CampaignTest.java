package com.brisarel.castlelords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The campaign as a player goes through it: new campaign, a mission won and one lost, Restart and
 * Main menu, Continue, the last mission and the credits, the tutorials; and the rules they rest on.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CampaignTest {

    static WarlordsCastles midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Game.startToMenu();
    }

    static CLGameCanvas game() {
        return WarlordsCastles.canvas;
    }

    static GameObjects objects() {
        return CLGameCanvas.gameObjects;
    }

    static Field field(String name) throws Exception {
        Field f = CLGameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static int get(String name) throws Exception {
        return field(name).getInt(game());
    }

    static void set(String name, int value) throws Exception {
        field(name).setInt(game(), value);
    }

    static int menuMusic() throws Exception {
        Field f = LogoCanvas.class.getDeclaredField("audioplayer");
        f.setAccessible(true);
        Player p = (Player) f.get(midlet.logo);
        return p == null ? Player.CLOSED : p.getState();
    }

    static boolean shows(Object screen) {
        return WarlordsCastles.xcanvas.getActualClass() == screen;
    }

    /** Presses the key until the condition holds (keys are dropped for a while after a load). */
    static void pressUntil(String what, int key, Game.Condition c) throws Exception {
        long end = System.currentTimeMillis() + 60000;
        while (!c.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out pressing " + key + " for " + what);
            }
            Game.key(key);
        }
    }

    static void menuItem(final int type, final int data) throws Exception {
        pressUntil("the menu item", Game.DOWN, new Game.Condition() {
            public boolean met() {
                return MenuItem.selectedItem.type == type && MenuItem.selectedItem.data == data;
            }
        });
        // once more if the key was dropped, as keys are for a moment after a screen is loaded
        final int menu = MenuItem.menuCode;
        for (int i = 0; i < 5 && MenuItem.menuCode == menu && shows(midlet.logo); i++) {
            Game.key(Game.FIRE);
            Thread.sleep(1000);
        }
    }

    static void mapDialog(final byte type) throws Exception {
        Game.waitFor("map screen " + type, new Game.Condition() {
            public boolean met() {
                return shows(midlet.cmap) && CLCampaignMap.DIALOG_TYPE == type;
            }
        });
    }

    /** A key on the map, again if it was dropped (as keys are for a moment after a battle). */
    static void mapKey(int key, final byte type) throws Exception {
        pressUntil("map screen " + type, key, new Game.Condition() {
            public boolean met() {
                return CLCampaignMap.DIALOG_TYPE == type;
            }
        });
    }

    /** From the map: the briefing, skipped, then the battle's loading screen and its dialog. */
    static void startMission() throws Exception {
        mapDialog(CLCampaignMap.T_MAPSCREEN);
        mapKey(Game.FIRE, CLCampaignMap.T_BRIEFING);
        Game.key(Game.RIGHT_SOFT);
        loadAndOpenDialog();
    }

    static void loadAndOpenDialog() throws Exception {
        pressUntil("the battle's dialog", Game.FIRE, new Game.Condition() {
            public boolean met() {
                return shows(game()) && CLGameCanvas.gameMode == 0 && game().status == 0;
            }
        });
    }

    /** Skips the dialog, answers the objectives scroll, and the battle is on. */
    static void skipToPlay() throws Exception {
        pressUntil("the objectives", Game.RIGHT_SOFT, new Game.Condition() {
            public boolean met() {
                return CLGameCanvas.gameMode == 5;
            }
        });
        pressUntil("the battle", Game.FIRE, new Game.Condition() {
            public boolean met() throws Exception {
                return CLGameCanvas.gameMode == 0 && get("gamePhase") == -1;
            }
        });
    }

    /** FIRE into the battle, but never once it is being left (the key would reach the next screen). */
    static void fire() throws Exception {
        if (shows(game()) && field("isAlive").getBoolean(null)) {
            Game.key(Game.FIRE);
        } else {
            Thread.sleep(100);
        }
    }

    /** Waits for the battle's end, then goes through the end screen and the casualties. */
    static int endOfBattle() throws Exception {
        long end = System.currentTimeMillis() + 60000;
        int result = 0;
        while (shows(game())) {
            assertTrue("the battle ends", System.currentTimeMillis() < end);
            int mode = CLGameCanvas.gameMode;
            if (mode == 5 || mode == 3 || (mode == 4 && game().victory_state == 2)) {
                result = field("result").getInt(null);
                fire();
            } else {
                Thread.sleep(100);
            }
        }
        return result;
    }

    /** The after-battle dialog, level-up, spell and subclass screens, up to the map. */
    static void afterBattle() throws Exception {
        pressUntil("the map", Game.RIGHT_SOFT, new Game.Condition() {
            public boolean met() {
                return CLCampaignMap.DIALOG_TYPE != CLCampaignMap.T_AFTERBATTLE;
            }
        });
        while (CLCampaignMap.DIALOG_TYPE != CLCampaignMap.T_MAPSCREEN) {
            Game.key(CLCampaignMap.warlord.remainingSkillPoints > 0
                    && CLCampaignMap.DIALOG_TYPE == CLCampaignMap.T_LEVEL_UP ? Game.RIGHT : Game.FIRE);
        }
    }

    static int savedMission(Warlord w, String[] name) throws Exception {
        RecordStore rs = RecordStore.openRecordStore("campaign", false);
        DataInputStream din = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        rs.closeRecordStore();
        name[0] = din.readUTF();
        w.LoadWarlord(din);
        return din.readInt();
    }

    static void toMission(int m) {
        midlet.cmap.activeMission = m - 1;
        CLCampaignMap.selMission = (String[]) midlet.cmap.missions.elementAt(m - 1);
    }

    @Test
    public void job1NewCampaignTakesNameAndClassAndSaves() throws Exception {
        assertFalse(CLCampaignMap.hasSaveGame());
        // with Sound on, the menu music stops when the campaign opens (the battles have their own)
        menuItem(0, LogoCanvas.MENU_SETTINGS);
        Game.key(Game.FIRE);
        Game.waitFor("the menu music", new Game.Condition() {
            public boolean met() throws Exception {
                return menuMusic() == Player.STARTED;
            }
        });
        menuItem(4, 0);
        menuItem(1, LogoCanvas.AC_START_CAMPAIGN);
        mapDialog(CLCampaignMap.T_NAME_INPUT);
        assertEquals(Player.CLOSED, menuMusic());
        Game.key('5');
        Game.key('#');
        Game.keys('6', 3);
        Game.key('2');
        Game.key(Game.RIGHT_SOFT);
        assertEquals("Jo", CLCampaignMap.getValue(0));
        Game.key(Game.LEFT_SOFT);
        mapDialog(CLCampaignMap.T_CHOOSE);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        mapDialog(CLCampaignMap.T_MAPSCREEN);
        assertEquals(0, midlet.cmap.activeMission);
        assertEquals("The Orc Raid", CLCampaignMap.selMission[1]);
        Warlord saved = new Warlord(objects(), true);
        String[] name = new String[1];
        assertEquals(0, savedMission(saved, name));
        assertEquals("Jo", name[0]);
        assertEquals(1, saved.wizardry);
    }

    @Test
    public void job2MissionWonGivesPointsASpellAndTheNextMission() throws Exception {
        startMission();
        skipToPlay();
        objects().enemyW.castlePower = 0;
        assertEquals(1, endOfBattle());
        mapDialog(CLCampaignMap.T_AFTERBATTLE);
        int intelligence = CLCampaignMap.warlord.intelligence;
        mapKey(Game.RIGHT_SOFT, CLCampaignMap.T_LEVEL_UP);
        Game.keys(Game.RIGHT, 2);
        Game.key(Game.FIRE);
        mapDialog(CLCampaignMap.T_LEARN_SPELL);
        Game.key(Game.FIRE);
        mapDialog(CLCampaignMap.T_MAPSCREEN);
        assertEquals(intelligence + 2, CLCampaignMap.warlord.intelligence);
        assertEquals(1, CLCampaignMap.warlord.spells.length);
        assertEquals("Stronger Swords", CLCampaignMap.selMission[1]);
        assertEquals(1, savedMission(new Warlord(objects(), true), new String[1]));
    }

    @Test
    public void job3MissionLostRestartedAndQuit() throws Exception {
        startMission();
        skipToPlay();
        // Game menu > Restart: the mission starts again from its loading screen and dialog
        Game.key(Game.LEFT_SOFT);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(1, get("gamePhase"));
        loadAndOpenDialog();
        skipToPlay();
        // the castle falls: the same mission again, nothing saved
        objects().playerW.castlePower = 0;
        assertEquals(2, endOfBattle());
        mapDialog(CLCampaignMap.T_MAPSCREEN);
        assertEquals(1, midlet.cmap.activeMission);
        // Game menu > Main menu
        startMission();
        skipToPlay();
        Game.key(Game.LEFT_SOFT);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        Game.waitFor("the main menu", new Game.Condition() {
            public boolean met() {
                return shows(midlet.logo) && MenuItem.menuCode == LogoCanvas.MENU_MAIN;
            }
        });
        assertEquals(1, savedMission(new Warlord(objects(), true), new String[1]));
    }

    @Test
    public void job4ContinueBringsBackTheSavedCampaign() throws Exception {
        // as after a restart of the MIDlet: no map, a blank warlord
        midlet.cmap = null;
        CLCampaignMap.warlord = new Warlord(objects(), true);
        assertEquals(100 + LogoCanvas.AC_CONTINUE_CAMPAIGN, MenuItem.items[0].type * 100 + MenuItem.items[0].data);
        menuItem(1, LogoCanvas.AC_CONTINUE_CAMPAIGN);
        mapDialog(CLCampaignMap.T_MAPSCREEN);
        assertEquals(1, midlet.cmap.activeMission);
        assertEquals("Stronger Swords", CLCampaignMap.selMission[1]);
        assertEquals("Jo", CLCampaignMap.warlord.name);
        assertEquals(1, CLCampaignMap.warlord.wizardry);
        assertEquals(1, CLCampaignMap.warlord.level);
        assertEquals(1, CLCampaignMap.warlord.spells.length);
    }

    @Test
    public void job5LastMissionEndsInTheCreditsAndANewCampaignStartsAnew() throws Exception {
        // the scripted boss battle: the Etherlord weakened, then falling
        toMission(17);
        startMission();
        pressUntil("the battle against the boss", Game.FIRE, new Game.Condition() {
            public boolean met() throws Exception {
                return get("gamePhase") == 2;
            }
        });
        assertTrue(field("isObjectsActive").getBoolean(game()));
        game().boss.hitPoints = 150;
        pressUntil("the last of the battle", Game.FIRE, new Game.Condition() {
            public boolean met() throws Exception {
                return get("gamePhase") == 4;
            }
        });
        game().boss.hitPoints = 10;
        assertEquals(1, endOfBattle());
        mapDialog(CLCampaignMap.T_AFTERBATTLE);
        mapKey(Game.RIGHT_SOFT, CLCampaignMap.T_GAMEOVER);
        Game.key(Game.RIGHT_SOFT);
        Game.waitFor("the main menu", new Game.Condition() {
            public boolean met() {
                return shows(midlet.logo);
            }
        });
        // a second new campaign: "Are you sure ?", Yes, and it starts at the first mission
        menuItem(1, LogoCanvas.AC_START_CAMPAIGN);
        assertEquals(LogoCanvas.MENU_ARE_YOU_SURE, MenuItem.menuCode);
        Game.key(Game.UP);
        Game.key(Game.FIRE);
        mapDialog(CLCampaignMap.T_NAME_INPUT);
        Game.key(Game.LEFT_SOFT);
        mapDialog(CLCampaignMap.T_CHOOSE);
        Game.key(Game.FIRE);
        mapDialog(CLCampaignMap.T_MAPSCREEN);
        assertEquals(0, midlet.cmap.activeMission);
        assertEquals(0, savedMission(new Warlord(objects(), true), new String[1]));
    }

    /**
     * Plays a tutorial with the keys: dialogs answered with FIRE and, at each step the script
     * waits on, the keys of moves[gamePhase], pressed once; a step without keys waits for the
     * event or the countdown. Once the script hands the battle over, the enemy castle falls.
     */
    static void tutorial(int action, int[][] moves) throws Exception {
        pressUntil("the main menu", Game.RIGHT_SOFT, new Game.Condition() {
            public boolean met() {
                return shows(midlet.logo);
            }
        });
        menuItem(0, LogoCanvas.MENU_TUTORIALS);
        menuItem(1, action);
        long end = System.currentTimeMillis() + 150000;
        int done = 0;
        while (!shows(midlet.logo)) {
            assertTrue("the tutorial ends", System.currentTimeMillis() < end);
            int phase = get("gamePhase");
            if (CLGameCanvas.gameMode == 0 && game().status == 1 && phase > 0) {
                if (phase < moves.length && moves[phase] != null && done != phase) {
                    for (int i = 0; i < moves[phase].length; i++) {
                        Game.key(moves[phase][i]);
                    }
                }
                done = phase;
                Thread.sleep(200);
            } else if (CLGameCanvas.gameMode == 0 && phase == -1) {
                objects().enemyW.castlePower = 0;
                Thread.sleep(200);
            } else {
                fire();
            }
        }
        assertEquals(LogoCanvas.MENU_MAIN, MenuItem.menuCode);
    }

    @Test
    public void job6TutorialsRunToTheirEnd() throws Exception {
        final int l = Game.LEFT_SOFT, d = Game.DOWN, f = Game.FIRE;
        // left menu > BUILD > VILLAGE, MINE, WALL (SHRINE and REPAIR are disabled); two countdowns
        tutorial(LogoCanvas.AC_START_TUTORIAL1,
                new int[][] {null, null, {l, d, f, f}, null, {l, d, f, d, f}, null, {l, d, f, d, d, d, f}});
        // UPGRADE_UNITS > warriors, then wardogs; RECRUIT > three wardogs; wardogs trained four
        // more times; then the battle to its end
        int[] wardogs = {l, d, d, f, d, f};
        tutorial(LogoCanvas.AC_START_TUTORIAL2, new int[][] {null, null, {l, d, d, f, f}, null, null,
                null, wardogs, null, {l, f, d, Game.RIGHT, f}, null, null, null, wardogs, null, wardogs,
                null, wardogs, null, wardogs});
        // right menu > the first spell, twice; then a countdown
        int[] spell = {Game.RIGHT_SOFT, f};
        tutorial(LogoCanvas.AC_START_TUTORIAL3, new int[][] {null, null, spell, null, spell});
    }

    @Test(timeout = 20000)
    public void ruleDialogsTakeTheWarlordsName() throws Exception {
        String name = CLCampaignMap.warlord.name;
        CLCampaignMap.warlord.name = "XXXX";
        java.util.Hashtable d = CLCampaignMap.parseDialog(new ByteArrayInputStream("1=#1 Hail, XXX!\n".getBytes()));
        CLCampaignMap.warlord.name = name;
        assertEquals("#1 Hail, XXXX!", d.get("1"));
    }

    @Test
    public void ruleOverwriteScreenListsTheSavesAndSavesToTheChosenSlot() throws Exception {
        mapDialog(CLCampaignMap.T_MAPSCREEN);
        CLCampaignMap.DIALOG_TYPE = CLCampaignMap.T_OVERWRITE;
        Thread.sleep(500);
        Field slots = CLCampaignMap.class.getDeclaredField("slots");
        slots.setAccessible(true);
        assertEquals(CLCampaignMap.warlord.name, ((String[]) slots.get(midlet.cmap))[0]);
        pressUntil("the second slot", Game.DOWN, new Game.Condition() {
            public boolean met() {
                return midlet.cmap.selSaveIndex == 1;
            }
        });
        mapKey(Game.FIRE, CLCampaignMap.T_MAPSCREEN);
        RecordStore rs = RecordStore.openRecordStore("campaign", false);
        assertEquals(2, rs.getNumRecords());
        byte[] saved = rs.getRecord(2);
        rs.closeRecordStore();
        assertEquals(CLCampaignMap.warlord.name, new DataInputStream(new ByteArrayInputStream(saved)).readUTF());
    }

    /** What the mission line (and the MISSION_ tables) set up for the battle about to start. */
    static void assertSetUpFrom(int m) {
        String[] line = (String[]) midlet.cmap.missions.elementAt(m - 1);
        GameObjects o = objects();
        assertEquals(GameObjects.MISSION_TYPES[m - 1], o.questType);
        assertEquals(GameObjects.MISSION_PLAYER_RACES[m - 1], o.blueWarlord.race);
        assertEquals(GameObjects.MISSION_AI_RACES[m - 1], o.redWarlord.race);
        assertEquals(GameObjects.MISSION_START_COND[m - 1][GameObjects.START_GOLD_BLUE], o.blueWarlord.money);
        assertEquals(GameObjects.MISSION_START_COND[m - 1][GameObjects.START_MINES_RED], o.redWarlord.mines);
        Warlord[] w = {o.blueWarlord, o.redWarlord};
        for (int side = 0; side < 2; side++) {
            String tt = line[5 + side];
            for (int i = 0; i < 5; i++) {
                assertEquals(tt.charAt(i) - '0', w[side].tt_unit_max_levels[i]);
            }
            for (int i = 0; i < 7; i++) {
                assertEquals(tt.charAt(5 + i) == '1', w[side].tt_buildings[i]);
            }
            for (int i = 0; i < 4; i++) {
                assertEquals(tt.charAt(12 + i) == '1', w[side].tt_actions[i]);
            }
        }
        assertEquals(line[8].charAt(1) == '1', game().enabledResourceFalling);
        assertEquals(o.questType == 4, game().boss != null);
        if (game().boss != null) {
            assertEquals(line[9].charAt(1) - '0', game().boss.bossType);
        }
    }

    /** Mission m from the map, checked as it is set up, up to the start of its battle. */
    static void play(int m) throws Exception {
        toMission(m);
        startMission();
        assertSetUpFrom(m);
        skipToPlay();
    }

    /** The time limit (objective 10, in seconds) counts down in ticks from the battle's start. */
    static void assertTime(int seconds) throws Exception {
        int full = seconds * 1000 / com.quabenor.util.XCanvas.DT;
        int left = get("playTime");
        assertTrue(left + " of " + full, left <= full && left > full - 100);
    }

    @Test
    public void ruleEachQuestTypeEnds() throws Exception {
        menuItem(1, LogoCanvas.AC_CONTINUE_CAMPAIGN);
        // survive: the time runs out, a win
        play(4);
        assertTime(180);
        set("playTime", 3);
        assertEquals(1, endOfBattle());
        afterBattle();
        assertEquals(8, CLCampaignMap.warlord.ability); // the subclass this mission offers
        // protect: the time runs out, a loss
        play(6);
        assertTime(300);
        set("playTime", 3);
        assertEquals(2, endOfBattle());
        mapDialog(CLCampaignMap.T_MAPSCREEN);
        // limit: the enemy castle falls, a loss; the tribute gathered, a win
        play(10);
        objects().enemyW.castlePower = 0;
        assertEquals(2, endOfBattle());
        play(10);
        assertEquals(2000, objects().requiredGold);
        objects().blueWarlord.money = 2001;
        objects().blueWarlord.stones = 1201;
        objects().blueWarlord.mana = 801;
        assertEquals(1, endOfBattle());
        afterBattle();
        // boss: Lord Bane falls, a win
        play(12);
        game().boss.hitPoints = 0;
        assertEquals(1, endOfBattle());
        afterBattle();
    }

}
