package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The side of a preview that has no content behind it: there is no file to read and nothing is
 * set for its line endings.
 */
public final class ContentMode implements ContentSource {

    public static final ContentMode NONE = new ContentMode();

    private ContentMode() {
    }

    @Nullable
    @Override
    public ContentReader createReader(@Nullable JdkLogger logger) {
        return null;
    }

    @Nullable
    @Override
    public TriState getEolMode() {
        return null;
    }

    @Override
    public boolean isFiltered() {
        return false;
    }
}
