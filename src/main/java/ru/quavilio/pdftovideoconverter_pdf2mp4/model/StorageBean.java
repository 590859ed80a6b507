package ru.quavilio.pdftovideoconverter_pdf2mp4.model;

import android.os.Parcel;
import android.os.Parcelable;

// Хранится информация о хранилище
public class StorageBean implements Parcelable {

  public String path;
  public String displayName;
  public boolean removable;
  public long totalBytes;
  public long freeBytes;

  /**
   * Leaves both strings null, removable false and both sizes 0. Parcel.writeString accepts null,
   * so such an object still parcels.
   */
  public StorageBean() {

  }

  /**
   * Reads in the same order as writeToParcel.
   */
  public StorageBean(Parcel p) {
    path = p.readString();
    displayName = p.readString();
    // The boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
    removable = p.readByte() != 0;
    totalBytes = p.readLong();
    freeBytes = p.readLong();
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  // Порядок записи: path → displayName → removable → totalBytes → freeBytes.
  // Именно в таком порядке должен быть конструктор, читающий из Parcel —
  // иначе объект будет создан из перепутанных данных и вернёт неверные значения.
  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    dest.writeString(path);
    dest.writeString(displayName);
    dest.writeByte((byte) (removable ? 1 : 0));
    dest.writeLong(totalBytes);
    dest.writeLong(freeBytes);
  }

  public static final Creator<StorageBean> CREATOR = new Creator<StorageBean>() {
    // Создание нового StorageBean, читаем поля в том же порядке, в каком они были записаны в writeToParcel()
    @Override
    public final StorageBean createFromParcel(Parcel r) {
      return new StorageBean(r);
    }

    @Override
    public final StorageBean[] newArray(int size) {
      return new StorageBean[size];
    }
  };
}
