package norterex;

/**
 * The contents that the built-in compare of a blame view shows.
 */
public interface InternalDiffSource {
}
