package golomb;

import bits.BitWriter;

/**
 * Exp-Golomb and fixed-width writes, the counterparts of the reads in ExpGolombReader and
 * bits.BitReader.
 */
public final class ExpGolombWriter {

    // ue(v): value + 1 in binary, preceded by one 0 for each bit after its leading 1.
    public static void writeUnsigned(BitWriter writer, int value) {
        int code = value + 1;
        int length = 32 - Integer.numberOfLeadingZeros(code);
        writeBits(writer, 0, length - 1);
        writeBits(writer, code, length);
    }

    // The low n bits of value, most significant first.
    public static void writeBits(BitWriter writer, int value, int n) {
        for (int i = n - 1; i >= 0; i--) {
            writer.writeBit((value >>> i) & 1);
        }
    }
}
