package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs "hg status --copies" for the working directory and reports each changed, missing or
 * untracked path to a listener, a copied file together with the path it was copied from.
 */
public final class HgStatusCommand {
    @NotNull
    private final CommandExecutor session;

    public HgStatusCommand(@NotNull CommandExecutor session) {
        this.session = session;
    }

    /**
     * The same as {@link #run}.
     */
    public void scan(@NotNull LogEventListener listener) {
        run(listener);
    }

    public void run(@NotNull LogEventListener listener) {
        run(listener, false);
    }

    /**
     * As {@link #run}, reporting the unchanged and ignored files too ("--all"): the working
     * directory's files as the file views show them, as far as their view options ask.
     */
    public void runAll(@NotNull LogEventListener listener) {
        run(listener, true);
    }

    private void run(@NotNull LogEventListener listener, boolean all) {
        final HgCommand command = new HgCommand("status", session);
        command.addArgument("--copies");
        if (all) {
            command.addArgument("--all");
        }
        command.execute(reader -> {
            RepoPath path = null;
            FileStatus status = null;
            RepoPath origin = null;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.length() < 3) {
                    continue;
                }
                // With --copies the origin of a copied file follows on its own line, indented.
                if (line.startsWith("  ")) {
                    if (path != null) {
                        origin = RepoPath.fromRelative(line.substring(2));
                        status = FileStatus.COPIED;
                    }
                    continue;
                }
                report(path, status, origin, listener);
                status = toStatus(line.charAt(0));
                // Linked to the root through its parents, as the keys of the model's tree are.
                path = status != null ? RepoPath.fromRelative(line.substring(2)).toAbsolute() : null;
                origin = null;
            }
            report(path, status, origin, listener);
        });
    }

    private static void report(@Nullable RepoPath path, @Nullable FileStatus status, @Nullable RepoPath origin,
                               @NotNull LogEventListener listener) {
        if (path == null || status == null) {
            return;
        }
        // the entry keeps a copy's origin too, where the file views find a rename's source
        listener.onLogRequest(new LogRequestEvent(path, path, origin, new FileStatusEntry(status, origin != null ? origin.toAbsolute() : null), null, 0, 0, false));
    }

    @Nullable
    private static FileStatus toStatus(char code) {
        switch (code) {
            case 'M':
                return FileStatus.MODIFIED;
            case 'A':
                return FileStatus.ADDED;
            case 'R':
                return FileStatus.REMOVED;
            case '!':
                return FileStatus.MISSING;
            case '?':
                return FileStatus.UNTRACKED;
            case 'I':
                return FileStatus.IGNORED;
            case 'C':
                return FileStatus.UNCHANGED;
            default:
                return null;
        }
    }
}
