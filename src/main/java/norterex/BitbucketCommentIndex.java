/*
 * Turns a collection of Bitbucket comments into two views: fetchRefs groups the commit comments
 * into sorted lists by commit id, and fetchResults builds one component per thread comment. In
 * fetchResults, top-level thread comments are registered with the results by commit and thread,
 * and each reply is attached to its parent's component. Both methods look up each comment's label
 * by its key in the labels map, and both fail through Assertions.notNull when a label is missing.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BitbucketCommentIndex extends PullRequestSource {
	
	public BitbucketCommentIndex (
		@NotNull BitbucketConfiguration config,
		@NotNull GraphProvider graph,
		@NotNull RenderOptions renderOptions
	) {
		super(config.getRepositories(), graph, renderOptions);
	}
	
	@Override
	protected Map fetchRefs (
		@NotNull Collection commentItems,
		Map labels,
		@NotNull RenderOptions renderOptions
	) {
		Map refs=new HashMap<>();
		
		for (BitbucketComment apiComment : (Collection<BitbucketComment>)commentItems) {
			if (apiComment instanceof BitbucketCommitComment) {
				// There is one list per commit id, and the first comment seen for a commit creates
				// it.
				List list = (List)refs.computeIfAbsent(apiComment.getCommitId(), commitId -> new ArrayList<>());
				list.add(new HostedCommitComment(
					apiComment,
					(String)Assertions.notNull(labels.get(apiComment.getKey())),
					renderOptions));
				
				// Sorting after every add keeps the list in CommitCommentComparator order,
				// whatever order the input arrives in.
				list.sort(CommitCommentComparator.INSTANCE);
			}
		}
		
		return refs;
	}
	
	@Override
	protected PullRequestResults fetchResults (
		@NotNull Collection commentItems,
		Map labels,
		@NotNull RootedRepository commandContext,
		@NotNull ExtendedClientEnvironmentFactory environmentFactory,
		@NotNull RenderOptions renderOptions
	) {
		
		PullRequestResults result=new PullRequestResults();
		
		Map components=new HashMap<>();
		List globalComments=new ArrayList<>();
		
		for (final BitbucketComment commentItem : (Collection<BitbucketComment>)commentItems) {
			if (commentItem instanceof BitbucketThreadComment) {
				final BitbucketThreadComment apiComment=(BitbucketThreadComment)commentItem;
				
				final CommitId commitId=apiComment.getCommitId();
				String label=(String)Assertions.notNull(labels.get(commentItem.getKey()));
				
				final ChildComment component=new ChildComment(apiComment, label, renderOptions);
				// Every thread comment gets a component, keyed by the comment itself, so the
				// second pass can find both the parent and the child.
				components.put(commentItem, component);
				
				if (commentItem.getParent()==null) {
					result.add(commitId, apiComment.getThreadId(), component);
				} else {
					// Replies are only collected here and are attached after every component
					// exists, because a parent may come after its child in the input.
					globalComments.add(apiComment);
				}
			}
		}
		
		// Sorting by sort key fixes the order in which replies are added to their parents.
		final List orderedComments=CollectionUtils.sorted(globalComments,
			(Comparator<BitbucketThreadComment>)(k1, k2) -> Comparators.compare(k1.getSortKey(), k2.getSortKey()));
		
		for (final BitbucketThreadComment childComment : (List<BitbucketThreadComment>)orderedComments) {
			final BitbucketComment parentComment=Assertions.notNull(childComment.getParent());
			
			final ChildComment childComponent=(ChildComment)Assertions.notNull(components.get(childComment));
			
			// Fails if the parent is not a thread comment in the same input, because only those
			// comments get a component above.
			final ChildComment parentComponent=(ChildComment)Assertions.notNull(components.get(parentComment));
			
			parentComponent.addChild(childComponent);
		}
		
		return result;
	}
}
