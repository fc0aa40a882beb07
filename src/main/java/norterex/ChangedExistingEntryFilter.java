/*
 * Pairwise tree filter like CHANGED, except that an entry lacking an object id on either side
 * counts as interesting at once; it always descends.
 */
package norterex;


class ChangedExistingEntryFilter implements TreeChangeFilter {

    @Override
    public boolean isInteresting(TreeComparison comparison) {
        Checks.assertEquals(2, comparison.getTreeCount());
        GitTreeEntry a = comparison.getEntry(0);
        GitTreeEntry b = comparison.getEntry(1);
        // A null id on either side returns before any other comparison, so the mode, existence,
        // skipped and id checks below only run when both ids are present.
        if (a.getObjectId() == null) return true;

        if (b.getObjectId() == null) return true;

        return a.getFileMode().isFile() != b.getFileMode().isFile() ||
            a.getFileMode().getKind() != b.getFileMode().getKind() ||
            a.exists() != b.exists() ||
            a.isSkipped() != b.isSkipped() ||
            !CompareUtils.a(a.getObjectId(), b.getObjectId());
    }

    @Override
    public boolean shouldDescend(TreeComparison comparison) {
        return true;
    }
}
