package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The colors of the lane coloring, which colors each connection by the index of its lane.
 */
public final class LaneColorSource {
    @NotNull
    private final ColorSettings settings;

    public LaneColorSource(@NotNull ColorSettings settings) {
        this.settings = settings;
    }

    /** The lane colors; lane indexes wrap around the list. */
    @NotNull
    public List<Color> getColors() {
        final List<Color> colors = new ArrayList<>(LaneColorSet.LANE_COUNT);
        for (int i = 1; i <= LaneColorSet.LANE_COUNT; i++) {
            colors.add(settings.getColor("graph.lane." + i));
        }
        return colors;
    }

    /** The color of the cells themselves. */
    @NotNull
    public Color getFallbackColor() {
        return settings.getColor("graph.lane.default");
    }
}
