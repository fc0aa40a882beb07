package norterex;

/**
 * The cached texts of the lines of a blame view.
 */
public interface LineCache {
}
