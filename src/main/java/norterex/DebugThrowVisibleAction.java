package norterex;

/**
 * Debug: throws an exception that the error handling shows to the user.
 */
final class DebugThrowVisibleAction extends ActionBase {

    private final TemplateService templates;

    DebugThrowVisibleAction(TemplateService templates) {
        super("Throw Visible Exception");
        this.templates = templates;
    }

    @Override
    protected void execute() {
        throw new RuntimeException("Debug: visible exception (" + templates.getClass().getSimpleName() + ")");
    }
}
