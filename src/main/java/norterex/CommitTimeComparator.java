/*
 * Orders commits by their date in milliseconds, which lets SquashDialog find the oldest commit
 * with Collections.min.
 */
package norterex;

class CommitTimeComparator extends LongValueComparator {

    final SquashDialog dialog;

    CommitTimeComparator(SquashDialog dialog) {
        super();
        this.dialog = dialog;
    }

    protected long getCommitTime(EditableCommit commit) {
        return commit.getDate().getTime();
    }

    @Override
    protected long getSortValue(Object commit) {
        return getCommitTime((EditableCommit) commit);
    }
}
