package norterex;

/**
 * How files are extracted into a prepared directory.
 */
public enum ExtractionOptions {
    /** Existing files of the directory are replaced. */
    DEFAULT
}
