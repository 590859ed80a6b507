/*
 * Decodes an H.264 sequence parameter set from a ByteBuffer into a BitstreamHeader of public
 * fields. parse makes one forward pass through a single BitReader, taking fixed-width fields with
 * readBits and variable-length codes through ExpGolombReader. Which fields it reads depends on
 * values read earlier: the profile code, picOrderCntType and the many presence flags. Fields on a
 * branch that is not taken keep their Java defaults, and chromaFormat is the one field given a
 * fallback. parseCodingInfo reads the HRD blocks inside the VUI section, and writeCodingInfo emits
 * the same layout through a BitWriter.
 */
package app.codec;

import golomb.ExpGolombReader;
import golomb.ExpGolombWriter;
import bits.BitReader;
import bits.BitWriter;
import color.ChromaFormat;

import java.nio.ByteBuffer;

public final class BitstreamHeader {
    public int profileIdc;
    public boolean constraintSet0, constraintSet1, constraintSet2, constraintSet3, constraintSet4, constraintSet5;
    public int levelIdc;
    public int seqParameterSetId;
    public ChromaFormat chromaFormat;
    public boolean separateColorPlane;
    public int log2MaxPicOrderCntLsbMinus4;
    public boolean mbAdaptive;
    public int picHeightMapUnits;
    public boolean gapsAllowed;
    public int offsetCount;
    public int bitDepthLumaMinus8;
    /**
     * Eight slots, null unless the scaling-list flag is set. Slots 0 to 5 hold 16 entries and
     * slots 6 and 7 hold 64. A slot stays null when its own flag is 0 or when its first computed
     * scale is 0.
     */
    public int[][] scalingMatrices;
    public boolean hasCropping;
    public boolean qpprimeYZeroTransformBypass;
    public boolean frameMbsOnly;
    public int cropRight;
    public int maxNumRefFrames;
    public int picWidthMbs;
    public int cropLeft;
    /**
     * Filled only when picOrderCntType is 1, with offsetCount entries; otherwise null.
     */
    public int[] refOffsets;
    public int offsetForTopToBottom;
    public int cropTop;
    public int log2MaxFrameNumMinus4;
    public boolean deltaPicOrderAlwaysZero;
    public int offsetForNonRefPic;
    public int bitDepthChromaMinus8;
    public int picOrderCntType;
    public boolean direct8x8Inference;
    public int cropBottom;
    /**
     * Null when the VUI-present flag is 0.
     */
    public VuiParameters vui;

