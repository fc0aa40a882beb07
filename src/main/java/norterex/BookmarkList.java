package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The bookmarked repositories offered in the application menu, with the format their shortcuts
 * are shown in.
 */
public final class BookmarkList {

    @NotNull
    private final List bookmarks;
    @NotNull
    private final ModifierFormat format;

    public BookmarkList(@NotNull List bookmarks, @NotNull ModifierFormat format) {
        this.bookmarks = Collections.unmodifiableList(bookmarks);
        this.format = format;
    }

    @NotNull
    public List getBookmarks() {
        return bookmarks;
    }

    @NotNull
    public ModifierFormat getFormat() {
        return format;
    }
}
