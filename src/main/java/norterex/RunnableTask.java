/*
 * A task that first marks its owning ConflictResolveListener as resolved and then runs the
 * supplied action. If markResolved throws, the action does not run.
 */
package norterex;

class RunnableTask extends AbstractTask {
    final Runnable action;
    final ConflictResolveListener owner;

    RunnableTask(ConflictResolveListener owner, Runnable action) {
        this.owner = owner;
        this.action = action;
    }

    @Override
    protected void execute() {
        this.owner.markResolved();
        this.runAction();
    }

    @Override
    protected void runAction() {
        this.action.run();
    }
}
