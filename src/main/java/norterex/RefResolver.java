package norterex;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Knows the current branch of a repository and the auxiliary ref each branch is tracked against.
 */
public final class RefResolver {
    @Nullable
    private final GitRef head;
    private final Map<GitRef, GitRef> auxiliaryRefs = new ConcurrentHashMap<>();

    public RefResolver(@Nullable GitRef head) {
        this.head = head;
    }

    /** The current branch, null for a detached HEAD. */
    @Nullable
    public GitRef getHead() {
        return head;
    }

    /** The auxiliary ref of the branch, or null. */
    @Nullable
    public GitRef resolve(@Nullable GitRef ref) {
        return ref != null ? auxiliaryRefs.get(ref) : null;
    }

    public boolean hasAuxiliaryRef(@NotNull GitRef ref) {
        return auxiliaryRefs.containsKey(ref);
    }

    public void setAuxiliaryRef(@NotNull GitRef ref, @NotNull GitRef auxiliaryRef) {
        auxiliaryRefs.put(ref, auxiliaryRef);
    }

    /** The auxiliary ref of the branch, or with no branch given, that of the current branch. */
    @Nullable
    public static GitRef resolve(@NotNull RefResolver resolver, @Nullable GitRef ref, @Nullable BranchState state) {
        return resolver.resolve(ref != null ? ref : resolver.getHead());
    }

    /** The commit a ref points to, following tags; null if it points to no commit. */
    @Nullable
    public static CommitId resolveCommitId(@NotNull Repository repository, @NotNull Ref ref) throws IOException {
        final ObjectId id = ref.getObjectId();
        if (id == null) {
            return null;
        }
        try (RevWalk walk = new RevWalk(repository)) {
            final RevCommit commit = walk.parseCommit(id);
            return CommitId.fromObjectId(commit.copy());
        }
    }
}
