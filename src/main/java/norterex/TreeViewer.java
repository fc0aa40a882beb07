/*
 * Repository tree viewer: it maps each open StoredRepository to its RepositoryTreeNode, attaches
 * per-repository data from a NodeDataStore to those nodes, and shows them in a TreeTable built by
 * createControl. openRepositories and closeRepositories keep the map, the data store and the
 * RepositoryGrouping filter in step. Root changes go through a DelayedExecutor and reach
 * subclasses through setRootNode. Many readers of the selection or focus flush that executor
 * first, so that pending root changes are in place. Group expansion is stored on RepositoryGroup
 * objects and is mirrored into the tree by the expansion listener and by rebuild. createControl
 * must run before any method that uses treeView or delayedExecutor.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.miratra.shared.gui.theme.ThemeStyler;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class TreeViewer
  implements ViewBase, RepositoryListView
{
  private static final JdkLogger log = LoggerFactory.getLogger("norterex.repositoryTreeTable");

  private final NodeViewCallbacks callbacks;
  private final NodeSorting nodeCallbacks;

  /**
   * Supplies the repositories and groups; this viewer listens to it from construction until
   * closeAll.
   */
  final RepositoryGrouping repositoryManager;
  private final NodeDataStore treeState;
  private final RedrawEventSource eventSource;
  /**
   * Passed with every applyFilter call on the grouping.
   */
  private final RepositoryViewKind openMode;

  final RepositoryTreeNode rootNode;
  /**
   * Keys are open StoredRepository objects and values are the nodes that show them, each carrying
   * its attached data. NodeViewAdapter reads this map on every bind.
   */
  final Map openNodes = new HashMap();

  private final RepositoryTreeListener repositoryListener;
  /**
   * Added to the event source in createControl and removed in closeAll.
   */
  private final RedrawListener redrawTask = new RedrawRunnable(this);
  /**
   * Created in createControl and null before it, so flush and schedule calls need the control to
   * exist.
   */
  private DelayedExecutor delayedExecutor;

  /**
   * Set only by closeAll.
   */
  private boolean disposed;
  private boolean detailed;
  TreeTable treeView;
  /**
   * Cached root item of treeView. It is read instead of the widget off the UI thread, and on the
   * UI thread it must match the widget's root.
   */
  private TreeTableItem selectedItem;
  /**
   * Fixed at DEFAULT and used for every sort in selectNode.
   */
  private final TreeSortMode sortMode = TreeSortMode.DEFAULT;

  private static final TreeModelOptions options = TreeModelOptions.DEFAULT;

  /**
   * Construct a new repository tree viewer.
   *
   * @param handler renders the nodes
   * @param nodeCallbacks used for sorting the nodes
   * @param repositoryManager provides the repositories and groups
   * @param treeState provides the data of the nodes
   * @param eventSource for receiving redraw events
   */
  protected TreeViewer(@NotNull final RepositoryNodeRenderer handler, final NodeSorting nodeCallbacks, @NotNull final RepositoryGrouping repositoryManager,
    @NotNull final NodeDataStore treeState, @NotNull final RedrawEventSource eventSource, final boolean useTooltip, RepositoryViewKind openMode)
  {
    this.repositoryManager = repositoryManager;
    this.treeState = treeState;
    this.eventSource = eventSource;
    this.openMode = openMode;
    // useTooltip becomes the adapter's flag.
    callbacks = new NodeViewAdapter(this, handler, useTooltip);
    this.nodeCallbacks = nodeCallbacks;

    // This listener is removed only in closeAll.
    repositoryListener = new RepositoryTreeUpdater(this);
    repositoryManager.addListener(repositoryListener);
    // rootNode itself is never matched; findNodeFor and collectExpanded search only below it.
    rootNode = RepositoryTreeNode.createRoot(repositoryManager);
  }

  @Override
  public final boolean isDisposed()
  {
    // Also true when the SWT tree was disposed without closeAll; before createControl only the
    // flag counts.
    return disposed || (treeView != null && treeView.getTree().isDisposed());
  }

  public final void addTreeListener(final TreeTableListener listener)
  {
    treeView.addListener(listener);
  }

  public final void removeTreeListener(final TreeTableListener listener)
  {
    treeView.removeListener(listener);
  }

  /**
   * @return items or empty collection, not null
   */
  @NotNull
  public final List getItems()
  {
    // Gathers the attached data of every open node and skips nodes with no node or no data; the
    // order follows HashMap iteration.
    final List items = new ArrayList();
    for (final Map.Entry entry : (Set<Map.Entry>) openNodes.entrySet()) {
      final RepositoryTreeNode item = (RepositoryTreeNode) entry.getValue();
      if (item == null) {
        continue;
      }
      final Object o = item.getData();
      if (o != null) {
        items.add(o);
      }
    }
    return items;
  }

  /**
   * @return non-null
   */
  @NotNull
  public final Set getAllChildren()
  {
    // Union of getChildData over every open item; a child shared by several items appears once.
    final Set result = new HashSet();
    for (final Object o : getItems()) {
      result.addAll(getChildData(o));
    }
    return result;
  }

  /**
   * Detaches from the repository grouping and releases all open nodes.
   */
  public final void closeAll()
  {
    // Tells the grouping that all open repositories are closed. For each node the data is then
    // detached, the node disposed and the data released before the map is cleared. Unlike
    // closeRepositories, this schedules no reselect and does not check the thread.
    repositoryManager.removeListener(repositoryListener);
    // The unmodifiable view wraps the live key set, which is still full here because clear only
    // runs after the loop.
    repositoryManager.applyFilter(Collections.unmodifiableSet(openNodes.keySet()), openMode, false);
    for (final RepositoryTreeNode node : (Collection<RepositoryTreeNode>) openNodes.values()) {
      final Object data = node.requireData();
      detachData(data);
      node.dispose();
      treeState.releaseData(data);
    }
    openNodes.clear();
    eventSource.removeRedrawListener(redrawTask);
    disposed = true;
  }

  public final void reselect()
  {
    scheduleReselect();
  }

  public final Set getSelectedItems()
  {
    return collectSelectedNodes();
  }

  public final void collapseAll()
  {
    treeView.collapseAll();
  }

  public final void setFilter(final ColorScheme filter)
  {
    setViewFilter(filter);
  }

  public final void select(@NotNull final ActionBase action)
  {
    treeView.setDefaultAction(action);
  }

  public final void selectWhere(@NotNull final ActionBase action, final boolean requireNontrivial)
  {
    // Returns false without running the action when there is no focused item, when
    // requireNontrivial is false and the item is below the top level, when the item holds no node
    // or holds a group, or when the action is disabled.
    treeView.setDefaultActionHandler((Section) () -> {
      // Flushed first so a pending root change is in place before the focused item is read.
      delayedExecutor.flush();
      final TreeTableItem item = (TreeTableItem) treeView.getFocusedItem();
      if (item == null || (!requireNontrivial && item.getLevel() > 0)) {
        return false;
      }
      final RepositoryTreeNode node = (RepositoryTreeNode) item.getValue();
      if (node == null || node.getGroup() != null) {
        return false;
      }
      if (!action.isEnabled()) {
        return false;
      }
      action.execute();
      return true;
    });
  }

  public final void rebuild()
  {
    // Both root changes are only scheduled. selectExpanded then expands groups that are expanded
    // or contain an expanded group; a tree without a root yet (a new window's) takes it at once,
    // so that the groups have their items.
    selectLater(null);
    // Scheduled in this order: clearing the root, then setting rootNode.
    selectLater(rootNode);
    if (findSelectedItem() == null) {
      delayedExecutor.flush();
    }
    // If a root item already existed, both root changes are still pending here, so the expansion
    // works on the items of the current root.
    selectExpanded();
  }

  public final void flushUpdates()
  {
    delayedExecutor.flush();

  }

  public final void executeInTree(final Runnable r)
  {
    treeView.execute(r);
  }

  public final Set createControl(final Composite composite)
  {
    // The table is driven by a CallbackTreeTableModel wired to the NodeViewAdapter.
    treeView = TreeTable.create(composite, false, new Point(100, 100),
      createTreeAdapter(callbacks));
    treeView.setHeaderVisible(false);
    treeView.setLinesVisible(true);
    // Must exist before any later call flushes or schedules; every other use of the executor in
    // this class relies on it.
    delayedExecutor = new DelayedExecutor(500, treeView.getTree());
    final Tree tree = treeView.getTree();
    ThemeColors.applyWarningTheme(tree);
    ThemeStyler.apply("directories", tree);
    installFilter(new RepositoryTreeFilter(this));
    addStateListener(new TreeExpansionListener(this));
    // Redraw events reach this viewer only from here until closeAll.
    eventSource.addRedrawListener(redrawTask);
    return Collections.singleton(getControl());
  }

  public final void runAction(@NotNull final RepositoryFinder finder, @NotNull final SearchPathFilter filter)
  {
    new RepositorySearch(repositoryManager, finder, filter, this).start();
  }

  protected abstract void setRootNode(@Nullable final RepositoryTreeNode node);

  /**
   * Called when the given data gets attached to a node of this tree.
   */
  protected abstract void attachData(final Object o);

  /**
   * Called when the given data gets detached from a node of this tree.
   */
  protected abstract void detachData(final Object o);

  /**
   * @return child data or empty collection
   */
  protected abstract Collection getChildData(Object o);

  /**
   * @param o data
   *
   * @return true if the data is expandable
   */
  protected abstract boolean isExpandable(final Object o);

  /**
   * @return non-null control
   */
  @NotNull
  public final Control getControl()
  {
    return treeView.getControl();
  }

  /**
   * Refreshes the tree table.
   */
  public final void refreshView()
  {
    treeView.refresh();
  }

  /**
   * Whether the nodes show their details besides their names.
   */
  public final boolean isDetailed()
  {
    return detailed;
  }

  /**
   * Shows or hides the details of the nodes; the tree is refreshed when this changes.
   */
  public final void setDetailed(final boolean detailed)
  {
    if (this.detailed == detailed) {
      return;
    }
    this.detailed = detailed;
    // Before createControl there is no table, so only the flag is stored.
    if (treeView != null) {
      refreshView();
    }
  }

  /**
   * Collect repositories (represented by nodes) that are already open.
   */
  public final Set getOpenRepositories()
  {
    // Returns a copy, so callers may change it without touching openNodes.
    return new HashSet(openNodes.keySet());
  }

  /**
   * @return open nodes
   */
  public final Set getOpenNodes()
  {
    return new HashSet(openNodes.values());
  }

  /**
   * @param open open repositories (representing groups as well)
   * @return the newly opened, inactive repositories whose data is expandable
   */
  @NotNull
  public final Set openRepositories(@NotNull final Set open)
  {
    log.debug("open: " + open + "; already open: " + openNodes.keySet());

    // Repositories that are open now but missing from the argument are closed first. The size
    // check is needed because closeRepositories asserts a nonempty set. For example, if A and B
    // are open and only A is given, B is closed.
    final Set stale = new HashSet(openNodes.keySet());
    stale.removeAll(open);
    if (stale.size() > 0) {
      closeRepositories(stale);
    }
    final Set expanded = new HashSet();

    // Only repositories not open before; just these are reported to applyFilter as opened.
    final Set newRepos = new HashSet(open.size());
    // Gets every inactive repository in the argument, including ones that were already open.
    final Set newExpanded = new HashSet();
    for (final StoredRepository repository : (Set<StoredRepository>) open) {
      final RepositoryTreeNode newNode = findNodeFor(repository);
      final RepositoryTreeNode oldNode = (RepositoryTreeNode) openNodes.get(repository);
      if (oldNode != null) {
        // An already open repository must sit at the node findNodeFor finds now; findNodeFor
        // itself throws when there is none.
        if (oldNode != newNode) {
          throw new WrappedException("Repository " + repository + " open at different nodes");
        }
      } else {
        newRepos.add(repository);
        openNodes.put(repository, newNode);
      }
      final Object oldData = oldNode != null ? oldNode.getData() : null;
      // The store receives the old data and may return the same object. Only a different object
      // causes the old data to be detached and the new data to be attached, set on the node and
      // registered.
      final Object newData = treeState.obtainData(repository.getPath(), oldData);
      if (newData != oldData) {
        if (oldData != null) {
          detachData(oldData);
        }
        attachData(newData);
        newNode.setData(newData);
        treeState.registerData(newData);
      }
      if (!repository.isActive()) {
        newExpanded.add(repository);
      }
    }
    repositoryManager.applyFilter(newRepos, openMode, true);

    // Only the direct parent group item of each repository is expanded; groups higher up are left
    // alone. findItem asserts that a root item exists, so a root must be set by now.
    final Set groups = new HashSet();
    for (final StoredRepository repository : (Set<StoredRepository>) open) {
      final RepositoryGroup parent = repositoryManager.getParent((RepositoryNode) repository);
      if (parent == null) {
        continue;
      }
      groups.add(parent);
    }
    for (final RepositoryGroup group : (Set<RepositoryGroup>) groups) {
      selectNodeOnly(findNodeFor(group));
    }

    // Goes over every open node, not just the argument, and updates the data of each. Only
    // repositories that are in newExpanded and whose data is expandable go into the result.
    for (final Map.Entry entry : (Set<Map.Entry>) openNodes.entrySet()) {
      final RepositoryTreeNode node = Assertions.assertNotNull((RepositoryTreeNode) entry.getValue());
      final Object data = node.requireData();
      final StoredRepository repository = node.getRepository();
      if (isExpandable(data) && newExpanded.contains(repository)) {
        expanded.add(repository);
      }
      treeState.updateData(data);
    }
    return expanded;
  }

  /**
   * @param close open repositories (representing groups as well)
   */
  public final void closeRepositories(@NotNull final Set close)
  {
    // Must run on the UI thread with a nonempty set whose members are all open; the assertions
    // enforce this.
    ResourceManager.assertUiThread();

    Assertions.assertTrue(close.size() > 0);
    log.debug("close " + close + "; already open: " + openNodes.keySet());
    Assertions.assertTrue(openNodes.keySet().containsAll(close));

    for (final StoredRepository repository : (Set<StoredRepository>) close) {
      // Same order as closeAll: remove from the map, detach the data, dispose the node, release
      // the data.
      final RepositoryTreeNode node = (RepositoryTreeNode) openNodes.remove(repository);
      final Object data = node.requireData();
      detachData(data);
      node.dispose();
      treeState.releaseData(data);
    }
    // The root is only re-applied later. The grouping hears of the closing right after this line.
    scheduleReselect();

    repositoryManager.applyFilter(close, openMode, false);
  }

  /**
   * Select repository nodes that correspond to the given repository objects.
   *
   * @param nodes repository objects that should be selected
   */
  public final void selectItems(final Set nodes)
  {
    // findNodeFor throws for any object that is not in the tree. Nodes with no item under the
    // current root are dropped by toItems.
    final Set newSelection = new HashSet();
    for (final RepositoryNode node : (Set<RepositoryNode>) nodes) {
      newSelection.add(findNodeFor(node));
    }
    setSelection(newSelection);
  }

  /**
   * Forces a redraw of the tree.
   */
  public final void redraw()
  {
    treeView.getTree().redraw();
  }

  /**
   * Collect the currently selected nodes.
   *
   * @return non-null set of selected nodes or an empty set
   */
  /**
   * The branch checked out in the one selected open repository; null when not exactly one
   * repository is selected, it is not open, or its HEAD is detached.
   */
  @Nullable
  public final GitRef getSelectedRef()
  {
    // collectSelectedNodes flushes pending root changes first.
    final Set nodes = collectSelectedNodes();
    if (nodes.size() != 1) {
      return null;
    }
    final RepositoryTreeNode node = (RepositoryTreeNode) nodes.iterator().next();
    Object data = node.getData();
    // A node whose data is not a FileNode falls back to the repository of its context's model.
    if (!(data instanceof FileNode) && node.getContext() != null) {
      data = node.getContext().getModel().getRepository();
    }
    return data instanceof FileNode ? ((FileNode) data).getCurrentBranch() : null;
  }

  public final Set collectSelectedNodes()
  {
    // Flushed so that the selection is read from the current root.
    delayedExecutor.flush();

    final List selection = treeView.getSelectedItems();
    if (selection.isEmpty()) {
      // The empty set is immutable, so callers must not add to it.
      return Collections.emptySet();
    }

    final Set result = new HashSet(selection.size());
    for (final TreeTableItem item : (List<TreeTableItem>) selection) {
      result.add((RepositoryTreeNode) item.getValue());
    }
    return result;
  }

  public void collectSelected(final Set repos, final Set groups)
  {
    // Each node goes to repos if it holds a repository, otherwise to groups if it holds a group.
    // Nodes with neither are ignored. The caller's sets are filled in place.
    for (final RepositoryTreeNode selectedNode : (Set<RepositoryTreeNode>) collectSelectedNodes()) {
      final StoredRepository repository = selectedNode.getRepository();
      if (repository != null) {
        repos.add(repository);
        continue;
      }
      final RepositoryGroup nodeGroup = selectedNode.getGroup();
      if (nodeGroup != null) {
        groups.add(nodeGroup);
      }
    }
  }

  public final TreeTableView getTreeAdapter()
  {
    return treeView;
  }

  /**
   * The nodes at the top level of the tree.
   */
  @NotNull
  public final List getRootNodes()
  {
    return treeView.getTopItems();
  }

  /**
   * Finds a node given a raw item.
   *
   * @param item non-null item
   *
   * @return node or null
   */
  @Nullable
  public final RepositoryTreeNode getNodeForItem(@NotNull final TreeItem item)
  {
    final TreeTableItem treeItem = (TreeTableItem) treeView.getItem(item);
    if (treeItem == null) {
      return null;
    }
    return (RepositoryTreeNode) treeItem.getValue();
  }

  @Nullable
  public final RepositoryTreeNode getActiveNode()
  {
    // Unlike getSelectedNode, this applies pending root changes before reading the focus.
    delayedExecutor.flush();
    return getSelectedNode();
  }

  protected final void selectNode(@Nullable final RepositoryTreeNode node)
  {
    // With a node, the single root item is either reused and given the node, or created once and
    // cached in selectedItem. The tree is then re-sorted, the old selection path is restored as
    // far as possible, and the root and its direct children are updated. With null, the cache and
    // the table root are both cleared, so findSelectedItem's assertion still holds.
    if (node != null) {
      // Read before the root changes, because the path must hold the nodes of the old selection.
      final List activeItems = getSelectedPath();
      TreeTableItem selectedItem = findSelectedItem();
      if (selectedItem != null) {
        selectedItem.setValue(node);
      } else {
        selectedItem = new TreeTableItem(node);
        this.selectedItem = selectedItem;
        treeView.setRoot(selectedItem);
      }
      final Comparator comparator = nodeCallbacks;
      TreeSorter.sort(treeView, comparator, sortMode);
      selectLastVisible(activeItems);
      selectedItem.update();
      for (final TreeTableItem item : (List<TreeTableItem>) selectedItem.getChildren()) {
        item.update();
      }
    } else {
      selectedItem = null;
      treeView.setRoot((AbstractTreeTableItem) null);
    }
  }

  @Nullable
  public final RepositoryTreeNode findNode(@NotNull final Object repoOrGroup)
  {
    // Compares the argument with each open node's attached data by identity, not with the
    // repository keys.
    for (final Map.Entry entry : (Set<Map.Entry>) openNodes.entrySet()) {
      final RepositoryTreeNode node = (RepositoryTreeNode) entry.getValue();
      if (node.requireData() == repoOrGroup) {
        return node;
      }
    }
    return null;
  }

  /**
   * Schedules re-applying the current root node.
   */
  public final void scheduleReselect()
  {
    // findSelectedNode is evaluated when the task runs, so whatever root is current at that point
    // is re-applied.
    delayedExecutor.schedule(() -> setRootNode(findSelectedNode()));
  }

  @Nullable
  final RepositoryTreeNode getSelectedNode()
  {
    // Uses the focused item, not the selection, and does not flush.
    final TreeTableItem item = (TreeTableItem) treeView.getFocusedItem();
    if (item == null) {
      return null;
    }
    return (RepositoryTreeNode) item.getValue();
  }

  final void collapseNode(final RepositoryTreeNode parentNode)
  {
    // Only scrolls the parent's item into view via showItem; a node with no item is ignored.
    final TreeTableItem parent = findItem(parentNode);
    if (parent == null) {
      return;
    }
    treeView.showItem(parent);
  }

  public final void hideNode(final RepositoryTreeNode node)
  {
    // Selects the node's item and scrolls to it; nothing happens when the node has no item under
    // the current root.
    final TreeTableItem item = findItem(node);
    if (item == null) {
      return;
    }
    treeView.selectItem(item);
    treeView.showItem(item);
  }

  /**
   * Expands the tree item of the given node.
   */
  private void selectNodeOnly(@NotNull final RepositoryTreeNode node)
  {
    selectNodes(Collections.singleton(node));
  }

  protected final void selectNodes(@NotNull final Collection c)
  {
    final List items = toItems(c);
    if (items.isEmpty()) {
      return;
    }
    // Redraw is switched off while items expand and switched back on in finally, even if an
    // expansion throws.
    treeView.setRedraw(false);
    try {
      for (final TreeTableItem item : (List<TreeTableItem>) items) {
        treeView.setExpanded(item, true);
      }
    } finally {
      treeView.setRedraw(true);
    }
  }

  /**
   * Stores the expansion state of the given group node. Collapsing a group also collapses all of its child groups.
   *
   * @param node node whose expansion state changed
   * @param expanding true if node is expanding
   */
  protected void setExpanded(final RepositoryTreeNode node, final boolean expanding)
  {
    final RepositoryGroup nodeGroup = node.getGroup();
    if (nodeGroup != null) {
      nodeGroup.setExpanded(expanding);
      if (!expanding) {
        // Only the stored state of the child groups changes; their tree items are not collapsed
        // here.
        collapseChildren(node);
      }
    }
  }

  /**
   * Collapse all child groups of the given node.
   *
   * @param parent node
   */
  private void collapseChildren(final RepositoryTreeNode parent)
  {
    // Recurses through group nodes only; repository nodes and everything below them are skipped.
    for (final RepositoryTreeNode node : (List<RepositoryTreeNode>) parent.getChildren()) {
      final RepositoryGroup group = node.getGroup();
      if (group == null) {
        continue;
      }
      group.setExpanded(false);
      collapseChildren(node);
    }
  }

  private void installFilter(@NotNull final TreeFilter filter)
  {
    TreeFilters.install(treeView, filter);
  }

  private void addStateListener(@NotNull final ExpansionListener listener)
  {
    treeView.addExpansionListener(listener);
  }

  private void setSelection(@NotNull final Collection nodes)
  {
    final List items = toItems(nodes);
    // A single item is also scrolled into view; larger selections are set without scrolling.
    if (items.size() == 1) {
      treeView.showItem((TreeTableItem) items.get(0));
    }
    treeView.setSelectedItems(items);
  }

  final Control getTreeControl()
  {
    return treeView.getTree();
  }

  private void setViewFilter(final ColorScheme filter)
  {
    treeView.setColorScheme(filter);
  }

  private void selectExpanded()
  {
    final ArrayList result = new ArrayList();
    collectExpanded(rootNode, result);
    selectNodes(result);
  }

  private boolean collectExpanded(final RepositoryTreeNode parent, final List result)
  {
    // Depth-first. Every group node is recursed into first, and it is added when it is expanded
    // itself or when any group below it is, so children come before their parent. For example,
    // with root > G1 (collapsed) > G2 (expanded), the result is [G2, G1], so G1 is opened too and
    // G2 can be seen.
    boolean hasExpanded = false;
    for (final RepositoryTreeNode node : (List<RepositoryTreeNode>) parent.getChildren()) {
      final RepositoryGroup group = node.getGroup();
      if (group == null || (!collectExpanded(node, result) && !group.isExpanded())) {
        continue;
      }
      result.add(node);
      hasExpanded = true;
    }
    return hasExpanded;
  }

  /**
   * Find node corresponding to the given repository node.
   *
   * @param search repository node possibly representing a repository or a group
   *
   * @return matching node in viewer; an exception is thrown if there is none
   */
  @NotNull
  private RepositoryTreeNode findNodeFor(@NotNull final RepositoryNode search)
  {
    // Breadth-first below rootNode, descending only into group nodes. A StoredRepository matches
    // node.getRepository, and anything else must be a RepositoryGroup that matches node.getGroup;
    // both compare by identity.
    final List queue = new LinkedList();
    queue.add(rootNode);
    while (queue.size() > 0) {
      for (final RepositoryTreeNode node : (List<RepositoryTreeNode>) ((RepositoryTreeNode) queue.remove(0)).getChildren()) {
        final RepositoryGroup group = node.getGroup();
        if (search instanceof StoredRepository) {
          if (node.getRepository() == search) {
            return node;
          }
        } else {
          Assertions.assertTrue(search instanceof RepositoryGroup);
          if (group == search) {
            return node;
          }
        }
        if (group != null) {
          queue.add(node);
        }
      }
    }
    throw new WrappedException("Item not found " + search);
  }

  private List toItems(final Collection nodes)
  {
    // Nodes with no item under the current root are skipped; the order follows the given
    // collection.
    final List items = new ArrayList(nodes.size());
    for (final RepositoryTreeNode node : (Collection<RepositoryTreeNode>) nodes) {
      final TreeTableItem item = findItem(node);
      if (item == null) {
        continue;
      }
      items.add(item);
    }
    return items;
  }

  private void selectLastVisible(@Nullable final List activeItems)
  {
    if (activeItems == null) {
      return;
    }
    // now select the last active node that is still visible
    for (int i = activeItems.size() - 1; i >= 0; i--) {
      final TreeTableItem item = findItem((RepositoryTreeNode) activeItems.get(i));
      if (item == null) {
        continue;
      }
      if (treeView.getFocusedItem() == item) {
        break;
      }
      treeView.selectItem(item);
      break;
    }
  }

  @Nullable
  private TreeTableItem findItem(final RepositoryTreeNode node)
  {
    // Linear search of all items under the root, by node identity; the assertion requires a root
    // item to be set.
    final TreeTableItem root = Assertions.assertNotNull(findSelectedItem());
    final Iterator iterator = new TreeItemIterator(root);
    while (iterator.hasNext()) {
      final TreeTableItem item = (TreeTableItem) iterator.next();
      if (item.getValue() == node) {
        return item;
      }
    }
    return null;
  }

  @Nullable
  private List getSelectedPath()
  {
    final List selection = treeView.getSelectionPaths();
    // None or several selection paths give null, and selectLastVisible then does nothing.
    if (selection.size() != 1) {
      return null;
    }

    final TreeItemPath selected = (TreeItemPath) selection.get(0);
    final List targetPath = new ArrayList();
    // The path runs from the top item down to the selected item, and each step is stored as its
    // node.
    for (int i = 0; i < selected.getLength(); i++) {
      targetPath.add((RepositoryTreeNode) ((TreeTableItem) selected.getItem(i)).getValue());
    }
    return targetPath;
  }

  @Nullable
  private TreeTableItem findSelectedItem()
  {
    // Off the UI thread the widget is not touched and the cached item is returned.
    if (!ResourceManager.isUiThread()) {
      return selectedItem;
    }
    final TreeTableItem result = (TreeTableItem) treeView.getRoot();
    // The cache and the widget's root must always change together, as selectNode does.
    Assertions.assertTrue(selectedItem == result);
    return result;
  }

  @Nullable
  private RepositoryTreeNode findSelectedNode()
  {
    final TreeTableItem result = findSelectedItem();
    if (result == null) {
      return null;
    }
    return (RepositoryTreeNode) result.getValue();
  }

  /**
   * Schedules setting the given root node.
   */
  private void selectLater(@Nullable final RepositoryTreeNode node)
  {
    // Must be called on the UI thread. The lambda captures this node, whereas scheduleReselect
    // looks the root up when it runs.
    ResourceManager.assertUiThread();
    delayedExecutor.schedule(() -> setRootNode(node));
  }

  /**
   * @return tree model using the given callbacks
   */
  @NotNull
  private static TreeTableModel createTreeAdapter(@NotNull final NodeViewCallbacks callbacks)
  {
    // Every model built here shares the static options.
    return new CallbackTreeTableModel(callbacks, options);
  }
}
