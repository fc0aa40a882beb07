package norterex;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "details" pane of a Mercurial log window: id, author, date, phase, branch and message of the
 * selected revision; a double click selects that revision in the graph again.
 */
public final class BranchesPanel {
    @Nullable
    private List list;
    @Nullable
    private GraphRef selected;
    @Nullable
    private LogSelectionModel selectionModel;

    /**
     * @param repositories the repositories of the log
     * @param commands     runs the log's commands
     * @param paths        formats the paths shown
     * @param dialogParent the log window
     */
    public BranchesPanel(@NotNull Object repositories, @NotNull Repository4 commands, @NotNull Object paths,
                         @NotNull DialogParent dialogParent) {
    }

    @NotNull
    public FocusablePane createPanel(@NotNull FocusGroupTracker tracker, @NotNull LogSashLayout layout) {
        return new FocusablePane("details", "Details", tracker) {
            @NotNull
            @Override
            protected Control buildControl(@NotNull Composite parent) {
                final List control = new List(parent, SWT.SINGLE | SWT.V_SCROLL);
                control.addListener(SWT.DefaultSelection, event -> reveal());
                list = control;
                show();
                return control;
            }

            @Override
            protected Set<Control> getFocusableControls() {
                return list != null ? Collections.singleton(list) : Collections.emptySet();
            }
        };
    }

    /** The graph selection the panel reveals the revision in. */
    public void attach(@NotNull LogSelectionModel selectionModel) {
        this.selectionModel = selectionModel;
    }

    /** Shows the details of the revision, or nothing for null; unchanged refs are shown again only with force. */
    public void select(@Nullable GraphRef ref, boolean force) {
        if (ref == selected && !force) {
            return;
        }
        selected = ref;
        show();
    }

    private void show() {
        final List control = list;
        if (control == null || control.isDisposed()) {
            return;
        }
        control.removeAll();
        final LogEntry2 entry = selected != null ? selected.getInfo() : null;
        if (entry == null) {
            return;
        }
        control.add("Commit: " + entry.getNumber() + ":" + entry.getRevision().getValue());
        control.add("Author: " + entry.getAuthorLine());
        control.add("Date: " + DateFormat.getDateTimeInstance().format(entry.getDate()));
        control.add("Phase: " + entry.getChanges());
        control.add("Branch: " + entry.getTag().getName());
        for (String line : entry.getAuthor().split("\n")) {
            control.add(line);
        }
    }

    private void reveal() {
        if (selectionModel != null && selected != null) {
            selectionModel.setSelectedRows(Collections.singletonList(selected));
        }
    }
}
