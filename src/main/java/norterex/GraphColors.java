package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Each getter looks its color up by theme key at call time. Nothing is cached in this class, and
 * renaming a key changes which theme entry is used.
 */
public final class GraphColors extends ColorSet {
  /** Default colors the themes give the graph's dots and connectors. */
  public static final ColorSetting AHEAD = ColorSetting.AHEAD;
  public static final ColorSetting INCOMING = ColorSetting.trackedBehind;
  public static final ColorSetting MODIFIED = new ColorSetting(220, 120, 0);
  public static final ColorSetting NOT_EVALUATED = ColorSetting.PLACEHOLDER;
  public static final ColorSetting AUXILIARY = ColorSetting.gray(200);

  public GraphColors(@NotNull DisplayRef theme) {
    super(theme);
  }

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

  public Color getHighlightColor() {
    return theme.getColor("graph.highlight.highlighted");
  }

  /** The background of rows left out of a highlight. */
  public Color getDimmedColor() {
    return theme.getColor("graph.highlight.dimmed");
  }
}
