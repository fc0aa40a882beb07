package norterex;

/**
 * Whether an action is shown; debugging actions start with off.
 */
public enum Visibility {
    on,
    off
}
