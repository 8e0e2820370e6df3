/*
 * Wraps one Mobile Media API Player that plays looping music loaded from the music resource
 * directory. play and playAgain both force the MIDI type, store the id and build a player from
 * MUSIC_DIR plus id plus extension. stop pauses the player, release closes and drops it, and
 * isReleased reports whether no player is held. setVolume maps three volume steps onto the
 * player's VolumeControl.
 */
import java.io.DataInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {

    /**
     * Indexed by soundType and kept paired with the extension chosen in startPlayback.
     */
    private static String[] MIME_TYPES = {"audio/x-wav", "audio/midi", "audio/mpeg"};

    private Player player;

    private VolumeControl volumeControl;

    private byte soundId;

    private byte soundType;

    public final boolean isReleased(){
        if(player==null)return true;
        else return false;
    }
    
    public final void play(byte id, byte soundType, boolean haveLoopControl) {
    	
    	// always played as MIDI
    	this.soundType=1;
    	this.soundId=id;
    	startPlayback();
    	
    }

    public final void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    private void startPlayback() {
        String f = "";
        // Type 1 gives .mid with audio/midi and type 2 gives .mp3 with audio/mpeg, but play and
        // playAgain only ever set 1.
        switch (soundType) {
            case 1:
                f = ".mid";
                break;
            case 2:
                f = ".mp3";
                break;
        }
        // Any failure is swallowed, which can leave player null or not started.
        try {
            DataInputStream dis = new DataInputStream(GameCanvas.gameApp.openResource(ResourcePaths.MUSIC_DIR+soundId+f));
            player = Manager.createPlayer(dis, MIME_TYPES[soundType]);
            
            // The player is realized before getControl is asked for its VolumeControl;
            // setLoopCount(-1) repeats the music indefinitely.
            player.realize();
            player.setLoopCount(-1);
            player.prefetch();
            volumeControl = (VolumeControl)player.getControl("VolumeControl");



            dis.close();
            player.start();

        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static void init() {
    	
    }

    /**
     * Steps 0, 1 and 2 set levels 100, 80 and 50, other values leave the level as it is, and
     * nothing happens while no player is held.
     */
    public final void setVolume(int volumeInt) {
        if (player != null) {
            try {
                switch (volumeInt) {
                    case 0:
                    {
                        volumeControl.setLevel(100);
                        break;
                    }
                    case 1:
                    {
                        volumeControl.setLevel(80);
                        break;
                    }
                    case 2:
                    {
                        volumeControl.setLevel(50);
                        break;
                    }
                }
            } catch (Exception ex) {
            }
        }
    }

    public static void reset() {
    }

    public final void playAgain(final byte id,byte type,boolean loop) {
    	soundType=1;
    	soundId=id;
    	startPlayback();

    }
    
    /**
     * Pauses playback but keeps the player, so isReleased stays false until release is called.
     */
    public final void stop() {
    	if (player!=null) {
			try {
				player.stop();
			} catch (MediaException e) {
				e.printStackTrace();
			}
		}
    	
    }

}
