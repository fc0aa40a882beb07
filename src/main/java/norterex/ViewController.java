/*
 * Owns the branch tree widget and rebuilds it from a settings object through the TreeDataHandler.
 * createControl must run before the methods that use the tree or the label provider. load then
 * reads the sort order, registers a preference listener and creates the three sort actions.
 * setContent, reload and that listener all end in rebuildTree, which repopulates the shared root
 * node, restores a selection through several fallbacks and checks the nodes to reveal. Listeners
 * added through onChange hear of content changes, sort preference changes and selection changes.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Controller for {@link BranchesView}.
 */
final class ViewController
{
  private static final JdkLogger logger = LoggerFactory.getLogger("norterex.branchmanager");

  /**
   * Fired with this controller after setContent, after a sort preference change and on each tree
   * selection change.
   */
  private final ChangeNotifier listeners = new ChangeNotifier();
  private final ScrollHelper scroller = new ScrollHelper();
  /**
   * Each SortOrderAction adds itself here in its constructor, and readSortOrder walks the list to
   * refresh the check marks.
   */
  final List sortActions = new ArrayList<>();

  private final TreeDataHandler provider;
  private final BranchFilter updateSource;
  private final LastChangedProvider prefs;
  private final ColorProvider refSource;
  /**
   * Created once and never replaced; each rebuild only sets its children.
   */
  private final PaintableTreeNode rootNode;

  private ToolbarWidget toolbar;
  TreeWidget tree;
  /**
   * The last busy state sent to the toolbar, so repeated setBusy calls with the same value do
   * nothing.
   */
  private boolean loading;
  /**
   * Stays true until the first rebuild with non-null settings, and is set back to true when a
   * rebuild runs with null settings.
   */
  private boolean firstUpdate = true;
  private Object settings;
  /**
   * Set by readSortOrder and passed to provider.populate on every rebuild.
   */
  SortOrder sortOrder = SortOrder.BY_NAME;
  BranchTreeModel labelProvider;

  public ViewController(@NotNull TreeDataHandler provider, @Nullable BranchFilter updateSource,
                        @NotNull LastChangedProvider prefs, @NotNull ColorProvider refSource)
  {
    this.provider = provider;
    this.updateSource = updateSource;
    this.prefs = prefs;
    this.refSource = refSource;

    if (updateSource != null)
    {
      // On each change the filter source reports, update runs on every node inside one begin and
      // end update batch. The disposed check stops the work once the tree is gone.
      updateSource.setListener(source ->
      {
        if (tree.isDisposed())
        {
          return;
        }

        tree.beginUpdate();

        try
        {
          for (Object next : getVisibleNodes())
          {
            PaintableTreeNode node = (PaintableTreeNode) next;
            node.update();
          }
        }
        finally
        {
          // endUpdate sits in finally so the tree leaves update mode even if a node's update
          // throws.
          tree.endUpdate();
        }
      });
    }

    rootNode = new PaintableTreeNode(new RootNode());
  }

  /**
   * Returns the BranchTreeRef contents of the current selection, in selection order. Selected nodes of any
   * other kind are skipped.
   */
  public List getRefs()
  {
    List list = new ArrayList();
    List<PaintableTreeNode> selection = tree.getSelection();

    for (PaintableTreeNode node : selection)
    {
      Paintable content = node.getContent();

      if (content instanceof BranchTreeRef)
      {
        list.add((BranchTreeRef) content);
      }
    }

    return list;
  }

  /**
   * The BranchTreeRef contents of all nodes, in breadth-first order.
   */
  public List getItems()
  {
    List items = new ArrayList();
    for (Object next : getVisibleNodes())
    {
      Paintable content = ((PaintableTreeNode) next).getContent();
      if (content instanceof BranchTreeRef)
      {
        items.add(content);
      }
    }
    return items;
  }

  /**
   * The selected branch nodes (categories, remotes): the view's selection state reads the
   * selected refs through getRefs and the selected groups through this.
   */
  public Set getSelection()
  {
    return getSelectedBranches();
  }

