package app.persistent;

/**
 * A node of the binary search tree behind {@link PersistentMap}. The keys
 * stored in a node are relative to the parent {@link TreeNode} and not a
 * distinct value. Therefore a stored key can be thought of as an offset which
 * will need to be summed along the path from the root to get the actual key
 * value.
 *
 * This class contains no mutable fields, it is immutable. Changes, such as
 * insertion, removal or balancing, result in the return of a new object with
 * the resultant key-layout and recalculated {@code size} fields.
 *
 * The tree is kept balanced by comparing the sizes of the subtrees of a node.
 *
 * @param <V> The Value type of the tree.
 */
public final class TreeNode<V>
{
    /**
     * Shared empty node. Every leaf created by put uses it as both children, so children are never
     * null below a non-empty node.
     */
    public static final TreeNode<Object> EMPTY = new TreeNode<>();
    public final long key;
    public final V value;
    public final TreeNode<V> left;
    public final TreeNode<V> right;
    public final int size;

    /**
     * Construct an empty node.
     */
    public TreeNode()
    {
        size = 0;
        key = 0;
        value = null;
        left = null;
        right = null;
    }

    /**
     * A constructor for a non-empty tree node.
     * @param key The key of this node relative to its parent.
     * @param value The value referenced by this node.
     * @param left The left subtree.
     * @param right The right subtree.
     */
    public TreeNode(final long key, final V value, final TreeNode<V> left,
            final TreeNode<V> right)
    {
        this.key = key;
        this.value = value;
        this.left = left;
        this.right = right;
        // Counts nodes, not keys. Both children must be non-null, using the empty node for "none".
        size = 1 + left.size + right.size;
    }

    /**
     * Builds a node from the given parts. When one subtree holds at least
     * five times as many nodes as the other, the node is rotated once or
     * twice towards the smaller side. The relative keys of moved nodes are
     * adjusted so that the order of the keys is kept.
     * @param key The key relative to the parent to be placed in the new node.
     * @param value The value at this node's key, to be placed in the new node.
     * @param left The left subtree.
     * @param right The right subtree.
     * @return The new tree if a rotation was required, else a new node with these
     * params as its fields.
     */
    public static <V> TreeNode<V> balance(final long key, final V value,
            final TreeNode<V> left, final TreeNode<V> right)
    {
        final int left_size = left.size;
        final int right_size = right.size;
        int balance_factor = left_size + right_size;
        // With at most one node below, neither side can be five times the other, so no rotation is
        // needed.
        if (balance_factor <= 1)
        {
            return new TreeNode<>(key, value, left, right);
        }

        // Left-heavy when left holds at least five times the nodes of right. For example, left 5
        // and right 1 rotates, but left 4 and right 1 does not.
        balance_factor = 5 * right_size;
        if (left_size >= balance_factor)
        {
            final TreeNode<V> left_subtree = left.left;
            final TreeNode<V> mid_subtree = left.right;
            // A single rotation is used when the inner subtree is smaller than twice the outer
            // one. Otherwise a double rotation lifts the inner subtree's root.
            if (mid_subtree.size < (2 * left_subtree.size))
            {
                // The left child becomes the root. Worked example: key 10 and left.key -4 give a
                // new root of 6, and the old root gets -(-4) = 4 below it, which is still 10. A
                // mid key of 2 (absolute 8) becomes 2 + (-4) = -2 under the old root, which is
                // still absolute 8.
                return new TreeNode<>(key + left.key, left.value,
                        left_subtree, new TreeNode<>(-left.key, value,
                        mid_subtree.withKey(mid_subtree.key + left.key),
                        right));
            }
            final long mid_subtree_key = mid_subtree.key;
            final TreeNode<V> left_mid_subtree = mid_subtree.left;
            final TreeNode<V> right_mid_subtree = mid_subtree.right;
            // The mid root rises to the top. The old left child sits -mid.key below it and the old
            // root sits -(left.key + mid.key) below it. Each grandchild adds back the offsets of
            // the nodes that no longer lie on its path.
            return new TreeNode<>(key + left.key + mid_subtree_key,
                    mid_subtree.value, new TreeNode<>(-mid_subtree_key,
                    left.value, left_subtree,
                    left_mid_subtree.withKey(left_mid_subtree.key +
                            mid_subtree_key)), new TreeNode<>(-left.key-
                    mid_subtree.key, value, right_mid_subtree.withKey(
                    right_mid_subtree.key + mid_subtree.key + left.key), right));
        }

        balance_factor = 5 * left_size;
        // Mirror of the left-heavy case, with the same factor of five.
        if (right_size >= balance_factor)
        {
            final TreeNode<V> mid_subtree = right.left;
            final TreeNode<V> right_subtree = right.right;
            if (mid_subtree.size < (2 * right_subtree.size))
            {
                return new TreeNode<>(key + right.key, right.value,
                        new TreeNode<>(-right.key, value, left,
                        mid_subtree.withKey(mid_subtree.key + right.key)),
                        right_subtree);
            }
            final long mid_subtree_key = mid_subtree.key;
            final TreeNode<V> left_mid_subtree = mid_subtree.left;
            final TreeNode<V> right_mid_subtree = mid_subtree.right;
            return new TreeNode<>(key + mid_subtree_key + right.key,
                    mid_subtree.value, new TreeNode<>(-right.key-
                    mid_subtree_key, value, left, left_mid_subtree.withKey(
                    left_mid_subtree.key + mid_subtree_key + right.key)),
                    new TreeNode<>(-mid_subtree.key, right.value,
                    right_mid_subtree.withKey(right_mid_subtree.key +
                            mid_subtree.key), right_subtree));
        }
        // Both sides are within the ratio, so no rotation is done.
        return new TreeNode<>(key, value, left, right);
    }

