package norterex;

/**
 * Decides which items a view shows.
 */
public interface ViewFilter extends TreeFilterSource {
}
