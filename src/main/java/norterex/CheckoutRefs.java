package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ref to check out in each repository a scan finds, by repository directory.
 */
public final class CheckoutRefs {

    private final Map<Path, String> refs;

    public CheckoutRefs(@NotNull Map<Path, String> refs) {
        this.refs = Collections.unmodifiableMap(new LinkedHashMap<>(refs));
    }

    @Nullable
    public String get(@NotNull Path repository) {
        return refs.get(repository);
    }
}
