package norterex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The hosting provider found for each remote URL; cleared when the hosting provider settings
 * change.
 */
public final class ProviderCache {

    private static final Map<String, HostingProvider> providers = new ConcurrentHashMap<>();

    private ProviderCache() {
    }

    @Nullable
    public static HostingProvider get(@NotNull String remoteUrl, @NotNull Function<String, HostingProvider> lookup) {
        return providers.computeIfAbsent(remoteUrl, lookup);
    }

    public static void clearCache() {
        providers.clear();
    }
}
