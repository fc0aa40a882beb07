package norterex;

import org.jetbrains.annotations.NotNull;

class NameColumn7 extends TableColumn {
  final SelectableChangeTable owner;

  NameColumn7(SelectableChangeTable owner, String label) {
    super(label);
    this.owner = owner;
    // Uses name-style truncation for long file names.
    this.setTruncator(TextTruncator.NAME_STYLE);
  }

  protected void fillCell(@NotNull ChangeItem row, @NotNull Renderer renderer) {
    renderer.text(row.getEntry().getPartInfo().getName());
  }

  public EventHandler getItemImage(@NotNull ChangeItem row) {
    return this.owner.model.iconFor(row);
  }

  /**
   * Rows are ordered by the entry's part info, and the ascending flag sets the direction. The
   * typed overloads below cast plain objects, so every row must be a ChangeItem.
   */
  public int compareRows(@NotNull ChangeItem a, @NotNull ChangeItem b, boolean ascending) {
    return Comparators.applyOrder(Comparators.compare(a.getEntry().getPartInfo(), b.getEntry().getPartInfo()), ascending);
  }

  @Override
  public EventHandler getImage(@NotNull Object row) {
    return this.getItemImage((ChangeItem) row);
  }

  @Override
  protected void fillCell(@NotNull Object obj, @NotNull Renderer renderer) {
    this.fillCell((ChangeItem) obj, renderer);
  }

  @Override
  public int compare(@NotNull Object a, @NotNull Object b, boolean ascending) {
    return this.compareRows((ChangeItem) a, (ChangeItem) b, ascending);
  }
}