    /**
     * Reads every field strictly in bitstream order, and each read advances the one shared reader,
     * so reordering, adding or dropping a single read shifts every later field. Throws
     * RuntimeException for a chroma code above 3.
     */
    public static BitstreamHeader parse(ByteBuffer buffer) {
        BitReader reader = new BitReader(buffer);
        // prime the reader with the first word
        reader.currentWord = reader.readWord();
        reader.bitPosition = 0;
        BitstreamHeader header = new BitstreamHeader();

        // The first 24 bits are fixed width: 8 for profileIdc, six single-bit flags, 2 skipped
        // bits, then 8 for levelIdc.
        header.profileIdc = reader.readBits(8);
        header.constraintSet0 = reader.readBit() != 0;
        header.constraintSet1 = reader.readBit() != 0;
        header.constraintSet2 = reader.readBit() != 0;
        header.constraintSet3 = reader.readBit() != 0;
        header.constraintSet4 = reader.readBit() != 0;
        header.constraintSet5 = reader.readBit() != 0;

        reader.readBits(2);
        header.levelIdc = reader.readBits(8);
        header.seqParameterSetId = ExpGolombReader.readUnsigned(reader);

        // Only these four profile codes carry the chroma, bit-depth, bypass and scaling-list
        // fields. For any other profile those fields are not read, and the else branch below sets
        // 4:2:0.
        boolean extended = header.profileIdc == 100 || header.profileIdc == 110
                || header.profileIdc == 122 || header.profileIdc == 144;

        if (extended) {
            switch (ExpGolombReader.readUnsigned(reader)) {
                case 0:
                    header.chromaFormat = ChromaFormat.MONOCHROME;
                    break;
                case 1:
                    header.chromaFormat = ChromaFormat.YUV420;
                    break;
                case 2:
                    header.chromaFormat = ChromaFormat.YUV422;
                    break;
                case 3:
                    header.chromaFormat = ChromaFormat.YUV444;
                    break;
                default:
                    throw new RuntimeException("Colorspace not supported");
            }
            // The plane flag exists only for 4:4:4; for other formats it stays false and no bit is
            // consumed.
            if (header.chromaFormat == ChromaFormat.YUV444) {
                header.separateColorPlane = reader.readBit() != 0;
            }
            header.bitDepthLumaMinus8 = ExpGolombReader.readUnsigned(reader);
            header.bitDepthChromaMinus8 = ExpGolombReader.readUnsigned(reader);
            header.qpprimeYZeroTransformBypass = reader.readBit() != 0;
            boolean scalingListsPresent = reader.readBit() != 0;
            if (scalingListsPresent) {
                header.scalingMatrices = new int[8][];
                for (int i = 0; i < 8; i++) {
                    if (reader.readBit() != 0) {
                        // The first six lists are 4x4 with 16 entries, and the last two are 8x8
                        // with 64.
                        int length = (i < 6) ? 16 : 64;
                        int[] scalingList = new int[length];
                        header.scalingMatrices[i] = scalingList;
                        // Both scales start at 8. A signed delta is read only while nextScale is
                        // non-zero; once it reaches 0, no more bits are read for this list and
                        // every remaining entry repeats the last scale.
                        int lastScale = 8;
                        int nextScale = 8;
                        for (int j = 0; j < length; j++) {
                            if (nextScale != 0) {
                                int deltaScale = ExpGolombReader.readSigned(reader);
                                // Adding 256 before the remainder keeps the result in 0 to 255,
                                // since Java's % keeps the sign of the left operand. For example,
                                // lastScale 8 with delta -20 gives (8 - 20 + 256) % 256 = 244, not
                                // -12.
                                nextScale = ((lastScale + deltaScale) + 256) % 256;
                                // A zero at j == 0 marks the slot null while the local array still
                                // fills. For example, lastScale 8 and delta -8 give nextScale 0,
                                // so entry 0 is 8, the slot becomes null and no further deltas are
                                // read for this list. A zero at any later j leaves the slot
                                // pointing at the array.
                                header.scalingMatrices[i] = (nextScale == 0 && j == 0) ? null : scalingList;
                            }
                            scalingList[j] = (nextScale == 0) ? lastScale : nextScale;
                            lastScale = scalingList[j];
                        }
                    }
                }
            }
        }else
            header.chromaFormat = ChromaFormat.YUV420;

        header.log2MaxFrameNumMinus4 = ExpGolombReader.readUnsigned(reader);
        header.picOrderCntType = ExpGolombReader.readUnsigned(reader);
        // The value stored in picOrderCntType picks which block follows. 0 reads
        // log2MaxPicOrderCntLsbMinus4, 1 reads the offset block, and any other value reads nothing
        // here.
        if (header.picOrderCntType == 0) {
            header.log2MaxPicOrderCntLsbMinus4 = ExpGolombReader.readUnsigned(reader);
        } else if (header.picOrderCntType == 1) {
            header.deltaPicOrderAlwaysZero = reader.readBit() != 0;
            header.offsetForNonRefPic = ExpGolombReader.readSigned(reader);
            header.offsetForTopToBottom = ExpGolombReader.readSigned(reader);
            header.offsetCount = ExpGolombReader.readUnsigned(reader);
            // An offsetCount of 0 gives an empty array, and the loop reads nothing.
            header.refOffsets = new int[header.offsetCount];
            for (int i = 0; i < header.offsetCount; i++) {
                header.refOffsets[i] = ExpGolombReader.readSigned(reader);
            }
        }
        header.maxNumRefFrames = ExpGolombReader.readUnsigned(reader);
        header.gapsAllowed = reader.readBit() != 0;
        header.picWidthMbs = ExpGolombReader.readUnsigned(reader);
        header.picHeightMapUnits = ExpGolombReader.readUnsigned(reader);

        header.frameMbsOnly = reader.readBit() != 0;
        // The adaptive flag is present only when frameMbsOnly is false; otherwise it stays false
        // without consuming a bit.
        if (!header.frameMbsOnly)
            header.mbAdaptive = reader.readBit() != 0;

        header.direct8x8Inference = reader.readBit() != 0;
        header.hasCropping = reader.readBit() != 0;
        // Crop offsets are read only when the flag is set; otherwise all four stay 0.
        if (header.hasCropping) {
            header.cropLeft = ExpGolombReader.readUnsigned(reader);
            header.cropRight = ExpGolombReader.readUnsigned(reader);
            header.cropTop = ExpGolombReader.readUnsigned(reader);
            header.cropBottom = ExpGolombReader.readUnsigned(reader);
        }

        boolean vuiPresent = reader.readBit() != 0;
        if (vuiPresent) {
            VuiParameters vuiParams = new VuiParameters();
            vuiParams.aspectRatioInfoPresent = reader.readBit() != 0;
            if (vuiParams.aspectRatioInfoPresent) {
                int aspectRatio = reader.readBits(8);
                // Only code 255 stores the shared EXTENDED_SAR; any other code gets a new
                // AspectRatio. So the reference comparison below is true only for 255, and only
                // then are the two 16-bit aspect values read.
                vuiParams.aspectRatio = (aspectRatio == 255) ? AspectRatio.EXTENDED_SAR : new AspectRatio(aspectRatio);
                if (vuiParams.aspectRatio == AspectRatio.EXTENDED_SAR) {
                    vuiParams.sarWidth = reader.readBits(16);
                    vuiParams.sarHeight = reader.readBits(16);
                }
            }

            vuiParams.overscanInfoPresent = reader.readBit() != 0;
            if (vuiParams.overscanInfoPresent)
                vuiParams.overscanAppropriate = reader.readBit() != 0;

            vuiParams.videoSignalTypePresent = reader.readBit() != 0;
            if (vuiParams.videoSignalTypePresent) {
                vuiParams.videoFormat = reader.readBits(3);
                vuiParams.videoFullRange = reader.readBit() != 0;
                vuiParams.colourDescriptionPresent = reader.readBit() != 0;
                if (vuiParams.colourDescriptionPresent) {
                    vuiParams.colourPrimaries = reader.readBits(8);
                    vuiParams.transferCharacteristics = reader.readBits(8);
                    vuiParams.matrixCoefficients = reader.readBits(8);
                }
            }

            vuiParams.chromaLocInfoPresent = reader.readBit() != 0;
            if (vuiParams.chromaLocInfoPresent) {
                vuiParams.chromaSampleLocTypeTop = ExpGolombReader.readUnsigned(reader);
                vuiParams.chromaSampleLocTypeBottom = ExpGolombReader.readUnsigned(reader);
            }

            vuiParams.timingInfoPresent = reader.readBit() != 0;
            if (vuiParams.timingInfoPresent) {
                vuiParams.numUnitsInTick = reader.readBits(32);
                vuiParams.timeScale = reader.readBits(32);
                vuiParams.fixedFrameRate = reader.readBit() != 0;
            }

            // parseCodingInfo runs once for each HRD block that is present, NAL first and then
            // VCL, and each run continues from the reader's current position.
            boolean nalHrdParamsPresent = reader.readBit() != 0;
            if (nalHrdParamsPresent)
                vuiParams.nalHrdParameters = parseCodingInfo(reader);

            boolean vclHrdParamsPresent = reader.readBit() != 0;
            if (vclHrdParamsPresent)
                vuiParams.vclHrdParameters = parseCodingInfo(reader);

            // The low-delay bit exists only if at least one HRD block was present.
            if (nalHrdParamsPresent || vclHrdParamsPresent)
                vuiParams.lowDelayHrdFlag = reader.readBit() != 0;

            vuiParams.picStructPresent = reader.readBit() != 0;

            boolean bitstreamRestrictionPresent = reader.readBit() != 0;
            if (bitstreamRestrictionPresent) {
                // Bitstream-restriction values go into a VuiParameters.HrdParameters object, which
                // is separate from the CodingInfo blocks above.
                vuiParams.bitstreamRestriction = new VuiParameters.HrdParameters();
                vuiParams.bitstreamRestriction.motionVectorsOverPicBoundaries = reader.readBit() != 0;
                vuiParams.bitstreamRestriction.maxBytesPerPicDenom = ExpGolombReader.readUnsigned(reader);
                vuiParams.bitstreamRestriction.maxBitsPerMbDenom = ExpGolombReader.readUnsigned(reader);
                vuiParams.bitstreamRestriction.log2MaxMvLengthHorizontal = ExpGolombReader.readUnsigned(reader);
                vuiParams.bitstreamRestriction.log2MaxMvLengthVertical = ExpGolombReader.readUnsigned(reader);
                vuiParams.bitstreamRestriction.maxNumReorderFrames = ExpGolombReader.readUnsigned(reader);
                vuiParams.bitstreamRestriction.maxDecFrameBuffering = ExpGolombReader.readUnsigned(reader);
            }
            header.vui = vuiParams;
        }

        return header;
    }

