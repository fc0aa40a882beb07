package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branch tracking of a Git-SVN repository at one moment: for each local branch the Subversion
 * ref it tracks and the svn-remote of it, and for each tracked ref the Subversion revision its
 * commit was fetched from.
 */
public final class SvnTrackingSnapshot {
    private static final SvnTrackingSnapshot EMPTY = new SvnTrackingSnapshot(Collections.emptySet(), Collections.emptyMap(), Collections.emptyMap(), Collections.emptyMap());

    private final Set<Branch> branches;
    private final Map<Branch, Branch> upstreams;
    private final Map<Branch, RemoteName> remotes;
    private final Map<Branch, Long> revisions;

    private SvnTrackingSnapshot(@NotNull Set<Branch> branches, @NotNull Map<Branch, Branch> upstreams, @NotNull Map<Branch, RemoteName> remotes, @NotNull Map<Branch, Long> revisions) {
        this.branches = branches;
        this.upstreams = upstreams;
        this.remotes = remotes;
        this.revisions = revisions;
    }

    @NotNull
    public static SvnTrackingSnapshot empty() {
        return EMPTY;
    }

    /**
     * Reads the tracking of the given refs, or of all known refs when refs is null. The monitor is
     * asked between refs whether to stop; a stopped read keeps what was read so far.
     */
    @NotNull
    public static SvnTrackingSnapshot create(@NotNull GitSvnRepository repository, @Nullable Collection refs, @NotNull SvnProgressMonitor monitor) {
        final Set<Branch> branches = new LinkedHashSet<>();
        final Map<Branch, Branch> upstreams = new HashMap<>();
        final Map<Branch, RemoteName> remotes = new HashMap<>();
        final Map<Branch, Long> revisions = new HashMap<>();
        for (Object o : refs != null ? refs : repository.listKnownRefs()) {
            if (monitor.isCanceled()) {
                break;
            }
            final Branch ref = (Branch) o;
            branches.add(ref);
            final Branch upstream = repository.findTag(ref);
            if (upstream == null) {
                continue;
            }
            upstreams.put(ref, upstream);
            final RemoteName remote = repository.getTagProperties(ref);
            if (remote != null) {
                remotes.put(ref, remote);
                remotes.putIfAbsent(upstream, remote);
            }
            final GitObjectId commit = repository.findCommitId(upstream);
            if (commit != null) {
                final SvnCommitMetadata metadata = repository.getRepositoryView().findMetadata(commit);
                if (metadata != null) {
                    revisions.put(upstream, metadata.getRevision());
                }
            }
        }
        return new SvnTrackingSnapshot(branches, upstreams, remotes, revisions);
    }

    /**
     * The refs of the snapshot; with localOnly only the branches that track a Subversion ref.
     */
    @NotNull
    public Set<Branch> listBranches(boolean localOnly) {
        return new LinkedHashSet<>(localOnly ? upstreams.keySet() : branches);
    }

    /**
     * The ref the branch tracks, null when it tracks none.
     */
    @Nullable
    public Branch upstreamOf(@NotNull Branch branch) {
        return upstreams.get(branch);
    }

    @Nullable
    public Branch resolveSymbolic(@NotNull Branch branch) {
        return upstreamOf(branch);
    }

    /**
     * The svn-remote of a branch or of a tracked ref, null when it has none.
     */
    @Nullable
    public RemoteName remoteNameOf(@NotNull Branch ref) {
        return remotes.get(ref);
    }

    @Nullable
    public RemoteName getRemote(@NotNull Branch ref) {
        return remoteNameOf(ref);
    }

    /**
     * Whether the branch tracks a Subversion ref.
     */
    public boolean isTracked(@NotNull Branch branch) {
        return upstreams.containsKey(branch);
    }

    /**
     * Whether some local branch tracks the ref.
     */
    public boolean isTracking(@NotNull Branch ref) {
        return upstreams.containsValue(ref);
    }

    /**
     * Whether the ref the branch tracks is a ref of a remote, not another local branch.
     */
    public boolean isRemoteUpstream(@NotNull Branch branch) {
        final Branch upstream = upstreams.get(branch);
        return upstream != null && !upstream.isBranch();
    }

    /**
     * Whether the ref is a local branch of the snapshot.
     */
    public boolean hasLocalBranch(@NotNull Branch ref) {
        return branches.contains(ref) && ref.isBranch();
    }

    /**
     * The Subversion revision of the ref's commit, null when it is not known.
     */
    @Nullable
    public Long revisionOf(@NotNull Branch ref) {
        return revisions.get(ref);
    }
}
