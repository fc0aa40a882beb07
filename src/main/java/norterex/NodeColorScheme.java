package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The colors of the refs of a log tree and the markers of its nodes.
 */
public interface NodeColorScheme extends ColorTheme {
    @NotNull
    MarkerStyle markerFor(@NotNull NodeMarker marker);
}
