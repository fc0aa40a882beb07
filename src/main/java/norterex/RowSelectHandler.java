package norterex;

/**
 * Selects graph rows on request, e.g. when a commit link is followed.
 */
public interface RowSelectHandler {
    /**
     * With preserve, the currently focused row stays selected as well.
     */
    void select(GraphRow row, boolean preserve);

    boolean accepts(GraphRow row);
}
