package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A result of Find Object: a ref or a commit of a repository.
 */
public final class FindObjectItem {
    /** What the item stands for: the ref or the commit; also the key of its sort order. */
    @NotNull
    final Object orderKey;
    /** The text shown for the item. */
    @NotNull
    final String text;
    @NotNull
    final DataSource repository;
    @Nullable
    final GitRef ref;
    @Nullable
    final GitCommitInfo commit;

    public FindObjectItem(@NotNull GitRef ref, @NotNull DataSource repository) {
        this.orderKey = ref;
        this.text = ref.getShortName();
        this.repository = repository;
        this.ref = ref;
        this.commit = null;
    }

    public FindObjectItem(@NotNull GitCommitInfo commit, @NotNull DataSource repository, @Nullable Object options) {
        this.orderKey = commit;
        this.text = commit.getCommitId().getShortId() + " " + commit.getSubject();
        this.repository = repository;
        this.ref = null;
        this.commit = commit;
    }

    @NotNull
    public DataSource getRepository() {
        return repository;
    }

    @Nullable
    public GitRef getRef() {
        return ref;
    }

    @Nullable
    public GitCommitInfo getCommit() {
        return commit;
    }

    public void render(@NotNull Renderer renderer) {
        renderer.append(text);
    }

    @Override
    public String toString() {
        return text;
    }
}
