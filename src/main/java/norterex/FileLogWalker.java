package norterex;

import com.miratra.q.io.PathUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Walks the history of one path, newest revision first, following renames and copies.
 */
final class FileLogWalker {

    /**
     * Gets each revision of the path; returns false to stop the walk.
     */
    interface Visitor {
        boolean visit(@NotNull HgChangeset entry, @NotNull RepoPath fileName) throws OperationFailedException;
    }

    private FileLogWalker() {
    }

    static void walk(@NotNull CommandExecutor session, @NotNull RepoPath path, @NotNull CommitId revision, @NotNull Visitor visitor) {
        final HgCommand command = new HgCommand("log", session);
        command.addArgument("--debug");
        command.addFlag("--style", PathUtils.toPathString(LogEntry.getStylePath()));
        command.addFlag("--rev", "reverse(follow('" + RevisionResolver.quote("path:" + path.getNativePath()) + "', '"
                                 + revision.getFullId() + "'))");
        // Clears any configured log defaults so they cannot change the output the style expects.
        command.addFlag("--config", "defaults.log=");

        command.execute(reader -> {
            reader.setSeparator('\0');
            if (!reader.tryExpect(RevisionResolver.RECORD_MARKER, true)) {
                return;
            }
            boolean stopped = false;
            RepoPath name = path;
            while (reader.tryExpect("commit", true)) {
                final LogEntry entry = LogEntry.parse(reader);
                // The remaining records are still read after the visitor stopped the walk.
                if (!stopped) {
                    stopped = !visitor.visit(HgChangeset.fromRecord(name, entry), name);
                    // the older revisions have the file under the name this one copied or renamed it from
                    final RepoPath origin = stopped ? null : RevisionPaths.of(entry.getCommitId(), null, true, false, session).getOrigin(name);
                    name = origin != null ? origin : name;
                }
            }
        });
    }
}
