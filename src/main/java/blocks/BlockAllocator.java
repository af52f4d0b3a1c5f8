/*
 * Allocates blocks by size and releases them singly or all together.
 */
package blocks;

public interface BlockAllocator
{
  public Block alloc(long size);
  public void free(Block h);
  public void freeAll();
}
