package norterex;

import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where classes and their resources are loaded from.
 */
public final class ClassLocations {
    private ClassLocations() {
    }

    /** The jar file or class directory the class was loaded from, null if unknown. */
    @Nullable
    public static Path getLocation(@NotNull Class<?> type) {
        final CodeSource source = type.getProtectionDomain().getCodeSource();
        if (source == null || source.getLocation() == null) {
            return null;
        }
        try {
            return Paths.get(source.getLocation().toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return null;
        }
    }

    /** The resource at path, relative to the class's package unless it starts with a slash. */
    @Nullable
    public static URL getResourceUrl(@NotNull Class<?> type, @NotNull String path) {
        return type.getResource(path);
    }

    /** The resource at an absolute class path location, or null if there is none. */
    @Nullable
    public static InputStream getResourceAsStream(@NotNull String path) {
        return ClassLocations.class.getResourceAsStream(path);
    }

    /** The value if it is of the given type, else null. */
    @Nullable
    public static <T> T convert(@Nullable Object value, @NotNull Class<T> type) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
