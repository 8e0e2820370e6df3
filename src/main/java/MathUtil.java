/*
 * Static helpers: an integer square-root distance, a Chebyshev distance, a CRC whose table is
 * built lazily and can be released, a UTF-8 encoder that works char by char, a bounded random
 * integer, and reading a whole resource into a byte array through GameCanvas.gameApp.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

/* 数学运算工具 */
public final class MathUtil {
	/* 伪随机句柄 */
	private static final Random random = new Random();
	
	/* 计算两点间距离 */
	public final static int distance(final int x1, final int y1, final int x2, final int y2) {
		// Takes the integer square root of the squared distance by the bit-pair method, with scale
		// falling by powers of four from 2^20. The result is floor(sqrt(sum)). For example,
		// offsets 3 and 4 give sum 25: scale 16 leaves rem 9 and root 16, scale 4 is rejected, and
		// scale 1 ends at 5. The starting scale covers sums below 2^22, which is distances under
		// 2048.
		final int x = x1 - x2;
		final int y = y1 - y2;
		final int sum = x * x + y * y;
		int rem = sum;
		int root = 0;
		for (int scale = 0x100000; scale != 0; scale >>= 2) {
			int trial = root + scale;
			root >>= 1;
			if (trial <= rem) {
				rem -= trial;
				root += scale;
			}
		}
		return root;
	}

	/* 计算两点间切比雪夫距离 */
	public final static int chebyshevDistance(final int x1, final int y1, final int x2, final int y2) {
		return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2));
	}

	private static int[] crcTable;

	/* CRC 校验；传入 null 时释放校验表 */
	public static int crc32(byte[] buffer, int start, int end) {
		long c;
		if (buffer == null) {
			crcTable = null;
			c = 0L;
		} else {
			if (crcTable == null) {
				crcTable = new int[256];
				for (int i = 0; i < 256; i++) {
					int temp = i;
					for (int bit = 0; bit < 8; bit++) {
						if ((temp & 1) == 1) {
							temp = 0xedb88320 ^ (temp >>> 1);
						} else {
							temp >>>= 1;
						}
					}
					crcTable[i] = temp;
				}
			}
			long crc = 4294967295L;
			for (int n = start; n < end; n++) {
				crc = (crcTable[(int) ((crc ^ buffer[n]) & 0xffL)] & 0xffffffffL) ^ (crc >> 8);
			}
			c = crc ^ 0xffffffffL;
		}
		return (int) c;
	}

	/* Java to UTF-8 */
	public final static byte[] encodeUtf8(String text) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			final int length = text.length();
			// Encodes each char separately: 1 byte below 0x80, 2 bytes below 0x800, otherwise 3
			// bytes. For example, 0xE9 becomes 0xC3 0xA9.
			for (int i = 0; i < length; i++) {
				int code = text.charAt(i) & 0xffff;
				if (code >= 0 && code < 0x80) {
					out.write((byte) code);
				} else if (code > 0x7f && code < 0x800) {
					out.write((byte) ((code >>> 6 & 0x1f) | 0xc0));
					out.write((byte) ((code & 0x3f) | 0x80));
				} else if (code > 0x7ff && code < 0x10000) {
					out.write((byte) ((code >>> 12 & 0x0f) | 0xe0));
					out.write((byte) ((code >>> 6 & 0x3f) | 0x80));
					out.write((byte) ((code & 0x3f) | 0x80));
				} else if (code > 0xffff && code < 0xfffff) {
					out.write((byte) ((code >>> 18 & 0x07) | 0xf0));
					out.write((byte) ((code >>> 12 & 0x3f) | 0x80));
					out.write((byte) ((code >>> 6 & 0x3f) | 0x80));
					out.write((byte) ((code & 0x3f) | 0x80));
				}
			}

			out.flush();
			return out.toByteArray();
		} catch (final Exception ex) {
			return null;
		} finally {
			try {
				out.close();
			} catch (Exception ex1) {
			}
		}
	}

	/* 获取指定范围内随机数值 */
	public final static int randomRange(int min, int max) {
		// Both ends are inclusive. The absolute random value is divided by a bucket size of
		// MAX_VALUE/span + 1, which keeps the quotient below span. For example, 1 to 6 uses
		// buckets of 357913942 and yields 1 to 6.
		return min + Math.abs(random.nextInt()) / (Integer.MAX_VALUE / (max - min + 1) + 1);
	}

	/* 直接读取系统资源 */
	public static byte[] readResource(final String name) {
		byte[] resource = null;
		InputStream is = null;
		try {
			is = GameCanvas.gameApp.openResource(name);
			// Reads in 1024-byte chunks until read returns 0 or -1. A null stream or any exception
			// returns null, and the stream is closed in every case.
			if (is == null)
				return null;
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] chunk = new byte[1024];
			for (int n; (n = is.read(chunk)) > 0;) {
				out.write(chunk, 0, n);
			}
			resource = out.toByteArray();
		} catch (Exception ex) {
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ex1) {
			}
		}
		return resource;
	}



}
