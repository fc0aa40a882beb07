/*
 * Passes null to a private method that checks its own argument, so execute always ends in an
 * IllegalArgumentException carrying the message of a failed not-null parameter check.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Debug: fails a not-null check of a parameter.
 */
final class DebugThrowNotNullAction extends ActionBase {

    private final TemplateService templates;

    DebugThrowNotNullAction(TemplateService templates) {
        super("Throw NotNull Assertion");
        this.templates = templates;
    }

    @Override
    protected void execute() {
        requireName(null);
    }

    private static void requireName(@NotNull String name) {
        if (name == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter of requireName must not be null");
        }
    }
}
