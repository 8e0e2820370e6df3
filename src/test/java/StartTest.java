import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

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
    /**
     * Remembered so later classes rethrow the boot failure at once instead of waiting on a
     * half-booted emulator.
     */
    private static Throwable bootFailure;
    /** What the first-run network question looked like when step 0 asked it. */
    static byte questionMode = -1;

    /** A stand-in on a free port, with the booted client pointed at it. */
    static GameServer serve() throws Throwable {
        boot();
        // Port 0 lets the system choose a free port; getPort reads it back.
        GameServer server = new GameServer(0);
        server.start();
        GameCanvas.serverAddress = "localhost:" + server.getPort() + "~0";
        GameCanvas.messenger.setHostAddress(GameCanvas.serverAddress);
        return server;
    }

    /** Boots the MIDlet once per JVM (its state is static) and leaves it on the title menu. */
    static synchronized void boot() throws Throwable {
        // A failed boot is not retried, because the MIDlet's static state may be half set.
        if (bootFailure != null) {
            throw bootFailure;
        }
        if (booted) {
            return;
        }
        try {
            // Set before the emulator starts, so AWT opens no window.
            System.setProperty("java.awt.headless", "true");
            // Record stores are kept in memory, so each JVM starts with none saved.
            Headless.main(new String[] {"--rms", "memory", "--usesystemclassloader", "GameApp"});
            await("the music prompt (state 13)", () -> GameCanvas.gameState == 13);
            await("step 0 to create the world and ask the network question", () -> GameCanvas.world != null
                    && GameCanvas.tileMap != null && !DataLoader.loading && GameCanvas.textBoxOpen);
            // Recorded before the question closes, for reachesTitleMenuWithStepZeroDone.
            questionMode = GameCanvas.instance.textBoxMode;
            press(RIGHT_SOFT);
            await("the network question to close", () -> !GameCanvas.textBoxOpen);
            // The second press leaves the music prompt for the title menu.
            press(RIGHT_SOFT);
            await("the title menu (state 1)", () -> GameCanvas.gameState == 1);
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
        // The press waits until the canvas is not loading, locked or busy before sending the key.
        await("the canvas to take keys", () -> !DataLoader.loading && !DataLoader.locked && !GameCanvas.busy);
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        // With 0 ms the key is released at once.
        Thread.sleep(millis);
        display.keyReleased(key);
    }

    static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // 15 s is under the tests' 30 s timeouts, so a stuck wait fails naming what it waited for
        // and the game state.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (state " + GameCanvas.gameState + ")");
            }
            Thread.sleep(50);
        }
    }

    @Test(timeout = 120000)
    public void reachesTitleMenuWithStepZeroDone() throws Throwable {
        boot();
        assertEquals("step 0 asks the first-run network question", 8, questionMode);
        assertNotNull(GameCanvas.world);
        assertNotNull(GameCanvas.tileMap);
        assertNotNull(GameCanvas.instance.autoFightSettings);
        assertNotNull(GameCanvas.instance.pageManager);
        assertNotNull(GameCanvas.instance.chatPanel);
        assertNotNull(GameCanvas.instance.mainMenu);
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
        // Opaque blue: the red entry became 0x0000ff.
        assertEquals(0xff0000ff, pixel[0]);
    }

    /** A PNG chunk: length, type, data, CRC. */
    static byte[] chunk(String type, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(data.length);
        out.writeBytes(type);
        out.write(data);
        CRC32 crc = new CRC32();
        // The CRC covers type and data, skipping the four-byte length.
        crc.update(bytes.toByteArray(), 4, data.length + 4);
        // The low 32 bits of the CRC.
        out.writeInt((int) crc.getValue());
        return bytes.toByteArray();
    }

    /** A tile set's picture as the client reads it: a 1x1 image of palette index 0 (8-bit, colour type 3). */
    static void picture(DataOutputStream out) throws IOException {
        Deflater deflater = new Deflater();
        // One scanline of a 1x1 8-bit image: filter byte 0, then palette index 0.
        deflater.setInput(new byte[2]);
        deflater.finish();
        byte[] data = new byte[32];
        // The 32-byte buffer holds two deflated bytes; copyOf trims it to what was written.
        data = Arrays.copyOf(data, deflater.deflate(data));
        // Packed header: bit depth 8 at bit 1, colour type 3 at bit 5, width 1 at bit 14, height 1
        // at bit 23, together 0x804070.
        out.writeInt((8 << 1) | (3 << 5) | (1 << 14) | (1 << 23));
        out.writeShort(data.length);
        // Offset 8 skips the chunk's length and type; the data and its CRC follow.
        out.write(chunk("IDAT", data), 8, data.length + 4);
    }

    /** Resources the jar lacks come in packet 5000 (PacketHandler): a tile set, an animation; a weapon may be missing. */
    @Test(timeout = 120000)
    public void serverResourcesLoadAndDraw() throws Throwable {
        boot();
        // a tile set of two pictures: the first in two palette variants, the second replaced by one sub-frame
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(1);    // an object image of 1x1, no colour tables
        out.writeInt(0x00010001);
        out.writeByte(0);
        byte[] palette = chunk("PLTE", new byte[] {0x40, 0x50, 0x60});
        out.writeShort(palette.length);
        out.write(palette);
        out.writeShort(0);
        out.writeShort(2);
        out.writeLong(0);
        picture(out);
        out.write(new byte[] {2, 1, 0, 0x40, 0x50, 0x60, 0, 1, 2, 3, 0, 4, 5, 6, 0});
        picture(out);
        out.write(new byte[] {0, 1});
        picture(out);
        FrameImageSet tiles = GameCanvas.tileMap.loadTileSet("99", bytes.toByteArray());
        assertNotNull(tiles.getFrame(0));    // variant 0 of the first picture, from the table of both
        assertNotNull(tiles.getFrame(1));

        // an animation whose masked picture is the script's second entry but the first picture sent
        byte[] png = Files.readAllBytes(Paths.get("src/main/resources/sword/ani/imgs/3030.png"));
        bytes.reset();
        out.writeByte(1);
        out.writeShort(3030);
        out.writeShort(png.length);
        out.write(png);
        out.writeByte(1);
        out.writeShort(9999);
        out.writeShort(png.length);
        out.write(png);
        out.writeShort(0);
        out.writeByte(2);    // the script: 3038 without a mask, then 3030 with the mask 9999
        // The picture id is in the high 16 bits, the mask's id in the low; 0xffff means no mask.
        out.writeInt(3038 << 16 | 0xffff);
        out.writeShort(0xff);
        out.writeInt(3030 << 16 | 9999);
        out.writeShort(0xff);
        out.write(new byte[] {0, 1, 1, 0, 0, 7, 7, 0});    // one cut of the second entry, "3030,0,0,7,7"
        out.write(new byte[] {0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 1});    // one frame, one sequence
        Animation animation = AnimationLoader.parseAnimation(bytes.toByteArray());
        // The cut is cached under its script key.
        assertTrue(AnimationLoader.pieceCache.get("3030,0,0,7,7") instanceof Image);
        // a unit's walking sequence (1) is past this animation's one sequence: it starts over
        short[] state = {1, 0, 0};
        animation.drawFrame(Image.createImage(30, 30).getGraphics(), 15, 15, state, false, null);
        assertEquals(0, state[0]);

        // a figure's weapon layer whose weapon the jar lacks draws nothing
        AnimationLoader.drawWeapon(102, 0, 0, -1, 0);
    }
}
