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
    ObjectRef2 getReplacement(ObjectRef2 commit);

    /** The commit the given replacement was made from, or null. */
    @Nullable
    ObjectRef2 getOriginal(ObjectRef2 replacement);

    void putReplacement(ObjectRef2 commit, ObjectRef2 replacement);

    void putOriginal(ObjectRef2 commit, ObjectRef2 original);

    boolean hasLink(ObjectRef2 parent, ObjectRef2 commit);

    void addLink(ObjectRef2 parent, ObjectRef2 commit);

    /** Marks the commit done and drops it from the commits to do. */
    void markDone(ObjectRef2 commit);

    boolean isDone(ObjectRef2 commit);

    /** The next commit to do. */
    ObjectRef2 peekTodo();

    void pushTodo(ObjectRef2 commit);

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
