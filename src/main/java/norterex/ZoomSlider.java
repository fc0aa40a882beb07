/*
 * Editor for a whole-number zoom from 1 to 16, shown as a Scale beside a label that prints its
 * current value; getControl hands out the composite that holds both.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

public final class ZoomSlider extends ComboEditor {
   private final Scale slider;
   private final Label valueLabel;
   private final Composite container;

   @NotNull
   @Override
   public Control getControl() {
      return this.container;
   }

   public int getValue() {
      return this.slider.getSelection();
   }

   public void setValue(int value) {
      // Values go through MathUtil.clamp with bounds 1 and 16, and the label is refreshed here
      // because a setSelection call from code does not fire selection listeners.
      this.slider.setSelection(MathUtil.clamp(1, value, 16));
      this.updateLabel();
   }

   final void updateLabel() {
      this.valueLabel.setText(String.valueOf(this.getValue()));
   }

   public ZoomSlider(String label, @NotNull Composite parent) {
      super(label, parent);
      this.container = Widgets.createComposite(parent);
      // Sized for the widest value so the label does not resize while sliding.
      this.valueLabel = Widgets.createLabel(String.valueOf(16), SWT.RIGHT, this.container);
      // This width becomes the fixed first column, so it must be read before updateLabel replaces
      // the text.
      int labelWidth = Layouts.getPreferredSize(this.valueLabel).x;
      this.slider = new Scale(this.container, SWT.HORIZONTAL);
      this.slider.setMinimum(1);
      this.slider.setMaximum(16);
      this.slider.setIncrement(1);
      // With a page increment of 1, page keys move the same single step as the arrow keys.
      this.slider.setPageIncrement(1);
      this.slider.addSelectionListener(new SelectionHandler(this));
      GridBuilder grid = GridBuilder.create(this.container);
      // Three columns: the label in column 0, a gap in column 1 and the slider filling column 2.
      grid.fixedColumn(labelWidth);
      grid.gapColumn();
      grid.fillColumn();
      grid.preferredRow();
      grid.add(this.valueLabel, 0, 0, false, true, false, true);
      grid.add(this.slider, 0, 2, false, true, false, true);
      // Replaces the measuring text 16 with the scale's actual starting selection.
      this.updateLabel();
   }
}
