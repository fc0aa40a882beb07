/*
 * Colors commit-graph lanes from a palette chosen by lane index, and rebuilds lane assignments
 * from the model's rows whenever its refs change.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class LaneColorScheme extends ColorSchemeImpl {
  private final LaneColorSource laneColors;
  private final LaneBuilder laneBuilder;

  public LaneColorScheme(ColorTheme theme, ColorSettings coordinates) {
    super(theme, coordinates);
    this.laneColors = new LaneColorSource(coordinates);
    NodeAccessor nodeAccessor = new NodeAccessor(this);
    this.laneBuilder = new LaneBuilder(nodeAccessor);
  }

  @Override
  public void onRefChanged(GraphModel model) {
    this.laneBuilder.update(model.getRowsCopy());
  }

  @Override
  @NotNull
  public Color getNodeColor(@NotNull GraphCell cell) {
    // Every node gets the same fallback color, whatever cell is asked about.
    return this.laneColors.getFallbackColor();
  }

  @Override
  public void paintGraph(DrawContext context, List laneCells, boolean selected, DrawOptions state) {
    List colors = this.laneColors.getColors();
    // Lane index modulo palette size, so with four colors lane 5 uses color 1; asserts that the
    // context has a lane index.
    state.setBackground((Color) colors.get(Assertions.notNull(context.getLaneIndex().get()).intValue() % colors.size()));
  }
}
