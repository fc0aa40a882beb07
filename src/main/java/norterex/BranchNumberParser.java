package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pull request fetched into the local repository. Its ref is named
 * {@code refs/pulls/<branch>/<number>}, where the branch is the pull request's source branch; the
 * ref points at the pull request's merge commit, whose second parent is the pull request's head.
 */
public final class BranchNumberParser {

    private static final String PREFIX = "refs/pulls/";

    @NotNull
    private final String branchName;
    @NotNull
    private final Long number;
    @NotNull
    private final CommitId commitId;
    @NotNull
    private final GitRef refName;
    @NotNull
    private final GitCommitInfo commit;
    @NotNull
    private final CommitId headCommit;

    public BranchNumberParser(@NotNull String branchName, @NotNull Long number, @NotNull CommitId commitId,
                              @NotNull GitRef refName, @NotNull GitCommitInfo commit, @NotNull CommitId headCommit) {
        this.branchName = branchName;
        this.number = number;
        this.commitId = commitId;
        this.refName = refName;
        this.commit = commit;
        this.headCommit = headCommit;
    }

    /** The branch part of a pull-request ref, null if the ref is none. */
    @Nullable
    public static String parseBranchName(@NotNull GitRef ref) {
        final String name = ref.getFullName();
        if (!name.startsWith(PREFIX)) {
            return null;
        }
        final int slash = name.lastIndexOf('/');
        return slash > PREFIX.length() ? name.substring(PREFIX.length(), slash) : null;
    }

    /** The number of a pull-request ref, null if the ref is none. */
    @Nullable
    public static Long parseNumber(@NotNull GitRef ref) {
        final String name = ref.getFullName();
        if (!name.startsWith(PREFIX)) {
            return null;
        }
        try {
            return Long.valueOf(name.substring(name.lastIndexOf('/') + 1));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Nullable
    public static Long parsePullRequestNumber(@NotNull GitRef ref) {
        return parseBranchName(ref) != null ? parseNumber(ref) : null;
    }

    /** Whether the branch ref names the given branch, with or without its remote. */
    public static boolean isSameBranch(@Nullable GitRef branch, @Nullable String branchName) {
        return branch != null && branchName != null
               && (branchName.equals(branch.getNameWithoutRemote()) || branchName.equals(branch.getName()));
    }

    /** The branch the pull request of the anchor comes from. */
    @NotNull
    public static GitRef getBranch(@NotNull ProviderAnchor anchor) {
        return anchor.getRepository().getRef();
    }

    /** The local ref the pull request of the anchor is fetched to: {@code refs/pulls/<branch>/<number>}. */
    @NotNull
    public static GitRef branchFor(@NotNull ProviderAnchor anchor) {
        return GitRef.of(PREFIX + getBranch(anchor).getNameWithoutRemote() + "/" + anchor.getSequence());
    }

    /**
     * Whether the local pull request has the head the server reports for the anchor; false if
     * that head cannot be told.
     */
    public static boolean matches(@NotNull ProviderAnchor anchor, @NotNull BranchNumberParser pullRequest) {
        try {
            return Objects.equals(anchor.getRepository().getExtra().get(), pullRequest.getHeadCommit());
        } catch (GitException e) {
            return false;
        }
    }

    /**
     * The id that ties a hosted pull request to its local ref: the pull request number, as the
     * {@code refs/pulls/<branch>/<number>} ref carries it.
     */
    @NotNull
    public static String getId(@NotNull RepoTag pullRequest) {
        return String.valueOf(pullRequest.getNumber());
    }

    /** The same id for the local pull request: its number. */
    @NotNull
    public static String getId(@NotNull BranchNumberParser pullRequest) {
        return String.valueOf(pullRequest.getNumber());
    }

    /** Whether the hosted pull request has the given id (see {@link #getId(RepoTag)}). */
    public static boolean matches(@NotNull RepoTag pullRequest, @NotNull String id) {
        return id.equals(getId(pullRequest));
    }

    /** Whether the server reports another head for the anchor than the local pull request has. */
    public static boolean isOutdated(@NotNull ProviderAnchor anchor, @NotNull BranchNumberParser pullRequest) {
        return !matches(anchor, pullRequest);
    }

    @NotNull
    public String getBranchName() {
        return branchName;
    }

    @NotNull
    public Long getNumber() {
        return number;
    }

    /** The merge commit the pull-request ref points at. */
    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    public GitRef getRefName() {
        return refName;
    }

    @NotNull
    public GitRef getRef() {
        return refName;
    }

    @NotNull
    public GitCommitInfo getCommit() {
        return commit;
    }

    /**
     * The state of the pull request on the server; a pull request known by its local ref alone
     * carries none, so null (shown as a plain pull request).
     */
    @Nullable
    public Object getState() {
        return null;
    }

    /** The head of the pull request, the merge commit's second parent. */
    @NotNull
    public CommitId getHeadCommit() {
        return headCommit;
    }

    @Override
    public String toString() {
        return "#" + number + " (" + refName + ")";
    }
}
