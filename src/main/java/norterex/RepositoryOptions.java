/*
 * Exposes one settings node as the repository, refresh and UI options of several interfaces at
 * once. Grouped options such as cleanup, commit, compare, conflict solving and stash live in child
 * nodes. Single flags are BooleanOption entries directly in the node, with the defaults given at
 * construction. Several interface methods answer from options whose keys differ from the method
 * name. Before changing a key or a default, check which interface methods read it. The instance
 * also returns itself as the pattern options and as the refresh helper.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryOptions implements RefreshSettings, UiSettings, RefreshHelper, RepoPreferences, RefreshTaskFactory {

  private final CleanupOptions cleanupOptions;
  private final CommitOptions commitOptions;
  private final CompareWithWorkingTreeOption compareOptions;
  private final ConflictSettings conflictSolverOptions;
  private final StashSettings stashOptions;

  private final BooleanOption alwaysConfigureTracking;
  private final BooleanOption allowPushedHistoryModification;
  private final BooleanOption pushTags;
  private final BooleanOption syncPushBeforePull;
  private final BooleanOption refreshRenameDetection;
  private final BooleanOption refreshRenameDetectionUntrackedMissing;
  private final BooleanOption refreshRenameDetectionWarnings;
  private final BooleanOption refreshInspectEols;
  private final BooleanOption backgroundRefreshing;
  private final BooleanOption backgroundScan;
  private final BooleanOption backgroundPoll;
  private final BooleanOption backgroundFetchClosed;
  private final BooleanOption backgroundFetchOpen;
  private final String initCommitMessage;
  private final SettingsNode configNode;

  public RepositoryOptions(final SettingsNode configNode) {
    this.configNode = configNode;
    // getOrCreateChild gives each group its own child node, even in a fresh configuration.
    cleanupOptions = new CleanupOptions(configNode.getOrCreateChild("cleanup"));
    commitOptions = new CommitOptions(configNode.getOrCreateChild("commit"));
    compareOptions = new CompareWithWorkingTreeOption(configNode.getOrCreateChild("compare"));
    conflictSolverOptions = new ConflictSettings(configNode.getOrCreateChild("conflictSolver"));
    stashOptions = new StashSettings(configNode.getOrCreateChild("stash"));

    alwaysConfigureTracking = new BooleanOption("alwaysConfigureTracking", true, configNode);
    allowPushedHistoryModification = new BooleanOption("allowModificationOfPushedHistory", false, configNode);
    pushTags = new BooleanOption("pushTags", false, configNode);
    syncPushBeforePull = new BooleanOption("syncPushBeforePull", true, configNode);
    refreshRenameDetection = new BooleanOption("refreshRenameDetection", true, configNode);
    refreshRenameDetectionUntrackedMissing = new BooleanOption("refreshRenameDetectionUntrackedMissing", true, configNode);
    refreshRenameDetectionWarnings = new BooleanOption("refreshRenameDetectionWarnings", true, configNode);
    refreshInspectEols = new BooleanOption("refreshInspectEols", false, configNode);
    backgroundRefreshing = new BooleanOption("backgroundRefreshing", true, configNode);
    // Background scanning starts enabled unless the platform discourages it.
    backgroundScan = new BooleanOption("backgroundScan", !UiPlatform.isBackgroundScanDiscouraged(), configNode);
    backgroundPoll = new BooleanOption("backgroundPoll", true, configNode);
    backgroundFetchClosed = new BooleanOption("backgroundFetchClosed", false, configNode);
    backgroundFetchOpen = new BooleanOption("backgroundFetchOpen", true, configNode);
    // The default is written straight back, so the node holds an initCommitMessage key after
    // construction. The value is read only once, here, so later changes to that key are not seen
    // by getInitCommitMessage.
    initCommitMessage = Assertions.notNull(configNode.getString("initCommitMessage", "initial commit"));
    configNode.putString("initCommitMessage", initCommitMessage);
  }

  @Override
  @NotNull
  public CleanupOptions getGitOptions() {
    // Answers with the cleanup options from the "cleanup" child node.
    return cleanupOptions;
  }

  @Override
  @NotNull
  public StashSettings getHgOptions() {
    // Answers with the stash options from the "stash" child node.
    return stashOptions;
  }

  @Override
  @NotNull
  public CompareWithWorkingTreeOption getCompareOption() {
    return compareOptions;
  }

  @Override
  @NotNull
  public ConflictSettings getConflictSolverOptions() {
    return conflictSolverOptions;
  }

  @Override
  @NotNull
  public PatternOptions getPatternOptions() {
    // Returns this instance, which is itself the pattern options through the interfaces it
    // implements.
    return this;
  }

  @Override
  public boolean canRunAction() {
    // Backed by the "allowModificationOfPushedHistory" option, default false.
    return allowPushedHistoryModification.get();
  }

  @Override
  public boolean isGitSupported() {
    // Backed by the "alwaysConfigureTracking" option, default true.
    return alwaysConfigureTracking.get();
  }

  @Override
  public boolean isHgSupported() {
    // Backed by the "pushTags" option, default false.
    return pushTags.get();
  }

  @Override
  public boolean isAutoRefresh() {
    // Backed by the "syncPushBeforePull" option, default true. setAutoRefresh writes the same
    // option.
    return syncPushBeforePull.get();
  }

  @Override
  public void setAutoRefresh(final boolean flag) {
    syncPushBeforePull.set(flag);
  }

  /**
   * Whether a sync commits local changes first ("syncAutoCommit", off unless set).
   */
  public boolean isAutoCommit() {
    // A new option object is built on each call. This key is not among those set up in the
    // constructor, and the class has no setter for it.
    return new BooleanOption("syncAutoCommit", false, configNode).get();
  }

  @Override
  public boolean isBackgroundPoll() {
    return backgroundPoll.get();
  }

  @Override
  public boolean isBackgroundFetchClosed() {
    return backgroundFetchClosed.get();
  }

  @Override
  public boolean isBackgroundFetchOpen() {
    return backgroundFetchOpen.get();
  }

  @Override
  public boolean isBackgroundScan() {
    return backgroundScan.get();
  }

  @Override
  public boolean isCommitEnabled() {
    // Commit is enabled unless the commit options report it as disabled.
    return !commitOptions.isDisabled();
  }

  @Override
  public boolean isBackgroundRefreshing() {
    return backgroundRefreshing.get();
  }

  /**
   * A refresh the file monitor asks for runs only while background refreshing is on; otherwise
   * the change is picked up by the next refresh the user starts.
   */
  @Override
  public void schedule(@NotNull final Runnable refresh) {
    if (isBackgroundRefreshing()) {
      refresh.run();
    }
  }

  @Override
  @NotNull
  public RenameDetection getRenameDetectionMode() {
    // The untracked/missing sub-flag matters only while rename detection is on. For example,
    // detection on with the sub-flag off gives addedRemoved, and detection off gives off whatever
    // the sub-flag says. The warnings flag plays no part in the mode.
    if (refreshRenameDetection.get()) {
      if (refreshRenameDetectionUntrackedMissing.get()) {
        return new RenameDetection(RenameDetectionMode.untrackedMissing);
      } else {
        return new RenameDetection(RenameDetectionMode.addedRemoved);
      }
    } else {
      return new RenameDetection(RenameDetectionMode.off);
    }
  }

  @Override
  public boolean isRefreshInspectEolsEnabled() {
    return refreshInspectEols.get();
  }

  @NotNull
  public CommitOptions getCommitOptions() {
    return commitOptions;
  }

  public void setAllowPushedHistoryModification(final boolean flag) {
    allowPushedHistoryModification.set(flag);
  }

  public void setAlwaysConfigureTracking(final boolean flag) {
    alwaysConfigureTracking.set(flag);
  }

  public void setPushTags(final boolean flag) {
    pushTags.set(flag);
  }

  public boolean isRefreshRenameDetection() {
    return refreshRenameDetection.get();
  }

  public void setRefreshRenameDetection(final boolean flag) {
    refreshRenameDetection.set(flag);
  }

  public boolean isRefreshRenameDetectionUntrackedMissing() {
    return refreshRenameDetectionUntrackedMissing.get();
  }

  public void setRefreshRenameDetectionUntrackedMissing(final boolean flag) {
    refreshRenameDetectionUntrackedMissing.set(flag);
  }

  public boolean isRefreshRenameDetectionWarnings() {
    return refreshRenameDetectionWarnings.get();
  }

  public void setRefreshRenameDetectionWarnings(final boolean flag) {
    refreshRenameDetectionWarnings.set(flag);
  }

  public boolean isRefreshInspectEols() {
    return refreshInspectEols.get();
  }

  public void setRefreshInspectEols(final boolean flag) {
    refreshInspectEols.set(flag);
  }

  public boolean isBackgroundRefreshing2() {
    // Reads the same option as isBackgroundRefreshing.
    return backgroundRefreshing.get();
  }

  public void setBackgroundRefreshing(final boolean flag) {
    backgroundRefreshing.set(flag);
  }

  public void setBackgroundPoll(final boolean flag) {
    backgroundPoll.set(flag);
  }

  public void setBackgroundFetchClosed(final boolean flag) {
    backgroundFetchClosed.set(flag);
  }

  public void setBackgroundFetchOpen(final boolean flag) {
    backgroundFetchOpen.set(flag);
  }

  public void setBackgroundScan(final boolean flag) {
    backgroundScan.set(flag);
  }

  @Nullable
  public String getInitCommitMessage() {
    // The value captured at construction, which the assertion there keeps non-null.
    return initCommitMessage;
  }

  /**
   * These refresh settings also serve as the repositories' refresh helper.
   */
  @Override
  @NotNull
  public RefreshHelper getRefreshHelper() {
    return this;
  }

  @Override
  public boolean getBoolean(@NotNull final String key, final boolean defaultValue) {
    // Keys are not checked against the named options above and share the same node with them.
    return configNode.getBoolean(key, defaultValue);
  }

  @Override
  public void setBoolean(@NotNull final String key, final boolean value) {
    configNode.setBoolean(key, value);
  }
}
