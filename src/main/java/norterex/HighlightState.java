package norterex;

/**
 * How a commit is highlighted in a history: as one of the selected commits, or as part of their
 * history.
 */
public enum HighlightState {
    selected,
    history
}
