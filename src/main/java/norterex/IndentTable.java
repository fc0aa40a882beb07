/*
 * Keeps two independent maps keyed by node, one for indents and one for paddings. Setting one
 * value never changes the other. Keys are matched by equals and hashCode.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Indent and padding per node; a node without an entry has none.
 */
public class IndentTable {
    private final Map<Object, Integer> indents = new HashMap<>();
    private final Map<Object, Integer> paddings = new HashMap<>();

    public void setIndent(@NotNull Object node, int indent) {
        // A later call for an equal node replaces the earlier indent.
        indents.put(node, indent);
    }

    public void setPadding(@NotNull Object node, int padding) {
        paddings.put(node, padding);
    }

    @Nullable
    public Integer indentFor(@NotNull Object node) {
        // Gives null, not 0, for a node without an entry, so the caller chooses the default.
        return indents.get(node);
    }

    @Nullable
    public Integer paddingFor(@NotNull Object node) {
        return paddings.get(node);
    }
}
