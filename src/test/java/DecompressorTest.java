import static org.junit.Assert.assertArrayEquals;

import java.util.Random;
import java.util.zip.Deflater;

import org.junit.Test;

/** A reply body flagged compressed is inflated by Decompressor: zlib streams of each block kind come back whole. */
public class DecompressorTest {

    private static byte[] deflate(byte[] data, int level) {
        Deflater deflater = new Deflater(level);
        deflater.setInput(data);
        deflater.finish();
        byte[] buffer = new byte[data.length + 1024];
        int length = deflater.deflate(buffer);
        deflater.end();
        byte[] out = new byte[length];
        System.arraycopy(buffer, 0, out, 0, length);
        return out;
    }

    @Test
    public void inflatesStoredFixedAndDynamicBlocks() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            text.append("Người chơi ").append(i % 7).append(" vào bản đồ Thôn Tân Thủ; ");
        }
        byte[] noise = new byte[70000];
        new Random(6).nextBytes(noise);
        byte[][] inputs = {
            "SDAT 4824 OK".getBytes("UTF-8"),     // short: fixed codes
            text.toString().getBytes("UTF-8"),    // repetitive, many times its compressed size: dynamic codes, long copies
            noise,                                // incompressible: stored blocks, more than one of them
        };
        for (byte[] input : inputs) {
            for (int level : new int[] {Deflater.NO_COMPRESSION, Deflater.BEST_SPEED, Deflater.BEST_COMPRESSION}) {
                assertArrayEquals("level " + level + ", " + input.length + " bytes", input,
                        Decompressor.decompress(deflate(input, level)));
            }
        }
    }
}
