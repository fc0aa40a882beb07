package norterex;

/**
 * The unit in which a diff panel marks the changes inside changed lines.
 */
public enum DiffGranularity {
    LINES,
    CHARACTERS
}
