/*
 * Runs the revert picked in a RevertDialog: it builds a RevertOperation for the single chosen
 * commit with the dialog's commit mode and the owner's options, then hands it to the owner's task
 * runner as "Revert".
 */
package norterex;

import java.util.Collections;

class RevertTask
        extends Task {
    final RevertDialog dialog;
    final ModelNode context;
    final RevertHost owner;

    RevertTask (RevertHost owner, RevertDialog dialog, ModelNode context) {
        this.owner = owner;
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    protected void run () {
        // Set only once the dialog's loadCommit has run.
        CommitId commitId = dialog.getCommitId();
        RevertOperation operation = new RevertOperation(context, Collections.singletonList(commitId),
                dialog.isCommitChanges(), owner.options, owner.options.getCleaner(), owner.options.getHelpLink());
        owner.options.getTaskRunner().run(operation, new TaskName("Revert"));
    }
}
