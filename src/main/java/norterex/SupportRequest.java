package norterex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import org.eclipse.swt.program.Program;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A support email, composed in the user's mail program: to the support address, with the given
 * subject and text and a note where the settings to attach are.
 */
public final class SupportRequest {
    private final String settingsName;
    @Nullable
    private final Path settingsLocation;
    private final BackgroundContext repository;
    @Nullable
    private final String title;
    @Nullable
    private final String message;

    public SupportRequest(@NotNull String settingsName, @Nullable Path settingsLocation, @NotNull BackgroundContext repository,
                          @Nullable String title, @Nullable String message) {
        this.settingsName = settingsName;
        this.settingsLocation = settingsLocation;
        this.repository = repository;
        this.title = title;
        this.message = message;
    }

    @NotNull
    public BackgroundContext getRepository() {
        return repository;
    }

    /** Opens the mail program with the request; false if no mail program could be started. */
    public boolean open(@Nullable DialogParent parent) {
        final String subject = title != null ? title : RepositoryLabels.getLabelB() + " support request";
        final StringBuilder body = new StringBuilder();
        if (message != null) {
            body.append(message).append("\n\n");
        }
        body.append(RepositoryLabels.getLabelB()).append(' ').append(BetaInfo.getInstance().getFullVersionString()).append('\n');
        body.append(Settings.OS_NAME).append(' ').append(Settings.OS_VERSION).append('\n');
        if (settingsLocation != null) {
            body.append("Settings (").append(settingsName).append("): ").append(settingsLocation).append('\n');
        }
        return Program.launch("mailto:" + RepositoryLabels.getLabelC() + "?subject=" + encode(subject) + "&body=" + encode(body.toString()));
    }

    private static String encode(String text) {
        // mailto wants %20 for spaces, not the form encoding's plus sign.
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
