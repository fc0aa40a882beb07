package norterex;

/**
 * Told when the selection of a blame view changes.
 */
public interface BlameListener {
}
