package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Which history operations a Mercurial repository supports: those whose extension its
 * configuration enables, and those hg offers as a command of the same name (built in, as newer hg has shelve),
 * purge aside: PurgeCommand's bare "hg purge" needs the extension (the built in command asks for a confirmation).
 */
public final class FeatureSupport {

    private static final String PREFIX = "extensions.";

    @NotNull
    private final Set<String> extensions;

    private FeatureSupport(@NotNull Set<String> extensions) {
        this.extensions = extensions;
    }

    /** Reads the enabled extensions of the repository. */
    @NotNull
    public static FeatureSupport of(@NotNull LocalHgRepository repo) {
        final HgCommand cmd = new HgCommand("config", repo.getSession());
        cmd.addArgument("extensions");
        final Set<String> enabled = new HashSet<>();
        cmd.executeWithResult(reader -> {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                final int equals = line.indexOf('=');
                if (!line.startsWith(PREFIX) || equals < 0) {
                    continue;
                }
                // A value starting with '!' disables the extension.
                if (!line.substring(equals + 1).trim().startsWith("!")) {
                    final String name = line.substring(PREFIX.length(), equals).trim();
                    // "hgext.rebase" names the same extension as "rebase".
                    enabled.add(name.startsWith("hgext.") ? name.substring("hgext.".length()) : name);
                }
            }
            return enabled;
        });
        // The commands hg offers here: built in ones need no extension line.
        new HgCommand("debugcomplete", repo.getSession()).executeWithResult(reader -> {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().equals(HistoryOperation.PURGE.getId())) {
                    enabled.add(line.trim());
                }
            }
            return enabled;
        });
        return new FeatureSupport(enabled);
    }

    public boolean supports(@NotNull HistoryOperation operation) {
        return extensions.contains(operation.getId());
    }
}
