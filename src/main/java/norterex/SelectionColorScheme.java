package norterex;

import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Wraps another RefChangeListener and forwards every color query to it, except connector coloring,
 * which it decides itself from the highlighting state and the subclass predicates.
 */
public abstract class SelectionColorScheme implements RefChangeListener {
   private final RefChangeListener delegate;
   private final SelectionPalette palette;
   private final Color selectedConnectorColor;

   protected abstract boolean isHighlightedPair(RowStyle first, RowStyle second);

   protected abstract boolean isBranchPair(RowStyle first, RowStyle second);

   protected abstract boolean isHighlightedNode(RowStyle style);

   protected abstract boolean isDimmedNode(RowStyle style);

   protected SelectionColorScheme(@NotNull RefChangeListener delegate, @NotNull ColorSettings colorSettings) {
      this.delegate = delegate;
      this.palette = new SelectionPalette(colorSettings);
      this.selectedConnectorColor = colorSettings.getColor("graph.connectorSelected");
   }

   /**
    * Order matters: with highlighting off, the normal palette color is always used, before any
    * pair predicate is asked. A highlighted pair wins over a branch pair, though both give the
    * same color here.
    */
   @Override
   public void applyStyle(DrawContext context, List items, boolean selected, boolean highlighting, DrawOptions options) {
      if (!highlighting) {
         options.setColor(this.palette.getNormal());
      } else if (this.isHighlightedPair((RowStyle)context.getFirstStyle(), (RowStyle)context.getSecondStyle())) {
         options.setColor(this.palette.getHighlight());
      } else if (this.isBranchPair((RowStyle)context.getFirstStyle(), (RowStyle)context.getSecondStyle())) {
         options.setColor(this.palette.getHighlight());
      } else {
         // Only pairs matching neither predicate fall back to selection: the selected color when
         // the row is selected, otherwise the normal color.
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
   public Color getColor(@NotNull RowStyle style, @NotNull StyleKey key, boolean selected) {
      return this.delegate.getColor(style, key, selected);
   }

   @Override
   @NotNull
   public Color getBackground() {
      return this.delegate.getBackground();
   }

   @Override
   @NotNull
   public final Color getNodeColor(@NotNull RowStyle style, boolean selected) {
      return this.delegate.getNodeColor(style, selected);
   }

   /**
    * Same precedence as applyStyle, but for a single node style instead of a pair; keep the two in
    * step so that connectors and edges agree.
    */
   @Override
   @NotNull
   public final Color getConnectorColor(@NotNull RowStyle style, boolean selected, boolean highlighting) {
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
   public final Color getGridColor(boolean selected) {
      return this.delegate.getGridColor(selected);
   }

   @Override
   @NotNull
   public Color getSelectedBackground() {
      return this.delegate.getSelectedBackground();
   }

   /**
    * Always null, so this scheme never overrides a row's color.
    */
   @Override
   @Nullable
   public Color getOverrideColor(@NotNull RowStyle style, boolean selected) {
      return null;
   }

   @Override
   @NotNull
   public Color getSelectedForeground() {
      return this.delegate.getSelectedForeground();
   }

   @Override
   @NotNull
   public Color getAccentColor() {
      return this.delegate.getAccentColor();
   }

   @Override
   public void onRefChanged(GraphModel model) {
      this.delegate.onRefChanged(model);
   }

}
