/*
 * Checks BitstreamHeader.parse on H.264 sequence parameter sets, using jcodec as the reference.
 * One SPS comes straight from jcodec's encoder. Another is that SPS rewritten with high-profile,
 * picture-order and VUI fields that the encoder leaves out. The HRD coding info is also written
 * with writeCodingInfo and read back with parseCodingInfo, and the same asserts run on both
 * copies. Two smaller tests cover an out-of-range chroma format and the SliceType table.
 */
package app.codec;

import static org.junit.Assert.*;

import bits.BitReader;
import bits.BitWriter;
import color.ChromaFormat;
import java.nio.ByteBuffer;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.HRDParameters;
import org.jcodec.codecs.h264.io.model.SeqParameterSet;
import org.jcodec.codecs.h264.io.model.VUIParameters;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;

public class BitstreamHeaderTest {

    // The SPS jcodec writes for a 40x24 frame, NAL header byte dropped.
    private static ByteBuffer encodedSps() {
        // A blank 40x24 picture is enough, since only the SPS among the NAL units of the 64 KiB
        // output is wanted.
        ByteBuffer out = H264Encoder.createH264Encoder().encodeFrame(
                Picture.create(40, 24, ColorSpace.YUV420J), ByteBuffer.allocate(1 << 16)).getData();
        for (ByteBuffer nal : H264Utils.splitFrame(out)) {
            // The low five bits of a NAL header byte are the unit type, and type 7 is a sequence
            // parameter set.
            if ((nal.get(0) & 0x1f) == 7) {
                // Consuming the header byte and removing emulation-prevention bytes makes the
                // slice begin at profile_idc, as parse expects.
                nal.get();
                H264Utils.unescapeNAL(nal);
                return nal.slice();
            }
        }
        throw new AssertionError("no SPS");
    }

    @Test
    public void parsesEncoderSps() {
        ByteBuffer raw = encodedSps();
        // jcodec reads a duplicate, which has its own position, so raw is still at its start when
        // BitstreamHeader parses it.
        SeqParameterSet ref = SeqParameterSet.read(raw.duplicate());
        BitstreamHeader h = BitstreamHeader.parse(raw);
        assertEquals(66, h.profileIdc);
        assertEquals(ref.levelIdc, h.levelIdc);
        assertEquals(ChromaFormat.YUV420, h.chromaFormat);
        assertEquals(ref.numRefFrames, h.maxNumRefFrames);
        // Sizes are coded minus one: 40 pixels need 3 macroblocks of 16 (48), stored as 2, and 24
        // need 2 (32), stored as 1. The 8 extra luma pixels in each direction, counted in 4:2:0
        // crop units of 2, give crops of 4.
        assertEquals(2, h.picWidthMbs);
        assertEquals(1, h.picHeightMapUnits);
        assertTrue(h.hasCropping);
        assertEquals(4, h.cropRight);
        assertEquals(4, h.cropBottom);
        // jcodec's encoder writes no VUI, so none is parsed.
        assertNull(h.vui);
    }

