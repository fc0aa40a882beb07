package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jgit.transport.RefSpec;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref spec of a fetch or push, e.g. "+refs/heads/*:refs/remotes/origin/*"; an empty source
 * deletes the destination when pushed.
 */
public final class FetchRefSpec {

    @Nullable
    private final String source;
    @Nullable
    private final String destination;
    private final boolean force;

    private FetchRefSpec(@Nullable String source, @Nullable String destination, boolean force) {
        this.source = source;
        this.destination = destination;
        this.force = force;
    }

    @NotNull
    public static FetchRefSpec create(@NotNull String source, @NotNull String destination, boolean force) {
        return new FetchRefSpec(source.isEmpty() ? null : source, destination, force);
    }

    /**
     * Parses the text form; an invalid spec throws IllegalArgumentException.
     */
    @NotNull
    public static FetchRefSpec parse(@NotNull String spec) {
        return of(new RefSpec(spec));
    }

    /**
     * Copies of the JGit specs.
     */
    @NotNull
    public static List<FetchRefSpec> copyAll(@NotNull List<RefSpec> specs) {
        final List<FetchRefSpec> result = new ArrayList<>(specs.size());
        for (RefSpec spec : specs) {
            result.add(of(spec));
        }
        return result;
    }

    @NotNull
    private static FetchRefSpec of(@NotNull RefSpec spec) {
        return new FetchRefSpec(spec.getSource(), spec.getDestination(), spec.isForceUpdate());
    }

    @Nullable
    public String getSource() {
        return source;
    }

    @Nullable
    public String getDestination() {
        return destination;
    }

    public boolean isForce() {
        return force;
    }

    /**
     * The ref the spec takes from, or null when the source side is empty.
     */
    @Nullable
    public GitRef getSourceRef() {
        return source != null ? GitRef.of(source) : null;
    }

    /**
     * The destination ref this spec maps the source ref to, or null if the spec does not match it.
     */
    @Nullable
    public GitRef expandFromSource(@NotNull GitRef ref) {
        if (source == null || destination == null) {
            return null;
        }
        final RefSpec spec = toRefSpec();
        if (!spec.matchSource(ref.getName())) {
            return null;
        }
        return GitRef.of(spec.expandFromSource(ref.getName()).getDestination());
    }

    @NotNull
    public RefSpec toRefSpec() {
        return new RefSpec(toSpecString());
    }

    /**
     * The text form git takes as argument.
     */
    @NotNull
    public String toSpecString() {
        final StringBuilder spec = new StringBuilder();
        if (force) {
            spec.append('+');
        }
        if (source != null) {
            spec.append(source);
        }
        if (destination != null) {
            spec.append(':').append(destination);
        }
        return spec.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FetchRefSpec)) {
            return false;
        }
        return toSpecString().equals(((FetchRefSpec) o).toSpecString());
    }

    @Override
    public int hashCode() {
        return toSpecString().hashCode();
    }

    @Override
    public String toString() {
        return toSpecString();
    }
}
