package norterex;

import java.io.IOException;
import java.util.Optional;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.revwalk.filter.RevFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commits a merge request's diff refers to, as GitLab's diff refs name them: the head of the
 * source branch, the base commit of the target branch and the start commit (their merge base).
 */
public final class MergeRequestVersion {

    @Nullable
    private String startSha;
    @Nullable
    private String headSha;
    @Nullable
    private String baseSha;

    public MergeRequestVersion(@Nullable String startSha, @Nullable String headSha, @Nullable String baseSha) {
        this.startSha = startSha;
        this.headSha = headSha;
        this.baseSha = baseSha;
    }

    /**
     * The version of a fetched merge request from its local merge commit: the first parent is the
     * target (base), the second the source head, and their merge base the start. A commit without
     * a second parent is taken as the head on top of its first parent.
     */
    @NotNull
    public static MergeRequestVersion create(@NotNull CommitId commit, @NotNull LocalGitRepository repository, @NotNull ProgressMonitor monitor)
            throws OperationFailedException {
        try (RevWalk walk = repository.getGitRepo().newRevWalk()) {
            final RevCommit merge = walk.parseCommit(ShaUtils.toObjectId(commit));
            if (merge.getParentCount() < 2) {
                final String base = merge.getParentCount() == 1 ? merge.getParent(0).name() : merge.name();
                return new MergeRequestVersion(base, merge.name(), base);
            }
            final RevCommit base = walk.parseCommit(merge.getParent(0));
            final RevCommit head = walk.parseCommit(merge.getParent(1));
            walk.setRevFilter(RevFilter.MERGE_BASE);
            walk.markStart(base);
            walk.markStart(head);
            final RevCommit start = walk.next();
            return new MergeRequestVersion(start != null ? start.name() : base.name(), head.name(), base.name());
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
    }

    /** The sha of the source branch head, empty while unknown. */
    @NotNull
    public Optional<String> getHead() {
        return Optional.ofNullable(headSha);
    }

    @NotNull
    public Optional<String> getStart() {
        return Optional.ofNullable(startSha);
    }

    @NotNull
    public Optional<String> getBase() {
        return Optional.ofNullable(baseSha);
    }

    /** Takes the diff refs that the server reports now. */
    public void updateRefs(@NotNull String startSha, @NotNull String headSha, @NotNull String baseSha) {
        this.startSha = startSha;
        this.headSha = headSha;
        this.baseSha = baseSha;
    }
}
