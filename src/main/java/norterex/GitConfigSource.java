package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the effective Git config of a repository.
 */
public interface GitConfigSource {

    /** The value of the key, null when it is not set. */
    @Nullable
    String getValue(ConfigKey key);
}
