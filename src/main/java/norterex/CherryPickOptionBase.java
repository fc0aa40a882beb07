package norterex;

/**
 * A button of the cherry-pick dialog: picks the chosen commits, with or without committing.
 */
class CherryPickOptionBase extends ActionBase {
    private final CherryPickCommitsDialog dialog;
    private final boolean commit;

    CherryPickOptionBase(CherryPickCommitsDialog dialog, String title, boolean commit) {
        super(title);
        this.dialog = dialog;
        this.commit = commit;
    }

    @Override
    protected void run() {
        dialog.initOptions(commit);
    }
}
