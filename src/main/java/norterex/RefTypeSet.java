package norterex;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import lombok.SneakyThrows;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * Which commits of a repository the ref walk may reach: it stops at the shallow commits of a
 * shallow clone, whose parents are missing.
 */
final class RefTypeSet implements ParentWalker {

    @NotNull
    private final ShallowCommitFilter filter;

    private RefTypeSet(@NotNull ShallowCommitFilter filter) {
        this.filter = filter;
    }

    /**
     * Reading the shallow list fails with OperationFailedException.
     */
    @NotNull
    @SneakyThrows
    static RefTypeSet fromRepository(@NotNull GitRepository repository) {
        final Set shallowIds = new HashSet();
        try {
            for (final ObjectId shallowId : repository.getObjectReader().getShallowCommits()) {
                shallowIds.add(ShaUtils.wrapObjectId(shallowId));
            }
        } catch (IOException | JGitIllegalArgumentException e) {
            throw new OperationFailedException(e);
        }
        return new RefTypeSet(ShallowCommitFilter.forShallowIds(shallowIds));
    }

    @Override
    public void visit(@NotNull CacheNode node, @NotNull ParentVisitor visitor) {
        filter.visit(node, visitor);
    }
}
