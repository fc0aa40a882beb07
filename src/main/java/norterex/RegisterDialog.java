package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Explains how to register a non-commercial license. The message may contain links; its button can
 * only be used once the delay has passed.
 */
public final class RegisterDialog extends AbstractMessageDialog {
    @Nullable
    private final LicenseState licenseState;

    /**
     * @param reminder whether the dialog is shown as a reminder, which the user continues from;
     *                 otherwise it is just closed
     */
    public RegisterDialog(@Nullable LicenseState licenseState, @NotNull String message, int delay, boolean reminder, @NotNull DialogParent parent) {
        super(
            67616,
            DEFAULT_STYLE,
            "sgRegisterNonCommercial",
            RepositoryLabels.getLabelB() + " " + TestMode.select("Registration", "注册"),
            delay,
            TestMode.select("Register a non-commercial license", "注册非商业许可证"),
            message,
            reminder ? TestMode.select("Continue", "继续") : TestMode.select("Close", "关闭"),
            parent
        );
        this.licenseState = licenseState;
    }

    /**
     * The license state the dialog was opened for, if any.
     */
    @Nullable
    public LicenseState getLicenseState() {
        return licenseState;
    }
}
