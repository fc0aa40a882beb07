package norterex;

/**
 * A node a tree view draws a label for.
 */
public interface LabeledNode {
}
