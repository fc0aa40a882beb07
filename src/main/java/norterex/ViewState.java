/*
 * Tracks what the history window has selected so that actions can query it. Listeners on focus,
 * graph selection, file table and ref graph each rebuild the cached graph items, file targets and
 * branches state through refresh, and then fire a change. Which lists fill depends on the focused
 * key "graph", "files" or "branches". The lists stay empty until the first such event.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ViewState extends GenericNode {
  /**
   * Selected graph rows in order, null rows included; filled only while the graph has focus.
   */
  private final List graphItems = new ArrayList();
  /**
   * One LogTarget per graph row with changeset info, or per selected file row.
   */
  private final List fileTargets = new ArrayList();
  private final RepoPath repoRef;
  private final RootProvider rootProvider;
  private final HgLogView historySource;
  private final FocusGroupTracker focusTracker;
  private final LogSelectionModel graphSelection;
  private final BranchCache branchCache;
  private final RefGraph refGraph;
  private final FileTable fileTable;
  private BrowserState branchesState;

  public ViewState(@NotNull RepoPath repoRef, @NotNull RootProvider rootProvider, HgLogView historySource, FocusGroupTracker focusTracker,
      LogSelectionModel graphSelection, FileTable fileTable, BranchCache branchCache, RefGraph refGraph) {
    // Starts as EMPTY so getBranchesState does not return null before the first refresh.
    this.branchesState = BrowserState.EMPTY;
    this.repoRef = repoRef;
    this.rootProvider = rootProvider;
    this.historySource = historySource;
    this.focusTracker = focusTracker;
    this.graphSelection = graphSelection;
    this.fileTable = fileTable;
    this.branchCache = branchCache;
    this.refGraph = refGraph;
    // every selection or focus change rebuilds the cached targets
    focusTracker.addListener(() -> {
      this.refresh();
      this.fireChanged();
    });
    graphSelection.addRowSelectionListener((RowSelectionListener)() -> {
      this.refresh();
      this.fireChanged();
    });
    fileTable.addSelectionListener((Runnable)() -> {
      this.refresh();
      this.fireChanged();
    });
    refGraph.addListener((ObjectChangeListener)(source) -> {
      // The branches view's dispose, while the window closes after its files table, is skipped.
      if (!fileTable.isDisposed()) {
        this.refresh();
        this.fireChanged();
      }
    });
  }

  @NotNull
  public RepositoryRoot getRoot() {
    // The assertion fails if the provider has no root.
    return Assertions.notNull((RepositoryRoot)this.rootProvider.getRoot());
  }

  @NotNull
  public RepoPath getRepoRef() {
    return this.repoRef;
  }

  @Nullable
  public LogTarget getCurrentFile() {
    // Reads the file table's single selection directly, whatever the focused key.
    FileRow entry = (FileRow)this.fileTable.getSingleSelection();
    if (entry == null) {
      return null;
    } else {
      return new LogTarget(entry.getRevision(), entry.getHead(), entry.getBase(), entry.getTargetCommit(), entry.getExtraCommit(), entry.getRepository(), entry.getContext());
    }
  }

  @Nullable
  public GraphRef getSingleGraphItem(boolean allowDetached) {
    // Exactly one item is required; two selected rows give null.
    if (this.graphItems.size() != 1) {
      return null;
    } else {
      GraphRef item = (GraphRef)this.graphItems.get(0);
      // An item without a commit id is returned only when allowDetached is true.
      return item != null && (item.getCommitId() != null || allowDetached) ? item : null;
    }
  }

  @Nullable
  public HgChangeset getSelectedRevision() {
    // Null for a null row, a multi-selection or an item without info.
    return this.graphItems.size() == 1 && this.graphItems.get(0) != null ? ((GraphRef)this.graphItems.get(0)).getInfo() : null;
  }

  public BrowserState getBranchesState() {
    return this.branchesState;
  }

  @Nullable
  public BookmarkRequest getCommitTree() {
    return DirState.findPreferred(this.branchCache.getView().getRefState());
  }

  /** The bookmarks that point to the commit. */
  @NotNull
  public List getBookmarks(@NotNull CommitId commit) {
    final List bookmarks = new ArrayList();
    final DirState refState = this.branchCache.getView().getRefState();
    // A missing ref state gives an empty result; with two bookmarks on the commit, both names are
    // returned in ref-state order.
    for (BookmarkState bookmark : refState != null ? (List<BookmarkState>) refState.getBookmarks() : new ArrayList<BookmarkState>()) {
      if (commit.equals(bookmark.getCommit())) {
        bookmarks.add(bookmark.getName());
      }
    }
    return bookmarks;
  }

  private void refresh() {
    // Both lists are cleared first, so a focus change to another key leaves them empty.
    this.graphItems.clear();
    this.fileTargets.clear();
    String mode = this.focusTracker.getSelectedKey();
    if ("graph".equals(mode)) {
      for (GraphRef item : (List<GraphRef>)this.graphSelection.getSelectedItems()) {
        // Null rows are added before the checks, so sizes and indexes still match the selection.
        this.graphItems.add(item);
        if (item == null) {
          continue;
        }
        HgChangeset info = item.getInfo();
        if (info == null) {
          continue;
        }
        RepoPath path = info.getPath();
        // Each present parent is wrapped with -1; an absent one stays null.
        ParentRef firstParent = info.getFirstParent() != null ? new ParentRef(info.getFirstParent(), -1) : null;
        ParentRef secondParent = info.getSecondParent() != null ? new ParentRef(info.getSecondParent(), -1) : null;
        this.fileTargets.add(new LogTarget(path, info.getRevision(), info.getRevision(), firstParent, secondParent, path, this.historySource.getFileLog()));
      }
    } else if ("files".equals(mode)) {
      for (FileRow entry : (List<FileRow>)this.fileTable.getSelection()) {
        this.fileTargets.add(new LogTarget(entry.getRevision(), entry.getHead(), entry.getBase(), entry.getTargetCommit(), entry.getExtraCommit(), entry.getRepository(), entry.getContext()));
      }
    }

    // Any key other than "branches" resets the state to EMPTY.
    this.branchesState = "branches".equals(mode) ? this.refGraph.getModel() : BrowserState.EMPTY;
  }
}
