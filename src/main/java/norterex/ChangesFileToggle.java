/*
 * Toggle action that collapses or expands a ChangesPreview and remembers the choice per file path
 * in a Preferences store. The constructor restores the stored state into both itself and the
 * preview and links itself to the preview; each applyTo flips the state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ChangesFileToggle extends ToolAction<PreviewContext> {
    private final String filePath;
    private final Preferences store;
    private final ChangesPreview preview;

    public ChangesFileToggle(String filePath, Preferences store, PreviewContext navigateControl, ChangesPreview preview) {
        super(navigateControl);
        this.filePath = filePath;
        this.store = store;
        this.preview = preview;
        this.setToggleable(true);
        boolean collapsed = store.getBoolean(filePath, false);
        this.setChecked(collapsed);
        preview.setCollapsed(collapsed);
        preview.setToggleAction(this);
        this.reload();
    }

    @Override
    protected boolean isEnabled(@NotNull PreviewContext context) {
        return context.isActive();
    }

    protected boolean isIndeterminate() {
        return false;
    }

    @Override
    protected void applyTo(@NotNull PreviewContext context) {
        // Inverts the checked state, then pushes it to the preview, to this action and to the
        // store under filePath, so the next construction restores it.
        boolean collapsed = !this.isChecked();
        this.preview.setCollapsed(collapsed);
        this.setChecked(collapsed);
        this.store.setBoolean(this.filePath, collapsed);
    }
}
