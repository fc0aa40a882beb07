/*
 * Describes a mutable entry of a repository tree: its path, nullable object id, file mode,
 * existence and skipped flags, attributes, properties and children, with setters for most of them,
 * plus shared empty-entry and comparator constants.
 */
package norterex;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface GitTreeEntry {

    Map EMPTY_MAP = Collections.emptyMap();
    GitTreeEntry EMPTY = new EmptyTreeEntry();
    Comparator COMPARATOR = new TreeEntryComparator();

    String getPath();

    @Nullable
    GitObjectId getObjectId();

    boolean exists();

    @NotNull
    EntryType getFileMode();

    boolean isSkipped();

    @NotNull
    Map getAttributes();

    Map getProperties();

    void setChildren(@NotNull List children);

    void setPath(String newPath);

    void setExists(boolean exists);

    void setFileMode(EntryType fileMode);

    void setObjectId(@Nullable GitObjectId objectId);

    GitTreeEntry resolve();
}
