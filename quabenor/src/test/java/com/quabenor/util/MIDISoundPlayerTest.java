/*
 * Plays a tiny MIDI file through MIDISoundPlayer subclasses defined in a loader that serves
 * "tune.mid". The tests poll player states to check that stopping leaves the player stopped and
 * that starting a second track stops the first.
 */
package com.quabenor.util;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import javax.microedition.media.Player;

import org.junit.Test;

public class MIDISoundPlayerTest {

    /**
     * A public no-argument constructor is needed because withResources creates the class with
     * newInstance.
     */
    public static class OneTrack extends MIDISoundPlayer {
        public OneTrack() {
            super(new String[] {"/tune.mid"});
        }
    }

    public static class TwoTracks extends MIDISoundPlayer {
        public TwoTracks() {
            super(new String[] {"/tune.mid", "/tune.mid"});
        }
    }

    /** A one-note MIDI file: format 0, one track, 96 ticks per quarter note. */
    static byte[] tune() {
        // The header chunk has length 6, format 0, one track and division 96. The track length of
        // 12 is three 4-byte events: note on, note off and end of track.
        int[] midi = {
            'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
            'M', 'T', 'r', 'k', 0, 0, 0, 12,
            0, 0x90, 60, 100, // note on, middle C
            96, 0x80, 60, 0, // a quarter note later, note off
            0, 0xFF, 0x2F, 0}; // end of track
        byte[] bytes = new byte[midi.length];
        for (int i = 0; i < midi.length; i++) bytes[i] = (byte) midi[i];
        return bytes;
    }

    @Test
    public void trackStartsAndStops() throws Exception {
        Hashtable resources = new Hashtable();
        resources.put("tune.mid", tune());
        MIDISoundPlayer player = (MIDISoundPlayer) Emulator.withResources(OneTrack.class, resources);
        player.startPlayer();
        player.snd_on = true;
        player.playSound(0);
        // Polls for at most 30 × 100 ms = 3 s until a player exists and has started.
        for (int i = 0; i < 30 && (player.p == null || player.p.getState() != Player.STARTED); i++) {
            Thread.sleep(100);
        }
        assertEquals(Player.STARTED, player.p.getState());
        player.stopPlayer();
        Thread.sleep(1100); // two passes of the player's thread, which must not restart it
        // Stopping is expected to return the player to PREFETCHED and keep it there across those
        // passes.
        assertEquals(Player.PREFETCHED, player.p.getState());
        player.run1 = false;
    }

    @Test
    public void anotherTrackStopsTheOneThatPlays() throws Exception {
        Hashtable resources = new Hashtable();
        resources.put("tune.mid", tune());
        MIDISoundPlayer player = (MIDISoundPlayer) Emulator.withResources(TwoTracks.class, resources);
        player.startPlayer();
        player.snd_on = true;
        player.playSound(0);
        for (int i = 0; i < 30 && player.p_sounds[0].getState() != Player.STARTED; i++) {
            Thread.sleep(100);
        }
        // The second track starts while the first is still playing; the first is then expected to
        // be back at PREFETCHED.
        player.playSound(1);
        for (int i = 0; i < 30 && player.p_sounds[1].getState() != Player.STARTED; i++) {
            Thread.sleep(100);
        }
        assertEquals(Player.STARTED, player.p_sounds[1].getState());
        assertEquals(Player.PREFETCHED, player.p_sounds[0].getState());
        player.stopPlayer();
        player.run1 = false;
    }
}
