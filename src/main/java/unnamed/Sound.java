package unnamed;

import hg.HG;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Sounds 0..10 over javax.microedition.media. Every sound is a blank placeholder: one short
 * silent WAV (8 kHz, 8 bit, mono) made in code. Music (playLoop, and the jingles of playTrack)
 * follows HG option 4, effects follow option 5 (volume 0..100, through VolumeControl when the
 * player has one); a sound whose volume is 0 is not started.
 * A player is started once only: MicroEmulator closes a player as soon as it stops, so a sound
 * that is started again, stopped or finished gets a fresh player. Media errors go to
 * HG.handleError and the game goes on; when no player can be made at all (no audio device) the
 * first error is reported and sound stays off for the run.
 * State (getState): 0 nothing loaded yet, 1 loaded and idle, 2 playing.
 */
public final class Sound implements PlayerListener {
    private static final Sound listener = new Sound();
    private static final Player[] players = new Player[11];
    private static final boolean[] playing = new boolean[11];
    private static final boolean[] looping = new boolean[11];
    // The option (4 music, 5 effects) whose volume a started sound follows.
    private static final int[] volumeOption = new int[11];
    private static byte[] silence;
    private static boolean noDevice;
    private static int state;
    // The looping music, restarted by updateVolume when music is turned up again; -1 none.
    private static int loopId = -1;

    public static synchronized int getState() {
        return state;
    }

    public static synchronized void setState(int s) {
        state = s;
    }

    /**
     * Makes and prefetches the player of sound id unless it already has one.
     */
    public static synchronized void load(int id) {
        if (players[id] == null) {
            players[id] = open();
        }
        if (players[id] != null && state == 0) {
            state = 1;
        }
    }

    public static synchronized void playEffect(int id) {
        start(id, 5, false);
    }

    /**
     * Music: loops until stopAll.
     */
    public static synchronized void playLoop(int id) {
        loopId = id;
        start(id, 4, true);
    }

    /**
     * A jingle: played once at the music volume.
     */
    public static synchronized void playTrack(int id) {
        start(id, 4, false);
    }

    public static synchronized void stopAll() {
        loopId = -1;
        for (int id = 0; id < players.length; id++) {
            if (playing[id]) {
                drop(id);
            }
        }
        if (state == 2) {
            state = 1;
        }
    }

    /**
     * Applies the current volumes of HG options 4 and 5 to the sounds that play (HG calls it when
     * an option changes): a sound whose volume became 0 stops, and the music loop starts again when
     * music is turned up.
     */
    public static synchronized void updateVolume() {
        for (int id = 0; id < players.length; id++) {
            if (playing[id]) {
                int level = HG.getOption(volumeOption[id]);
                if (level == 0) {
                    drop(id);
                } else {
                    setLevel(players[id], level);
                }
            }
        }
        if (loopId >= 0 && !playing[loopId]) {
            start(loopId, 4, true);
        }
        updateState();
    }

    private static void start(int id, int option, boolean loop) {
        int level = HG.getOption(option);
        if (level == 0) {
            return;
        }
        if (playing[id]) {
            drop(id);
        }
        load(id);
        Player p = players[id];
        if (p == null) {
            return;
        }
        try {
            setLevel(p, level);
            if (loop) {
                p.setLoopCount(-1);
            }
            p.start();
            playing[id] = true;
            looping[id] = loop;
            volumeOption[id] = option;
            state = 2;
        } catch (Throwable t) {
            HG.handleError(t, "Sound.start(" + id + ")");
            drop(id);
        }
    }

    private static void setLevel(Player p, int level) {
        VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
        if (vc != null) {
            vc.setLevel(level);
        }
    }

    private static Player open() {
        if (noDevice) {
            return null;
        }
        try {
            Player p = Manager.createPlayer(new ByteArrayInputStream(silence()), "audio/x-wav");
            p.addPlayerListener(listener);
            p.realize();
            p.prefetch();
            return p;
        } catch (Throwable t) {
            noDevice = true;
            HG.handleError(t, "Sound.open: sound is off");
            return null;
        }
    }

    /**
     * Closes and forgets the player of sound id.
     */
    private static void drop(int id) {
        Player p = players[id];
        players[id] = null;
        playing[id] = false;
        if (p != null) {
            try {
                p.close();
            } catch (Throwable t) {
                HG.handleError(t, "Sound.drop(" + id + ")");
            }
        }
    }

    private static void updateState() {
        if (state == 2) {
            state = 1;
            for (int id = 0; id < players.length; id++) {
                if (playing[id]) {
                    state = 2;
                }
            }
        }
    }

    /**
     * 0.1 s of silence: a 44-byte WAV header and 800 samples at the 8-bit midpoint 0x80.
     */
    private static byte[] silence() {
        if (silence == null) {
            int n = 800;
            byte[] b = new byte[44 + n];
            ascii(b, 0, "RIFF");
            le(b, 4, 36 + n, 4);
            ascii(b, 8, "WAVE");
            ascii(b, 12, "fmt ");
            le(b, 16, 16, 4);       // size of the format block
            le(b, 20, 1, 2);        // PCM
            le(b, 22, 1, 2);        // mono
            le(b, 24, 8000, 4);     // samples a second
            le(b, 28, 8000, 4);     // bytes a second
            le(b, 32, 1, 2);        // bytes a frame
            le(b, 34, 8, 2);        // bits a sample
            ascii(b, 36, "data");
            le(b, 40, n, 4);
            for (int i = 44; i < b.length; i++) {
                b[i] = (byte) 0x80;
            }
            silence = b;
        }
        return silence;
    }

    private static void ascii(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void le(byte[] b, int at, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }

    private Sound() {
    }

    /**
     * A sound that reached its end (a loop reports each round and goes on) or was closed by the
     * runtime gets a fresh player next time.
     */
    public void playerUpdate(Player player, String event, Object data) {
        boolean end = PlayerListener.END_OF_MEDIA.equals(event);
        if (end || PlayerListener.CLOSED.equals(event)) {
            synchronized (Sound.class) {
                for (int id = 0; id < players.length; id++) {
                    if (players[id] == player && playing[id] && !(end && looping[id])) {
                        drop(id);
                    }
                }
                updateState();
            }
        }
    }
}
