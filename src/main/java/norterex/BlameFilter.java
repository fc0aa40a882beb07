package norterex;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

/**
 * Shows the lines of a blame view whose revision matches a text: in the commit id or the path.
 */
public final class BlameFilter implements TreeFilterSource {

    private final String text;

    public BlameFilter(@NotNull String text) {
        this.text = text.trim().toLowerCase(Locale.ROOT);
    }

    @NotNull
    public String getText() {
        return text;
    }

    public boolean isEmpty() {
        return text.isEmpty();
    }

    @Override
    public boolean isVisible(@NotNull Object item) {
        if (text.isEmpty() || !(item instanceof BlameRevision)) {
            return true;
        }
        final BlameRevision revision = (BlameRevision) item;
        return revision.getCommitId().getValue().startsWith(text)
                || revision.getPath().toString().toLowerCase(Locale.ROOT).contains(text);
    }
}
