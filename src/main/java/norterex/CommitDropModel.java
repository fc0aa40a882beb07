/*
 * Adapts the journal table's SelectionModel to DropItemModel for DropTargets. The items are all
 * table rows, an item's key is the first part of the commit's key pair, its label is the commit's
 * modify-block reason, and selectability comes from the commit. The Object-typed methods cast to
 * JournalCommit, so every item passed to them must be one.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

class CommitDropModel implements DropItemModel {

  private final SelectionModel selectionModel;

  protected CommitDropModel (SelectionModel selectionModel) {
    this.selectionModel = selectionModel;
  }

  public boolean isCommitSelectable (JournalCommit commit) {
    return commit.isSelectable();
  }

  public @Nullable String getCommitLabel (JournalCommit commit) {
    return commit.getModifyBlockReason();
  }

  @Override
  public @Nullable JournalCommit toItem (Object item) {
    return CommitMoveDropHandler.toCommit(item);
  }

  @Override
  public List getItems () {
    return this.selectionModel.getAllItems();
  }

  public String getCommitKey (JournalCommit commit) {
    return commit.getKeyPair().first;
  }

  @Override
  public String getKey (Object item) {
    return getCommitKey((JournalCommit)item);
  }

  @Override
  public @Nullable String getLabel (Object item) {
    return getCommitLabel((JournalCommit)item);
  }

  @Override
  public boolean isSelectable (Object item) {
    return isCommitSelectable((JournalCommit)item);
  }
}
