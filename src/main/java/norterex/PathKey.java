package norterex;

/**
 * Marks the key of a tree node that stands for a path.
 */
public interface PathKey {
}
