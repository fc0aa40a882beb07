/*
 * Filters the branch tree by text. Queries become predicates from the default pattern matcher, and
 * items are matched on the label the controller's tree gives them. Candidates come from the root
 * nodes and from the children of those roots that hold a group or a path.
 */
package norterex;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * The text filter for the branch tree. Items are matched on the label the controller's tree shows
 * for them.
 */
class BranchBrowserFilter extends TreeFilter<PaintableTreeNode> {
   private final PatternMatcher matcher;
   final ViewController viewController;

   BranchBrowserFilter(ViewController vc) {
      this.matcher = Patterns.DEFAULT;
      this.viewController = vc;
   }

   @Override
   @NotNull
   public Predicate createFilter(@NotNull String query) {
      return this.matcher.createPattern(query);
   }

   @Override
   protected String getItemText(@NotNull PaintableTreeNode item) {

      return this.viewController.tree.labelOf(item);

   }

   @Override
   protected void collectChildren(TreeViewer viewer, Set result, List expanded) {
      List nodes = viewer.getRootNodes();
      collect(nodes, expanded, result);

      // Only one level below the roots is gathered here, and only under group or path roots.
      for (Object next : nodes) {
         PaintableTreeNode node = (PaintableTreeNode)next;
         Paintable item = node.getContent();
         if (item instanceof BranchTreeGroup || item instanceof PathItem) {
            collect(node.getChildren(), expanded, result);
         }
      }

   }
}
