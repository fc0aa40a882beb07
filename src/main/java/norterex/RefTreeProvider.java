package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies the rows of a Mercurial log tree to its model and control.
 */
public final class RefTreeProvider {
    @NotNull
    private final LastChangedProvider provider;
    @NotNull
    private final Preferences settings;
    private final List rows = new ArrayList();
    @Nullable
    private TableRowRenderer model;
    @Nullable
    private SelectionModel control;
    @Nullable
    private NodeListModel listModel;
    private boolean initialized;

    public RefTreeProvider(@NotNull LastChangedProvider provider, @NotNull Preferences settings) {
        this.provider = provider;
        this.settings = settings;
    }

    /**
     * Binds the model and returns the list of rows it is filled into.
     *
     * @param all whether all refs are listed, not only the current ones
     */
    @NotNull
    public List loadRefs(@NotNull TableRowRenderer model, boolean all) {
        this.model = model;
        return rows;
    }

    /** Takes the rows of the model the log view shows now; none while it shows no model. */
    public void update(@Nullable GraphModel current) {
        rows.clear();
        if (current != null) {
            rows.addAll(current.getRowsCopy());
        }
        if (initialized && control != null) {
            control.refresh();
        }
    }

    public void attach(@NotNull SelectionModel control, @NotNull NodeListModel listModel) {
        this.control = control;
        this.listModel = listModel;
    }

    /** Shows the rows in the attached control. */
    public void init() {
        initialized = true;
        if (control != null) {
            control.refresh();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }
}
