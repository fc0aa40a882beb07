/*
 * Hands the finished clone wizard to the opener, along with the stored frame, config and model,
 * but only for the OK option.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens or clones the repository chosen in the clone wizard once the wizard was finished.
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
    private final CloneWizard dialog;

    OpenCallback(@NotNull RepoOpener opener, @Nullable RepositoryFrame frame, @NotNull HgEnvironmentConfig hgConfig,
                 @Nullable RepositoryModel model, @NotNull CloneWizard dialog) {
        this.opener = opener;
        this.frame = frame;
        this.hgConfig = hgConfig;
        this.model = model;
        this.dialog = dialog;
    }

    @Override
    public void handleOption(int option) {
        // Any other option does nothing; a null frame or model is passed on as it is.
        if (option == DialogBase.OK) {
            opener.finishOpen(frame, hgConfig, model, dialog);
        }
    }
}
