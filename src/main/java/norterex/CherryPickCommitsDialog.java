/*
 * Shows the log chooser's commits for the selected node and lets the user take the filtered list
 * through one of two option buttons. CherryPickOptionBase.run calls initOptions with its commit
 * flag. initOptions saves the append-SHA checkbox to preferences, refreshes the node's panel model
 * first when the node is open and one row is selected, and then hands over to loadCommits.
 * loadCommits copies every filtered commit into commits and closes the dialog with id 2. onClosed
 * then saves the commit preference if the commit option is selected, so the getters hold results
 * only after that close.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * 选择要 cherry-pick 到所选节点的提交的对话框。
 */
final class CherryPickCommitsDialog extends AbstractLogChooser implements EditorListener {

    /**
     * Node whose panel model is refreshed before loading, and whose open state decides whether
     * commit messages are validated.
     */
    private final ModelNode node;
    private final ActionBase cherryPickOption;
    private final ActionBase plainCommitOption;
    private final RepoView context;
    /**
     * Created in createDialogArea, so it is null until the dialog area exists; initOptions reads
     * its checkbox state.
     */
    private AgreementEditor editor;
    /**
     * Stays null until loadCommits runs, so getCommits must not be read before the dialog closed
     * through an option.
     */
    private List<CommitId> commits;
    private boolean commitChanges;
    private boolean appendSha;


    /**
     * 创建 CherryPickDialog。
     *
     * @param source The node to cherry-pick into.
     * @param canAmend {@code true} 如果可以启用提交选项。
     * @param commitFactory The log chooser context.
     * @param context The repository / window session.
     * @param settings The roots settings.
     */
    public CherryPickCommitsDialog(@NotNull ModelNode source, boolean canAmend, @NotNull LogChooserContext commitFactory,
                             @NotNull RepoView context, @NotNull RootsSettings settings) {
        // The dialog is keyed "sgCherryPick" and opens over the context's dialog parent.
        super(
                source, "sgCherryPick", Captions.dialogTitle(), Captions.dialogSubtitle(), Icons.cherryPickIcon(), commitFactory,
                context.getDialogParent());
        this.context = context;
        node = source;
        setTitle(Captions.title());
        // Restores the size saved under "git.cherryPick", falling back to 730 by 570.
        restoreSize("git.cherryPick", 730, 570, context.getUiContext());
        cherryPickOption = new CherryPickOptionButton(this, Captions.commitLabel(), true, canAmend);
        cherryPickOption.refreshState();
        // Passes commit=false, so running this option ends in initOptions(false).
        plainCommitOption = new CherryPickOptionBase(this, Captions.yesLabel(), false);
    }

    /**
     * Hands the filtered items to CherryPickValidator, whose ValidationException is left to the
     * caller.
     */
    @Override
    protected void setup(CommitListPanel chooser) throws ValidationException {
        CherryPickValidator.validate(chooser.getFilteredItems());
    }

    /**
     * Any edit refreshes the dialog and then re-checks the commit messages.
     */
    @Override
    public void editorChanged(@NotNull Editor editor) {
        refresh();
        validateCommits();
    }

    @Override
    protected void createButtons(@NotNull ButtonBar buttonBar) {
        Button cherryPickButton = buttonBar.addButton(cherryPickOption, ButtonKind.AFFIRMATION);
        Button noAppendShaButton = buttonBar.addButton(plainCommitOption, ButtonKind.AFFIRMATION);
        buttonBar.addButton(getCancelAction(), ButtonKind.CANCEL);
        focusGroup.add(cherryPickButton);
        focusGroup.add(noAppendShaButton);
        // The default button follows isCommitOptionSelected, so it needs both the option's
        // selection and the saved commit preference.
        setDefaultButton(this.isCommitOptionSelected() ? cherryPickButton : noAppendShaButton);
    }

    /**
     * Both options share one enabled state, so neither can run while the other is blocked.
     */
    @Override
    protected void setOkEnabled(boolean enabled) {
        cherryPickOption.setEnabled(enabled);
        plainCommitOption.setEnabled(enabled);
    }

    @Override
    protected ActionBase getDefaultAction() {
        return this.isCommitOptionSelected() ? cherryPickOption : plainCommitOption;
    }

