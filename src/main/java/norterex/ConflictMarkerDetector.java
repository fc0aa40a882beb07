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
        // Matches only a line made of the separator.
        return line.equals("=======");
    }

    @Override
    public boolean isConflictEnd(String line) {
        // Matches the marker at the start of the line, followed by a space.
        return line.startsWith(">>>>>>> ");
    }

}
