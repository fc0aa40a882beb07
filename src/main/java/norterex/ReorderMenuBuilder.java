/*
 * Fills the context menu for commits in fixed groups: log, message and author editing with squash
 * and a reorder hint, checkout and branch creation, merge, cherry-pick, revert and rebase, push
 * and reset, then fixup and copy items.
 */
package norterex;

class ReorderMenuBuilder extends MenuContributor {
    final MenuFactory host;

    ReorderMenuBuilder(MenuFactory host, ActionMap context) {
        super(context);
        this.host = host;
    }

    @Override
    protected void populate(ActionSet set) {
        set.addItem(CommandIds.log);

        set.addSeparator();

        set.addItem(CommandIds.editCommitMessage);
        set.addItem(CommandIds.editCommitAuthor);
        set.addItem(CommandIds.squashCommits);

        // Adds a plain label, not a command; the tab separates its text from the Drag & Drop hint,
        // as in SWT menu text, where a tab precedes the accelerator column.
        set.getMenu().addLabel("Reorder Commits\tDrag & Drop");

        set.addSeparator();

        set.addItem(CommandIds.checkout);
        set.addItem(CommandIds.branchAdd);
        set.addItem(CommandIds.branchAddTag);

        set.addSeparator();

        set.addItem(CommandIds.merge);
        set.addItem(CommandIds.cherryPick);
        set.addItem(CommandIds.revert);
        set.addItem(CommandIds.rebaseHeadTo);

        set.addItem(CommandIds.rebaseInteractive);
        set.addItem(CommandIds.branchSplit);

        set.addSeparator();

        set.addItem(CommandIds.pushCommits);
        set.addItem(CommandIds.reset);
        set.addItem(CommandIds.resetAdvanced);

        set.addSeparator();

        set.addItem(CommandIds.fixup);
        set.addItem(CommandIds.copyCommitMessage);
        set.addItem(CommandIds.copyCommitHash);
    }
}
