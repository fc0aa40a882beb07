/*
 * A task whose only work is to mark its owning ConflictResolveListener as resolved.
 */
package norterex;

class DelegatingTask extends Task {
    final ConflictResolveListener owner;

    DelegatingTask(ConflictResolveListener owner) {
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.markResolved();
    }
}
