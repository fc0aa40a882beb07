/*
 * Turns insert and move requests on a log view's rows into calls on a ListChangeHandler. Each
 * request first resolves the row index to the view's node. A move also collects the values of the
 * items at the given position in that node's owner, and an insert passes an empty list. The
 * accepts methods ask the handler whether the change is allowed, and the apply methods carry it
 * out.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GraphRowListener implements ListChangeCallback {
   final ListChangeHandler selectionHandler;
   final AbstractCommitLogView owner;

   GraphRowListener(AbstractCommitLogView owner, ListChangeHandler selectionHandler) {
      this.owner = owner;
      this.selectionHandler = selectionHandler;
   }

   @Override
   public boolean acceptsInsert(@NotNull List items, int row) {
      // A null position marks an insert, so no existing items are collected.
      return this.acceptsChange(items, row, (Integer)null, true);
   }

   @Override
   public boolean acceptsMove(@NotNull List items, int row, int position) {
      return this.acceptsChange(items, row, position, false);
   }

   @Override
   public void applyInsert(@NotNull List items, int row) {
      this.applyChange(items, row, (Integer)null, true);
   }

   @Override
   public void applyMove(@NotNull List items, int row, int position) {
      this.applyChange(items, row, position, false);
   }

   /**
    * Reads the items at the position from the node's owner and keeps only their values, in the
    * owner's order.
    */
   private List collectItems(int position, GraphRowNode node) {
      List values = new ArrayList();
      Iterator iterator = node.getOwner().getItemsAt(position).iterator();

      while(iterator.hasNext()) {
         RowItem item = (RowItem)iterator.next();
         values.add(item.getValue());
      }

      return values;
   }

   private boolean acceptsChange(@NotNull List items, int row, @Nullable Integer position, boolean insert) {
      GraphRowNode node = (GraphRowNode)owner.view.getNodeAt(row);
      // A row without a node refuses the change.
      if (node == null) {
         return false;
      } else {
         List existing = position != null ? this.collectItems(position, node) : Collections.emptyList();
         return this.selectionHandler.accepts(items, existing, node, insert);
      }
   }

   private void applyChange(@NotNull List items, int row, @Nullable Integer position, boolean insert) {
      GraphRowNode node = (GraphRowNode)owner.view.getNodeAt(row);
      // A row without a node is ignored, so the handler is never called with null.
      if (node != null) {
         List existing = position != null ? this.collectItems(position, node) : Collections.emptyList();
         this.selectionHandler.apply(items, existing, node, insert);
      }
   }
}
