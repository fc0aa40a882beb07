package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;

import com.miratra.common.io.FileContent;
import com.miratra.common.io.StreamSource;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view of one change of a list at a time: keeps the selected change and its row model (the two
 * sides to compare, whose diff a compare preview shows), the list options, and whether the view
 * is enabled. Its tool bar shows the items the window's menu setup gives it.
 */
public abstract class ListViewBase implements ItemProvider {
    /** The compact display of the changes, as the compare previews register it. */
    private static final Action COMPACT_DISPLAY = Action.of("compact-display");

    private final CompareSettings settings;
    private final ViewModel viewModel;
    private final ListOptions options;
    private final EnabledFlag enabledFlag = new EnabledFlag();
    /** Opens the repository of the shown change, e.g. to read the two sides to compare. */
    @Nullable
    private RepoAccess executor;
    @Nullable
    private ListFilter filter;
    @Nullable
    private LogTarget selection;
    @Nullable
    private DiffSource rowModel;
    @Nullable
    private Label label;
    @Nullable
    private ControlWrapper toolBar;
    @Nullable
    private ItemVisitor toolBarItems;
    /** Shows the selected change: the compare preview loads its two sides and shows their diff. */
    @NotNull
    private final BaseModel preview;

    protected ListViewBase(@NotNull CompareSettings settings, @NotNull ViewModel viewModel, @NotNull ListOptions options) {
        this.settings = settings;
        this.viewModel = viewModel;
        this.options = options;
        this.preview = new BaseModel("Changes", settings, viewModel) {
            @Override
            protected String describe(Object item) {
                return formatLabel((LogTarget) item);
            }

            @NotNull
            @Override
            protected DiffProvider createDocument(@NotNull Object item) {
                return new RowDocument(createRowModel((LogTarget) item));
            }

            @Override
            protected boolean isSameItem(@NotNull Object a, @NotNull Object b) {
                return isSameRow((LogTarget) a, (LogTarget) b);
            }

            @Nullable
            @Override
            public Object seekItem(int delta) {
                return getNeighbor(delta);
            }
        };
    }

    /** The neighbour of the selection in the list, moving by direction (-1 or 1). */
    @Nullable
    public abstract LogTarget getNeighbor(int direction);

    @NotNull
    protected abstract String formatLabel(@NotNull LogTarget item);

    @NotNull
    protected abstract DiffSource createRowModel(@NotNull LogTarget item);

    protected abstract boolean isSameRow(@NotNull LogTarget item1, @NotNull LogTarget item2);

    protected final void init(@NotNull RepoAccess executor, @Nullable ListFilter filter) {
        this.executor = executor;
        this.filter = filter;
    }

    /** Opens the repository of the shown change; null until the subclass has called init. */
    @Nullable
    public final RepoAccess getRepoAccess() {
        return executor;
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
        if (item != null) {
            preview.selectItem(item, mode);
        } else {
            preview.clearItem();
        }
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
                final GridLayout layout = new GridLayout(1, false);
                layout.marginWidth = 0;
                layout.marginHeight = 0;
                layout.verticalSpacing = 0;
                composite.setLayout(layout);
                toolBar = ControlWrapper.create(composite);
                toolBar.getControl().setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
                if (toolBarItems != null) {
                    toolBar.setContent(toolBarItems);
                }
                label = new Label(composite, SWT.WRAP);
                label.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
                preview.createView(composite, null).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
                updateLabel();
                // The window's busy cursor shows over the view, too.
                final BusyCursors busyCursors = options.getBusyCursors();
                if (busyCursors != null) {
                    busyCursors.registerControl(composite);
                }
                return composite;
            }

