/*
 * Reads the submodule paths listed in a working tree's .gitmodules with JGit's Config parser,
 * resolving each path against the working tree and normalizing it. A missing file gives null
 * rather than an empty mapping, and read or parse errors are thrown as GitException.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jgit.errors.ConfigInvalidException;
import org.eclipse.jgit.lib.Config;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Submodules configured in a repository's .gitmodules file.
 */
public final class SubmoduleMapping {
    @NotNull
    private final Set<Path> paths;

    /**
     * Reads the .gitmodules file of the working tree; null when there is none.
     */
    @Nullable
    public static SubmoduleMapping load(@NotNull Path workingTree) throws GitException {
        Path file = workingTree.resolve(".gitmodules");
        if (!Files.isRegularFile(file)) {
            return null;
        }

        Config config = new Config();
        try {
            config.fromText(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        } catch (IOException | ConfigInvalidException e) {
            throw new GitException(e);
        }

        // LinkedHashSet keeps the file's section order and drops entries that normalize to the
        // same path, e.g. lib and a/../lib.
        Set<Path> paths = new LinkedHashSet<>();
        for (String name : config.getSubsections("submodule")) {
            String path = config.getString("submodule", name, "path");
            // Sections with no path key, or an empty one, are skipped rather than resolving to the
            // working tree itself.
            if (path != null && !path.isEmpty()) {
                paths.add(workingTree.resolve(path).normalize());
            }
        }
        return new SubmoduleMapping(paths);
    }

    private SubmoduleMapping(@NotNull Set<Path> paths) {
        this.paths = Collections.unmodifiableSet(paths);
    }

    /**
     * The submodules' working trees, as absolute paths.
     */
    @NotNull
    public Set<Path> getPaths() {
        return paths;
    }
}
