/**
 * Inflates DEFLATE-compressed bytes, with or without a two-byte zlib header, into a new byte
 * array. decompress creates a one-shot instance and calls inflate, which reads block headers
 * through the bit reader and dispatches to stored, fixed or dynamic decoding. Fixed and dynamic
 * blocks fill the shared canonical Huffman tables with build, then codes expands literals and
 * back-references until end-of-block. Output grows through ensure and is trimmed to outLength at
 * the end, and any exception, such as reading past the input, yields null.
 */
public final class Decompressor {

    /**
     * Base match lengths and extra-bit counts for length symbols 257 to 285, indexed by symbol
     * minus 257; the dist tables do the same for distance codes 0 to 29.
     */
    private static final short[] lengthBase = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
    private static final byte[] lengthExtra = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
    private static final short[] distBase = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    private static final byte[] distExtra = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
    private static final byte[] codeOrder = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15};

    private final byte[] input;
    private int pos;
    /**
     * Input bits read but not yet consumed, least significant first; bitCount says how many are
     * valid.
     */
    private int bitBuffer;
    private int bitCount;
    private byte[] output;
    private int outLength;
    /**
     * Canonical Huffman tables: counts[n] is how many symbols have n-bit codes, symbols lists them
     * by length then value; the literal/length pair also holds the code-length code while a
     * dynamic header is read.
     */
    private final short[] lengthCounts = new short[16];
    private final short[] lengthSymbols = new short[288];
    private final short[] distCounts = new short[16];
    private final short[] distSymbols = new short[32];

    private Decompressor(final byte[] input) {
        this.input = input;
        this.output = new byte[(input.length << 2) + 64];
    }

    public static byte[] decompress(final byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            final Decompressor decompressor = new Decompressor(data);
            decompressor.inflate();
            final byte[] result = new byte[decompressor.outLength];
            System.arraycopy(decompressor.output, 0, result, 0, decompressor.outLength);
            return result;
        }
        catch (Exception ex) {
            return null;
        }
    }

    private void inflate() {
        // A zlib header is recognised when the method nibble is 8 and the big-endian header is a
        // multiple of 31, e.g. 0x78 0x9C gives 30876 = 31 * 996; its two bytes are then skipped.
        if (this.input.length > 1 && (this.input[0] & 0x0F) == 8 && (((this.input[0] & 0xFF) << 8) | (this.input[1] & 0xFF)) % 31 == 0) {
            this.pos = 2;
        }
        int last;
        do {
            // Each block starts with a final-block flag and a two-bit type; the loop ends after
            // the block flagged 1.
            last = this.bits(1);
            switch (this.bits(2)) {
                case 0: {
                    this.stored();
                    break;
                }
                case 1: {
                    // Fixed code lengths, with the 30 distance lengths stored from index 288 so
                    // both tables come from one array.
                    final byte[] lengths = new byte[320];
                    for (int i = 0; i < 288; ++i) {
                        lengths[i] = (byte)(i < 144 ? 8 : (i < 256 ? 9 : (i < 280 ? 7 : 8)));
                    }
                    for (int i = 288; i < 318; ++i) {
                        lengths[i] = 5;
                    }
                    build(this.lengthCounts, this.lengthSymbols, lengths, 0, 288);
                    build(this.distCounts, this.distSymbols, lengths, 288, 30);
                    this.codes();
                    break;
                }
                case 2: {
                    this.dynamic();
                    this.codes();
                    break;
                }
                default: {
                    throw new IllegalArgumentException();
                }
            }
        } while (last == 0);
    }

    private int bits(final int n) {
        int value = this.bitBuffer;
        // Refills whole bytes until n bits are present; e.g. with 3 buffered bits and n = 5, one
        // byte is added above them, 5 bits are returned and 6 stay buffered.
        while (this.bitCount < n) {
            value |= (this.input[this.pos++] & 0xFF) << this.bitCount;
            this.bitCount += 8;
        }
        this.bitBuffer = value >> n;
        this.bitCount -= n;
        return value & ((1 << n) - 1);
    }

    private void ensure(final int n) {
        if (this.outLength + n > this.output.length) {
            final byte[] grown = new byte[Math.max(this.output.length << 1, this.outLength + n)];
            System.arraycopy(this.output, 0, grown, 0, this.outLength);
            this.output = grown;
        }
    }

    private void stored() {
        // Stored data starts on a byte boundary, so buffered bits are dropped; four header bytes
        // follow, and only the first two, the length, are read.
        this.bitBuffer = 0;
        this.bitCount = 0;
        final int length = (this.input[this.pos] & 0xFF) | ((this.input[this.pos + 1] & 0xFF) << 8);
        this.pos += 4;
        this.ensure(length);
        System.arraycopy(this.input, this.pos, this.output, this.outLength, length);
        this.pos += length;
        this.outLength += length;
    }

    private static void build(final short[] counts, final short[] symbols, final byte[] lengths, final int offset, final int n) {
        final short[] offsets = new short[16];
        for (int i = 0; i < 16; ++i) {
            counts[i] = 0;
        }
        // Counts codes per length; offsets then give each length's first slot in symbols, keeping
        // equal-length symbols in ascending order.
        for (int i = 0; i < n; ++i) {
            ++counts[lengths[offset + i]];
        }
        for (int i = 1; i < 15; ++i) {
            offsets[i + 1] = (short)(offsets[i] + counts[i]);
        }
        for (int i = 0; i < n; ++i) {
            if (lengths[offset + i] != 0) {
                symbols[offsets[lengths[offset + i]]++] = (short)i;
            }
        }
    }

    private int decode(final short[] counts, final short[] symbols) {
        int code = 0;
        int first = 0;
        int index = 0;
        // Reads bits most significant first; first is the first code of the current length and
        // index where its symbols begin, so code below first + count belongs to this length.
        for (int length = 1; length < 16; ++length) {
            code |= this.bits(1);
            final int count = counts[length];
            if (code - count < first) {
                return symbols[index + (code - first)];
            }
            index += count;
            first = (first + count) << 1;
            code <<= 1;
        }
        throw new IllegalArgumentException();
    }

    private void dynamic() {
        // Header gives 257 to 288 literal/length lengths, 1 to 32 distance lengths and 4 to 19
        // code-length lengths.
        final int lengthCount = this.bits(5) + 257;
        final int distCount = this.bits(5) + 1;
        final int codeCount = this.bits(4) + 4;
        final byte[] lengths = new byte[320];
        for (int i = 0; i < codeCount; ++i) {
            lengths[codeOrder[i]] = (byte)this.bits(3);
        }
        build(this.lengthCounts, this.lengthSymbols, lengths, 0, 19);
        int i = 0;
        while (i < lengthCount + distCount) {
            final int symbol = this.decode(this.lengthCounts, this.lengthSymbols);
            if (symbol < 16) {
                lengths[i++] = (byte)symbol;
            }
            else {
                byte value = 0;
                int repeat;
                // 16 repeats the previous length 3 to 6 times; 17 writes 3 to 10 zeros and 18
                // writes 11 to 138 zeros.
                if (symbol == 16) {
                    value = lengths[i - 1];
                    repeat = 3 + this.bits(2);
                }
                else if (symbol == 17) {
                    repeat = 3 + this.bits(3);
                }
                else {
                    repeat = 11 + this.bits(7);
                }
                while (repeat-- > 0) {
                    lengths[i++] = value;
                }
            }
        }
        // Both length sets are read as one run so repeats may cross between them; this replaces
        // the code-length code.
        build(this.lengthCounts, this.lengthSymbols, lengths, 0, lengthCount);
        build(this.distCounts, this.distSymbols, lengths, lengthCount, distCount);
    }

    private void codes() {
        while (true) {
            // Below 256 is a literal byte, 256 ends the block, higher values select a match
            // length.
            int symbol = this.decode(this.lengthCounts, this.lengthSymbols);
            if (symbol < 256) {
                this.ensure(1);
                this.output[this.outLength++] = (byte)symbol;
            }
            else {
                if (symbol == 256) {
                    return;
                }
                symbol -= 257;
                final int length = lengthBase[symbol] + this.bits(lengthExtra[symbol]);
                final int code = this.decode(this.distCounts, this.distSymbols);
                final int distance = distBase[code] + this.bits(distExtra[code]);
                this.ensure(length);
                // Copying byte by byte lets a distance shorter than the length repeat fresh
                // output, e.g. distance 1, length 4 repeats the last byte four times.
                for (int i = 0; i < length; ++i) {
                    this.output[this.outLength] = this.output[this.outLength - distance];
                    ++this.outLength;
                }
            }
        }
    }
}
