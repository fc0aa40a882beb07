package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lets the user rearrange the commits of an interactive rebase: move them, squash a commit into
 * the one above, split it off again, stop to edit it, or drop it. Each row is one commit of the
 * result; after OK, getGroups gives the rows as rebase groups, oldest first.
 */
final class InteractiveRebaseDialog extends AbstractDialog {
    @Nullable
    private final Project project;
    private final boolean hasMergeCommits;
    /**
     * Row order is the rebase order, oldest first. A row's index equals its table item's index
     * because refresh recreates all items from this list.
     */
    private final List<Row> rows = new ArrayList<>();
    private Table table;
    private Button upButton;
    private Button downButton;
    private Button squashButton;
    private Button splitButton;
    private Button editButton;
    private Button dropButton;

    /**
     * @param commits         the entries of the todo list, oldest first
     * @param project         the bug tracker links shown in the messages, if any
     * @param hasMergeCommits whether merge commits are rebased, which are not kept as merges
     */
    InteractiveRebaseDialog(@NotNull List commits, @Nullable Project project, @NotNull ConfigManager config, @NotNull RebaseOptions settings,
                            boolean hasMergeCommits, @NotNull DialogParent parent) {
        super(SWT.SHEET | SWT.DIALOG_TRIM, "sgInteractiveRebase", "Interactive Rebase",
              "Reorder, squash, edit or drop the commits to rebase. The oldest commit is at the top.", parent);
        this.project = project;
        this.hasMergeCommits = hasMergeCommits;
        // For the entries pick A, fixup B, pick C the rows become [A, B] and [C]. A non-pick entry
        // that comes first still gets a row of its own, since there is no row to join.
        for (TodoEntry entry : (List<TodoEntry>) commits) {
            // A fixup entry is squashed into the commit before it.
            if (!entry.pick && !rows.isEmpty()) {
                rows.get(rows.size() - 1).entries.add(entry);
            } else {
                rows.add(new Row(entry));
            }
        }
        setWindowTitle("Interactive Rebase");
    }

    /**
     * The commits to rebase, in the order and combination the user chose.
     */
    @NotNull
    public List getGroups() {
        // Dropped rows are left out. Each other row becomes one group whose commit ids keep the
        // row's entry order, so the rows [A, B] and [C] give the groups [A, B] and [C].
        List<RebaseGroup> groups = new ArrayList<>();
        for (Row row : rows) {
            if (row.drop) {
                continue;
            }
            List<CommitId> ids = new ArrayList<>();
            for (TodoEntry entry : row.entries) {
                ids.add(entry.commit);
            }
            // The edit flag is passed on only for a single-commit row, matching toggleEdit, which
            // also refuses rows of several entries.
            groups.add(new RebaseGroupImpl(ids, Collections.emptyList(), row.edit && ids.size() == 1));
        }
        return groups;
    }

    @Override
    @NotNull
    protected Control createControl(@NotNull Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout(2, false));

        table = new Table(panel, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
        table.setHeaderVisible(true);
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true);
        tableData.widthHint = 600;
        tableData.heightHint = 300;
        table.setLayoutData(tableData);
        new TableColumn(table, SWT.LEFT).setText("Action");
        new TableColumn(table, SWT.LEFT).setText("Commit");
        new TableColumn(table, SWT.LEFT).setText("Message");
        // Each selection change re-evaluates which buttons apply to the selected row.
        table.addListener(SWT.Selection, event -> updateButtons());

        Composite buttons = new Composite(panel, SWT.NONE);
        buttons.setLayout(new GridLayout(1, true));
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        upButton = createButton(buttons, "Move Up", () -> move(-1));
        downButton = createButton(buttons, "Move Down", () -> move(1));
        squashButton = createButton(buttons, "Squash with Previous", this::squash);
        splitButton = createButton(buttons, "Split Last Commit Off", this::split);
        editButton = createButton(buttons, "Stop to Edit", this::toggleEdit);
        dropButton = createButton(buttons, "Drop", this::toggleDrop);

