package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A diff shown in a preview with both sides scrolling together; it can be shown again, e.g. when
 * the preview is collapsed or expanded.
 */
public final class PreviewSync {
    @Nullable
    private final List leftLines;
    @Nullable
    private final List rightLines;
    @NotNull
    private final BlockMode leftState;
    @NotNull
    private final BlockMode rightState;
    @Nullable
    private final List extraItems;
    @NotNull
    private final DiffAlignment alignment;
    @NotNull
    private final Mode mode;
    @Nullable
    private final Language language;
    @Nullable
    private final LinePreviewOverlay leftOverlay;
    @Nullable
    private final LinePreviewOverlay rightOverlay;

    private PreviewSync(@Nullable List leftLines, @Nullable List rightLines, @NotNull BlockMode leftState,
                        @NotNull BlockMode rightState, @Nullable List extraItems, @NotNull DiffAlignment alignment,
                        @NotNull Mode mode, @Nullable Language language, @Nullable LinePreviewOverlay leftOverlay,
                        @Nullable LinePreviewOverlay rightOverlay) {
        this.leftLines = leftLines;
        this.rightLines = rightLines;
        this.leftState = leftState;
        this.rightState = rightState;
        this.extraItems = extraItems;
        this.alignment = alignment;
        this.mode = mode;
        this.language = language;
        this.leftOverlay = leftOverlay;
        this.rightOverlay = rightOverlay;
    }

    /**
     * The sync of the content, or null if its sides are not aligned (e.g. a binary file), so that
     * it is shown without anchors.
     */
    @Nullable
    public static PreviewSync create(@Nullable List leftLines, @Nullable List rightLines, @NotNull BlockMode leftState,
                                     @NotNull BlockMode rightState, @Nullable List extraItems,
                                     @Nullable DiffAlignment alignment, @NotNull Mode mode, @Nullable Language language,
                                     @Nullable LinePreviewOverlay leftOverlay, @Nullable LinePreviewOverlay rightOverlay,
                                     @NotNull ChangesPreview preview) {
        if (alignment == null) {
            return null;
        }
        return new PreviewSync(leftLines, rightLines, leftState, rightState, extraItems, alignment, mode, language,
                               leftOverlay, rightOverlay);
    }

    /** Shows the diff in the viewer, collapsed or not. */
    public void apply(@NotNull FileViewBase viewer, boolean collapsed) {
        viewer.setDiff(leftLines, rightLines, true, new DiffAnchor(alignment, DiffSide.LEFT),
                       new DiffAnchor(alignment, DiffSide.RIGHT), leftState, rightState,
                       extraItems != null ? extraItems : Collections.emptyList(), alignment, mode, collapsed,
                       leftOverlay, rightOverlay, language);
    }
}
