package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A preferences page editing one {@link PreferenceGroup}. Subclasses add their editors in
 * {@link #createControls}, bind them to the focus group, and load and save their values, each
 * time after calling the base method.
 */
public abstract class PreferenceGroupPage {

    private final int width;
    private final boolean labelColumns;
    @Nullable
    private final DialogParent parent;

    /**
     * @param width        the width wrapping texts of the page take, in tenths of a pixel
     * @param labelColumns whether the grid has the columns label, gap and editor
     */
    protected PreferenceGroupPage(int width, boolean labelColumns, @Nullable DialogParent parent) {
        this.width = width;
        this.labelColumns = labelColumns;
        this.parent = parent;
    }

    @NotNull
    public Control createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridBuilder layout = GridBuilder.create(composite);
        if (labelColumns) {
            layout.addLabelColumn();
            layout.addGapColumn();
            layout.addFillColumn();
        }
        createControls(composite, layout);
        return composite;
    }

    /**
     * Adds the page's editors to the grid.
     */
    protected void createControls(Composite parent, GridBuilder layout) {
    }

    /**
     * Adds the page's editors to the focus group.
     */
    public void applyBindings(@NotNull TabOrderGroup group) {
    }

    /**
     * Shows the values of the settings in the editors.
     */
    public void loadFrom(@NotNull PreferenceGroup settings) {
    }

    /**
     * Stores the values of the editors in the settings.
     */
    public void saveTo(@NotNull PreferenceGroup settings) {
    }

    /**
     * The width wrapping texts of the page take, in tenths of a pixel.
     */
    public int getWidth() {
        return width;
    }

    @Nullable
    public DialogParent getParent() {
        return parent;
    }
}
