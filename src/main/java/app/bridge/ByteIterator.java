/*
 * Walks the bytes of a zziy in index order. The length is read once at construction, and position
 * advances on each nextByte call. Removal is not supported.
 */
package app.bridge;

import com.google.android.gms.internal.measurement.zziy;

import java.util.NoSuchElementException;

public final class ByteIterator implements ByteIteratorBase {
  public int position;
  
  public final int size;
  
  public final zziy data;
  
  public ByteIterator(zziy bytes) {
    data = bytes;
    position = 0;
    size = bytes.zzd();
  }
  
  @Override
  public final Object next() {
    return nextByte();
  }
  
  @Override
  public final void remove() {
    throw new UnsupportedOperationException();
  }
  
  /**
   * Once position reaches the size captured at construction, this throws NoSuchElementException.
   */
  @Override
  public final byte nextByte() {
    int i = position;
    if (i < size) {
      position = i + 1;
      return data.zzb(i);
    } 
    throw new NoSuchElementException();
  }
  
  @Override
  public final boolean hasNext() {
    return (position < size);
  }
}
