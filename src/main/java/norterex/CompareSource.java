package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The editable local file behind one side of a compare, with its content as loaded and the
 * content to compare against when saving.
 */
public final class CompareSource {

    @NotNull
    private final Path file;
    @NotNull
    private final LocalContent content;
    @NotNull
    private final LocalContent originalContent;

    public CompareSource(@NotNull Path file, @NotNull LocalContent content, @NotNull LocalContent originalContent) {
        this.file = file;
        this.content = content;
        this.originalContent = originalContent;
    }

    @NotNull
    public Path getFile() {
        return file;
    }

    @NotNull
    public LocalContent getContent() {
        return content;
    }

    @NotNull
    public LocalContent getOriginalContent() {
        return originalContent;
    }
}
