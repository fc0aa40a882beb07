/*
 * Pairs a commit id with a ref pointing at it; equality and hash use both parts. The static refsOf
 * turns a list of such pairs into the list of their refs.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A commit together with a ref pointing at it.
 */
public class ObjectRefPair implements CommitRefPair {
    private final CommitId commitId;
    private final GitRef ref;

    /**
     * The refs of the given CommitRefPair list, in list order.
     */
    @NotNull
    public static List<GitRef> refsOf(@NotNull List pairs) {
        // Each element is cast to CommitRefPair, so an element of another type throws
        // ClassCastException; an empty list gives an empty list.
        final List<GitRef> refs = new ArrayList<>();
        for (Object pair : pairs) {
            refs.add(((CommitRefPair) pair).getCommitRef());
        }
        return refs;
    }

    public ObjectRefPair(@NotNull CommitId commitId, @NotNull GitRef ref) {
        this.commitId = commitId;
        this.ref = ref;
    }

    @Override
    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @Override
    @NotNull
    public GitRef getCommitRef() {
        return ref;
    }

    @Override
    public int hashCode() {
        // Both parts go into the hash, which matches equals comparing both.
        return commitId.hashCode() ^ ref.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ObjectRefPair)) {
            return false;
        }
        final ObjectRefPair other = (ObjectRefPair) obj;
        return Objects.equals(commitId, other.commitId) && Objects.equals(ref, other.ref);
    }

    @Override
    public String toString() {
        // Prints as ref=commit, e.g. a ref printing as main and a commit printing as abc give
        // main=abc.
        return ref + "=" + commitId;
    }
}
