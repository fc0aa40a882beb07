/*
 * Shows the commits being squashed, with one editable message built from all their messages and,
 * when enabled, a list for picking whose authorship to keep. A setting decides whether the oldest
 * commit is preselected. On OK, saveResult copies the message and selection into fields that
 * SquashTask reads after the dialog closes.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class SquashDialog extends SettingsDialog {

    private final CommitMessageSection editor;
    private final List commits;
    private final boolean showAuthorship;
    final LastChangedProvider settings;

    private ComboBase authorshipList;

    private String message;
    private EditableCommit selectedCommit;

    public SquashDialog(@NotNull List commits, @NotNull CommitMessageSection editor, boolean showAuthorship, @NotNull LastChangedProvider settings, @NotNull UiContext ui, @NotNull DialogParent dialogParent) {
        super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgHistorySquash", "Squash multiple commits", "The selected commits will be replaced by one squashed commit containing all changes of the individual commits.", null, dialogParent);
        this.editor = editor;
        this.commits = commits;
        this.showAuthorship = showAuthorship;
        this.settings = settings;

        setTitle("Squash Commits");
        getOkButton().setText("Squash Commits");

        // Restores the size stored under this key and falls back to 630 by 400.
        initSize("git.squashCommits", 630, 400, ui);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite composite) {
        final Composite container = Widgets.createComposite(composite);

        final Control editorGroup = editor.createControl(getEditorRegistry(), null, container);

        if (showAuthorship) {
            authorshipList = new AuthorshipRenderer(this, "Authorship", container);
            authorshipList.setItems(commits);

            if (selectOldestDateOption.getValue()) {
                // Collections.min with CommitTimeComparator picks the earliest commit date; on
                // equal dates it keeps the first one found.
                final EditableCommit oldestCommit = (EditableCommit) Collections.min(commits, new CommitTimeComparator(this));
                authorshipList.select(oldestCommit);
            }
        }

        // This local message is separate from the field of the same name; the field is set only in
        // saveResult from the edited text.
        final String message = AbstractSquashAction.combineMessages(commits, given -> (String) ((EditableCommit) given).getMessageParts().first);
        editor.setText(message);

        // Listeners are attached after setText, so loading the initial message happens before the
        // listener is registered.
        editor.addEditorListener(modifyListener);

        if (authorshipList != null) {
            authorshipList.addListener(modifyListener);
        }

        final GridBuilder layout = GridBuilder.create(container);
        layout.addFillColumn();
        layout.addFillRow();
        layout.addGapRow();
        layout.addDefaultRow();

        layout.addSpan(editorGroup, 0, 0, 1, 3);

        if (authorshipList != null) {
            // Column 1 is the gap, so the authorship list is placed in column 2 beside the editor.
            layout.addGapColumn();
            layout.addDefaultColumn();

            layout.add(authorshipList.getControl(), 2, 0);
        }

        return container;
    }

    @Override
    protected void saveResult() {
        // Stored before super.saveResult so the values are in place for whoever reads them when
        // the dialog completes.
        message = editor.getText();
        selectedCommit = authorshipList != null ? (EditableCommit) authorshipList.getSelectedItem() : null;

        super.saveResult();
    }

    @Nullable
    public String getMessage() {
        return message;
    }

    @Nullable
    public EditableCommit getSelectedCommit() {
        return selectedCommit;
    }

    /**
     * Static, so it is initialized with the class before any dialog calls createContent.
     */
    private static final com.miratra.q.core.prop.BooleanProperty selectOldestDateOption = new @QPropDescB(key = "squash.selectOldestDate", def = false, needsRestart = false, desc = "By default, in the squash dialog the newest date is preselected. Select this option to preselect the oldest date.") SquashOldestDateOption();
}
