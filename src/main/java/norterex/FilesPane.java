package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pane of the file list of a commit or the working tree: a filter field over the list. The
 * pane is the list's viewer for its owner.
 */
final class FilesPane extends FocusablePane implements FilesViewer {
    @NotNull
    final Labels owner;
    @NotNull
    private final LastChangedProvider lastChanged;
    @Nullable
    private Composite control;

    FilesPane(@NotNull Labels owner, @NotNull String paneId, @NotNull String title, @NotNull FocusGroupTracker tracker,
              @NotNull LastChangedProvider lastChanged) {
        super(paneId, title, tracker);
        this.owner = owner;
        this.lastChanged = lastChanged;
    }

    @NotNull
    protected Control buildControl(@NotNull Composite parent) {
        // Above the pane, the swap bar: shown while two commits are compared, it swaps their sides.
        final ToolbarPanel swapBar = new ToolbarPanel();
        final Composite outer = swapBar.createComposite(parent);
        owner.callback = new SwapPanel((repository, key, selectedPaths) -> owner.setSelection(key, selectedPaths));
        swapBar.addItem(owner.callback);
        final Composite panel = new Composite(swapBar.getContainer(), SWT.NONE);
        final GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        owner.filesViewer = this;
        final FileFilterField filterField = new FileFilterField(this, this,
                (shown, hidden) -> hidden > 0 ? shown + " files (" + hidden + " hidden)" : shown + " files", panel);
        filterField.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        owner.statusLine = filterField;
        // The owner's tool bar, next to the filter; the owner refills it on relayout.
        owner.containerPanel = ControlWrapper.create(panel);
        owner.containerPanel.getControl().setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false));
        // Below: the directory tree and the file table, side by side; the owner's sash layout
        // shows the table alone while directories are hidden.
        owner.sash = new CardStack(panel, SWT.HORIZONTAL);
        owner.sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        owner.filterBar.create(owner.sash);
        owner.table = new LogFilesPanel(getTitle(), owner.updater, owner.context, lastChanged, owner, owner.sash);
        // A new file selection reaches the owner, and through it the window's file actions.
        owner.table.runWhenReady(owner::onSelectionChanged);
        // So does the directory selected in the tree while the tree, not the table, has the focus.
        owner.filterBar.addListener(owner::onFilterChanged);
        owner.filterBar.getControl().addListener(SWT.FocusIn, e -> owner.updateFilterVisible());
        for (Object table : (Set) owner.table.getExpandedNodes()) {
            ((Control) table).addListener(SWT.FocusIn, e -> owner.updateFilterVisible());
        }
        owner.sash.setCard(owner.isShowDirectories() ? null : owner.table.getControl());
        owner.filterBar.getControl().setVisible(owner.isShowDirectories());
        // Places the pane in the framed cell below the bar.
        swapBar.border.getBorderedComposite();
        control = panel;
        return outer;
    }

    @Override
    protected Set<Control> getFocusableControls() {
        final Set<Control> controls = new HashSet<>();
        if (owner.statusLine != null) {
            controls.add(owner.statusLine.getControl());
        }
        if (owner.table != null) {
            // The tables themselves take the focus, not the panel around them.
            controls.addAll((Set) owner.table.getExpandedNodes());
        }
        controls.add(owner.filterBar.getControl());
        return Collections.unmodifiableSet(controls);
    }

    @Override
    public void setSelectedFile(@Nullable FileItem item) {
        if (owner.table == null) {
            return;
        }
        if (item instanceof LogFile) {
            owner.table.setSelectedItems(Collections.singleton((LogFile) item));
        } else {
            owner.table.setSelectedItems(Collections.emptySet());
        }
    }

    @Override
    public void expandAll() {
        if (owner.table != null) {
            owner.table.expandAll();
        }
    }

    /** The pane's default action moves the focus into its filter field (Filter Files). */
    @Nullable
    @Override
    public ActionBase getDefaultAction() {
        return filterAction;
    }

    private final ActionBase filterAction = new ActionBase("Filter Files") {
        @Override
        protected void execute() {
            if (owner.statusLine != null) {
                owner.statusLine.getControl().setFocus();
            }
        }
    };
}
