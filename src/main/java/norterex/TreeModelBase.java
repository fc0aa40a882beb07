package norterex;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model of a tree of refs, with check marks for the selected refs. Subclasses tell how tree
 * entries become action items and where the refs come from; by default a tree has no ref source,
 * no colouring and no menus. As a {@link RefFilterModel} a ref or branch is shown when its item is
 * checked.
 */
public abstract class TreeModelBase implements RefFilterModel {

    private final Set<ActionItem> checked = new LinkedHashSet<>();
    private final Set<Object> expanded = new HashSet<>();
    private final List<Consumer<RefFilterModel>> listeners = new CopyOnWriteArrayList<>();

    /**
     * Whether the tree is shown read-only.
     */
    public boolean isDisabled() {
        return false;
    }

    /**
     * Colours the tree's entries; null for none.
     */
    @Nullable
    public TreeColorizer getColorProvider() {
        return null;
    }

    /**
     * Where the refs of the tree come from; null when the tree has no ref source.
     */
    @Nullable
    protected GraphNodeSource getSource() {
        return null;
    }

    /**
     * The action item of a category entry; null when categories have none.
     */
    @Nullable
    protected ActionItem createLegacyNode(@NotNull BranchTreeGroup category) {
        return null;
    }

    /**
     * The action item of a ref entry; null when refs have none.
     */
    @Nullable
    protected ActionItem createEntryNode(@NotNull BranchTreeRef ref) {
        return null;
    }

    /**
     * Reloads the tree for the request with the given selection; a tree without ref source has
     * nothing to load.
     */
    public void loadWith(RefreshRequest request, SelectionBase selection) {
    }

    public void render(@NotNull TreeNodeBase node, @NotNull Renderer renderer) {
    }

    public void collectMenu(@NotNull TreeNodeBase node, @NotNull MenuCollector menu, @NotNull Renderer renderer) {
    }

    @Nullable
    public EventHandler createMenu(@NotNull TreeNodeBase node, @NotNull MenuCollector menu) {
        return null;
    }

    /**
     * Checks the refs that the selection holds now.
     */
    protected void restoreFrom(@NotNull SelectionBase selection) {
        restoreFrom(selection.getCurrent(), expanded);
    }

    /**
     * Checks the roots and expands the given entries; everything else is unchecked.
     */
    protected void restoreFrom(@NotNull SelectionRoots roots, @NotNull Set expandedEntries) {
        checked.clear();
        checked.addAll(roots.getRoots());
        if (expandedEntries != expanded) {
            expanded.clear();
            expanded.addAll(expandedEntries);
        }
        fireChanged();
    }

    public boolean isChecked(@NotNull ActionItem item) {
        return checked.contains(item);
    }

    /**
     * A ref shows when its item is checked; a ref without an item never shows.
     */
    @Override
    public boolean isRefVisible(@NotNull BranchTreeRef ref) {
        final ActionItem item = createEntryNode(ref);
        return item != null && checked.contains(item);
    }

    /**
     * Whether the item of the branch (a category of the tree) is checked; null when the branch has
     * no item.
     */
    @Nullable
    @Override
    public Boolean getBranchState(@NotNull BranchTreeGroup branch) {
        final ActionItem item = createLegacyNode(branch);
        return item != null ? checked.contains(item) : null;
    }

    @Override
    public boolean isBranchVisible(@NotNull BranchTreeGroup branch) {
        return Boolean.TRUE.equals(getBranchState(branch));
    }

    /**
     * Checks or unchecks the items of the state's refs and branches; a branch whose state is null,
     * and a ref or branch without an item, stay as they are.
     */
    @Override
    public void applyFilter(@NotNull FilterState state) {
        for (Map.Entry<BranchTreeRef, Boolean> entry : state.getRefVisibility().entrySet()) {
            setChecked(createEntryNode(entry.getKey()), entry.getValue());
        }
        for (Map.Entry<BranchTreeGroup, Boolean> entry : state.getBranchVisibility().entrySet()) {
            if (entry.getValue() != null) {
                setChecked(createLegacyNode(entry.getKey()), entry.getValue());
            }
        }
        fireChanged();
    }

    @Override
    public void addChangeListener(@NotNull Consumer<RefFilterModel> listener) {
        listeners.add(listener);
    }

    private void setChecked(@Nullable ActionItem item, boolean check) {
        if (item == null) {
            return;
        }
        if (check) {
            checked.add(item);
        }
        else {
            checked.remove(item);
        }
    }

    private void fireChanged() {
        for (Consumer<RefFilterModel> listener : listeners) {
            listener.accept(this);
        }
    }
}