  /**
   * The BranchTreeRef contents of the checked nodes.
   */
  public Set getCheckedRefs()
  {
    Set refs = new HashSet();
    for (Object next : getVisibleNodes())
    {
      PaintableTreeNode node = (PaintableTreeNode) next;
      if (node.getContent() instanceof BranchTreeRef && tree.isChecked(node))
      {
        refs.add(node.getContent());
      }
    }
    return refs;
  }

  @Nullable
  public Object getSelectedItem()
  {
    // An empty selection or a selected object that is not a node gives null.
    Object selected = tree.getSelected();
    return selected instanceof PaintableTreeNode ? ((PaintableTreeNode) selected).getContent() : null;
  }

  /**
   * Empties the tree; the next content is treated as a first update.
   */
  public void reset()
  {
    setContent(null);
  }

  /**
   * Shows the message instead of the tree content; onClose runs when the user closes it.
   */
  public void showMessage(@NotNull String title, @NotNull String message, boolean warning, @NotNull Runnable onClose)
  {
    if (warning)
    {
      Dialogs.showWarning(null, title, message, null, false, null);
    }
    else
    {
      Dialogs.showMessage(null, title, message, null, false, null);
    }
    // onClose runs as soon as the dialog call returns, on the same thread.
    onClose.run();
  }

  public void onDispose(@NotNull Runnable listener)
  {
    tree.getControl().addListener(SWT.Dispose, event -> listener.run());
  }

  public Set getSelectedBranches()
  {
    List selection = tree.getSelection();
    return toBranchSet(selection);
  }

  public Set getBranches()
  {
    // Only the root's direct children are looked at, so groups nested deeper are not returned.
    return toBranchSet(Assertions.check((PaintableTreeNode) tree.getRoot()).getChildren());
  }

  /**
   * Check the tree for a branch and set it to the new state; does NOT toggle it.
   */
  public void setChecked(BranchTreeGroup branchSource, boolean shouldBeChecked)
  {
    // Only the root's direct children are searched, and groups match by identity, so an equal but
    // distinct group object is not found. When no child matches, nothing happens.
    List children = Assertions.check((PaintableTreeNode) tree.getRoot()).getChildren();

    for (Object next : children)
    {
      PaintableTreeNode childNode = (PaintableTreeNode) next;
      Paintable item = childNode.getContent();

      if (item instanceof BranchTreeGroup)
      {
        BranchTreeGroup branch = (BranchTreeGroup) item;

        if (branch == branchSource)
        {
          tree.setChecked(childNode, shouldBeChecked);
          break;
        }
      }
    }
  }

  /**
   * Create the actual tree for the view
   */
  public Control createControl(@NotNull final Composite composite)
  {
    // The label provider is built first because the tree takes it, and setContext later reads its
    // color provider.
    labelProvider = new BranchTreeModel(updateSource, prefs, refSource, composite.getDisplay());
    tree = TreeWidget.create(composite, false, new Point(100, 100), labelProvider);
    labelProvider.applyTheme(tree.getControl());
    tree.setSearchEnabled(false);
    BranchBrowserFilter treeFilter = new BranchBrowserFilter(this);
    TreeFilters.attach(tree, treeFilter);
    tree.setRootNode(rootNode);
    // The view's listeners also hear of each change of the selection.
    tree.addListener(() -> listeners.fireChanged(this));
    // The busy toolbar created here is what setBusy updates.
    toolbar = BusyCursors.create(3, tree.getTreeControl());
    return tree.getControl();
  }

  public void setContext(@Nullable Updater updater, @NotNull ActionMap ctx)
  {
    // If getColorProvider returns null, no search action is created, and the context menu gets
    // only the updater's entries.
    List actions = createSearchResults(labelProvider.getColorProvider());

    for (Object next : actions)
    {
      ActionBase action = (ActionBase) next;
      tree.addAction(action);
    }

    tree.setMenuListener(new BranchContextMenu(this, updater, ctx, actions));
  }

  public void addSection(@NotNull Section section)
  {
    tree.addDragListener(section);
  }

  public void addPart(@NotNull ContextRegistry registry)
  {
    tree.addContextRegistry(registry);
  }

  public void addItem(@NotNull ActionBase action)
  {
    tree.addAction(action);
  }

  public void asyncExec(@NotNull Runnable runnable)
  {
    tree.asyncExec(runnable);
  }

  public boolean isDisposed()
  {
    return tree.isDisposed();
  }

