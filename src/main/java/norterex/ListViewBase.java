package norterex;

import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view of one change of a list at a time: keeps the selected change and its row model (the two
 * sides to compare), the list options, and whether the view is enabled.
 */
public abstract class ListViewBase {
    private final CompareSettings settings;
    private final ViewModel viewModel;
    private final ListOptions options;
    private final EnabledFlag enabledFlag = new EnabledFlag();
    @Nullable
    private TaskExecutor executor;
    @Nullable
    private ListFilter filter;
    @Nullable
    private LogTarget selection;
    @Nullable
    private DiffSource rowModel;
    @Nullable
    private Label label;

    protected ListViewBase(@NotNull CompareSettings settings, @NotNull ViewModel viewModel, @NotNull ListOptions options) {
        this.settings = settings;
        this.viewModel = viewModel;
        this.options = options;
    }

    /** The neighbour of the selection in the list, moving by direction (-1 or 1). */
    @Nullable
    public abstract LogTarget getNeighbor(int direction);

    @NotNull
    protected abstract String formatLabel(@NotNull LogTarget item);

    @NotNull
    protected abstract DiffSource createRowModel(@NotNull LogTarget item);

    protected abstract boolean isSameRow(@NotNull LogTarget item1, @NotNull LogTarget item2);

    protected final void init(@NotNull TaskExecutor executor, @Nullable ListFilter filter) {
        this.executor = executor;
        this.filter = filter;
    }

    @Nullable
    public final LogTarget getSelectedItem() {
        return selection;
    }

    /** The sides of the selected change, null without a selection. */
    @Nullable
    public final DiffSource getRowModel() {
        return rowModel;
    }

    public final void setSelection(@Nullable LogTarget item, @NotNull Mode mode) {
        if (item == null ? selection == null : selection != null && isSameRow(selection, item)) {
            return;
        }
        selection = item;
        rowModel = item != null ? createRowModel(item) : null;
        updateLabel();
    }

    @NotNull
    public final ListOptions getOptions() {
        return options;
    }

    @NotNull
    public final CompareSettings getSettings() {
        return settings;
    }

    @NotNull
    public final ViewModel getViewModel() {
        return viewModel;
    }

    @NotNull
    public final EnabledFlag getEnabledFlag() {
        return enabledFlag;
    }

    @NotNull
    public final FocusablePane createPanel(@NotNull String id, @NotNull FocusGroupTracker tracker) {
        return new FocusablePane(id, id, tracker) {
            @NotNull
            @Override
            protected Control buildControl(@NotNull Composite parent) {
                final Composite composite = new Composite(parent, SWT.NONE);
                composite.setLayout(new FillLayout());
                label = new Label(composite, SWT.WRAP);
                updateLabel();
                return composite;
            }

            @Override
            protected Set<Control> getFocusableControls() {
                return label != null ? Collections.singleton(label) : Collections.emptySet();
            }
        };
    }

    public void dispose() {
        if (label != null && !label.isDisposed()) {
            label.dispose();
        }
        label = null;
        selection = null;
        rowModel = null;
    }

    private void updateLabel() {
        if (label == null || label.isDisposed()) {
            return;
        }
        label.setText(selection != null ? formatLabel(selection) : "");
        label.setEnabled(enabledFlag.isSet());
        label.getParent().layout();
    }

    /** Whether the view is enabled; setting it updates the panel. */
    public final class EnabledFlag {
        private boolean value = true;

        public boolean isSet() {
            return value;
        }

        public void set(boolean value) {
            this.value = value;
            updateLabel();
        }
    }
}
