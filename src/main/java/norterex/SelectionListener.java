package norterex;

/**
 * Selects rows of a tree on request, e.g. when a commit is revealed.
 */
public interface SelectionListener {
    boolean accepts(GraphRow node);

    void select(GraphRow node, boolean scroll);
}
