package norterex;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text shown for a tree entry that is not a plain file, e.g. the target of a symbolic link.
 */
public final class FormattedContent {

    private FormattedContent() {
    }

    /**
     * The entry's content as text to show; a symbolic link gives its target path.
     */
    @NotNull
    public static InputStream create(@NotNull RepoPath file, @NotNull TreeRef tree, @Nullable DateFormat df,
                                     @NotNull TreeReader reader) throws OperationFailedException {
        final byte[] bytes = reader.read(file, tree, false, com.miratra.q.io.IoUtils::readAll);
        return new ByteArrayInputStream(bytes);
    }
}
