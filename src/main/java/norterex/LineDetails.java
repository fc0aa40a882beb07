package norterex;

/**
 * The pane with the details of the selected line of a blame view.
 */
public final class LineDetails {
}
