package norterex;

/**
 * A button of the cherry-pick dialog: picks the chosen commits, with or without committing.
 */
class CherryPickOptionBase extends ActionBase {
    private final CherryPickDialog2 dialog;
    private final boolean commit;

    CherryPickOptionBase(CherryPickDialog2 dialog, String title, boolean commit) {
        super(title);
        this.dialog = dialog;
        this.commit = commit;
    }

    @Override
    protected void run() {
        dialog.initOptions(commit);
    }
}
