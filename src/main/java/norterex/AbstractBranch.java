package norterex;

/**
 * A branch item a log can be opened for.
 */
public interface AbstractBranch extends ActionItem {
}
