/*
 * Pairs a commit table with a details panel, both built from one repository environment that
 * shares its workspace background context, file index and repository paths. createDetailsView
 * hooks a focus tracker so that the details panel is active only while the "details" key is
 * selected. showSelection switches the view stack between the tree and log controls, hands the
 * commit to the table, and refreshes the details. The remaining methods forward to the table or
 * the panel.
 */
package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitTableDetailsPanel {

    final CommitTable commitTable;
    final DetailsPanel detailsPanel;

    /**
     * Assigned from outside: viewStack must be set before showSelection runs, and treeControl and
     * logControl are the two children it switches between.
     */
    ContainerPanel viewStack;
    Control treeControl;
    Control logControl;

    /**
     * True while the focus tracker's selected key is "details"; kept up to date by the listener in
     * createDetailsView.
     */
    private boolean detailsSelected;

    public CommitTableDetailsPanel(boolean onTop, Shell shell, @Nullable LogFilter filter, LogLoader loader, RevelationListener revelationListener, @NotNull CommitMessages commitMessages,
                               MessageCache messageCache, FileIndex fileIndex, @NotNull ModelSource models, DirectoryProvider directoryProvider, RepoView environment, ViewSettings viewSettings, ViewRefresher viewRefresher,
                               RepositoryLevelServices repositoryContext) {
        BackgroundContext repositoryActions = environment.getServices().getWorkspace();

        commitTable = new CommitTable(onTop, filter, loader, revelationListener, environment.getRunContext(), fileIndex, models, directoryProvider, repositoryActions, environment.getRepositoryPaths());
        detailsPanel = new DetailsPanel(commitMessages, viewSettings, viewRefresher, repositoryActions, messageCache, repositoryContext, fileIndex, shell, environment.getRepositoryPaths());
    }

    @NotNull
    public FocusablePane createDetailsView(Supplier supplier, @NotNull FocusGroupTracker focusTracker, FocusTarget focusTarget) {

        FocusablePane detailsView = new CommitDetailsTab(this, "details", HistoryLabels.getCommitLabel(), focusTracker, supplier);

        commitTable.setTarget(focusTarget);

        focusTracker.addListener(() -> {
            detailsSelected = "details".equals(focusTracker.getSelectedKey());
            detailsPanel.setActive(detailsSelected);
        });

        return detailsView;
    }

    public void showSelection(@Nullable LogGraphCommit newCommit, @Nullable LogSource logSource, boolean userIndicated) {
        boolean refresh = detailsSelected;

        Control control;

        // A null source is treated like a commit log and shows the tree control.
        if (logSource == null || logSource instanceof CommitLogSource) {
            control = treeControl;
        } else {
            control = logControl;
        }

        // The stack is repainted only when details are selected and the shown control changes. For
        // example, with details selected, treeControl showing and a non-commit source, refresh
        // stays true.
        if (viewStack.getCurrent() == control) {
            refresh = false;
        }

        viewStack.show(control);

        commitTable.showSelection(newCommit, userIndicated);

        // This runs after the table has taken the new commit, so the repaint lays out its content.
        if (refresh) {
            Composites.refresh(viewStack);
        }

        detailsPanel.refreshSelection();
    }

    public void reload() {
        commitTable.reload();
    }

    public void setOptions(LogOptions options) {
        commitTable.setOptions(options);
    }

    public void setSelection(LogWindowSelectionModel selection) {
        detailsPanel.setSelection(selection);
    }

    public void setRepository(LogWindowSelectionModel selection) {
        // Only the selection's root node, fetched with true, reaches the details panel.
        detailsPanel.setSelection(selection.getRootNode(true));
    }

    public void clearDetails() {
        detailsPanel.clear();
    }
}
