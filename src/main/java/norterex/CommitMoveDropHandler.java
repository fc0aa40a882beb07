package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Moves or squashes a single commit when it is dropped on another commit.
 */
final class CommitMoveDropHandler implements TransferSource, DragDropHandler {

  /**
   * Owning journal; supplies the commit table and performs the actual move.
   */
  private final AbstractJournalPanel journal;

  /**
   * Set only by createTransferData when the dragged commit can't be modified; reported before the hint.
   */
  private @Nullable String errorMessage;
  /**
   * Last hint from a move or squash check, shown when there is no error message.
   */
  private @Nullable String hint;

  public CommitMoveDropHandler (@NotNull AbstractJournalPanel journal) {
    this.journal = journal;
  }

  @Override
  public boolean isNameColumn (Table table, int rowIndex) {
    return true;
  }

  @Override
  public @NotNull DragContents createTransferData (List objs, int row) {
    // Clears both messages so a new drag never shows text left from the previous one.
    this.errorMessage = null;
    this.hint = null;

    // Only single-commit drags are accepted; zero or several items give NONE.
    return objs.size() == 1 ? computeDropTarget(objs, row) : DragContents.EMPTY;
  }

  @Override
  public @Nullable TransferTarget getDragSource () {
    return null;
  }

  /**
   * Checks whether commit move is allowed for the specified commits and row.
   * 
   * @param objs dragged items
   * @param row target row
   */
  @Override
  public boolean canMoveCommits (@NotNull List objs, int row) {
    TargetSet targets = resolveMoveTarget(objs, row);
    // Stored even when the move is refused, so the status shows why.
    this.hint = (String)targets.third;

    // A null target means the drop is not allowed on this row.
    return targets.first != null;
  }

  /**
   * Moves specified commit to the row.
   * 
   * @param objs collection of dragged items
   * @param row target row
   */
  @Override
  public void moveCommits (@NotNull List objs, int row) {
    // Mirrors createTransferData: several dragged commits are ignored instead of moved one by one.
    if (objs.size() != 1) {
      return;
    }

    JournalCommit commit = toCommit(objs.get(0));
    if (commit == null) {
      return;
    }

    // Resolved again at drop time rather than reused from canMoveCommits, so the table state at
    // the moment of the drop decides.
    TargetSet targets = resolveMoveTarget(objs, row);
    JournalCommit target = (JournalCommit)targets.first;
    if (target == null) {
      return;
    }
    // Tells performMove whether the commit goes above or below the target.
    boolean goesBefore = (Boolean)targets.second;

    this.journal.performMove(commit, target, goesBefore, false, new TaskName("Move Commit"));
  }
  
  /**
   * Checks whether commit squash is allowed for the specified commits and row.
   * 
   * @param objs dragged items
   * @param row target row
   */
  @Override
  public boolean canMoveAndSquash (@NotNull List objs, int row, int column) {
    // Checked first, so with a journal that disallows moves no squash target or hint is computed.
    if (!this.journal.isMoveAllowed()) {
      return false;
    }

    CachedEditState targets = resolveSquashTarget(objs, row);
    this.hint = (String)targets.second;

    return targets.first != null;
  }

  /**
   * Squashes specified commit to the row.
   * 
   * @param objs collection of dragged items
   * @param row target row
   */
  @Override
  public void moveAndSquashCommits (@NotNull List objs, int row, int column) {
    if (objs.size() != 1) {
      return;
    }

    JournalCommit commit = toCommit(objs.get(0));
    if (commit == null) {
      return;
    }

    CachedEditState targets = this.resolveSquashTarget(objs, row);
    JournalCommit target = (JournalCommit)targets.first;
    if (target == null) {
      return;
    }

    // Squash always places the commit on top of the target, so no side flag is used here.
    this.journal.performMove(commit, target, true, true, new TaskName("Move and Squash Commit"));
  }

  public @Nullable String getErrorMessage () {
    return this.errorMessage;
  }

  public @Nullable String getHint () {
    return this.hint;
  }

  /**
   * Looks up the commit at the row; the model wraps the same table so the helper sees all its
   * items.
   */
  private @NotNull TargetSet resolveMoveTarget (@NotNull List objs, int row) {
    final SelectionModel commitTable = this.journal.getCommitTable();

    TargetSet result = DropTargets.findMoveTarget(objs, (JournalCommit)commitTable.getItem(row),
        new CommitDropModel(commitTable));

    return result;
  }

  private @NotNull CachedEditState resolveSquashTarget (@NotNull List objs, int row) {
    final SelectionModel commitTable = this.journal.getCommitTable();

    CachedEditState result = DropTargets.findSquashTarget(objs, (JournalCommit)commitTable.getItem(row),
        new CommitDropModel(commitTable));

    return result;
  }


  /**
   * @param obj table item
   * @return commit in this item, can be null
   */
  static @Nullable JournalCommit toCommit (Object obj) {
    // Table items may wrap a commit; unwrap before the type check.
    if (obj instanceof WrappedItem) {
      obj = ((WrappedItem)obj).unwrap();
    }

    // Anything that is not a commit yields null, so callers just refuse the drop.
    return obj instanceof JournalCommit ? (JournalCommit)obj : null;
  }

  private @NotNull DragContents computeDropTarget (List objs, int row) {
    JournalCommit commit = toCommit(objs.get(0));
    if (commit == null) {
      return DragContents.EMPTY;
    }

    // A commit that can't be modified blocks the drag, and its reason becomes the error message.
    String reason = commit.getModifyBlockReason();
    if (reason != null) {
      this.errorMessage = reason;
      return DragContents.EMPTY;
    }

    return DragContents.of(objs);
  }
}
