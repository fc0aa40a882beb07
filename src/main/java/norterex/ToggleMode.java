package norterex;

/**
 * Whether an action shows a checked state.
 */
public enum ToggleMode {
    off,
    check
}
