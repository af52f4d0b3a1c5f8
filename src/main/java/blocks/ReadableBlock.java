/*
 * Read-only byte access to a block by 64-bit offset and length.
 */
package blocks;

public interface ReadableBlock
{
  public byte get(long offset);

  public long length();
}
