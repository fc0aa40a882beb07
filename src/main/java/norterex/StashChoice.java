package norterex;

/**
 * The user's answer whether local changes are stashed around an operation.
 */
public enum StashChoice {
    yes,
    no
}
