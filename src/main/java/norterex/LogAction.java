/*
 * Opens the history log for the current selection, in two variants built by the factories. create
 * makes a general action whose title may be set from outside and whose sub-menu adds a repository
 * log action. createSelection makes a selection-only action with a fixed title, which canExecute
 * rewrites to name the selected path or file. runLog takes the log source from the revision state,
 * the file data source or the graph, in that order.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogAction extends BaseAction {
  /**
   * Revision mode can enable the action only when matchesAny finds one of these states.
   */
  private static final Set REPO_STATES = RepoStates.setOf(RepoStates.STATE_2, RepoStates.STATE_3, RepoStates.STATE_5);
  public static final Set CHANGED_STATES = FileStatus.setOf(FileStatus.MODIFIED, FileStatus.MERGED, FileStatus.REMOVED, FileStatus.UNCHANGED);

  private final String title;
  private final String selectionTitle;
  private final boolean selectionOnly;
  private final boolean hasFixedTitle;
  private final LogOpener taskQueue;
  private final ActionServices context;
  private final ContextMenuBuilder handler;

  public static LogAction create(@NotNull ActionContext selection, @NotNull LogOpener opener, @NotNull ActionServices services) {
    ActionBase action = LogView.createForRepository(selection, opener, services);
    ContextMenuBuilder menu = builder -> builder.addItem(action);
    // A null title leaves setTitle open to callers, while the non-null selection title "Log" is
    // locked against setSelectionTitle.
    return new LogAction(null, "Log", false, false, menu, selection, opener, services);
  }

  @NotNull
  public static ActionBase createSelection(@NotNull ActionContext selection, @NotNull LogOpener opener, @NotNull ActionServices services) {
    // "Log Selection" is the default restored before each enable check, and selectionOnly disables
    // the whole-repository fallback.
    return new LogAction("Log Selection", null, true, true, null, selection, opener, services);
  }

  private LogAction(@Nullable String title, @Nullable String selectionTitle, boolean selectionOnly, boolean hasFixedTitle,
      @Nullable ContextMenuBuilder handler, @NotNull ActionContext selection, @NotNull LogOpener taskQueue, @NotNull ActionServices context) {
    super(selection, context);

    // A fixed title needs a default for canExecute to restore.
    if (hasFixedTitle) Assertions.require(title != null);
    this.title = title;
    this.selectionTitle = selectionTitle;
    this.selectionOnly = selectionOnly;
    this.hasFixedTitle = hasFixedTitle;
    this.handler = handler;
    this.taskQueue = taskQueue;
    this.context = context;
    // The super setters bypass the overridden locks, so the initial values are always stored.
    super.setTitle(title);
    super.setSelectionTitle(selectionTitle);
    refreshState();
  }

  @Override
  public void setTitle(@Nullable String title) {
    // a fixed title is never replaced from outside
    if (this.title == null) {
      super.setTitle(title);
    }
  }

  @Override
  public void setSelectionTitle(@Nullable String selectionTitle) {
    if (this.selectionTitle == null) {
      super.setSelectionTitle(selectionTitle);
    }
  }

  protected boolean canExecute(@NotNull ActionContext selection) {
    // Resetting first keeps a per-path title from an earlier selection from staying when this
    // check returns false.
    if (hasFixedTitle) {
      super.setTitle(title);
    }

    RevisionSelectionState selectionState = selection.getSelectionState();
    if (selectionState.isRevisionMode()) {
      if (!selection.isRunning() && selectionState.matchesAny(REPO_STATES)) {
        RevisionState revisionState = selectionState.getRevisionState();
        if (revisionState == null) {
          return false;
        } else {
          if (hasFixedTitle) {
            RepoPath repoPath = revisionState.getSource().getRepoPath();
            // A revision source at the repository root disables the fixed-title variant; otherwise
            // a path src/a gives the title "Log 'src/a'".
            if (repoPath.isRoot()) {
              return false;
            }
            super.setTitle("Log '" + repoPath.getUnrootedPath() + "'");
          }
          return true;
        }
      }
    } else {
      FileSelection fileSelection = selection.getFileSelection();
      if (fileSelection.isFileMode()) {
        if (!fileSelection.hasStatusIn(CHANGED_STATES)) {
          return false;
        }
        CommitInfo commitInfo = fileSelection.getSelectedCommit();
        if (commitInfo == null) {
          return false;
        } else {
          if (hasFixedTitle) {
            // For example, a selected file named a.txt gives "Log 'a.txt'".
            super.setTitle("Log '" + commitInfo.getFile().getName() + "'");
          }
          return true;
        }
      } else if (selectionOnly) {
        return false;
      } else {
        return selection.getGraph() != null;
      }
    }

    // Reached in revision mode while running or when no repository state matches.
    return false;
  }

  protected boolean isVisible(@NotNull ActionContext selection) {
    BrowserState browserState = selection.getBrowserState();
    // Hidden only with a detached head that has neither branches nor branch heads.
    return !browserState.isHeadDetached() || browserState.hasBranches() || browserState.hasBranchHeads();
  }

  protected void runLog(@NotNull ActionContext selection) {
    RevisionState revisionState = selection.getSelectionState().getRevisionState();
    DataSource dataSource = selection.getFileSelection().getDataSource();
    RepositoryGraph graph = selection.getGraph();
    DataSource source;
    // The revision source comes first, then the file data source, then a new node of the graph,
    // which must then be non-null.
    if (revisionState != null) {
      source = revisionState.getSource();
    } else if (dataSource != null) {
      source = dataSource;
    } else {
      source = Assertions.notNull(graph).createNode();
    }

    // Opens all revisions, with scheduling delegated to the operation host.
    this.taskQueue.open(source, RevisionSpec.ALL, this.context.getOperationHost()::schedule, this.context.getRenderer());
  }

  @Override
  @Nullable
  public ContextMenuBuilder getSubMenu() {
    return this.handler;
  }

  @Override
  protected boolean accepts(@NotNull GenericNode node) {
    return this.canExecute((ActionContext)node);
  }

  @Override
  protected boolean isVisible(@NotNull Object node) {
    return this.isVisible((ActionContext)node);
  }

  @Override
  protected void runAction(@NotNull Object node) {
    this.runLog((ActionContext)node);
  }
}
