package norterex;

/**
 * The state of a tree row while it is drawn, as the tree renderer passes it on.
 */
public interface DrawState {
}
