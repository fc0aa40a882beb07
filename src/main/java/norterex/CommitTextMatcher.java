package norterex;

import java.util.List;
import java.util.function.Predicate;

final class CommitTextMatcher implements RowMatcher {

   public boolean matchesCommit(LogGraphCommit commit, Predicate predicate) {
      if (commit.getCommitId() == null) {
         return false;
      } else {
         // all searchable texts joined by NUL characters
         StringBuilder builder = new StringBuilder();
         builder.append(commit.getMessage());
         builder.append('\u0000');
         builder.append(commit.getCommitId().getHash());
         builder.append('\u0000');
         builder.append(commit.getAuthor());
         builder.append('\u0000');
         builder.append(commit.getAuthorEmail());
         builder.append('\u0000');
         builder.append(commit.getCommitter());
         builder.append('\u0000');
         builder.append(commit.getCommitterEmail());

         for (CommitRowRef ref : commit.getRefs()) {
            builder.append('\u0000');
            builder.append(ref.getName());
         }

         return predicate.test(builder.toString());
      }
   }

   @Override
   public boolean matches(GraphRow row, Predicate predicate) {
        return this.matchesCommit((LogGraphCommit) row, predicate);
   }
}
