/*
 * Turns a packed frame stream into LCDUI images and hands them out by index. load reads a shared
 * palette block and a shared transparency block, then a frame count and one int per frame, and
 * then calls readFrame once for each frame in order. readFrame asks readPngImage to rebuild
 * complete PNG bytes from a bit-packed header, palette chunks and compressed pixel data, with
 * chunk checksums from crc32. A frame may instead hold recoloured variants in frameVariants or
 * extra images in frameArrays, both keyed by the decimal index string. The shared blocks are set
 * only inside load, so readPngImage can copy them only while load runs.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* 图像帧集合类 */
public final class FrameImageSet {
	/**
	 * Holds the primary image for each index. It is null until load, setFrames or splitStrip
	 * assigns it, and getFrameCount reports 0 while it is null. A frame stored only as variants
	 * leaves its slot here null.
	 */
	private Image[] frames;
	/* 调色板与透明度数据 */
	private byte[] paletteData;
	/**
	 * Both blocks are written byte for byte into every image that has no palette of its own. load
	 * fills them before any frame is read and clears them once all frames are built.
	 */
	private byte[] transparencyData;
	/* 帧变体表 */
	private Hashtable frameVariants;
	/**
	 * Holds an array of extra images for each frame, keyed the same way as frameVariants. The
	 * first image of each array also becomes that frame's primary image.
	 */
	private Hashtable frameArrays;
	/* 帧偏移表 */
	private int[] frameOffsets;

	/* PNG CRC 表 */
	private static int[] crcTable;

	static {
		// Builds the 256-entry table for the reflected CRC-32 used by PNG. Each byte value is
		// shifted right eight times, and the polynomial is xored in whenever the bit shifted out
		// was set.
		crcTable = new int[256];
		for (int i = 0; i < 256; i++) {
			int temp = i;
			for (int bit = 8; --bit >= 0;) {
				if ((temp & 1) != 0) {
					temp = 0xedb88320 ^ (temp >>> 1);
				} else {
					temp >>>= 1;
				}
			}
			crcTable[i] = temp;
		}
	}

	/**
	 * Computes a table-driven CRC over length bytes starting at offset. It starts from all ones,
	 * folds each byte through the table, then complements the result and masks it to an unsigned
	 * 32-bit long. Callers cast it back to int to write it big-endian. A length of zero returns 0.
	 */
	private static long crc32(byte[] buffer, int offset, int length) {
		int crc = -1;
		for (; --length >= 0;) {
			crc = crcTable[(crc ^ buffer[offset++]) & 0xFF] ^ (crc >>> 8);
		}
		return ~crc & 0xFFFFFFFFL;
	}

	/* 读取指定索引的帧 */
	public final Image getFrame(int index) {
		try {
			// Any exception, such as an index out of range, falls back to frame 0. That fallback
			// call is not guarded itself.
			return getFrameVariant(index, 0);
		} catch (Exception e) {
			return getFrameVariant(0, 0);
		}
	}

	/**
	 * Returns the recoloured image number variant when frameVariants holds an entry for this
	 * index, and otherwise returns the plain frame. A variant number past the end of the array
	 * also falls back to the plain frame.
	 */
	private Image getFrameVariant(int index, int variant) {
		if (frames != null) {
			if (frameVariants != null) {
				// Keys are decimal index strings, the same form readFrame stores.
				String key = String.valueOf(index);
				if (!frameVariants.containsKey(key)) {
					return frames[index];
				}
				Object obj = frameVariants.get(key);
				if (obj != null) {
					Image[] variants = (Image[]) obj;
					if (variant >= variants.length)
						return frames[index];

					return variants[variant];
				}
			}

			return frames[index];
		}
		return null;
	}



	/* 获取帧总数 */
	public final int getFrameCount() {
		if (frames != null) {
			return frames.length;
		}
		return 0;
	}

