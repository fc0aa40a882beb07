/*
 * Serves as the base for a journal view that shows commits in an SWT table. Subclasses supply the
 * commits, filter, selection keys, labels and rendering, and this class decides when to reload the
 * table and which commits to select. JournalTab builds the table and assigns it to commitTable, so
 * every method that uses commitTable depends on that having happened first. refresh compares the
 * current keys and filter with those of the last load. When they are unchanged it only selects a
 * requested commit, or keeps that commit pending until a later load.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * An abstract journal panel class that automatically links the different parts together.
 */
public abstract class AbstractJournalPanel implements ContextListener, JournalView {

  final BusyCursors repository;
  final RowColors commitModel;

  final NodeStyles viewModel;

  SelectionModel commitTable;
  private ToolbarBase journalHandler;

  private final MessagePopup selectionCache = new MessagePopup();

  /**
   * These fields hold the keys and filter seen by the last refresh that got past the fast path.
   * They start as an empty set, ROOT and loaded false, so the first refresh always loads.
   */
  private Set lastSelection = new HashSet();
  private RepoPath lastFilter = RepoPath.ROOT;
  private boolean loaded;
  /**
   * Holds a commit that was requested while it was not in the table. The next loading refresh that
   * gets no explicit selection uses it once.
   */
  private @Nullable CommitId pendingSelection;
  @Nullable CommitId currentSelection;

  /**
   * Returns true when the selection reports no block reason. Otherwise it shows an error dialog
   * under the given key with that reason, owned by parent, and returns false.
   */
  public static boolean checkModifiable (@NotNull String key, @NotNull CommitSelection list,
      @NotNull DialogParent parent) {
    String reason = list.getBlockReason();
    if (reason == null) {
      return true;
    }

    Dialogs.showError("sgJournalFormCommitCantBeModified", key,
        "At least one selected commit can't be modified.", reason, false, parent);

    return false;
  }

  protected AbstractJournalPanel (@NotNull RowColors commitModel, @NotNull NodeStyles viewModel,
      @NotNull BusyCursors repository) {
    this.commitModel = commitModel;
    this.viewModel = viewModel;
    this.repository = repository;
  }

  @Override
  public final void contextChanged () {
    // Passes no selection and no force, so unchanged keys and filter leave the table as it is.
    refresh((CommitId)null, false);
  }

  protected abstract void setupTable (@NotNull SelectionModel view, @NotNull TableModel model);

  protected abstract void configureTable (@NotNull SelectionModel view);

  protected abstract @NotNull String getCommitLabel (@NotNull JournalCommit commit);

  /**
   * A null result means nothing could be loaded: refresh then empties the table and clears loaded,
   * so the next refresh reloads.
   */
  protected abstract @Nullable List loadCommits (RepoPath filter);

  protected abstract @NotNull Set getSelectedKeys ();

  protected abstract @NotNull RepoPath getFilter ();

  protected abstract @Nullable Control createControl (@NotNull Composite parent);

  protected abstract void setStatusIndex (int index);

  protected abstract List buildRows (@NotNull TableRowRenderer renderer);

  protected abstract @Nullable EventHandler getCommitBadge (@NotNull JournalCommit commit);

  protected abstract void visitCommit (@NotNull JournalCommit commit,
      boolean includeHiddenInfo, @NotNull Renderer appender);

  protected abstract void visitCommitAt (@NotNull JournalCommit commit, int row, @NotNull Renderer appender);

  protected abstract @NotNull RenderContext getRenderContext ();

  protected abstract void performMove (@NotNull JournalCommit target,
      @NotNull JournalCommit anchor, boolean top, boolean squash, @NotNull TaskName task);

  protected final @NotNull SelectionModel getCommitTable () {
    return this.commitTable;
  }

  /**
   * With false, canMoveAndSquash rejects every drop; subclasses override this to enable squashing.
   */
  public boolean isMoveAllowed () {
    return false;
  }

  public final void addTableListener (ColorScheme listener) {
    this.commitTable.addColorScheme(listener);
  }

  /**
   * Each element is cast to ActionBase and added to the table as an action, so any other element
   * type throws ClassCastException.
   */
  public final void updateCommits (@NotNull Collection commits) {
    for (Iterator it = commits.iterator(); it.hasNext();) {
      ActionBase commit = (ActionBase)it.next();
      this.commitTable.addAction(commit);
    }
  }

  protected final void runCommand (@NotNull ActionBase data) {
    this.commitTable.setDefaultAction(data);
  }

  public final FocusablePane createTab (@NotNull String tabId, @NotNull FocusGroupTracker focusManager) {
    JournalTab tab = new JournalTab(this, tabId, "Journal", focusManager);

    return tab;
  }

  public final void setJournalHandler (@NotNull ToolbarBase journalHandler) {
    // The assertion limits this method to a single call per panel, since each call also registers
    // the panel as a listener.
    Assertions.check(this.journalHandler == null);

    this.journalHandler = journalHandler;
    journalHandler.addListener(this);
  }

  public final void setStatus (@NotNull TableStatus status) {
    this.commitTable.setStatus(status);
  }

  protected final ViewBase getView () {
    return this.commitTable;
  }

