package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Splits attribute lines into groups: runs of lines with a rooted pattern without wildcards go
 * into a group mapped by pattern text, all other runs into plain list groups.
 */
class EntryGroupBuilder {
    private final List<AttributeEntryGroup> groups = new ArrayList<>();
    private Map<String, List<IgnoreLine>> currentMap;
    private List<IgnoreLine> currentList;

    public void add(@NotNull IgnoreLine line) {
        final GlobPattern pattern = line.getPattern();
        if (pattern != null && pattern.isRooted() && !containsWildcard(pattern.getText())) {
            if (currentMap == null) {
                finishGroup();
                currentMap = new LinkedHashMap<>();
            }
            currentMap.computeIfAbsent(pattern.getText(), key -> new ArrayList<>(1)).add(line);
        } else {
            if (currentList == null) {
                finishGroup();
                currentList = new ArrayList<>();
            }
            currentList.add(line);
        }
    }

    /** The groups of the lines added so far, in line order. */
    @NotNull
    public List build() {
        finishGroup();
        return new ArrayList<>(groups);
    }

    private void finishGroup() {
        if (currentMap != null) {
            groups.add(new AttributeEntryGroup(currentMap, null));
        } else if (currentList != null) {
            groups.add(new AttributeEntryGroup(null, currentList));
        }
        currentMap = null;
        currentList = null;
    }

    private static boolean containsWildcard(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (" []\\!*?".indexOf(text.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }
}
