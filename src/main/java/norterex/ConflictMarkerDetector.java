package norterex;

/**
 * Recognizes the standard three-way conflict marker lines.
 */
final class ConflictMarkerDetector implements ConflictDetector {

    @Override
    public boolean isConflictStart(String line) {
        // The trailing space is required, so a line of bare angle brackets does not match.
        return line.startsWith("<<<<<<< ");
    }

    @Override
    public boolean isConflictSeparator(String line) {
        // Matches any line that ends with the separator, not only one made of it.
        return line.endsWith("=======");
    }

    @Override
    public boolean isConflictEnd(String line) {
        // Matches the marker anywhere in the line, followed by a space.
        return line.contains(">>>>>>> ");
    }

}
