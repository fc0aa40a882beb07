package norterex;

import java.util.function.Supplier;

import com.miratra.norterex.MainSettings;

import org.jetbrains.annotations.NotNull;

/**
 * The review host of a log window: reviews are on while the hosting provider integration is
 * switched on in the preferences; dates are shown as the settings say, dialogs open over the
 * window, and the file tree is the one of the repository the log shows.
 */
final class LogReviewHost implements ReviewHost {
    @NotNull
    private final MainSettings settings;
    @NotNull
    private final DialogParent dialogParent;
    @NotNull
    private final Supplier<FileNode> root;

    LogReviewHost(@NotNull MainSettings settings, @NotNull DialogParent dialogParent, @NotNull Supplier<FileNode> root) {
        this.settings = settings;
        this.dialogParent = dialogParent;
        this.root = root;
    }

    @NotNull
    @Override
    public Switch getFeatures() {
        return () -> settings.getHostingProviderSettings().isHostingEnabled();
    }

    @NotNull
    @Override
    public Switch getConfig() {
        return getFeatures();
    }

    @NotNull
    @Override
    public FormatSettings getFormats() {
        return settings;
    }

    @NotNull
    @Override
    public DialogHost getDialogs() {
        return () -> dialogParent;
    }

    @NotNull
    @Override
    public FileNode getFileRoot() {
        return root.get();
    }
}
