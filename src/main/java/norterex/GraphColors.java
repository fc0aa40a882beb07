/*
 * Resolves the commit graph's theme colors by key and seeds the theme with default values for many
 * of them. registerColors writes defaults into ThemeDefaults. Each getter asks the wrapped theme
 * for one key on every call, so it returns whatever the theme holds at that moment.
 */
package norterex;

import com.miratra.q.gui.theme.ThemeDefaults;
import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

public final class GraphColors extends ColorSet {
  /** Default colors the themes give the graph's dots and connectors. */
  public static final ColorSetting AHEAD = ColorSetting.AHEAD;
  public static final ColorSetting INCOMING = ColorSetting.trackedBehind;
  /**
   * MODIFIED and AUXILIARY are built here from an RGB triple and a gray level; the other constants
   * alias existing ColorSetting values.
   */
  public static final ColorSetting MODIFIED = new ColorSetting(220, 120, 0);
  public static final ColorSetting NOT_EVALUATED = ColorSetting.PLACEHOLDER;
  public static final ColorSetting AUXILIARY = ColorSetting.gray(200);

  public GraphColors(@NotNull DisplayRef theme) {
    // The getters below read the theme through the inherited theme field.
    super(theme);
  }

  /**
   * Gives the theme the colors of the graph's lanes, highlights and ref labels and of the compare
   * sides, unless it has its own for a key.
   */
  public static void registerColors(@NotNull ThemeDefaults theme) {
    // Left and right compare sides get the same three triples, so added, modified and removed look
    // alike on both sides.
    theme.setDefault("compare.left.added", new ColorSetting(214, 255, 214));
    theme.setDefault("compare.left.modified", new ColorSetting(255, 244, 204));
    theme.setDefault("compare.left.removed", new ColorSetting(255, 214, 214));
    theme.setDefault("compare.right.added", new ColorSetting(214, 255, 214));
    theme.setDefault("compare.right.modified", new ColorSetting(255, 244, 204));
    theme.setDefault("compare.right.removed", new ColorSetting(255, 214, 214));

    theme.setDefault("graph.connectorSelected", new ColorSetting(255, 255, 255));
    // These three keys feed getDefaultColor, getHighlightColor and getDimmedColor, which the graph
    // highlighter uses.
    theme.setDefault("graph.highlight.default", ColorSetting.DARK);
    theme.setDefault("graph.highlight.highlighted", new ColorSetting(0, 96, 255));
    theme.setDefault("graph.highlight.dimmed", ColorSetting.gray(240));

    // The head lane uses the same setting as the AHEAD constant.
    theme.setDefault("graph.lane.head", AHEAD);
    theme.setDefault("graph.lane.canonical", ColorSetting.DARK);
    theme.setDefault("graph.lane.multiple", ColorSetting.PLACEHOLDER);
    theme.setDefault("graph.lane.default", ColorSetting.DARK);
    // Five numbered lane colors; the canonical, multiple and default lanes have their own keys
    // above.
    theme.setDefault("graph.lane.1", new ColorSetting(0, 100, 200));
    theme.setDefault("graph.lane.2", new ColorSetting(200, 100, 0));
    theme.setDefault("graph.lane.3", new ColorSetting(150, 0, 150));
    theme.setDefault("graph.lane.4", new ColorSetting(0, 150, 150));
    theme.setDefault("graph.lane.5", new ColorSetting(180, 150, 0));

    // Fill and border of ref labels.
    theme.setDefault("graph.ref", new ColorSetting(200, 220, 255));
    theme.setDefault("graph.ref.border", ColorSetting.DONE_BASE);
  }

  /**
   * Each getter is a plain lookup by key and keeps no copy of the Color.
   */
  public Color getPushableColor() {
    return theme.getColor("graph.dot.pushable");
  }

  public Color getBisectGoodColor() {
    return theme.getColor("graph.dot.bisectGood");
  }

  public Color getBisectBadColor() {
    return theme.getColor("graph.dot.bisectBad");
  }

  public Color getAnchorColor() {
    return theme.getColor("graph.dot.anchor");
  }

  public Color getCommonConnectorColor() {
    return theme.getColor("graph.connector.common");
  }

  public Color getAheadConnectorColor() {
    return theme.getColor("graph.connector.ahead");
  }

  public Color getBehindConnectorColor() {
    return theme.getColor("graph.connector.behind");
  }

  public Color getAuxiliaryConnectorColor() {
    return theme.getColor("graph.connector.auxiliary");
  }

  public Color getIncomingColor() {
    return theme.getColor("graph.dot.incoming");
  }

  public Color getModifiedColor() {
    return theme.getColor("graph.dot.wtIndexModified");
  }

  public Color getUnmodifiedColor() {
    return theme.getColor("graph.dot.wtIndexUnmodified");
  }

  public Color getNotEvaluatedColor() {
    return theme.getColor("graph.dot.wtIndexNotYetEvaluated");
  }

  /** The color of connections and dots outside any highlight. */
  public Color getDefaultColor() {
    return theme.getColor("graph.highlight.default");
  }

  /**
   * Used for highlighted connectors and for dots inside a highlight set.
   */
  public Color getHighlightColor() {
    return theme.getColor("graph.highlight.highlighted");
  }

  /** The background of rows left out of a highlight. */
  public Color getDimmedColor() {
    return theme.getColor("graph.highlight.dimmed");
  }
}
