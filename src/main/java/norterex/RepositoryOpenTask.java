/*
 * Opens a file in blame mode through the host's access hub as a context operation. The private
 * constructor is reached through two factories: forPath takes the path as given, and forDataSource
 * first converts the data source with DataSource.toPath. execute builds the target string from
 * path and line, wraps the revision hash in a SettingsValue with OpenMode.blame, and hands both to
 * openPathWithSelection.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.NorteRexHost;
import com.miratra.norterex.SettingsValue;

/**
 * Opens the blame of a file, optionally at a line and a revision.
 */
public final class RepositoryOpenTask extends AbstractContextOperation {
    @NotNull
    private final Path path;
    /**
     * Null leaves the target without a line suffix.
     */
    @Nullable
    private final Integer line;
    @Nullable
    private final CommitId revision;
    @NotNull
    private final NorteRexHost context;

    private RepositoryOpenTask(@NotNull Path path, @Nullable Integer line, @Nullable CommitId revision, @NotNull NorteRexHost context,
                               @NotNull RepoSettings opener) {
        super(opener);
        this.path = path;
        this.line = line;
        this.revision = revision;
        this.context = context;
    }

    @NotNull
    public static RepositoryOpenTask forDataSource(@NotNull DataSource dataSource, @Nullable Integer line, @Nullable CommitId revision,
                                                   @NotNull VcsType vcsType, @NotNull NorteRexHost context, @NotNull RepoSettings opener) {
        return new RepositoryOpenTask(DataSource.toPath(dataSource), line, revision, context, opener);
    }

    @NotNull
    public static RepositoryOpenTask forPath(@NotNull Path path, @Nullable Integer line, @Nullable CommitId revision,
                                             @NotNull NorteRexHost context, @NotNull RepoSettings opener) {
        return new RepositoryOpenTask(path, line, revision, context, opener);
    }

    @Nullable
    @Override
    protected Result execute(@NotNull ProgressDisplay ctx, @NotNull ProgressMonitor progress, @NotNull DialogParent parent) {
        // The line travels as the one-based ":line" suffix the launcher understands.
        final String target = line != null ? path + ":" + (line + 1) : path.toString();
        context.getAccessHub().openPathWithSelection(target, new SettingsValue(OpenMode.blame, revision != null ? revision.getHash() : null, null), ctx);
        return null;
    }
}
