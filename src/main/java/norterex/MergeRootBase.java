package norterex;

/**
 * The root of a merge tree: the nodes of the tree refer to it.
 */
public abstract class MergeRootBase {
    protected MergeRootBase() {
    }
}
