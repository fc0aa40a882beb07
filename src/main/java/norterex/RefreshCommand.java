/*
 * Action that asks the owning controller for a forced refresh, with nothing to run afterwards.
 */
package norterex;

class RefreshCommand extends ActionBase {
    final ChooserController owner;

    RefreshCommand(ChooserController owner, String entity) {
        super(entity);
        this.owner = owner;
    }

    @Override
    protected void execute() {
        this.owner.refresh(true, NoOp.INSTANCE);
    }
}
