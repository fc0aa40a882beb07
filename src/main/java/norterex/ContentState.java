package norterex;

/**
 * What a window shows: nothing yet, or content.
 */
public enum ContentState {
    EMPTY,
    READY
}
