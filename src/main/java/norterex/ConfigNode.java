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
    SettingsNode addNode();

    /** Inserts a new empty node at the index; the size appends it. */
    @NotNull
    SettingsNode insertNode(int index);

    /** Appends a node created under the same tree. */
    void addPart(@NotNull SettingsNode part);

    void forEachNode(@NotNull Consumer consumer);

    /** The first node whose string under the key equals the value. */
    @Nullable
    SettingsNode getChild(@NotNull String key, @NotNull String value);

    @NotNull
    SettingsNode getOrAddChild(@NotNull String key, @NotNull String value);

    /** A copy of the nodes, in order. */
    @NotNull
    List<SettingsNode> getChildren();

    /** What the factory makes of each node, leaving out nodes it makes nothing of. */
    @NotNull
    List mapChildren(@NotNull SettingsFactory factory);

    /** Reorders or drops nodes: the given ones must be nodes of this list. */
    void setChildren(@NotNull Collection parts);

    /** Replaces the nodes by one new node per object, written by the writer. */
    void setChildrenFrom(@NotNull Collection objects, @NotNull PartWriter writer);

    void clearChildren();

    void removeChild(@NotNull SettingsNode child);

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
    default SettingsNode createNode() {
        return addNode();
    }

    default void clear() {
        clearChildren();
    }

    default void setNodes(@NotNull List nodes) {
        setChildren(nodes);
    }

    default void addChild(@NotNull SettingsNode part) {
        addPart(part);
    }

    default void remove(@NotNull SettingsNode child) {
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
