package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies the model of one repository of a log window by the repository's root.
 */
public final class ModelKey {
    private final Path key;

    public ModelKey(@NotNull Path key) {
        this.key = key;
    }

    @NotNull
    public Path getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof ModelKey && ((ModelKey) obj).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return key.toString();
    }
}
