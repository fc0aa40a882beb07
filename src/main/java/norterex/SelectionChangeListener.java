package norterex;

/**
 * Told when the focused row of a view changes; row indexes are -1 for no row.
 */
@FunctionalInterface
public interface SelectionChangeListener {

    void selectionChanged(int oldRow, int newRow);
}
