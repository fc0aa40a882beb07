/*
 * Writes the tooltip for a row of the blame position table. A non-blame row shows its position's
 * name in bold, followed by an in-progress note or a reset-filter link. A blame row is rendered by
 * the table's blame data using the anchored position's config.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class BlameInfoWriter implements TooltipWriter {
  final BlamePositionTable view;

  BlameInfoWriter(BlamePositionTable view) {
    this.view = view;
  }

  public void appendTooltip(@NotNull Object node, boolean label, @NotNull Renderer renderer) {
    AnchoredPoint anchor = view.model.getAnchor();
    // With no anchor, anchoredPosition stays null and no non-null position can match it below.
    BlamePosition anchoredPosition = anchor != null ? (BlamePosition) anchor.getAnchor() : null;
    if (!(node instanceof BlameRow)) {
      PositionRow row = (PositionRow) node;
      BlamePosition position = row.getPosition();
      String fullName = position.getInfo().getName();
      renderer.setBold(true);
      renderer.write(fullName);
      renderer.setBold(false);
      // The in-progress note takes precedence, so the reset link appears only when the filter is
      // set and this position is not the in-progress anchor.
      if (view.inProgress && Objects.equals(position, anchoredPosition)) {
        renderer.write(" (" + Messages.get("in progress") + ")");
      } else if (view.sourceModel.getFilter() != null) {
        renderer.write(" (");
        renderer.writeLink("Reset Filter", "reset-filter");
        renderer.write(")");
      }
    } else {
      BlameRow row2 = (BlameRow) node;
      ClientConfig config = anchoredPosition != null ? anchoredPosition.getConfig() : null;
      view.blameData.create(config).accept(row2.getPath(), renderer);
    }
  }

  @Override
  public boolean isSelectable() {
    return false;
  }
}
