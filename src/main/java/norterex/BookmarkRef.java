package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class BookmarkRef implements ActionItem
  {
    private final BookmarkRequest bookmark;

    public BookmarkRef(@NotNull BookmarkRequest bookmark) {
      this.bookmark = bookmark;
    }

    @Override
    public String getName() {
      return bookmark.getLabel();
    }

    @Override
    public String getUri() {
      return "bookmark://" + bookmark.getLabel();
    }

    @Override
    public String toString() {
      return getUri();
    }

    @Override
    public boolean equals(Object other) {
      // Comparing exact classes means a subclass instance never equals a plain BookmarkRef, even
      // around the same request.
      if (other == null || other.getClass() != getClass())
        return false;
      BookmarkRef that = (BookmarkRef) other;
      return Objects.equals(bookmark, that.bookmark);
    }

    @Override
    public int hashCode() {
      return bookmark.hashCode();
    }

    public BookmarkRequest getBookmark() {
      return bookmark;
    }
  }
