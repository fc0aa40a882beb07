package norterex;

/**
 * Recognizes the marker lines that enclose a merge conflict in a file.
 */
public interface ConflictDetector {

    boolean isConflictStart(String line);

    boolean isConflictSeparator(String line);

    boolean isConflictEnd(String line);
}
