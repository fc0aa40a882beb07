/*
 * Computes Subversion merge info for one Git commit. It starts from the commit's cherry-pick
 * record and, for a merge commit, from the commits reachable through its second and later parents.
 * It then merges in the svn:mergeinfo property stored at the commit's mapped Subversion location
 * and, unless disabled, subtracts what the first-parent history already records. Ranges for paths
 * that map to known branches are coalesced using the revision list reported by that branch's
 * entry. The commit, its first-parent history and the relative repository URL are loaded lazily
 * and cached, so one instance serves one commit.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNMergeRange;
import org.tmatesoft.svn.core.SVNMergeRangeList;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.io.SVNRepository;

public class RangeUtil {

  /**
   * Joins neighbouring ranges into one range spanning both, marked inheritable. Without
   * aggregatedRevisions, ranges join when the previous end reaches the next start: 1-3 and 3-5
   * give 1-5, while 1-3 and 4-5 stay apart. With it, they join when the first listed revision
   * above the previous end is at or beyond the next start, meaning no listed revision lies in the
   * gap. For 1-3 and 5-7, the list {2, 3, 6} gives 1-7, but {2, 3, 4, 6} keeps them apart.
   */
  @NotNull
  public static SVNMergeRangeList coalesceRanges(@NotNull SVNMergeRangeList srcList, @Nullable long[] aggregatedRevisions) {
    SVNMergeRange[] ranges = srcList.getRanges();
    final ArrayList list = new ArrayList();
    SVNMergeRange prevRange = null;
    int revisionIndex = 0;
    for (SVNMergeRange range : ranges) {
      if (prevRange != null) {
        if (aggregatedRevisions != null) {
          // revisionIndex only moves forward and carries over between ranges, so the list is
          // scanned once while range ends do not decrease. Once it runs past the end, no later
          // range is joined.
          while (revisionIndex < aggregatedRevisions.length) {
            if (aggregatedRevisions[revisionIndex] > prevRange.getEndRevision()) break;
            revisionIndex++;
          }
        }
        if (aggregatedRevisions != null && revisionIndex < aggregatedRevisions.length &&
            aggregatedRevisions[revisionIndex] >= range.getStartRevision() ||
            aggregatedRevisions == null && prevRange.getEndRevision() >= range.getStartRevision()) {
          // can be merged
          prevRange = new SVNMergeRange(Math.min(prevRange.getStartRevision(), range.getStartRevision()),
              Math.max(prevRange.getEndRevision(), range.getEndRevision()), true);
        }
        else {
          // A gap that cannot be bridged closes the current run, and the current range starts a
          // new one.
          list.add(prevRange);
          prevRange = range;
        }
      }
      else {
        prevRange = range;
      }
    }

    // The last run is flushed here; an empty srcList yields an empty list.
    if (prevRange != null) {
      list.add(prevRange);
    }

    return SVNMergeRangeList.fromCollection(list);
  }

  private final GitSvnRepository repo;
  private final SvnRemote svnContext;
  private final GitObjectId commitRef;
  private final BranchBinding parentBranch;
  /**
   * Defaults to true in the constructor. When set, getMergeInfo removes what the first-parent
   * history already merged.
   */
  private boolean subtractMerged;
  /**
   * These three are caches, filled on first use by getMergeCommits, getCommit and getRepoUrl.
   */
  private List mergeCommits;
  private RevCommit commit;
  private String repoUrl;

  public RangeUtil(GitSvnRepository repo,
                   SvnRemote svnContext,
                   BranchBinding parentBranch,
                   GitObjectId commitRef) {
    this.repo = repo;
    this.svnContext = svnContext;
    this.commitRef = commitRef;
    this.parentBranch = parentBranch;
    subtractMerged = true;
  }

  public void setSubtractMerged(boolean cancel) {
    this.subtractMerged = cancel;
  }

  private boolean isSubtractMerged() {
    return subtractMerged;
  }

  /**
   * Returns null only when getMergeDelta does. Otherwise the delta is merged with the stored
   * svn:mergeinfo before the optional subtraction.
   */
  @Nullable
  public MergeInfoSummary getMergeInfo() {
    SvnMergeInfo deltaInfo = getMergeDelta();
    if (deltaInfo == null) {
      return null;
    }
    deltaInfo = deltaInfo.mergeWith(getPathMergeInfo());
    if (isSubtractMerged()) {
      deltaInfo = subtractMerged(deltaInfo);
    }
    return new MergeInfoSummary(deltaInfo);
  }

  /**
   * The parent part is null for single-parent commits, leaving only the cherry-pick info.
   */
  @Nullable
  public SvnMergeInfo getMergeDelta() {
    return SvnMergeInfo.merge(getHeadMergeInfo(), getParentMergeInfo());
  }

  /**
   * Works on a sorted copy of orig's path map, so orig's own map keeps its entries. Paths outside
   * the remote's relative URL, or matching no branch in the layout, keep their ranges unchanged.
   * The others are coalesced with the revision list from that branch's entry.
   */
  @Nullable
  public SvnMergeInfo resolveMergeInfo(@Nullable SvnMergeInfo orig) {
    if (orig == null) {
      return null;
    }

    final String repoUrl = svnContext.getRelativeUrl();

    final Map infoMap = new TreeMap(orig.getRanges());

    final SvnBranchLayout layout = svnContext.getConfig().getRefSpec();

    for (Object o : infoMap.entrySet()) {
      Map.Entry entry = (Map.Entry)o;
      // A leading slash is removed before the prefix test, so keys with and without it match
      // alike.
      String path = PathUtils.stripLeadingSlash((String)entry.getKey());
      if (!PathUtils.isPrefixPath(path, repoUrl, false)) {
        continue;
      }

      String suffixPath = PathUtils.stripPrefix(repoUrl, path);
      final BranchBinding branch = layout.findBranchByRef(suffixPath);
      if (branch == null) {
        continue;
      }

      final long[] aggregatedRevisions = svnContext.openEntry(branch.getGitReference()).getLocator();
      final SVNMergeRangeList mergeRanges = (SVNMergeRangeList)entry.getValue();
      entry.setValue(coalesceRanges(mergeRanges, aggregatedRevisions));
    }

    return new SvnMergeInfo(infoMap);
  }

  @Nullable
  private SvnMergeInfo subtractMerged(@Nullable SvnMergeInfo info) {
    if (info == null) {
      return null;
    }

    // The subtracted info is resolved through resolveMergeInfo, like the per-commit info from
    // merged-in parents. A null result leaves info unchanged.
    final SvnMergeInfo alreadyMergedInfo = getAncestorMergeInfo();
    if (alreadyMergedInfo == null) {
      return info;
    }
    return info.subtract(alreadyMergedInfo);
  }

  @Nullable
  private SvnMergeInfo getAncestorMergeInfo() {
    final SvnMergeInfo info = buildAncestorInfo();
    return resolveMergeInfo(info);
  }

  /**
   * Records one revision for each first-parent-history commit that has Subversion metadata and a
   * known remote location.
   */
  @Nullable
  private SvnMergeInfo buildAncestorInfo() {
    MergeInfoBuilder builder = new MergeInfoBuilder(getRepoUrl());

    for (RevCommit commit : (List<RevCommit>)getMergeCommits()) {
      builder = addCommitMergeInfo(builder, commit);
    }

    return builder.build();
  }

  /**
   * Adds the commit's Subversion path and revision to builder in place and returns the same
   * builder. Commits without metadata or a matching remote location are skipped, so callers may
   * ignore the return value.
   */
  @NotNull
  private MergeInfoBuilder addCommitMergeInfo(@NotNull MergeInfoBuilder builder, @NotNull RevCommit commit) {
    GitObjectId ref = Checks.notNull(GitObjectId.fromObjectId(commit.getId()));
    SvnCommitMetadata commitData = repo.getRepositoryView().findCommitData(ref);
    if (commitData == null) {
      return builder;
    }

    final LocationEntry entry = repo.findRemoteLocation(commitData.getRootUrl(), svnContext.getConfig());
    if (entry == null) {
      return builder;
    }

    builder.addRevision(entry.getLocation().getSvnPath(), commitData.getRevision());
    return builder;
  }

  private SvnMergeInfo getHeadMergeInfo() {
    return repo.getBranchInfo().getCherryPickInfo(GitObjectId.fromNonNullId(getCommit())).getMergeInfo();
  }

  private SvnMergeInfo getParentMergeInfo() {
    // Only merge commits on a known parent branch contribute; a null parentBranch also gives null.
    if (getCommit().getParentCount() > 1) {
      if (parentBranch == null) {
        return null;
      }

      final List into = walkMergedCommits(getCommitParents());
      return mergeInfoFromCommits(into);
    }

    return null;
  }

  /**
   * Parses svn:mergeinfo read at the Subversion location of the commit's history head. getHeadPath
   * yields null when that head cannot be resolved.
   */
  @Nullable
  private SvnMergeInfo getPathMergeInfo() {
    return SvnMergeInfo.parse(getHeadPath());
  }

  @Nullable
  private String getHeadPath() {
    final GitObjectId headId = resolveHeadCommit();
    if (headId == null) {
      return null;
    }

    return getCommitMergeProperty(headId);
  }

  /**
   * Maps a Git commit through its stored metadata to a Subversion path and revision, then reads
   * svn:mergeinfo there. Returns null if the metadata or the remote entry is missing.
   */
  @Nullable
  private String getCommitMergeProperty(@NotNull GitObjectId commitId) {
    final SvnCommitMetadata data = repo.getRepositoryView().findCommitData(commitId);
    if (data == null) {
      return null;
    }

    final LocationEntry entry = repo.findRemoteBySelector(data);
    if (entry == null) {
      return null;
    }
    final String path = entry.getLocation().getSvnPath();

    return fetchMergeInfo(path, data.getRevision());
  }

  @Nullable
  private GitObjectId resolveHeadCommit() {
    final FetchSession upd = repo.getObjectHistory(GitObjectId.fromNonNullId(getCommit()));
    // The head id is read only after fetch has run on the history session.
    upd.fetch();
    final ObjectId updId = upd.getHeadId();
    return GitObjectId.fromObjectId(updId);
  }

  @Nullable
  @SneakyThrows
  private String fetchMergeInfo(String path, long revision) {
    final SVNProperties props = new SVNProperties();

    // This local repo is the Subversion connection and hides the Git repository field within this
    // method.
    final SVNRepository repo = svnContext.getRepositoryUnchecked();
    try {
      // Only the directory properties are used; the entry list passed in is discarded.
      repo.getDir(path, revision, props, new ArrayList());
    }
    catch (SVNException e) {
      throw CommitWalkException.wrap(e);
    }
    finally {
      // The session is closed whether or not getDir fails, and an SVNException is rethrown
      // wrapped.
      repo.closeSession();
    }

    return props.getStringValue("svn:mergeinfo");
  }

  @NotNull
  private RevCommit getFirstParent() {
    // Index 0 requires at least one parent; getMergeCommits checks this before calling.
    return getCommitParents()[0];
  }

  @NotNull
  private RevCommit getCommit() {
    // Loaded once from commitRef and reused by every later call.
    if (commit == null) {
      commit = repo.getCommit(commitRef);
    }

    return commit;
  }

  @NotNull
  private RevCommit[] getCommitParents() {
    return Checks.notNull(getCommit().getParents());
  }

  @Nullable
  private SvnMergeInfo mergeInfoFromCommits(@NotNull List info) {
    SvnMergeInfo headInfo = null;

    // One path finder bound to this commit is shared across all merged-in commits.
    CommitPathFinder pathFinder = new CommitPathFinder(repo, getCommit());

    for (RevCommit commit : (List<RevCommit>)info) {
      final SvnMergeInfo commitInfo = mergeInfoForCommit(pathFinder, commit);

      // Info is folded in starting from null, so an empty list yields null.
      headInfo = SvnMergeInfo.merge(headInfo, commitInfo);
    }

    return headInfo;
  }

  @Nullable
  private SvnMergeInfo mergeInfoForCommit(CommitPathFinder pathFinder, @NotNull RevCommit commit) {
    final SvnMergeInfo commitInfo = mergeInfoExcludingHead(pathFinder, commit);
    return resolveMergeInfo(commitInfo);
  }

  @NotNull
  private List walkMergedCommits(@NotNull RevCommit[] parents) {
    PendingCommitWalk walk = new PendingCommitWalk(repo);
    // Only commits accepted by SvnCommitFilter are emitted. The walk is disposed even when walking
    // throws.
    walk.setEmitNonMatching(false);
    walk.setFilter(new SvnCommitFilter(repo));
    try {
      return walkFromParents(parents, walk);
    }
    finally {
      walk.dispose();
    }
  }

  @NotNull
  private List walkFromParents(@NotNull RevCommit[] parents, @NotNull PendingCommitWalk walk) {
    addSecondaryParents(parents, walk);

    return collectWalkResults(walk);
  }

  @NotNull
  private List collectWalkResults(PendingCommitWalk walk) {
    List results = new ArrayList();

    for (CommitIterator it = walk.open(); it.hasNext(); ) {
      final RevCommit gitCommit = (RevCommit) it.next();
      // RevCommit equality compares object ids, so each commit is kept once; contains makes this
      // quadratic in the result size. The kept commit is reloaded through the repository rather
      // than taken from the walk.
      if (gitCommit != null && !results.contains(gitCommit)) {
        final GitObjectId ref = Checks.notNull(GitObjectId.fromObjectId(gitCommit));
        results.add(repo.getCommit(ref));
      }
    }
    return results;
  }

  private void addSecondaryParents(@NotNull RevCommit[] parents, @NotNull PendingCommitWalk walk) {
    // Starting at 1 skips the first parent, so the walk covers only the merged-in side; a
    // single-parent commit pushes nothing.
    for (int i = 1; i < parents.length; i++) {
      final RevCommit parent = parents[i];
      GitObjectId ref = Checks.notNull(GitObjectId.fromObjectId(parent));
      walk.push(ref);
    }
  }

  @Nullable
  private SvnMergeInfo mergeInfoExcludingHead(@NotNull CommitPathFinder pathFinder, @NotNull RevCommit commit) {
    final RevCommit firstParent = getFirstParent();

    // The first parent is mainline history, so it contributes no merged-in info.
    if (firstParent.getId().equals(commit.getId())) {
      return null;
    }

    // Info from the commits the path finder returns is combined with the commit's own
    // svn:mergeinfo property.
    SvnMergeInfo info = collectCommitMergeInfo(pathFinder, commit);

    final String mergeProperty = getCommitMergeProperty(GitObjectId.fromNonNullId(commit));
    SvnMergeInfo commitInfo = SvnMergeInfo.parse(mergeProperty);

    info = SvnMergeInfo.merge(info, commitInfo);

    return info;
  }

  @Nullable
  private SvnMergeInfo collectCommitMergeInfo(@NotNull CommitPathFinder pathFinder, @NotNull RevCommit commit) {
    MergeInfoBuilder infoBuilder = new MergeInfoBuilder(getRepoUrl());

    final CommitWalkResult commitStates = pathFinder.findPath(commit);

    for (RevCommit revisionCommit : (List<RevCommit>)commitStates.getCommits()) {
      addCommitMergeInfo(infoBuilder, revisionCommit);
    }

    return infoBuilder.build();
  }

  @NotNull
  private List getMergeCommits() {
    if (mergeCommits == null) {
      // A root commit has no first parent, so its ancestor list is empty instead of failing in
      // getFirstParent.
      if (getCommitParents().length < 1) {
        mergeCommits = Collections.emptyList();
      }
      else {
        RevCommit parent = getFirstParent();
        mergeCommits = findMergeCommits(parent);
      }
    }
    return mergeCommits;
  }

  @NotNull
  private List findMergeCommits(@NotNull RevCommit parent) {
    return GitUtil.collectCommits(repo, parent);
  }

  @NotNull
  private String getRepoUrl() {
    if (repoUrl == null) {
      repoUrl = svnContext.getRelativeUrl();
    }

    return repoUrl;
  }
}
