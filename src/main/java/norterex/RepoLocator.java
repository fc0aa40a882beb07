package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.NorteRexHost;
import com.miratra.norterex.SettingsValue;

/**
 * Finds the repository a path lies in, and opens the log of a path at an optional revision.
 */
public final class RepoLocator extends AbstractContextOperation {
    @NotNull
    private final Path location;
    @Nullable
    private final String revision;
    @NotNull
    private final NorteRexHost context;

    /**
     * @param outermost whether a path inside a submodule belongs to the super repository
     * @param stopAt    a directory above which no repository is looked for
     */
    public RepoLocator(@NotNull Path location, boolean outermost, @Nullable String revision, @Nullable Path stopAt,
                       @NotNull NorteRexHost context, @NotNull RepoSettings opener) {
        super(opener);
        this.location = location;
        this.revision = revision;
        this.context = context;
    }

    /**
     * The repository of the path: the nearest directory upwards with a .git (file or directory)
     * or .hg, or with outermost the farthest one. Null when the path is in none.
     *
     * @param revision the revision the path is looked at; the working tree is used to find it
     */
    @Nullable
    public static LocatedPath locate(@NotNull Path path, boolean outermost, @Nullable Path stopAt, @NotNull NorteRexHost context,
                                     @NotNull DialogParent parent, @Nullable Object revision) {
        final Path start = path.toAbsolutePath().normalize();
        LocatedPath result = null;
        for (Path dir = start; dir != null; dir = dir.getParent()) {
            final VcsType type = Files.exists(dir.resolve(".git")) ? VcsType.GIT
                    : Files.isDirectory(dir.resolve(".hg")) ? VcsType.HG : null;
            if (type != null) {
                result = new LocatedPath(type, dir, toRepoPath(dir, start));
                if (!outermost) {
                    break;
                }
            }
            if (dir.equals(stopAt)) {
                break;
            }
        }
        return result;
    }

    @NotNull
    private static RepoPath toRepoPath(@NotNull Path root, @NotNull Path path) {
        final String relative = root.relativize(path).toString().replace('\\', '/');
        return relative.isEmpty() ? RepoPath.ROOT : RepoPath.fromRelative(relative);
    }

    @Nullable
    @Override
    protected Result execute(@NotNull ProgressDisplay ctx, @NotNull ProgressMonitor progress, @NotNull DialogParent parent) {
        context.getAccessHub().openPathWithSelection(location.toString(), new SettingsValue(OpenMode.log, revision, null), ctx);
        return null;
    }
}
