package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A link to the documentation that a message dialog offers; its label is the link text.
 */
public final class HelpLink {
    @NotNull
    private final String label;
    @NotNull
    private final String url;

    public HelpLink(@NotNull String label, @NotNull String url) {
        this.label = label;
        this.url = url;
    }

    @NotNull
    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return label;
    }
}
