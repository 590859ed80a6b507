/*
 * Writes FrameImage and StorageBean to a Parcel and reads them back, checking that every field set
 * survives the round trip. It also checks that FrameImage equality depends on path and name.
 * roundTrip is shared by both tests and fails if the reader leaves any written bytes unread.
 */
package ru.quavilio.pdftovideoconverter_pdf2mp4.model;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest {

    /**
     * Writing leaves the position at the end, so it is reset to 0 before the creator reads. A
     * dataAvail of 0 afterwards shows the reader consumed exactly what the writer wrote, so an
     * extra or unread field fails the test.
     */
    private static <T> T roundTrip(Parcelable value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        assertEquals(0, parcel.dataAvail());
        parcel.recycle();
        return copy;
    }

    @Test
    public void frameImageRoundTripAndEquality() {
        FrameImage frame = new FrameImage("/sdcard/p/page1.png", "page1.png");
        frame.frameDuration = 2500;
        frame.frameInterval = 300;
        frame.frameIndex = 7;
        FrameImage copy = roundTrip(frame, FrameImage.CREATOR);
        assertEquals("/sdcard/p/page1.png", copy.path);
        assertEquals("page1.png", copy.name);
        assertEquals(2500, copy.frameDuration);
        assertEquals(300, copy.frameInterval);
        assertEquals(7, copy.frameIndex);

        // The other frame keeps default duration, interval and index yet equals the frame, so
        // those fields take no part in equality. A changed path or name breaks it.
        FrameImage other = new FrameImage("/sdcard/p/page1.png", "page1.png");
        assertEquals(frame, other);
        assertNotEquals(frame, new FrameImage("/sdcard/p/page2.png", "page1.png"));
        assertNotEquals(frame, new FrameImage("/sdcard/p/page1.png", "page2.png"));
    }

    @Test
    public void storageBeanRoundTrip() {
        StorageBean bean = new StorageBean();
        bean.path = "/storage/ABCD-1234";
        bean.displayName = "SD card";
        bean.removable = true;
        // 64L << 30 is 68,719,476,736 bytes, beyond the int range, so a size that lost its high
        // bits in the parcel would fail the assertion.
        bean.totalBytes = 64L << 30;
        bean.freeBytes = 5L << 30;
        StorageBean copy = roundTrip(bean, StorageBean.CREATOR);
        assertEquals("/storage/ABCD-1234", copy.path);
        assertEquals("SD card", copy.displayName);
        assertTrue(copy.removable);
        assertEquals(64L << 30, copy.totalBytes);
        assertEquals(5L << 30, copy.freeBytes);
    }
}
