/*
 * Dialog for picking one commit to revert, with two affirmative actions: revert and commit, or
 * revert without committing. The commit list is narrowed by MergeableCommitFilter relative to the
 * head commit, and setup checks the filtered items with RevertUtils.validate. loadCommit stores
 * the single selection and the chosen mode, then closes with state 2; onClosed then saves the mode
 * under "git.revert.commit". RevertTask reads getCommitId and isCommitChanges after that.
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class RevertDialog
        extends AbstractLogChooser
        implements EditorListener {
    private final ModelNode context;
    private final ActionBase commitPanel;
    private final ActionBase noCommitPanel;
    private final RepoView options;
    private CommitId commitId;
    /**
     * The mode picked in loadCommit; saved to preferences on close and read by RevertTask.
     */
    private boolean commitChanges;

    public RevertDialog (@NotNull ModelNode context, boolean commitOptionAvailable, @NotNull LogChooserContext options, @NotNull RepoView repoSettings, @NotNull RootsSettings rootsSettings) {
        super(context, "sgRevert", Texts.getTitle(), Texts.getPanelTitle(), Icons.revert(), options, repoSettings.getDialogParent());

        this.options = repoSettings;
        this.context = context;

        setTitle(Texts.getCaption());

        setHelpLabel(Texts.getHelpLabel());

        // Restores the saved dialog size, with 730 x 570 as the default.
        restoreSize("git.revert", 730, 570, repoSettings.getUiContext());

        // The commit action starts selected but is available only when commitOptionAvailable is
        // true.
        commitPanel = new RevertCommitOptionControl(this, Texts.getCommitLabel(), true, commitOptionAvailable);

        commitPanel.refreshState();

        noCommitPanel = new RevertOptionBase(this, Texts.getHelpLabel(), false);
    }

    @Override
    protected void setup (CommitListPanel commitList) throws ValidationException {
        RevertUtils.validate(commitList.getFilteredItems());
    }

    @Override
    public void editorChanged (@NotNull Editor editor) {
        refresh();
    }

    @Override
    protected void createButtons (@NotNull ButtonBar buttons) {
        Button commit = buttons.addButton(commitPanel, ButtonKind.AFFIRMATION);
        Button noCommit = buttons.addButton(noCommitPanel, ButtonKind.AFFIRMATION);
        buttons.addButton(getCancelAction(), ButtonKind.CANCEL);

        focusGroup.add(commit);
        focusGroup.add(noCommit);

        // The default button follows the saved mode, which defaults to commit, but falls back to
        // no-commit while the commit action is disabled.
        setDefaultButton(isCommitChosen() ? commit : noCommit);
    }

    @Override
    protected void setOkEnabled (boolean enabled) {
        // Both affirmative actions stand in for a single OK button, so both are switched together.
        commitPanel.setEnabled(enabled);
        noCommitPanel.setEnabled(enabled);
    }

    @Override
    protected ActionBase getDefaultAction () {
        return isCommitChosen() ? commitPanel : noCommitPanel;
    }

    @NotNull
    @Override
    protected Control createDialogArea (@NotNull Composite parent) {
        Control control = createPanel(parent);

        MergeableCommitFilter filter = MergeableCommitFilter.install(getListPanel(), context.getHeadCommit(),
                new DisplayRef(parent.getDisplay()));
        filter.setFilterEnabled(true);
        // The same filter is also added to the graph through NodeFilterAdapter.
        getListPanel().getGraph().addFilter(new NodeFilterAdapter(filter, false, new DisplayRef(parent.getDisplay())));

        layoutToolbar(focusGroup);

        return control;
    }

    @Override
    protected void onClosed (int state) {
        super.onClosed(state);

        // State 2 is the value loadCommit closes with, so the mode is saved only after a commit
        // was actually picked.
        if (state == 2) {
            options.getPreferences().putBoolean("git.revert.commit", commitChanges);
        }
    }

    @NotNull
    public CommitId getCommitId () {
        // Set only by loadCommit; before that it holds no value.
        return commitId;
    }

    public boolean isCommitChanges () {
        return commitChanges;
    }

    private boolean isCommitChosen () {
        return options.getPreferences().getBoolean("git.revert.commit", true) && commitPanel.isEnabled();
    }

    void loadCommit (boolean commitChanges) {
        SelectedCommit commit = getListPanel().getSingleSelection();
        // Without a single selection the dialog stays open and nothing is stored.
        if (commit == null) {
            return;
        }

        setLoaded(false);
        this.commitChanges = commitChanges;
        this.commitId = commit.getCommitId();

        close(2);
    }
}
