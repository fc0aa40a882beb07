/*
 * Runs the stored reorder action once the squash confirmation dialog reports confirmation.
 */
package norterex;

class SquashConfirmListener extends Task {
    final Runnable action;
    final MoveAndSquashCommit owner;

    SquashConfirmListener(MoveAndSquashCommit owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    protected void onConfirmed() {
        this.action.run();
    }
}
