package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Chooses the refs a commit graph is built from. The roots come from the settings, given as the
 * URIs of the refs; while the selection is locked, view changes do not replace it.
 */
public abstract class ChooserBase extends SelectionBase {

    @NotNull
    private final Set<CommitId> base;
    private boolean locked;
    @NotNull
    private SelectionRoots current = SelectionRoots.DEFAULT;
    @Nullable
    private RootsSettings settings;

    protected ChooserBase(@NotNull Set<CommitId> base) {
        this.base = base;
    }

    /**
     * The refs to show for the view, with the roots of the settings.
     */
    @NotNull
    protected abstract RefSet buildSelection(@NotNull GraphNodeSource source, RootsSettings settings);

    /**
     * Adds the refs of the view and their commits to the graph.
     */
    protected abstract void populate(@NotNull GraphNodeSource source, @NotNull CommitGraph graph);

    /**
     * The commits of the selected refs.
     */
    @NotNull
    public abstract Set<CommitId> expandSelection(@NotNull RefSet selection, @NotNull GraphNodeSource source, @NotNull CommitGraph graph);

    /**
     * The commits selected before any ref was chosen, null when there are none.
     */
    @Nullable
    public Set<CommitId> getBase() {
        return base.isEmpty() ? null : Collections.unmodifiableSet(base);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    @NotNull
    public SelectionRoots getCurrent() {
        return current;
    }

    /**
     * Selects the refs of the view that the settings name as roots, or the given roots instead
     * when they are not null.
     */
    public void apply(@NotNull GraphNodeSource view, @NotNull RootsSettings settings, @Nullable Set<ActionItem> roots) {
        this.settings = settings;
        final Set<ActionItem> selected = roots != null ? roots : (Set<ActionItem>) buildSelection(view, settings).getRefs();
        final Set<ActionItem> copy = Collections.unmodifiableSet(new LinkedHashSet<>(selected));
        this.current = () -> copy;
    }

    /**
     * The refs to build the view's graph from: the current selection while it is locked or no
     * settings are known yet, else the selection the settings give for the view.
     */
    @NotNull
    public RefSet select(@NotNull GraphNodeSource view) {
        if (locked || settings == null) {
            return RefSet.of(current.getRoots());
        }
        final RefSet selection = buildSelection(view, settings);
        final Set<ActionItem> copy = Collections.unmodifiableSet(new LinkedHashSet<ActionItem>(selection.getRefs()));
        this.current = () -> copy;
        return selection;
    }

    /**
     * The refs the view knows of.
     */
    @NotNull
    protected Set<ActionItem> nodeRefs(@NotNull CacheView view) {
        final Set<ActionItem> refs = new LinkedHashSet<>();
        final CommentGraph store = view.getStore();
        if (store != null) {
            refs.addAll((Set<ActionItem>) store.getRefKeys());
        }
        return refs;
    }

    /**
     * The refs whose URIs the roots list, separated by white space.
     */
    @NotNull
    protected RefSet resolve(@NotNull Set<ActionItem> refs, @NotNull String roots) {
        final Set<String> uris = new HashSet<>(Arrays.asList(roots.trim().split("\\s+")));
        final Set<ActionItem> selected = new LinkedHashSet<>();
        // "heads()", the default roots (DefaultRoots), names the heads of all branches.
        final boolean allHeads = uris.contains("heads()");
        for (ActionItem ref : refs) {
            if (uris.contains(ref.getUri()) || allHeads && (ref instanceof BranchRef || ref instanceof BranchHeadRef)) {
                selected.add(ref);
            }
        }
        return RefSet.of(selected);
    }
}
