/*
 * A repository action that synchronizes the selected repository roots by pushing and pulling in
 * the order held in SyncSettings. perform optionally confirms, then starts a SyncSetTask, which
 * calls syncNext. syncNext resolves a sync target for each root, one at a time through callbacks,
 * into a shared map. Once the iterator is exhausted, it builds a SyncRunner and a SyncJob and runs
 * the batch on the file tree. The icon and text follow the push-first setting. They refresh on
 * selection changes, on menu choice, and when the registered settings key changes.
 */
package norterex;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SyncAction extends AbstractRepoAction implements ContextMenuBuilder {
  /**
   * Package-visible so that SyncOrderMenuItem can read and change the order.
   */
  final SyncSettings settings;

  private final SyncTask syncTask;
  private final BugtrackerHost syncOptions;

  private final UiContext executor;
  private final BranchStore preferences;
  private final NodeListener remoteResolver;

  public SyncAction(final SyncSettings settings, RepoView view, @NotNull SyncTask syncTask, @NotNull BugtrackerHost syncOptions, @NotNull ViewRefresher refresher, @NotNull ChangeNotifier notifier, @NotNull NodeListener remoteResolver) {
    super(view);
    this.settings = settings;
    this.syncTask = syncTask;
    this.syncOptions = syncOptions;

    // The view's status, later handed to the runner as the context the payload runs in.
    this.executor = view.getStatus();
    this.preferences = view.getBranches();
    this.remoteResolver = remoteResolver;

    // Refreshes the icon and text when the settings key registered below reports a change.
    final SetListener listener = new SetListener() {
      @Override
      public void setChanged(Set nodes) {
        refreshLabels();
      }
    };

    refresher.register("settings.preferences.commands.sync", listener);

    // On each notifier change, the same listener is attached to the refresher again.
    notifier.addListener(new ObjectChangeListener() {
      @Override
      public void notifyChanged(Object nodes) {
        refresher.attach(listener);
      }
    });
  }

  @Override
  public boolean isEnabled(@NotNull ActionContext context) {
    // Enabled when at least one repository root is in the context.
    return context.getRepoRoots().size() > 0;
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    // Read once here, so the confirmation callback uses the order in effect when the action was
    // triggered, even if the setting changes while the dialog is open.
    final boolean pushFirst = settings.isPushFirst();

    final String key = "sync";
    if (preferences.getConfirmation(key, true)) {
      final StringBuilder sb = new StringBuilder();

      if (pushFirst) {
        sb.append("First, local changes will be pushed, then possible remote changes pulled. The advantage over a normal push is that if it fails because of remote changes, they will be pulled automatically.");
      } else {
        sb.append("First, possible remote changes will be pulled and - if the merge or rebase succeeded - the local changes will be pushed. This can lead to push untested merge results.");
      }

      final String title = SyncTexts.getSynchronizeTitle();
      ConfirmDialog.confirmWithOptions("sgSyncConfirm", SyncTexts.getSynchronizeName(), "Do you want to proceed with sync?", sb.toString(), title, new DialogOptions(preferences), key, view.getRepositoryPaths(), new Runnable() {
        @Override
        public void run() {
          // Syncs started from this action always pass pullAfter=false.
          startSync(context, pushFirst, false);
        }
      });
    } else {
      // When the confirmation is skipped, the sync runs just as after a confirmed dialog.
      startSync(context, pushFirst, false);
    }
  }

  @Override
  public boolean hasTrackedBranch(@NotNull ActionContext context) {
    final BranchSelection branch = context.getBranchHolder().get();
    // True only when a branch is selected and its tracking value reports tracking.
    return branch != null && branch.getTracking().get().isTracking();
  }

  @Override
  public void onSelectionChanged(@NotNull ActionContext context) {
    super.onSelectionChanged(context);

    refreshLabels();
  }

  @Override
  public ContextMenuBuilder getSubMenu() {
    return this;
  }

  @Override
  public void fillMenu(@NotNull ActionMenuBuilder builder) {
    // The two items are mutually exclusive checkable entries. The one whose flag equals the
    // current push-first setting is shown checked.
    builder.addItem(new SyncOrderMenuItem(this, "Push, then Pull", true));
    builder.addItem(new SyncOrderMenuItem(this, "Pull, then Push", false));
  }

  private void startSync(@NotNull ActionContext context, final boolean pushFirst, boolean pullAfter) {
    final SyncSetTask selectionTask = new SyncSetTask(this, context.getRepoRoots(), view, pushFirst, pullAfter);
    selectionTask.start();
  }

  /* Internals */

  final void refreshLabels() {
    final boolean pushFirst = settings.isPushFirst();
    setImage(pushFirst ? Icons.pushFirstIcon() : Icons.pullFirstIcon());
    setText(pushFirst ? SyncTexts.getSyncDescription() : SyncTexts.getSyncFallbackDescription());
  }

  /**
   * Recursive over the iterator. Each root continues inside the BranchChecks callback, so roots
   * are handled in order. Any root that fails returns without recursing, so no job runs at all.
   * For example, with three roots where the second is not on a branch, only the warning appears
   * and nothing is synced.
   */
  final void syncNext(final Iterator it, final DialogParent owner, final Map<FileNode, SyncTarget> targets, final boolean pushFirst, boolean pullAfter) {
    if (!it.hasNext()) {
      final SyncRunner runner = new SyncRunner(view.getConfig(), syncOptions, view.getRepository(), owner);

      final Set<FileNode> keys = targets.keySet();
      // The runner receives the ref names of every root that reached the map.
      runner.setRefs(SyncRunner.refNames(keys));

      final SyncJob job = new SyncJob(targets, view, view.getStashes(), syncTask, settings.getPreferences(), pushFirst, pullAfter, runner, preferences, owner);
      runner.run(new Payload() {
        @Override
        public void run() {
          view.getFileTree().run(SyncBatch.create(keys, remoteResolver, job), TaskName.create(SyncTexts.getSynchronizeName(), "git.sync", view.getBranches(), true));
        }
      }, executor, owner);
    } else {
      final FileNode repoRoot = (FileNode) it.next();
      // A null config ends the whole sync for all roots.
      final GitConfig config = AbstractRepoAction.openConfig(repoRoot, SyncTexts.getSynchronizeName(), owner);
      if (config == null) {
        return;
      }

      BranchChecks.ensure(config, repoRoot, owner, new Runnable() {
        @Override
        public void run() {
          final GitRef local = repoRoot.getCurrentBranch();
          if (local == null) {
            Dialogs.showWarning("sgSyncNoLocalBranch", SyncTexts.getSynchronizeName(), repoRoot.getName() + " is currently not on a branch.",
                                "Syncing requires working trees being on a local branch which is tracked.", false, owner);
            return;
          }

          final boolean remoteEnabled = repoRoot.isRemoteEnabled();
          final List<LocalBranchData> branches = RemoteBranches.list(repoRoot.getRemoteConfig(), remoteEnabled);

          LocalBranchData branch;
          GitRef remoteRef;

          // A single branch entry with a valid state is used directly, and remoteRef stays null.
          // Otherwise the tracked branch is needed to pick the matching entry.
          if (branches.size() == 1 && branches.get(0).getState().isValid()) {
            branch = branches.get(0);
            remoteRef = null;
          } else {
            remoteRef = repoRoot.getTrackedBranch();
            if (remoteRef == null) {
              Dialogs.showWarning("sgSyncNoTrackedBranch", SyncTexts.getSynchronizeName(), repoRoot.getName() + " has no tracked branch.",
                                  "Syncing requires working trees being on a local branch which is tracked.", false, owner);
              return;
            }
            branch = findMatchingRemote(remoteRef, branches);
            if (branch == null) {
              Dialogs.showWarning("sgSyncNoMatchingRemoteEntry", SyncTexts.getSynchronizeName(), repoRoot.getName() + " has no matching remote entry.",
                                  "For " + repoRoot.getName() + " no matching 'remote' or 'branch' entry was found in .git/config for branch " + local + " which has no tracked branch.", false,
                                  owner);
              return;
            }
          }

          // The auto-commit flag is captured per target at resolution time.
          targets.put(repoRoot, new SyncTarget(branch, local, remoteRef, settings.isAutoCommit()));
          syncNext(it, owner, targets, pushFirst, pullAfter);
        }
      });
    }
  }

  @Nullable
  private static LocalBranchData findMatchingRemote(GitRef remoteRef, List<LocalBranchData> branches) {
    // Returns the first entry whose remote refs contain the tracked ref, so list order decides
    // between duplicates. Returns null when none match.
    for (final LocalBranchData branch : branches) {
      if (branch.getRemoteRefs().contains(remoteRef)) {
        return branch;
      }
    }

    return null;
  }
}