    /**
     * Reads one HRD block: a count, two 4-bit scales, then cpbCntMinus1 + 1 triples of bit rate,
     * buffer size and CBR flag, and finally four 5-bit lengths. The arrays are sized from the
     * count, so a cpbCntMinus1 of 0 yields one entry each.
     */
    public static CodingInfo parseCodingInfo(BitReader reader) {
        CodingInfo info = new CodingInfo();

        info.cpbCntMinus1 = ExpGolombReader.readUnsigned(reader);
        info.bitRateScale = reader.readBits(4);
        info.cpbSizeScale = reader.readBits(4);

        info.bitRateValueMinus1 = new int[info.cpbCntMinus1 + 1];
        info.cpbSizeValueMinus1 = new int[info.cpbCntMinus1 + 1];
        info.cbrFlag = new boolean[info.cpbCntMinus1 + 1];

        for (int i = 0; i <= info.cpbCntMinus1; i++) {
            info.bitRateValueMinus1[i] = ExpGolombReader.readUnsigned(reader);
            info.cpbSizeValueMinus1[i] = ExpGolombReader.readUnsigned(reader);
            info.cbrFlag[i] = reader.readBit() != 0;
        }

        info.initialCpbRemovalDelayLength = reader.readBits(5);
        info.cpbRemovalDelayLength = reader.readBits(5);
        info.dpbOutputDelayLength = reader.readBits(5);
        info.timeOffsetLength = reader.readBits(5);
        return info;
    }

