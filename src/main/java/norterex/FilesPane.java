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
        final Composite panel = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        panel.setLayout(layout);
        owner.filesViewer = this;
        final FileFilterField filterField = new FileFilterField(this, this,
                (shown, hidden) -> hidden > 0 ? shown + " files (" + hidden + " hidden)" : shown + " files", panel);
        filterField.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        owner.statusLine = filterField;
        control = panel;
        return panel;
    }

    @Override
    protected Set<Control> getFocusableControls() {
        final Set<Control> controls = new HashSet<>();
        if (owner.statusLine != null) {
            controls.add(owner.statusLine.getControl());
        }
        if (owner.table != null) {
            controls.add(owner.table.getControl());
        }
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

    /** The file list of the pane has no default action of its own. */
    @Nullable
    @Override
    public ActionBase getDefaultAction() {
        return null;
    }
}
