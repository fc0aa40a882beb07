package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Which property changes are worth logging for a dumped file.
 */
final class MemoryBufferChecks {

    private MemoryBufferChecks() {
    }

    // Entry and working copy properties come with every file and say nothing about its content.
    static boolean accepts(@NotNull String propertyName) {
        return !PathFilter.isAlwaysSentProperty(propertyName);
    }
}