            @Override
            protected Set<Control> getFocusableControls() {
                return label != null ? Collections.singleton(label) : Collections.emptySet();
            }
        };
    }

    /**
     * Registers the compare options of the view: whether changes of upper and lower case count.
     * Switching one compares the shown change again.
     */
    public void bindModel(@NotNull ResultSink sink, @NotNull ExecutionContext context) {
        sink.register(CompareActions.IGNORE_CASE_CHANGES, new SettingToggle(CompareLabels.ignoreCaseChange(), settings.getIgnoreCaseChangesOption()), context);
    }

    /**
     * Registers the compact display of the view; it is kept in the compact settings under the
     * key, e.g. "hg.log.compactChanges".
     */
    public void updateEnabledFor(@NotNull String key, @NotNull CompactSettings compact, @NotNull ResultSink sink, @NotNull ExecutionContext context) {
        sink.register(COMPACT_DISPLAY, new ActionBase(ActionFactory.compactDisplayLabel()) {
            {
                setCheckable(true);
                setChecked(compact.getBoolean(key, false));
            }

            @Override
            protected void execute() {
                final boolean compactDisplay = !compact.getBoolean(key, false);
                compact.putBoolean(key, compactDisplay);
                setChecked(compactDisplay);
                compareAgain();
            }
        }, context);
    }

    /** Registers the steps to the previous and the next change of the list. */
    public void bindNeighbors(@NotNull ResultSink sink, @NotNull ExecutionContext context) {
        sink.register(CompareActions.PREVIOUS_CHANGE, new NeighborAction(ActionFactory.previousChangeLabel(), -1), context);
        sink.register(CompareActions.NEXT_CHANGE, new NeighborAction(ActionFactory.nextChangeLabel(), 1), context);
    }

    /**
     * Registers the display options of the view: whether the scroll bar shows the changes of both
     * sides.
     */
    public void bindAll(@NotNull DialogParent dialogParent, @NotNull ResultSink sink, @NotNull ExecutionContext context) {
        sink.register(CompareActions.UNIFIED_SCROLL_BAR, new SettingToggle("Show Changes of Both Sides in the Scroll Bar", settings.getUnifiedScrollBarVisibleOption()), context);
    }

    /** The items of the view's tool bar; the tool bar is rebuilt with them once it exists. */
    @Override
    public void accept(@NotNull ItemVisitor visitor) {
        toolBarItems = visitor;
        if (toolBar != null && !toolBar.getControl().isDisposed()) {
            toolBar.setContent(visitor);
        }
    }

    public void dispose() {
        if (label != null && !label.isDisposed()) {
            label.dispose();
        }
        label = null;
        toolBar = null;
        selection = null;
        rowModel = null;
        preview.dispose();
    }

    /** Compares the selected change again, e.g. after an option of the compare changed. */
    private void compareAgain() {
        if (selection != null) {
            rowModel = createRowModel(selection);
            preview.reload();
        }
        updateLabel();
    }

    /**
     * Builds the shown change again, e.g. after the settings it is shown with changed; nothing
     * happens without a selection.
     */
    protected final void reload() {
        if (selection == null) {
            return;
        }
        rowModel = createRowModel(selection);
        preview.reload();
        updateLabel();
    }

    private void updateLabel() {
        if (label == null || label.isDisposed()) {
            return;
        }
        label.setText(selection != null ? formatLabel(selection) : "");
        label.setEnabled(enabledFlag.isSet());
        label.getParent().layout();
    }

    /**
     * The two sides of a change, read from its repository, opened through the view's RepoAccess
     * for the time of the load.
     */
    private final class RowDocument implements DiffProvider {
        @NotNull
        private final DiffSource source;

        RowDocument(@NotNull DiffSource source) {
            this.source = source;
        }

        @Override
        public RepoPath getRoot() {
            return source.getPath();
        }

        @Nullable
        @Override
        public PreviewPair load(boolean reload, ProgressMonitor monitor) throws IOException, MissingCredentialsException {
            try (RepoLease lease = Assertions.requireNonNull(executor).open(source.getRepository())) {
                final StreamSource[] sides = source.getSides(new RepositoryAccess() {
                    @NotNull
                    @Override
                    public LocalHgRepository openRepository() {
                        return lease.getRepository();
                    }

                    @NotNull
                    @Override
                    public RevisionFiles getFiles() {
                        return new RevisionFiles(lease.getRepository());
                    }

                    @NotNull
                    @Override
                    public GitFileMode getFileMode(@NotNull RepoPath path, @NotNull CommitId objectId) {
                        return getFiles().exists(path, objectId) ? GitFileMode.REGULAR_FILE : GitFileMode.MISSING;
                    }

                    @Override
                    public void release() {
                        // the lease is closed once the sides are read
                    }
                }, monitor);
                final FileContent left = sides[0] != null ? FileContent.fromSource(sides[0]) : null;
                final FileContent right = sides[1] != null ? FileContent.fromSource(sides[1]) : null;
                return new PreviewPair(ContentPair.create(UTF8, UTF8, left, right, null, null, null, true, monitor), BlockMode.NONE, BlockMode.NONE);
            } catch (GitException e) {
                throw new MissingCredentialsException();
            } catch (OperationFailedException e) {
                throw new IOException(e.getMessage(), e);
            }
        }
    }

    /** The sides of a change are read as UTF-8 text. */
    private static final LocalContent UTF8 = new LocalContent() {
        @NotNull
        @Override
        public String getEncoding() {
            return StandardCharsets.UTF_8.name();
        }

        @NotNull
        @Override
        public Reader createReader(@NotNull InputStream stream) {
            return new InputStreamReader(stream, StandardCharsets.UTF_8);
        }

        @NotNull
        @Override
        public Writer createWriter(@NotNull OutputStream stream) {
            return new OutputStreamWriter(stream, StandardCharsets.UTF_8);
        }
    };

    /** Steps to the neighbour of the selected change in the list, in the direction. */
    private final class NeighborAction extends ActionBase {
        private final int direction;

        NeighborAction(@NotNull String label, int direction) {
            super(label);
            this.direction = direction;
        }

        @Override
        protected void execute() {
            if (!enabledFlag.isSet()) {
                return;
            }
            final LogTarget neighbor = getNeighbor(direction);
            if (neighbor != null) {
                setSelection(neighbor, direction > 0 ? Mode.SHOW_FIRST_CHANGE : Mode.SHOW_LAST_CHANGE);
            }
        }
    }

    /** Switches a boolean compare setting; the shown change is compared again. */
    private final class SettingToggle extends ActionBase {
        @NotNull
        private final BooleanSetting setting;

        SettingToggle(@NotNull String label, @NotNull BooleanSetting setting) {
            super(label);
            this.setting = setting;
            setCheckable(true);
            setChecked(setting.getValue());
        }

        @Override
        protected void execute() {
            final boolean value = !setting.getValue();
            setting.setValue(value);
            setChecked(value);
            compareAgain();
        }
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
