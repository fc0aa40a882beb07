package norterex;

import org.jetbrains.annotations.NotNull;

class ChangeFileNameColumn extends TableColumn {
  final SelectableChangeTable owner;

  ChangeFileNameColumn(SelectableChangeTable owner, String label) {
    super(label);
    this.owner = owner;
    // Uses name-style truncation for long file names.
    this.setTruncator(TextTruncator.NAME_STYLE);
  }

  protected void fillCell(@NotNull ChangeEntry row, @NotNull Renderer renderer) {
    renderer.text(row.getFile().getPath().getName());
  }

  public EventHandler getItemImage(@NotNull ChangeEntry row) {
    return this.owner.model.getItemIcon((IconSource) row);
  }

  /**
   * Rows are ordered by the file name, and the ascending flag sets the direction. The
   * typed overloads below cast plain objects, so every row must be a ChangeEntry.
   */
  public int compareRows(@NotNull ChangeEntry a, @NotNull ChangeEntry b, boolean ascending) {
    return Comparators.applyOrder(Comparators.compare(a.getFile().getPath().getName(), b.getFile().getPath().getName()), ascending);
  }

  @Override
  public EventHandler getImage(@NotNull Object row) {
    return this.getItemImage((ChangeEntry) row);
  }

  @Override
  protected void fillCell(@NotNull Object obj, @NotNull Renderer renderer) {
    this.fillCell((ChangeEntry) obj, renderer);
  }

  @Override
  public int compare(@NotNull Object a, @NotNull Object b, boolean ascending) {
    return this.compareRows((ChangeEntry) a, (ChangeEntry) b, ascending);
  }
}
