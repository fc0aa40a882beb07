package norterex;

/**
 * The clean and smudge filter settings Git applies to file content.
 */
public interface GitFilterSettings {
}
