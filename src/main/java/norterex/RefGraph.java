/*
 * A branch view bound to one repository at a time. setCurrent records the repository and, through
 * setRef, hands a new HgTagBranchBrowser for it to applyFilter. getModel turns the selected
 * snapshot into a BrowserState by sorting the tree's items into bookmarks, branches, remote heads,
 * tags and shelves, and by reading which named categories are selected. The other setters register
 * actions through addSection; each section returns true when it handled the event.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefGraph extends BranchView {

  /**
   * The three flags decide which groups the builder creates. No colour provider is used.
   */
  public static RefGraph create(@NotNull RefGraphContext inModel, @Nullable BranchFilter filterSettings, boolean showHead, boolean showTags, boolean showShelves) {
    RefGraphBuilder builder = new RefGraphBuilder(showHead, showTags, showShelves);
    return new RefGraph(builder, inModel, filterSettings);
  }

  private final RefGraphContext context;
  /**
   * The repository last passed to setCurrent. It is null after clearCurrent, and isCurrent and
   * accepts compare against it.
   */
  private RootedRepository currentRef;

  private RefGraph(@NotNull RefGraphBuilder builder, @NotNull RefGraphContext inModel, @Nullable BranchFilter filterSettings) {
    super(builder, inModel, filterSettings, ColorProvider.none());
    this.context = inModel;
  }

  public boolean isCurrent(@Nullable RefSnapshot refSnapshot) {
    // A null snapshot is compared as a null repository, so the result depends on how
    // ClientConfig.isSameRepository treats null.
    RootedRepository repository = refSnapshot != null ? refSnapshot.getSource() : null;
    return ClientConfig.isSameRepository(this.currentRef, repository);
  }

  @Nullable
  private RefSnapshot getData() {
    return (RefSnapshot) this.getSelectedItem();
  }

  public void setCurrent(@Nullable ClientConfig config, boolean forceUpdate) {
    // Must run on the UI thread. When the repository matches the current one, nothing is rebuilt
    // unless forceUpdate is true.
    ResourceManager.assertUiThread();
    boolean match = ClientConfig.isSameRepository(config, this.currentRef);
    if (!forceUpdate && match) {
      return;
    }

    this.currentRef = config;
    this.setRef(config);
  }

  public void clearCurrent() {
    this.setCurrent((ClientConfig) null, false);
    // The busy flag is cleared even when setCurrent returned early because no repository was set.
    this.setBusy(false);
  }

  public void setRef(@Nullable RootedRepository root) {
    HgTagBranchBrowser item;
    // A null root passes a null browser to applyFilter. Otherwise the browser gets the context's
    // provider and settings, plus this view.
    if (root != null) {
      item = new HgTagBranchBrowser(root, (RepositoryProvider) this.context.getContext(), this.context.getSettings(), this);
    } else {
      item = null;
    }
    this.applyFilter(item);
  }

  public BrowserState getModel() {
    RefSnapshot data = this.getData();
    // With no snapshot selected, no item lists are built.
    if (data == null) {
      return BrowserState.EMPTY;
    }

    List bookmarkItems = new ArrayList<>();
    List branchItems = new ArrayList<>();
    List remoteBranchItems = new ArrayList<>();
    List tagItems = new ArrayList<>();
    List shelfItems = new ArrayList<>();
    // Each item must be one of the five known kinds; any other kind throws WrappedException. A new
    // ref type therefore needs a case here and one in RefGraphBuilder.groupRefs.
    for (BranchTreeRef node : getItems()) {
      if (node instanceof RefNode) {
        RefNode refNode = (RefNode) node;
        if (refNode instanceof BranchNode) {
          branchItems.add((BranchNode) refNode);
        } else if (refNode instanceof RemoteBranchNode) {
          remoteBranchItems.add((RemoteBranchNode) refNode);
        } else if (refNode instanceof TagItem) {
          tagItems.add((TagItem) refNode);
        } else {
          if (!(refNode instanceof BookmarkItem)) {
            throw new WrappedException();
          }
          bookmarkItems.add((BookmarkItem) refNode);
        }
      } else {
        if (!(node instanceof ShelfItem)) {
          throw new WrappedException();
        }
        shelfItems.add((ShelfItem) node);
      }
    }

    boolean bookmarksSelected = false;
    boolean branchesSelected = false;
    boolean tagsSelected = false;
    boolean shelvesSelected = false;
    // Names are matched exactly against those that RefGraphBuilder gives its categories. A
    // selected "HEAD" or "Closed Heads" category sets no flag.
    for (BranchCategory node : (Set<BranchCategory>) controller.getSelectedBranches()) {
      String str = node.getName();
      if (Objects.equals(str, "Bookmarks")) {
        bookmarksSelected = true;
        continue;
      }
      if (Objects.equals(str, "Branches")) {
        branchesSelected = true;
        continue;
      }
      if (Objects.equals(str, "Tags")) {
        tagsSelected = true;
        continue;
      }
      if (Objects.equals(str, "Shelves")) {
        shelvesSelected = true;
      }
    }
    return new BrowserState(data.getSource(), true, bookmarkItems, branchItems, remoteBranchItems, tagItems, shelfItems,
        bookmarksSelected, branchesSelected, tagsSelected, shelvesSelected);
  }

  @NotNull
  public ShelfList getShelves() {
    RefSnapshot data = this.getData();
    if (data == null) {
      return ShelfList.EMPTY;
    } else {
      return new ShelfList(data.getShelves());
    }
  }

  public void tryUpdate(@NotNull final Action action, @NotNull final ActionMap actionContext, @NotNull final Supplier supplier) {
    this.addSection(() -> {
      BrowserState model = (BrowserState) supplier.get();
      // The action runs only when exactly one of a single branch or a single bookmark is selected.
      // When both or neither hold, the section returns false without calling the action.
      if (model.hasSingleBranch() == model.hasSingleBookmark()) {
        return false;
      } else {
        ActionBase base = actionContext.getAction(action);
        if (!base.isEnabled()) {
          return false;
        } else {
          base.invoke();
          return true;
        }
      }
    });
  }

  /**
   * The provider fills the context menu of the branches each time it opens on the selected rows.
   */
  public void addMenuProvider(@NotNull final ContextMenuBuilder provider, @NotNull ActionMap actionContext) {
    this.setContext(new Updater() {
      // The supplied nodes are not passed on; the provider fills the menu on its own, and refresh
      // does nothing.
      @Override
      public void update(@Nullable List nodes, @NotNull ActionSet actionSet) {
        provider.fillMenu(actionSet.getMenu());
      }

      @Override
      public void refresh() {
      }
    }, actionContext);
  }

  /**
   * The default action of a branch (e.g. on Enter): runs the action of the map while the supplied
   * selection of repositories is not empty and the action is enabled.
   */
  public void setDefaultAction(@NotNull final Action action, @NotNull final ActionMap actionContext, @NotNull final Supplier repositories) {
    this.addSection(() -> {
      if (((Set) repositories.get()).isEmpty()) {
        return false;
      }
      ActionBase base = actionContext.getAction(action);
      if (base == null || !base.isEnabled()) {
        return false;
      }
      base.invoke();
      return true;
    });
  }

  /** A double click on a branch runs the handler. */
  public void setDoubleClickHandler(@NotNull final Runnable handler) {
    this.addSection(() -> {
      // The handler always runs and the section always reports it handled, so no later section
      // sees the event.
      handler.run();
      return true;
    });
  }

  /** Builds the view's tool bar and menus once its menu provider and actions are in place. */
  public void initialize() {
    this.refreshTree();
  }

  @Override
  public boolean accepts(@Nullable Object data) {
    return this.isCurrent((RefSnapshot) data);
  }
}
