package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What is painted around a row at the moment: the text of a running search, which rows matching
 * it show highlighted.
 */
public final class PaintState {
    @Nullable
    private final String searchText;

    public PaintState(@Nullable String searchText) {
        this.searchText = searchText;
    }

    @Nullable
    public String getSearchText() {
        return searchText;
    }

    /** Whether the text contains the search text, ignoring case; false without a search. */
    public boolean matches(@Nullable String text) {
        return searchText != null && !searchText.isEmpty() && text != null
               && text.toLowerCase().contains(searchText.toLowerCase());
    }
}
