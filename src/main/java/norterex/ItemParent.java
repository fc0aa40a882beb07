package norterex;

/**
 * What an {@link ItemNode} hangs below: another node's children or the root of the tree.
 */
public interface ItemParent {
}
