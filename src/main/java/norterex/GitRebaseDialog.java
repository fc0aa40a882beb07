/*
 * Dialog that lets the user pick commits in a log graph and turns the pick into a rebase
 * operation, either in single-commit mode (rebase HEAD to one commit) or in range mode (one or two
 * commits forming a range rebased to HEAD). Once the panel is built, the init runnable reads HEAD,
 * records which graph entries lie outside HEAD's reach and wires the selection listeners. Each
 * selection change recomputes startCommit, endCommit and the selectable set, and reports problems
 * through setError, which stores a ValidationException that setup rethrows. buildRebaseOperation
 * reads the last start and end that were computed.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The dialog is its own EligibilityChecker: an entry is primary eligible when it is in unrebasable
 * and secondary eligible when it is in selectable.
 */
final class GitRebaseDialog
  extends AbstractLogChooser
  implements EligibilityChecker
{
  /**
   * Graph entries that have no commit id, or whose commit the reachability check from headCommit
   * does not reach; filled by recomputeExcluded, and an empty set makes every selection fail with
   * "Nothing to rebase".
   */
  private final Set<LogGraphCommit> unrebasable = new HashSet<>();
  private final boolean singleCommit;
  private final FileNode repository;
  @NotNull
  private final RepoContext settings;
  /**
   * Shows the selection count; error texts go into validationError instead, and the label is
   * cleared while an error stands.
   */
  private MessageLabel rangeInput;
  /**
   * Null in single-commit mode, so each use is either guarded or sits in the range branch.
   */
  private RadioGroup rangeToggle;
  /**
   * Reset to null at the start of each recomputation and set only when a selection passes all
   * checks; buildRebaseOperation requires it to be non-null.
   */
  private GitRevision startCommit;
  /**
   * In range mode this is the first parent of the range's end entry, not the end itself; it is
   * null for an open range or for an end without parents.
   */
  private CommitId endCommit;
  /**
   * Set by the init runnable; until then recomputeExcluded leaves unrebasable empty.
   */
  private CommitId headCommit;
  /**
   * Becomes true at the end of init; before that, setError creates errors without text.
   */
  private boolean initialized;
  @NotNull
  private Set<LogGraphCommit> selectable = Collections.emptySet();
  
  /**
   * Null while the current selection is usable.
   */
  private ValidationException validationError;
  
  public GitRebaseDialog(boolean singleCommit, @NotNull FileNode repository, @NotNull LogChooserContext chooserContext, @NotNull RepoContext settings, @NotNull UiContext uiContext, @NotNull DialogParent parent)
  {
    // Title and description come from the static getTitle and from literals, because no instance
    // method may run before super returns.
    super(repository, "sgRebase", getTitle(singleCommit), singleCommit ? "Select the commit to which the HEAD commits should be rebased." : "Select the commit range which should be rebased to HEAD. The range can be defined by one commit (start) or two commits (start, end).", Images.getRebaseIcon(), chooserContext, true, parent);
    
    this.singleCommit = singleCommit;
    this.repository = repository;
    this.settings = settings;
    
    getOkAction().setText(RebaseTexts.getRebaseName());
    setTitle(getTitle(singleCommit));
    
    restoreSize("git.rebase", 850, uiContext);
  }
  
  @Override
  @NotNull
  @SneakyThrows
  protected Control createDialogArea(@NotNull Composite parent)
  {
    Composite composite = Widgets.createContainer(parent);
    Control chooserControl = createPanel(composite);
    
    DisplayRef displayRef = new DisplayRef(parent.getDisplay());
    // The filter asks this dialog, through EligibilityChecker, which nodes are primary and which
    // are secondary eligible.
    EligibilityFilter filter = new EligibilityFilter(this, getSelectionModel().getTheme(), displayRef);
    getSelectionModel().addFilter(new NodeFilterAdapter(filter, false, displayRef));
    
    if (!this.singleCommit) {
      // Created disabled; updateRangeToggle enables it once a node has focus.
      this.rangeToggle = RadioGroup.create("Rebase", "Single Commit", "Commit Range", true, composite);
      this.rangeToggle.setEnabled(false);
    }
    
    this.rangeInput = new MessageLabel(composite);
    updateRangeToggle();
    
    // setup rethrows any stored validationError; @SneakyThrows lets that checked
    // ValidationException pass out of createDialogArea.
    setup(this.chooser);
    
    if (this.rangeToggle != null) {
      this.rangeToggle.addListener(this.chooser);
    }
    
    // Single-commit layout holds only the chooser and the message label; the range layout below
    // adds the toggle and lets the chooser span several cells.
    if (this.rangeToggle == null) {
      GridBuilder gridBuilder = GridBuilder.create(composite);
      gridBuilder.fill();
      gridBuilder.grab();
      gridBuilder.align();
      gridBuilder.wrap();
      gridBuilder.place(chooserControl, 0, 0);
      gridBuilder.place(this.rangeInput.getControl(), 2, 0);
      return composite;
    }
    
    GridBuilder gridBuilder = GridBuilder.create(composite);
    gridBuilder.space();
    gridBuilder.indent();
    gridBuilder.space();
    gridBuilder.trim();
    gridBuilder.fill();
    gridBuilder.grab();
    gridBuilder.align();
    gridBuilder.wrap();
    gridBuilder.placeSpan(chooserControl, 0, 0, 1, 5);
    gridBuilder.place(this.rangeToggle, 2, 0);
    gridBuilder.place(this.rangeInput.getControl(), 2, 4);
    return composite;
  }

  @Override
  protected void reload()
  {
    // Recomputes the selection first, then syncs the toggle, then lets the base class reload.
    refreshState();
    updateRangeToggle();
    super.reload();
  }

  @Override
  protected void setup(CommitListPanel listPanel) throws ValidationException
  {
    // Turns the result of the last recomputeSelection into an exception for the caller; null means
    // the selection is usable.
    if (this.validationError != null) {
      throw this.validationError;
    }
  }
  
  @Override
  @NotNull
  protected Runnable createInitRunnable() {
    return () -> {
      GraphController selectionModel = getSelectionModel();
      // A change of graph content only rebuilds unrebasable; a change of row selection recomputes
      // the selection and resyncs the toggle.
      selectionModel.addListener((ContentChangeListener)() -> {
        recomputeExcluded();
      });
      selectionModel.addListener((RowSelectionListener)() -> {
        refreshState();
        updateRangeToggle();
      });
      if (this.rangeToggle != null) {
        // The toggle decides how a single selected commit is read in recomputeSelection, so
        // switching it recomputes the state.
        this.rangeToggle.addListener(event -> refreshState());
      }
      // HEAD must be known before recomputeExcluded, which returns early without it, and before
      // any reachability query.
      this.headCommit = Assertions.notNull(this.repository.getHeadCommit());
      getListPanel().setListener(this.headCommit);
      // Order matters: recomputeSelection fails with "Nothing to rebase" while unrebasable is
      // empty, so the exclusions are computed first.
      recomputeExcluded();
      refreshState();
      refresh();
      // Set last, so any error raised during init carries no text.
      this.initialized = true;
    };
  }
  
  public boolean isExcluded(@NotNull LogGraphCommit entry)
  {
    return this.unrebasable.contains(entry);
  }
  
  public boolean isSelectable(@NotNull LogGraphCommit entry) {
    return this.selectable.contains(entry);
  }
  
  /**
   * Single mode rebases to startCommit; range mode passes startCommit and the end's first parent,
   * which is null for an open range. Both need a successful selection, since startCommit is
   * asserted non-null.
   */
  @NotNull
  public Operation buildRebaseOperation() {
    if (this.singleCommit) {
      return RebaseJob.createRebase(Assertions.notNull(this.startCommit), false, this.repository, this.settings, getDialogParent());
    } 
    return RebaseJob.createRebaseOnto(Assertions.notNull(this.startCommit), this.endCommit, this.repository, this.settings, getDialogParent());
  }
  
  private GraphController getSelectionModel() {
    return getListPanel().getGraph();
  }
  
  private void setError(boolean isError, @Nullable String message) {
    if (isError) {
      // Before init, or with a null message, the exception has no text; the label is cleared so
      // that a stale count does not stay visible.
      this.validationError = (this.initialized && message != null) ? new ValidationException(message) : new ValidationException();
      this.rangeInput.setMessage(null);
    } else {
      this.validationError = null;
      this.rangeInput.setMessage(message);
    } 
    refresh();
  }
  
  private void updateRangeToggle() {
    if (this.rangeToggle == null) {
      return;
    }
    
    // A focused node enables and selects the toggle; without one the toggle is disabled and
    // deselected.
    boolean canSelectMultiple = (getSelectionModel().getFocusedNode() != null);
    this.rangeToggle.setSelection(canSelectMultiple);
    
    this.rangeToggle.setEnabled(canSelectMultiple);
  }
  
  private void refreshState() {
    recomputeSelection();
    // The graph is refreshed after the sets read by the eligibility filter have been recomputed.
    getSelectionModel().refresh();
  }
  
  private void recomputeSelection() {
    // Results are cleared first, so each early return leaves no start, no end and no selectable
    // entries.
    this.startCommit = null;
    this.endCommit = null;
    this.selectable = Collections.emptySet();
    
    List<LogGraphCommit> selection = getSelectionModel().getSelectedNodes();
    
    int selectedCount = selection.size();
    if (this.unrebasable.isEmpty()) {
      // The set is empty when every graph entry has a commit id that HEAD reaches.
      setError(true, "Nothing to rebase found in this branch, please select a different one.");
      
      return;
    } 
    if (this.singleCommit) {
      if (selectedCount != 1) {
        // Several selected commits give a message; none gives an error without text.
        setError(true, (selectedCount > 1) ? "Select the commit to which you want the HEAD to be rebased." : null);
        
        return;
      } 
      CommitId startCommit = selection.get(0).getCommitId();
      if (startCommit == null) {
        setError(true, "Can't rebase to artificial commit.");
        
        return;
      } 
      // Empty when HEAD reaches startCommit, which covers HEAD itself and the ancestors named in
      // the message.
      Set<CommitId> commits = findAncestorCommits(startCommit);
      int count = commits.size();
      if (count == 0) {
        setError(true, "Can't rebase HEAD to HEAD or an ancestor commit. Please select a different commit.");
        
        return;
      } 
      showSelectionCount(count);
      
      this.startCommit = new CommitIdView(startCommit);
      this.selectable = toSelectedEntries(commits);
    } else if (selectedCount < 1 || selectedCount > 2) {
      setError(true, (selectedCount > 2) ? "Select either one commit (single or range start) or two commits (range start and end)." : null);
    }
    else {
      LogGraphCommit startEntry;
      LogGraphCommit endEntry;
      
      if (selectedCount == 1) {
        startEntry = selection.get(0);
        // With the toggle selected, a lone commit is both start and end; otherwise the range has
        // no end.
        endEntry = this.rangeToggle.isSelected() ? startEntry : null;
      } else {
        LogGraphCommit entryA = selection.get(0);
        LogGraphCommit entryB = selection.get(1);
        
        // The entry with the smaller position is the start: for positions 7 and 3, the entry at 3
        // becomes the start and the one at 7 the end.
        int positionA = entryA.getPosition();
        int positionB = entryB.getPosition();
        startEntry = (positionA < positionB) ? entryA : entryB;
        endEntry = (positionA < positionB) ? entryB : entryA;
      } 
      
      CommitId startCommit = startEntry.getCommit();
      CommitId endCommit = (endEntry != null) ? endEntry.getCommitId() : null;
      Set<CommitId> commits = findRebasableCommits(startCommit, endCommit);
      
      int count = commits.size();
      if (count == 0) {
        setError(true, (selectedCount == 1) ? "The selected commit is not rebasable." : "The selected commits are not rebasable.");
        
        return;
      } 
      showSelectionCount(count);
      
      this.startCommit = new CommitIdView(startCommit);
      this.endCommit = getParentCommit(endEntry);
      this.selectable = toSelectedEntries(commits);
    } 
  }
  
  private void showSelectionCount(int count) {
    // Example: a count of 1 shows "One commit selected for rebase." and a count of 4 shows "4
    // commits selected for rebase."; setError(false, ...) also clears validationError.
    String message = (count > 1) ? (String.valueOf(count) + " commits selected for rebase.") : "One commit selected for rebase.";
    
    setError(false, message);
  }
  
  @Nullable
  private CommitId getParentCommit(@Nullable LogGraphCommit entry) {
    // Returns null when there is no end entry or the entry has no parents; when there are several
    // parents, only the first counts.
    if (entry == null) {
      return null;
    }
    
    List<? extends LogGraphCommit> parents = entry.getParents();
    if (parents.isEmpty()) {
      return null;
    }
    
    return ((LogGraphCommit)parents.get(0)).getCommitId();
  }
  
  private void recomputeExcluded() {
    ReviewContext reviewContext = getListPanel().getCurrentContext();
    // Without a current context, the previous set is kept as it is.
    if (reviewContext == null) {
      return;
    }
    
    // Cleared before the HEAD check, so the set stays empty while there is no HEAD.
    this.unrebasable.clear();
    
    if (this.headCommit == null) {
      return;
    }
    
    // One reachability computation from HEAD serves the whole loop.
    Reachability reachability = Reachability.computeReachability(Collections.singleton(this.headCommit), reviewContext.getGraph(), false);
    
    for (LogGraphCommit entry : (List<LogGraphCommit>)getSelectionModel().getAllNodes()) {
      CommitId commit = entry.getCommitId();
      if (commit == null || !reachability.isReachable(this.headCommit, commit))
      {
        this.unrebasable.add(entry); }
    } 
  }
  
  @NotNull
  private Set<CommitId> findRebasableCommits(@NotNull CommitId startCommit, @Nullable CommitId endCommit) {
    // A commit qualifies when HEAD does not reach it and start does, and also either there is no
    // end, it is the end itself, or end does not reach it; with no end, every commit that start
    // reaches and HEAD does not qualifies.
    Set<CommitId> rebasable = new HashSet<>();
    Set<CommitId> commits = new HashSet<>();
    commits.add(this.headCommit);
    commits.add(startCommit);
    if (endCommit != null) {
      commits.add(endCommit);
    }
    
    ReviewContext reviewContext = getListPanel().requireCurrentContext();
    // Reachability is computed from HEAD, start and end together, so one instance answers every
    // query in the loop.
    Reachability reachability = Reachability.computeReachability(commits, reviewContext.getGraph(), false);
    
    for (LogCommit entry : reviewContext.getGraph().getNodes()) {
      CommitId commit = entry.getId();
      if (commit != null) {
        if (reachability.isReachable(this.headCommit, commit)) {
          continue;
        }
        if (reachability.isReachable(startCommit, commit)) {
          if (endCommit == null || Objects.equals(endCommit, commit) || 
            !reachability.isReachable(endCommit, commit)) {
            rebasable.add(entry.getId());
          }
        }
      } 
    } 
    return rebasable;
  }
  
  @NotNull
  private Set<CommitId> findAncestorCommits(CommitId startCommit) {
    Set<CommitId> rebasable = new HashSet<>();
    Set<CommitId> commits = new HashSet<>();
    commits.add(this.headCommit);
    commits.add(startCommit);
    
    ReviewContext reviewContext = getListPanel().requireCurrentContext();
    Reachability reachability = Reachability.computeReachability(commits, reviewContext.getGraph(), false);
    
    // Returns an empty set when HEAD reaches the chosen commit; otherwise it collects the commits
    // that HEAD reaches and start does not.
    if (reachability.isReachable(this.headCommit, startCommit)) {
      return rebasable;
    } 
    
    for (LogCommit entry : reviewContext.getGraph().getNodes()) {
      CommitId commit = entry.getId();
      if (commit != null) {
        if (reachability.isReachable(startCommit, commit)) {
          continue;
        }
        if (reachability.isReachable(this.headCommit, commit)) {
          rebasable.add(entry.getId());
        }
      } 
    } 
    return rebasable;
  }
  
  @NotNull
  private Set<LogGraphCommit> toSelectedEntries(Set<CommitId> head) {
    Set<LogGraphCommit> rebasable = new HashSet<>();
    
    for (LogGraphCommit entry : (List<LogGraphCommit>)getSelectionModel().getAllNodes()) {
      if (head.contains(entry.getCommitId())) {
        rebasable.add(entry);
      }
    } 
    return rebasable;
  }
  
  /**
   * Static, so the constructor can use it in its super call.
   */
  private static String getTitle(boolean singleCommit) {
    return singleCommit ? "Rebase HEAD to" : "Rebase to HEAD";
  }

  /**
   * Both checks cast the node to LogGraphCommit, so the filter must pass only graph commits.
   */
  @Override
  public boolean isSecondaryEligible(@NotNull NodeTrait node)
  {
    return isSelectable((LogGraphCommit)node);
  }
  
  @Override
  public boolean isPrimaryEligible(@NotNull NodeTrait node) {
    return isExcluded((LogGraphCommit)node);
  }
}
