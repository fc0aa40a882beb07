package norterex;

import java.io.InputStream;

import org.jetbrains.annotations.NotNull;

/**
 * The content of a file on its way through the entry handlers, which may replace it by a
 * converted one (line endings, keywords).
 */
public final class Delta {

    @NotNull
    private final InputStream content;
    private final long length;

    /**
     * @param length the number of bytes of the content, -1 if not known
     */
    public Delta(@NotNull InputStream content, long length) {
        this.content = content;
        this.length = length;
    }

    @NotNull
    public InputStream getContent() {
        return content;
    }

    public long getLength() {
        return length;
    }
}
