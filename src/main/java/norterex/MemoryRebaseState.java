/*
 * Holds a whole rebase plan in memory: a commit-to-replacement map, a commit-to-original map, the
 * set of finished commits, a stack of pending commits, and links from a parent id to a set of
 * commit ids. save does nothing, so none of it is persisted. markDone both records a commit and
 * drops it from the pending stack.
 */
package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.jetbrains.annotations.Nullable;

public class MemoryRebaseState implements RebasePlan {
    protected final Map replacements = new HashMap();
    protected final Map originals = new HashMap();
    protected final Set doneCommits = new HashSet();
    /**
     * peekTodo returns the most recently pushed commit.
     */
    protected final Stack todoCommits = new Stack();
    /**
     * Each parent maps to a HashSet, so adding the same link twice keeps a single copy.
     */
    protected final Map parentLinks = new HashMap();
    protected boolean merging = false;
    protected CommitTarget head;

    public MemoryRebaseState() {
    }

    @Override
    @Nullable
    public GitObjectId getReplacement(GitObjectId parent) {
        return (GitObjectId)this.replacements.get(parent);
    }

    @Override
    @Nullable
    public GitObjectId getOriginal(GitObjectId upstream) {
        return (GitObjectId)this.originals.get(upstream);
    }

    @Override
    public boolean hasLink(GitObjectId parent, GitObjectId commit) {
        Collection parents = (Collection)this.parentLinks.get(parent);
        // A parent that was never linked has no set and yields false rather than failing.
        return parents == null ? false : parents.contains(commit);
    }

    @Override
    public void putReplacement(GitObjectId commit, GitObjectId replacement) {
        this.replacements.put(commit, replacement);
    }

    @Override
    public void putOriginal(GitObjectId commit, GitObjectId original) {
        this.originals.put(commit, original);
    }

    @Override
    public void addLink(GitObjectId parent, GitObjectId commit) {
        Collection parents = (Collection)this.parentLinks.get(parent);
        if (parents == null) {
            parents = new HashSet();
            this.parentLinks.put(parent, parents);
        }

        parents.add(commit);
    }

    @Override
    public void markDone(GitObjectId commit) {
        this.doneCommits.add(commit);
        // Every matching entry is removed, not just the first, so a commit pushed twice leaves the
        // stack completely.
        Iterator it = this.todoCommits.iterator();

        while(it.hasNext()) {
            GitObjectId todo = (GitObjectId)it.next();
            if (todo.equals(commit)) {
                it.remove();
            }
        }

    }

    @Override
    public GitObjectId peekTodo() {
        // Stack.peek throws EmptyStackException when nothing is pending, so callers check hasTodo
        // first.
        return (GitObjectId)this.todoCommits.peek();
    }

    @Override
    public void pushTodo(GitObjectId todo) {
        this.todoCommits.push(todo);
    }

    @Override
    public void setMerging(boolean merging) {
        this.merging = merging;
    }

    @Override
    public boolean hasTodo() {
        return this.todoCommits.size() > 0;
    }

    @Override
    public boolean isMerging() {
        return this.merging;
    }

    @Override
    public CommitTarget getHead() {
        return this.head;
    }

    @Override
    public void setHead(CommitTarget head) {
        this.head = head;
    }

    @Override
    public boolean isDone(GitObjectId commit) {
        return this.doneCommits.contains(commit);
    }

    @Override
    public void save() {
    }

    @Override
    public void clearTodo() {
        this.todoCommits.clear();
    }

    @Override
    public Collection getTodo() {
        // Returns the stack itself, so changes made through the returned collection alter the
        // pending commits.
        return this.todoCommits;
    }
}
