package norterex;

/**
 * Stores check state in the owner's selectedItems rather than in the table, so isSelectionEmpty
 * and getSelectedFiles read the same data. Items must be ChangeEntry instances or the casts fail.
 */
class ChangeTableCheckAdapter extends SelectionAdapterBase {
  final SelectableChangeTable owner;

  ChangeTableCheckAdapter(SelectableChangeTable owner) {
    this.owner = owner;
  }

  protected boolean isRowSelected(ChangeEntry row) {
    return this.owner.selectedItems.contains(row);
  }

  protected void setRowSelected(ChangeEntry row, boolean selected) {
    if (selected) {
      this.owner.selectedItems.add(row);
    } else {
      this.owner.selectedItems.remove(row);
    }

  }

  @Override
  protected void setItemSelected(Object item, boolean selected) {
    this.setRowSelected((ChangeEntry) item, selected);
  }

  @Override
  protected boolean isItemSelected(Object item) {
    return this.isRowSelected((ChangeEntry) item);
  }
}
