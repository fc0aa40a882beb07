package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up a path in the manifest of a revision.
 */
final class FileLogQuery {

    private FileLogQuery() {
    }

    /**
     * FOUND when the path is a file of the revision or a directory that holds files; null when
     * the revision has nothing at the path.
     */
    @Nullable
    static FileLog create(@NotNull CommandExecutor session, @NotNull CommitId revision, @NotNull RepoPath path) {
        final HgCommand command = new HgCommand("manifest", session);
        command.addFlag("--rev", revision.getFullId());
        final List<String> files = new ArrayList<>();
        command.execute(reader -> {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                files.add(line);
            }
        });

        if (path.isRoot()) {
            return FileLog.FOUND;
        }
        final String file = path.getNativePath();
        final String directory = file + "/";
        for (String line : files) {
            if (line.equals(file) || line.startsWith(directory)) {
                return FileLog.FOUND;
            }
        }
        return null;
    }
}
