/*
 * Sorts a Git ref into a display group for the branch panel and, where the group belongs to a
 * remote, finds that remote. classify checks HEAD first, then tags, then refs that are not
 * branches. It then checks Git-Flow roles when branch state is known, and finally plain local,
 * git-svn and remote refs. The result is a PushDecision that pairs a category with an optional
 * remote. The categories are a fixed set of shared instances labelled through toString.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefCategory {
    public static final RefCategory HEAD = new RefCategory("head");
    public static final RefCategory FLOW_FEATURES = new RefCategory("flow-features");
    public static final RefCategory FLOW_HOTFIXES = new RefCategory("flow-hotfixes");
    public static final RefCategory FLOW_RELEASES = new RefCategory("flow-releases");
    public static final RefCategory FLOW_SUPPORTS = new RefCategory("flow-supports");
    public static final RefCategory LOCAL_BRANCHES = new RefCategory("local-branches");
    public static final RefCategory REMOTE = new RefCategory("remote");
    public static final RefCategory TAGS = new RefCategory("tags");
    public static final RefCategory META = new RefCategory("meta");
    public static final RefCategory OTHER_REFS = new RefCategory("other-refs");
    /**
     * These are shared decisions for the groups that have no remote. classify returns them instead
     * of creating a new decision.
     */
    private static final PushDecision HEAD_GROUP = new PushDecision(HEAD, null);
    private static final PushDecision LOCAL_GROUP = new PushDecision(LOCAL_BRANCHES, null);
    private static final PushDecision TAG_GROUP = new PushDecision(TAGS, null);
    private static final PushDecision META_GROUP = new PushDecision(META, null);
    private static final PushDecision OTHER_GROUP = new PushDecision(OTHER_REFS, null);
    private final String label;

    public static boolean isPlainRef(@NotNull GitRef ref) {
        // Returns true for refs that are neither HEAD, a tag, nor a branch or remote ref. This is
        // the same test that sends classify down the meta or other path.
        return (ref.isHead() || ref.isTag() || ref.isBranchOrRemote()) ? false : true;
    }

    /**
     * Returns null for refs that get no group. That happens only for HEAD when Git-Flow is
     * disabled and for remote HEAD refs.
     */
    @Nullable
    public static PushDecision classify(@NotNull GitRef refName, @NotNull GitFlowSettings settings, @Nullable BranchState branchState, @NotNull RepositoryConfig config) {
        if (refName.isHead()) {
            if (settings.getGitFlowEnabled()) {
                return HEAD_GROUP;
            }
            return null;
        } else if (refName.isTag()) {
            return TAG_GROUP;
        } else {
            if (!refName.isBranchOrRemote()) {
                if (GitRef.isMetaRef(refName)) {
                    return META_GROUP;
                }
                return OTHER_GROUP;
            }
            // Git-Flow roles are checked only when branch state is known. Without branch state,
            // branches fall through to plain local or remote grouping.
            if (branchState != null) {
                // Mainline and development branches go into HEAD's group. This check runs before
                // the feature, hotfix, release and support checks.
                if (branchState.isMainline(refName, false) || branchState.isDevelopment(refName, false)) {
                    return HEAD_GROUP;
                }
                GitRemoteName remote = refName.getRemote();
                // A ref for which isRemoteOrBranch(false) is false always gets the flow checks.
                // Any other ref gets them only when show-remote-only is on and isSameFlowBranch
                // holds. In every other case the ref skips the flow groups and is grouped under
                // REMOTE or OTHER further down.
                if (!refName.isRemoteOrBranch(false) || (settings.getShowRemoteOnly() && BranchState.isSameFlowBranch(refName, branchState))) {
                    if (branchState.isFeature(refName)) {
                        return new PushDecision(FLOW_FEATURES, remote);
                    }
                    if (branchState.isHotfix(refName)) {
                        return new PushDecision(FLOW_HOTFIXES, remote);
                    }
                    if (branchState.isRelease(refName)) {
                        return new PushDecision(FLOW_RELEASES, remote);
                    }
                    if (branchState.isSupport(refName)) {
                        return new PushDecision(FLOW_SUPPORTS, remote);
                    }
                }
            }
            if (!refName.isRemoteOrBranch(false)) {
                if (refName.isGitSvn()) {
                    List<SymbolicRef> entries = config.getRefEntries();
                    // A git-svn ref goes to REMOTE only when the configuration has exactly one ref
                    // entry, and that entry's target becomes the remote name. With zero entries or
                    // with several, the ref goes to OTHER.
                    if (entries.size() == 1) {
                        return new PushDecision(REMOTE, new GitRemoteName(entries.get(0).getTarget().toString()));
                    }
                    return OTHER_GROUP;
                }
                // Once git-svn refs are handled, every ref left in this branch is expected to be a
                // local branch.
                Assertions.assertTrue(refName.isBranch());
                return LOCAL_GROUP;
            } else if (refName.isRemoteHead()) {
                // Remote HEAD refs get no group.
                return null;
            } else {
                GitRemoteName remote2 = refName.getRemote();
                if (remote2 == null) {
                    return OTHER_GROUP;
                }
                Branch objectId = RefObjectIds.findObjectId(refName);
                SvnTrackingSnapshot snapshot = config.getRefStore();
                // A remote name recorded in the tracking snapshot takes precedence over the remote
                // parsed from the ref. If there is none, the parsed remote is used only when the
                // configuration finds it.
                if (RepositoryConfig.listBranches(snapshot).contains(objectId)) {
                    RemoteName remote3 = snapshot.remoteNameOf(objectId);
                    if (remote3 != null) {
                        return new PushDecision(REMOTE, new GitRemoteName(remote3.toString()));
                    }
                }
                if (config.findRemote(remote2) != null) {
                    return new PushDecision(REMOTE, remote2);
                }
                return OTHER_GROUP;
            }
        }
    }

    /**
     * The constructor is private, so the only categories that exist are the constants above.
     */
    private RefCategory(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
