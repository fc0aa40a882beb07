/*
 * File view owned by a ChangesPreview: it takes its top and bottom controls from the preview's
 * panelHost, reports content edits to the preview's contentStore, and refuses syntax changes while
 * the preview is collapsed.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

class SyntaxPanelBase extends FileViewBase {
   final ChangesPreview outer;

   @Override
   protected Control createTopControl(@NotNull Composite parent) {
      return this.outer.panelHost.createViewControl(parent);
   }

   @Override
   protected Control createBottomControl(@NotNull Composite parent) {
      return this.outer.panelHost.createCompactControl(parent);
   }

   @Override
   public void onContentChanged(boolean charsAdded, @NotNull FileEvent event) {
      // Marks the entry under the preview's lastKey as CHANGED on every content change.
      this.outer.contentStore.applyItem(this.outer.lastKey, Mode.CHANGED, true);
   }

   @Override
   public boolean canChangeSyntax(@NotNull DialogParent parent) {
      // While collapsed, an information dialog names the toggle's current text, and false tells
      // the caller not to apply the syntax.
      if(this.outer.collapsed) {
         Dialogs.createInformation("syntaxCompact", SyntaxRegistry.getDialogTitle(), "Can\'t set a syntax language while showing changes in compact form.", "You need to unselect the " + this.outer.toggle.getText() + " option before setting a syntax language.", false, parent).open(DialogResultHandler.DEFAULT);
         return false;
      } else {
         return true;
      }
   }

   SyntaxPanelBase(ChangesPreview outer, Composite parent, boolean enablePanel, boolean fixedBG, boolean horizScroller, boolean hideStatusBar, boolean columnVisible, boolean showMask, ViewModel viewModel, PostChangeBehaviorSource actions, WritableSettings layoutBucket) {
      super(parent, enablePanel, fixedBG, horizScroller, hideStatusBar, columnVisible, showMask, viewModel, actions, layoutBucket);
      this.outer = outer;
      // Called only after outer is assigned, since the control factories above read this.outer.
      createBorderControls();
   }
}
