package norterex;

/**
 * Draws the annotation column of a blame view.
 */
public interface BlameRenderer {
}
