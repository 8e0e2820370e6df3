import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Issue 6: the MIDlet, booted on MicroEmulator's headless device, reaches the title menu with DataLoader step 0 done. */
public class StartTest {

    /** The default device's key codes: the select key is the game action FIRE, -7 the right soft key. */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private static boolean booted;
    private static Throwable bootFailure;
    /** What the first-run network question looked like when step 0 asked it. */
    static byte questionMode = -1;

    /** A stand-in on a free port, with the booted client pointed at it. */
    static GameServer serve() throws Throwable {
        boot();
        GameServer server = new GameServer(0);
        server.start();
        GameCanvas.serverAddress2 = "localhost:" + server.getPort() + "~0";
        GameCanvas.messenger.setHostAddress(GameCanvas.serverAddress2);
        return server;
    }

    /** Boots the MIDlet once per JVM (its state is static) and leaves it on the title menu. */
    static synchronized void boot() throws Throwable {
        if (bootFailure != null) {
            throw bootFailure;
        }
        if (booted) {
            return;
        }
        try {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--usesystemclassloader", "GameApp"});
            await("the music prompt (state 13)", () -> GameCanvas.activeTab == 13);
            await("step 0 to create the world and ask the network question", () -> GameCanvas.world != null
                    && GameCanvas.boardState != null && !DataLoader.loading && GameCanvas.tradeOpen);
            questionMode = GameCanvas.instance.state;
            press(RIGHT_SOFT);
            await("the network question to close", () -> !GameCanvas.tradeOpen);
            press(RIGHT_SOFT);
            await("the title menu (state 1)", () -> GameCanvas.activeTab == 1);
            booted = true;
        } catch (Throwable t) {
            bootFailure = t;
            throw t;
        }
    }

    /** Presses and releases a key through the emulator's event queue, as the device does. */
    static void press(int key) throws InterruptedException {
        hold(key, 0);
    }

    /** Holds a key down for a while (a walking player's arrow key). */
    static void hold(int key, long millis) throws InterruptedException {
        await("the canvas to take keys", () -> !DataLoader.loading && !DataLoader.locked && !GameCanvas.busy);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        Thread.sleep(millis);
        display.keyReleased(key);
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameCanvas.activeTab + ")");
            }
            Thread.sleep(50);
        }
    }

    @Test(timeout = 120000)
    public void reachesTitleMenuWithStepZeroDone() throws Throwable {
        boot();
        assertEquals("step 0 asks the first-run network question", 8, questionMode);
        assertNotNull(GameCanvas.world);
        assertNotNull(GameCanvas.boardState);
        assertNotNull(GameCanvas.instance.hudState);
        assertNotNull(GameCanvas.instance.chatPanel);
        assertNotNull(GameCanvas.instance.menu);
        assertNotNull(GameCanvas.instance.dialog);
    }

    @Test(timeout = 60000)
    public void recolouredFrameDecodesWithItsPaletteChecksum() throws Throwable {
        boot();
        // a frame's paletted PNG, red turned blue (FrameImageSet's variants): the PLTE chunk gets a new CRC-32
        BufferedImage frame = new BufferedImage(4, 4, BufferedImage.TYPE_BYTE_INDEXED,
                new IndexColorModel(8, 2, new byte[] {(byte) 255, 0}, new byte[2], new byte[2]));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(frame, "png", png);
        Image image = ResourceUtil.createPalettedImage(png.toByteArray(), new int[] {0xff0000}, new int[] {0x0000ff});
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 0, 0, 1, 1);
        assertEquals(0xff0000ff, pixel[0]);
    }
}
