/*
 * Names the image of each working-tree state of directories and submodules and loads it lazily.
 * Each constant keeps its own cached icon, filled on the first getIcon call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Icons of the working tree states of directories and submodules in the file tree.
 */
public enum TreeStateIcons implements IconSource {
    UNCHANGED("unchanged"),
    ADDED("added"),
    STAGED("staged"),
    INTENT_TO_ADD("intent-to-add"),
    MODIFIED("modified"),
    MODIFIED_STAGED("modified-staged"),
    MODIFIED_ADDED("modified-added"),
    REMOVED("removed"),
    MISSING("missing"),
    SKIPPED("skipped"),
    ASSUMED("assumed"),
    CONFLICT("conflict"),
    NESTED_ROOT("nested-root"),
    EMPTY("empty"),
    UNINITIALIZED("uninitialized"),
    UNKNOWN("unknown"),
    URL_MISMATCH("url-mismatch");

    @NotNull
    private final String imageName;
    private EventHandler icon;

    TreeStateIcons(@NotNull String imageName) {
        this.imageName = imageName;
    }

    /**
     * Synchronized, so concurrent first calls load each constant's image once.
     */
    @Override
    public synchronized EventHandler getIcon() {
        if (icon == null) {
            // The path joins the folder and the constant's image name; MODIFIED_STAGED loads
            // "/images/tree-state/modified-staged". If load returns null, the next call tries
            // again.
            icon = StateIcon.load("/images/tree-state/" + imageName);
        }
        return icon;
    }
}
