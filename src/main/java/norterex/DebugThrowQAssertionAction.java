/*
 * Calls Assertions.check with a false condition and a message naming the simple class of the
 * template service passed in.
 */
package norterex;

/**
 * Debug: fails an internal assertion.
 */
final class DebugThrowQAssertionAction extends ActionBase {

    private final TemplateService templates;

    DebugThrowQAssertionAction(TemplateService templates) {
        super("Throw Assertion");
        this.templates = templates;
    }

    @Override
    protected void execute() {
        Assertions.check(false, "Debug: assertion failed on request (" + templates.getClass().getSimpleName() + ")");
    }
}
