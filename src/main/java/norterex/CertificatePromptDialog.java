package norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Asks whether the SSL certificate fingerprint of a server is to be trusted. For a changed
 * fingerprint it warns, and rejecting is the default.
 */
final class CertificatePromptDialog extends DialogBase {
    static final int ACCEPT = 0;

    private final boolean changed;

    CertificatePromptDialog(@NotNull String key, @NotNull String question, @NotNull String hint, boolean changed,
                            @NotNull String serverName, @NotNull Fingerprint fingerprint, @Nullable DialogParent parent) {
        super(changed ? WARNING : QUESTION, key, "Server Certificate", question,
                hint + "\n\nServer: " + serverName + "\nFingerprint: " + fingerprint.getDigest(), parent);
        this.changed = changed;
    }

    @Nullable
    @Override
    protected Button createDefaultButton(@NotNull ButtonBar buttonBar, @NotNull TabOrderGroup focusGroup) {
        final Button accept = createButton("Accept", ACCEPT, ButtonKind.AFFIRMATION, buttonBar, focusGroup);
        final Button reject = createButton("Reject", CANCEL, ButtonKind.CANCEL, buttonBar, focusGroup);
        return changed ? reject : accept;
    }
}
