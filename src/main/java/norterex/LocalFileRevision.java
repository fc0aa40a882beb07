package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A file of the working tree as one side of a compare: its path, how its text is read and
 * written, and how it was read originally, to compare against when saving.
 */
public final class LocalFileRevision {

    @NotNull
    private final Path path;
    @NotNull
    private final LocalContent content;
    @NotNull
    private final LocalContent originalContent;

    public LocalFileRevision(@NotNull Path path, @NotNull LocalContent content, @NotNull LocalContent originalContent) {
        this.path = path;
        this.content = content;
        this.originalContent = originalContent;
    }

    @NotNull
    public Path getPath() {
        return path;
    }

    @NotNull
    public LocalContent getContent() {
        return content;
    }

    @NotNull
    public LocalContent getOriginalContent() {
        return originalContent;
    }

    @Override
    public String toString() {
        return path.toString();
    }
}
