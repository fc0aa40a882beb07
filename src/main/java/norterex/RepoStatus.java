/*
 * Runs the "hg config" command through the given executor, parses its output into a map keyed by
 * "section.name", and answers lookups by section and name from that map; getValue returns null for
 * any key the output did not list.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The configuration values that apply to a Mercurial repository, as "hg config" lists them.
 */
public final class RepoStatus {

    private final Map<String, String> values;

    public RepoStatus(@NotNull Map<String, String> values) {
        this.values = values;
    }

    @NotNull
    public static RepoStatus of(@NotNull CommandExecutor session) {
        final HgCommand command = new HgCommand("config", session);
        final Map<String, String> values = new HashMap<>();
        command.execute(reader -> {
            // Each line reads "section.name=value".
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                final int separator = line.indexOf('=');
                // Splitting at the first '=' keeps any later '=' in the value, so "a.b=x=y" maps
                // "a.b" to "x=y"; lines without '=' or starting with it are skipped, and a
                // repeated key keeps the last value read.
                if (separator > 0) {
                    values.put(line.substring(0, separator), line.substring(separator + 1));
                }
            }
        });
        return new RepoStatus(values);
    }

    @Nullable
    public String getValue(@NotNull String section, @NotNull String name) {
        return values.get(section + "." + name);
    }
}
