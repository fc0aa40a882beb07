/*
 * Wraps another RefChangeListener and colours graph connectors and nodes itself when highlighting
 * is on, passing every other colour request and onRefChanged to the wrapped listener. Subclasses
 * decide, through four predicates, which cell pairs and cells get the highlight colour. With
 * highlighting off, the normal colour is used. Otherwise an item that matches no predicate gets
 * the selected connector colour when selected, or the normal colour when not.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SelectionColorScheme implements RefChangeListener {
   private final RefChangeListener delegate;
   private final SelectionPalette palette;
   /**
    * Read from the colour settings once, at construction, under the key "graph.connectorSelected".
    */
   private final Color selectedConnectorColor;

   protected abstract boolean isHighlightedPair(GraphCell first, GraphCell second);

   protected abstract boolean isBranchPair(GraphCell first, GraphCell second);

   protected abstract boolean isHighlightedNode(GraphCell style);

   protected abstract boolean isDimmedNode(GraphCell style);

   protected SelectionColorScheme(@NotNull RefChangeListener delegate, @NotNull ColorSettings colorSettings) {
      this.delegate = delegate;
      this.palette = new SelectionPalette(colorSettings);
      this.selectedConnectorColor = colorSettings.getColor("graph.connectorSelected");
   }

   @Override
   public void drawNode(DrawContext context, List items, boolean selected, boolean highlighting, DrawOptions options) {
      // The checks run in order and the first match wins, so the pair predicates are asked only
      // while highlighting.
      if (!highlighting) {
         options.setColor(this.palette.getNormal());
      } else if (this.isHighlightedPair((GraphCell)context.getNode(), (GraphCell)context.getOther())) {
         options.setColor(this.palette.getHighlight());
      } else if (this.isBranchPair((GraphCell)context.getNode(), (GraphCell)context.getOther())) {
         options.setColor(this.palette.getHighlight());
      } else {
         Color color;
         if (selected) {
            color = this.selectedConnectorColor;
         } else {
            color = this.palette.getNormal();
         }

         options.setColor(color);
      }

   }

   @Override
   @NotNull
   public Color colorFor(@NotNull GraphCell style, @NotNull StyleKey key, boolean selected) {
      return this.delegate.colorFor(style, key, selected);
   }

   @Override
   @NotNull
   public Color getBackground() {
      return this.delegate.getBackground();
   }

   @Override
   @NotNull
   public final Color getTextColor(@NotNull GraphCell style, boolean selected) {
      return this.delegate.getTextColor(style, selected);
   }

   @Override
   @NotNull
   public final Color getStyledColor(@NotNull GraphCell style, boolean selected, boolean highlighting) {
      // Matches drawNode for single cells: isHighlightedNode and isDimmedNode take the place of
      // the pair predicates.
      if (!highlighting) {
         return this.palette.getNormal();
      } else if (this.isHighlightedNode(style)) {
         return this.palette.getHighlight();
      } else if (this.isDimmedNode(style)) {
         return this.palette.getHighlight();
      } else {
         return selected ? this.selectedConnectorColor : this.palette.getNormal();
      }
   }

   @Override
   @NotNull
   public final Color getSelectionColor(boolean selected) {
      return this.delegate.getSelectionColor(selected);
   }

   @Override
   @NotNull
   public Color getForeground() {
      return this.delegate.getForeground();
   }

   @Override
   @Nullable
   public Color getHighlight(@NotNull GraphCell style, boolean selected) {
      // No cell gets a highlight colour from this scheme, whatever the wrapped listener would
      // return.
      return null;
   }

   @Override
   @NotNull
   public Color getBorder() {
      return this.delegate.getBorder();
   }

   @Override
   @NotNull
   public Color getAccent() {
      return this.delegate.getAccent();
   }

   @Override
   public void onRefChanged(GraphModel model) {
      // Ref changes go straight to the wrapped listener; this class keeps no model state.
      this.delegate.onRefChanged(model);
   }

}
