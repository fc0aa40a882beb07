/*
 * Base class for git-flow style branch operations: its public final methods hand the work to
 * abstract protected hooks and then fetch from remotes, while its helper methods suggest names for
 * new branches, record base-branch metadata in git config, and reconcile a local branch with its
 * remote counterpart. Every helper reads the repository through the shared FlowContext and takes
 * prefixes, remote and main branch names from the BranchState given at construction. Name
 * suggestions scan the ref database for refs carrying a configured prefix and strip it. Base and
 * rewrite data live as keys under the "gitflow" section, in a "branch.<short name>" subsection per
 * branch. Before a subclass moves a branch, syncWithRemote compares it with its remote
 * counterpart: it moves the branch to the remote tip, keeps it, or throws
 * OperationFailedException.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FlowOperation {
  protected static final JdkLogger LOG = LoggerFactory.getLogger("norterex.flow.operations");

  /**
   * Gives access to the repository, its config paths and the checkout, reset, fetch and push
   * commands used below.
   */
  private final FlowContext repo;
  private final BranchState prefixes;
  /**
   * When false, checkNotJustFetched never throws, so callers can skip the recent-fetch review
   * step.
   */
  private final boolean checkRecentFetch;

  protected FlowOperation(@NotNull BranchState prefixes,
                          @NotNull FlowContext repo,
                          boolean checkRecentFetch) {
    this.prefixes = prefixes;
    this.repo = repo;
    this.checkRecentFetch = checkRecentFetch;
  }

  // Strips the feature prefix from the branch's short name, if present.
  public static String getFeatureName(@NotNull GitRef branch, @NotNull BranchState config) {
    final String name = branch.getShortName();
    final String prefix = config.getFeaturePrefix();
    // With a feature prefix of "feature/", "feature/login" yields "login", while "bugfix/login" is
    // returned unchanged.
    if (!name.startsWith(prefix)) {
      return name;
    }
    return name.substring(prefix.length());
  }

  // Maps a hotfix branch to the version tag it corresponds to.
  @Nullable
  public static GitRef getHotfixTag(GitRef branch, BranchState config) {
    final String prefix = config.getHotfixPrefix();
    final String name = branch.getBranchName();
    // Returns null when the branch name lacks the hotfix prefix. With a hotfix prefix of "hotfix/"
    // and a tag prefix of "v", "hotfix/1.2.3" maps to tag "v1.2.3".
    if (!name.startsWith(prefix)) {
      return null;
    }
    return GitRef.tag(config.getVersionTagPrefix() + name.substring(prefix.length()));
  }

  // Maps a release branch to the version tag it corresponds to.
  @NotNull
  public static GitRef getReleaseTag(@NotNull GitRef branch, @NotNull BranchState config) {
    // Removes as many leading characters as the release prefix has, without checking for it. With
    // prefix "release/" and tag prefix "v", "release/2.0" maps to tag "v2.0".
    return GitRef.tag(config.getVersionTagPrefix() + branch.getBranchName().substring(config.getReleasePrefix().length()));
  }

  public abstract void execute(@NotNull CommandListener log) throws OperationFailedException;

  /**
   * Holds each local branch name with the feature prefix stripped. These are the names
   * nextFeatureName must avoid.
   */
  public final Set getFeatureNames() {
    return collectBranchSuffixes(prefixes.getFeaturePrefix(), false);
  }

  public final String nextFeatureName() {
    // With features "Feature-1" and "Feature-2" present, this returns "Feature-3".
    return uniqueName("Feature", getFeatureNames());
  }

  protected abstract GitRef createBranch(@NotNull String suffix, @Nullable GitRef start, DivergenceResolver baseBranch, @NotNull OperationChangeListener observer, @NotNull CommandListener log) throws OperationFailedException;

  public final GitRef newBranch(@NotNull String displayName,
                                  @Nullable GitRef explicitBase,
                                  @NotNull DivergenceResolver strategy,
                                  @NotNull OperationChangeListener observer,
                                  @NotNull CommandListener log) throws OperationFailedException {
    return createBranch(displayName, explicitBase, strategy, observer, log);
  }

  protected abstract void applyChanges(@NotNull GitRef branch, @Nullable String integratorName, @NotNull BranchOptions options, boolean deleteAfter, boolean rebase, @NotNull DivergenceResolver conflictMode, @NotNull OperationChangeListener observer, @NotNull CommandListener log) throws OperationFailedException;

  public final void applyAndRefresh(@NotNull GitRef branch,
                                    @Nullable String integratorName,
                                    @NotNull BranchOptions options,
                                    boolean deleteAfter,
                                    boolean rebase,
                                    @NotNull DivergenceResolver conflictMode,
                                    @NotNull OperationChangeListener observer,
                                    @NotNull CommandListener log) throws OperationFailedException {
    // The hook runs first, and if it throws, neither fetch happens. After it, every remote is
    // fetched, and the rebase flag also fetches the remote resolved for the develop branch.
    applyChanges(branch, integratorName, options, deleteAfter, rebase, conflictMode, observer, log);
    new RemoteFetcher(repo).fetchAll();
    fetchIfEnabled(log, rebase, GitRef.branch(this.prefixes.getDevelopBranch()));
  }

  protected abstract void finishMerge(@NotNull GitRef branch, boolean pushAfter, boolean deleteAfter, @NotNull DivergenceResolver local, FinishStrategy strategy, @Nullable StashHolder stash, @NotNull OperationChangeListener observer, @NotNull CommandListener log, @Nullable DialogParent parentView) throws OperationFailedException;

  public final void finishMergeAndRefresh(@NotNull GitRef branch,
                                          boolean pushAfter,
                                          boolean deleteAfter,
                                          @NotNull DivergenceResolver local,
                                          @NotNull FinishStrategy strategy,
                                          @Nullable StashHolder stash,
                                          @NotNull OperationChangeListener observer,
                                          @NotNull CommandListener log,
                                          @Nullable DialogParent parentView) throws OperationFailedException {
    // Unlike applyAndRefresh, this fetches every remote once and does no targeted fetch
    // afterwards.
    finishMerge(branch, pushAfter, deleteAfter, local, strategy, stash, observer, log, parentView);
    new RemoteFetcher(repo).fetchAll();
  }

  public final Set getHotfixNames(boolean includeRemotes) {
    // Suffixes from hotfix branches and from version tags share one set, so a version that is both
    // a tag and a branch appears once.
    final Set suffixes = new HashSet();
    suffixes.addAll(collectBranchSuffixes(prefixes.getHotfixPrefix(), false));
    if (includeRemotes) {
      suffixes.addAll(collectBranchSuffixes(prefixes.getVersionTagPrefix(), true));
    }
    return suffixes;
  }

  public final String nextHotfixName() {
    // This set holds the same suffixes as getHotfixNames(true). It is the input to version
    // parsing, while the later copy only serves the fallback name.
    final Set prefixed = new HashSet();
    prefixed.addAll(collectBranchSuffixes(prefixes.getHotfixPrefix(), false));
    prefixed.addAll(collectBranchSuffixes(prefixes.getVersionTagPrefix(), true));

    final List parts = VersionUtils.parseVersions(prefixed, 10);
    final Set unprefixed = getHotfixNames(true);

    // When no version can be parsed, the suggestion falls back to "Hotfix-1", "Hotfix-2" and so
    // on, skipping names already present.
    if (parts == null) {
      return uniqueName("Hotfix", unprefixed);
    }

    final int last = parts.size() - 1;
    final Object lastPart = parts.get(last);
    // A trailing part that is not an Integer cannot be incremented, so the generic name is used
    // instead.
    if (!(lastPart instanceof Integer)) {
      return uniqueName("Hotfix", unprefixed);
    }

    // Parts alternate numbers and "." separators, as the additions here show. A lone [3] grows to
    // [3, ".", 0, ".", 1]. A two-number [3, ".", 4] grows to [3, ".", 4, ".", 1]. Any other length
    // bumps the last number, so [3, ".", 4, ".", 1] becomes [3, ".", 4, ".", 2].
    if (last == 0) {
      parts.add(".");
      parts.add(0);
      parts.add(".");
      parts.add(1);
    } else if (last == 2) {
      parts.add(".");
      parts.add(1);
    } else {
      parts.set(last, ((Integer)lastPart).intValue() + 1);
    }

    return VersionUtils.formatVersion(parts);
  }

  protected abstract GitRef createBranchChecked(@NotNull String shortName, @Nullable GitRef upstream, boolean startPublish, @NotNull DivergenceResolver base, @NotNull OperationChangeListener observer, @NotNull CommandListener log) throws OperationFailedException;

  public final GitRef newBranchChecked(@NotNull String displayName,
                                         @Nullable GitRef explicitBase,
                                         boolean startPublish,
                                         @NotNull DivergenceResolver baseBranch,
                                         @NotNull OperationChangeListener observer,
                                         @NotNull CommandListener log) throws OperationFailedException {
    return createBranchChecked(displayName, explicitBase, startPublish, baseBranch, observer, log);
  }

  protected abstract void updateBranch(@NotNull GitRef branch, boolean pushAfter, boolean fullRefresh, @Nullable GitRef expectedBase, boolean applyToServer, boolean withConflicts, boolean force, @Nullable String integratorName, @NotNull DivergenceResolver conflictMode, @NotNull MergeOptions options, @NotNull OperationChangeListener observer, @NotNull CommandListener log) throws OperationFailedException;

  public final void updateAndSync(@NotNull GitRef branch,
                                  boolean pushAfter,
                                  boolean fullRefresh,
                                  @Nullable GitRef expectedBase,
                                  boolean applyToServer,
                                  boolean withConflicts,
                                  boolean force,
                                  @Nullable String integratorName,
                                  @NotNull DivergenceResolver conflictMode,
                                  @NotNull MergeOptions options,
                                  @NotNull OperationChangeListener observer,
                                  @NotNull CommandListener log) throws OperationFailedException {
    updateBranch(branch, pushAfter, fullRefresh, expectedBase, applyToServer, withConflicts, force, integratorName, conflictMode, options, observer, log);
    // The withConflicts flag gates the follow-up fetch. The remote is resolved from master and
    // develop together, so it is used only when both track the same one.
    fetchIfEnabled(log, withConflicts, GitRef.branch(this.prefixes.getMasterBranch()), GitRef.branch(this.prefixes.getDevelopBranch()));
  }

  public final void saveConfig() throws OperationFailedException {
    // Writes the in-memory flow configuration to the repository's config paths, and may throw
    // OperationFailedException.
    BranchState.save(repo.getRepository(), repo.getConfigPaths());
  }

  public final Set getReleaseNames(boolean includeRemotes) {
    // Release branch suffixes, plus version tag suffixes when includeRemotes is set.
    // nextReleaseName uses this as the set of names to avoid.
    final Set suffixes = new HashSet();
    suffixes.addAll(collectBranchSuffixes(prefixes.getReleasePrefix(), false));
    if (includeRemotes) {
      suffixes.addAll(collectBranchSuffixes(prefixes.getVersionTagPrefix(), true));
    }
    return suffixes;
  }

  public final String nextReleaseName() {
    final Set prefixed = new HashSet();
    prefixed.addAll(collectBranchSuffixes(prefixes.getReleasePrefix(), false));
    prefixed.addAll(collectBranchSuffixes(prefixes.getVersionTagPrefix(), true));

    final List parts = VersionUtils.parseVersions(prefixed, 2);
    final Set unprefixed = getReleaseNames(true);

    if (parts == null) {
      return uniqueName("Release", unprefixed);
    }

    // The index caps at 2, the second number when parts alternate with separators. [3] becomes
    // [4], [3, ".", 4] becomes [3, ".", 5], and [3, ".", 4, ".", 1] becomes [3, ".", 5, ".", 1],
    // leaving any later part untouched.
    final int last = Math.min(2, parts.size() - 1);
    final Object lastPart = parts.get(last);
    if (!(lastPart instanceof Integer)) {
      return uniqueName("Release", unprefixed);
    }

    parts.set(last, ((Integer)lastPart).intValue() + 1);
    return VersionUtils.formatVersion(parts);
  }

  protected abstract GitRef createBranchWithTag(@NotNull String branchName, @Nullable GitRef upstream, boolean allowDuplicates, @NotNull DivergenceResolver baseBranch, @NotNull OperationChangeListener observer, @NotNull CommandListener log) throws OperationFailedException;

  public final GitRef newBranchWithTag(@NotNull String branchName,
                                         @Nullable GitRef upstream,
                                         boolean allowDuplicates,
                                         @NotNull DivergenceResolver baseBranch,
                                         @NotNull OperationChangeListener observer,
                                         @NotNull CommandListener log) throws OperationFailedException {
    return createBranchWithTag(branchName, upstream, allowDuplicates, baseBranch, observer, log);
  }

  protected abstract void updateBranchFrom(@NotNull GitRef branch, boolean pushAfter, boolean fullRefresh, @Nullable GitRef expectedBase, boolean applyToServer, boolean withConflicts, @Nullable String integratorName, @NotNull DivergenceResolver conflictMode, @NotNull MergeOptions options, @NotNull OperationChangeListener observer, @NotNull CommandListener log) throws OperationFailedException;

  public final void updateAndSyncFrom(@NotNull GitRef branch,
                                      boolean pushAfter,
                                      boolean fullRefresh,
                                      @Nullable GitRef expectedBase,
                                      boolean applyToServer,
                                      boolean withConflicts,
                                      @Nullable String integratorName,
                                      @NotNull DivergenceResolver conflictMode,
                                      @NotNull MergeOptions options,
                                      @NotNull OperationChangeListener observer,
                                      @NotNull CommandListener log) throws OperationFailedException {
    updateBranchFrom(branch, pushAfter, fullRefresh, expectedBase, applyToServer, withConflicts, integratorName, conflictMode, options, observer, log);
    fetchIfEnabled(log, withConflicts, GitRef.branch(this.prefixes.getMasterBranch()), GitRef.branch(this.prefixes.getDevelopBranch()));
  }

  public final Set getSupportNames() {
    return collectBranchSuffixes(prefixes.getSupportPrefix(), false);
  }

  public final String nextSupportName() {
    // Support names get no version logic and are numbered "Support-1", "Support-2" and so on.
    return uniqueName("Support", getSupportNames());
  }

  protected abstract GitRef createFromRef(@NotNull String branchName, @Nullable GitRevision startPoint, boolean allowDuplicates, @NotNull OperationChangeListener observer, @NotNull CommandListener log) throws OperationFailedException;

  public final GitRef newRefBranch(@NotNull String branchName,
                                     @Nullable GitRevision startPoint,
                                     boolean allowDuplicates,
                                     @NotNull OperationChangeListener observer,
                                     @NotNull CommandListener log) throws OperationFailedException {
    return createFromRef(branchName, startPoint, allowDuplicates, observer, log);
  }

  @Nullable
  protected final GitRef findBaseBranch(@NotNull GitRef branch) {
    return findRemoteCounterpart(branch);
  }

  @Nullable
  protected final GitRef findRemoteCounterpart(@NotNull GitRef branch) {
    final RepositoryConfig config = RepositoryConfig.loadFromRepository(repo.getRepository(),
                                                                        repo.getConfigPaths());
    final RefInfo trackingEntry = config.findEntry(branch);
    if (trackingEntry != null) {
      final GitRef tracking = trackingEntry.getSymbolicRef();
      if (tracking != null && tracking.getRemote() != null) {
        return tracking;
      }
    }

    final GitRef fallback = GitRef.remote(prefixes.getRemote().getName(), branch.getBranchName());
    return getLocalBranches().getRefs().contains(fallback) ? fallback : null;
  }

  @Nullable
  protected final NameSource resolveRemote(GitRef... refNames) throws OperationFailedException {
    GitRemoteName found = null;

    for (GitRef branch : refNames) {
      final GitRef base = findRemoteCounterpart(branch);
      if (base != null) {
        final GitRemoteName remote = base.getRemoteOrThrow();
        if (found == null) {
          found = remote;
        } else if (!GitRemoteName.sameName(found, remote)) {
          LOG.debug("Different tracked remotes are found for branches " + Arrays.asList(refNames));
          // Clearing the result makes a disagreement fall through to the default remote rather
          // than choosing either tracked one.
          found = null;
          break;
        }
      }
    }

    if (found != null) {
      return found;
    }

    final RepositoryConfig config = RepositoryConfig.loadFromRepository(repo.getRepository(),
                                                                        repo.getConfigPaths());
    if (config.getRemotes().isEmpty()) {
      return null;
    }

    final NameSource defaultRemote = prefixes.getRemote();
    if (config.findRemote(defaultRemote) == null) {
      throw new OperationFailedException(
        "Remote '" + defaultRemote.getName() + "' does not exist.",
        "The Git-Flow configuration of your repository contains an unknown remote. Reconfigure git-flow to fix this problem.");
    }
    return defaultRemote;
  }

  protected final GitRef toRemoteRef(@NotNull GitRef localBranch) {
    // Only local branches are accepted. The result is built from the configured remote and the
    // short name, whether or not that remote ref exists.
    Assertions.assertTrue(localBranch.isBranch());
    return GitRef.remote(prefixes.getRemote().getName(), localBranch.getShortName());
  }

  protected final void fastForwardBranch(@NotNull GitRef localOrRemoteBranch,
                                         @Nullable NameSource remote,
                                         @NotNull CommandListener log) throws OperationFailedException {
    // A local branch is first mapped to its tracked counterpart, and a remote ref is used as
    // given. Nothing happens when remote is null or no counterpart exists.
    Assertions.assertTrue(localOrRemoteBranch.isBranch() || localOrRemoteBranch.isRemoteOrBranch(false));

    if (remote == null) {
      return;
    }

    final GitRef tracked = localOrRemoteBranch.isBranch()
                             ? findRemoteCounterpart(localOrRemoteBranch)
                             : localOrRemoteBranch;
    if (tracked == null) {
      return;
    }

    // Only fetches when the tracked branch belongs to the requested remote; a branch tracking any
    // other remote is left alone.
    if (Objects.equals(tracked.getRemoteOrThrow(), remote)) {
      final GitRemoteName remoteName = tracked.getRemoteOrThrow();
      // Fetches the remote's branch of the same name into its tracked remote ref.
      repo.pushRefSpecs(remoteName, Collections.singletonList(FetchRefSpec.create(GitRef.branch(tracked.getBranchName()).getName(), tracked.getName(), false)), true, true, log, ProgressMonitor.NONE);
    }
  }

  protected final void syncWithRemote(@NotNull GitRef localBranch,
                                      boolean inflowAllowed,
                                      @NotNull DivergenceResolver local,
                                      @NotNull RecentFetch recentFetch,
                                      @NotNull CommandListener log) throws OperationFailedException {
    // A branch with no remote counterpart is left as it is, and so is one with no pushed copy, as
    // findRemoteCounterpart returns null for both.
    final GitRef remoteBranch = findRemoteCounterpart(localBranch);
    if (remoteBranch == null) {
      return;
    }

    reconcileDiverged(localBranch, remoteBranch, inflowAllowed, local, recentFetch, log);
  }

  protected final void switchTo(@NotNull GitRef branch,
                                boolean fresh,
                                @NotNull OperationChangeListener observer,
                                @NotNull CommandListener log) throws OperationFailedException {
    // Skipping the checkout when the branch is already current avoids a redundant checkout
    // command.
    if (Objects.equals(branch, repo.getRepository().getCurrentBranch())) {
      return;
    }

    repo.checkoutBranch(branch, null, false, fresh, observer, log, ProgressMonitor.NONE);
  }

  protected final boolean isLocalBranch(@NotNull GitRef branch) {
    return getLocalBranches().getRefs().contains(branch);
  }

  @NotNull
  protected final RefDatabase getLocalBranches() {
    return RefDatabase.forRepository(repo.getRepository().getGitRepo(), true);
  }

  @NotNull
  protected final GitRef requireBaseBranch(@NotNull GitRef branch, @NotNull GitRef candidate, @NotNull String toFinish) throws OperationFailedException {
    Assertions.assertTrue(branch.isBranch());

    GitRef base = readBaseBranch(branch);
    if (base == null) {
      base = candidate;
    }

    if (!base.isBranch() || !getLocalBranches().getRefs().contains(base)) {
      throw new OperationFailedException("The base '" + base.getShortName() + "' doesn't exists locally or is not a branch. Can't finish the " + toFinish + " branch '" + branch + "'.");
    }

    return base;
  }

  @Nullable
  protected final GitRef readBaseBranch(GitRef branch) {
    // PushDecision's first element holds the base branch, and its second the optional base commit.
    final PushDecision parts = readBaseInfo(branch);
    return parts != null ? (GitRef)parts.first : null;
  }

  @Nullable
  protected final PushDecision readBaseInfo(GitRef branch) {
    final GitConfigFile config = repo.getRepository().getConfig();
    // The config is reloaded before reading so that values written by other git commands since the
    // last load are seen.
    config.load();
    final String section = "branch." + branch.getShortName();
    final String ref = config.getString("gitflow", section, "base");
    if (ref == null) {
      return null;
    }

    final String commitHint = config.getString("gitflow", section, "baseId");
    // The recorded base id is kept only when it looks like a SHA. An absent or malformed value
    // gives a null commit, not an error.
    final CommitId commitId = commitHint != null && ShaUtils.isSha(commitHint) ? ShaUtils.parseShaOrNull(commitHint) : null;
    final GitRef name = GitRef.branch(ref);
    return new PushDecision(name, commitId);
  }

  protected final void clearBaseInfo(@NotNull GitRef branch) {
    final GitConfigFile config = repo.getRepository().getConfig();
    // Removes the whole per-branch subsection, including the base, the base id and any rewritten
    // markers.
    config.unsetSection("gitflow", "branch." + branch.getShortName());
    config.save();
  }

  protected final void writeBaseInfo(@NotNull GitRef branch, @Nullable GitRef baseBranch, boolean recordBaseId) {
    final LocalGitRepository repo = this.repo.getRepository();
    final GitConfigFile config = repo.getConfig();
    // A null base removes only the "base" key, so an earlier "baseId" stays in place. The base id
    // is written only when requested and when the base branch resolves to a commit.
    if (baseBranch != null) {
      config.setString("gitflow", "branch." + branch.getShortName(), "base", baseBranch.getShortName());
      if (recordBaseId) {
        final CommitId commit = repo.resolveRevision(baseBranch);
        if (commit != null) {
          config.setString("gitflow", "branch." + branch.getShortName(), "baseId", commit.getName());
        }
      }
    } else {
      config.unset("gitflow", "branch." + branch.getShortName(), "base");
    }
    config.save();
  }

  protected final void markRewritten(@NotNull GitRef branch, @NotNull CommitId oldCommit, @NotNull CommitId newCommit) {
    final GitConfigFile config = repo.getRepository().getConfig();
    // The key encodes both commits, so rewriting local commit A into B stores "rewritten-A-B" =
    // "true". isRewritten later checks for exactly that key.
    config.setString("gitflow", "branch." + branch.getShortName(),
                   "rewritten-" + oldCommit.getName() + "-" + newCommit.getName(),
                   "true");
    config.save();
  }

  protected final RecentFetch newRevisionCheck() {
    // Wraps the ref database as it is read now. The result is passed to syncWithRemote, where
    // checkNotJustFetched asks it about new commits.
    return new RecentFetch(RefDatabase.forRepository(repo.getRepository().getGitRepo(), true));
  }

  /**
   * With remote set, only tags are examined. Otherwise branches, and any ref BranchState reports
   * as prefixed, are examined. Every examined ref whose branch name starts with the prefix
   * contributes the remainder: with prefix "v", tag "v1.2" contributes "1.2".
   */
  private Set collectBranchSuffixes(String prefix, boolean remote) {
    final RefDatabase branches = getLocalBranches();
    final Set result = new HashSet();

    for (GitRef name : branches.getRefs()) {
      final boolean matches;
      if (remote) {
        matches = name.isTag();
      } else {
        matches = name.isBranch() || BranchState.isPrefixed(name, prefixes);
      }

      if (matches) {
        final String value = name.getBranchName();
        if (value.startsWith(prefix)) {
          result.add(value.substring(prefix.length()));
        }
      }
    }

    return result;
  }

  private void reconcileDiverged(@NotNull GitRef localBranch, @NotNull GitRef remoteBranch, boolean allowFetch, @NotNull DivergenceResolver local, @NotNull RecentFetch recentFetch, @NotNull CommandListener log) throws OperationFailedException {
    final LocalGitRepository repository = this.repo.getRepository();
    final CommitId localId = repository.resolveCommit(localBranch);
    final CommitId remoteId = repository.resolveCommit(remoteBranch);
    final GitRef currentBranch = repository.getCurrentBranch();
    // Identical tips need no action, and no divergence is logged.
    if (localId.equals(remoteId)) {
      return;
    }

    log.info("Branches '" + localBranch.getShortName() + "' and '" + remoteBranch.getShortName() + "' have diverged.");
    final RevisionGraphWalker walker = RevisionGraphWalker.forContext(repository);
    walker.addSource(localId);
    walker.addTarget(remoteId);

    final List localOnly = new ArrayList();
    final List remoteOnly = new ArrayList();
    // The two lists receive commits on only one side. The checks below use them to tell an ahead
    // branch from a behind or diverged one.
    walker.collectRevisions(localOnly, remoteOnly, null, false, ProgressMonitor.NONE);

    // A branch that is only ahead keeps its commits and is left for the operation to push later.
    if (localOnly.size() > 0 && remoteOnly.size() == 0) {
      log.info("And local branch '" + localBranch.getShortName() + "' is ahead of '" + remoteBranch.getShortName() + "'.");
      return;
    }

    if (localOnly.size() == 0 && remoteOnly.size() > 0) {
      // With allowFetch the move is simply logged. Without it, the move needs the recent-fetch
      // check and the resolver's consent, and throws when the resolver's canFastForward returns
      // false.
      if (allowFetch) {
        log.info("And local branch '" + localBranch.getShortName() + "' is behind of '" + remoteBranch.getShortName() + "'.");
      } else {
        checkNotJustFetched(remoteBranch, recentFetch, repository);
        if (!local.canFastForward(localBranch, remoteBranch)) {
          log.warn("And branch '" + localBranch.getShortName() + "' may be fast-forwarded.");
          throw new OperationFailedException("Branches have diverged.", "Branch '" + localBranch.getShortName() + "' may be fast-forwarded.");
        }
      }

      // A checked-out branch is updated through a checkout of the remote ref. Any other branch is
      // reset to the remote commit directly.
      if (Objects.equals(currentBranch, localBranch)) {
        this.repo.checkoutRevision((GitRevision)remoteBranch, log);
      } else {
        this.repo.resetBranch(localBranch, remoteId, null, log);
      }
      return;
    }

    final GitRepository repo = repository.getGitRepo();
    // Each flag is true when the other side's tip appears in a branch's reflog. If local once
    // pointed at the remote tip, the local commits are a rewrite of it. If the remote once pointed
    // at the local tip, the remote side was rewritten instead.
    final boolean localInheritedRemote = GitRepository.getReflogIds(localBranch, repo).contains(remoteId);
    final boolean remoteInheritedLocal = GitRepository.getReflogIds(remoteBranch, repo).contains(localId);

    if (localInheritedRemote && !remoteInheritedLocal) {
      // A marker from an earlier run means this rewrite was already accepted. The marker was
      // written for the then local tip, which is still one of the local-only commits, so the
      // branch is left as it is.
      if (hasRewrite(localBranch, localOnly, remoteId)) {
        return;
      }

      checkNotJustFetched(remoteBranch, recentFetch, repository);
      // A refusal throws a recoverable error. Acceptance records the rewrite and keeps the local
      // commits so the operation can push them.
      if (!local.canRebase(localBranch, remoteBranch)) {
        log.warn("And branch '" + localBranch.getShortName() + "' may be fast-forwarded.");
        throw new OperationFailedException("Branches have diverged.", "Branches need merging first.").asRecoverable();
      }
      markRewritten(localBranch, localId, remoteId);
      return;
    }

    if (!localInheritedRemote && remoteInheritedLocal) {
      // Mirrors the local case: a marker for any remote-only commit paired with the local tip
      // means this exact state was accepted before.
      if (hasRewrite(localBranch, remoteOnly, localId)) {
        return;
      }

      if (!local.canMerge(localBranch, remoteBranch)) {
        throw new OperationFailedException("Branches have diverged.", "Branches need merging first.");
      }

      // For the checked-out branch, HEAD is first detached at the remote commit, so the branch is
      // not checked out while its ref is reset. It is checked out again afterwards.
      if (Objects.equals(currentBranch, localBranch)) {
        this.repo.checkoutCommit(new CommitIdView(remoteId), null, false, false, OperationChangeListener.NONE, log, ProgressMonitor.NONE);
        this.repo.resetBranch(localBranch, remoteId, null, log);
        this.repo.checkoutBranch(localBranch, null, false, false, OperationChangeListener.NONE, log, ProgressMonitor.NONE);
      } else {
        this.repo.resetBranch(localBranch, remoteId, null, log);
      }
      // The marker is written with the commits swapped, remote before local. The check above, with
      // the same local tip, will then find it on a later run and skip.
      markRewritten(localBranch, remoteId, localId);
      return;
    }

    // Both sides hold unique commits and neither reflog explains the other, so the divergence
    // cannot be settled automatically.
    throw new OperationFailedException("Branches have diverged.", "Branches need merging first.");
  }

  private void checkNotJustFetched(@NotNull GitRef branch, @NotNull RecentFetch recentFetch, LocalGitRepository repo) throws OperationFailedException {
    // Throws only when checkRecentFetch is enabled and the RecentFetch snapshot reports new
    // commits on the branch. The user can then review them before the branch is moved.
    if (checkRecentFetch && recentFetch.hasNewCommits(branch, repo)) {
      throw new OperationFailedException("Branch '" + branch.getShortName() + "' has just been fetched and received new commits.", "Please review the new commits and if everything is still fine, restart the operation.");
    }
  }

  private boolean hasRewrite(@NotNull GitRef branch, @NotNull List oldCommits, @NotNull CommitId newCommit) {
    // Elements are cast to CommitId, so the lists must hold only commit ids. An empty list always
    // yields false.
    for (Object commitO : oldCommits) {
      final CommitId commit = (CommitId)commitO;
      if (isRewritten(branch, commit, newCommit)) {
        return true;
      }
    }
    return false;
  }

  private boolean isRewritten(@NotNull GitRef branch, @NotNull CommitId oldCommit, @NotNull CommitId newCommit) {
    final GitConfigFile config = this.repo.getRepository().getConfig();
    final String marker = config.getString("gitflow", "branch." + branch.getShortName(), "rewritten-" + oldCommit.getName() + "-" + newCommit.getName());
    // Only the exact value "true" counts. An absent key reads as false.
    return "true".equals(marker);
  }

  private void fetchIfEnabled(@NotNull CommandListener log, boolean enabled, GitRef... refNames) throws OperationFailedException {
    // Does nothing when disabled or when resolveRemote finds no remotes. Resolution errors, such
    // as an unknown configured remote, propagate.
    if (!enabled) {
      return;
    }

    final NameSource remote = resolveRemote(refNames);
    if (remote == null) {
      return;
    }

    new RemoteFetcher(repo).fetch(remote, log);
  }

  private static String uniqueName(String base, Set existing) {
    // Tries base-1, base-2 and so on, returning the first name not in the set. The set is finite,
    // so the loop ends, after at most one more step than the set has names.
    for (int number = 1; ; number++) {
      final String candidate = base + "-" + number;
      if (!existing.contains(candidate)) {
        return candidate;
      }
    }
  }
}
