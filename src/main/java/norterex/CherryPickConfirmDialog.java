/*
 * Confirmation dialog for a cherry-pick that adds an append-SHA checkbox and, when allowed, a
 * separate commit button. Its choices are stored as preferences on the owner's commit store and
 * passed to the CherryPickCallback. createDialogArea must run before buttonPressed, because the
 * checkbox is created there.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 在 cherry-pick 之前请求确认的对话框，并提供是否附加 SHA 的选项。
 *
 */
class CherryPickConfirmDialog extends DialogBase {
    /**
     * Set from the caller's amend check; false hides the commit button and leaves the stored
     * commit preference untouched.
     */
    final boolean withCommit;
    final CherryPickCallback callback;
    final CherryPickBase owner;
    private AgreementEditor editor;

    CherryPickConfirmDialog(
            CherryPickBase owner, DialogType type, String key, String title, String message, String detail, DialogParent dialogParent,
            boolean withCommit, CherryPickCallback callback) {
        super(type, key, title, message, detail, dialogParent);
        this.owner = owner;
        this.withCommit = withCommit;
        this.callback = callback;
    }

    @Override
    protected Control createDialogArea(Composite parent, int style, TabOrderGroup focusGroup) {
        Composite panel = Widgets.createPanel(parent);
        Control icon = super.createDialogArea(panel, style, focusGroup);
        editor = new AgreementEditor(Captions.editorLabel(), panel);
        // The checkbox starts from the stored append-SHA preference, so the last choice carries
        // over.
        editor.setSelected(CherryPickDialogAction.isAppendShaEnabled(owner.context.getCommits()));
        editor.setFocusGroup(focusGroup);
        GridBuilder grid = GridBuilder.create(panel);
        grid.begin();
        grid.nextRow();
        grid.add(icon, 0, 0);
        grid.end();
        grid.add(editor, grid.currentRow(), 0);
        return panel;
    }

    @Nullable
    @Override
    protected Button createDefaultButton(@NotNull ButtonBar buttonBar, @NotNull TabOrderGroup focusGroup) {
        Button commit =
                withCommit ? createButton("Cherry-Pick & Commit", 8, ButtonKind.AFFIRMATION,
                                          buttonBar, focusGroup) : null;
        // Button ids map to the outcome: 8 commits, 4 only picks, -1 cancels.
        Button yes = createButton(Captions.yesLabel(), 4, ButtonKind.AFFIRMATION, buttonBar, focusGroup);
        createButton(Messages.cancel(), -1, ButtonKind.CANCEL, buttonBar, null);
        // The commit button is the default only if it exists and the stored commit preference is
        // on; otherwise Yes is the default.
        return commit != null && CherryPickDialogAction.isCommitEnabled(owner.context.getCommits()) ? commit : yes;
    }

    @Override
    protected void buttonPressed(int button) {
        boolean appendSha = editor.isSelected();
        super.buttonPressed(button);
        // Cancel or any other id stores nothing and never calls the callback.
        if (button == 8 || button == 4) {
            boolean commitChanges = button == 8;
            if (withCommit) {
                CherryPickDialogAction.setCommitEnabled(commitChanges, owner.context.getCommits());
            }
            CherryPickDialogAction.setAppendShaEnabled(appendSha, owner.context.getCommits());
            callback.cherryPick(commitChanges, appendSha);
        }

    }
}
