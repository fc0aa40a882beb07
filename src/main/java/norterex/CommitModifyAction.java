/*
 * Handles both answers of a split choice for modifying an earlier commit. Each answer records the
 * choice in the owner's preferences, then starts the modification from the selected node's root.
 */
package norterex;

class CommitModifyAction extends SplitChoiceHandler {
    final CommitId commit;
    final HistoryCommitNode selection;
    final CommitModifyMenu owner;

    CommitModifyAction(CommitModifyMenu owner, CommitId commit, HistoryCommitNode selection) {
        super();
        this.owner = owner;
        this.commit = commit;
        this.selection = selection;
    }

    @Override
    protected void runUnsplit() {
        this.applyModify(false);
    }

    @Override
    protected void runSplit() {
        this.applyModify(true);
    }

    private void applyModify(boolean split) {
        // The value is stored inverted, so true means the unsplit answer was chosen.
        this.owner.context.getPreferences().putBoolean("modifyNotSplit", !split);
        RebaseUtil.modifyPreviousCommit(this.commit, split, this.selection.getRoot(), this.owner.context);
    }
}
