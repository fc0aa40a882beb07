package norterex;

/**
 * A button of the merge dialog: merges the chosen commit, with or without committing.
 */
class MergeChoiceAction extends ActionBase {
    private final GitMergeDialog dialog;
    private final boolean commit;

    MergeChoiceAction(GitMergeDialog dialog, String label, boolean commit) {
        super(label);
        this.dialog = dialog;
        this.commit = commit;
    }

    // A merge needs exactly one chosen commit.
    protected boolean isAvailable() {
        return dialog.getListPanel().getSingleSelection() != null;
    }

    @Override
    protected void run() {
        dialog.loadTarget(commit);
    }
}
