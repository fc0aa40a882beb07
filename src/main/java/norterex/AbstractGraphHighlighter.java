/*
 * Colors a commit graph by highlighting the commits tied to ids from a HighlightSource. Each
 * rebuild takes the ids, clears the shared pair and cell-set collections and lets the subclass's
 * computeHighlights fill them from the saved model nodes. The paint and color methods only look
 * those collections up. Colors change only after setModel, onRefChanged or refresh runs a rebuild.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractGraphHighlighter extends ColorSchemeImpl {
  /**
   * NodePair(cell, neighbour) keys of connections drawn highlighted; filled only by
   * computeHighlights.
   */
  private final Set highlightedPairs = new HashSet();
  /**
   * One set of cells per highlighted id, in the order the subclass adds them.
   */
  private final List highlightSets = new ArrayList();
  private final boolean exclusive;
  @NotNull
  private final HighlightSource source;
  private final GraphColors colors3;
  /**
   * Model nodes saved by setModel so refresh can recompute without a new model; empty until then.
   */
  private List pending = new ArrayList();
  private Set highlightedRefs = new HashSet();

  protected abstract void computeHighlights(List commitIds, Set pairs, List cellSets, List commits);

  protected AbstractGraphHighlighter(boolean exclusive, @NotNull HighlightSource source, @NotNull ColorTheme defaultColor, @NotNull DisplayRef dynamicColor) {
    super(defaultColor, dynamicColor);
    this.exclusive = exclusive;
    this.source = source;
    this.colors3 = new GraphColors(dynamicColor);
  }

  public void setModel(FileRevision model) {
    this.pending = new ArrayList(model.getNodes());
    this.rebuildHighlights();
  }

  @Override
  public final void paintGraph(DrawContext node, List refine, boolean layoutToGraph, DrawOptions normalColor) {
    normalColor.setColor(this.colors3.getDefaultColor());
    normalColor.setStyle(1);
    Color highlightColor = null;
    Iterator iterator = refine.iterator();

    while(iterator.hasNext()) {
      GraphCell cell = (GraphCell)iterator.next();
      boolean highlighted;
      // With no pairs at all, skip building a NodePair for each connection.
      if (this.highlightedPairs.size() <= 0) {
        highlighted = false;
      } else {
        highlighted = this.highlightedPairs.contains(new NodePair(cell, (GraphCell)node.getNode()));
      }

      if (!highlighted) {
        // in exclusive mode a single unhighlighted connection keeps the default look
        if (this.exclusive) {
          return;
        }
        continue;
      }

      highlightColor = this.colors3.getHighlightColor();
    }

    // Non-null only if some connection was highlighted; in exclusive mode every connection must
    // also be, or the loop already returned. An empty list keeps the default color and style 1.
    if (highlightColor == null) {
      return;
    }

    normalColor.setColor(highlightColor);
    normalColor.setStyle(0);
  }

  @Override
  @NotNull
  public final Color getNodeColor(@NotNull GraphCell foreground) {
    LogGraphCommit commit = (LogGraphCommit)foreground.getData();
    Color color;
    // A highlighted id itself gets the anchor color even if it also lies in a highlight set,
    // because this check comes first.
    if (this.highlightedRefs.contains(commit.getCommitId())) {
      color = this.colors3.getAnchorColor();
      return color;
    } else {
      Iterator iterator = this.highlightSets.iterator();

      Set set;
      do {
        if (!iterator.hasNext()) {
          color = this.colors3.getDefaultColor();
          return color;
        }

        set = (Set)iterator.next();
      } while(!set.contains(foreground));

      color = this.colors3.getHighlightColor();
      return color;
    }
  }

  @Override
  @Nullable
  public Color getHighlight(@NotNull GraphCell display, boolean command) {
    CommitId commitId = ((LogGraphCommit)display.getData()).getCommitId();
    // Dims a row that some highlight set lacks: with ids A and B, a cell only in A's set is
    // dimmed, one in both keeps the base highlight, and with no sets nothing is dimmed.
    if (commitId != null && !this.highlightedRefs.contains(commitId)) {
      Iterator iterator = this.highlightSets.iterator();

      Set set;
      do {
        if (!iterator.hasNext()) {
          return super.getHighlight(display, command);
        }

        set = (Set)iterator.next();
      } while(set.contains(display));

      return this.colors3.getDimmedColor();
    } else {
      return super.getHighlight(display, command);
    }
  }

  public void refresh() {
    this.rebuildHighlights();
  }

  private void rebuildHighlights() {
    List ids = this.source.getIds();
    this.highlightedRefs = new HashSet(ids);
    this.highlightedPairs.clear();
    this.highlightSets.clear();
    // The subclass gets a read-only view of the ids, while pairs and sets are the live fields it
    // must fill.
    this.computeHighlights(Collections.unmodifiableList(ids), this.highlightedPairs, this.highlightSets, this.pending);
  }

  @Override
  public void onRefChanged(GraphModel chartModel) {
    this.setModel((FileRevision)chartModel);
  }
}
