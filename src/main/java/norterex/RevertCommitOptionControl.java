/*
 * A revert dialog action that counts as available only when its base action is available and the
 * enabled flag given at construction is true.
 */
package norterex;

class RevertCommitOptionControl extends RevertOptionBase {
    final boolean enabled;
    final RevertDialog dialog;

    RevertCommitOptionControl (RevertDialog dialog, String label, boolean selected, boolean enabled) {
        super(dialog, label, selected);
        this.dialog = dialog;
        this.enabled = enabled;
    }

    @Override
    protected boolean isAvailable() {
        return super.isAvailable() && enabled;
    }
}
