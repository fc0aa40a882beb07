/*
 * Backs the table's checkboxes with the dialog's selectedRepositories set, and refreshes the
 * dialog's buttons after each toggle so OK follows the selection.
 */
package norterex;

class RepositorySelectionModel extends SelectionModel<FoundRepository>
{
  final RepositorySearchDialog dialog;

  RepositorySelectionModel(RepositorySearchDialog dialog)
  {
    this.dialog = dialog;
  }

  @Override
  protected boolean isSelected(FoundRepository row)
  {
    return dialog.selectedRepositories.contains(row);
  }

  @Override
  protected void setSelected(FoundRepository row, boolean selected)
  {
    if (selected)
      dialog.selectedRepositories.add(row);
    else
      dialog.selectedRepositories.remove(row);

    dialog.updateState();
  }
}
