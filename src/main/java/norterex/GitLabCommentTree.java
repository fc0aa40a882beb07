/*
 * Turns a batch of GitLab comments into the structures a pull-request view renders. fetchRefs
 * groups commit notes by commit into sorted lists of CommitCommentItem. fetchResults builds a
 * ChildComment for every discussion note, adds the top-level ones to the result, then hangs each
 * reply under its parent. Both methods look up the account for a comment's repository in
 * repositoryToAccount.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitLabCommentTree extends PullRequestSource {

  private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.gitlab.log.refresh");

  public GitLabCommentTree(@NotNull GitLabHostConfig repositoryConfig, @NotNull GraphProvider repoConfig, @NotNull RenderOptions context) {
    super(repositoryConfig.getRepositories(), repoConfig, context);
  }

  @Override
  @Nullable
  protected Map fetchRefs(@NotNull Collection discussions, Map repositoryToAccount, @NotNull RenderOptions context) {

    // Keyed by CommitId; each value is that commit's list of CommitCommentItem, created on first
    // use.
    Map threadMap = new HashMap<>();
    for (GitLabComment i : (Collection<GitLabComment>) discussions) {
      if (i instanceof GitLabCommitNote) {
        List threads = (List) threadMap.computeIfAbsent(i.getCommit(), (Function<CommitId, List>) commitId -> new ArrayList<>());
        GitLabProject key = i.getRepoRef();
        String owner = (String) repositoryToAccount.get(key);
        // A commit note whose repository has no account is fatal. The whole map is logged first so
        // the missing key can be compared with the keys that are present.
        if (owner == null) {
          LOG.error("No repository account found for comment #" + i.getNoteId() + " (" + key + "), repositoryToAccount=" + repositoryToAccount);
          throw new DetailedException("No repository account found for " + i.getClass());
        }

        CommitCommentItem child = new CommitCommentItem(i, Assertions.notNull(owner), context);
        threads.add(child);
        // Re-sorting after every insert keeps each list ordered by CommentItemOrder.COMPARATOR at
        // all times, at the cost of one sort per note.
        threads.sort(CommentItemOrder.COMPARATOR);
      }
    }

    return threadMap;
  }

  @Override
  @Nullable
  protected PullRequestResults fetchResults(@NotNull Collection discussions, Map repositoryToAccount, @NotNull RootedRepository repo, @NotNull ExtendedClientEnvironmentFactory environmentFactory, @NotNull RenderOptions context) {
    PullRequestResults result = new PullRequestResults();
    // Holds every note's ChildComment, so the second pass can find both a reply and its parent.
    Map threadNoteToComment = new HashMap<>();
    List repliesToSort = new ArrayList<>();

    for (GitLabComment i : (Collection<GitLabComment>) discussions) {
      if (i instanceof GitLabDiscussionNote) {
        GitLabDiscussionNote reviewComment = (GitLabDiscussionNote) i;
        CommitId commitId = reviewComment.getCommit();
        ChildComment child = new ChildComment(reviewComment, Assertions.notNull((String) repositoryToAccount.get(i.getRepoRef())), context);
        threadNoteToComment.put(reviewComment, child);
        // Only parentless notes go into the result. Replies are held back until every ChildComment
        // exists, because a parent may come after its reply in the input.
        if (reviewComment.getParent() == null) {
          result.add(commitId, reviewComment.getSourceInfo().getLabel(), child);
        } else {
          repliesToSort.add(reviewComment);
        }
      }
    }

    // Ordering replies by creation time means each parent receives its children oldest first,
    // whatever order the input had.
    Collection sortedReviewComments = CollectionUtils.sorted(repliesToSort, (Comparator<GitLabDiscussionNote>) (first, second) -> Comparators.compare(first.getCreatedAt(), second.getCreatedAt()));

    for (GitLabDiscussionNote reviewComment : (Collection<GitLabDiscussionNote>) sortedReviewComments) {
      GitLabDiscussionNote parent = Assertions.notNull(reviewComment.getParent());
      ChildComment child = (ChildComment) Assertions.notNull(threadNoteToComment.get(reviewComment));
      // The parent must itself be a discussion note from this same collection; otherwise this
      // assertion fails.
      ChildComment parentComment = (ChildComment) Assertions.notNull(threadNoteToComment.get(parent));
      parentComment.addChild(child);
    }

    return result;
  }
}
