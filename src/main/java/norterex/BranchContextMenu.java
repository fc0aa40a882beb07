/*
 * Fills the branch tree's context menu. When an updater is present, its entries for the contents
 * of the selected nodes come first. The search actions follow, after a single separator. When the
 * menu is disposed, the updater is asked to refresh.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

class BranchContextMenu implements MenuSource {
   final Updater updater;
   final ActionMap context;
   final List actions;
   final ViewController controller;

   BranchContextMenu(ViewController c, Updater updater, ActionMap context, List actions) {
      this.controller = c;
      this.updater = updater;
      this.context = context;
      this.actions = actions;
   }

   @Override
   public void populate(@NotNull Menu menuBar, Point location) {
      // With no updater, the menu holds only the search actions.
      if (this.updater != null) {
         List nodes = new ArrayList();
         List selection = this.controller.tree.getSelection();

         for (Object next : selection) {
            PaintableTreeNode node = (PaintableTreeNode)next;
            nodes.add(node.getContent());
         }

         ActionSet set = new ActionSet(menuBar, this.context);
         this.updater.update(nodes, set);
         if (!set.getMenu().isEmpty()) {
            set.getMenu().getMenu();
         }
      }

      // separate the search actions from existing items unless a separator is already last
      int count = menuBar.getItemCount();
      // An empty menu gets no leading separator. The flag is cleared after first use, so at most
      // one separator is added, and none when the actions list is empty.
      boolean separator = count > 0 && menuBar.getItem(count - 1).getStyle() != SWT.SEPARATOR;

      for (Object next : this.actions) {
         ActionBase action = (ActionBase)next;
         if (separator) {
            separator = false;
            new MenuItem(menuBar, SWT.SEPARATOR);
         }

         MenuItemFactory.add(action, menuBar);
      }

   }

   @Override
   public void menuDisposed(@NotNull Menu menu) {
      // The refresh is skipped when there is no updater, matching populate.
      if (this.updater != null) {
         this.updater.refresh();
      }

   }
}
