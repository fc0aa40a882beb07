package norterex;

/**
 * Action that hands its run to the conflict handler's dispatch.
 */
class ActionTask2 extends ActionBase {

    ActionTask2(RepositoryTab owner, ConflictHandler action) {
        super();
        this.owner = owner;
        this.action = action;
    }

    @Override
    protected void runAction() {
        action.dispatch();
    }

    //----------------------------------------------------------------------------------------------
    // Members
    //

    final ConflictHandler action;
    final RepositoryTab owner;

}
