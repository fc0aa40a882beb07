package norterex;

import java.util.Collections;

/**
 * Task handed to the single-commit dialog. It builds a new ToolRunner from the owning task's tool
 * and the builder's file tree, launcher and dialog parent, configures it with the selected ref and
 * no second ref, and executes it.
 */
class ListDiffCompletion extends Task
{
    final SelectSingleCommitDialog task;
    final ListDiffTask owner;
    
    ListDiffCompletion(final ListDiffTask owner, final SelectSingleCommitDialog task) {
        super();
        this.owner = owner;
        this.task = task;
    }
    
    @Override
    protected void run() {
        final ToolRunner runner = ToolRunner.create(this.owner.rule, this.owner.owner.options.getFileTree(), this.owner.owner.resources, this.owner.owner.options.getDialogParent());
        runner.configure(null, null, Collections.emptyList(), this.task.getSelectedRef(), null, this.owner.options.getDirectory(), RemoteUrlFinder.findOriginUrl(this.owner.options));
        runner.execute();
    }
}