	/**
	 * Reads one frame record: a packed PNG, then a signed byte giving the variant count. If that
	 * count is positive, it reads a byte colour count, that many source colour ints, and then that
	 * many destination ints per variant. For example, 2 variants with 3 colours read 3 + 2*3 = 9
	 * ints. After that comes a byte count of extra packed PNGs. Any failure is printed and
	 * rethrown as an IOException, which aborts load.
	 */
	private final void readFrame(DataInputStream input, int index) throws IOException {
		try {
			byte[] pngData = readPngImage(input);
			// readByte is signed, so a stored value above 127 reads as negative and takes the
			// plain-image branch.
			int count = input.readByte();
			if (count > 0) {
				if (frameVariants == null) {
					frameVariants = new Hashtable();
				}

				int colorCount = input.readByte();
				int[] srcColors = new int[colorCount];
				for (int i = 0; i < srcColors.length; i++) {
					srcColors[i] = input.readInt();
				}

				Image[] variants = new Image[count];
				for (int i = 0; i < count; i++) {
					int[] dstColors = new int[colorCount];
					for (int j = 0; j < dstColors.length; j++) {
						dstColors[j] = input.readInt();
					}

					// Every variant is built from the same PNG bytes, each with its own
					// destination colour list.
					variants[i] = ResourceUtil.createPalettedImage(pngData, srcColors, dstColors);
				}
				String key = (new StringBuffer()).append("").append(index).toString();
				frameVariants.put(key, variants);
			} else {
				// With no variants, the PNG is decoded directly as the primary frame.
				frames[index] = Image.createImage(pngData, 0, pngData.length);
			}

			count = input.readByte();
			if (count > 0) {
				if (frameArrays == null) {
					frameArrays = new Hashtable();
				}

				String key = String.valueOf(index);
				Image[] extraFrames = new Image[count];
				for (int i = 0; i < extraFrames.length; i++) {
					byte[] framePng = readPngImage(input);
					extraFrames[i] = Image.createImage(framePng, 0, framePng.length);
				}

				frameArrays.put(key, extraFrames);
				// The first extra image replaces any primary frame decoded above. count is
				// positive here, so index 0 exists.
				frames[index] = extraFrames[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.toString());
		}
	}

	/* 写入PNG 透明调色板块 */
	private void writePaletteChunks(boolean ownPalette, DataInputStream input, DataOutputStream output)
			throws IOException {
		// When ownPalette is false, nothing is read from input and the shared blocks are written
		// as stored, with no length or CRC added. Otherwise two chunks are read from input and
		// framed here.
		if (!ownPalette) {
			if (paletteData != null) {
				output.write(paletteData);
			}
			if (transparencyData != null) {
				output.write(transparencyData);
				return;
			}
		} else {
			// The first chunk has a signed short length, so a negative value throws. It is written
			// as the length, then four type bytes plus the data, then a CRC computed over the type
			// and data together, as PNG requires.
			byte[] chunkData = new byte[input.readShort()];
			input.readFully(chunkData);
			byte[] chunkBytes = new byte[chunkData.length + 4];
			System.arraycopy(new byte[] { 80, 76, 84, 69 }, 0, chunkBytes, 0, 4);
			System.arraycopy(chunkData, 0, chunkBytes, 4, chunkData.length);
			int checksum = (int) crc32(chunkBytes, 0, chunkBytes.length);
			output.writeInt(chunkData.length);
			output.write(chunkBytes);
			output.writeInt(checksum);

			// The second chunk uses a signed byte length, which limits it to 127 data bytes. It is
			// framed the same way as the first.
			chunkData = new byte[input.readByte()];
			input.readFully(chunkData);
			chunkBytes = new byte[chunkData.length + 4];
			System.arraycopy(new byte[] { 116, 82, 78, 83 }, 0, chunkBytes, 0, 4);
			System.arraycopy(chunkData, 0, chunkBytes, 4, chunkData.length);
			checksum = (int) crc32(chunkBytes, 0, chunkBytes.length);
			output.writeInt(chunkData.length);
			output.write(chunkBytes);
			output.writeInt(checksum);
		}
	}

	/* 从压缩格式重建完整的 PNG 数据 */
	private byte[] readPngImage(DataInputStream dataInputStream) throws IOException {
		// The flags bits are laid out as follows: bit 0 is wide size, bits 1-4 bit depth, bits 5-8
		// colour type, bits 9-11 filter method, bit 12 interlace and bit 13 own palette. Width and
		// height follow in bits 14-22 and 23-31. For example, flags 67371120 gives depth 8, colour
		// type 3, width (flags>>14)&511 = 16 and height 8.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream output = new DataOutputStream(baos);

		output.write(new byte[] { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13 });

		int flags = dataInputStream.readInt();
		boolean wideSize = (flags & 1) == 1;
		int bitDepth = flags >> 1 & 15;
		int colorType = flags >> 5 & 15;
		int filterMethod = flags >> 9 & 7;
		int interlaceMethod = flags >> 12 & 1;
		boolean ownPalette = (flags >> 13 & 1) == 1;

		int width;
		int height;
		if (!wideSize) {
			width = flags >> 14 & 511;
			// In compact mode each dimension has 9 bits, so 0 to 511. With wide size, width takes
			// the bits from 14 upward masked to 16 bits, and height is a signed short read next.
			height = flags >> 23 & 511;
		} else {
			width = flags >> 14 & '\uffff';
			height = dataInputStream.readShort();
		}

		// The header body is built in its own buffer so its CRC can be computed over the type and
		// data before it is written.
		ByteArrayOutputStream headerBaos = new ByteArrayOutputStream();
		DataOutputStream headerDos = new DataOutputStream(headerBaos);
		headerDos.write(new byte[] { 73, 72, 68, 82 });
		headerDos.writeInt(width);
		headerDos.writeInt(height);
		headerDos.writeByte(bitDepth);
		headerDos.writeByte(colorType);
		// The compression method byte is always 0; it is not carried in flags.
		headerDos.writeByte(0);
		headerDos.writeByte(filterMethod);
		headerDos.writeByte(interlaceMethod);
		headerDos.flush();
		headerBaos.flush();
		byte[] headerData = headerBaos.toByteArray();

		headerDos.close();
		headerBaos.close();

		output.write(headerData);
		output.writeInt((int) crc32(headerData, 0, headerData.length));

		writePaletteChunks(ownPalette, dataInputStream, output);

		// The pixel data length is an unsigned short, so up to 65535. The data is read after four
		// reserved bytes that then receive the chunk type, so type and data are contiguous for
		// output. The CRC for this chunk is not computed but read as a stored int.
		byte[] idatData = new byte[dataInputStream.readUnsignedShort() + 4];
		dataInputStream.readFully(idatData, 4, idatData.length - 4);
		System.arraycopy(new byte[] { 73, 68, 65, 84 }, 0, idatData, 0, 4);
		output.writeInt(idatData.length - 4);
		output.write(idatData);
		output.writeInt(dataInputStream.readInt());

		output.write(new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126 });
		output.flush();
		baos.flush();
		byte[] result = baos.toByteArray();

		output.close();
		baos.close();
		return result;
	}

