package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git executable the application uses, the executables it has known so far and the Git
 * configuration values it passes to every command.
 */
public final class GitExecutableSetting {

    private final List<Path> knownExecutables = new ArrayList<>();
    private final Map<String, String> config = new LinkedHashMap<>();
    @Nullable
    private Path executable;

    public GitExecutableSetting(@Nullable Path executable, @NotNull List<Path> knownExecutables, @NotNull Map<String, String> config) {
        this.executable = executable;
        this.knownExecutables.addAll(knownExecutables);
        this.config.putAll(config);
        if (executable != null && !this.knownExecutables.contains(executable)) {
            this.knownExecutables.add(executable);
        }
    }

    @Nullable
    public Path getExecutable() {
        return executable;
    }

    public void setExecutable(@NotNull Path executable) {
        this.executable = executable;
        if (!knownExecutables.contains(executable)) {
            knownExecutables.add(executable);
        }
    }

    /**
     * The first of the given executables becomes the one in use; all of them become known.
     */
    public void setExecutables(@NotNull List<Path> executables) {
        for (Path path : executables) {
            if (!knownExecutables.contains(path)) {
                knownExecutables.add(path);
            }
        }
        if (!executables.isEmpty()) {
            executable = executables.get(0);
        }
    }

    @NotNull
    public List<Path> getKnownExecutables() {
        return Collections.unmodifiableList(knownExecutables);
    }

    @NotNull
    public Map<String, String> getConfig() {
        return Collections.unmodifiableMap(config);
    }
}
