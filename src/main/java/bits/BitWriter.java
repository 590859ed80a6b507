package bits;

import java.nio.ByteBuffer;

/**
 * Writes bits into a buffer, most significant bit first, from the buffer's position at
 * construction. Each bit is set in place, so the buffer holds every bit written without a flush.
 */
public final class BitWriter {
    public final ByteBuffer buffer;
    public final int start;
    public int bitCount;

    public BitWriter(ByteBuffer buffer) {
        this.buffer = buffer;
        this.start = buffer.position();
    }

    public void writeBit(int bit) {
        int index = start + (bitCount >> 3);
        int mask = 0x80 >>> (bitCount & 7);
        int value = buffer.get(index);
        buffer.put(index, (byte) (bit != 0 ? value | mask : value & ~mask));
        bitCount++;
    }
}
