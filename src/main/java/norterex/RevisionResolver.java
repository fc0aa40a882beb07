/*
 * Runs one Mercurial log command for a whole set of revisions and parses its output into log
 * entries. The two resolve methods turn ids or revision numbers into strings and join them with "
 * + " into a single union revset, for example "12 + 15". They pass that revset to log and key each
 * returned entry by commit id or revision number. Repeated inputs collapse into one map key.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.miratra.common.io.FileAccess;
import com.miratra.q.io.PathUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Loads the log entries of many revisions with one Mercurial log command.
 */
final class RevisionResolver {

    // The style file frames the output with this marker and starts each record with "commit".
    static final String RECORD_MARKER = "[)]bYQHP.&?C.G-J7NCE";

    private RevisionResolver() {
    }

    @NotNull
    static Map<CommitId, LogEntry> resolveAll(@NotNull LocalHgRepository repository, @NotNull Collection<? extends CommitId> ids) {
        final Map<CommitId, LogEntry> result = new HashMap<>();
        // An empty input returns at once, so log never runs with an empty revset.
        if (ids.isEmpty()) {
            return result;
        }
        final List<String> revisions = new ArrayList<>();
        for (CommitId id : ids) {
            revisions.add(id.getFullId());
        }
        for (LogEntry entry : log(repository.getSession(), String.join(" + ", revisions))) {
            result.put(entry.getCommitId(), entry);
        }
        return result;
    }

    /**
     * Log entries by revision number; the file access is where the command may put its files.
     */
    @NotNull
    static Map<Integer, LogEntry> resolve(@NotNull LocalHgRepository repository, @NotNull Collection<Integer> revisionNumbers, @NotNull FileAccess fileAccess) {
        final Map<Integer, LogEntry> result = new HashMap<>();
        if (revisionNumbers.isEmpty()) {
            return result;
        }
        final List<String> revisions = new ArrayList<>();
        for (Integer number : revisionNumbers) {
            revisions.add(String.valueOf(number));
        }
        for (LogEntry entry : log(repository.getSession(), String.join(" + ", revisions))) {
            result.put(entry.getRevision(), entry);
        }
        return result;
    }

    @NotNull
    static List<LogEntry> log(@NotNull CommandExecutor session, @NotNull String revset) {
        final HgCommand command = new HgCommand("log", session);
        command.addArgument("--debug");
        command.addFlag("--style", PathUtils.toPathString(LogEntry.getStylePath()));
        command.addFlag("--rev", revset);
        // Clearing the default options for log keeps user settings from changing the output the
        // style-based parser expects.
        command.addFlag("--config", "defaults.log=");

        final List<LogEntry> entries = new ArrayList<>();
        command.execute(reader -> {
            // Fields of each record are read as NUL-separated values.
            reader.setSeparator('\0');
            // Without the marker no record is parsed, and the returned list stays empty.
            if (!reader.tryExpect(RECORD_MARKER, true)) {
                return;
            }
            // Reads one record per "commit" prefix, stopping at the first field that does not
            // begin with it.
            while (reader.tryExpect("commit", true)) {
                entries.add(LogEntry.parse(reader));
            }
        });
        return entries;
    }

    /**
     * Quotes text for a single-quoted string of a revset.
     */
    @NotNull
    static String quote(@NotNull String text) {
        // Backslashes are doubled before quotes are escaped; for example a'b\ becomes a\'b\\.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }
}
