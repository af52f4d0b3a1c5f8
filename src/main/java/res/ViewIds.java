/*
 * Holds one fixed integer view id, assigned in a static initializer.
 */
package res;

public final class ViewIds {
    public static final int view_tree_view_model_store_owner;
    static {
        view_tree_view_model_store_owner = 2131362933;
    }
}