  protected void refresh (@Nullable CommitId newSelection, boolean force) {
    ResourceManager.checkThread();

    // A disposed table is left alone, and no state is updated.
    if (this.commitTable.isDisposed()) {
      return;
    }

    // The keys are copied, so the stored lastSelection stays fixed whatever the subclass later
    // does with its own set.
    Set selectedFiles = new HashSet(getSelectedKeys());
    RepoPath filter = getFilter();

    // This is the fast path: same keys, same filter, already loaded and not forced. A requested
    // commit that is already a row gets selected now; any other requested commit becomes pending.
    if (Objects.equals(selectedFiles, this.lastSelection) && Objects.equals(filter, this.lastFilter)
        && this.loaded && !force) {
      if (newSelection != null) {
        Map ids = indexById(this.commitTable.getAllItems());
        if (ids.containsKey(newSelection)) {
          selectItems(Collections.singleton(newSelection), false);
        }
        else {
          this.pendingSelection = newSelection;
        }
      }
      return;
    }

    // Only the first parts of the keys and the filter count here. For example, going from keys
    // {(a,x)} to {(a,y)} reloads without clearing, while going to {(b,x)} clears the table first.
    boolean selChanged = !Objects.equals(toPaths(selectedFiles), toPaths(this.lastSelection))
        || !Objects.equals(filter, this.lastFilter);

    this.lastSelection = selectedFiles;
    this.lastFilter = filter;

    List commits = loadCommits(filter);

    // The last keys and filter are already stored, so an unchanged follow-up refresh still reloads
    // only because loaded is false.
    if (commits == null) {
      this.loaded = false;
      this.commitTable.setItems(Collections.emptyList(), false, null);
      return;
    }

    if (selChanged) {
      this.commitTable.setItems(Collections.emptyList(), false, null);
    }

    this.loaded = true;

    Controls.reset(this.commitTable.getControl());

    // An explicit selection wins. Otherwise the pending one is taken and cleared, so it is applied
    // at most once.
    if (newSelection == null) {
      newSelection = this.pendingSelection;
      this.pendingSelection = null;
    }

    this.currentSelection = newSelection;

    this.commitTable.setItems(commits, false, null);
  }

  /**
   * Sorts the selected commits by node row, ascending. For example, rows 7, 2, 5 come back as 2,
   * 5, 7.
   */
  protected final @NotNull List getSortedCommits () {
    Set commits = this.commitTable.getSelection();

    List result = Sorting.sort(commits, Comparator.comparingInt((JournalCommit y)->
        y.getNode().getRow()));

    return result;
  }

  protected final void repaintTable () {
    this.commitTable.repaint();
  }


  /**
   * The handler's error message takes precedence over its hint. The text pops up centred over the
   * table, and nothing is shown when both are null.
   */
  void showStatus (CommitMoveDropHandler handler) {
    String msg = handler.getErrorMessage();
    if (msg == null) {
      msg = handler.getHint();
    }
    if (msg != null) {
      this.selectionCache.show(msg, Alignment.CENTER, false, 
          this.commitTable.getControl(), NoOp.INSTANCE);
    }
  }

  private void selectItems (@NotNull Set ids, boolean includeHead) {
    Set selection = expandSelection(ids, includeHead);

    this.commitTable.setSelection(true, selection);
  }

  /**
   * With includeHead, the first editable commit in table order comes first. Each id is then mapped
   * to its row, and ids that are not in the table are dropped. Because the result is a set, a head
   * that is also listed counts once.
   */
  @NotNull
  final Set expandSelection (@NotNull Set ids, boolean includeHead) {
    List curCommits = this.commitTable.getAllItems();
    Set result = new HashSet();
    if (includeHead) {
      // only the first head commit is added
      Iterator it = curCommits.iterator();
      while (it.hasNext()) {
        JournalCommit commit = (JournalCommit)it.next();
        if (commit.isEditable()) {
          result.add(commit);
          break;
        }
      }
    }

    result.addAll(mapCommits(ids, indexById(curCommits)));

    return result;
  }

  private Set mapCommits (Set ids, Map byId) {
    Set result = new HashSet();

    for (Iterator it = ids.iterator(); it.hasNext();) {
      CommitId id = (CommitId)it.next();
      JournalCommit commit = (JournalCommit)byId.get(id);
      if (commit != null) {
        result.add(commit);
      }
    }

    return result;
  }

  private Set getCommitIds () {
    Set result = new HashSet();

    Set commits = this.commitTable.getSelection();
    for (Iterator it = commits.iterator(); it.hasNext();) {
      JournalCommit commit = (JournalCommit)it.next();
      result.add(commit.getId());
    }

    return result;
  }

  /**
   * When two commits share an id, the later one in the list replaces the earlier.
   */
  private static Map indexById (List commits) {
    Map result = new HashMap();

    for (Iterator it = commits.iterator(); it.hasNext();) {
      JournalCommit commit = (JournalCommit)it.next();
      result.put(commit.getId(), commit);
    }

    return result;
  }

  /**
   * Each key must be a Pair; only its first part is kept, so keys that share a first part collapse
   * into one.
   */
  private static Set toPaths (@NotNull Set files) {
    Set result = new HashSet();

    for (Iterator it = files.iterator(); it.hasNext();) {
      Pair ref = (Pair)it.next();
      result.add(ref.first);
    }

    return result;
  }
}
