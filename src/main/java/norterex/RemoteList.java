package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The remote repositories of a repository, in configuration order.
 */
public final class RemoteList {

    private final List<RemoteTarget> entries;

    public RemoteList(@NotNull List<RemoteTarget> entries) {
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    /**
     * The remotes a Mercurial repository configures: the entries of the [paths] section of its
     * .hg/hgrc, in file order. Sub-options like "default:pushurl" are no remotes of their own. A
     * repository without a readable hgrc has none.
     */
    @NotNull
    public static RemoteList load(@NotNull Path repositoryRoot) {
        final Path hgrc = repositoryRoot.resolve(".hg").resolve("hgrc");
        final List<String> lines;
        try {
            lines = Files.isRegularFile(hgrc) ? Files.readAllLines(hgrc, StandardCharsets.UTF_8) : Collections.emptyList();
        } catch (IOException e) {
            return new RemoteList(Collections.emptyList());
        }
        final List<RemoteTarget> remotes = new ArrayList<>();
        boolean inPaths = false;
        for (String line : lines) {
            final String trimmed = line.trim();
            if (trimmed.isEmpty() || trimmed.startsWith("#") || trimmed.startsWith(";") || trimmed.startsWith("%")) {
                continue;
            }
            if (trimmed.startsWith("[")) {
                final int end = trimmed.indexOf(']');
                inPaths = end > 0 && trimmed.substring(1, end).trim().equals("paths");
                continue;
            }
            // Indented lines continue the value of the entry before; a path needs no continuation.
            if (!inPaths || Character.isWhitespace(line.charAt(0))) {
                continue;
            }
            final int equals = trimmed.indexOf('=');
            if (equals <= 0) {
                continue;
            }
            final String name = trimmed.substring(0, equals).trim();
            final String location = trimmed.substring(equals + 1).trim();
            if (name.isEmpty() || name.contains(":") || location.isEmpty()) {
                continue;
            }
            remotes.add(new RemoteTarget(name, RemoteUri.parse(location)));
        }
        return new RemoteList(remotes);
    }

    @NotNull
    public List<RemoteTarget> getEntries() {
        return entries;
    }

    @NotNull
    public List<RemoteTarget> getAll() {
        return entries;
    }

    /**
     * The remote of the name, null when there is none.
     */
    @Nullable
    public RemoteTarget findRemote(@NotNull String name) {
        for (RemoteTarget entry : entries) {
            if (entry.getName().equals(name)) {
                return entry;
            }
        }
        return null;
    }
}