	/* 设置全部图像帧 */
	public final void setFrames(Image[] set) {
		frames = set;
	}

	/* 清除指定的帧 */
	public final void clearFrame(int index, Image blank) {
		// Out-of-range indices are ignored, and frames must already be non-null. A cleared slot
		// makes getFrame return null for that index unless a variant exists.
		if ((index >= 0) && (index < frames.length)) {
			frames[index] = null;
		}
	}

	/* 将传入的条带图像分割出帧 */
	public final void splitStrip(Image image, final int frameSize) {
		// Cuts a horizontal strip into square tiles of frameSize, from left to right. Integer
		// division drops leftover columns: width 100 with frameSize 32 gives 3 frames. A frameSize
		// of 0 throws. frameVariants and frameArrays are left as they are.
		frames = new Image[image.getWidth() / frameSize];
		for (int i = 0; i < frames.length; i++) {
			frames[i] = Image.createImage(frameSize, frameSize);
			ImageUtil.drawRegionImage(frames[i].getGraphics(), image, i * frameSize, 0, frameSize, frameSize, 0, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
	}

	/* 读取并创建全部帧 */
	public final void load(DataInputStream dataInputStream) throws IOException {
		// Reads the stream in this order: a signed short length and the palette bytes, a short
		// length and the transparency bytes, a short frame count, that many offset ints, then that
		// many frame records.
		paletteData = new byte[dataInputStream.readShort()];
		dataInputStream.readFully(paletteData);
		transparencyData = new byte[dataInputStream.readShort()];
		dataInputStream.readFully(transparencyData);

		int count = dataInputStream.readShort();

		frames = new Image[count];
		frameOffsets = new int[count];
		for (int i = 0; i < count; i++) {
			frameOffsets[i] = dataInputStream.readInt();
		}

		for (int i = 0; i < count; i++) {
			readFrame(dataInputStream, i);
		}

		// The shared blocks are needed only while frames decode, so they are released here.
		paletteData = null;
		transparencyData = null;
		frameOffsets = null;
	}

}
