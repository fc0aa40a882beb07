package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the pages of a licence wizard share: the wizard's controller and the licence they show.
 */
public class WizardHost {

    /** The controller of the wizard; its pages create their panels through it. */
    @NotNull
    final Object controller;
    /** The licence the pages show. */
    @NotNull
    final LicenseDetails context;

    public WizardHost(@NotNull Object controller, @NotNull LicenseDetails context) {
        this.controller = controller;
        this.context = context;
    }
}
