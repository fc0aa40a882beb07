package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Told about each path a recursive delete handles.
 */
@FunctionalInterface
public interface DeleteListeners {
    DeleteListeners NONE = path -> {
    };

    void onPath(@NotNull Path path);
}
