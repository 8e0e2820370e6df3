/*
 * Application entry point: startApp builds and starts a GameCanvas on first launch and resumes its
 * screens after pauseApp marked it hidden. destroyApp saves the time setting, and openResource
 * reads bundled files from the class path, returning null when none exists.
 */
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;

public class GameApp extends MIDlet {
    private GameCanvas engine;
    public void destroyApp(boolean unconditional) {
        GameSettings.saveTime();
    }

    public void pauseApp() {
        GameCanvas.isHidden = true;
        engine.idleTicks = 0;
        GameCanvas.listBoxOpen = false;
    }

    public void startApp() {
        // A resume clears the idle counter and list box flag again before resuming screens, and
        // never builds a second canvas.
        if (GameCanvas.isHidden == true) {
            GameCanvas.isHidden = false;
            engine.idleTicks = 0;
            GameCanvas.listBoxOpen = false;
            engine.resumeScreens();
        } else if (engine == null) {
            engine = new GameCanvas(this);
            engine.startGame();
        }

    }

    public final InputStream openResource(String path) {
        return this.getClass().getResourceAsStream(path);
    }
    public static void idleA()
    {
    }
    
    public static void idleB()
    {
    }
}
