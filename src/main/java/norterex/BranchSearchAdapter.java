/*
 * Connects the branch tree to the generic search. Candidates are the controller's tree nodes in
 * breadth-first order, minus the ones the SearchInput calls unselectable. Matching and selecting
 * are delegated to that input. A selection change only redraws the tree control, and the start and
 * end hooks do nothing.
 */
package norterex;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class BranchSearchAdapter extends SearchAdapterBase<PaintableTreeNode> {
   final SearchInput input;
   final ViewController controller;

   BranchSearchAdapter(ViewController c, SearchInput input) {
      this.controller = c;
      this.input = input;
   }

   @Override
   protected Collection getItems() {
      List<PaintableTreeNode> visibleNodes = this.controller.getVisibleNodes();
      // getVisibleNodes builds a new list on each call, so removing from it leaves the tree
      // untouched.
      visibleNodes.removeIf((node) -> !this.isSelectable(node));
      return visibleNodes;
   }

   @Override
   protected Collection getSelectedItems() {
      return this.controller.tree.getSelection();
   }

   @Override
   protected boolean matches(@NotNull PaintableTreeNode item) {
      return this.input.match(item).isMatch();
   }

   @Override
   protected boolean isSelectable(@NotNull PaintableTreeNode item) {
      return this.input.isSelectable(item);
   }

   @Override
   protected void selectItem(@NotNull PaintableTreeNode item) {
      this.input.select(item);
   }

   @Override
   protected void onSelectionChanged(@NotNull Set result) {
      this.controller.tree.getControl().redraw();
   }

   @Override
   protected void onStart() {
   }

   @Override
   protected void onEnd() {
   }
}