    /**
     * Create a new key/value pair in the tree.
     *
     * @param key the key, relative to the parent of this node
     * @param value the value
     * @return The updated tree, or this node if nothing changed. This tree is
     * unmodified
     */
    public TreeNode<V> put(long key, final V value)
    {
        if (size == 0)
        {
            // The new leaf takes this empty node as both children, so all leaves share one
            // sentinel.
            return new TreeNode<>(key, value, this, this);
        }

        if (key < this.key)
        {
            // Child keys are relative to this node, so its key is subtracted before descending.
            // For example, this.key 10 and key 3 search for -7 on the left.
            key -= this.key;
            return withChildren(left.put(key, value), right);
        }
        if (key > this.key)
        {
            key -= this.key;
            return withChildren(left, right.put(key, value));
        }
        // The value is compared by reference, not equals(). Returning this lets == checks up the
        // tree see that nothing changed.
        if (value == this.value)
        {
            return this;
        }
        return new TreeNode<>(key, value, left, right);
    }

    /**
     * Helper method to replace a node's children with a new set, in a balanced
     * way.
     * @param new_left The left child to replace.
     * @param new_right The right child to replace.
     * @return This node if the children are unchanged, else a balanced tree.
     */
    public final TreeNode<V> withChildren(final TreeNode<V> new_left,
            final TreeNode<V> new_right)
    {
        // Reference comparison lets an unchanged path return this at every level, up to
        // PersistentMap.put.
        if ((new_left == left) && (new_right == right))
        {
            return this;
        }
        return balance(key, value, new_left, new_right);
    }

    /**
     * Returns a copy of this node with another relative key.
     * @param new_key The new key, relative to the parent.
     * @return This node if it is empty or already has the key, else a new node.
     */
    public final TreeNode<V> withKey(final long new_key)
    {
        // The empty sentinel is never copied, since its key is not used.
        if ((size != 0) && (new_key != key))
        {
            return new TreeNode<>(new_key, value, left, right);
        }
        return this;
    }

    /**
     * Removes the entry with the given key from the tree with this node as
     * its root.
     * @param key The key to remove, relative to the parent of this node.
     * @return This if there is no entry with the id {@code key}, else the
     * balanced tree without it.
     */
    public TreeNode<V> removeKey(final long key)
    {
        if (size == 0)
        {
            return this;
        }

        if (key < this.key)
        {
            return withChildren(left.removeKey(key - this.key), right);
        }
        if (key > this.key)
        {
            return withChildren(left, right.removeKey(key - this.key));
        }

        // NOTE: This path actually returns a subtree of this element.
        if (left.size == 0)
        {
            // The promoted child's key was relative to this node. Adding this.key makes it
            // relative to this node's parent.
            return right.withKey(right.key + this.key);
        }
        if (right.size == 0)
        {
            return left.withKey(left.key + this.key);
        }

        // Both subtrees are present: this node is replaced by the lowest
        // element of the right subtree, which is removed from there.
        // First, get the relative key of the lowest element in the right subtree
        final long lowest_child_key;
        // If right has no left child, right itself holds the lowest key.
        if (right.left.size == 0)
        {
            lowest_child_key = right.key;
        }
        else
        {
            // sumKeys gives the leftmost offset relative to right, and right.key makes it relative
            // to this node.
            lowest_child_key = right.key + right.left.sumKeys();
        }

        // Now we have the relative key, recover the value it refers to and
        // remove it.
        final long absolute_key = lowest_child_key + this.key;
        // absolute_key - this.key equals lowest_child_key, which is relative to this node as
        // right's methods expect. absolute_key itself is relative to this node's parent.
        final V new_value = right.get(absolute_key - this.key);
        TreeNode<V> new_right = right.removeKey(absolute_key - this.key);

        // Make the remaining subtrees relative to the new key.
        new_right = new_right.withKey(new_right.key + this.key - absolute_key);

        // The successor takes this node's place. Both subtrees are re-based by this.key -
        // absolute_key. For example, with this.key 10 and successor 13, a left key of -5 becomes
        // -8, so it still points to 5.
        return balance(absolute_key, new_value, left.withKey(
                left.key + this.key - absolute_key), new_right);
    }

    /**
     * Sums the relative keys along the left edge of the tree with this node
     * as its root.
     * Note: precondition is that {@code this.size > 0}.
     * @return The key that accesses the left-most element in this subtree.
     */
    public final long sumKeys()
    {
        // Requires size > 0, because the empty node's left is null.
        if (left.size == 0)
        {
            return key;
        }
        return key + left.sumKeys();
    }

    /**
     * Search the tree and return the value this key maps to, or null if the
     * key is not mapped in this tree.
     * @param key The key to search for, this key is relative to the parent
     *            node of this TreeNode.
     * @return The value for this key, if present, else {@code null}.
     */
    public V get(final long key)
    {
        if (size == 0)
        {
            return null;
        }

        // Subtracting each node's key on the way down turns the key into an offset from the
        // current node.
        final long relative_key = key - this.key;
        if (relative_key == 0)
        {
            return value;
        }

        return (relative_key < 0) ? left.get(relative_key) :
                right.get(relative_key);
    }
}
