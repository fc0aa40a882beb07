package norterex;

/**
 * A node a tree view paints a row for.
 */
public interface ViewNode {
}