        if (hasMergeCommits) {
            setWarningMessage("Merge commits in the rebased range will not be kept as merges.");
        }
        // Fills the table and selects the first row, if there is one, before the columns are
        // packed to fit their text.
        refresh(0);
        for (TableColumn column : table.getColumns()) {
            column.pack();
        }
        return panel;
    }

    @NotNull
    private Button createButton(@NotNull Composite parent, @NotNull String text, @NotNull Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button.addListener(SWT.Selection, event -> action.run());
        return button;
    }

    /**
     * Swaps the selected row with its neighbour: offset -1 moves it up and 1 moves it down. A move
     * past either end, or with nothing selected, does nothing.
     */
    private void move(int offset) {
        int index = table.getSelectionIndex();
        int target = index + offset;
        if (index < 0 || target < 0 || target >= rows.size()) {
            return;
        }
        Collections.swap(rows, index, target);
        refresh(target);
    }

    private void squash() {
        int index = table.getSelectionIndex();
        if (index <= 0) {
            return;
        }
        // The selected row's entries are appended to the row above, which then becomes a squash
        // and so loses its edit flag. The removed row's own edit and drop flags are discarded,
        // while the row above keeps its drop flag.
        Row row = rows.remove(index);
        Row previous = rows.get(index - 1);
        previous.entries.addAll(row.entries);
        previous.edit = false;
        refresh(index - 1);
    }

    private void split() {
        int index = table.getSelectionIndex();
        if (index < 0 || rows.get(index).entries.size() < 2) {
            return;
        }
        Row row = rows.get(index);
        // Only the last entry is split off, into a new row right below, so [A, B, C] becomes [A,
        // B] followed by [C].
        TodoEntry last = row.entries.remove(row.entries.size() - 1);
        rows.add(index + 1, new Row(last));
        refresh(index + 1);
    }

    private void toggleEdit() {
        int index = table.getSelectionIndex();
        // Edit is offered only for a row of exactly one entry, since getAction shows a row of
        // several entries as a squash.
        if (index < 0 || rows.get(index).entries.size() != 1) {
            return;
        }
        Row row = rows.get(index);
        row.edit = !row.edit;
        refresh(index);
    }

    private void toggleDrop() {
        int index = table.getSelectionIndex();
        if (index < 0) {
            return;
        }
        Row row = rows.get(index);
        row.drop = !row.drop;
        refresh(index);
    }

    private void refresh(int selection) {
        // All items are rebuilt rather than updated, so each row change in the actions needs only
        // this one call.
        table.removeAll();
        for (Row row : rows) {
            TableItem item = new TableItem(table, SWT.NONE);
            item.setText(new String[]{row.getAction(), row.getCommits(), row.getMessage(project)});
        }
        if (!rows.isEmpty()) {
            // The requested index is clamped to the last row, e.g. 3 with three rows selects index
            // 2.
            table.setSelection(Math.min(selection, rows.size() - 1));
        }
        updateButtons();
        // Dropping every commit leaves nothing to rebase.
        boolean anyKept = false;
        for (Row row : rows) {
            anyKept |= !row.drop;
        }
        // With no rows at all anyKept stays false, so OK is disabled then too.
        getOkButton().setEnabled(anyKept);
    }

    /**
     * Enables each button on the same condition its action checks, so a disabled button matches an
     * action that would return without change. With no selection the index is -1 and every button
     * is disabled.
     */
    private void updateButtons() {
        int index = table.getSelectionIndex();
        Row row = index >= 0 ? rows.get(index) : null;
        upButton.setEnabled(index > 0);
        downButton.setEnabled(index >= 0 && index < rows.size() - 1);
        squashButton.setEnabled(index > 0);
        splitButton.setEnabled(row != null && row.entries.size() > 1);
        editButton.setEnabled(row != null && row.entries.size() == 1);
        dropButton.setEnabled(row != null);
    }

    /**
     * One commit of the result: the first entry is picked, the others are squashed into it.
     */
    private static final class Row {
        /**
         * Never empty: a row starts with one entry, and split removes entries only from rows of
         * two or more.
         */
        final List<TodoEntry> entries = new ArrayList<>();
        boolean edit;
        boolean drop;

        Row(@NotNull TodoEntry entry) {
            entries.add(entry);
        }

        @NotNull
        String getAction() {
            // Drop wins over every other state, and a row of three entries shows "squash 3"
            // whatever its edit flag.
            if (drop) {
                return "drop";
            }
            if (entries.size() > 1) {
                return "squash " + entries.size();
            }
            return edit ? "edit" : "pick";
        }

        @NotNull
        String getCommits() {
            StringBuilder result = new StringBuilder();
            for (TodoEntry entry : entries) {
                if (result.length() > 0) {
                    result.append(", ");
                }
                // Shortened ids are joined with ", " in entry order.
                result.append(CommitIdFormat.shorten(entry.commit));
            }
            return result.toString();
        }

        /**
         * The subject of the first commit, with its bug ids shown as their link texts.
         */
        @NotNull
        String getMessage(@Nullable Project project) {
            // Without a project the raw subject is returned. Otherwise the pieces the linker
            // reports are concatenated, and the additional text passed to reportWithDetail is
            // ignored.
            String subject = entries.get(0).commitInfo.getSubject();
            if (project == null) {
                return subject;
            }
            StringBuilder result = new StringBuilder();
            new BugIdLinker(project).linkBugIds(subject, new MessageSink() {
                @Override
                public void report(@NotNull String message) {
                    result.append(message);
                }

                @Override
                public void reportWithDetail(@NotNull String message, @NotNull String additional) {
                    result.append(message);
                }
            });
            return result.toString();
        }
    }
}
