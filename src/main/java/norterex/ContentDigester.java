package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A request to a list of attributes files: the attributes that apply to the path, innermost
 * file and last line first, are handed to the handler.
 */
public final class ContentDigester {

    @NotNull
    private final String path;
    @NotNull
    private final AttributeHandler handler;

    private ContentDigester(@NotNull String path, @NotNull AttributeHandler handler) {
        this.path = path;
        this.handler = handler;
    }

    @NotNull
    public static ContentDigester create(@NotNull String path, @NotNull AttributeHandler handler) {
        return new ContentDigester(path, handler);
    }

    /** The path, relative to the repository root, whose attributes are asked for. */
    @NotNull
    public String getPath() {
        return path;
    }

    @NotNull
    public AttributeHandler getHandler() {
        return handler;
    }
}
