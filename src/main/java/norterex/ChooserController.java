package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Controls the commit list of a commit chooser dialog: loads the commits of the repository,
 * keeps the selection and checks it for the dialog.
 */
public final class ChooserController {
    @NotNull
    private final RepositoryRef repositoryRef;
    @NotNull
    private final ChooserServices services;
    @Nullable
    private final RootsSettings rootsSettings;
    @NotNull
    private final ColorSettings colors;
    @NotNull
    private final DialogCallbacks callbacks;
    @NotNull
    private final DialogParent dialogParent;
    @NotNull
    private final CommitTable table;

    @Nullable
    private BranchCache cache;
    @Nullable
    private Runnable emptyAction;
    private boolean loaded;
    @Nullable
    private TabOrderGroup focusGroup;
    @Nullable
    private Composite control;
    @Nullable
    private Composite body;
    @Nullable
    private Label descriptionLabel;
    @Nullable
    private String description;

    public ChooserController(@NotNull RepositoryRef repositoryRef, @NotNull ChooserServices services, @Nullable RootsSettings rootsSettings,
                             @NotNull ColorSettings colors, @NotNull DialogCallbacks callbacks, @NotNull DialogParent dialogParent) {
        this.repositoryRef = repositoryRef;
        this.services = services;
        this.rootsSettings = rootsSettings;
        this.colors = colors;
        this.callbacks = callbacks;
        this.dialogParent = dialogParent;
        // The listed commits are those of the loaded cache's graph.
        this.table = new CommitTable(false, null, null, null, null, null, () -> Assertions.notNull(cache).getGraph(), null, services.getStatusSource(), dialogParent);
        this.table.addRowSelectionListener(this::updateSelection);
    }

    /**
     * The description line above the commit list, and the list itself.
     */
    @NotNull
    public Composite createControl(@NotNull Composite parent) {
        final Composite composite = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        descriptionLabel = new Label(composite, SWT.WRAP);
        descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        showDescription();
        final Composite list = table.create(composite);
        final GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // The commits come after the dialog is sized; room for some rows is kept beforehand.
        listData.heightHint = 200;
        list.setLayoutData(listData);
        if (focusGroup != null) {
            focusGroup.add(list);
        }
        control = composite;
        return composite;
    }

    /** Enables or disables the description and the commit list; createControl must have run. */
    public void setEnabled(boolean enabled) {
        Assertions.notNull(control).setEnabled(enabled);
    }

    /** The dialog's body, which is laid out again when the list changes. */
    public void setBody(@Nullable Composite body) {
        this.body = body;
    }

    public void setFocusGroup(@NotNull TabOrderGroup focusGroup) {
        this.focusGroup = focusGroup;
        if (control != null) {
            focusGroup.add(control);
        }
    }

    public void setDescription(@Nullable String description) {
        this.description = description;
        showDescription();
    }

    /** The table of commits; its listeners hear of changed content and selection. */
    @NotNull
    public CommitTable getTreeModel() {
        return table;
    }

    /** The models the listed commits come from. */
    @NotNull
    public ModelSource getRepositoryModel() {
        return table.getRepositoryModel();
    }

    /**
     * Runs once the commits have been loaded for the first time; at once if they already are.
     */
    public void setEmptyAction(@NotNull Runnable action) {
        if (loaded) {
            action.run();
        } else {
            emptyAction = action;
        }
    }

    /** Tells the dialog that the selection changed, so it checks its input again. */
    public void updateSelection() {
        callbacks.inputChanged();
    }

    /**
     * Loads the commits anew, as the repository may have changed since the cached ones were read,
     * and selects the first one.
     */
    public void initSelection() {
        refresh(true, () -> {
            final List nodes = table.getAllNodes();
            if (!nodes.isEmpty()) {
                table.setSelectedNodes(Collections.singletonList(nodes.get(0)));
            }
        });
    }

    public void reload() {
        refresh(true, NoOp.INSTANCE);
    }

    public void refresh() {
        refresh(false, NoOp.INSTANCE);
    }

    /**
     * Loads the commits of the repository, from the chooser cache unless forced, and runs the
     * callback once they are shown.
     */
    public void refresh(boolean force, @NotNull Runnable callback) {
        cache = services.getChooserCache().getChooser(repositoryRef.getRepo(), force);
        // The task runs in the background; its result shows the commits on the UI thread, then
        // runs the callback.
        final EdtTaskFactory task = new EdtTaskFactory(this, true, callback);
        services.getStatusSource().execute(() -> {
            try {
                final Result result = task.run(ProgressDisplay.NONE, ProgressMonitor.NONE);
                if (result != null) {
                    Display.getDefault().asyncExec(() -> result.runInEdt(dialogParent));
                }
            } catch (MissingCredentialsException e) {
                // showing loaded commits asks for no credentials
            }
        });
    }

    /**
     * The result that shows the loaded commits; on the UI thread later when asked, else at once.
     */
    @NotNull
    Result createResult(boolean useEdt) throws OperationFailedException {
        // Runs in the background task: a cache not loaded yet is loaded and its graph built here.
        final BranchCache current = cache;
        if (current != null && !current.isLoaded()) {
            final RepoAccess access = services.getRepoAccess(dialogParent);
            try (RepoLease lease = access.open(current.getLocator())) {
                current.load(lease, ProgressDisplay.NONE);
            }
            // As the log does (LogViewCreator): the graph is built from the selection's refs; without
            // roots settings these are all refs of the repository and HEAD.
            final ChooserSelection selection = new ChooserSelection();
            final Set<ActionItem> refs = new HashSet<>(current.getView().getStore().getRefKeys());
            refs.add(SpecialNode.HEAD);
            selection.apply(current.getView(), rootsSettings, rootsSettings != null ? null : refs);
            current.update(new LogEntryMapper(selection), Collections.emptySet(), access, new CommitMatchFilter(null),
                    Processor.defaultProcessor(), ProgressDisplay.NONE, ProgressMonitor.NONE);
        }
        return parent -> {
            final Runnable show = this::showLoaded;
            if (useEdt && Display.getCurrent() == null) {
                Display.getDefault().asyncExec(show);
            } else {
                show.run();
            }
        };
    }

    /** The selected commit, null unless exactly one is selected. */
    @Nullable
    public CommitRef getSelection() {
        final List nodes = table.getSelectedNodes();
        if (nodes.size() != 1 || !(nodes.get(0) instanceof CommitRef)) {
            return null;
        }
        return (CommitRef) nodes.get(0);
    }

    public void requireSingleSelection(@NotNull String message) throws ValidationException {
        if (table.getSelectedNodes().size() != 1) {
            fail(message);
        }
    }

    public void fail(@NotNull String message) throws ValidationException {
        throw new ValidationException(message);
    }

    private void showLoaded() {
        final BranchCache current = cache;
        final CommitList graph = current != null ? current.getGraph() : null;
        table.setNodes(graph != null ? new ArrayList(graph.getRowsCopy()) : Collections.emptyList());
        if (body != null && !body.isDisposed()) {
            body.layout(true, true);
        }
        if (!loaded) {
            loaded = true;
            final Runnable action = emptyAction;
            emptyAction = null;
            if (action != null) {
                action.run();
            }
        }
        updateSelection();
    }

    private void showDescription() {
        if (descriptionLabel != null && !descriptionLabel.isDisposed()) {
            descriptionLabel.setText(description != null ? description : "");
            descriptionLabel.setVisible(description != null);
        }
    }
}
