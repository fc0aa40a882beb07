package norterex;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An ordered list of settings nodes kept under one key of a settings node; all of them share the
 * tree's lock, and each change notifies the tree's listener.
 */
public interface ConfigNode {

    /** Appends a new empty node. */
    @NotNull
    Config2 addNode();

    /** Inserts a new empty node at the index; the size appends it. */
    @NotNull
    Config2 insertNode(int index);

    /** Appends a node created under the same tree. */
    void addPart(@NotNull Config2 part);

    void forEachNode(@NotNull Consumer consumer);

    /** The first node whose string under the key equals the value. */
    @Nullable
    Config2 getChild(@NotNull String key, @NotNull String value);

    @NotNull
    Config2 getOrAddChild(@NotNull String key, @NotNull String value);

    /** A copy of the nodes, in order. */
    @NotNull
    List<Config2> getChildren();

    /** What the factory makes of each node, leaving out nodes it makes nothing of. */
    @NotNull
    List mapChildren(@NotNull SettingsFactory factory);

    /** Reorders or drops nodes: the given ones must be nodes of this list. */
    void setChildren(@NotNull Collection parts);

    /** Replaces the nodes by one new node per object, written by the writer. */
    void setChildrenFrom(@NotNull Collection objects, @NotNull PartWriter writer);

    void clearChildren();

    void removeChild(@NotNull Config2 child);

    boolean isEmpty();

    /** Runs the action while the tree's read lock is held. */
    @Nullable
    Object runRead(@NotNull ReadWriteAction action);

    /** Runs the action while the tree's write lock is held. */
    @Nullable
    Object runWrite(@NotNull ReadWriteAction action);

    @NotNull
    default List getNodes() {
        return getChildren();
    }

    @NotNull
    default Config2 createNode() {
        return addNode();
    }

    default void clear() {
        clearChildren();
    }

    default void setNodes(@NotNull List nodes) {
        setChildren(nodes);
    }

    default void addChild(@NotNull Config2 part) {
        addPart(part);
    }

    default void remove(@NotNull Config2 child) {
        removeChild(child);
    }

    default void forEachChild(@NotNull Consumer consumer) {
        forEachNode(consumer);
    }

    @NotNull
    default List readList(@NotNull SettingsFactory factory) {
        return mapChildren(factory);
    }

    default void writeList(@NotNull Collection objects, @NotNull PartWriter writer) {
        setChildrenFrom(objects, writer);
    }
}
