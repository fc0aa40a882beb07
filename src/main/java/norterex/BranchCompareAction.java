/*
 * Provides an action that compares a subtree's branch with its target path. isEnabled requires
 * subtree info from SubtreeMergeAction.findSubtreeInfo, with a status that matches and is not
 * restricted. perform reads the revision and subtree path from that info and passes them to
 * startCheckout. startCheckout works out which single local branch, if any, stands for the
 * revision. It then opens a SubtreeSplitPage and runs a BranchCompareTask on it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class BranchCompareAction extends AbstractRepoAction
{
   public static void startCheckout( @NotNull GitRevision p_revision, @NotNull RepoPath p_targetPath, @NotNull FileNode p_workingNode, @NotNull RepoView p_repoView )
   {
      RepositoryFacade repositoryFacade = p_workingNode.getRepositoryFacade();

      List<GitRef> refNames = repositoryFacade.getRefStore().getSortedRefNames();
      GitRef ref;
      List<GitRef> equalRefs;

      // Three outcomes. For a remote or branch ref, the local branches whose upstream equals it
      // are collected. For any other GitRef, the ref is used directly. For a revision that is not
      // a ref, there is no ref and equalRefs is an empty list.
      if( p_revision instanceof GitRef )
      {
         final GitRef refName = (GitRef) p_revision;

         //
         // Ref?
         //

         if( refName.isRemoteOrBranch( false ) )
         {
            //
            // Search which branch names have the given ref.
            //

            equalRefs = new ArrayList<>();
            List<GitRef> branches = repositoryFacade.getBranches();
            for( GitRef branch : branches )
            {
               if( p_revision.equals( repositoryFacade.getRefDatabase().getUpstreamOf( branch ) ) )
               {
                  equalRefs.add( branch );
               }
            }
            // Exactly one tracking branch makes it the ref, with equalRefs null. With zero or
            // several, ref is null and equalRefs holds the candidates, for example two local
            // branches that both track the same remote branch.
            ref = equalRefs.size() == 1 ? equalRefs.get( 0 ) : null;
            equalRefs = equalRefs.size() == 1
               ? null
               : equalRefs;
         }
         else
         {
            ref = refName;
            equalRefs = null;
         }
      }
      else
      {
         ref = null;
         // An immutable empty list, unlike the null equalRefs of the ref cases.
         equalRefs = Collections.<GitRef>emptyList();
      }

      BranchChoices localBranches = BranchChoicesFactory.create( refNames, repositoryFacade.getCurrentRef() );

      SubtreeSplitPage subtreeSplitPage = new SubtreeSplitPage( p_targetPath.getNativePath(), p_revision, equalRefs, localBranches, p_repoView.getCommits(), p_repoView.getDialogParent() );
      // A non-null ref fixes the branch to compare. When ref is null, BranchCompareStep falls back
      // to the subtree selected on the page.
      subtreeSplitPage.runTask( new BranchCompareTask( p_repoView, p_workingNode, ref, subtreeSplitPage, p_targetPath ) );
   }

   @SuppressWarnings( "PublicConstructor" )
   public BranchCompareAction( @NotNull RepoView p_repoView )
   {
      super( p_repoView );
   }

   @Override
   public boolean isEnabled( @NotNull BranchStatusHolder p_holder )
   {
      GitBranchNode node = SubtreeMergeAction.findSubtreeInfo( p_holder );
      if( node == null )
      {
         return false;
      }

      BranchStatus branchStatus = node.getOptions();
      // Both conditions must hold: a status that matches with the true flag, and no restriction.
      if( !BranchStatus.matches( branchStatus, true ) || branchStatus.isRestricted() )
      {
         return false;
      }

      return true;
   }

   @Override
   public boolean isEnabledInMenu( @NotNull BranchStatusHolder p_holder )
   {
      return isEnabled( p_holder );
   }

   @Override
   public void perform( @NotNull BranchStatusHolder p_holder )
   {
      FileNode workingNode = p_holder.getSelectedNode();

      // Expected to be non-null because isEnabled requires the same lookup to succeed.
      GitBranchNode mergeName = Assertions.notNull( SubtreeMergeAction.findSubtreeInfo( p_holder ) );
      GitRevision mergeRef = mergeName.getRef();
      RepoPath targetPath = mergeName.getOptions().getSubtreePath( true );
      startCheckout( mergeRef, targetPath, workingNode, repoView );
   }
}
