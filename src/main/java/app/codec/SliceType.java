/*
 * Holds five fixed slice kinds, each named and stored in VALUES at its ordinal, so a slice-type
 * number from 0 to 4 indexes straight to its instance.
 */
package app.codec;

public final class SliceType {
    public static final SliceType[] VALUES;
    public static final SliceType PREDICTIVE;
    public static final SliceType BIPREDICTIVE;
    public static final SliceType INTRA;
    public static final SliceType SWITCHING_P;
    public static final SliceType SWITCHING_I;
    public final int ordinal;
    public final String name;

    public SliceType(String name, int ordinal) {
        this.name = name;
        this.ordinal = ordinal;
        // VALUES must already exist, which the static block ensures by allocating it first. An
        // ordinal outside 0 to 4 throws, and a repeated ordinal replaces the earlier entry.
        VALUES[ordinal] = this;
    }

    @Override
    public final String toString() {
        return this.name;
    }

    static {
        VALUES = new SliceType[5];
        PREDICTIVE = new SliceType("P", 0);
        BIPREDICTIVE = new SliceType("B", 1);
        INTRA = new SliceType("I", 2);
        SWITCHING_P = new SliceType("SP", 3);
        SWITCHING_I = new SliceType("SI", 4);
    }
}
