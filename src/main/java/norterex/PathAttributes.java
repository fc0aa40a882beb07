package norterex;

/**
 * Receives the changes found in a watched tree.
 */
public interface PathAttributes extends FileChangeListener {
}
