/*
 * Repository action that merges the current branch selection through MergeActions. It is enabled
 * when the context has a file node and exactly one of the local or remote sides is selected.
 * perform then passes that selection and node to mergeSelected.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
* Action which merges the selected ref.
*/
public final class MergeActionHandler extends AbstractRepoAction
{
	private final MergeActions actions;

	public MergeActionHandler(MergeActions actions, RepoView repoView)
	{
		super(repoView);
		this.actions = actions;
	}

	@Override
	public boolean isEnabled(@NotNull ActionContext context)
	{
		FileNode repository = context.getFileNode();
		if (repository == null)
			return false;

		return actions.hasExactlyOneSide(getSelection(context));
	}

	@Override
	public boolean isVisible(@NotNull ActionContext context)
	{
		BranchSelection selection = getSelection(context);
		if (selection.hasLocalNode())
		{
			// local branch
			GitBranchNode localNode = selection.getLocalNode();
			if (localNode == null)
				return true;

			FileNode repository = context.getFileNode();
			if (repository == null)
				return true;

			BranchState branchState = repository.getBranchState();

			if (branchState == null)
				return true;

			GitRef myRef = repository.getRefName();
			// The action is hidden only when the selected local ref is in the branch state and the
			// repository's own ref is its upstream, is its push target or is itself in that state.
			// A missing node, state or ref keeps the action visible.
			return !branchState.contains(localNode.getRef()) || myRef == null ||
				!(Objects.equals(myRef, branchState.getUpstream()) ||
				Objects.equals(myRef, branchState.getPushTarget()) ||
				branchState.contains(myRef));
		}
		else if (selection.isMixed())
		{
			return true;
		}
		else
		{
			// A selection with no local node that is also not mixed hides the action.
			return false;
		}
	}

	@Override
	public void perform(@NotNull ActionContext context)
	{
		FileNode node = Assertions.notNull(context.getFileNode());
		actions.mergeSelected(getSelection(context), node);
	}

	@NotNull
	private BranchSelection getSelection(@NotNull ActionContext context)
	{
		return context.getSelection(true);
	}
}
