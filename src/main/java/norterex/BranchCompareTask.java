/*
 * Holds the inputs for one branch comparison. When executed, it schedules a BranchCompareStep on
 * the file tree, and that step reads these fields.
 */
package norterex;

class BranchCompareTask extends Task
{
   final SubtreeSplitPage operation;
   /**
    * Null when startCheckout found no single matching branch.
    */
   final  GitRef branch;
   final FileNode repository;
   final  RepoPath target;
   final  RepoView context;

   BranchCompareTask( RepoView p_context, FileNode p_repository, GitRef p_branch, SubtreeSplitPage p_operation, RepoPath p_target )
   {
      super();
      context = p_context;
      repository = p_repository;
      branch = p_branch;
      operation = p_operation;
      target = p_target;
   }

   @Override
   protected void execute()
   {
      context.getFileTree().schedule( new BranchCompareStep( this, repository ), new TaskName( SubtreeTitles.subtreeSplitTitle() ) );
   }
}
