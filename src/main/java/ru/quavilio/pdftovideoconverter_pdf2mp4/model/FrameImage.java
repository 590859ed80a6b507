package ru.quavilio.pdftovideoconverter_pdf2mp4.model;

import android.os.Parcel;
import android.os.Parcelable;

import files.FileEntry;

// Кадр видео
public class FrameImage extends FileEntry implements Parcelable {

  /**
   * Frames built with the path and name constructor start with 1000 for both values and index 0.
   */
  public long frameDuration = 1000;
  public long frameInterval = 1000;
  public int frameIndex = 0;

  public FrameImage(String path, String name) {
    super(path, name);
  }

  // Параметры кадра (frameDuration, frameInterval, frameIndex) не участвуют в сравнении
  @Override
  public final boolean equals(Object o) {
    // Two frames of the same file at different positions are equal. path and name must be
    // non-null, or this throws NullPointerException.
    if (o instanceof FrameImage) {
      FrameImage other = (FrameImage) o;
      return path.equals(other.path) && name.equals(other.name);
    }
    return false;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  // Записываем в Parcel сначала поля родителя FileEntry, потом свои поля.
  // Именно такой порядок надо сохранить также и в конструкторе для чтения.
  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // Five values are written: two strings, two longs, one int. The Parcel constructor must read
    // exactly these types.
    dest.writeString(path);
    dest.writeString(name);
    dest.writeLong(frameDuration);
    dest.writeLong(frameInterval);
    dest.writeInt(frameIndex);
  }

  public static final Creator<FrameImage> CREATOR = new Creator<FrameImage>() {
    // Создание объекта из Parcel
    @Override
    public final FrameImage createFromParcel(Parcel in) {
      return new FrameImage(in);
    }

    @Override
    public final FrameImage[] newArray(int size) {
      return new FrameImage[size];
    }
  };

  // Конструктор для чтения из Parcel.
  // Сначала читаем базовые поля FileEntry через super(),
  // затем свои поля в том же порядке что и при записи.
  public FrameImage(Parcel r) {
    // Java evaluates arguments left to right, so the first readString becomes path and the second
    // becomes name.
    super(r.readString(), r.readString());
    this.frameDuration = r.readLong();
    this.frameInterval = r.readLong();
    this.frameIndex = r.readInt();
  }
}
