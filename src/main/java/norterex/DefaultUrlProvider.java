/*
 * Holds a fixed root URL and an optional head URL and reports them through RootLocator; getUrl and
 * getRoot both give the root, getBaseUrl and getHead both give the head, and locality follows the
 * root alone.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The plain locator: a root URL and an optional head URL, both as configured.
 */
public final class DefaultUrlProvider implements RootLocator {

    @NotNull
    private final RepositoryUrl root;
    @Nullable
    private final RepositoryUrl head;

    public DefaultUrlProvider(@NotNull RepositoryUrl root, @Nullable RepositoryUrl head) {
        this.root = root;
        this.head = head;
    }

    @NotNull
    @Override
    public RepositoryUrl getUrl() {
        return root;
    }

    @Nullable
    @Override
    public RepositoryUrl getBaseUrl() {
        return head;
    }

    @Override
    public boolean isLocal() {
        return root.isLocal();
    }

    @NotNull
    @Override
    public RepositoryUrl getRoot() {
        return root;
    }

    @Nullable
    @Override
    public RepositoryUrl getHead() {
        return head;
    }

    @Override
    public String toString() {
        // Prints the root alone, or the root followed by the head in parentheses when a head is
        // set.
        return head == null ? root.toString() : root + " (" + head + ")";
    }
}
