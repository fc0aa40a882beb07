/*
 * Checks, for each path of a tree comparison, that the two joined trees hold the same entry, and
 * throws at the first difference; a walk that ends without exception found them equal.
 */
package norterex;

import java.util.Objects;

/**
 * Compares the two trees of a detached join entry by entry and fails the walk with
 * DETACHED_JOIN_CONSISTENCY_CHECK at the first path where they differ.
 */
final class JoinCheckHandler implements TreeComparisonListener {

    private final DetachedJoinTask task;

    JoinCheckHandler(DetachedJoinTask task) {
        this.task = task;
    }

    @Override
    public void onPair(TreeComparison comparison) {
        final GitTreeEntry first = comparison.getEntry(0);
        final GitTreeEntry second = comparison.getEntry(1);
        // A null entry counts as absent, like one that does not exist; paths absent from both
        // trees pass.
        final boolean firstExists = first != null && first.exists();
        final boolean secondExists = second != null && second.exists();
        if (firstExists != secondExists) {
            throw new EditorException(ErrorCode.DETACHED_JOIN_CONSISTENCY_CHECK,
                                      "'" + comparison.getPath() + "' exists in only one of the trees joined for " + task + ".");
        }
        // Both exist here, so mode and object id must match; Objects.equals also copes with a null
        // id.
        if (firstExists && (first.getFileMode() != second.getFileMode() || !Objects.equals(first.getObjectId(), second.getObjectId()))) {
            throw new EditorException(ErrorCode.DETACHED_JOIN_CONSISTENCY_CHECK,
                                      "'" + comparison.getPath() + "' differs between the trees joined for " + task + ".");
        }
    }

    @Override
    public void onFinish(TreeComparison comparison) {
    }
}
