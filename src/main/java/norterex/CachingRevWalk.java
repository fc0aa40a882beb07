package norterex;

import org.eclipse.jgit.lib.AnyObjectId;
import org.eclipse.jgit.lib.ObjectReader;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;

/**
 * A RevWalk that counts the commits it holds in its cache, so that a long walk can replace it by
 * a fresh one to bound the memory.
 */
public final class CachingRevWalk extends RevWalk {

    private int size;

    public CachingRevWalk(@NotNull ObjectReader reader) {
        super(reader);
    }

    /** The number of commits created (and cached) by this walk. */
    public int size() {
        return size;
    }

    @Override
    protected RevCommit createCommit(AnyObjectId id) {
        size++;
        return super.createCommit(id);
    }

    @Override
    protected RevCommit createCommit(AnyObjectId id, int priority) {
        size++;
        return super.createCommit(id, priority);
    }
}
