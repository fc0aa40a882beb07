package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds what is shown once a command's output session opens: for a failure, the dialog with the
 * cause and the buffered output.
 */
@FunctionalInterface
interface OutputResultFactory {
    @Nullable
    Result create(@Nullable OperationFailedException cause, @NotNull OutputDelegate delegate, @NotNull OutputBuffer buffer,
                  @NotNull UiContext uiContext, @NotNull OutputFilter filter);
}
