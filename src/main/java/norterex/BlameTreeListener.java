package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the commit of a blame row that was double-clicked.
 */
final class BlameTreeListener {
    @NotNull
    private final BlamePositionTable view;

    BlameTreeListener(@NotNull BlamePositionTable view) {
        this.view = view;
    }

    void rowActivated(@NotNull Object row) {
        if (row instanceof BlameRow) {
            view.model.navigateTo(((BlameRow) row).getCommitId(), null, false);
        }
    }
}
