package norterex;

/**
 * Receives the context menu entries a tree model contributes for a node.
 */
public interface MenuCollector {
}
