package norterex;

/**
 * Action that hands its run to the conflict handler's dispatch.
 */
class ConflictOrOpenAction extends ActionBase {

    ConflictOrOpenAction(RepositoryTab owner, ConflictHandler action) {
        super();
        this.owner = owner;
        this.action = action;
    }

    @Override
    protected void runAction() {
        // A row the conflict handling does not take is opened, as the tree's default action does.
        if (!action.dispatch()) {
            owner.toolbarContext.getMenuRoot().getAction(CommandIds.repositoryOpen).invoke();
        }
    }

    //----------------------------------------------------------------------------------------------
    // Members
    //

    final ConflictHandler action;
    final RepositoryTab owner;

}
