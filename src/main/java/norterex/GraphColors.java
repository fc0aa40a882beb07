package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * Each getter looks its color up by theme key at call time. Nothing is cached in this class, and
 * renaming a key changes which theme entry is used.
 */
public final class GraphColors extends ColorSet {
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
}
