package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Reads revision number expressions such as "42" or "-1" (the null revision).
 */
public final class RevisionNumberParser {

    /**
     * A parsed revision number.
     */
    public static final class RevisionNumber {
        private final long value;

        RevisionNumber(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }

    /**
     * Throws when the expression is no (optionally signed) decimal number.
     */
    @NotNull
    public RevisionNumber parse(@NotNull String expression) throws BindingFormatException {
        try {
            return new RevisionNumber(Long.parseLong(expression.trim()));
        } catch (NumberFormatException e) {
            throw new BindingFormatException(e);
        }
    }
}
