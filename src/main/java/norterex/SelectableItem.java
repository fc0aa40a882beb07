package norterex;

/**
 * An item of a repository tree that can be selected.
 */
public interface SelectableItem {
}
