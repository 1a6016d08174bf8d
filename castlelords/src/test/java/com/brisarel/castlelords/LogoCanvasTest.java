/*
 * Drives the real MIDlet on the headless emulator through its main menu by simulated key presses,
 * then checks the menu state, the live settings and the records they leave. One MIDlet, started
 * before the class, is shared with the static menu and settings state, so the tests run in name
 * order. job1 checks the fresh main menu, job2 goes into Settings and back, and job3 selects END
 * and reads what was saved. The rule tests then rewrite records directly and call the loaders.
 * Each key sequence assumes the cursor where the previous test left it.
 */
package com.brisarel.castlelords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start, Settings and END as a player goes through them, and the stores they rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogoCanvasTest {

    /**
     * Set once in start; after job3 the MIDlet has ended, so the rule tests work only on static
     * state and record stores.
     */
    static WarlordsCastles midlet;

    @BeforeClass
    public static void start() throws Exception {
        midlet = Game.startToMenu();
    }

    /**
     * Encodes each shown item as type * 100 + data so one int checks both. For example, type 1
     * with data AC_EXIT gives 100 + AC_EXIT, while type 0 items compare against a bare menu code.
     * This is unambiguous only while data stays under 100.
     */
    static int[] menu() {
        int[] data = new int[MenuItem.count];
        for (int i = 0; i < data.length; i++) {
            data[i] = MenuItem.items[i].type * 100 + MenuItem.items[i].data;
        }
        return data;
    }

    /**
     * Reads the private audioplayer field of the logo canvas by reflection. A null player counts
     * as CLOSED, so music switched off and music never started read the same.
     */
    static int musicState() throws Exception {
        Field f = LogoCanvas.class.getDeclaredField("audioplayer");
        f.setAccessible(true);
        Player p = (Player) f.get(midlet.logo);
        return p == null ? Player.CLOSED : p.getState();
    }

    /**
     * Polls under Game.waitFor's 30 second limit instead of reading the state once, so the player
     * may reach the state some time after the key press.
     */
    static void waitForMusic(final int state) throws Exception {
        Game.waitFor("menu music state " + state, new Game.Condition() {
            public boolean met() throws Exception {
                return musicState() == state;
            }
        });
    }

    @Test
    public void job1StartOpensTheMainMenu() {
        assertEquals(LogoCanvas.MENU_MAIN, MenuItem.menuCode);
        // NEW_CAMPAIGN, RANDOM_GAME, TUTORIALS, SETTINGS, END; no Continue without a saved campaign
        assertEquals(5, MenuItem.count);
        assertEquals(100 + LogoCanvas.AC_START_CAMPAIGN, menu()[0]);
        assertEquals(100 + LogoCanvas.AC_START_SKIRMISH, menu()[1]);
        assertEquals(LogoCanvas.MENU_TUTORIALS, menu()[2]);
        assertEquals(LogoCanvas.MENU_SETTINGS, menu()[3]);
        assertEquals(100 + LogoCanvas.AC_EXIT, menu()[4]);
        assertNotNull(GameObjects.BUILDINGS_PRICES);
    }

    @Test
    public void job2SettingsChangeSoundDifficultyAndDrops() throws Exception {
        // Three DOWNs from the first item reach SETTINGS, the fourth of the five main items; this
        // assumes job1 left the cursor on the first item.
        Game.keys(Game.DOWN, 3);
        Game.key(Game.FIRE);
        assertEquals(LogoCanvas.MENU_SETTINGS, MenuItem.menuCode);
        // The first Settings line toggles sound: one FIRE gives 1 and the music starts, and the
        // next gives 0 with the player closed or gone.
        Game.key(Game.FIRE);
        assertEquals(1, LogoCanvas.getSoundSetting());
        waitForMusic(Player.STARTED);
        Game.key(Game.FIRE);
        assertEquals(0, LogoCanvas.getSoundSetting());
        waitForMusic(Player.CLOSED);

        // Two DOWNs from the sound line reach the skirmish settings entry.
        Game.keys(Game.DOWN, 2);
        Game.key(Game.FIRE);
        assertEquals(LogoCanvas.MENU_SKIRMISH_SETTINGS, MenuItem.menuCode);
        Game.key(Game.FIRE);
        assertEquals(2, LogoCanvas.getSkirmishDifficulty());
        // The line below difficulty holds drops; LEFT there must bring the setting to 0.
        Game.key(Game.DOWN);
        Game.key(Game.LEFT);
        assertEquals(0, LogoCanvas.getDropsSetting());
        // The line below drops returns to Settings, and the line below the skirmish entry returns
        // to the main menu, where job3 carries on.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(LogoCanvas.MENU_SETTINGS, MenuItem.menuCode);
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        assertEquals(LogoCanvas.MENU_MAIN, MenuItem.menuCode);
    }

    @Test
    public void job3EndSavesTheSettings() throws Exception {
        // Steps down until the selected item is END, capped at count presses, so the cursor job2
        // left need not be known.
        for (int i = 0; i < MenuItem.count && MenuItem.selectedItem.data != LogoCanvas.AC_EXIT; i++) {
            Game.key(Game.DOWN);
        }
        Game.key(Game.FIRE);
        // Choosing END must save the settings and end the MIDlet. The store is opened only after
        // MicroEmulator has dropped the MIDlet's context, so the record read is the one written at
        // the end.
        Game.waitFor("the MIDlet to end", new Game.Condition() {
            public boolean met() {
                return MIDletBridge.getMIDletContext(midlet) == null;
            }
        });
        RecordStore rs = RecordStore.openRecordStore("settings", false);
        byte[] saved = rs.getRecord(1);
        rs.closeRecordStore();
        // Byte 0 is checked against 9, and each setting sits at 1 + its S_ index, so these are the
        // difficulty and drops values job2 chose.
        assertEquals(9, saved[0]);
        assertEquals(2, saved[1 + LogoCanvas.S_SKIRMISH]);
        assertEquals(0, saved[1 + LogoCanvas.S_DROPS]);
    }

    @Test
    public void ruleShortSettingsRecordKeepsTheLaterDefaults() throws Exception {
        // Writes a two-byte record, then reloads and expects sound 1 with the default values shown
        // for the settings that lie past the record's end.
        RecordStore rs = RecordStore.openRecordStore("settings", true);
        byte[] one = {1, 1};
        // With no records, addRecord creates record 1 in a fresh store; otherwise record 1 is
        // overwritten.
        if (rs.getNumRecords() == 0) {
            rs.addRecord(one, 0, 2);
        } else {
            rs.setRecord(1, one, 0, 2);
        }
        rs.closeRecordStore();
        LogoCanvas.initSettings();
        assertEquals(1, LogoCanvas.settings[LogoCanvas.S_SOUND]);
        assertEquals(1, LogoCanvas.settings[LogoCanvas.S_SKIRMISH]);
        assertEquals(4, LogoCanvas.settings[LogoCanvas.S_RACE_RED]);
        assertEquals(LogoCanvas.MAX_CLASS, LogoCanvas.settings[LogoCanvas.S_CLASS_RED]);
    }

    @Test
    public void rulePackedPatchIsStoredAndAStoredPatchWinsAtTheNextStart() throws Exception {
        // The patch store already exists from the start with over 30 records. Record 2 is replaced
        // by one table entry laid out as the loader reads it: two shorts, each 1 here, the single
        // int value, then the table name via writeUTF.
        RecordStore rs = RecordStore.openRecordStore("patch", false);
        assertTrue(rs.getNumRecords() > 30);
        // record 2 is the first table, UNITS_HP: store 777 as its first value
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        DataOutputStream dout = new DataOutputStream(bout);
        dout.writeShort(1);
        dout.writeShort(1);
        dout.writeInt(777);
        dout.writeUTF("UNITS_HP");
        rs.setRecord(2, bout.toByteArray(), 0, bout.size());
        rs.closeRecordStore();
        // Building CLLocales reruns the start-up loading, and the stored patch applied there must
        // put the 777 into unitsHP[0][0].
        new CLLocales("next start");
        assertEquals(777, GameObjects.unitsHP[0][0]);
    }
}
