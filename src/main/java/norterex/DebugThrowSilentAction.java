/*
 * Throws an IllegalStateException and catches it at once, so it only reaches the error log with
 * its stack trace and never leaves execute; the message names the template service's simple class.
 */
package norterex;

/**
 * Debug: an exception that is only written to the log, not shown.
 */
final class DebugThrowSilentAction extends ActionBase {

    private static final JdkLogger log = LoggerFactory.getLogger("norterex.debug");
    private final TemplateService templates;

    DebugThrowSilentAction(TemplateService templates) {
        super("Throw Silent Exception");
        this.templates = templates;
    }

    @Override
    protected void execute() {
        try {
            throw new IllegalStateException("Debug: silent exception (" + templates.getClass().getSimpleName() + ")");
        } catch (IllegalStateException e) {
            log.error("Debug: silent exception", e);
        }
    }
}
