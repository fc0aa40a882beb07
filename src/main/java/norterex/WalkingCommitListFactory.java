/*
 * For each branch, the offset from the map (0 when absent) is both the number of newest commits
 * dropped from the walk and the offset stored with the list. Because of this, a list index plus
 * the offset counts first-parent steps back from the branch tip, which ParentGraph uses as a
 * revision.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;

/*
 * Builds the commit list of each branch by walking first parents from the branch tip.
 */
public class WalkingCommitListFactory implements CommitListFactory
{
    private final GitSvnRepository repository;
    private final BranchTipResolver tipResolver;

    public WalkingCommitListFactory(GitSvnRepository repository) {
        this.repository = repository;
        this.tipResolver = new BranchTipResolver(repository);
    }

    @Override
    @NotNull
    public CommitLists build(@NotNull Collection refs, @NotNull Map offsets) {
        CommitLists commitLists = new CommitLists();

        for(Branch ref : (Collection<Branch>) refs) {
            Integer offsetNum = (Integer)offsets.get(ref);
            int offset = (offsetNum == null) ? 0 : offsetNum.intValue();

            commitLists.put(ref, walkCommits(ref, offset), offset);
        }

        return commitLists;
    }

    @SneakyThrows
    @NotNull
    private List walkCommits(@NotNull Branch ref, int offset)
    {
        List lst = new ArrayList();
        Commit commit = tipResolver.resolve(ref);
        if (commit == null) {
            // An unresolved tip gives an empty list, and build still stores the offset with it.
            return Collections.emptyList();
        }

        // the first 'offset' commits are skipped
        int remaining = offset;
        // The walk stops before the first commit that has metadata, or when the parent is null.
        // For example, with offset 2 over c5, c4, c3, c2, where c1 has metadata, it stores [c3,
        // c2].
        for(; (commit != null) && !isTip(commit); commit = commit.getParent(0)) {
            if (remaining != 0) {
                remaining--;
            } else {
                lst.add(commit);
            }
        }

        // remaining is above zero only when the walk ended before offset commits were passed.
        // @SneakyThrows lets the checked CommitWalkException leave this method without a throws
        // clause.
        if (remaining > 0) {
            throw new CommitWalkException("Can't skip " + offset + " commits for branch " + ref);
        }

        return lst;
    }

    /*
     * The walk stops at a commit that the repository view resolves.
     */
    private boolean isTip(Commit commit) {
        return repository.getRepositoryView().findMetadata(commit.getId()) != null;
    }
}
