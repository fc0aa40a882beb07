package norterex;

/**
 * A button of the revert dialog: reverts the chosen commit, with or without committing.
 */
class RevertOptionBase extends ActionBase {
    private final RevertDialog dialog;
    private final boolean commit;

    RevertOptionBase(RevertDialog dialog, String label, boolean commit) {
        super(label);
        this.dialog = dialog;
        this.commit = commit;
    }

    // A revert needs exactly one chosen commit.
    protected boolean isAvailable() {
        return dialog.getListPanel().getSingleSelection() != null;
    }

    @Override
    protected void run() {
        dialog.loadCommit(commit);
    }
}
