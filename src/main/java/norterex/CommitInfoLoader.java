package norterex;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Reads the log entries of many Mercurial commits with one "hg log" call.
 */
public final class CommitInfoLoader {

    /** Stands before the first record of the style's output and after the last. */
    private static final String RECORD_MARKER = "[)]bYQHP.&?C.G-J7NCE";

    private CommitInfoLoader() {
    }

    /**
     * The log entries of the commits by commit id; commits that Mercurial does not list are
     * missing from the map.
     */
    @NotNull
    public static Map load(@NotNull LocalHgRepository repo, @NotNull Collection ids) {
        final Map result = new HashMap();
        if (ids.isEmpty()) {
            return result;
        }
        final HgCommand cmd = new HgCommand("log", repo.getSession());
        cmd.addArgument("--debug");
        cmd.addFlag("--style", com.miratra.q.io.PathUtils.toPathString(LogEntry.getStylePath()));
        for (Object id : ids) {
            cmd.addFlag("--rev", ((CommitId) id).getValue());
        }
        // overrides defaults.log with an empty value
        cmd.addFlag("--config", "defaults.log=");
        return (Map) cmd.executeWithResult(reader -> {
            reader.setSeparator((char) 0);
            // The style writes the marker before the first record and after the last one.
            if (reader.tryExpect(RECORD_MARKER, true)) {
                while (reader.tryExpect("commit", true)) {
                    final LogEntry entry = LogEntry.parse(reader);
                    result.put(entry.getCommitId(), entry);
                }
            }
            return result;
        });
    }
}