    /**
     * Builds the chooser area with the editor below it and hooks validation to row selection.
     */
    @Override
    @NotNull
    protected Control createDialogArea(@NotNull Composite composite) {
        Composite panel = Widgets.createPanel(composite);
        Control chooserArea = this.createPanel(panel);
        CommitListPanel chooser = this.getListPanel();
        CommitListSetup.apply(chooser, this.node, new ColorSettings(composite.getDisplay()));
        // Each selection change re-runs the empty-message check on the filtered list.
        chooser.getGraph().addListener((RowSelectionListener)() -> {
            this.validateCommits();
        });
        this.editor = new AgreementEditor(Captions.editorLabel(), panel);
        // The checkbox starts from the saved append-SHA preference, which is false when nothing is
        // stored.
        this.editor.setSelected(CherryPickDialogAction.isAppendShaEnabled(this.context.getCommits()));
        this.layoutToolbar(this.focusGroup);
        this.editor.setFocusGroup(this.focusGroup);
        // The chooser goes in the current row inside begin/end, then the editor in the next row.
        GridBuilder grid = GridBuilder.create(panel);
        grid.begin();
        grid.add(chooserArea, grid.currentRow(), 0);
        grid.end();
        grid.add(this.editor, grid.nextRow(), 0);
        return panel;
    }

    @Override
    protected void onClosed(int buttonId) {
        super.onClosed(buttonId);
        // Id 2 is the one loadCommits closes with, so the preference is saved only for a close
        // that went through an option.
        if (buttonId == 2) {
            if (this.cherryPickOption.isSelected()) {
                // Saves the commitChanges value from loadCommits as the default for the next
                // dialog.
                CherryPickDialogAction.setCommitEnabled(this.commitChanges, this.context.getCommits());
            }
        }
    }

    @NotNull
    public List<CommitId> getCommits() {
        return this.commits;
    }

    public boolean isCommitChanges() {
        return this.commitChanges;
    }

    public boolean isAppendSha() {
        return appendSha;
    }

    private boolean isCommitOptionSelected() {
        // Needs both conditions: the option selected and the stored preference, which defaults to
        // true.
        return this.cherryPickOption.isSelected() && CherryPickDialogAction.isCommitEnabled(this.context.getCommits());
    }

    void initOptions(boolean commitChanges) {
        // Saves the checkbox to the preferences before loading, so the next dialog starts from it.
        appendSha = this.editor.isSelected();
        CherryPickDialogAction.setAppendShaEnabled(appendSha, this.context.getCommits());
        // Refreshes the panel model under a progress task only for an open node with a single
        // selection; the load then runs after that task.
        if (this.getListPanel().getSingleSelection() != null && this.node.isOpen()) {
            ProgressTasks.run("Cherry-Pick", this.node.getPanelModel().refresh(), this.getDialogParent(), () -> {
                this.loadCommits(commitChanges);
            });
        } else {
            this.loadCommits(commitChanges);
        }

    }

    private void loadCommits(boolean commitChanges) {
        // Marks the dialog as not loaded before the list is rebuilt.
        this.setLoaded(false);
        this.commitChanges = commitChanges;
        // Makes a fresh list on each call, so getCommits never holds commits from an earlier load.
        this.commits = new ArrayList();
        Iterator<LogGraphCommit> iterator = this.getListPanel().getFilteredItems().iterator();
        while(iterator.hasNext()) {
            LogGraphCommit item = iterator.next();
            this.commits.add(item.getCommit());
        }
        // Closes with id 2, which onClosed checks before saving the commit preference.
        this.close(2);
    }

    /**
     * Sets an error when any filtered commit has a blank message, and clears it otherwise; a
     * closed node always clears it.
     */
    private void validateCommits() {
        if (this.node.isOpen()) {
            Iterator<LogGraphCommit> iterator = this.getListPanel().getFilteredItems().iterator();
            while(iterator.hasNext()) {
                LogGraphCommit item = iterator.next();
                // trimToNull turns a whitespace-only message into null, so "  " counts as missing.
                if (StringHelpers.trimToNull(item.getMessage()) == null) {
                    this.setErrorMessage(Captions.missingCommitsMessage());
                    return;
                }
            }
        }

        this.setErrorMessage((String)null);
    }

}
