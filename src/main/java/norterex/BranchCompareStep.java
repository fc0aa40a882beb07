/*
 * Runs the branch comparison inside a scheduled repository task, using the inputs held by its
 * BranchCompareTask and the selections on its SubtreeSplitPage.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchCompareStep extends RepositoryTask
{
   final BranchCompareTask task;

   BranchCompareStep( BranchCompareTask p_task, RootedRepository p_repository )
   {
      super( p_repository );
      task = p_task;
   }

   @Override
   @Nullable
   protected Result execute( @NotNull DataSource p_dataSource, @NotNull RepositoryClientEnvironment p_repositoryClientEnvironment, @NotNull Output p_output, @NotNull OperationChangeListener p_changeListener, @NotNull ProgressDisplay p_commitOptions, @NotNull ProgressMonitor p_progressMonitor ) throws OperationFailedException
   {
      // The branch resolved in startCheckout takes precedence. Without it, the subtree selected on
      // the page is used and must be non-null.
      GitRef otherRef = task.branch != null ? task.branch : Assertions.notNull( task.operation.getSelectedSubtree() );
      // The page's rejoin flag is passed as the detached argument of compareBranches.
      boolean detached  = task.operation.isRejoin();
      String prefix = task.operation.getPrefix();
      p_repositoryClientEnvironment.getCommands().compareBranches( task.target, otherRef, prefix, detached, p_output.getMode() );

      // No result object is produced; the work happens through the commands call.
      return null;
   }
}
