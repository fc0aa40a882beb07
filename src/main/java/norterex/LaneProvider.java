package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * A color scheme of the log graph that draws connectors in the lane colors of the wrapped scheme,
 * or, with lane colors switched off, all in the common connector color.
 */
public class LaneProvider extends ForwardingColorScheme {
    private final boolean laneColors;
    @NotNull
    private final ColorSettings settings;

    public LaneProvider(@NotNull RefChangeListener scheme, boolean laneColors, @NotNull ColorSettings settings) {
        super(scheme);
        this.laneColors = laneColors;
        this.settings = settings;
    }

    @NotNull
    @Override
    public Color getStyledColor(@NotNull GraphCell cell, boolean selected, boolean hasFocus) {
        if (laneColors) {
            return super.getStyledColor(cell, selected, hasFocus);
        }
        return settings.getColor("graph.connector.common");
    }
}
