/*
 * Converts a LayoutNode tree to text and back. toLayout walks the tree recursively through write.
 * parse reads the text with readGroup and readView, which share a one-element position array as a
 * cursor that each of them advances. parse gives a layout only when one top-level group uses up
 * the whole text.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns panel layouts into the text a layout view stores, and back. A view is written as
 * "id:weight:minimumSize:visible" (visible 1 or 0), a group as its children in parentheses,
 * separated by commas.
 */
public final class LayoutNodes {

    private LayoutNodes() {
    }

    /** A new, empty top-level group. */
    @NotNull
    public static LayoutNode createRoot() {
        return new LayoutNode();
    }

    @NotNull
    public static String toLayout(@NotNull LayoutNode layout) {
        StringBuilder result = new StringBuilder();
        write(layout, result);
        return result.toString();
    }

    /**
     * The layout the text describes; null if the text is no layout.
     */
    @Nullable
    public static LayoutNode parse(@NotNull String text) {
        // A one-element array lets the recursive readers move one shared cursor forward.
        int[] position = {0};
        LayoutNode result = readGroup(text, position);
        // Trailing text is rejected: for "(a:1:0:1)x" the group ends at position 9 of 10, so the
        // result is null.
        return result != null && position[0] == text.length() ? result : null;
    }

    private static void write(@NotNull LayoutNode node, @NotNull StringBuilder result) {
        if (!node.isGroup()) {
            result.append(node.getId()).append(':').append(node.getWeight()).append(':')
                  .append(node.getMinimumSize()).append(':').append(node.isVisible() ? '1' : '0');
            return;
        }
        result.append('(');
        // The first child gets no comma before it, so an empty group is written as "()".
        boolean first = true;
        for (LayoutNode child : node.getChildren()) {
            if (!first) {
                result.append(',');
            }
            write(child, result);
            first = false;
        }
        result.append(')');
    }

    @Nullable
    private static LayoutNode readGroup(@NotNull String text, int[] position) {
        if (position[0] >= text.length() || text.charAt(position[0]) != '(') {
            return null;
        }
        position[0]++;
        LayoutNode group = new LayoutNode();
        // The loop stops at ')' or at the end of the text. Ending the text here means the group
        // was never closed, which is checked below.
        while (position[0] < text.length() && text.charAt(position[0]) != ')') {
            if (text.charAt(position[0]) == '(') {
                LayoutNode child = readGroup(text, position);
                if (child == null) {
                    return null;
                }
                group.addGroup(child);
            } else if (!readView(text, position, group)) {
                return null;
            }
            // The comma is optional, so "(a:1:0:1,)" gives a group of one view and
            // "(a:1:0:1(b:1:0:1))" is also accepted.
            if (position[0] < text.length() && text.charAt(position[0]) == ',') {
                position[0]++;
            }
        }
        if (position[0] >= text.length()) {
            return null;
        }
        position[0]++;
        return group;
    }

    private static boolean readView(@NotNull String text, int[] position, @NotNull LayoutNode group) {
        int end = position[0];
        // A view's text runs up to the next comma or parenthesis.
        while (end < text.length() && ",()".indexOf(text.charAt(end)) < 0) {
            end++;
        }
        // split drops trailing empty strings, so "a:1:0:" gives three parts and fails the check
        // below.
        String[] parts = text.substring(position[0], end).split(":");
        position[0] = end;
        if (parts.length != 4 || parts[0].isEmpty()) {
            return false;
        }
        try {
            // Any fourth field other than "1" reads as hidden.
            group.add(parts[0], Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), "1".equals(parts[3]));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
