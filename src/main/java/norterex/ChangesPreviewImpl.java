package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The changes preview of a compare preview. The view modes come from the preview's load tasks,
 * which take them from the mode supplier.
 */
final class ChangesPreviewImpl extends ChangesPreview {

    ChangesPreviewImpl(@NotNull AbstractComparePreview owner, @NotNull PreviewViewFactory viewFactory,
                       @NotNull ViewModel viewModel, @NotNull CompareSettings settings, @NotNull Supplier<Mode> modes) {
        super(viewFactory, viewModel, settings, owner);
    }

    /** New content replaces what the message bar said about the former one. */
    @Override
    protected void updateContent(@Nullable Object key) {
        contentStore.showStatus(0, "");
    }
}
