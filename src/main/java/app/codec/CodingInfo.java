package app.codec;

/**
 * One coding-info (HRD) block, read by BitstreamHeader.parseCodingInfo and written by
 * writeCodingInfo.
 */
public final class CodingInfo {
    public int cpbCntMinus1;
    public int bitRateScale;
    public int cpbSizeScale;
    public int[] bitRateValueMinus1;
    public int[] cpbSizeValueMinus1;
    public boolean[] cbrFlag;
    public int initialCpbRemovalDelayLength;
    public int cpbRemovalDelayLength;
    public int dpbOutputDelayLength;
    public int timeOffsetLength;
}
