/*
 * Builds the controls of a focusable pane and stores them in fields of the owning
 * MemoryStatLogger, so the owner reaches the wrapper and the scrolling text view directly. The
 * text view is the pane's only focusable control.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

class DebugLogPanel extends FocusablePane {
   final MemoryStatLogger owner;

   DebugLogPanel(MemoryStatLogger tag, String id, String filter, FocusGroupTracker filterUpdater) {
      super(id, filter, filterUpdater);
      this.owner = tag;
   }

   @Override
   @NotNull
   protected Control createControl(@NotNull Composite parent) {
      this.owner.viewHolder = ControlWrapper.create(parent);
      return this.owner.viewHolder.getControl();
   }

   @Override
   @NotNull
   protected Control buildControl(@NotNull Composite parent) {
      BorderedComposite borderedComposite = BorderedComposite.createThemed(parent);
      // The text view scrolls both ways and sits inside the themed border.
      this.owner.textView = new ColumnKey(borderedComposite.getContainer(), SWT.H_SCROLL | SWT.V_SCROLL);
      Layouts.setSizeHint(this.owner.textView, new Point(100, 50));
      return borderedComposite.getBorderedComposite();
   }

   @Override
   protected Set getFocusableControls() {
      // The field is read at call time, so this is the text view buildControl stored, or the
      // field's earlier value if buildControl has not run.
      return Collections.singleton(this.owner.textView);
   }
}
