/*
 * Bundles what an update works with and comes in two shapes. The first constructor takes
 * directories, version, secret and an optional background context, but sets no dialog parent. The
 * second takes only a secret and a dialog parent, fills the version from VersionInfo.getInstance()
 * and leaves both directories null. Callers of the directory and dialog-parent getters must
 * therefore handle null, depending on which constructor was used.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;
import java.util.function.Supplier;

/**
 * What an update needs around it: where updates go, where the application is installed, the
 * secret of the account and where to show dialogs.
 */
public final class UpdateContext {

    @Nullable
    private final Object owner;
    @Nullable
    private final VersionInfo version;
    @Nullable
    private final Path updateDirectory;
    @Nullable
    private final Path installDirectory;
    @Nullable
    private final Supplier<String> secret;
    @Nullable
    private final BackgroundContext repository;
    @Nullable
    private final DialogParent dialogParent;

    UpdateContext(@Nullable Object owner, @NotNull VersionInfo version, @NotNull Path updateDirectory, @NotNull Path installDirectory,
                  @NotNull Supplier<String> secret, @Nullable BackgroundContext repository) {
        this.owner = owner;
        this.version = version;
        this.updateDirectory = updateDirectory;
        this.installDirectory = installDirectory;
        this.secret = secret;
        this.repository = repository;
        this.dialogParent = null;
    }

    UpdateContext(@NotNull SecretValue secret, @NotNull DialogParent dialogParent) {
        this.owner = null;
        this.version = VersionInfo.getInstance();
        this.updateDirectory = null;
        this.installDirectory = null;
        // The method reference binds the SecretValue now, but getValue runs only when the supplier
        // is asked, so the secret is read lazily.
        this.secret = secret::getValue;
        this.repository = null;
        this.dialogParent = dialogParent;
    }

    @Nullable
    public Path getUpdateDirectory() {
        return updateDirectory;
    }

    @Nullable
    public Path getInstallDirectory() {
        return installDirectory;
    }

    @Nullable
    public DialogParent getDialogParent() {
        return dialogParent;
    }

    @NotNull
    VersionInfo getVersion() {
        // Falls back to VersionInfo.getInstance() when the stored version is null.
        return version != null ? version : VersionInfo.getInstance();
    }
}
