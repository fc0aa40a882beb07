package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which files a scan of the working tree reports, by their status.
 */
@FunctionalInterface
public interface ScanConfiguration {

    boolean doesMatch(@NotNull FileStatusEntry status);
}
