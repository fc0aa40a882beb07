/*
 * Sheet dialog that integrates commits from a base branch into a feature branch. When
 * GitFlowSettings allows merging, it offers a choice between merge and rebase; a fetch option
 * always follows. onOk copies the choices into rebaseSelected and fetchSelected, and createTask
 * hands the dialog itself to the IntegrateTask it builds.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class IntegrateDialog extends AbstractDialog {

    private final boolean fetchFirst;
    private final String featureBranch;
    private final boolean rebaseDefault;
    private final BranchState gitFlow;
    final String baseBranch;
    private ChoiceEditor rebaseButton;
    private AgreementEditor fetchButton;
    /**
     * Set in onOk; true when no rebase choice exists, since rebase is then the only mode.
     */
    boolean rebaseSelected;
    boolean fetchSelected;

    public IntegrateDialog(
            boolean fetchFirst,
            @Nullable String featureBranch,
            boolean rebaseDefault,
            @Nullable String currentBranch,
            @NotNull String baseBranch,
            boolean isForDevelop,
            @NotNull BranchState gitFlow,
            @NotNull DialogParent options
    ) {
        super(
                SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE,
                "sgFlowIntegrateDevelop",
                "Integrate commits from '" + baseBranch + "'",
                buildDescription(currentBranch, GitFlowSettings.isMergeAllowed(), isForDevelop),
                options
        );
        this.setHelpId(HelpTopics.integrate());

        this.setIcon(DialogIcons.dialogInfo, IconOverlays.remove);
        this.fetchFirst = fetchFirst;
        this.featureBranch = featureBranch;
        this.rebaseDefault = rebaseDefault;
        this.gitFlow = gitFlow;
        this.baseBranch = baseBranch;
        this.setHeading(isForDevelop ? "Integrate Develop" : "Integrate Base Branch");
        this.getOkButton().setText("Integrate");
    }

    @Override
    protected @NotNull Control createDialogArea(@NotNull Composite parent) {
        Composite panel = Widgets.createComposite(parent);
        ChoiceEditor mergeButton;
        // The merge and rebase choices are built only when merging is allowed, and both share one
        // EditorGroup.
        if (GitFlowSettings.isMergeAllowed()) {
            EditorGroup group = new EditorGroup();
            mergeButton = new ChoiceEditor("Merge from '" + this.baseBranch + "'", group, panel);
            DetailText rebaseBranches = new DetailText();
            this.rebaseButton = new ChoiceEditor("Rebase current feature onto '" + this.baseBranch + "'", group, rebaseBranches, panel);
            if (this.featureBranch != null) {
                rebaseBranches.setText(this.featureBranch);
            }

            // Rebase is enabled only when no feature branch name was given; a given name is shown
            // as detail text under the rebase choice.
            this.rebaseButton.setEnabled(this.featureBranch == null);
            // Rebase starts selected only when it is the default and enabled; otherwise merge
            // does.
            if (this.rebaseDefault && this.featureBranch == null) {
                this.rebaseButton.select();
            } else {
                mergeButton.select();
            }

            mergeButton.addListener(this.inputListener);
            this.rebaseButton.addListener(this.inputListener);
        } else {
            mergeButton = null;
            this.rebaseButton = null;
        }

        this.fetchButton = new AgreementEditor("Fetch latest '" + this.baseBranch + "' commits from remote repository", panel);
        this.fetchButton.addListener(this.inputListener);
        // Enabled and selected both follow fetchFirst: with fetchFirst false the option is greyed
        // out and unticked.
        this.fetchButton.setEnabled(this.fetchFirst);
        this.fetchButton.setSelected(this.fetchFirst);
        GridBuilder builder = GridBuilder.create(panel);
        builder.begin();
        if (mergeButton != null) {
            // mergeButton and rebaseButton are created together, so a merge button implies a
            // rebase button.
            Assertions.check(this.rebaseButton != null);
            builder.add(mergeButton, builder.fillHorizontal(), 0);
            builder.addGap();
            builder.add(this.rebaseButton, builder.fillHorizontal(), 0);
            builder.addSeparator();
        }

        builder.add(this.fetchButton, builder.fillHorizontal(), 0);
        return panel;
    }

    @Override
    protected void onOk() {
        // Without a rebase choice the result counts as rebase, matching the description, which
        // then offers only rebasing.
        this.rebaseSelected = this.rebaseButton == null || this.rebaseButton.isSelected();
        this.fetchSelected = this.fetchButton.isSelected();
        super.onOk();
    }

    public RepositoryTask createTask(RootedRepository currentNode, GitRef repository, StashHolder info, DialogParent options) {
        return new IntegrateTask(this, currentNode, this.gitFlow, repository, options, info);
    }

    /**
     * Assembles a one-sentence description. Example: currentBranch feat, canRebase true and
     * isForDevelop true give Merge or rebase commits from the main development line to the feature
     * branch 'feat'. With a null branch the sentence ends with to the current feature.
     */
    private static String buildDescription(@Nullable String currentBranch, boolean canRebase, boolean isForDevelop) {
        StringBuilder builder = new StringBuilder();
        if (canRebase) {
            builder.append("Merge or rebase");
        } else {
            builder.append("Rebase");
        }

        builder.append(" commits from ");
        if (isForDevelop) {
            builder.append("the main development line");
        } else {
            builder.append("the base branch");
        }

        builder.append(" to the ");
        if (currentBranch != null) {
            builder.append("feature branch '");
            builder.append(currentBranch);
            builder.append("'");
        } else {
            builder.append("current feature");
        }

        builder.append(".");
        return builder.toString();
    }
}
