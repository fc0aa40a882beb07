/*
 * Captures, once at creation, what is known about each ref in the facade's getRemoteNames set: its
 * commit details, its branch status and, for tracked branches, how it relates to its upstream and
 * push refs. create fills three maps in one pass, and the getters then only read them, so later
 * repository changes are not reflected. compare picks the refs to relate, resolveUpstream supplies
 * a fallback upstream, and compareRefs walks the commit graph to classify each pair. getStatus
 * throws for any ref that was not in that set at creation.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefStatusSnapshot {
  @NotNull
  private final RepositoryFacade refs;
  private final Map commitsByRef;
  private final Map comparisonsByRef;
  private final Map statusByRef;
  @Nullable
  private final BranchState remoteConfig;
  @NotNull
  private final TagGroupConfig settings;

  public static RefStatusSnapshot create(@NotNull CommitGraphView view, @Nullable BranchState remoteConfig, @NotNull TagGroupConfig settings) {
    RepositoryFacade refs = view.getFacade();
    Map commitsByRef = new HashMap();
    Map comparisonsByRef = new HashMap();
    Map statusByRef = new HashMap();

    // Each ref in this set gets an entry in commitsByRef and statusByRef, while comparisonsByRef
    // only gets one when compare returns non-null.
    for (GitRef ref : (Set<GitRef>) refs.getRemoteNames()) {
      commitsByRef.put(ref, view.getCommitInfo(ref));
      Comparison comparison = compare(ref, remoteConfig, view);
      if (comparison != null) {
        comparisonsByRef.put(ref, comparison);
      }

      CommitId commitId = view.commitOf(ref);
      // A ref that resolves to no commit gets BranchStatus.NONE rather than a lookup, so getStatus
      // finds an entry for every ref iterated here.
      statusByRef.put(ref, commitId != null ? view.statusOf(commitId) : BranchStatus.NONE);
    }

    return new RefStatusSnapshot(refs, commitsByRef, comparisonsByRef, statusByRef, remoteConfig, settings);
  }

  private RefStatusSnapshot(
          @NotNull RepositoryFacade refs
          , @NotNull Map commitsByRef
          , @NotNull Map comparisonsByRef
          , @NotNull Map statusByRef
          , @Nullable BranchState remoteConfig
          , @NotNull TagGroupConfig settings) {
    this.refs = refs;
    this.commitsByRef = commitsByRef;
    this.comparisonsByRef = comparisonsByRef;
    this.statusByRef = statusByRef;
    this.remoteConfig = remoteConfig;
    this.settings = settings;
  }

  @NotNull
  public RepositoryFacade getRefs() {
    return this.refs;
  }

  @Nullable
  public BranchDetails getCommit(@NotNull GitRef refName) {
    return (BranchDetails)this.commitsByRef.get(refName);
  }

  @Nullable
  public Comparison getComparison(@NotNull GitRef refName) {
    return (Comparison)this.comparisonsByRef.get(refName);
  }

  @NotNull
  public BranchStatus getStatus(@NotNull GitRef refName) {
    BranchStatus status = (BranchStatus)this.statusByRef.get(refName);
    // A missing entry means the ref was not in the set iterated by create. The message holds only
    // three flags, e.g. "head=true;currentBranch=true;contained=false" when a current ref exists
    // but was not in that set.
    if (status == null) {
      // report the repository state that led to the missing status
      Set remoteNames = this.refs.getRemoteNames();
      CommitId head = this.refs.getHeadId();
      GitRef currentRef = this.refs.getCurrentRef();
      String message = "head=" + (head != null ? "true" : "false") + ";currentBranch=" + (currentRef != null ? "true" : "false") + ";contained=" + (currentRef != null && remoteNames.contains(currentRef) ? "true" : "false");
      throw new DetailedException(message, String.valueOf(currentRef));
    }

    return status;
  }

  @Nullable
  public BranchState getRemoteConfig() {
    return this.remoteConfig;
  }

  @NotNull
  public TagGroupConfig getSettings() {
    return this.settings;
  }

  @Nullable
  private static Comparison compare(@NotNull GitRef refName, @Nullable BranchState remote, @NotNull CommitGraphView view) {
    // No comparison is made without remote config or for refs that are not branches, so
    // getComparison returns null for them.
    if (remote == null) {
      return null;
    } else if (!refName.isBranch()) {
      return null;
    } else {
      GitRef tracking = remote.getTrackingRef(refName, true);
      if (!remote.isTracked(refName)) {
        // An untracked branch keeps its tracking ref, but all four relations stay null.
        return new Comparison(tracking, (Relation)null, (Relation)null, (Relation)null, (Relation)null);
      } else {
        RepositoryFacade refs = view.getFacade();
        RepositoryConfig config = refs.getRefDatabase();
        // The configured upstream of the branch, or the same-named branch on the config's remote
        // if none is set; upstream2 is the same lookup for the push ref.
        GitRef upstream1 = resolveUpstream(refName, config, remote);
        GitRef pushRef = remote.getTrackingRef(refName, false);
        GitRef upstream2 = null;
        if (pushRef != null) {
          upstream2 = resolveUpstream(pushRef, config, remote);
        }

        // Each relation tells how the first ref stands to the second. Any pair with a missing or
        // unresolvable ref yields null.
        Relation upstream1wrtLocal = compareRefs(refName, upstream1, view);
        Relation push1wrtLocal = compareRefs(refName, pushRef, view);
        Relation push1wrtUpstream1 = compareRefs(pushRef, upstream1, view);
        Relation push2wrtUpstream2 = compareRefs(pushRef, upstream2, view);
        return new Comparison(tracking, upstream1wrtLocal, push1wrtLocal, push1wrtUpstream1, push2wrtUpstream2);
      }
    }
  }

  @Nullable
  private static GitRef resolveUpstream(@NotNull GitRef refName, @NotNull RepositoryConfig refDatabase, @NotNull BranchState remote) {
    if (!refName.isBranch()) {
      return null;
    } else {
      GitRef upstream = refDatabase.getUpstreamOf(refName);
      // Fallback used when the ref database has no upstream: the remote branch with the ref's
      // short name on the remote config's remote.
      return upstream != null ? upstream : GitRef.remote(remote.getRemoteName(), refName.getNameWithoutRemote());
    }
  }

  @Nullable
  private static Relation compareRefs(@Nullable GitRef refName1, @Nullable GitRef refName2, @NotNull CommitGraphView view) {
    CommitId commit1 = refName1 != null ? view.getFacade().resolve((GitRevision)refName1) : null;
    CommitId commit2 = refName2 != null ? view.getFacade().resolve((GitRevision)refName2) : null;
    // Both refs must resolve to commits, otherwise there is nothing to walk and the result is
    // null.
    if (commit1 != null && commit2 != null) {
      List onlyIn1 = new ArrayList();
      List onlyIn2 = new ArrayList();
      CommitWalker.collectDivergence(commit1, commit2, onlyIn1, onlyIn2, view);
      boolean aheadOf2 = onlyIn1.size() > 0;
      boolean behindOf2 = onlyIn2.size() > 0;
      if (!aheadOf2 && !behindOf2) {
        return Relation.equal;
      } else if (aheadOf2 && !behindOf2) {
        return Relation.ahead;
      } else {
        // Example: onlyIn1 holds 2 commits and onlyIn2 holds none, so the result is ahead; if both
        // lists are non-empty, it is diverged.
        return !aheadOf2 && behindOf2 ? Relation.behind : Relation.diverged;
      }
    } else {
      return null;
    }
  }
}
