/*
 * Holds a commit graph's ordered rows, the view settings it was built with, and a map from commit
 * reference to row. Subclasses pass a finished row list to setRows. setRows checks the ordering,
 * makes this model each row's owner, rebuilds the reference map, picks the selected row by
 * predicate and bumps the version. Call hasRows before getRowsCopy, because getRowsCopy asserts
 * that the rows exist. The static helpers renumber rows and assert uniqueness and ordering.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class GraphModel {
  public static final boolean assertionsEnabled = Settings.getBoolean("log.graph.assertions", Environment.isDebugBuild());
  /**
   * Rebuilt from scratch by each setRows call, so a reference that appears in two rows keeps only
   * the later node.
   */
  private final Map nodesByRef = new HashMap();
  @NotNull
  private final RootedRepository repository;
  private final Set hiddenRefs;
  private final boolean showAll;
  private final boolean compact;
  private final boolean dirty;
  private final int maxLanes;
  /**
   * Null until setRows first runs; hasRows, getRowCount and getItemsAt treat null as no rows,
   * while getRowsCopy asserts it is set.
   */
  private List rows;
  @Nullable
  private GraphRowNode selectedRow;
  /**
   * Incremented on every setRows, so a caller can compare two readings to tell whether the rows
   * were replaced.
   */
  private int version;

  // Numbers the rows first, then the collected visible children after them.
  protected static void assignIndexes(List rows, boolean refreshNodes) {
    // Example: rows A and B, where A has visible children C and D and B also lists D, give A=0,
    // B=1, C=2, D=3.
    int index = 0;
    // A list rather than a set, so children are numbered in the order first seen; each contains
    // check scans the whole list.
    List processed = new ArrayList();

    for (GraphRowNode node : (List<GraphRowNode>) rows) {
      node.setPosition(index++);
      if (refreshNodes) {
        node.refresh();
      }

      for (GraphRowNode childNode : (List<GraphRowNode>) node.getChildren()) {
        // The duplicate check tests the child, so a child shared by
        // two parents is added and numbered only once.
        if (childNode.isVisible() && !processed.contains(childNode)) {
          processed.add(childNode);
        }
      }
    }

    // The counter continues from the last row, so every collected child is numbered after all
    // rows.
    for (GraphRowNode node : (List<GraphRowNode>) processed) {
      node.setPosition(index++);
      if (refreshNodes) {
        node.refresh();
      }
    }

  }

  /**
   * Set.add returns false for a node already seen, so any repeated node fails the assertion.
   */
  public static void checkUnique(List rows) {
    Set references = new HashSet();

    for (GraphRowNode node : (List<GraphRowNode>) rows) {
      Assertions.isTrue(references.add(node));
    }

  }

  protected static void checkOrder(List rows) {
    // Starts at the smallest int, so the first row passes unless its own index is that minimum.
    long rowIndex = -2147483648L;

    for (Object row : rows) {
      GraphRowNode treeNode = (GraphRowNode) row;
      int currentRowIndex = treeNode.getRowIndex();
      // Row indexes must rise strictly down the list, and each child must name this row as a
      // parent and sit at a later index.
      Assertions.isTrue(currentRowIndex > rowIndex);
      rowIndex = (long) currentRowIndex;

      for (Object o2 : treeNode.getChildren()) {
        GraphRowNode childNode = (GraphRowNode) o2;
        Assertions.isTrue(childNode.getParents().contains(treeNode));
        Assertions.isTrue(childNode.getRowIndex() > currentRowIndex);
      }
    }

  }

  protected GraphModel(@NotNull RootedRepository repository, Set hiddenRefs, boolean showAll, boolean compact, boolean dirty, int maxLanes) {
    this.repository = repository;
    // Copied into a new set, so later changes to the caller's set do not reach the model.
    this.hiddenRefs = new HashSet(hiddenRefs);
    this.showAll = showAll;
    this.compact = compact;
    this.dirty = dirty;
    this.maxLanes = maxLanes;
  }

  @NotNull
  public final RootedRepository getRepository() {
    return this.repository;
  }

  public final boolean hasRows() {
    return this.rows != null;
  }

  public final List getRowsCopy() {
    // The list is new but the row nodes in it are shared, so reordering the copy leaves the
    // model's order alone.
    return new ArrayList((Collection) Assertions.notNull(this.rows));
  }

  /**
   * The items shown at the position: the one row there, whose value is the row node itself (the
   * item a drop on the graph changes); none for a position outside the rows.
   */
  @NotNull
  public final List getItemsAt(int position) {
    // A missing row list and an out-of-range position both yield an empty list rather than an
    // exception.
    if (this.rows == null || position < 0 || position >= this.rows.size()) {
      return Collections.emptyList();
    }
    final GraphRowNode node = (GraphRowNode) this.rows.get(position);
    // Built fresh on each call; getRef reads the node's reference when called, not when the item
    // was made.
    return Collections.singletonList(new RowItem() {
      @Override
      public CommitId getRef() {
        return node.getRef();
      }

      @Override
      public Object getValue() {
        return node;
      }
    });
  }

  /**
   * Returns null for a reference not among the current rows or before any setRows.
   */
  public final GraphRowNode getRow(CommitId ref) {
    return (GraphRowNode) this.nodesByRef.get(ref);
  }

  @Nullable
  public final GraphRowNode getSelectedRow() {
    return this.selectedRow;
  }

  public final boolean isShowAll() {
    return this.showAll;
  }

  public final int getRowCount() {
    return this.rows != null ? this.rows.size() : 0;
  }

  public final int getMaxLanes() {
    return this.maxLanes;
  }

  public final int getVersion() {
    return this.version;
  }

  public final boolean isCompact() {
    return this.compact;
  }

  public final boolean isDirty() {
    return this.dirty;
  }

  public final boolean containsHiddenRef(HiddenRef ref) {
    return this.hiddenRefs.contains(ref);
  }

  public final Set getHiddenRefsCopy() {
    return new HashSet(this.hiddenRefs);
  }

  protected final void setRows(List rows, Predicate predicate) {
    // The order check runs before any state is replaced.
    GraphModel.checkOrder(rows);
    this.rows = rows;
    // Selection is reset first; if several rows match the predicate the last match wins, and no
    // match leaves it null.
    this.selectedRow = null;
    this.nodesByRef.clear();

    for (Object row : rows) {
      GraphRowNode treeNode = (GraphRowNode) row;
      treeNode.setOwner(this);
      this.nodesByRef.put(treeNode.getRef(), treeNode);
      if (predicate.test(treeNode)) {
        this.selectedRow = treeNode;
      }
    }

    ++this.version;
  }
}
