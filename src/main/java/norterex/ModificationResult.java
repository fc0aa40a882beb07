package norterex;

/**
 * Whether a working tree file differs from its Index version; INACCESSIBLE when it could not be
 * read to tell.
 */
public enum ModificationResult {
    FALSE,
    TRUE,
    INACCESSIBLE
}
