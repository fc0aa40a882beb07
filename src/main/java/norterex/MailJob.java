package norterex;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import com.miratra.q.io.UrlLauncher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the user's mail program with a new mail to an address, started in the background.
 */
public abstract class MailJob {

    @NotNull
    private final BackgroundContext executor;

    protected MailJob(@NotNull BackgroundContext executor) {
        this.executor = executor;
    }

    @NotNull
    protected abstract String getAddress();

    /**
     * The subject of the mail, or null for none.
     */
    @Nullable
    protected abstract String getTitle();

    public void start(@Nullable DialogParent parent) {
        final String url = createUrl(getAddress(), getTitle());
        executor.execute(() -> {
            if (!new UrlLauncher().open(url)) {
                Dialogs.showError("sgComposeMailFailed", "Send Mail", "Could not open your mail program.",
                                  "Please write to " + getAddress() + " yourself.", false, parent);
            }
        });
    }

    @NotNull
    static String createUrl(@NotNull String address, @Nullable String subject) {
        final StringBuilder url = new StringBuilder("mailto:").append(address);
        if (subject != null && !subject.isEmpty()) {
            url.append("?subject=").append(encode(subject));
        }
        return url.toString();
    }

    @NotNull
    static String encode(@NotNull String value) {
        // mailto addresses want %20 for blanks, not the '+' of form encoding
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