    @Test
    public void parsesHighProfileSpsWithVuiAndCodingInfoRoundTrips() {
        // These fields reach branches the encoder never writes: high profile brings chroma format
        // and bit depth, picture-order type 1 brings the offset cycle, and the VUI carries
        // extended SAR, colour, timing, NAL HRD, pic struct and bitstream restriction data.
        SeqParameterSet sps = SeqParameterSet.read(encodedSps());
        sps.profileIdc = 100;
        sps.chromaFormatIdc = ColorSpace.YUV422;
        sps.bitDepthLumaMinus8 = 2;
        sps.picOrderCntType = 1;
        sps.offsetForNonRefPic = -3;
        sps.offsetForRefFrame = new int[] {5, -6};
        sps.numRefFramesInPicOrderCntCycle = 2;
        VUIParameters v = sps.vuiParams = new VUIParameters();
        v.aspectRatioInfoPresentFlag = true;
        v.aspectRatio = org.jcodec.codecs.h264.io.model.AspectRatio.Extended_SAR;
        v.sarWidth = 4;
        v.sarHeight = 3;
        v.videoSignalTypePresentFlag = v.colourDescriptionPresentFlag = true;
        v.matrixCoefficients = 7;
        v.timingInfoPresentFlag = v.fixedFrameRateFlag = true;
        v.numUnitsInTick = 1001;
        HRDParameters hrd = v.nalHRDParams = new HRDParameters();
        hrd.cpbCntMinus1 = 1;
        hrd.bitRateScale = 15;
        // cpbCntMinus1 = 1 means two CPB entries, so each per-CPB array holds two values.
        hrd.bitRateValueMinus1 = new int[] {1000, 20000};
        hrd.cbrFlag = new boolean[] {false, true};
        hrd.cpbSizeValueMinus1 = new int[2];
        hrd.initialCpbRemovalDelayLengthMinus1 = 31;
        hrd.timeOffsetLength = 24;
        v.picStructPresentFlag = true;
        v.bitstreamRestriction = new VUIParameters.BitstreamRestriction();
        v.bitstreamRestriction.maxDecFrameBuffering = 4;
        ByteBuffer buf = ByteBuffer.allocate(256);
        sps.write(buf);
        // Flipping sets the limit to the written length and the position back to 0 for parse.
        buf.flip();

        BitstreamHeader h = BitstreamHeader.parse(buf);
        assertEquals(ChromaFormat.YUV422, h.chromaFormat);
        assertEquals(2, h.bitDepthLumaMinus8);
        assertEquals(-3, h.offsetForNonRefPic);
        assertArrayEquals(new int[] {5, -6}, h.refOffsets);
        VuiParameters vui = h.vui;
        assertSame(AspectRatio.EXTENDED_SAR, vui.aspectRatio);
        assertEquals(4, vui.sarWidth);
        assertEquals(7, vui.matrixCoefficients);
        assertEquals(1001, vui.numUnitsInTick);
        assertNull(vui.vclHrdParameters);
        assertTrue(vui.picStructPresent);
        assertEquals(4, vui.bitstreamRestriction.maxDecFrameBuffering);

        // The loop makes two passes. The first checks the parsed NAL HRD. In the second, the null
        // entry is replaced by a copy written with writeCodingInfo and read back, so one set of
        // asserts checks both parsing and the round trip.
        for (CodingInfo info : new CodingInfo[] {vui.nalHrdParameters, null}) {
            if (info == null) {
                ByteBuffer out = ByteBuffer.allocate(64);
                BitstreamHeader.writeCodingInfo(vui.nalHrdParameters, new BitWriter(out));
                BitReader reader = new BitReader(out);
                // The reader's first word is loaded into currentWord before parseCodingInfo reads
                // any bit.
                reader.currentWord = reader.readWord();
                info = BitstreamHeader.parseCodingInfo(reader);
            }
            assertEquals(1, info.cpbCntMinus1);
            assertEquals(15, info.bitRateScale);
            assertArrayEquals(hrd.bitRateValueMinus1, info.bitRateValueMinus1);
            assertArrayEquals(hrd.cbrFlag, info.cbrFlag);
            // The parsed length equals the coded minus-one value, 31, set above.
            assertEquals(31, info.initialCpbRemovalDelayLength);
            assertEquals(24, info.timeOffsetLength);
        }
    }

    @Test(expected = RuntimeException.class)
    public void chromaFormatAboveThreeThrows() {
        // profile 100, no flags, level 40, ue(0) id, ue(4) chroma format
        BitstreamHeader.parse(ByteBuffer.wrap(new byte[] {100, 0, 40, (byte) 0x94}));
    }

    @Test
    public void sliceTypesByOrdinal() {
        // VALUES must follow ordinals 0 to 4 in this order, and each type prints its short name.
        String[] names = "P B I SP SI".split(" ");
        SliceType[] types = {SliceType.PREDICTIVE, SliceType.BIPREDICTIVE, SliceType.INTRA,
                SliceType.SWITCHING_P, SliceType.SWITCHING_I};
        assertEquals(5, SliceType.VALUES.length);
        for (int i = 0; i < 5; i++) {
            assertSame(types[i], SliceType.VALUES[i]);
            assertEquals(i, types[i].ordinal);
            assertEquals(names[i], types[i].toString());
        }
    }
}
