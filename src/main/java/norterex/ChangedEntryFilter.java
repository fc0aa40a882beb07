/*
 * Pairwise tree filter that marks an entry as interesting when the two sides differ in file-ness,
 * kind, existence or skipped flag, or when their object ids fail the CompareUtils.a check; it
 * always descends.
 */
package norterex;


class ChangedEntryFilter implements TreeChangeFilter {

    @Override
    public boolean isInteresting(TreeComparison comparison) {
        // Only two-way comparisons are handled: entry 0 and entry 1 are read without checking for
        // more trees.
        Checks.assertEquals(2, comparison.getTreeCount());
        GitTreeEntry a = comparison.getEntry(0);
        GitTreeEntry b = comparison.getEntry(1);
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
