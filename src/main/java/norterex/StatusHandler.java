package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the output of the sgstatus extension and reports each record to the listener. A record
 * is one tab-separated line: "f", state letter, repository path, file path for the state of a
 * file; or "s", index and working tree letters, repository path, file path, executable flag
 * (True/False), size and modification time in milliseconds for a change.
 */
final class StatusHandler implements OutputHandler {
    private final SgStatusListener listener;

    StatusHandler(@NotNull SgStatusCommand command, @NotNull SgStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void run(OutputReader reader) throws IOException, OperationFailedException {
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            if (line.isEmpty()) {
                continue;
            }
            final String[] fields = line.split("\t", -1);
            if (fields[0].equals("f") && fields.length == 4 && fields[1].length() == 1) {
                listener.onChange(new RepositoryFile(toPath(fields[3]), toPath(fields[2]), SgStatusCommand.toFileStatus(fields[1].charAt(0))));
            } else if (fields[0].equals("s") && fields.length == 7 && fields[1].length() == 2) {
                final FileStatus status = SgStatusCommand.toChangeStatus(fields[1].charAt(0), fields[1].charAt(1));
                listener.onStatus(new RepositoryFileStatus(toPath(fields[3]), toPath(fields[2]), new FileStatusEntry(status, null),
                                                           "True".equals(fields[4]), parseLong(fields[5]), parseLong(fields[6])));
            } else {
                throw new IOException("Unexpected status line '" + line + "'");
            }
        }
    }

    @NotNull
    private static RepoPath toPath(@NotNull String path) {
        return path.isEmpty() ? RepoPath.ROOT : RepoPath.fromRelative(path);
    }

    private static long parseLong(@NotNull String value) throws IOException {
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new IOException(e);
        }
    }
}
