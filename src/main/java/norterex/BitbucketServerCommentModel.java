/*
 * Groups a repository's Bitbucket Server comments by commit. fetchRefs puts root comments into
 * per-commit lists and keeps each list in CommentOrder.DEFAULT order. fetchResults turns reply
 * comments into ChildComment nodes: replies without a parent comment become top-level entries per
 * commit and ref, and the rest are hung under their parent nodes. Both methods look up each
 * comment's ref name in the refs map and expect a non-null value there.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class BitbucketServerCommentModel extends PullRequestSource {

  public BitbucketServerCommentModel(@NotNull ServerRepository serverRepo, @NotNull GraphProvider graphProvider,
                                     @NotNull RenderOptions renderOptions) {
    super(serverRepo.getRepositories(), graphProvider, renderOptions);
  }

  @Override
  protected Map fetchRefs(@NotNull Collection collection, Map refs, @NotNull RenderOptions renderOptions) {
    Map<CommitId, List<CommentItem>> commentsPerCommit = new HashMap();
    Iterator commentIterator = collection.iterator();

    while(commentIterator.hasNext()) {
      ServerComment comment = (ServerComment)commentIterator.next();
      if (comment instanceof ServerRootComment) {
        List<CommentItem> commentItems = commentsPerCommit
                .computeIfAbsent(comment.getCommitId(), (commitId) -> {
                  return new ArrayList();
                });
        // refs maps a comment's ref name to a string, and a ref name with no entry fails the
        // notNull assertion.
        commentItems.add(new ServerCommentItem(comment, (String)Assertions.notNull(refs.get(comment.getRefName())), renderOptions));
        commentItems.sort(CommentOrder.DEFAULT);
      }
    }

    return commentsPerCommit;
  }

  @Override
  protected PullRequestResults fetchResults(@NotNull Collection collection, Map refs, @NotNull RootedRepository ignored,
                                      @NotNull ExtendedClientEnvironmentFactory clientEnvironmentFactory, @NotNull RenderOptions renderOptions) {
    PullRequestResults perCommit = new PullRequestResults();
    Map<ServerComment, ChildComment> childMap = new HashMap();
    List<ServerReplyComment> replies = new ArrayList();
    Iterator commentIterator = collection.iterator();

    while(commentIterator.hasNext()) {
      ServerComment comment = (ServerComment)commentIterator.next();
      if (comment instanceof ServerReplyComment) {
        ServerReplyComment replyComment = (ServerReplyComment)comment;
        CommitId commitId = replyComment.getCommitId();
        String fileName = (String)Assertions.notNull(refs.get(comment.getRefName()));
        ChildComment commentNode = new ChildComment(replyComment, fileName, renderOptions);
        // Every reply is registered here, including top-level ones, because those can be parents
        // of other replies.
        childMap.put(comment, commentNode);
        if (comment.getParentComment() == null) {
          perCommit.add(commitId, replyComment.getRef().getName(), commentNode);
        } else {
          replies.add((ServerReplyComment)comment);
        }
      }
    }

    // attach replies to their parents in parent order
    List<ServerReplyComment> sortedReplies = CollectionUtils.sorted(replies, (first, second) -> {
      return Comparators.compare(first.getParent(), second.getParent());
    });
    Iterator replyIterator = sortedReplies.iterator();

    while(replyIterator.hasNext()) {
      ServerReplyComment replyComment1 = (ServerReplyComment)replyIterator.next();
      // A parent must itself be a ServerReplyComment from this collection, since only replies are
      // put in childMap.
      ServerComment parent = Assertions.notNull(replyComment1.getParentComment());
      ChildComment commentNode = Assertions.notNull(childMap.get(replyComment1));
      ChildComment parentNode = Assertions.notNull(childMap.get(parent));
      parentNode.addChild(commentNode);
    }

    return perCommit;
  }

}
