/*
 * Byte-writable block that can copy a byte range into a BlockSink.
 */
package blocks;

public interface WritableBlock
{
  public void put(long offset, byte value);

  public long length();

  public void copyTo(BlockSink out, long offset, long start, long end);
}
