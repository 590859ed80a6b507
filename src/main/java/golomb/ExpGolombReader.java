package golomb;

import bits.BitReader;

/**
 * Exp-Golomb reads: readUnsigned is ue(v), readSigned is se(v).
 */
public final class ExpGolombReader {

    // Leading zero bits, the 1, then as many bits as there were zeros: value = 2^zeros - 1 + bits.
    public static int readUnsigned(BitReader reader) {
        int zeros = 0;
        while (zeros < 31 && reader.readBit() == 0) zeros++;
        return (1 << zeros) - 1 + reader.readBits(zeros);
    }

    // Maps 0, 1, 2, 3, 4 ... to 0, 1, -1, 2, -2 ...
    public static int readSigned(BitReader reader) {
        int code = readUnsigned(reader);
        return (code & 1) != 0 ? (code + 1) >> 1 : -(code >> 1);
    }
}
