/*
 * Option that is enabled only when the base option is enabled and the amend flag given at
 * construction is true.
 */
package norterex;

/**
 * 仅在允许提交时才启用的选项。
 */
class CherryPickOptionButton extends CherryPickOptionBase {
    final boolean amend;
    final CherryPickCommitsDialog dialog;

    CherryPickOptionButton(CherryPickCommitsDialog dialog, String title, boolean commit, boolean amend) {
        super(dialog, title, commit);
        this.dialog = dialog;
        this.amend = amend;
    }

    @Override
    protected boolean isEnabled() {
        return super.isEnabled() && amend;
    }
}
