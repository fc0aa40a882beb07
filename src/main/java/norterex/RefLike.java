package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A revision given by a ref name.
 */
public interface RefLike extends GitRevision, NameSource {
    @NotNull
    String getNameWithoutRemote();
}
