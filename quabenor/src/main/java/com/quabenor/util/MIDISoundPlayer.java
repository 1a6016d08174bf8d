/*
 * Plays looping MIDI tracks on a background thread. The constructor takes resource names,
 * startPlayer creates and prefetches a player for each track and starts the thread, and playSound
 * only records which track to play. Every half second, while snd_on is true and canvas_hidden is
 * false, the thread stops any other player, prefetches the chosen one, sets it to loop with the
 * current volume and starts it. stopPlayer clears the choice so the thread starts nothing more. p
 * is the player last started, shared by setVolume, stopSound and the thread.
 */
package com.quabenor.util;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class MIDISoundPlayer extends Thread{

    public boolean snd_on=false; public boolean canvas_hidden=false;
    /**
     * Volume step: setVolume sends volume*25 to the player, so 2 gives level 50 and 4 gives 100.
     */
    private int volume=2;
    public Player p;
    public Player p_sounds[];
    String trackList[];
    int num_tracks;
    public   static final String MEDIA_TYPE_MIDI = "audio/midi";

    /**
     * Index i of types is the track number passed to playSound.
     */
    public MIDISoundPlayer(String[] types){
        trackList = types;
        num_tracks=trackList.length;
        p_sounds=new Player[num_tracks];
    }

    /**
     * The level takes effect at once only when a player exists and sound is on; otherwise it is
     * kept and applied when the thread next starts a track.
     */
    public void setVolume(int v){
        volume=v;
        try{
            if(p!=null&&snd_on){
                VolumeControl vc = (VolumeControl)((Controllable)p).getControl ("VolumeControl");
                if (vc != null) vc.setLevel (volume*25);
            }
        } catch (Exception ex){System.out.println("SetVolume probl. ");ex.printStackTrace();}
    }

    /**
     * Clearing run1 ends the thread loop after its current pass.
     */
    public boolean run1=true;
    /**
     * Progress code from the last play attempt: 1 chosen, 4 prefetched, 5 loop set, 6 started, and
     * 14, 15, 16 for the step that failed.
     */
    public int free=0;
    static String sound=null;
    public static String sound_old=null;
    /**
     * Track index the thread reads; -1 means play nothing.
     */
    int sound_int=0;
    boolean end_of_media=false;

    public final void startPlayer(){
        try{
            for(int i=0;i<num_tracks;i++){
                // A track that fails here is tried again when played; the others and the thread start.
                try{
                p_sounds[i]=Manager.createPlayer(getClass().getResourceAsStream(trackList[i]),MEDIA_TYPE_MIDI);
                p_sounds[i].prefetch();
                }catch(Exception e){System.out.println("start "+trackList[i]);}
            }
            // No track is chosen and no player is current until playSound is called.
            sound_int=-1;
            p=null;
            start();

        }catch(Exception e){System.out.println("start");}
    }

    /**
     * Setting sound_int to -1 before stopping keeps the thread from starting the track again on
     * its next pass.
     */
    public final void stopPlayer(){
        sound=null;
        sound_int=-1;
        free=0;
        stopSound();
        System.gc();
    }

    public void run(){
        try {
            // The thread holds this object's lock for its whole run, sleep included, so any code
            // that synchronizes on it waits until the loop ends.
            synchronized(this) {
            while(run1){
                try{

                    if(snd_on&&!canvas_hidden){
                        if(sound_int>=0) sound=trackList[sound_int];
                        else sound=null;
                        if(sound!=null) {
                            // A track whose player failed to build earlier, or was cleared after a
                            // failed start, is created again here.
                            if(p_sounds[sound_int]==null)
                                p_sounds[sound_int]=Manager.createPlayer(getClass().getResourceAsStream(sound),MEDIA_TYPE_MIDI);

                                                // A new track stops the one playing before it.
                                                if(p!=p_sounds[sound_int]) stopSound();
                                                p=p_sounds[sound_int];
                                                free=1;
                                                try{
                                                    p.prefetch();
                                                    free=4;
                                                }catch(Exception  e1 ){free=14;p.stop();}
                                                try{
                                                    // A loop count of -1 repeats the track without end.
                                                    p.setLoopCount(-1);
                                                    free=5;
                                                }catch(Exception e1 ){free=15;}
                                                setVolume(volume);
                                                try{
                                                    p.start();
                                                    free=6;
                                                }catch(Exception e1 ){free=16;if(sound_int>-1) p_sounds[sound_int]=null;}
                        }
                    }

                    // Passes repeat every 500 ms, so a choice made by playSound takes effect
                    // within about that time.
                    Thread.sleep(500);
                } catch(Exception e){
                    e.printStackTrace();
                    System.out.println("baj van de nagy");
                }
            }
            }
        }catch(Exception ee2){}
    }

    public final void stopSound() {
        try {
            if(p!=null) p.stop ();
        } catch(Exception e){}
    }
    
    /**
     * Only records the choice for the thread to act on, keeping the previous track name in
     * sound_old.
     */
    public final void playSound(int soundType){
        try{
                sound_old=sound;
                sound_int=soundType;
                sound=trackList[sound_int];
                end_of_media=false;
                System.out.println("inditom: "+free+" ez az: "+sound_int+", "+sound);
        }catch(Exception e){}
    }

    public boolean sms=false;

}
