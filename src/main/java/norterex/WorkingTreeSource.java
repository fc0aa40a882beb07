package norterex;

/**
 * The log source of the working tree (and index); only the single LogSource.WORKING_TREE exists.
 */
final class WorkingTreeSource extends LogSource {
    WorkingTreeSource() {
    }

    @Override
    public String toString() {
        return "working-tree";
    }
}
