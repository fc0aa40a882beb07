/*
 * Runs the stored action once the pushed-commits warning dialog reports confirmation.
 */
package norterex;

class PushedCommitsListener extends Task {
    final Runnable action;
    final PushedCommitsChecker owner;

    PushedCommitsListener(PushedCommitsChecker owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    protected void onConfirmed() {
        this.action.run();
    }
}
