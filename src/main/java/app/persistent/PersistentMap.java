package app.persistent;

/**
 * An immutable Map<int, V> implementation.
 * @param <V> the value type of the map.
 */
public final class PersistentMap<V>
{
    /**
     * Shared empty map built on the shared empty tree node.
     */
    public static final PersistentMap<Object> EMPTY = new PersistentMap<>(
            TreeNode.EMPTY);
    public final TreeNode<V> root;

    /**
     * Construct a map with a defined root.
     * @param root The root node for this map.
     */
    public PersistentMap(final TreeNode<V> root)
    {
        this.root = root;
    }

    /**
     * Create a new key/value pair in the map.
     *
     * @param key   the key
     * @param value the value
     * @return The updated PersistentMap. This map is unmodified
     */
    public PersistentMap<V> put(final int key,
                                                     final V value)
    {
        // The int key is widened to long. At the root the key is absolute, since the root has no
        // parent.
        final TreeNode<V> new_root = root.put(key, value);
        // The tree returns the same root when nothing changed, and so does this map.
        if (new_root == root)
        {
            return this;
        }
        return new PersistentMap<>(new_root);
    }
}
