package norterex;

/**
 * Told when what a pane shows on its tab changes.
 */
public interface PaneListener {

    /** The pane's info, see {@link Pane#getInfo()}, has changed. */
    void infoChanged();

    /** The pane was selected or deselected. */
    void selectionChanged();
}
