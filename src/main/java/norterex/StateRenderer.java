/*
 * Writes a State line for a BranchNode from its tri-state closed and inactive flags, where null
 * means partially. Example: closed null and inactive true gives "Partially closed, Inactive".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class StateRenderer implements NodeRenderer {
  @Override
  public void describe(@NotNull RefNode node, @NotNull Renderer renderer) {
    writeState((BranchNode) node, renderer);
  }

  public void writeState(@NotNull BranchNode branchNode, @NotNull Renderer renderer) {
    StringBuilder sb = new StringBuilder();
    Boolean closed = branchNode.branch.getClosedState();
    if (closed == null) {
      sb.append("Partially closed");
    } else if (closed) {
      sb.append("Closed");
    }

    Boolean inactive = branchNode.branch.getInactiveState();
    // The inactive part is skipped when the branch is fully closed or fully active. Closed false
    // with inactive null gives only "Partially inactive".
    if (!Boolean.TRUE.equals(closed) && !Boolean.FALSE.equals(inactive)) {
      if (sb.length() > 0) {
        sb.append(", ");
      }

      if (inactive == null) {
        sb.append("Partially inactive");
      } else if (inactive) {
        sb.append("Inactive");
      }
    }

    // When neither part applies, nothing is written, so paintOverlay adds no line break for this
    // section.
    if (sb.length() > 0) {
      LabelFormatter.appendLabel("State", renderer);
      renderer.append(sb.toString());
    }
  }
}
