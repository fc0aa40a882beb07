package norterex;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Model of a tree of refs, with check marks for the selected refs. Subclasses tell how tree
 * entries become action items and where the refs come from; by default a tree has no ref source,
 * no colouring and no menus.
 */
public abstract class TreeModelBase {

    private final Set<ActionItem> checked = new LinkedHashSet<>();
    private final Set<Object> expanded = new HashSet<>();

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
    protected ActionItem createLegacyNode(@NotNull Branch2 category) {
        return null;
    }

    /**
     * The action item of a ref entry; null when refs have none.
     */
    @Nullable
    protected ActionItem createEntryNode(@NotNull Ref2 ref) {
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
    }

    public boolean isChecked(@NotNull ActionItem item) {
        return checked.contains(item);
    }
}
