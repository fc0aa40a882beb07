package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of a ref list: a ref with the title it is listed under.
 */
public final class RefListItem {
    @NotNull
    private final RefEntry ref;
    @NotNull
    private final String title;
    private final boolean selected;

    public RefListItem(@NotNull RefEntry ref, @NotNull String title, boolean selected) {
        this.ref = ref;
        this.title = title;
        this.selected = selected;
    }

    @NotNull
    public RefEntry getRef() {
        return ref;
    }

    @NotNull
    public String getTitle() {
        return title;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public String toString() {
        return title;
    }
}
