/*
 * Builds and drives a tree table that lists blame positions, each as a header row followed, when
 * expanded, by the commit rows laid out for it. The constructor subscribes to bus events for
 * position changes, log visibility, graph refinement and source changes. Each of these leads to
 * updateLayout, which rebuilds the rows per position, retries syncing the selection with the
 * model's loaded request and pushes rows and selection into the tree through applySelection. User
 * activation in the tree runs the other way: it calls model.select and fires a selection event.
 * The updateDepth counter makes handlers return early while the table is already updating, so
 * selections the table makes itself are not sent back to the model.
 */
package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BlamePositionTable {

  private static final JdkLogger LOG = LoggerFactory.getLogger("deepgit.position");

  final BlameModel model;
  @NotNull final SourceModel sourceModel;
  private final RepositoryCache settings;
  private final BackgroundContext taskRunner;
  private final DialogParent errorHandler;
  private final LastChangedProvider preferences;
  /**
   * Maps each position to the rows last laid out for it, either the graph layout or, in log mode,
   * the resolved ref list.
   */
  private final Map rowsByPosition = new HashMap();
  /**
   * Commit ids already marked; adding a new one refreshes the tree, and the set is cleared when
   * the model's revision id changes.
   */
  private final Set changedKeys = new HashSet();
  /**
   * Positions listed at least once; a position seen for the first time becomes the only expanded
   * one.
   */
  private final Set seenPositions = new HashSet();
  /**
   * Positions whose rows are expanded under their header row.
   */
  private final Set selectedPositions = new HashSet();
  final SessionCache blameData;
  /**
   * Used as a set of ref lists whose background resolution was already started, so each is queued
   * once; weak keys let dropped ref lists leave the map.
   */
  private final WeakHashMap layoutCache = new WeakHashMap();
  private final BusyCursors toolTip;
  SelectionModel treeView;
  private List positions;
  private BlamePosition selectedPosition;
  @Nullable private CommitId selectedRevision;
  @Nullable private PathAtCommit selectedLocation;
  /**
   * Re-entry counter; the activation listener, updateLayout and onPositionChanged return early
   * while it is above zero.
   */
  private int updateDepth;
  /**
   * Model revision id seen last; a different id resets the expansion state.
   */
  private int lastRevision;
  /**
   * Set while the selection could not yet be synced to the model's pending anchor; each
   * updateLayout retries the sync.
   */
  private boolean needsRefresh;
  private boolean showingLog;
  /**
   * Rows and expansions last pushed to the tree; an equal snapshot lets applySelection skip
   * rebuilding the items.
   */
  private RowSnapshot lastSnapshot;
  /**
   * Together with previousLocation, the selection as it was at the last apply; a difference means
   * only the selection must move.
   */
  @Nullable private CommitId previousRevision;
  @Nullable private PathAtCommit previousLocation;
  boolean inProgress;

  public BlamePositionTable(@NotNull final BlameModel model, @NotNull final SourceModel sourceModel, @NotNull final RepositoryCache settings,
                    @NotNull final EventBus bus, @NotNull final LastChangedProvider preferences,
                    @NotNull final BackgroundContext taskRunner, @NotNull final DialogParent errorHandler) {
    this.model = model;
    this.sourceModel = sourceModel;
    this.settings = settings;
    this.taskRunner = taskRunner;
    this.errorHandler = errorHandler;
    blameData = model.getSessionCache();
    this.preferences = preferences;
    // Order matters: onRevisionChanged clears the expansion state before updateLayout rebuilds the
    // rows, and only then is the selection synced to the new position.
    bus.addListener(new IEventListener() {
      public void onEvent(Set set) {
        onRevisionChanged(model);
        updateLayout(model, true);
        onPositionChanged(model);
      }
    }, new String[]{"blame-position-changed"});
    bus.addListener(new IEventListener() {
      @Override
      public void onEvent(Set set) {
        // Copied before the layout because updateLayout uses resolved ref lists only while
        // showingLog is set.
        showingLog = model.isLogVisible();
        updateLayout(model, true);
      }
    }, new String[]{"model-log-visible-changed"});
    bus.addListener(new IEventListener() {
      @Override
      public void onEvent(Set set) {
        // Relays out without scrolling to the selection.
        updateLayout(model, false);
      }
    }, new String[]{"blame-structure-refined", "blame-graph-changed"});
    sourceModel.addListener(new OnSourceChange() {
      @Override
      public void changed(IChangeSource source) {
        updateLayout(model, false);
      }
    });
    toolTip = new BusyCursors();
  }

  /**
   * Assigns treeView, which the bus handlers and applySelection dereference, so they rely on this
   * having run before any event arrives. Returns the bordered panel, not the tree control.
   */
  public Control createControl(@NotNull final Composite composite) {
    RowKeyFn rowKey = given -> ((BlameRow) given).getRowKey();
    RowLabelFn label = given -> null;
    DisplayRef displayRef = new DisplayRef(composite.getDisplay());
    BlameRefColors colorCache = new BlameRefColors(new DisplayColors(displayRef), displayRef);
    ColorPainter painter = new ColorPainter(colorCache, displayRef);
    List list = new ArrayList();
    TooltipWriter tooltipWriter = new BlameInfoWriter(this);
    GraphDrawer drawer = new GraphDrawer(tooltipWriter);
    BlameRowRenderer drawModel = new BlameRowRenderer(this, rowKey, label, colorCache, drawer, painter, tooltipWriter);
    // The LegacyRowModel column is added only outside compact mode.
    if (!Environment.isCompact()) {
      list.add(new LegacyRowModel());
    }
    list.add(drawModel);
    list.add(new ChangeKeyProvider(this));
    list.add(new CommitDateProvider(this, preferences));
    TreeTableColumns tree = new TreeTableColumns(list, drawModel);
    BorderedComposite bordered = BorderedComposite.create(composite);
    treeView = new TreeControl(bordered.getContainer(), new BlameTreeModel(this, tree, drawer));
    drawModel.setControl(treeView.getControl());
    treeView.setActivationListener(new TreeAction() {
      @Override
      public void run() {
        // Activations caused while the table itself updates the tree are ignored, so a
        // programmatic selection is not sent back to the model as a user request.
        if (updateDepth > 0) {
          return;
        }
        updateDepth++;
        try {
          Object focused = treeView.getFocused();
          if (focused instanceof BlameRow) {
            BlameRow blameRow = (BlameRow) focused;
            BlamePosition repository = blameRow.getRepository();
            CommitId commitId = blameRow.getCommitId();
            selectedRevision = commitId;
            selectedPosition = repository;
            // A commit row marks its commit, then asks the model to blame at the row's commit
            // path; keepHistory is false, so the model's anchor moves as well.
            if (blameRow instanceof BlameCommitRow) {
              PathAtCommit location2 = ((BlameCommitRow) blameRow).getCommitRef();
              markChanged(location2);
              model.select(new AnchoredPoint(repository, location2), null, true, false);
              selectedLocation = location2;
            }
            if (blameRow instanceof BlameCommitRow) {
              PathAtCommit location3 = ((BlameCommitRow) blameRow).getCommitRef();
              if (location3 != null) {
                selectedLocation = location3;
              }
            }
            // Needs a loaded current location, whose origin goes into the event together with the
            // position's config and the row's commit.
            model.fire(new SelectionEvent(repository.getConfig(), commitId, model.getCurrentLocation().getOrigin()));
          } else if (focused instanceof PositionRow) {
            BlamePosition position = ((PositionRow) focused).getPosition();
            ControlPair entry = blameData.getEntry(position);
            GraphData graphData = entry != null ? (GraphData) entry.first : null;
            if (graphData != null) {
              LayoutNodeRef node = graphData.findNode(graphData.getRootPosition().getCommitPath());
              BlameCommitRow layoutNode = node != null ? node.getLayoutNode() : null;
              if (layoutNode != null) {
                model.select(new AnchoredPoint(position, layoutNode.getCommitRef()), null, true, false);
              }
            }
            selectedRevision = null;
            selectedLocation = null;
            selectedPosition = position;
          }
          // Records the user's choice as already applied, so applySelection does not treat it as a
          // pending move; a pending model sync is dropped as well.
          previousLocation = selectedLocation;
          previousRevision = selectedRevision;
          needsRefresh = false;
        } finally {
          updateDepth--;
        }
      }
    });
    // Clicking a position row expands or collapses its rows.
    treeView.setClickListener(new RowAction() {
      @Override
      public void run(Object given) {
        // Toggles whether the position's rows are expanded, then re-applies the rows with
        // scrolling.
        if (given instanceof PositionRow) {
          BlamePosition position = ((PositionRow) given).getPosition();
          if (selectedPositions.contains(position)) {
            selectedPositions.remove(position);
          } else {
            selectedPositions.add(position);
          }
          applySelection(true);
        }
      }
    });
    treeView.setVisibleRangeListener(new RangeListener() {
      @Override
      public void visibleRangeChanged(int lo, int hi) {
        List items = treeView.getItems();
        final List list1 = new ArrayList();
        // Load missing commit details for rows in and around the visible range.
        for (int i = Math.max(0, lo - 100); i <= Math.min(items.size() - 1, hi + 100); i++) {
          Object event = items.get(i);
          if (event instanceof BlameRow) {
            BlameRow blameRow = (BlameRow) event;
            if (blameRow instanceof BlameCommitRow) {
              BlameCommitRow commitRow = (BlameCommitRow) blameRow;
              if (commitRow.getPath() == null) {
                list1.add(commitRow);
              }
            }
          }
        }
        if (list1.isEmpty()) {
          return;
        }
        // Commits are read in the background through a session for the current location's config;
        // the map fills as it goes, so rows read before a failure still get their details on the
        // UI thread before the refresh.
        taskRunner.execute(() -> {
          final Map map = new HashMap();
          try (HolderSession repository = new HolderSession(Assertions.notNull(Assertions.notNull(model.getCurrentLocation()).getConfig()), settings)) {
            RepositoryHolder repo = repository.holder();
            for (BlameCommitRow commitRow : (List<BlameCommitRow>) list1) {
              GitCommitInfo info = repo.getCommit(commitRow.getCommitId());
              map.put(commitRow, info);
            }
          } catch (OperationFailedException e) {
            LOG.error(e.getMessage(), e);
            CommandErrors.showCommandError(e, false, errorHandler);
          }
          ResourceManager.asyncExec(() -> {
            for (BlameCommitRow commitRow : (Set<BlameCommitRow>) map.keySet()) {
              commitRow.setCommit((GitCommitInfo) map.get(commitRow));
            }
            treeView.refresh();
          }, composite);
        });
      }
    });
    // Only commit rows can match: by commit id, path, author name or email, or any slash-separated
    // part of a ref name.
    FilterController filter = FilterController.create(treeView, new CanFilter() {
      @Override
      public boolean matches(Object node, Predicate predicate) {
        if (!(node instanceof BlameCommitRow)) {
          return false;
        } else {
          BlameRow row = (BlameRow) node;
          String path = row.getPath();
          PersonInfo author = row.getPerson();
          String name = author != null ? author.getName() : null;
          String email = author != null ? author.getEmail() : null;
          if (predicate.test(row.getCommitId().getId()) ||
                  path != null && predicate.test(path) ||
                  name != null && predicate.test(name) ||
                  email != null && predicate.test(email)) {
            return true;
          } else {
            for (BlameRefName refName : (List<BlameRefName>) row.getRefNames()) {
              if (matchesAnyPathPart(refName, predicate)) {
                return true;
              }
            }
            return false;
          }
        }
      }
    });
    // Starts inactive; updateFilterState then enables it in blame modes, and the listener below
    // re-evaluates it on each view change.
    filter.setActive(false);
    updateFilterState(filter);
    model.getEventHub().addListener(new IEventListener() {
      @Override
      public void onEvent(Set event) {
        updateFilterState(filter);
      }
    }, new String[]{"model-view-changed"});
    TreeBinder.bind(treeView, new BlameTreeListener(this), drawer, toolTip, BindingSettings.defaults(), new RowDrawer() {
      @Override
      public boolean drawRow(Object event, int x, int y, GraphDrawer drawer, TreeItemLayout layout,
                             TreePaintContext cache, int state) {
        // The drawer gets the point x and half the row height, e.g. 10 for a 20-pixel row.
        int elementHeight = layout.getHeight();
        return drawer.drawAt(event, new Point(x, elementHeight / 2));
      }
    });
    Composite panel = bordered.getBorderedComposite();
    toolTip.attach(panel);
    return panel;
  }

  public boolean hasFocus() {
    return treeView.getControl().isFocusControl();
  }

  public void setInProgress(boolean inProgress) {
    // Refreshes the tree only when the flag actually changes.
    if (this.inProgress == inProgress) {
      return;
    }
    this.inProgress = inProgress;
    treeView.refresh();
  }

  public void setFilter(@NotNull BlameFilter filter) {
    // The filter runs as an action submitted to the tree.
    treeView.submit(new FilterAction(this, filter));
  }

  /**
   * The filter is active only in the blame and blameOrigin view modes; apply re-runs it with the
   * new state.
   */
  private void updateFilterState(FilterController filter) {
    ViewMode mode = model.getViewMode();
    filter.setActive(mode == ViewMode.blame || mode == ViewMode.blameOrigin);
    filter.apply();
  }

  /**
   * Splits the ref name at "/" and tests each part, so "origin/main" is tested as "origin" and as
   * "main"; a null ref never matches.
   */
  private boolean matchesAnyPathPart(@Nullable BlameRefName ref, @NotNull Predicate predicate) {
    if (ref == null) {
      return false;
    }
    for (String pathPart : (Iterable<String>) StringHelpers.tokens(ref.getName(), "/")) {
      if (predicate.test(pathPart)) {
        return true;
      }
    }
    return false;
  }

  /**
   * When the model's revision id changed, forgets marked commits, seen positions and expansions,
   * so buildRowList expands a position again, and flags that the selection must be synced.
   */
  private void onRevisionChanged(BlameModel model) {
    int revision = model.getRevisionId();
    if (revision == lastRevision) {
      return;
    }
    changedKeys.clear();
    seenPositions.clear();
    selectedPositions.clear();
    lastRevision = revision;
    needsRefresh = true;
  }

  /**
   * Sorts the cached positions, and each position not seen before clears the expansions and
   * becomes the only expanded one; with new positions A then B, only B ends expanded. Returns one
   * triple per position: the position, its commit graph or null and the ref list for its config.
   */
  private List buildRowList() {
    positions = sortedPositions(blameData);
    for (BlamePosition position : (List<BlamePosition>) positions) {
      if (seenPositions.add(position)) {
        selectedPositions.clear();
        selectedPositions.add(position);
      }
    }
    List list = new ArrayList();
    for (BlamePosition position : (List<BlamePosition>) positions) {
      ControlPair entry = blameData.getEntry(position);
      BlameCommitGraph commitGraph = entry != null ? (BlameCommitGraph) entry.second : null;
      RefListBuilder settings = blameData.getSettings(position.getConfig());
      list.add(new TargetSet(position, commitGraph, settings));
    }
    return list;
  }

  /**
   * Nothing is laid out before the model has an anchor. In log mode, ref lists that are not yet
   * resolved and not yet queued are resolved in a background job whose result calls this method
   * again; the method returns meanwhile.
   */
  private void updateLayout(BlameModel model, boolean scrollToSelection) {
    if (model.getAnchor() == null) {
      return;
    }
    List list = buildRowList();
    if (showingLog) {
      synchronized (layoutCache) {
        List list1 = new ArrayList();
        for (Object obj : list) {
          TargetSet descriptor = (TargetSet) obj;
          RefListBuilder settings = (RefListBuilder) descriptor.third;
          if (settings != null && settings.getResolved() == null && !layoutCache.containsKey(settings)) {
            list1.add(settings);
            layoutCache.put(settings, settings);
          }
        }
        if (list1.size() > 0) {
          // Resolve the pending layouts in the background, then lay out again.
          JobRunner.run((state, monitor) -> {
            for (Object obj : list1) {
              RefListBuilder pending = (RefListBuilder) obj;
              pending.resolve();
            }
            return result -> updateLayout(model, scrollToSelection);
          }, taskRunner, "Layouting Graph", false, false, errorHandler);
          return;
        }
      }
    }
    // This check comes after the log queueing, so queueing still happens when a nested call skips
    // the layout.
    if (updateDepth > 0) {
      return;
    }
    updateDepth++;
    try {
      for (Object obj : list) {
        TargetSet descriptor = (TargetSet) obj;
        BlamePosition position = Assertions.notNull((BlamePosition) descriptor.first);
        BlameCommitGraph commitGraph = (BlameCommitGraph) descriptor.second;
        // A position without a commit graph keeps whatever rows it had.
        if (commitGraph == null) {
          continue;
        }
        RefListBuilder refList = (RefListBuilder) descriptor.third;
        List existingRows = (List) rowsByPosition.get(position);
        // In log mode a resolved ref list is used as the rows directly; the map is written only
        // when it is a different list.
        List list2 = showingLog && refList != null ? refList.getResolved() : null;
        if (list2 != null) {
          if (existingRows != list2) {
            rowsByPosition.put(position, list2);
          }
          continue;
        }
        // Otherwise the graph is laid out with the source model's current filter and options.
        List list1 = commitGraph.layout(sourceModel.getFilter(), sourceModel.getOptions());
        rowsByPosition.put(position, list1);
      }
      if (needsRefresh) {
        // Stays set while syncSelection fails, e.g. while the model's loaded version lags its
        // request version.
        needsRefresh = !syncSelection(model);
      }
      applySelection(scrollToSelection);
    } finally {
      updateDepth--;
    }
  }

  /**
   * With an unchanged snapshot, only moves the selection if revision or location changed since the
   * last apply, finding the rows among the current items; otherwise it rebuilds the items as a
   * header per position (none in log mode) plus the rows of expanded positions. The selection
   * prefers the row at the selected location, then the row of the selected revision, then the
   * header, then the tree's default when the layout changed.
   */
  private void applySelection(boolean scrollToSelection) {
    // positions stays null until buildRowList has run once.
    if (positions == null || treeView.getControl().isDisposed()) {
      return;
    }
    RowSnapshot snapshot = new RowSnapshot(rowsByPosition, selectedPositions);
    PositionRow selectedRow = null;
    BlameCommitRow selectedCommitRow = null;
    BlameCommitRow selectedGraphNode = null;
    boolean layoutChanged = true;
    if (lastSnapshot != null && RowSnapshot.isSame(lastSnapshot, snapshot)) {
      if (!Objects.equals(previousRevision, selectedRevision) || !Objects.equals(previousLocation, selectedLocation)) {
        List items = treeView.getItems();
        for (Object item : items) {
          if (item instanceof PositionRow && Objects.equals(((PositionRow) item).getPosition(), selectedPosition)) {
            // In log mode no header row is shown, so none is selected.
            selectedRow = !showingLog ? (PositionRow) item : null;
          } else if (item instanceof BlameCommitRow) {
            if (Objects.equals(((BlameCommitRow) item).getCommitRef(), selectedLocation)) {
              selectedGraphNode = (BlameCommitRow) item;
            }
            if (Objects.equals(((BlameCommitRow) item).getCommitId(), selectedRevision)) {
              selectedCommitRow = (BlameCommitRow) item;
            }
          }
        }
      } else {
        return;
      }
    } else {
      List list = new ArrayList();
      for (BlamePosition position : (List<BlamePosition>) positions) {
        PositionRow positionRow = new PositionRow(position);
        if (!showingLog) {
          list.add(positionRow);
          if (Objects.equals(position, selectedPosition)) {
            selectedRow = positionRow;
          }
        }
        if (!selectedPositions.contains(position)) {
          continue;
        }
        List layoutRows = (List) rowsByPosition.get(position);
        if (layoutRows == null) {
          continue;
        }
        for (Object row : layoutRows) {
          BlameRow blameRow = (BlameRow) row;
          list.add(blameRow);
          if (blameRow instanceof BlameCommitRow && Objects.equals(((BlameCommitRow) blameRow).getCommitRef(), selectedLocation)) {
            selectedGraphNode = (BlameCommitRow) blameRow;
          }
          if (blameRow instanceof BlameCommitRow && Objects.equals(blameRow.getCommitId(), selectedRevision)) {
            selectedCommitRow = (BlameCommitRow) blameRow;
          }
        }
      }
      // When the tree held no blame rows before, the first new one is selected without scrolling
      // and the default selection below is skipped; a matching row found above still takes over.
      boolean wasEmpty = filterBlameRows(treeView.getItems()).isEmpty();
      treeView.setItems(list, false, null);
      if (wasEmpty) {
        List blameRows = filterBlameRows(list);
        if (blameRows.size() > 0) {
          treeView.select(false, (BlameRow) blameRows.get(0));
          layoutChanged = false;
        }
      }
    }
    if (selectedGraphNode != null) {
      treeView.select(scrollToSelection, selectedGraphNode);
      // Selecting by location also takes that row's commit as the selected revision, so both
      // agree.
      selectedRevision = selectedGraphNode.getCommitId();
    } else if (selectedCommitRow != null) {
      treeView.select(scrollToSelection, selectedCommitRow);
    } else if (selectedRow != null) {
      treeView.select(scrollToSelection, selectedRow);
    } else if (layoutChanged) {
      treeView.select(scrollToSelection);
    }
    // The focused commit row then sets the location, which also captures a default selection the
    // tree chose itself.
    Object focus = treeView.getFocused();
    if (focus instanceof BlameCommitRow) {
      selectedLocation = ((BlameCommitRow) focus).getCommitRef();
    }
    lastSnapshot = snapshot;
    previousRevision = selectedRevision;
    previousLocation = selectedLocation;
  }

  /**
   * Needs a current location. Without a commit ref the sync is deferred to the next layout;
   * otherwise the commit is marked, and only a successful sync is applied at once, with scrolling.
   */
  private void onPositionChanged(BlameModel model) {
    if (updateDepth > 0) {
      return;
    }
    updateDepth++;
    try {
      LocationState current = model.getCurrentLocation();
      PathAtCommit location = current.getCommitRef();
      if (location == null) {
        needsRefresh = true;
      } else {
        markChanged(location);
        boolean synced = syncSelection(model);
        needsRefresh = !synced;
        if (synced) {
          applySelection(true);
        }
      }
    } finally {
      updateDepth--;
    }
  }

  /**
   * Refreshes the tree only the first time a commit id is added.
   */
  private void markChanged(PathAtCommit location) {
    if (changedKeys.add(location.getCommitId())) {
      treeView.refresh();
    }
  }

  /**
   * Returns false while the loaded version differs from the request version or no anchor is
   * pending, and also when the focused row already shows the pending position's commit path or the
   * current location. Otherwise it adopts the anchor, which must be a BlamePosition, as the
   * selected and only expanded position, and the current commit ref as the selected revision and
   * location.
   */
  private boolean syncSelection(@NotNull BlameModel model) {
    if (model.getVersion() != model.getLoadedVersion()) {
      return false;
    }
    AnchoredPoint pending = model.getPendingAnchor();
    if (pending == null) {
      return false;
    }
    LocationState current = model.getCurrentLocation();
    Object focused = treeView.getFocused();
    BlamePosition anchor = (BlamePosition) pending.getAnchor();
    PathAtCommit pendingLocation = anchor.getCommitPath();
    PathAtCommit currentLocation = current.getCommitRef();
    if (currentLocation != null) {
      if (!(focused instanceof PositionRow) || !Objects.equals(pendingLocation, ((PositionRow) focused).getPosition().getCommitPath())) {
        if (!(focused instanceof BlameCommitRow) || !Objects.equals(currentLocation, ((BlameCommitRow) focused).getCommitRef())) {
          selectedPosition = anchor;
          selectedRevision = current.getCommitRef().getCommitId();
          selectedLocation = current.getCommitRef();
          selectedPositions.clear();
          selectedPositions.add(anchor);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Keeps only the BlameRow items of the list, in order.
   */
  private static List filterBlameRows(List list) {
    List result = new ArrayList();
    for (Object obj : list) {
      if (obj instanceof BlameRow) {
        result.add((BlameRow) obj);
      }
    }
    return result;
  }

  /**
   * Orders by sort key, then by ref with PathOrder.CASE_SENSITIVE, then by commit id string; keys
   * 1 and 2 put 1 first, and equal keys and refs fall back to the commit ids.
   */
  private static List sortedPositions(@NotNull SessionCache cache) {
    return CollectionUtils.sorted(cache.getKeys(), new Comparator<BlamePosition>() {
      @Override
      public int compare(BlamePosition left, BlamePosition right) {
        int keyComp = Integer.compare(left.getSortKey(), right.getSortKey());
        if (keyComp != 0) {
          return keyComp;
        }
        PathAtCommit leftRef = left.getCommitPath();
        PathAtCommit rightRef = right.getCommitPath();
        int nameComp = PathOrder.CASE_SENSITIVE.compare(leftRef.getRef(), rightRef.getRef());
        if (nameComp != 0) {
          return nameComp;
        }
        return leftRef.getCommitId().getId().compareTo(rightRef.getCommitId().getId());
      }
    });
  }
}
