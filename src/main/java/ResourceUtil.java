/*
 * Static helpers for the client: substring replacement, rectangle tests, linear search over an int
 * array, recolouring a paletted PNG before decoding it, and opening a stored record as a data
 * stream. createPalettedImage edits a copy of the PNG bytes, rewriting palette entries and then
 * the chunk checksum before handing the bytes to the platform image decoder.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class ResourceUtil implements FontHolder{
    /**
     * Copies the text between matches and inserts replacement at each match, e.g.
     * replace("a-b-c","-","+") gives "a+b+c". target must be non-empty, since with length zero the
     * search index never advances.
     */
    public static String replace(String text,String target,String replacement)
    {
        int targetLength = target.length();
        StringBuffer result = new StringBuffer();
        int index;
        if((index=text.indexOf(target)) == -1)
            result.append(text);
        else
            result.append(text.substring(0, index));
        while(index != -1)
        {
            result.append(replacement);
            int previous = index;
            if((index=text.indexOf(target, index+targetLength)) == -1)
                result.append(text.substring(previous + targetLength));
            else
                result.append(text.substring(previous + targetLength, index));
        }
        return result.toString();
    }

    public static final boolean collidesWithBox(int x1, int y1, int width1,
            int height1, int x2, int y2, int width2, int height2) {

        // Comparisons are strict, so boxes that only touch do not collide: box 1 at x 0 with width
        // 10 against box 2 at x 10 fails 0 > 0.
        if (x1 > x2 - width1 && x1 < x2 + width2 && y1 > y2 - height1 && y1 < y2 + height2) return true;

        return false;
    }


    /**
     * Returns the first matching index, or -1 when a is absent or b is empty.
     */
    public static final int indexOfInt(int a, int[] b) {
        int ret = -1;
        for (int i = 0, bLength = b.length; i < bLength; i++) {
            if (a == b[i]) {
                ret = i;
                break;
            }
        }
        return ret;
    }


    /**
     * srcColors and dstColors are parallel 0xRRGGBB lists, and dstColors must be at least as long.
     * Each source colour recolours only the first palette entry equal to it. The input must
     * contain a PLTE chunk, or the chunk scan runs past the end of the array.
     */
    public static final Image createPalettedImage(byte[] png, int[] srcColors, int[] dstColors) {
        // Works on a copy, so the caller's array is left unchanged.
        byte[] copy = new byte[png.length];
        System.arraycopy(png, 0, copy, 0, png.length);
        png = copy;
        Image image = null;
        // [0] palette data offset, [1] PLTE crc offset, [2] palette entry count
        int[] plte = new int[]{0, 0, 0};
        // Starts just after the 8-byte PNG signature.
        int i = 8;

        // skip whole chunks (length, type, data, crc) until the PLTE chunk
        while (!(png[i + 4] == 'P' && png[i + 5] == 'L' && png[i + 6] == 'T' && png[i + 7] == 'E')) {
            // A 13-byte IHDR chunk, for example, advances i by 25: 4 for length, 4 for type, 13
            // for data and 4 for CRC.
            i += readBigEndianInt(png, i) + 8 + 4;
        }

        int plteLength = readBigEndianInt(png, i);
        plte[2] = plteLength / 3;
        // Palette data follows the 4-byte length and the 4-byte type, and its CRC comes right
        // after the data; each entry is 3 bytes.
        plte[0] = i + 8;
        plte[1] = i + 8 + plteLength;
        for (int i1 = 0; i1 < srcColors.length; i1++) {
            // Casting to byte makes the components signed, to match the signed bytes read from
            // png; 0xFF0000 gives r1 = -1.
            int r1 = (byte) (srcColors[i1] >> 16),
                    g1 = (byte) (srcColors[i1] >> 8),
                    b1 = (byte) (srcColors[i1]);

            for (int k = 0, j = plte[0]; k < plte[2]; k++, j = j + 3) {
                if ((r1 == png[j]) && (g1 == png[j + 1]) && (b1 == png[j + 2])) {
                    png[j] = (byte) (dstColors[i1] >> 16);
                    png[j + 1] = (byte) (dstColors[i1] >> 8);
                    png[j + 2] = (byte) (dstColors[i1]);

                    break;
                }
            }


        }

        // The PNG CRC covers the chunk type plus data, so it is recomputed from the type field, 4
        // bytes before the data, to the end of the data and stored big-endian; otherwise the
        // changed palette would no longer match its stored CRC.
        int checkSum = MathUtil.crc32(png, plte[0] - 4, plte[1]);
        png[plte[1]] = (byte) (checkSum >>> 24);
        png[plte[1] + 1] = (byte) (checkSum >> 16);
        png[plte[1] + 2] = (byte) (checkSum >> 8);
        png[plte[1] + 3] = (byte) checkSum;

        // Decoding failures leave image null, so callers get null back.
        try {
            image = Image.createImage(png, 0, png.length);
        } catch (Exception e) {
        }
        return image;
    }

    public static final boolean isPointInRect(int pointX, int pointY, int rectX, int rectY, int rectWidth, int rectHeight) {
        // Edges are inclusive on every side, so a rect of width 10 at x 0 accepts x 0 through 10.
        if (pointX >= rectX && pointX <= rectX + rectWidth) {
            if (pointY >= rectY && pointY <= rectY + rectHeight) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private static final int readBigEndianInt(byte[] bytes, int index) {
        // Masking each byte with 0xFF stops sign extension for bytes above 0x7F.
        return ((bytes[index] & 0xFF) << 24) | ((bytes[index + 1] & 0xFF) << 16) | ((bytes[index + 2] & 0xFF) << 8) | ((bytes[index + 3] & 0xFF));
    }

    public static final DataInputStream openRecordInputStream(String recordName, int recordId) {
        RecordStore record = null;
        try {
            // Opens without creating, so a missing store yields null. The record bytes are already
            // in memory when the store is closed in finally, so the returned stream stays
            // readable.
            record = RecordStore.openRecordStore(recordName, false);
            // always reads the first record
            byte[] bytes = record.getRecord(1);
            ByteArrayInputStream bytesIn = new ByteArrayInputStream(bytes);
            return new DataInputStream(bytesIn);
        } catch (Exception ex) {
            return null;
        } finally {
            try {
                    // close record
                if (record != null) {
                    record.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

}