    /**
     * Writes the same fields in the same order and widths that parseCodingInfo reads, so the two
     * must change together. The three arrays must hold at least cpbCntMinus1 + 1 entries, or the
     * loop throws ArrayIndexOutOfBoundsException.
     */
    public static void writeCodingInfo(CodingInfo info, BitWriter writer) {

        ExpGolombWriter.writeUnsigned(writer, info.cpbCntMinus1);
        // Fixed-width fields go through writeBits rather than writeUnsigned, matching the plain
        // readBits calls in the parser.
        ExpGolombWriter.writeBits(writer, info.bitRateScale, 4);
        ExpGolombWriter.writeBits(writer, info.cpbSizeScale, 4);
        for (int i = 0; i <= info.cpbCntMinus1; i++) {
            ExpGolombWriter.writeUnsigned(writer, info.bitRateValueMinus1[i]);
            ExpGolombWriter.writeUnsigned(writer, info.cpbSizeValueMinus1[i]);
            writer.writeBit(info.cbrFlag[i] ? 1 : 0);
        }
        ExpGolombWriter.writeBits(writer, info.initialCpbRemovalDelayLength, 5);
        ExpGolombWriter.writeBits(writer, info.cpbRemovalDelayLength, 5);
        ExpGolombWriter.writeBits(writer, info.dpbOutputDelayLength, 5);
        ExpGolombWriter.writeBits(writer, info.timeOffsetLength, 5);
    }
}
