/*
 * Dialog for picking a commit from the log to merge, offering two affirmation actions: one for
 * committing and one for the working tree. loadTarget takes the single selected commit and runs
 * applyTarget through MergeHelper. applyTarget records the choice and revision, then either starts
 * a background FastForwardCheck or closes with result 2. After closing, the caller reads
 * isCommitChosen, getSelectedRevision and isFastForwardConfirmed. The commit choice is stored in
 * the preferences under "git.merge.commit".
 */
package norterex;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class GitMergeDialog extends AbstractLogChooser
{
	final LogChooserContext parentDialog;
	private final Preferences settings;
	private final boolean skipRefresh;
	final ModelNode repository;
	private final ActionBase commitPanel;
	private final ActionBase branchPanel;

	private GitRevision selectedRevision;
	/**
	 * Package-visible so other code can set it; applyTarget resets it to false on each run.
	 */
	boolean fastForwardConfirmed;
	private boolean commitChosen;

	public GitMergeDialog(@NotNull ModelNode repository, boolean gitOnly,
		LogChooserContext parentDialog, @NotNull UiContext ui, @NotNull Preferences settings,
		@NotNull DialogParent dialogParent)
	{
		super(repository, "sgMerge", Messages.dialogTitle(), Messages.dialogSubtitle(), Icons.getMergeIcon(),
			parentDialog, dialogParent);

		this.parentDialog = parentDialog;
		this.settings = settings;

		this.repository = repository;
		// Except in a Subversion clone, whose merges keep their merge commits, applyTarget runs
		// FastForwardCheck in the background before closing. Otherwise it closes at once.
		this.skipRefresh = !repository.isSvn();

		setTitle(Messages.defaultLabel());

		// The size is restored under the key "git.merge", with 730 by 570 as the default.
		restoreSize("git.merge", 730, 570, ui);

		commitPanel = new FastForwardOnlyPanel(this, Messages.commitLabel(), true, gitOnly);
		commitPanel.refreshState();
		branchPanel = new MergeChoiceAction(this, Messages.workingTreeLabel(), false);
	}

	@Override
	protected void setup(CommitListPanel listPanel) throws ValidationException
	{
		listPanel.findSingleItem("Select the start commit of the branch from where the commits should be merged. " +
			"To merge multiple single commits, use Cherry-Pick instead.");
	}

	@Override
	protected void createButtons(@NotNull ButtonBar buttonBar)
	{
		Button b1 = buttonBar.addButton(commitPanel, ButtonKind.AFFIRMATION);
		Button b2 = buttonBar.addButton(branchPanel, ButtonKind.AFFIRMATION);
		buttonBar.addButton(getCancelAction(), ButtonKind.CANCEL);

		focusGroup.add(b1);
		focusGroup.add(b2);

		// The default button follows shouldCommit, so the committing action is preselected only
		// when the stored preference allows it and commitPanel is selected.
		setDefaultButton(shouldCommit() ? b1 : b2);
	}

	@Override
	protected void setOkEnabled(boolean busy)
	{
		branchPanel.setEnabled(busy);
		commitPanel.setEnabled(busy);
	}

	@Override
	protected ActionBase getDefaultAction()
	{
		return shouldCommit() ? commitPanel : branchPanel;
	}

	@NotNull
	@Override
	protected Control createDialogArea(@NotNull Composite parent)
	{
		Control control = createPanel(parent);

		// The head commit must not be null. The same filter is also added to the graph through
		// NodeFilterAdapter.
		MergeableCommitFilter filter = MergeableCommitFilter.install(getListPanel(),
				Assertions.notNull(repository.getHeadCommit()), new DisplayRef(parent.getDisplay()));
		getListPanel().getGraph().addFilter(new NodeFilterAdapter(filter, false, new DisplayRef(parent.getDisplay())));

		layoutToolbar(focusGroup);

		return control;
	}

	@Override
	protected void onClosed(int result)
	{
		super.onClosed(result);

		// The preference is written only when the dialog closes with result 2 while commitPanel is
		// selected; the value written is the choice made by the last applyTarget.
		if (result == 2 && commitPanel.isSelected())
			settings.putBoolean("git.merge.commit", commitChosen);
	}

	public boolean isCommitChosen()
	{
		return commitChosen;
	}

	public boolean isFastForwardConfirmed()
	{
		return fastForwardConfirmed;
	}

	public GitRevision getSelectedRevision()
	{
		return selectedRevision;
	}

	private boolean shouldCommit()
	{
		// The preference defaults to true when it was never stored.
		return settings.getBoolean("git.merge.commit", true) && commitPanel.isSelected();
	}

	void loadTarget(boolean commit)
	{
		SelectedCommit target = getListPanel().getSingleSelection();
		// Without exactly one selected commit nothing happens and the dialog stays open.
		if (target == null)
			return;

		MergeHelper.run("Merge", repository.getRepositoryPath(), getMonitor(),
			() -> applyTarget(commit, target));
	}

	private void applyTarget(boolean commit, SelectedCommit target)
	{
		// All three fields are set before branching, so both the background check and an immediate
		// close see the current choice.
		commitChosen = commit;
		selectedRevision = MergeHelper.getRevision(target);
		fastForwardConfirmed = false;

		if (skipRefresh)
		{
			String operation = commit ? Messages.commitLabel() : Messages.workingTreeLabel();
			BackgroundRunner.run(new FastForwardCheck(this, target, operation), parentDialog.getTaskRunner(),
				"Refresh", true, true, new RefreshCallback(this), getMonitor());
		}
		else
		{
			close(2);
		}
	}
}
