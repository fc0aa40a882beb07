package norterex;

/**
 * Whether a view takes part in the actions of its window.
 */
public enum DisplayState {
    ACTIVE,
    INACTIVE
}
