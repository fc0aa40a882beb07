/*
 * Immutable name of a Git reference, split once at construction into full name, name after the
 * refs/heads/, refs/remotes/, refs/tags/ or refs/ prefix, name with the remote segment removed,
 * last path segment and remote name. The static factories build full names from parts, and the
 * predicates classify a ref from its full name or whether it carries a remote. Equality and
 * hashing use the full and short names together.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitRef implements RefLike, RefRevision {

    public static final GitRef HEAD = new GitRef("HEAD");
    public static final GitRef ORIG_HEAD = new GitRef("ORIG_HEAD");
    public static final GitRef MASTER = branch("master");
    public static final GitRef STASH = new GitRef("refs/stash");

    /**
     * Non-GitRef revisions fall back to their full name.
     */
    public static String shortNameOf(GitRevision rev) {
        if (rev instanceof GitRef) {
            return ((GitRef) rev).shortName;
        }
        return rev.getFullName();
    }

    public static String branchNameOf(GitRevision rev) {
        if (rev instanceof GitRef) {
            return ((GitRef) rev).nameWithoutRemote;
        }
        // A revision standing for a bare commit is shown as its shortened commit id.
        if (rev instanceof CommitIdView) {
            return CommitIdFormat.shorten(((CommitIdView) rev).getCommitId());
        }
        return rev.getFullName();
    }

    /**
     * Sorts by the prefix-stripped name, so "refs/remotes/origin/x" sorts as "origin/x" among
     * local names.
     */
    public static List<GitRef> sortByShortName(Collection<GitRef> refs) {
        return CollectionUtils.sorted(refs, (left, right) -> Comparators.compare(left.shortName, right.shortName));
    }

    /**
     * Any other name, including "ORIG_HEAD", gets a new instance, so only HEAD may be compared by
     * identity.
     */
    public static @NotNull GitRef of(@NotNull String refName) {
        // Reuses the HEAD constant so that the identity checks against GitRef.HEAD in
        // RefObjectIds hold for parsed names.
        return "HEAD".equals(refName) ? HEAD : new GitRef(refName);
    }

    public static @NotNull GitRef branch(@NotNull String branchName) {
        return new GitRef("refs/heads/" + branchName);
    }

    public static @NotNull GitRef remote(@NotNull String remoteName, @NotNull String remoteBranch) {
        return new GitRef("refs/remotes/" + remoteName + "/" + remoteBranch);
    }

    public static @NotNull GitRef tag(@NotNull String tagName) {
        return new GitRef("refs/tags/" + tagName);
    }

    public static boolean isValidName(@NotNull String refName) {
        return Repository.isValidRefName(refName);
    }

    private final @NotNull String fullName;
    private final @NotNull String shortName;
    private final @NotNull String simpleName;
    private final @Nullable String remoteName;
    private final @NotNull String nameWithoutRemote;

    /**
     * Example: "refs/remotes/origin/feature/x" gives short name "origin/feature/x", remote
     * "origin", name without remote "feature/x" and simple name "x"; "refs/heads/main" gives
     * "main" for all three and no remote.
     */
    private GitRef(@NotNull String refName) {
        fullName = refName;

        String p = "";
        if (refName.startsWith("refs/heads/")) {
            p = "refs/heads/";
        } else if (refName.startsWith("refs/remotes/")) {
            p = "refs/remotes/";
        } else if (refName.startsWith("refs/tags/")) {
            p = "refs/tags/";
        } else if (refName.startsWith("refs/")) {
            p = "refs/";
        }
        shortName = refName.substring(p.length());

        String remoteName = null;
        if (fullName.startsWith("refs/remotes/")) {
            // Needs a slash after a non-empty segment, so "refs/remotes/git-svn" keeps no remote
            // and its name without remote is "git-svn".
            int i = shortName.indexOf("/");
            if (i > 0) {
                remoteName = shortName.substring(0, i);
                p += remoteName + "/";
            }
        }
        this.remoteName = remoteName;
        this.nameWithoutRemote = refName.substring(p.length());

        // Simple-Name
        int idx = refName.lastIndexOf("/");
        // A name without any slash, such as "HEAD", is its own simple name.
        this.simpleName = idx >= 0 ? refName.substring(idx + 1) : refName;
    }

    @Override
    public @NotNull String getFullName() {
        return fullName;
    }

    /**
     * Returns the name with the remote stripped, e.g. "feature/x" for
     * "refs/remotes/origin/feature/x".
     */
    @Override
    public @NotNull String getShortName() {
        return nameWithoutRemote;
    }

    @Override
    public int hashCode() {
        return 31 * fullName.hashCode() + shortName.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object otherObj) {
        if (otherObj == null || otherObj.getClass() != this.getClass()) {
            return false;
        }
        GitRef other = (GitRef) otherObj;
        return fullName.equals(other.fullName) && shortName.equals(other.shortName);
    }

    @Override
    public String toString() {
        StringBuilder r = new StringBuilder();
        r.append("CgCommitRef");
        r.append("[");
        r.append(fullName);
        r.append(']');
        return r.toString();
    }

    public @NotNull String getName() {
        return fullName;
    }

    /**
     * Returns the prefix-stripped name, which still includes the remote, e.g. "origin/feature/x".
     */
    @Override
    public @NotNull String getNameWithoutRemote() {
        return shortName;
    }

    /**
     * A ref is abbreviated by its short name, e.g. "master" or "origin/main".
     */
    @Override
    public @NotNull String getAbbreviatedId() {
        return shortName;
    }

    public @NotNull String getBranchName() {
        return nameWithoutRemote;
    }

    public @NotNull String getSimpleName() {
        return simpleName;
    }

    /**
     * Null for refs outside refs/remotes/ and for a remote ref with no slash after its first
     * segment.
     */
    public @Nullable GitRemoteName getRemote() {
        return remoteName != null ? new GitRemoteName(remoteName) : null;
    }

    public @NotNull GitRemoteName getRemoteOrThrow() throws OperationFailedException {
        if (remoteName == null) {
            throw new OperationFailedException("Branch '" + this + "' has no remote-part.");
        }
        return new GitRemoteName(remoteName);
    }

    public boolean isBranch() {
        return fullName.startsWith("refs/heads/");
    }

    // The names other callers use for isBranch and isRemoteOrBranch.
    public boolean isLocalBranch() {
        return isBranch();
    }

    public boolean isRemoteBranch(boolean onlyLastPart) {
        return isRemoteOrBranch(onlyLastPart);
    }

    /**
     * With onlyLastPart, the single "refs/remotes/git-svn" ref counts as remote even though no
     * remote name was split off.
     */
    public boolean isRemoteOrBranch(boolean onlyLastPart) {
        if (onlyLastPart && isGitSvn()) {
            return true;
        }
        return remoteName != null;
    }

    public boolean isGitSvn() {
        return fullName.equals("refs/remotes/git-svn");
    }

    public boolean isTag() {
        return fullName.startsWith("refs/tags/");
    }

    public boolean isHead() {
        return fullName.equals(HEAD.fullName);
    }

    public static boolean isMetaRef(@NotNull GitRef ref) {
        return ref.fullName.startsWith("refs/meta/");
    }

    public boolean isBranchOrRemote() {
        return isBranch() || isRemoteOrBranch(true);
    }

    /**
     * Matches e.g. "refs/remotes/origin/HEAD", whose short name is "origin/HEAD".
     */
    public boolean isRemoteHead() {
        return isRemoteOrBranch(true) && shortName.endsWith("/HEAD");
    }

    /**
     * Covers refs such as "ORIG_HEAD" and "refs/stash" that are neither HEAD, a branch, a remote
     * ref nor a tag.
     */
    public boolean isOther() {
        return !isHead() && !isBranchOrRemote() && !isTag();
    }
}