  public void setBusy(boolean loading)
  {
    // Must be called on the display thread.
    ResourceManager.assertDisplayThread();
    if (this.loading != loading)
    {
      this.loading = loading;
      this.toolbar.setBusy(loading);
    }
  }

  public void setContent(@Nullable Object settings)
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Settings content: " + settings);
    }

    // Null settings empty the tree. Listeners are notified only after the rebuild.
    this.settings = settings;
    this.updateTree();
    this.listeners.fireChanged(this);
  }

  public void reload()
  {
    // Rebuilds with the current settings but, unlike setContent, does not notify listeners.
    this.updateTree();
  }

  public void redraw()
  {
    tree.getControl().redraw();
  }

  public void onChange(ObjectChangeListener listener)
  {
    listeners.addListener(listener);
  }

  public Control getControl()
  {
    return tree.getTreeControl();
  }

  @Nullable
  public Object getSettings()
  {
    return settings;
  }

  public void load(@NotNull final Preferences prefs, @NotNull final ViewRefresher refresher, @NotNull BiConsumer consumer)
  {
    // The order is read before the sort actions exist, so their constructors set their first check
    // mark from the stored preferences.
    readSortOrder(prefs);

    final ChangeEventListener settingsListener = group ->
    {
      readSortOrder(prefs);
      updateTree();
      listeners.fireChanged(this);
    };

    refresher.register("branches", settingsListener);
    // Unregistering on dispose stops the preference listener from rebuilding a disposed tree.
    tree.getControl().addListener(SWT.Dispose, event -> refresher.unregister(settingsListener));
    provider.load(prefs, refresher, consumer);
    consumer.accept(CommandIds.branchesSortByName,
            new SortOrderAction(this, SortOrder.BY_NAME, prefs, refresher));
    consumer.accept(CommandIds.branchesSortByNameReversed,
            new SortOrderAction(this, SortOrder.BY_NAME_NUMBERS_REVERSED, prefs, refresher));
    consumer.accept(CommandIds.branchesSortByTime,
            new SortOrderAction(this, SortOrder.BY_DATE, prefs, refresher));
  }

  @NotNull
  public ContextMenuBuilder findTarget(@NotNull final ActionMap ctx)
  {
    final ContextMenuBuilder builder = provider.findTarget(ctx);

    // The three sort actions always come first, followed by the provider's entries when it
    // supplies a builder.
    final ContextMenuBuilder menu = (items) ->
    {
      items.add(ctx.getAction(CommandIds.branchesSortByName));
      items.add(ctx.getAction(CommandIds.branchesSortByNameReversed));
      items.add(ctx.getAction(CommandIds.branchesSortByTime));

      if (builder != null)
      {
        builder.fillMenu(items);
      }

    };

    return menu;
  }

  public void selectBranch(@NotNull String branchName, @NotNull String selectPath,
                           boolean checkBranch, @NotNull Runnable updateView)
  {

    // The selection is taken before the loop, so nodes added below do not affect the exists check.
    List alreadySelected = this.tree.getSelection();

    for (Object next : this.getVisibleNodes())
    {
      PaintableTreeNode node = (PaintableTreeNode) next;
      Paintable content = node.getContent();
      // Only the first group with this name is handled. If none matches, the method returns
      // without revealing the path.
      if (content instanceof BranchTreeGroup && ((BranchTreeGroup) content).getName().equals(branchName))
      {
        boolean exists = false;

        for (Object selected : alreadySelected)
        {
          PaintableTreeNode sel = (PaintableTreeNode) selected;
          // The group counts as present when a selected node has it as parent, and then it is
          // neither added nor checked.
          if (sel.getParent() == node)
          {
            exists = true;
            break;
          }
        }

        if (!exists)
        {
          this.tree.addNode(node);
          if (checkBranch)
          {
            this.tree.setChecked(node, true);
          }
        }

        this.addHeader(selectPath, Alignment.CENTER, true, updateView);
        return;
      }
    }

  }

  public void addHeader(@NotNull String topicPath, Alignment alignment, boolean expand, @NotNull Runnable updateView)
  {
    scroller.reveal(topicPath, alignment, expand, tree.getControl(), updateView);
  }

  public void setRefSource(final RefDragSource source)
  {
    // Only ref nodes yield a drag object; every other node gives null.
    DragSupport.install(tree, 2, (node) ->
    {
      Paintable content = ((PaintableTreeNode) node).getContent();

      if (content instanceof BranchTreeRef)
      {
        return source.getDraggedObject((BranchTreeRef) content);
      }

      return null;
    });
  }

  public void addDropHandler(@NotNull TreeDropHandler handler) {
    (new BranchDropHandler(this, tree, handler)).attach();
  }

  /**
   * Selects every node matching selectFilter that findMatching reaches. With no match it returns
   * false and leaves the selection unchanged.
   */
  protected boolean filterBy(Predicate descendFilter, Predicate selectFilter)
  {
    List found = this.findMatching(descendFilter, selectFilter);
    if (found.isEmpty())
    {
      return false;
    }
    else
    {
      this.tree.setSelection(found);
      return true;
    }
  }

  /**
   * The root is tested too. A node that fails descendFilter can still be selected, but its
   * descendants are never reached. Example: a group rejected by descendFilter and accepted by
   * selectFilter adds the group alone, not its refs.
   */
  private List findMatching(Predicate descendFilter, Predicate selectFilter)
  {
    PaintableTreeNode root = (PaintableTreeNode) this.tree.getRoot();
    List queue = new LinkedList<>();
    queue.add(root);
    List result = new ArrayList<>();

    while (queue.size() > 0)
    {
      // Taking from the head of a LinkedList keeps the breadth-first walk linear.
      PaintableTreeNode parent = (PaintableTreeNode) queue.remove(0);
      Paintable content = parent.getContent();

      if (parent.getChildCount() > 0 && descendFilter.test(content))
      {
        queue.addAll(parent.getChildren());
      }

      if (selectFilter.test(content))
      {
        result.add(parent);
      }
    }

    return result;
  }

  private void readSortOrder(@NotNull Preferences prefs)
  {
    boolean sortByDate = prefs.getBoolean("branches.sortRefs.byDate", false);
    boolean sortByNameNumbersReversed = prefs.getBoolean("branches.sortRefs.numbersReversed", false);
    // By-date wins when both flags are set. Example: byDate false and numbersReversed true give
    // BY_NAME_NUMBERS_REVERSED; both false give BY_NAME.
    this.sortOrder = sortByDate ? SortOrder.BY_DATE : (sortByNameNumbersReversed ? SortOrder.BY_NAME_NUMBERS_REVERSED : SortOrder.BY_NAME);

    for (Object next : this.sortActions)
    {
      SortOrderAction action = (SortOrderAction) next;
      action.updateChecked();
    }

  }

  /**
   * Returns every node reachable through getChildren, root first, in breadth-first order, whatever
   * their expansion state. The list is new on each call, so callers may change it.
   */
  final List getVisibleNodes()
  {
    PaintableTreeNode root = (PaintableTreeNode) this.tree.getRoot();
    List queue = new LinkedList<>();
    queue.add(root);
    List result = new ArrayList<>();

    while (queue.size() > 0)
    {
      PaintableTreeNode parent = (PaintableTreeNode) queue.remove(0);
      queue.addAll(parent.getChildren());
      result.add(parent);
    }

    return result;
  }

  private List createSearchResults(@Nullable SearchInput input)
  {
    // The only action is the adapter's execute result. Both returned lists are immutable.
    return input == null ? Collections.emptyList() : Collections.singletonList((new BranchSearchAdapter(this, input)).execute());
  }

  private Set toBranchSet(List nodes)
  {
    // Nodes that are not groups are skipped; the HashSet drops duplicates and does not keep
    // selection order.
    Set branches = new HashSet();

    for (Object next : nodes)
    {
      PaintableTreeNode node = (PaintableTreeNode) next;
      Paintable item = node.getContent();
      if (item instanceof BranchTreeGroup)
      {
        branches.add((BranchTreeGroup) item);
      }
    }

    return branches;
  }

  private void updateTree()
  {
    long start = System.currentTimeMillis();
    this.rebuildTree();
    if (logger.isDebugEnabled())
    {
      long end = System.currentTimeMillis();
      logger.debug("Branch browser update took " + (end - start) + "ms");
    }
  }

  private void rebuildTree()
  {
    // Snapshot of all nodes before the rebuild, compared with the nodes after it to work out which
    // were added and which removed.
    Set visibleBefore = new HashSet<>(this.getVisibleNodes());
    // The first local ref before the rebuild. It is compared by label with the new one to decide
    // whether the new one must be revealed.
    PaintableTreeNode oldMaster = this.findFirstRef(visibleBefore);
    // Labels of the selected refs, used later to re-find refs whose nodes were recreated.
    Set oldNames = new HashSet();
    List oldSelection = this.tree.getSelection();

    for (Object next : oldSelection)
    {
      PaintableTreeNode selected = (PaintableTreeNode) next;
      Paintable obj = selected.getContent();
      if (obj instanceof BranchTreeRef)
      {
        BranchTreeRef ref = (BranchTreeRef) obj;
        oldNames.add(ref.getLabel());
      }
    }

    Set newSelection = new HashSet();
    Set newRefs = new HashSet();

    this.tree.beginUpdate();

    try
    {
      if (this.settings != null)
      {
        // The provider repopulates the same root. newRefs receives the ref nodes it creates, and
        // newSelection the group nodes childrenOfType finds under the root.
        this.provider.populate(this.settings, this.rootNode, this.sortOrder, newRefs);
        newSelection.addAll(PaintableTreeNode.childrenOfType(this.rootNode, BranchTreeGroup.class));
      }
      else
      {
        this.rootNode.setChildren(Collections.emptyList());
      }
    }
    finally
    {
      this.tree.endUpdate();
    }

    // The tree's selection after repopulating. Its ref labels also go into oldNames, so labels
    // from before and after the rebuild both count for the fallback.
    List currentSelection = this.tree.getSelection();

    for (Object next : currentSelection)
    {
      PaintableTreeNode t = (PaintableTreeNode) next;
      Paintable cnt = t.getContent();
      if (cnt instanceof BranchTreeRef)
      {
        oldNames.add(((BranchTreeRef) cnt).getLabel());
      }
    }

    List visibleNow = this.getVisibleNodes();
    Set added = new HashSet<>(visibleNow);
    added.removeAll(visibleBefore);
    Set removed = new HashSet<>(visibleBefore);
    removed.removeAll(new HashSet<>(visibleNow));
    // The provider chooses the selection first. Each fallback below runs only while the result is
    // still empty.
    Set merged = new HashSet<>(this.provider.mergeRefs(oldSelection, currentSelection, added, removed));

    // fall back to re-selecting refs by their previous labels
    if (merged.isEmpty() && oldNames.size() > 0)
    {
      // Every new ref with a matching label is selected, so two refs sharing a label are both
      // selected. newRefs must hold only ref nodes, as the cast below requires.
      for (Object next : newRefs)
      {
        PaintableTreeNode t = (PaintableTreeNode) next;
        BranchTreeRef ref = (BranchTreeRef) t.getContent();
        if (oldNames.contains(ref.getLabel()))
        {
          merged.add(t);
        }
      }
    }

    // Exactly one node was replaced, and the single old selection was the removed node, so the
    // added node is selected in its place.
    if (merged.isEmpty() && added.size() == 1 && removed.size() == 1
        && oldSelection.size() == 1 && Objects.equals(removed.iterator().next(), oldSelection.get(0)))
    {
      merged.addAll(added);
    }

    PaintableTreeNode newMaster = this.findFirstRef(newRefs);
    // Last fallback: on the first update, when there is no filter source, the first local ref is
    // selected.
    if (merged.isEmpty() && this.updateSource == null && this.firstUpdate && newMaster != null)
    {
      merged.add(newMaster);
    }

    Set toReveal = new HashSet();
    // Only the first rebuild with settings reveals the group the provider picks, and firstUpdate
    // is cleared here, so later rebuilds skip this step.
    if (this.settings != null && this.firstUpdate)
    {
      this.firstUpdate = false;
      Map branches = new HashMap(newSelection.size());

      for (Object next : newSelection)
      {
        PaintableTreeNode t = (PaintableTreeNode) next;
        branches.put((BranchTreeGroup) t.getContent(), t);
      }

      BranchTreeGroup branchToShow = this.provider.pickBranch(branches.keySet());
      if (branchToShow != null)
      {
        PaintableTreeNode t = (PaintableTreeNode) branches.get(branchToShow);
        if (t != null)
        {
          toReveal.add(t);
        }
      }
    }

    Set toUpdate = new HashSet(merged);
    if (newMaster != null)
    {
      BranchTreeRef oldRef = oldMaster != null ? (BranchTreeRef) oldMaster.getContent() : null;
      // A first local ref is revealed only if there was none before, or if its label differs from
      // the previous one.
      if (oldRef == null || !Objects.equals(((BranchTreeRef) newMaster.getContent()).getLabel(),
          oldRef.getLabel()))
      {
        toUpdate.add(newMaster);
      }
    }

    // a single newly added ref below a visible branch is made visible in the filter
    if (this.updateSource != null && added.size() == 1 && removed.isEmpty())
    {
      PaintableTreeNode node = (PaintableTreeNode) added.iterator().next();
      PaintableTreeNode refParent = (PaintableTreeNode) node.getParent();
      Paintable content = node.getContent();

      if (content instanceof BranchTreeRef && refParent != null)
      {
        Paintable pathOrBranch = refParent.getContent();
        if (pathOrBranch instanceof PathItem)
        {
          // A ref may sit under a path node, in which case its group is one level higher.
          PaintableTreeNode grandParent = (PaintableTreeNode) refParent.getParent();
          pathOrBranch = (grandParent != null ? grandParent.getContent() : null);
        }

        if (pathOrBranch instanceof BranchTreeGroup)
        {
          BranchTreeRef ref = (BranchTreeRef) content;
          BranchTreeGroup branch = (BranchTreeGroup) pathOrBranch;
          // This applies only to a ref the filter hides under a group the provider reports as
          // visible. The state passed carries only this ref's visibility.
          if (!this.updateSource.isRefVisible(ref) && this.provider.isVisible(branch))
          {
            FilterState state = new FilterState();
            state.setRefVisibility(ref, true);
            this.updateSource.applyFilter(state);
            toUpdate.add(node);
          }
        }
      }
    }

    // Revealing means checking the parent of each ref to select or show, but only when that parent
    // is a group or path node.
    for (Object next : toUpdate)
    {
      PaintableTreeNode node = (PaintableTreeNode) next;
      if (node.getContent() instanceof BranchTreeRef)
      {
        PaintableTreeNode refParent = (PaintableTreeNode) node.getParent();
        if (refParent != null)
        {
          Paintable parentContent = refParent.getContent();

          if (parentContent instanceof BranchTreeGroup || parentContent instanceof PathItem)
          {
            toReveal.add(refParent);
          }
        }
      }
    }

    // With no settings, nothing is checked or selected, and firstUpdate is set again so the next
    // content counts as a first update.
    if (this.settings != null)
    {
      for (Object next : toReveal)
      {
        PaintableTreeNode node = (PaintableTreeNode) next;
        this.tree.setChecked(node, true);
      }

      // An empty merged set leaves whatever selection the tree kept after repopulating.
      if (merged.size() > 0)
      {
        this.tree.setSelection(merged);
      }
    }
    else
    {
      this.firstUpdate = true;
    }

  }

  @Nullable
  private PaintableTreeNode findFirstRef(Collection nodes)
  {
    // Returns the local ref node that sorts first under the provider's comparator, or null when
    // there is no local ref. Ties keep the node met earlier. Without a comparator, the first local
    // ref in iteration order wins, and that order is unspecified for the HashSets passed here.
    // Example: local refs b, a and c under a name comparator give a.
    Comparator comparator = this.provider.getComparator();
    PaintableTreeNode first = null;

    for (Object next : nodes)
    {
      PaintableTreeNode n = (PaintableTreeNode) next;
      Paintable cnt = n.getContent();
      if (!(cnt instanceof BranchTreeRef))
      {
        continue;
      }

      BranchTreeRef ref = (BranchTreeRef) cnt;
      if (!ref.isLocal())
      {
        continue;
      }

      if (comparator == null)
      {
        first = n;
        break;
      }

      if (first != null && comparator.compare((BranchTreeRef) first.getContent(), ref) <= 0)
      {
        continue;
      }

      first = n;
    }

    return first;
  }
}
