/*
 * Treats a ref as a graph root if the revision contains its name, or if it is the head and the
 * revision contains HEAD.
 */
package norterex;

public class RootRefFilter implements RootRefMatcher {
    public boolean isRootFor(CommitRowRef ref, FileRevision revision) {
        return revision.containsRef(ref.getRefName()) || ref.isHead() && revision.containsRef(GitRef.HEAD);
    }

    @Override
    public boolean isRootRef(SortableEntry entry, GraphModel model) {
        return this.isRootFor((CommitRowRef) entry, (FileRevision) model);
    }
}
