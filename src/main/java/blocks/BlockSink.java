package blocks;

/**
 * Where WritableBlock.copyTo sends a block's bytes.
 */
public interface BlockSink
{
}
