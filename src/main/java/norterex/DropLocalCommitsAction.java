/*
 * Offers dropping the local commits of a pull-request node. perform reads the node's local ref and
 * parses a number from it. If that fails, it shows a message asking the user to remove the ref by
 * hand and stops. Otherwise it asks for confirmation and hands the dialog a DropConfirmAction,
 * which reads the repository, context and provider settings back from this action's
 * package-visible fields.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DropLocalCommitsAction extends ActionBase
{

    private final PullRequestNode node;
    final GraphProvider repository;
    final RepoView appContext;
    final ProviderInfo providerSettings;

    public DropLocalCommitsAction(@NotNull PullRequestNode node, @NotNull GraphProvider repository,
      @NotNull RepoView appContext, @NotNull ProviderInfo providerSettings)
    {
        this.node = node;
        this.repository = repository;
        this.appContext = appContext;
        this.providerSettings = providerSettings;
        setTitle(Messages.get("Drop Local Data"));
    }

    @Override
    protected void perform()
    {
        GitRef localRef = this.node.getPullRequest().getRef();
        // A null result means the ref's name carries no number the parser accepts; this is the
        // only case that skips the confirmation.
        Long number = BranchNumberParser.parseNumber(localRef);
        if (number == null)
        {
            Dialogs.showMessage("sgProviderPullRequestDropInvalidNumber" + providerSettings.getId(),
              getText(), "Could not parse " + providerSettings.getName() +
                                           " number from ref '" + localRef.getName() +
                                           "'.", "'" + localRef.getName() + "' is no valid reference to a local " +
                                                                   providerSettings.getName() +
                                                                   ". Please remove this ref manually.",
              false, this.appContext.getDialogParent());
            return;
        }
        ConfirmDialog dialog = new ConfirmDialog(
          "sgProviderPullRequestDropConfirm" + providerSettings.getId(),
          "Drop " + providerSettings.getTitle(),
          "Do you really want to drop the local commits of " + providerSettings.getName() +
                                       " #" + number + "?", "The " +
                                                               providerSettings.getName() +
                                                               " itself will not be deleted on the server.",
          "Drop", false, this.appContext.getDialogParent());
        // The drop itself happens in DropConfirmAction, which receives the ref rather than the
        // parsed number.
        dialog.open(new DropConfirmAction(this, localRef));
    }
}
