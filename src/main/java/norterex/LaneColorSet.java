package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The lane colors of the branch coloring: HEAD's lane, the shared lanes and the numbered lanes.
 */
public final class LaneColorSet {
    /** The number of numbered lanes; with more, all refs share the canonical lane. */
    static final int LANE_COUNT = 5;

    @NotNull
    private final ColorSettings settings;

    public LaneColorSet(@NotNull ColorSettings settings) {
        this.settings = settings;
    }

    @NotNull
    public Color getHeadColor() {
        return settings.getColor("graph.lane.head");
    }

    @NotNull
    public Color getCanonicalColor() {
        return settings.getColor("graph.lane.canonical");
    }

    @NotNull
    public Color getMultipleColor() {
        return settings.getColor("graph.lane.multiple");
    }

    /** The color of connections that belong to no lane. */
    @NotNull
    public Color getNoLaneColor() {
        return settings.getColor("graph.connector.common");
    }

    /** The color of the cells themselves. */
    @NotNull
    public Color getDefaultColor() {
        return settings.getColor("graph.lane.default");
    }

    /** The colors of the numbered lanes, by lane index. */
    @NotNull
    public List<Color> getLaneColors() {
        final List<Color> colors = new ArrayList<>(LANE_COUNT);
        for (int i = 1; i <= LANE_COUNT; i++) {
            colors.add(settings.getColor("graph.lane." + i));
        }
        return colors;
    }
}
