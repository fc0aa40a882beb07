/*
 * Base for operations that compare file revisions. execute opens a session for the request's
 * repository, lets the subclass build a Result, and closes the session in finally, even when the
 * comparison throws. The static helpers write a file's content at a given revision into a temp
 * file named after the file. The required variant throws when the file is absent at that revision,
 * while the optional one then returns the temp path with no content written.
 */
package norterex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.common.io.IoUtils;

public abstract class RevisionCompareTask implements RepositoryOperation {

    private final CompareHandlerBase resolver;
    private final DataSource request;

    @Nullable
    protected abstract Result compareRevision(DataSource dataSource, RepositorySession session, DialogParent parent) throws OperationFailedException;

    public static Path exportRequiredRevision(RepoPath file, CommitId revision, RepositorySession session) throws OperationFailedException {
        return exportRevision(file, revision, true, session);
    }

    public static Path exportOptionalRevision(RepoPath file, CommitId revision, RepositorySession session) throws OperationFailedException {
        return exportRevision(file, revision, false, session);
    }

    protected RevisionCompareTask(DataSource request, @NotNull CompareHandlerBase resolver) {
        this.request = request;
        this.resolver = resolver;
    }

    public final Result execute(@NotNull RepositoryProvider context, @NotNull ProgressDisplay options, @NotNull ProgressMonitor progress, @NotNull DialogParent parent) throws OperationFailedException {
        RepositorySession session = context.openSession(this.request.getRepository());

        Result result;
        try {
            result = this.compareRevision(this.request, session, parent);
        } finally {
            session.close();
        }

        return result;
    }

    protected final LocalContent getCache() {
        // Asks the compare handler for the request's local file state, passing true, on each call.
        return this.resolver.getFileState(this.request, true);
    }

    private static Path exportRevision(RepoPath file, CommitId revision, boolean required, RepositorySession session) throws OperationFailedException {
        try {
            String name = file.getName();
            int lastIndexOf = name.lastIndexOf(46);
            // a leading dot belongs to the name, not to an extension
            if (lastIndexOf == 0) {
                lastIndexOf = -1;
            }

            // For Main.java at short id abc, the name part is Main-abc- and the extension is
            // .java; for a name with a leading dot or no dot, the whole name is used and the
            // extension is empty.
            Path path = TempDirectory.createTempFile("compare", (lastIndexOf > 0 ? name.substring(0, lastIndexOf) : name) + "-" + revision.getShortId() + "-", lastIndexOf > 0 ? name.substring(lastIndexOf) : "");
            RevisionFiles files = session.getRevisionFiles();
            // The temp file already exists at this point, so the optional variant returns it with
            // nothing written.
            if (!files.exists(file, revision)) {
                if (!required) {
                    return path;
                } else {
                    throw new OperationFailedException("File '" + file + "' does not exist.");
                }
            } else {
                // The stream is closed before the file is registered as temporary and its path
                // returned.
                try (OutputStream stream = Files.newOutputStream(path)) {
                    files.writeContent(file, revision, stream);
                }

                IoUtils.registerTempFile(path, LOG);
                return path;
            }
        } catch (IOException exception) {
            // Any IOException from creating, writing or closing the temp file is wrapped with the
            // revision and the file in the message.
            throw new OperationFailedException("Could not fetch revision " + revision + " for '" + file + "'.", exception);
        }
    }

    @Override
    public Result run(@NotNull Object context, @NotNull ProgressDisplay options, @NotNull ProgressMonitor progress, @NotNull DialogParent parent) throws OperationFailedException {
        // The context must be a RepositoryProvider, or the cast throws ClassCastException.
        return execute((RepositoryProvider) context, options, progress, parent);
    }
}
