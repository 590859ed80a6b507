package bits;

import java.nio.ByteBuffer;

/**
 * Reads a buffer bit by bit, most significant bit first. currentWord holds the 32 bits being read
 * and bitPosition how many of them are used; the caller primes currentWord with readWord().
 */
public final class BitReader {
    public final ByteBuffer buffer;
    public int currentWord;
    public int bitPosition;

    public BitReader(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    // The next 32 bits of the buffer, big-endian; past the end the missing bytes read as 0.
    public int readWord() {
        if (buffer.remaining() >= 4) return buffer.getInt();
        int word = 0;
        for (int i = 0; i < 4; i++) {
            word <<= 8;
            if (buffer.hasRemaining()) word |= buffer.get() & 0xFF;
        }
        return word;
    }

    public int readBit() {
        if (bitPosition == 32) {
            currentWord = readWord();
            bitPosition = 0;
        }
        int bit = (currentWord >>> (31 - bitPosition)) & 1;
        bitPosition++;
        return bit;
    }

    // n from 0 to 32; with 32 the top bit lands in the sign.
    public int readBits(int n) {
        int value = 0;
        for (int i = 0; i < n; i++) {
            value = (value << 1) | readBit();
        }
        return value;
    }
}
