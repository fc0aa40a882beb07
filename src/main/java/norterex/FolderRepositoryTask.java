/*
 * Opens a file or folder in the host's history view, optionally at a line and a revision. execute
 * builds a target string from the path and optional line. It passes that string to the host's
 * access hub with a SettingsValue in OpenMode.deepGit carrying the revision hash, or null without
 * a revision. It always returns null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.norterex.NorteRexHost;
import com.miratra.norterex.SettingsValue;

/**
 * Opens the history window of a file or folder, optionally at a line and a revision.
 */
public final class FolderRepositoryTask extends AbstractContextOperation {
    @NotNull
    private final Path path;
    @Nullable
    private final Integer line;
    @Nullable
    private final CommitId revision;
    @NotNull
    private final NorteRexHost context;

    public FolderRepositoryTask(@NotNull Path path, @Nullable Integer line, @Nullable CommitId revision, @NotNull NorteRexHost context,
                                @NotNull RepoSettings opener) {
        super(opener);
        this.path = path;
        this.line = line;
        this.revision = revision;
        this.context = context;
    }

    @Nullable
    @Override
    protected Result execute(@NotNull ProgressDisplay ctx, @NotNull ProgressMonitor progress, @NotNull DialogParent parent) {
        final String target = line != null ? path + ":" + (line + 1) : path.toString();
        context.getAccessHub().openPathWithSelection(target, new SettingsValue(OpenMode.deepGit, revision != null ? revision.getHash() : null, null), ctx);
        return null;
    }
}
