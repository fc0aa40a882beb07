package norterex;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

/**
 * How text and path names of a repository are encoded into bytes; NONE keeps them as UTF-8.
 */
public interface LineEndingPolicy {
    LineEndingPolicy NONE = new LineEndingPolicy() {
        @NotNull
        @Override
        public byte[] encode(@NotNull String text) {
            return text.getBytes(StandardCharsets.UTF_8);
        }

        @NotNull
        @Override
        public String normalizePath(@NotNull String path) {
            return path;
        }
    };

    @NotNull
    byte[] encode(@NotNull String text) throws CommitWalkException;

    /** The path in the form the repository stores it. */
    @NotNull
    String normalizePath(@NotNull String path);
}
