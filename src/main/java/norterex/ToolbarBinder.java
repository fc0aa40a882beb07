package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.MainSettings;
import com.miratra.norterex.WorkspaceServices;

/**
 * The "files" pane of a repository tab with its tool bar: it shows the files of the repository
 * the tab's selection is on, filtered by the tab's file filter, and keeps the node the tool bar's
 * actions apply to and the context they come from.
 */
public final class ToolbarBinder extends FocusablePane {

    @NotNull
    private final RepositoryTreeTable repositoryTree;
    @NotNull
    private final FilteredFileModel fileFilter;
    @NotNull
    private final WorkspaceServices workspace;
    @NotNull
    private final MainSettings settings;
    @NotNull
    private final ChangesTab changesTab;
    @Nullable
    private ActionContext context;
    @Nullable
    private ModelNode node;
    @Nullable
    private ControlWrapper toolBar;
    @Nullable
    private FileTable table;

    public ToolbarBinder(@NotNull RepositoryTreeTable repositoryTree, @NotNull FilteredFileModel fileFilter, @NotNull WorkspaceServices workspace,
                         @NotNull MainSettings settings, @NotNull FocusGroupTracker tracker, @NotNull ChangesTab changesTab) {
        super("files", "Files", tracker);
        this.repositoryTree = repositoryTree;
        this.fileFilter = fileFilter;
        this.workspace = workspace;
        this.settings = settings;
        this.changesTab = changesTab;
    }

    /** The node the tool bar's actions apply to, null without a single selected repository. */
    @Nullable
    public ModelNode getState() {
        return node;
    }

    public void setNode(@Nullable ModelNode node) {
        this.node = node;
        if (table != null && !table.isDisposed()) {
            table.setRows(Collections.emptyList());
        }
    }

    /** Fills the tool bar with the view toggles of the files, run in the context. */
    public void bind(@NotNull ActionContext context) {
        this.context = context;
        if (toolBar != null) {
            final ActionGroup group = new ActionGroup();
            group.add(CommandIds.viewRecursive);
            group.addSeparator(false);
            group.add(CommandIds.viewUnchanged);
            group.add(CommandIds.viewUnversioned);
            group.add(CommandIds.viewIgnored);
            toolBar.fill(group, context);
        }
    }

    @Nullable
    public ActionContext getContext() {
        return context;
    }

    @NotNull
    public FilteredFileModel getFileFilter() {
        return fileFilter;
    }

    @NotNull
    @Override
    protected Control createControl(@NotNull Composite composite) {
        toolBar = ControlWrapper.create(composite);
        return toolBar.getControl();
    }

    @Override
    public boolean isMaximizable() {
        return true;
    }

    @NotNull
    @Override
    protected Control buildControl(@NotNull Composite composite) {
        final BorderedComposite border = BorderedComposite.createThemedAlt(composite);
        final FileTable files = new FileTable(true, border.getContainer());
        files.setAutoSizeColumns(false);
        files.addColumn(new NameColumn(), true, 200);
        files.setColumnVisible(new FileDirectoryColumn(), true);
        files.setColumnVisible(new FileExtensionColumn(), true);
        files.setPreferredSize(new Point(200, 100));
        files.setStateKey(workspace.getRemoteConfig().createTableSettings().getStrings().get("project.files.git"));
        this.table = files;
        return border.getBorderedComposite();
    }

    @Override
    protected Set getFocusableControls() {
        final Set<Control> controls = new LinkedHashSet<>();
        if (table != null) {
            controls.add(table.getControl());
        }
        return controls;
    }

    @Override
    protected Set getExtraFocusControls() {
        return toolBar != null ? Collections.singleton(toolBar.getControl()) : Collections.emptySet();
    }
}
