/*
 * Contract for a list of long values: unboxed indexed reads, copies with a given capacity, and the
 * mutability controls of LongCollection.
 */
package app.bridge;

public interface LongList extends LongCollection<Long> {
  long getLong(int index);
  
  LongList mutableCopy(int capacity);
  
  @Override
  void makeImmutable();
  
  @Override
  boolean isMutable();
  
  @Override
  LongCollection mutableCopyWithCapacity(int capacity);
}
