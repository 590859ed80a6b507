/*
 * Plain data holder for the video usability fields of a sequence header; each ...Present flag
 * tells whether the fields after it were in the stream, and both HRD blocks reuse CodingInfo.
 */
package app.codec;

/**
 * Video usability fields of a sequence header, as BitstreamHeader.parse reads them.
 */
public final class VuiParameters {
    public boolean aspectRatioInfoPresent;
    /**
     * Meaningful only when aspectRatioInfoPresent is true; sarWidth and sarHeight belong with code
     * 255, AspectRatio.EXTENDED_SAR.
     */
    public AspectRatio aspectRatio;
    public int sarWidth;
    public int sarHeight;
    public boolean overscanInfoPresent;
    public boolean overscanAppropriate;
    public boolean videoSignalTypePresent;
    public int videoFormat;
    public boolean videoFullRange;
    public boolean colourDescriptionPresent;
    public int colourPrimaries;
    public int transferCharacteristics;
    public int matrixCoefficients;
    public boolean chromaLocInfoPresent;
    public int chromaSampleLocTypeTop;
    public int chromaSampleLocTypeBottom;
    public boolean timingInfoPresent;
    /**
     * One tick lasts numUnitsInTick / timeScale seconds, e.g. 1001 and 60000 give about 16.7 ms.
     */
    public int numUnitsInTick;
    public int timeScale;
    public boolean fixedFrameRate;
    public CodingInfo nalHrdParameters;
    public CodingInfo vclHrdParameters;
    public boolean lowDelayHrdFlag;
    public boolean picStructPresent;
    /**
     * Holds the bitstream-restriction fields in the nested class HrdParameters; the HRD timing
     * blocks are nalHrdParameters and vclHrdParameters.
     */
    public HrdParameters bitstreamRestriction;

    /**
     * The bitstream-restriction block.
     */
    public static final class HrdParameters {
        public boolean motionVectorsOverPicBoundaries;
        public int maxBytesPerPicDenom;
        public int maxBitsPerMbDenom;
        public int log2MaxMvLengthHorizontal;
        public int log2MaxMvLengthVertical;
        public int maxNumReorderFrames;
        public int maxDecFrameBuffering;
    }
}
