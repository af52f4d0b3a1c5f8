/*
 * Implements VersionedParcel over an Android Parcel. Each field is written as a header of size and
 * id, followed by its value, and the size is patched in once the next field starts or the field is
 * closed. Reading seeks between headers with readField, then reads the value through the plain
 * Parcel accessors. Sub-parcels share the same Parcel and method caches but read within their own
 * start and end bounds. On output, each field needs a setOutputField call before its value, and
 * the last field needs closeField.
 */
package app.parcel;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.versionedparcelable.VersionedParcel;

import java.lang.reflect.Method;

public class ParcelVersionedParcel extends VersionedParcel {
    /**
     * Grows by two spaces for each nested sub-parcel.
     */
    public final String                  prefix;
    public final Parcel                  parcel;
    public final int                     dataStart;
    public final int                     dataEnd;
    /**
     * Maps a field id to the Parcel position of its header, so closeField can go back and write
     * the size.
     */
    public final SparseIntArray          positions;
    /**
     * -1 means no field is open, and closeField then writes nothing.
     */
    public       int                     pendingField;
    /**
     * Parcel position of the next field header to read; it starts at dataStart.
     */
    public       int                     readOffset;
    /**
     * Id of the last header read, or -1 before any header has been read.
     */
    public       int                     currentField;

    public ParcelVersionedParcel(final Parcel p) {
        // Covers the Parcel from its current position to its data size, with an empty prefix and
        // fresh method caches.
        this(p, p.dataPosition(), p.dataSize(), "", new ArrayMap<>(), new ArrayMap<>(), new ArrayMap<>());
    }

    public ParcelVersionedParcel(final Parcel p, final int dataStart, final int dataEnd, final String prefix, final ArrayMap<String, Method> m2, final ArrayMap<String, Method> m3, final ArrayMap<String, Class> m4) {
        super(m2, m3, m4);
        this.positions  = new SparseIntArray();
        this.pendingField       = -1;
        this.readOffset         = 0;
        this.currentField       = -1;
        this.parcel   = p;
        this.dataStart = dataStart;
        this.dataEnd   = dataEnd;
        this.readOffset  = this.dataStart;
        this.prefix = prefix;
    }

    @Override
    public boolean readField(final int n) {
        // Walk the field headers (size, id) until the requested id is found or passed.
        while (readOffset < dataEnd) {
            if (currentField == n) {
                return true;
            }
            // Compares ids as decimal text. For example, current 5 and requested 3 gives "5" >
            // "3", so the walk stops and returns false. The starting -1 sorts before any
            // non-negative id, because '-' precedes the digits.
            if (String.valueOf(currentField).compareTo(String.valueOf(n)) > 0) {
                break;
            }
            // Seeks to the header and reads size, then id. This leaves the Parcel at the field's
            // value and moves readOffset past the whole field.
            parcel.setDataPosition(readOffset);
            final int size = parcel.readInt();
            currentField = parcel.readInt();
            readOffset += size;
        }
        // After the loop, a match is only possible when the last header read has id n.
        return currentField == n && true;
    }

    @Override
    public void writeParcelable(final Parcelable parcelable) {
        parcel.writeParcelable(parcelable, 0);
    }

    @Override
    public void writeStrongInterface(final IInterface iface) {
        parcel.writeStrongInterface(iface);
    }

    @Override
    public void writeStrongBinder(final IBinder binder) {
        parcel.writeStrongBinder(binder);
    }

    @Override
    public void writeBoolean(final boolean b) {
        // Written as an int 1 or 0; readBoolean treats any non-zero value as true.
        parcel.writeInt(b ? 1 : 0);
    }

    @Override
    public void writeString(final String s) {
        parcel.writeString(s);
    }

    @Override
    public void writeCharSequence(final CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, parcel, 0);
    }

    @Override
    public void writeDouble(final double n) {
        parcel.writeDouble(n);
    }

    @Override
    public void writeFloat(final float n) {
        parcel.writeFloat(n);
    }

    @Override
    public void writeLong(final long n) {
        parcel.writeLong(n);
    }

    @Override
    public void writeInt(final int n) {
        parcel.writeInt(n);
    }

    @Override
    public void writeByteArray(final byte[] array) {
        if (array != null) {
            // An outer length comes first, then Parcel.writeByteArray, which writes its own length
            // before the bytes. Null writes only the outer -1.
            parcel.writeInt(array.length);
            parcel.writeByteArray(array);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeByteArray(final byte[] array, final int n, final int n2) {
        if (array != null) {
            // The length prefix is the slice length n2, since only n2 bytes from n are written.
            // A reader that sizes its buffer from this prefix expects n2 bytes.
            parcel.writeInt(n2);
            parcel.writeByteArray(array, n, n2);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public void writeBundle(final Bundle bundle) {
        parcel.writeBundle(bundle);
    }

    @Override
    public void setOutputField(final int pendingField) {
        this.closeField();
        this.pendingField = pendingField;
        // Records where the header starts, then writes a size placeholder of 0 and the id.
        this.positions.put(this.pendingField, this.parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(this.pendingField);
    }

    @Override
    public void closeField() {
        // Nothing happens while pendingField is still -1, as before the first setOutputField.
        if (this.pendingField >= 0) {
            final int value = this.positions.get(this.pendingField);
            final int dataPosition = this.parcel.dataPosition();
            this.parcel.setDataPosition(value);
            // The size counts from the header start, so it includes the 8-byte header. For a
            // header at 100 and a single int value, the position is 112 and 12 is written at 100;
            // readField then steps from 100 straight to 112.
            this.parcel.writeInt(dataPosition - value);
            this.parcel.setDataPosition(dataPosition);
        }
    }

    @Override
    public VersionedParcel createSubParcel() {
        // The sub-parcel starts at the current position. It ends at the parent's dataEnd if
        // nothing has been read yet; otherwise it ends at readOffset, the next header. The method
        // caches are passed on, not copied afresh.
        return new ParcelVersionedParcel(this.parcel, this.parcel.dataPosition(), (this.readOffset == this.dataStart) ? this.dataEnd : this.readOffset, this.prefix + "  ", super.mReadCache, super.mWriteCache, super.mParcelizerCache);
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        // The class loader of this class is used to resolve the Parcelable's class.
        return parcel.readParcelable(ParcelVersionedParcel.class.getClassLoader());
    }

    @Override
    public IBinder readStrongBinder() {
        return parcel.readStrongBinder();
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public CharSequence readCharSequence() {
        // Reads the format written by TextUtils.writeToParcel in writeCharSequence.
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public double readDouble() {
        return parcel.readDouble();
    }

    @Override
    public float readFloat() {
        return parcel.readFloat();
    }

    @Override
    public long readLong() {
        return parcel.readLong();
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public byte[] readByteArray() {
        // Reads the outer length written by writeByteArray, where -1 means null.
        // Parcel.readByteArray then fills the buffer and requires the inner length to equal this
        // length.
        final int length = parcel.readInt();
        if (length < 0) {
            return null;
        }
        final byte[] array = new byte[length];
        parcel.readByteArray(array);
        return array;
    }

    @Override
    public Bundle readBundle() {
        return parcel.readBundle(ParcelVersionedParcel.class.getClassLoader());
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }
}
