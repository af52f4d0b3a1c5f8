package blocks;

/**
 * A block that can be both read and written; BlockAllocator hands these out.
 */
public interface Block extends ReadableBlock, WritableBlock
{
}
