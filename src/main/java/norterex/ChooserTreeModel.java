/*
 * Tree model for the commit chooser, built over the current view of a branch cache. Ref nodes
 * become action items according to their kind, and category names become fixed special nodes. The
 * selection's lock decides the behaviour: while locked, the tree is disabled and refreshSelection
 * copies the locked roots into the roots settings. While unlocked, select applies the selection to
 * a view. Load requests go straight to the log graph loader.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChooserTreeModel extends TreeModelBase {
    /**
     * The view is read from the cache on each call by getRootModel, getSource, getHeadCommit and
     * findDefaultCommit, so this class never holds its own copy.
     */
    private final BranchCache chooser;
    /**
     * Its lock state disables the tree and decides which of select and refreshSelection has any
     * effect.
     */
    private final ChooserSelection selection;
    private final RootsSettings context;
    private final LogGraphLoader listener;

    public ChooserTreeModel(LogGraphLoader listener, BranchCache chooser, ChooserSelection selection, RootsSettings context) {
        this.listener = listener;
        this.chooser = chooser;
        this.selection = selection;
        this.context = context;
    }

    @Override
    public boolean isDisabled() {
        return this.selection.isLocked();
    }

    @NotNull
    protected ActionItem createNodeFor(@NotNull RefNode node) {
        if (node == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else if (node instanceof BranchNode) {
            return new BranchRef(((BranchNode) node).getBranch().getName());
        } else {
            if (node instanceof RemoteBranchNode) {
                RemoteBranchNode remoteNode = (RemoteBranchNode) node;
                return new BranchHeadRef(remoteNode.getRemote(), remoteNode.getBranch().getCommitId());
            } else if (node instanceof BookmarkItem) {
                return new BookmarkRef(((BookmarkItem) node).getBookmark().getName());
            } else {
                throw new WrappedException("invalid entry " + node.getRef());
            }
        }
    }

    @NotNull
    protected ActionItem createSpecialNode(@NotNull BranchCategory category) {
        if (category == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        }
        String name = category.getName();
        // Names are compared by reference with ==, so a branch is taken only when the category
        // holds that very literal instance. Any other name reaches the final throw.
        if (name == "HEAD") {
            SpecialNode node = SpecialNode.HEAD;
            if (node == null) {
                throw new IllegalStateException("@NotNull method must not return null");
            }
            return node;
        } else if (name == "Bookmarks") {
            SpecialNode node = SpecialNode.BOOKMARKS;
            if (node == null) {
                throw new IllegalStateException("@NotNull method must not return null");
            }
            return node;
        } else if (name == "Branches") {
            SpecialNode node = SpecialNode.LOCAL_BRANCHES;
            if (node == null) {
                throw new IllegalStateException("@NotNull method must not return null");
            }
            return node;
        } else if (name == "Closed Heads") {
            SpecialNode node = SpecialNode.CLOSED_BRANCHES;
            if (node == null) {
                throw new IllegalStateException("@NotNull method must not return null");
            }
            return node;
        } else {
            throw new WrappedException();
        }
    }

    public void load(RefreshRequest request, ChooserSelection chooserSelection) {
        // Only the request is passed on; the chooser selection argument is not used.
        this.listener.refreshWith(request);
    }

    protected CacheView getRootModel() {
        return this.chooser.getView();
    }

    public void refreshSelection() {
        if (this.selection.isLocked()) {
            SelectionRoots selectionRoots = this.selection.getCurrent();
            // Writes the locked selection's roots, together with the default roots, into the roots
            // settings.
            this.context.setRoots(SelectionRoots.rootsOf(selectionRoots),
                    SelectionRoots.rootsOf(SelectionRoots.DEFAULT));
        }
    }

    public void restoreSelection() {
        // Restores from the selection itself first, then from its current roots with an empty set.
        restoreFrom(this.selection);
        restoreFrom(this.selection.getCurrent(), Collections.emptySet());
    }

    @NotNull
    public BranchCache getChooser() {
        BranchCache cache = this.chooser;
        if (cache == null) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        return cache;
    }

    /**
     * The commit HEAD is at in the chooser's current view, null when the view has none.
     */
    @Nullable
    public CommitId getHeadCommit() {
        return this.chooser.getView().getHeadCommit();
    }

    @Nullable
    public BookmarkRequest findDefaultCommit() {
        CacheView view = this.chooser.getView();
        // The preferred request from the view's ref state wins; only when it is null does the
        // fallback run, and that may also give null.
        BookmarkRequest preferred = DirState.findPreferred(view.getRefState());
        if (preferred != null) {
            return preferred;
        }
        return DirState.findFallback(view.getRefState());
    }

    /**
     * Applies the selection again to the current view, after its content changed.
     */
    public void refreshContent() {
        select(getRootModel());
    }

    public void select(CacheView view) {
        if (!this.selection.isLocked()) {
            // Applies the selection to the given view against the roots settings, passing null as
            // the third argument.
            this.selection.apply(view, this.context, null);
        }
    }

    @Override
    protected GraphNodeSource getSource() {
        return getRootModel();
    }

    @Override
    @NotNull
    protected ActionItem createLegacyNode(@NotNull BranchTreeGroup category) {
        // Casts and delegates; a group that is not a BranchCategory throws ClassCastException.
        return createSpecialNode((BranchCategory) category);
    }

    @Override
    @NotNull
    protected ActionItem createEntryNode(@NotNull BranchTreeRef ref) {
        // Casts and delegates; a ref that is not a RefNode throws ClassCastException.
        return createNodeFor((RefNode) ref);
    }

    @Override
    public void loadWith(RefreshRequest request, SelectionBase selectionBase) {
        // A SelectionBase of any other type throws ClassCastException here.
        load(request, (ChooserSelection) selectionBase);
    }
}
