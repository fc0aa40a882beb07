package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * The name of a Mercurial branch, bookmark, tag or user; equal when the names are equal.
 */
public class BookmarkRequest implements Comparable<BookmarkRequest>, RefRevision {

    /**
     * No name, e.g. the label of a head that no branch or bookmark names.
     */
    public static final BookmarkRequest NONE = new BookmarkRequest("");
    public static final BookmarkRequest HEAD = new BookmarkRequest("HEAD");

    @NotNull
    private final String name;

    public BookmarkRequest(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public String getLabel() {
        return name;
    }

    @NotNull
    public String getDisplayName() {
        return name;
    }

    @NotNull
    public String getRefName() {
        return name;
    }

    @NotNull
    public String getText() {
        return name;
    }

    @NotNull
    public String getBookmarkName() {
        return name;
    }

    @NotNull
    @Override
    public String getFullName() {
        return name;
    }

    /** A name has no id; its short form is the name, as for GitRef. */
    @NotNull
    @Override
    public String getAbbreviatedId() {
        return name;
    }

    @NotNull
    @Override
    public String getShortName() {
        return name;
    }

    @Override
    public int compareTo(@NotNull BookmarkRequest other) {
        return name.compareTo(other.name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BookmarkRequest && Objects.equals(name, ((BookmarkRequest) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
