package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the repository chosen in the repository dialog once the dialog was confirmed.
 */
final class OpenCallback implements DialogResultHandler {

    @NotNull
    private final RepoOpener opener;
    @Nullable
    private final RepositoryFrame frame;
    @NotNull
    private final HgEnvironmentConfig hgConfig;
    @Nullable
    private final RepositoryModel model;
    @NotNull
    private final RepositoryDialog dialog;

    OpenCallback(@NotNull RepoOpener opener, @Nullable RepositoryFrame frame, @NotNull HgEnvironmentConfig hgConfig,
                 @Nullable RepositoryModel model, @NotNull RepositoryDialog dialog) {
        this.opener = opener;
        this.frame = frame;
        this.hgConfig = hgConfig;
        this.model = model;
        this.dialog = dialog;
    }

    @Override
    public void handleOption(int option) {
        if (option == DialogBase.OK) {
            opener.finishOpen(frame, hgConfig, model, dialog);
        }
    }
}
