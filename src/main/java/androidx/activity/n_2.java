package androidx.activity;

import bits.BitReader;

/**
 * Exp-Golomb reads: i is ue(v), h is se(v).
 */
public final class n_2 {

    // Leading zero bits, the 1, then as many bits as there were zeros: value = 2^zeros - 1 + bits.
    public static int i(BitReader reader) {
        int zeros = 0;
        while (zeros < 31 && reader.readBit() == 0) zeros++;
        return (1 << zeros) - 1 + reader.readBits(zeros);
    }

    // Maps 0, 1, 2, 3, 4 ... to 0, 1, -1, 2, -2 ...
    public static int h(BitReader reader) {
        int code = i(reader);
        return (code & 1) != 0 ? (code + 1) >> 1 : -(code >> 1);
    }
}
