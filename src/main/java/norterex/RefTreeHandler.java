package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Tree walk handler that keeps refs per path. The refs of a path are those recorded for it and for
 * all its parent directories; what the handler finds while walking is reported to its consumer.
 */
public abstract class RefTreeHandler {
    @NotNull
    protected final GitSvnRepository repository;
    @NotNull
    protected final HeadRefResolver target;
    protected final BranchBinding binding;
    @NotNull
    protected final PathFilter filter;
    private final List<Object> reported = new ArrayList<>();
    /**
     * Receives the path refs and filter rules found during the walk.
     */
    protected final Consumer<Object> consumer = reported::add;

    protected RefTreeHandler(@NotNull GitSvnRepository repository, @NotNull HeadRefResolver target, BranchBinding binding, @NotNull PathFilter filter) {
        this.repository = repository;
        this.target = target;
        this.binding = binding;
        this.filter = filter;
    }

    /**
     * Whether tags may pass and visitors may stop early.
     */
    public abstract boolean isPermitted();

    /**
     * The refs recorded for exactly this path.
     */
    protected abstract Set getRefsFor(String path);

    protected abstract void onRefUpdate(TreeEntry treeEntry, String refPath);

    /**
     * Whether the path is one the handler updates refs for.
     */
    public abstract boolean matchesPath(String path);

    /**
     * Lets the handler update the refs of the entry when it handles its path.
     */
    public final void update(@NotNull TreeEntry treeEntry, @NotNull String path) {
        if (matchesPath(path)) {
            onRefUpdate(treeEntry, path);
        }
    }

    /**
     * Visits the refs of the path, then those of each parent up to the root, until the visitor is
     * done.
     */
    public void visitRefs(@NotNull String path, @NotNull RefVisitor visitor) {
        String current = path;
        while (true) {
            for (Object ref : getRefsFor(current)) {
                if (visitor.isDone()) {
                    return;
                }
                visitor.visitRef((RefEntry) ref);
            }
            if (current.isEmpty()) {
                return;
            }
            current = PathUtils.parentOf(current);
        }
    }

    /**
     * What the handler reported, in report order.
     */
    @NotNull
    public List<Object> getReported() {
        return Collections.unmodifiableList(reported);
    }
}
