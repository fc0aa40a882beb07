/*
 * Holds the state of a commit log view and connects the widget that a subclass creates to
 * listeners, preferences and a selection source factory. Most methods go through the view field
 * that createView sets, so createView must run first; only setLoading and applyPending store a
 * value until then. updateModel takes a new graph model, passes its rows to the view and the
 * colour scheme, selects the previously selected commits again among the new nodes, and then
 * notifies the model listeners. Selection, filter and model listeners are kept in separate
 * notifiers, while content and row-selection listeners are plain lists called from the view's
 * callbacks.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractCommitLogView implements ViewBase {
   /**
    * Used only by hasSelectionChanged, to log the old and new selection state at debug level.
    */
   private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.log.revelation.selection");
   /**
    * Shared preference, on by default and applied without a restart.
    */
   public static final BooleanProperty showHeadCommitBold = new @QPropDescB(
      key = "log.graph.showHeadCommitBold",
      def = true,
      needsRestart = false,
      desc = "Defines whether in Log or Journal the HEAD commit is shown in bold."
   ) HeadCommitBoldProperty();
   /**
    * Preference key, different for subtree and root logs; read in the constructor and passed to
    * the show-selected-branches action.
    */
   private final String refsKey;
   private final Preferences propertyStore;
   private final ChangeNotifier selectionListeners = new ChangeNotifier();
   private final ChangeNotifier filterListeners = new ChangeNotifier();
   private final ChangeNotifier modelListeners = new ChangeNotifier();
   /**
    * Listeners run in the order they were added by fireRowSelectionChanged; nothing removes them.
    */
   private final List rowSelectionListeners = new ArrayList();
   /**
    * Created in the constructor; it supplies sources through createSource and receives the widget
    * in createView.
    */
   private final SourceFactory selectionModel;
   /**
    * This view's own source, switched on and off by setSelectionActive.
    */
   private final SelectionSource selectionSource;
   private final List contentChangeListeners = new ArrayList();
   private LogColumnsConfig selectedCommitPresenter;
   SelectionModel view;
   private RefChangeListener colorScheme;
   boolean showAllRefs;
   @Nullable
   GraphModel currentCommit;
   /**
    * Version of currentCommit at the time it was stored; together with the model's identity it
    * decides whether updateModel skips.
    */
   private int currentCommitCount;
   private boolean selectionActive;
   /**
    * Loading flag kept for a view that does not exist yet; createView applies it.
    */
   private boolean pendingValue;

   protected abstract List computeRows(@NotNull GraphRowNode node, @NotNull RootRefMatcher rootRefMatcher, @NotNull GraphModel model, boolean flag);

   protected abstract SelectionModel createSelectionModel(RefPairsProvider source, Composite parent, Revealable revealable, SourceFactory factory);

   @NotNull
   public static SetDescriptor captureSelection(@NotNull AbstractCommitLogView logView) {
      // The LinkedHashSet keeps the order of getSelectedNodes and drops repeated commit ids, so
      // two selected rows of one commit count once.
      Set commitIds = new LinkedHashSet();
      Iterator iterator = logView.getSelectedNodes().iterator();

      while(iterator.hasNext()) {
         GraphRowNode node = (GraphRowNode)iterator.next();
         commitIds.add(node.getCommitId());
      }

      return new SetDescriptor(commitIds);
   }

   /**
    * The selection of a graph panel, captured like captureSelection does for a log view.
    */
   @NotNull
   public static SetDescriptor descriptorFor(@NotNull GraphController controller) {
      Set commitIds = new LinkedHashSet();
      Iterator iterator = controller.getSelectedNodes().iterator();

      while(iterator.hasNext()) {
         GraphRowNode node = (GraphRowNode)iterator.next();
         commitIds.add(node.getCommitId());
      }

      return new SetDescriptor(commitIds);
   }

   /**
    * The item to reveal together with the selected commit: the single selected row when it is an
    * item of its own (e.g. a ref row), otherwise null, and only the commit is revealed.
    */
   @Nullable
   public static ActionItem getRevealOptions(@NotNull AbstractCommitLogView logView) {
      List items = logView.getSelectedItems();
      // getSelectedItems is sorted by row index, so with one selected row index 0 is that row.
      return items.size() == 1 && items.get(0) instanceof ActionItem ? (ActionItem) items.get(0) : null;
   }

   public static boolean hasSelectionChanged(@Nullable SetDescriptor oldState, AbstractCommitLogView logView) {
      SetDescriptor newState = captureSelection(logView);
      LOG.debug("Old selection state: " + oldState + ", new state: " + newState);
      // A null old state always counts as a change; otherwise only the captured commit ids are
      // compared, not row positions.
      return oldState == null || !Objects.equals(oldState.items, newState.items);
   }

   protected AbstractCommitLogView(boolean subtreeLog, Preferences propertyStore, RefChangeListener colorScheme) {
      this.propertyStore = propertyStore;
      this.selectionModel = new SourceFactory();
      this.selectionSource = this.selectionModel.createSource(3, 200);
      this.colorScheme = colorScheme;
      // For example, subtreeLog true gives the key "log.dvcs.showAllRefs.subtreeLog".
      this.refsKey = "log.dvcs.showAllRefs." + (subtreeLog ? "subtreeLog" : "rootLog");
      // With no stored value, the root log shows all refs and the subtree log does not.
      this.showAllRefs = propertyStore.getBoolean(this.refsKey, !subtreeLog);
   }

   @Override
   public final boolean isDisposed() {
      // Needs the view from createView; before that the view field is null.
      return this.view.getWidget().isDisposed();
   }

   protected final void setSelectedCommitPresenter(LogColumnsConfig presenter) {
      this.selectedCommitPresenter = presenter;
   }

   @NotNull
   public final List getSelectedItems() {
      return this.getSortedSelectedNodes();
   }

   public final List getNodes() {
      return this.view.getNodes();
   }

   public final void addContentChangeListener(@NotNull ContentChangeListener listener) {
      this.contentChangeListeners.add(listener);
   }

   public final SelectionModel getView() {
      return this.view;
   }

   public final void setSelectionActive(boolean active) {
      // The lock covers only the check and set of the flag; a repeated call with the same value
      // returns before the source and listeners are touched.
      synchronized(this) {
         if (this.selectionActive == active) {
            return;
         }

         this.selectionActive = active;
      }

      this.selectionSource.setActive(active);
      // Content listeners are notified later through ResourceManager, with this view as owner.
      ResourceManager.invokeLater(() -> {
         this.fireContentChanged();
      }, this);
   }

   public final boolean isViewDisposed() {
      // True exactly when updateModel has stored a non-null model.
      return this.currentCommit != null;
   }

   @Nullable
   public final GraphModel getCurrentCommit() {
      return this.currentCommit;
   }

   public final boolean updateModel(@Nullable GraphModel model, @Nullable NodeValue value, boolean forceReset, @Nullable SelectionSource anchor) {
      // A null model counts as version 0.
      int version = model != null ? model.getVersion() : 0;
      // Skips when the same instance comes again with a version that is not newer: a model stored
      // at version 5 is skipped at 5 and taken at 6; repeated null calls are always skipped.
      if (this.currentCommit == model && this.currentCommitCount >= version) {
         return false;
      } else {
         // Counts only when both the old and the new model exist and their compact modes differ;
         // it then forces updateRows to reset, as forceReset does.
         boolean compactChanged = model != null && this.currentCommit != null && this.currentCommit.isCompact() != model.isCompact();
         this.currentCommit = model;
         this.currentCommitCount = version;
         // The model is stored before the disposal check, so a later call with the same model is
         // skipped even when the widget is gone.
         if (this.isDisposed()) {
            return false;
         } else {
            // Gets the copy from getRowsCopy, or an empty list when there is no model.
            List rows = model != null ? model.getRowsCopy() : Collections.emptyList();
            this.onRowsChanged(rows, model);
            if (model != null) {
               this.colorScheme.onRefChanged(model);
            }

            // The selection is captured as commit ids before updateRows replaces the nodes,
            // because the old node objects are not in the new rows.
            SetDescriptor selected = captureSelection(this);
            this.view.updateRows(rows, compactChanged || forceReset, value, anchor);
            // The rows read again are new nodes: those of the selected commits are selected again,
            // and the selection listeners hear of it (of an empty selection when none is left).
            if (value == null && !selected.items.isEmpty()) {
               List kept = new ArrayList();
               for (Object commitId : selected.items) {
                  // Commits with no row in the new model are dropped by the linear search in
                  // findNode.
                  GraphRowNode node = this.findNode((CommitId)commitId);
                  if (node != null) {
                     kept.add(node);
                  }
               }
               this.selectNodes(kept, false);
            }
            // A refresh stays pending when there is no model or the model reports itself dirty.
            this.view.setRefreshPending(model == null || model.isDirty());
            this.modelListeners.fire(this);
            return true;
         }
      }
   }

   @NotNull
   public final RefChangeListener getColorScheme() {
      return this.colorScheme;
   }

   public void setColorScheme(@NotNull RefChangeListener colorScheme) {
      // Only a different instance triggers the work; passing the current scheme again does
      // nothing.
      if (colorScheme != this.colorScheme) {
         this.colorScheme = colorScheme;
         if (this.currentCommit != null) {
            // The new scheme receives the current model before styles are refreshed, so it draws
            // with the current refs.
            this.colorScheme.onRefChanged(this.currentCommit);
         }

         this.view.refreshStyles();
         // A scheme change notifies selection listeners, not model listeners.
         this.selectionListeners.fire(this);
      }
   }

   // Hook for subclasses; does nothing by default.
   protected void onRowsChanged(@NotNull List rows, @Nullable GraphModel model) {
   }

   @Nullable
   public final CommitGraphRow getSingleSelectedCommit() {
      List items = this.getSelectedItems();
      // The cast expects the single selected item to be a CommitGraphRow and throws a
      // ClassCastException otherwise.
      return items.size() == 1 ? (CommitGraphRow)items.get(0) : null;
   }

   @Nullable
   public final GraphRowNode findNode(@NotNull CommitId commitId) {
      // Scans the nodes in getNodes order and returns the first whose commit id is equal, or null
      // when the list ends first.
      Iterator iterator = this.getNodes().iterator();

      GraphRowNode node;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         node = (GraphRowNode)iterator.next();
      } while(!Objects.equals(node.getCommitId(), commitId));

      return node;
   }

   public final Control createView(Composite parent, Revealable revealable, RootRefMatcher rootRefMatcher) {
      // The subclass builds the view; RefPairsSource links it to this log and the root ref
      // matcher.
      this.view = this.createSelectionModel(new RefPairsSource(this, rootRefMatcher), parent, revealable, this.selectionModel);
      // Applies the loading state stored by setLoading or applyPending before the view existed.
      this.view.setFlag(this.pendingValue);
      this.view.setSelectionCallback(() -> {
         this.fireRowSelectionChanged();
      });
      this.view.setContentCallback(() -> {
         this.fireContentChanged();
      });
      // Connects the widget to the selection source factory that createSource and attachTo use.
      this.selectionModel.attachControl(this.view.getWidget());
      return this.view.getWidget();
   }

   public final void addRowSelectionListener(RowSelectionListener listener) {
      this.rowSelectionListeners.add(listener);
   }

   public final void addAction(ActionBase action) {
      this.view.addAction(action);
   }

   public final void addMenuAction(ActionBase action) {
      this.view.addMenuAction(action);
   }

   public final void applyPending() {
      if (this.view == null) {
         // Stored until createView passes it to the new view.
         this.pendingValue = true;
      } else {
         this.view.setFlag(true);
      }

   }

   /**
    * Shows whether the log is still loading; before createView the state is only remembered.
    */
   public final void setLoading(boolean loading) {
      this.pendingValue = loading;
      if (this.view != null) {
         this.view.setFlag(loading);
      }
   }

   public Set getSelectedNodes() {
      // Returns a copy, so callers can change it without touching the view's selection.
      return new LinkedHashSet(this.view.getSelectedNodes());
   }

   public final List getSortedSelectedNodes() {
      // Ascending by row index: nodes on rows 7 and 2 come back as 2 then 7.
      return CollectionUtils.sorted(this.getSelectedNodes(), Comparator.comparingInt(GraphRowNode::getRowIndex));
   }

   public final void selectNodes(List nodes, boolean reveal) {
      this.view.selectNodes(reveal, nodes);
   }

   public final void refreshView() {
      this.view.refresh();
   }

   public void repaintView() {
      this.view.repaint();
   }

   public final void updateView() {
      this.view.refreshStyles();
   }

   public final void select(GraphRowNode node) {
      // Selects and reveals only this node, replacing the current selection, then repaints.
      this.selectNodes(Collections.singletonList(node), true);
      this.repaintView();
   }

   public final void addFilterListener(ObjectChangeListener listener) {
      this.filterListeners.addListener(listener);
   }

   public final void addSelectionListener(ObjectChangeListener listener) {
      this.selectionListeners.addListener(listener);
   }

   public final void addModelListener(ObjectChangeListener listener) {
      this.modelListeners.addListener(listener);
   }

   public final void attachTo(SourceFactory factory) {
      // Registers this view's selection source factory with the given factory at priority 5.
      factory.register(this.selectionModel, 5);
   }

   @NotNull
   public final SelectionSource createSource(int priority, int delay) {
      return this.selectionModel.createSource(priority, delay);
   }

   public final Control getControl() {
      return this.view.getWidget();
   }

   protected final boolean isShowAllRefs() {
      return this.showAllRefs;
   }

   protected final void setShowAllRefs(boolean showAllRefs) {
      // The same value does nothing; a new value restyles the view and notifies filter listeners,
      // and the preference itself is not written here.
      if (showAllRefs != this.showAllRefs) {
         this.showAllRefs = showAllRefs;
         this.updateView();
         this.filterListeners.fire(this);
      }

   }

   public final void setSelectionHandler(@NotNull ListChangeHandler handler) {
      // The lambda reads the field on each call, so a scheme set later through setColorScheme is
      // used.
      ListChangeHelper.attach(this.view, 2, handler, null, () -> {
         return this.colorScheme;
      });
      // GraphRowListener turns row indexes from list changes into nodes for the handler.
      ListChangeRegistry.register(this.view, new GraphRowListener(this, handler));
   }

   public final ChooserItem getViewSnapshot() {
      return new ChooserItem(this.view);
   }

   public final void setCompact(boolean compact) {
      this.view.setCompact(compact);
   }

   public final void addColumnItems(ActionMenuBuilder menuBuilder) {
      // Requires setSelectedCommitPresenter to have been called; the field starts out null.
      this.selectedCommitPresenter.addEnabledColumns(menuBuilder);
   }

   public final ActionBase createShowSelectedBranchesAction() {
      // The action is bound to this view's preference key, so root and subtree logs keep separate
      // settings.
      return new SelectionToggleAction("Show Only Selected Branches and Tags", this.propertyStore, this.refsKey, this);
   }

   private void fireContentChanged() {
      // Listeners run on the calling thread in the order they were added.
      Iterator iterator = this.contentChangeListeners.iterator();

      while(iterator.hasNext()) {
         ContentChangeListener listener = (ContentChangeListener)iterator.next();
         listener.contentChanged();
      }

   }

   private void fireRowSelectionChanged() {
      Iterator iterator = this.rowSelectionListeners.iterator();

      while(iterator.hasNext()) {
         RowSelectionListener listener = (RowSelectionListener)iterator.next();
         listener.rowSelectionChanged();
      }

   }
}
