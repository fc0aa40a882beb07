package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the refs of a repository, alone or together with the commits they point to.
 */
public final class RefLister {

    private final LocalGitRepository repository;

    public RefLister(@NotNull LocalGitRepository repository) {
        this.repository = repository;
    }

    /**
     * Every ref of the repository (HEAD included) with the commit it points to.
     */
    @NotNull
    public List<CommitRefPair> getRefs() {
        final RefDatabase refs = RefDatabase.load(repository.getGitRepo(), false);
        return new ArrayList<>(refs.toRefPairs(refs.getSortedRefNames()));
    }

    /**
     * Adds the tags, local branches and remote branches with their commits to the matching list;
     * a null list leaves that kind out. The same list may be given for several kinds.
     */
    public static void collectRefs(@Nullable List tags, @Nullable List localBranches, @Nullable List remoteBranches,
                                   @NotNull GitRepository repository) throws OperationFailedException {
        listRefs(tags, localBranches, remoteBranches, repository);
    }

    /**
     * Like {@link #collectRefs}.
     */
    public static void listRefs(@Nullable List tags, @Nullable List localBranches, @Nullable List remoteBranches,
                                @NotNull GitRepository repository) {
        final RefDatabase refs = RefDatabase.load(repository, false);
        for (GitRef name : refs.getSortedRefNames()) {
            final List target = name.isTag() ? tags : name.isBranch() ? localBranches : name.isRemoteOrBranch(true) ? remoteBranches : null;
            if (target != null) {
                target.add(new ObjectRefPair(refs.getCommit(name), name));
            }
        }
    }

    /**
     * Adds the refs accepted by the filter with their commits: branches (local and remote), tags
     * and all other refs each to their own list.
     */
    public static void collect(@NotNull RefDatabase refs, @NotNull List others, @NotNull List branches, @NotNull List tags,
                               @NotNull Predicate<GitRef> filter) throws OperationFailedException {
        for (GitRef name : refs.getSortedRefNames()) {
            if (!filter.test(name)) {
                continue;
            }
            final List target = name.isBranchOrRemote() ? branches : name.isTag() ? tags : others;
            target.add(new ObjectRefPair(refs.getCommit(name), name));
        }
    }

    /**
     * The refs below "refs/&lt;namespace&gt;/", sorted by their short names.
     */
    @NotNull
    public static List<GitRef> listRefs(@NotNull String namespace, @NotNull RefDatabase refs) {
        final String prefix = "refs/" + namespace + "/";
        final List<GitRef> result = new ArrayList<>();
        for (GitRef name : refs.getRefNames()) {
            if (name.getFullName().startsWith(prefix)) {
                result.add(name);
            }
        }
        return GitRef.sortByShortName(result);
    }

    /**
     * All refs of the repository but HEAD, sorted by their full names.
     */
    @NotNull
    public static List<GitRef> listRefs(@NotNull LocalGitRepository repository) {
        final List<GitRef> result = new ArrayList<>(RefDatabase.load(repository.getGitRepo(), false).getSortedRefNames());
        result.remove(GitRef.HEAD);
        return result;
    }

    /**
     * The remote branches of the repository.
     */
    @NotNull
    public static Set<GitRef> getRemoteRefs(@NotNull LocalGitRepository repository) {
        final Set<GitRef> result = new HashSet<>();
        for (GitRef name : RefDatabase.load(repository.getGitRepo(), false).getRefNames()) {
            if (name.isRemoteOrBranch(true)) {
                result.add(name);
            }
        }
        return result;
    }
}
