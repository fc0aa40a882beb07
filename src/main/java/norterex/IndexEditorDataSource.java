package norterex;

/**
 * How the compare and conflict windows of the index editor's compare service find conflict
 * markers: the markers Git writes ("<<<<<<<", "=======", ">>>>>>>").
 */
final class IndexEditorDataSource implements ConflictDetector {

    @Override
    public boolean isConflictStart(String line) {
        return ConflictDetector.DEFAULT.isConflictStart(line);
    }

    @Override
    public boolean isConflictSeparator(String line) {
        return ConflictDetector.DEFAULT.isConflictSeparator(line);
    }

    @Override
    public boolean isConflictEnd(String line) {
        return ConflictDetector.DEFAULT.isConflictEnd(line);
    }
}
