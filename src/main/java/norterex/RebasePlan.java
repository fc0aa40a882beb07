package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * The plan and progress of a rebase of Subversion-fetched commits: which commit replaces which,
 * the commits still to do and the head the result goes to. Unlike {@link RebaseState}, which reads
 * the state of a rebase that Git runs, this one is written by the rebaser itself.
 */
public interface RebasePlan {

    /** The commit that replaces the given one, or null when none does. */
    @Nullable
    GitObjectId getReplacement(GitObjectId commit);

    /** The commit the given replacement was made from, or null. */
    @Nullable
    GitObjectId getOriginal(GitObjectId replacement);

    void putReplacement(GitObjectId commit, GitObjectId replacement);

    void putOriginal(GitObjectId commit, GitObjectId original);

    boolean hasLink(GitObjectId parent, GitObjectId commit);

    void addLink(GitObjectId parent, GitObjectId commit);

    /** Marks the commit done and drops it from the commits to do. */
    void markDone(GitObjectId commit);

    boolean isDone(GitObjectId commit);

    /** The next commit to do. */
    GitObjectId peekTodo();

    void pushTodo(GitObjectId commit);

    boolean hasTodo();

    void clearTodo();

    Collection getTodo();

    void setMerging(boolean merging);

    boolean isMerging();

    CommitTarget getHead();

    void setHead(CommitTarget head);

    /** Stores the plan where it is kept, if anywhere. */
    void save();
}
