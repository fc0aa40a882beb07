package norterex;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * Builds the filters that find files with wrong line endings after a checkout.
 */
public final class LineEndingFilters {

    private LineEndingFilters() {
    }

    /**
     * A filter for the files of the index.
     */
    @NotNull
    public static LineEndingFilter create(@NotNull GitSvnRepository provider, @NotNull GitRepository repository) throws CommitWalkException {
        return new LineEndingFilter(repository.getRepository(), null, provider.hasConfiguredEol());
    }

    /**
     * A filter for the files of the HEAD commit; the caller makes sure HEAD exists.
     */
    @NotNull
    public static LineEndingFilter createForHead(@NotNull GitSvnRepository provider, @NotNull GitRepository repository) throws CommitWalkException {
        final CommitId head = repository.resolveHeadCommit();
        if (head == null) {
            throw new CommitWalkException("Cannot resolve HEAD commit");
        }
        return new LineEndingFilter(repository.getRepository(), ObjectId.fromString(head.getName()), provider.hasConfiguredEol());
    }
}
