package norterex;

/**
 * How a tree row is to be drawn, as the tree renderer passes it on.
 */
public interface DrawHints {
}
