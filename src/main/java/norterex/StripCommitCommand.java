/*
 * History action that strips the selected commit. accepts allows it only for a selected revision
 * whose phase is not public, and process runs stripCommit. stripCommit first passes the repository
 * through ModifiableCheck for the MQ operation; in its callback it opens a confirmation dialog
 * that is given a StripCommitTask.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

final class StripCommitCommand extends HistoryAction
{
    final CommandHost host;

    public StripCommitCommand(@NotNull ViewState context, @NotNull CommandHost host)
    {
        super(context);
        this.host = host;
        initialize();
    }

    protected boolean isStrippable(@NotNull ViewState context)
    {
        HgChangeset entry = context.getSelectedRevision();
        // Having no selection, or selecting a public commit, disables stripping.
        return entry != null && entry.getChanges() != ChangesetPhase.PUBLIC;
    }

    protected void stripCommit(@NotNull ViewState ctx)
    {
        RepositoryRoot repository = ctx.getRoot();
        ModifiableCheck.check(repository, Collections.singleton(HistoryOperation.MQ), StripTexts.getStripCommitName(), host, () -> {
            // The selected revision is read again inside the callback instead of being captured
            // before the check.
            HgChangeset commit = Check.requireNonNull(ctx.getSelectedRevision());
            ConfirmDialog dlg = new ConfirmDialog("shStripCommitConfirm", StripTexts.getStripCommitName(),
                "Do you want to strip the selected commit and all its descendants from the repository?",
                "Once commits are stripped, they are not accessible anymore and it will be hard to get them back.",
                StripTexts.getStripName(), true, host.getDialogParent());
            // The task keeps this command so that it can reach host when it runs.
            dlg.open(new StripCommitTask(this, repository, commit));
        });
    }

    @Override
    protected boolean accepts(@NotNull GenericNode node)
    {
        return isStrippable((ViewState)node);
    }

    @Override
    protected void process(@NotNull Object node)
    {
        stripCommit((ViewState)node);
    }
}
