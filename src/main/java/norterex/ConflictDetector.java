package norterex;

/**
 * Recognizes the marker lines that enclose a merge conflict in a file.
 */
public interface ConflictDetector {

    /** Recognizes the standard markers, "<<<<<<< ", "=======" and ">>>>>>> ". */
    ConflictDetector DEFAULT = new ConflictMarkerDetector();

    boolean isConflictStart(String line);

    boolean isConflictSeparator(String line);

    boolean isConflictEnd(String line);
}
